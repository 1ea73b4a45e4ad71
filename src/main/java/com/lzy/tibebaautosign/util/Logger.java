/*
 * Writes debug messages under the AutoSign tag; the varargs are ignored.
 */
package com.lzy.tibebaautosign.util;

import android.util.Log;

public class Logger {
    public static void log(String msg, Object...obj){
        Log.d("AutoSign" ,msg);
    }
}
