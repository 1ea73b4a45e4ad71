/*
 * Holds one Gson instance, shared by JsonCallback for turning JSON into objects.
 */
package com.lzy.tibebaautosign.util;

import com.google.gson.Gson;

public class GsonHolder {
    public static Gson gson = new Gson();
    public static Gson getGson(){
        return gson;
    }
}
