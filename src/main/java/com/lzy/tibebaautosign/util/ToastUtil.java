/*
 * Reuses a single Toast, so each show() replaces the previous message instead of queuing another.
 * init must run before show, since show uses the toast that init creates.
 */
package com.lzy.tibebaautosign.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void show(String msg){
        toast.setText(msg);
        toast.show();
    }

    public static void init(Context app){
        toast = Toast.makeText(app, "", Toast.LENGTH_SHORT);
    }
}
