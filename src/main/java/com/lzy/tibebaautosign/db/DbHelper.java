/*
 * Opens autosign.db with one table, tb_user, holding each account's name, BDUSS, BAIDUID and full
 * cookie string. Any version change, up or down, drops and recreates the table, so stored accounts
 * are lost.
 */
package com.lzy.tibebaautosign.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.tibebaautosign.AutoSignApplication;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Built when the class is first used, so AutoSignApplication.instance must already have been
     * set in onCreate.
     */
    public static DbHelper instance = new DbHelper(AutoSignApplication.instance);

    public DbHelper(Context context) {
        super(context, "autosign.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, bduss VARCHAR, baiduuid VARCHAR ,cookie TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_user");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_user");
        onCreate(db);
    }
}
