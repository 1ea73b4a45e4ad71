/*
 * Gives each Robolectric test a fresh app state and the helpers the tests share. Before each test
 * it replaces the database singleton and points the app's HTTP client at a new ForumApiServer with
 * its own cookie store. Afterwards it stops the server, closes the database and nulls the
 * Preferences and LocalBroadcastManager singletons by reflection, so the next test builds them
 * anew. account seeds the server and the app's store in step, launch starts the manifest's
 * launcher activity, and await, find and texts read the UI while the main looper is stepped.
 */
package com.lzy.tibebaautosign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.tibebaautosign.biz.TiebaService;
import com.lzy.tibebaautosign.biz.model.User;
import com.lzy.tibebaautosign.cookie.CookieStore;
import com.lzy.tibebaautosign.db.DbHelper;
import com.lzy.tibebaautosign.util.Preferences;
import com.zhy.http.okhttp.OkHttpUtils;

import forumapi.ForumApiServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host: each test is a new process of the app, started from the manifest, whose client
 * reaches the forum site's stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AutoSignApplication app;
    protected ForumApiServer server;

    @Before
    public void startProcess() throws Exception {
        app = (AutoSignApplication) RuntimeEnvironment.getApplication();
        // Static state lives on between tests in one JVM, but not between processes.
        DbHelper.instance = new DbHelper(app);
        server = new ForumApiServer();
        // A new cookie store each test, so cookies set in one test do not reach the next.
        OkHttpUtils.initClient(server.client(new CookieStore()));
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        DbHelper.instance.close();
        // Nulling the static field makes the next getInstance build a new Preferences; if the
        // field name ever differs, getDeclaredField throws NoSuchFieldException and the test
        // errors.
        forget(Preferences.class, "instance");
        // mInstance is the support library's static singleton field, so the next getInstance
        // starts with no receivers from this test's activities.
        forget(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Works only for static fields, since the value is set with a null target.
     */
    private static void forget(Class<?> type, String singleton) throws Exception {
        Field instance = type.getDeclaredField(singleton);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** An account at the stand-in, stored in the app, that is current when current is set. */
    protected String account(String name, boolean current, ForumApiServer.Forum... forums) {
        // Every value follows the name: alice gives bduss-alice, uid-alice:FG=1 and
        // "BAIDUID=uid-alice:FG=1; BDUSS=bduss-alice", the same cookie a login through the page
        // stores.
        String bduss = "bduss-" + name;
        server.addAccount(bduss, "id-" + name, name);
        for (ForumApiServer.Forum forum : forums) {
            server.follow(bduss, forum);
        }
        String cookie = "BAIDUID=uid-" + name + ":FG=1; BDUSS=" + bduss;
        new TiebaService().addUser(new User(name, bduss, "uid-" + name + ":FG=1", cookie));
        if (current) {
            Preferences.getInstance().put("key_current_user", name);
        }
        // Returned so a test can follow forums or add signs for this account at the server later.
        return bduss;
    }

    /** Starts the launcher activity the way a launcher does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() throws Exception {
        // Resolves the activity from the manifest's launcher filter instead of naming it, so the
        // test starts whichever activity the manifest marks.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, so a wrong T fails with ClassCastException only where the result
        // is assigned.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main thread until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up ten seconds after the first call; background work has that long to post its
        // results back.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, so callbacks posted from other threads
            // are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which is the only way out of the loop besides the condition
                // holding.
                fail("timed out");
            }
            // The short sleep lets other threads progress before the next idle.
            Thread.sleep(10);
        }
    }

    /** The first shown view under root whose text is the given text, or null. */
    protected static TextView find(View root, String text) {
        // Depth-first order: a parent before its children, and children by index.
        for (TextView view : shownTextViews(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    protected static String today() {
        // The same yyyy-MM-dd day, in the default time zone, that the tests use in name_date
        // record keys.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : shownTextViews(view)) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    private static List<TextView> shownTextViews(View view) {
        List<TextView> found = new ArrayList<>();
        // isShown needs the view and all its ancestors visible and attached, so a hidden subtree
        // adds nothing though it is still walked.
        if (view.isShown() && view instanceof TextView) {
            found.add((TextView) view);
        }
        // The instanceof check in the loop condition makes a plain view end the recursion at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shownTextViews(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
