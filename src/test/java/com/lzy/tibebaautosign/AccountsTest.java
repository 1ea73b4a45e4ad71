/*
 * Drives account handling end to end through the real activities. It opens the login screen from
 * the account tab and plays the web page by putting cookies in the CookieManager and firing
 * onPageFinished on the WebView's client. It then checks what was stored, which account is current
 * and which rows and forum lists the screens show. Each test seeds the test server, and the app's
 * store where needed, before launching, and waits through await because loading finishes on later
 * main-looper turns.
 */
package com.lzy.tibebaautosign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.biz.TiebaService;
import com.lzy.tibebaautosign.ui.activity.LoginActivity;
import com.lzy.tibebaautosign.ui.activity.MainActivity;
import com.lzy.tibebaautosign.util.CookieParser;
import com.lzy.tibebaautosign.util.Preferences;

import forumapi.ForumApiServer.Forum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

public class AccountsTest extends AppTestBase {

    /**
     * Cookies are set for this URL and the page is reported finished at it; the login screen
     * itself is expected to load the same host without the trailing slash.
     */
    private static final String PAGE = "https://wappass.baidu.com/";

    @Test
    public void anAccountIsAddedThroughTheLoginPage() throws Exception {
        // The server knows alice's BDUSS and one followed forum before login, so once stored the
        // account can fetch its list.
        server.addAccount("bduss-alice", "7", "alice").follow("bduss-alice", new Forum(11, "java", 5, 120, 200, ""));
        MainActivity main = launch();
        LoginActivity login = openLogin(main);
        assertEquals("前往百度登录页面", toast());
        assertEquals("https://wappass.baidu.com", shadowOf((WebView) login.findViewById(R.id.id_webview)).getLastLoadedUrl());

        // BAIDUID comes before BDUSS, and the stored cookie checked below keeps that order, joined
        // by a semicolon and a space.
        finishPage(login, "BAIDUID=uid-alice:FG=1", "BDUSS=bduss-alice");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Polls for the current-user key instead of reading it once, giving the store time to
        // finish on the main looper.
        await(() -> "alice".equals(Preferences.getInstance().get("key_current_user", "")));

        assertEquals("BAIDUID=uid-alice:FG=1; BDUSS=bduss-alice", new TiebaService().getUserByName("alice").getCookie());
        // openLogin left the account tab shown, so its alice row should now carry the current
        // mark.
        await(() -> accountMark(main, "alice") == View.VISIBLE);
        // Back on the forum tab, the new account's one forum must load from the server.
        main.findViewById(R.id.rl_area).performClick();
        await(() -> find(main.findViewById(R.id.id_rv_tieba_list), "java") != null);
    }

    @Test
    public void theSameAccountTwiceIsStoredOnce() throws Exception {
        // With alice already stored, a second login with her cookies must be refused with a toast
        // and still leave exactly one stored account.
        account("alice", true);
        MainActivity main = launch();

        finishPage(openLogin(main), "BAIDUID=uid-alice:FG=1", "BDUSS=bduss-alice");
        await(() -> "该账号已存在!".equals(toast()));
        assertEquals(1, new TiebaService().getAllUsers().size());
        // Fails if any cursor was left unclosed for the close guard to report during this
        // duplicate login.
        assertFalse(ShadowCloseGuard.getErrors().toString().contains("AbstractCursor.close"));
    }

    @Test
    public void aPageWithoutBdussStaysOnTheLoginScreen() throws Exception {
        LoginActivity login = openLogin(launch());
        finishPage(login, "BAIDUID=uid-alice:FG=1");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cookieValuesEndAtTheEndOfTheString() {
        // A value with no later separator runs to the end of the string whichever cookie comes
        // first, and BAIDUID keeps its own colon and equals sign, as in uid:FG=1.
        assertEquals("uid:FG=1", CookieParser.extractBaiduId("BDUSS=b; BAIDUID=uid:FG=1"));
        assertEquals("b", CookieParser.extractBduss("BAIDUID=uid:FG=1; BDUSS=b"));
        assertEquals("b", CookieParser.extractBduss("BDUSS=b; BAIDUID=uid:FG=1"));
    }

    @Test
    public void pickingAnotherAccountShowsItsForums() throws Exception {
        // Alice is current with java and bob has kotlin; tapping bob's row must make him current,
        // load his forums and return to the forum tab.
        account("alice", true, new Forum(11, "java", 5, 120, 200, ""));
        account("bob", false, new Forum(21, "kotlin", 2, 3, 30, ""));
        MainActivity main = launch();
        await(() -> find(main.findViewById(R.id.id_rv_tieba_list), "java") != null);

        main.findViewById(R.id.rl_find).performClick();
        await(() -> accountMark(main, "alice") == View.VISIBLE && accountMark(main, "bob") == View.GONE);
        ((View) find(main.findViewById(R.id.id_rv_account_list), "bob").getParent()).performClick();

        assertEquals("bob", Preferences.getInstance().get("key_current_user", ""));
        await(() -> find(main.findViewById(R.id.id_rv_tieba_list), "kotlin") != null);
        // Picking an account switches back to the forum tab, which is marked selected.
        assertTrue(main.findViewById(R.id.tv_area).isSelected());
        // Reopening the account tab must show the mark moved from alice to bob.
        main.findViewById(R.id.rl_find).performClick();
        await(() -> accountMark(main, "bob") == View.VISIBLE && accountMark(main, "alice") == View.GONE);
    }

    @Test
    public void pickingTheCurrentAccountSaysSo() throws Exception {
        // Tapping the account that is already current only raises a toast and leaves the
        // current-user key as it was.
        account("alice", true);
        MainActivity main = launch();
        main.findViewById(R.id.rl_find).performClick();
        await(() -> accountMark(main, "alice") == View.VISIBLE);

        ((View) find(main.findViewById(R.id.id_rv_account_list), "alice").getParent()).performClick();
        assertEquals("当前即为该账号.", toast());
        assertEquals("alice", Preferences.getInstance().get("key_current_user", ""));
    }

    /** The account tab's add button, and the login screen it opens. */
    private LoginActivity openLogin(MainActivity main) throws Exception {
        main.findViewById(R.id.rl_find).performClick();
        // The add-account entry appears once the fragment is attached, so the test waits for it
        // before clicking.
        await(() -> find(main.findViewById(R.id.id_fl_container), "添加账号") != null);
        find(main.findViewById(R.id.id_fl_container), "添加账号").performClick();
        // Robolectric records the next activity instead of starting it, so the login screen is
        // built from that recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Plays the login page: the site sets its cookies, then the page finishes loading. */
    private static void finishPage(LoginActivity login, String... cookies) {
        for (String cookie : cookies) {
            // The cookies are in place before the client's page-finished handler runs, as they
            // would be after a real page load.
            CookieManager.getInstance().setCookie(PAGE, cookie);
        }
        WebView webView = login.findViewById(R.id.id_webview);
        // Calls the client the activity installed on its WebView, as a real WebView would after
        // loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
    }

    /** The visibility of the account row's current mark, or -1 with no such row. */
    private static int accountMark(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.id_rv_account_list);
        // A missing list (tab not shown) or missing row gives -1, so await keeps polling instead
        // of throwing.
        View text = list == null ? null : find(list, name);
        // The name's parent is the row, and its id_iv_select image is the current mark.
        return text == null ? -1 : ((View) text.getParent()).findViewById(R.id.id_iv_select).getVisibility();
    }
}
