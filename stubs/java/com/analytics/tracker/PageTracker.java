// Plain stand-in for an analytics SDK that is not here: it records nothing.
package com.analytics.tracker;

public class PageTracker {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
