/*
 * Talks to the forum service and to the local user table: it fetches followed forums, logs in with
 * a cookie string, signs in to each forum in turn, and stores accounts in SQLite. Each network
 * method first replaces the shared CookieStore list with the BAIDUID and BDUSS cookies parsed from
 * the caller's string, so calls for different accounts must not overlap. Each request carries a
 * sign parameter: the MD5 of the key-sorted key=value pairs, joined with no separator, plus a
 * fixed suffix. Forum ids signed today are kept in preferences under username_yyyy-MM-dd so a
 * later run can skip them.
 */
package com.lzy.tibebaautosign.biz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.lzy.tibebaautosign.cookie.CookieStore;
import com.lzy.tibebaautosign.db.DbHelper;
import com.lzy.tibebaautosign.util.CookieParser;
import com.lzy.tibebaautosign.util.JsonCallback;
import com.lzy.tibebaautosign.util.Logger;
import com.lzy.tibebaautosign.util.Md5Util;
import com.lzy.tibebaautosign.util.Preferences;
import com.lzy.tibebaautosign.util.ToastUtil;
import com.lzy.tibebaautosign.biz.model.Tieba;
import com.lzy.tibebaautosign.biz.model.User;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TiebaService {
    /**
     * Carries results from signInAsync's worker thread back to the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * 
     * @param cookies  cookie字符串
     * @param callback 回调
     */
    public void likeForums(String cookies, JsonCallback<List<Tieba>> callback) {
        // Fetches page 1 of followed forums, up to 1000 of them, and hands the raw body to
        // callback, whose parseBody picks out the list. Cookies are reset first so the request is
        // made as this account.
        CookieStore.cookies.clear();
        CookieStore.cookies.addAll(CookieParser.parseCookies(cookies));

        //获取喜欢的贴吧
        TreeMap<String, String> likeForumMap = new TreeMap<>();
        likeForumMap.put("page_size", "1000");
        likeForumMap.put("_client_version","6.5.8");
        likeForumMap.put("page_no", "1");

        // TreeMap iterates in key order, so the hashed text is
        // "_client_version=6.5.8page_no=1page_size=1000" plus the suffix. The sign parameter
        // itself is added afterwards and is not part of the hash.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : likeForumMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value);
        }
        String sign = Md5Util.md5(sb.toString() + "tiebaclient!!!");

        OkHttpUtils.post().url("https://tieba.baidu.com/c/f/forum/like")
                .params(likeForumMap)
                .addParams("sign", sign)
                .build()
                .execute(callback);
    }

    /**
     * Returns the first row whose name matches exactly, or null when there is none. The cursor is
     * closed in both cases.
     */
    public User getUserByName(String username ){
        SQLiteDatabase readableDatabase = DbHelper.instance.getReadableDatabase();

        Cursor cursor = readableDatabase.rawQuery("select * from tb_user where name = ?", new String[]{username});

        User user = null;
        if(cursor != null && cursor.moveToNext()){
            String baiduuid = cursor.getString(cursor.getColumnIndex("baiduuid"));
            String bduss = cursor.getString(cursor.getColumnIndex("bduss"));
            String cookie = cursor.getString(cursor.getColumnIndex("cookie"));

            user = new User(username ,bduss ,baiduuid ,cookie);
            Logger.log("getUserByName# user = " +user.getName());
        }
        if(cursor != null){
            cursor.close();
        }
        return user;
    }

    /**
     * Lists every stored account; an empty table yields an empty list, not null.
     */
    public List<User> getAllUsers(){
        SQLiteDatabase readableDatabase = DbHelper.instance.getReadableDatabase();

        Cursor cursor = readableDatabase.rawQuery("select * from tb_user", null);

        List<User> users = new ArrayList<>();
        while(cursor != null && cursor.moveToNext()){
            String username = cursor.getString(cursor.getColumnIndex("name"));
            String baiduuid = cursor.getString(cursor.getColumnIndex("baiduuid"));
            String bduss = cursor.getString(cursor.getColumnIndex("bduss"));
            String cookie = cursor.getString(cursor.getColumnIndex("cookie"));
            User user = new User(username ,bduss ,baiduuid ,cookie);
            users.add(user);
        }
        if(cursor != null){
            cursor.close();
        }
        return users;
    }

    /**
     * Inserts the user only when no row with that name exists, and shows a toast otherwise.
     * Returns true only on the insert path.
     */
    public boolean addUser(User user) {
        boolean success = false;
        SQLiteDatabase readableDatabase = DbHelper.instance.getReadableDatabase();
        User userExisted = getUserByName(user.getName());
        if(userExisted != null){
            ToastUtil.show("该账号已存在!");
            Logger.log("该账号已存在!");
        }else{
            ContentValues contentValues = new ContentValues();
            contentValues.put("name" ,user.getName());
            contentValues.put("bduss" ,user.getBduss());
            contentValues.put("baiduuid" ,user.getBaiduuid());
            contentValues.put("cookie" ,user.getCookie());

            readableDatabase.insert("tb_user" , null ,contentValues);
            success = true;
        }
        return success;
    }


    /**
     * 获取已签到成功的贴吧id
     *
     * @param username
     * @return
     */
    public List<Integer> getSignedIds(String username) {
        // Reads today's key username_yyyy-MM-dd, a '|'-separated list such as "12|34", and parses
        // each piece. Pieces that are not integers are skipped, including the lone empty piece of
        // a missing entry, so the result can be empty but is never null.
        List<Integer> signedIds = new ArrayList<>();
        try {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = format.format(date);
            String ids = (String) Preferences.getInstance().get(username + "_" + dateStr ,"");
            Logger.log("ids = " + ids);

            if (ids != null) {
                // split takes a regex, so the pipe sits in a character class to match it
                // literally.
                String[] split = ids.split("[|]");
                for (String s : split) {
                    try {
                        signedIds.add(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signedIds;
    }

    /**
     * 保存已签到成功的贴吧id
     *
     * @param allTiebas
     * @param username
     */
    public void saveSignedIds(List<Tieba> allTiebas, String username) {
        // Joins the ids with '|' and no trailing separator (ids 12 and 34 give "12|34") and writes
        // them under today's key. This replaces whatever was stored for that user earlier in the
        // day.
        StringBuffer sb = new StringBuffer();
        for(int i =0 ; i < allTiebas.size() ;i++){
            Tieba tieba = allTiebas.get(i);
            sb.append(tieba.getId());
            if(i < allTiebas.size() -1 ){
                sb.append("|");
            }
        }

        String ids = sb.toString();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(date);
        Preferences.getInstance().put(username + "_" + dateStr ,ids);
    }

    /**
     * Outcome of signInAsync, always delivered on the main thread.
     */
    public interface SignCallback{
        void onSuccess(List<Tieba> allTiebas);
        void onFailure(Exception e);
    }

    /**
     * Runs login and all sign-ins on a new thread. The login response's anti.tbs token is needed
     * by every sign request, so it is fetched first and passed to signTiebas. Any network, JSON or
     * interruption exception goes to onFailure instead, and callback may be null.
     */
    public void signInAsync(final String username,
                            final String cookie, final List<Tieba> allTiebas ,final SignCallback callback) {
        new Thread() {
            @Override
            public void run() {
                CookieStore.cookies.clear();
                CookieStore.cookies.addAll(CookieParser.parseCookies(cookie));

                TreeMap<String, String> loginParams = new TreeMap<>();
                // Same parameters and signing as loginByBduss; bdusstoken is the BDUSS value from
                // the cookie string, or "" when it is absent.
                loginParams.put("_phone_imei", "000000000000000");
                loginParams.put("_client_type", "2");
                loginParams.put("_client_version", "6.7.0");
                loginParams.put("bdusstoken", CookieParser.extractBduss(cookie));

                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : loginParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    sb.append(key + "=" + value);
                }
                String sign = Md5Util.md5(sb.toString() + "tiebaclient!!!");

                try {
                    Response responseTbs = OkHttpUtils.post().url("https://c.tieba.baidu.com/c/s/login")
                            .params(loginParams)
                            .addParams("sign", sign)
                            .build()
                            .execute();
                    String bodyTbs = responseTbs.body().string();
                    JSONObject objectTbs = new JSONObject(bodyTbs);
                    JSONObject anti = objectTbs.getJSONObject("anti");
                    String tbs = anti.getString("tbs");
                    Logger.log("tbs = " + tbs);
                    // Never reassigned, so the anonymous Runnable below can capture it.
                    List<Tieba> signedTiebas = signTiebas(username, tbs, cookie, allTiebas);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onSuccess(signedTiebas);
                            }
                        }
                    });

                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onFailure(e);
                            }
                        }
                    });
                }
            }
        }.start();


    }

    /**
     * Signs forums in list order and returns those marked successful. It blocks on network calls
     * and sleeps, so it must run off the main thread. It does not record the ids itself; callers
     * use saveSignedIds for that.
     */
    public List<Tieba> signTiebas(String username ,String tbs ,String cookie ,List<Tieba> allTiebas) throws IOException, InterruptedException, JSONException {
        List<Tieba> signedTiebas = new ArrayList<>();

        CookieStore.cookies.clear();
        CookieStore.cookies.addAll(CookieParser.parseCookies(cookie));

        List<Integer> signedIds = getSignedIds(username);
        for (Tieba tieba : allTiebas) {
            // Ids already recorded today count as successes without sending a request.
            if(signedIds.contains(tieba.getId())){
                tieba.setSignSuccess(true);
                signedTiebas.add(tieba);
                continue;
            }
            // Keys sort as fid, kw, tbs, so the hashed text looks like
            // "fid=52kw=<name>tbs=<token>" plus the suffix, using the raw forum name.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("tbs", tbs);
            params.put("kw", tieba.getName());
            params.put("fid", tieba.getId() + "");

            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value);
            }
            String sign = Md5Util.md5(sb.toString() + "tiebaclient!!!");

            // Spaces out consecutive sign requests by 100 ms.
            Thread.sleep(100); //睡眠100毫秒后再执行签到
            Response executeResponse = OkHttpUtils.post().url("https://c.tieba.baidu.com/c/c/forum/sign")
                    .params(params)
                    .addParams("sign", sign)
                    .id(tieba.getId())
                    .build()
                    .execute();


            String body = executeResponse.body().string();
            JSONObject object = new JSONObject(body);
            // A body without error_code throws JSONException and ends the whole run, dropping the
            // results gathered so far.
            int code = object.getInt("error_code");
            // Codes 0 and 160002 both count as success. Code 340006 only sets the error flag, and
            // any other code leaves the forum out with neither flag set.
            if (code == 160002) {
                tieba.setSignSuccess(true);
                signedTiebas.add(tieba);
            } else if (code == 0) {
                // Only logged, but a success body missing user_info or levelup_score still throws
                // and aborts the loop.
                int levelup_score = object.getJSONObject("user_info").getInt("levelup_score");
                Logger.log(" sign success levelUpScore = " + levelup_score);
                tieba.setSignSuccess(true);
                signedTiebas.add(tieba);
            } else if (code == 340006) {
                tieba.setSignError(true);
            }
        }
        return signedTiebas;
    }

    /**
     * Logs in as the account in cookies and hands the response to callback, whose parseBody
     * extracts what becomes the User. The cookie list is reset first, as in likeForums.
     */
    public void loginByBduss(String cookies, JsonCallback<User> callback) {
        CookieStore.cookies.clear();
        CookieStore.cookies.addAll(CookieParser.parseCookies(cookies));

        TreeMap<String, String> loginParams = new TreeMap<>();
        loginParams.put("_phone_imei", "000000000000000");
        loginParams.put("_client_type", "2");
        loginParams.put("_client_version", "6.7.0");
        loginParams.put("bdusstoken", CookieParser.extractBduss(cookies));

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : loginParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value);
        }
        String sign = Md5Util.md5(sb.toString() + "tiebaclient!!!");

        OkHttpUtils.post().url("https://c.tieba.baidu.com/c/s/login")
                .params(loginParams)
                .addParams("sign", sign)
                .build()
                .execute(callback);
    }
}
