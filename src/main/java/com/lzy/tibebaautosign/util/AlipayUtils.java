/*
 * Reports whether the Alipay client is present by asking the package manager, reached through the
 * application's static instance, for that package's info: a found package gives true, and
 * NameNotFoundException gives false.
 */
package com.lzy.tibebaautosign.util;

import android.content.pm.PackageManager;

import com.lzy.tibebaautosign.AutoSignApplication;

public class AlipayUtils {

    /**
     * Whether the Alipay app's package is installed.
     */
    public static boolean isAlipayInstalled() {
        try {
            AutoSignApplication.instance.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
