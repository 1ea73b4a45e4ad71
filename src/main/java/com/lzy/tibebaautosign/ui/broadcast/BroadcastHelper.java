/*
 * Sends and receives the in-process login broadcast. Its action string and cookie extra key are
 * shared by LoginActivity (sender) and MainActivity (receiver).
 */
package com.lzy.tibebaautosign.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHelper {

    public static String loginAction = "com.lzy.autosign.logined";
    public static String cookiesExtra = "key_cookies";

    public static void sendLoginBroadcast(Context context, String cookies){
        Intent i = new Intent(loginAction);
        i.putExtra(cookiesExtra, cookies);
        // LocalBroadcastManager delivers only inside this app's process, so the cookies are never
        // sent system-wide.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void registerLoginReceiver(Context context, BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(loginAction));
    }

    public static void unregisterLoginReceiver(Context context, BroadcastReceiver receiver){
        // Needs the same receiver instance that was registered, or nothing is removed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

}
