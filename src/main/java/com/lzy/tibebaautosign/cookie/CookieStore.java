/*
 * Cookie jar for the single OkHttp client. One static list is both what every request sends,
 * whatever its URL, and where response cookies are stored. Callers switch accounts by replacing
 * the list's contents.
 */
package com.lzy.tibebaautosign.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    public static final List<Cookie> cookies = new ArrayList<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A cookie replaces any older one of the same name.
        for (Cookie cookie : cookies) {
            // Removal goes through the iterator to avoid ConcurrentModificationException. The
            // field is reached as this.cookies because the parameter shadows it.
            for (Iterator<Cookie> it = this.cookies.iterator(); it.hasNext(); ) {
                if (it.next().name().equals(cookie.name())) {
                    it.remove();
                }
            }
        }
        this.cookies.addAll(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookies;
    }
}
