/*
 * Sets up process-wide state when the app starts. It creates the shared toast and the preference
 * store, starts a background purge of stale per-day preference entries, and builds the one HTTP
 * client that every OkHttpUtils request goes through. That client uses a cookie jar whose list is
 * shared by every request.
 */
package com.lzy.tibebaautosign;

import android.app.Application;

import com.lzy.tibebaautosign.cookie.CookieStore;
import com.lzy.tibebaautosign.util.Preferences;
import com.lzy.tibebaautosign.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AutoSignApplication extends Application {

    public static AutoSignApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // A static handle for code that needs a Context before one is passed to it; DbHelper's
        // static initializer reads it, so it is set before anything else.
        instance = this;
        ToastUtil.init(this);
        // Must run before the cleanup thread starts, since getInstance() throws until init() has
        // been called.
        Preferences.init(this, "auto_sign.pref");

        // The scan of every preference key runs off the main thread so it does not delay startup.
        // Any exception it throws is swallowed.
        new Thread() {
            @Override
            public void run() {
                try {
                    //清理所有无效的记录
                    cleanExpiredData();
                } catch (Exception e) {
                    //ignored
                }
            }
        }.start();

        // Every OkHttpUtils call uses this client, so requests time out after 10 s and all of them
        // read cookies from CookieStore's single static list.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieStore())
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Deletes dated keys whose last ten characters parse as yyyy-MM-dd to a day earlier than now
     * minus one day. For example, at 10:00 on the 5th the cutoff is 10:00 on the 4th, so a key
     * dated the 4th (midnight of the 4th) is removed and one dated the 5th is kept. The
     * current-user key and keys shorter than ten characters are never touched, and keys that don't
     * end in a date only log a parse error.
     */
    private void cleanExpiredData() {
        for (String key : Preferences.getInstance().getAll().keySet()) {
            if (!key.equals("key_current_user")) {
                if (key.length() >= 10) {
                    String date = key.substring(key.length() - 10);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date parseDay = sdf.parse(date);
                        Date yesterday = new Date();
                        yesterday.setDate(yesterday.getDate() - 1);
                        if (yesterday.after(parseDay)) {
                            Preferences.getInstance().remove(key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
}
