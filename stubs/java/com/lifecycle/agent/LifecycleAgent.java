// Plain stand-in for an analytics SDK that is not here: it records nothing.
package com.lifecycle.agent;

import android.content.Context;

public class LifecycleAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
