/*
 * Turns a raw cookie header string into what requests need: OkHttp cookies for BAIDUID and BDUSS
 * only, or the bare value of either one.
 */
package com.lzy.tibebaautosign.util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CookieParser {

    /**
     * Splits on ';', skips parts without '=', and keeps only trimmed BAIDUID and BDUSS entries
     * scoped to baidu.com. For example, "BDUSS=abc; foo=1; BAIDUID=x" yields two cookies. The
     * split is at the first '=', so a value containing '=' stays whole. A null string throws.
     */
    public static List<Cookie> parseCookies(String cookieStrs) {
        List<Cookie> cookies = new ArrayList<>();
        String[] cookieParts = cookieStrs.split(";");

        for (String cookiePart : cookieParts) {
            int index = cookiePart.indexOf("=");
            if (index == -1) {
                continue;
            }
            String key = cookiePart.substring(0, index);
            if (!"BAIDUID".equals(key.trim()) && !"BDUSS".equals(key.trim())) {
                continue;
            }
            String value = cookiePart.substring(index + 1);

            Cookie cookie = new Cookie.Builder().name(key.trim()).value(value.trim()).domain("baidu.com").build();
            Logger.log("key = " + key);
            cookies.add(cookie);

        }
        return cookies;
    }

    public static String extractBduss(String cookieStr){
        String bduss = "";
        try {
            // Returns "" when the marker is absent. A null string throws inside the try and also
            // gives "". Unlike parseCookies, the value is not trimmed.
            int index = cookieStr.indexOf("BDUSS=");
            if(index == -1){
                return bduss;
            }
            String bdussTmp = cookieStr.substring(index + "BDUSS=".length());
            // The value ends at the next ';', or at the end when it is the last cookie.
            bduss = bdussTmp.split(";")[0];
        }catch (Exception e){
            e.printStackTrace();
        }
        return bduss;
    }

    public static String extractBaiduId(String cookieStr){
        String baiduId = "";
        try {
            int index = cookieStr.indexOf("BAIDUID=");
            if(index == -1){
                return baiduId;
            }
            String tmp = cookieStr.substring(index + "BAIDUID=".length());
            // Same rule as extractBduss: the value ends at the next ';' or at the end.
            baiduId = tmp.split(";")[0];
        }catch (Exception e){
            e.printStackTrace();
        }
        return baiduId;
    }
}
