/*
 * Checks the main screen as launched from the manifest: the empty forum list and login prompt with
 * no account, the pruning of old per-day sign records when the application starts, the two tabs
 * swapping fragments, and the floating reward view. The reward view gets synthetic touch events
 * from touch. A tap copies text and opens Alipay's launcher once a fake package is installed; a
 * drag moves the view and does not tap.
 */
package com.lzy.tibebaautosign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.ui.activity.MainActivity;
import com.lzy.tibebaautosign.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class MainScreenTest extends AppTestBase {

    /**
     * The package the app looks for; installing it in the shadow package manager turns the reward
     * tap from asking for Alipay to launching it.
     */
    private static final String ALIPAY = "com.eg.android.AlipayGphone";

    @Test
    public void startingFromTheManifestShowsTheMainScreen() throws Exception {
        MainActivity activity = launch();
        View container = activity.findViewById(R.id.id_fl_container);
        // With no account the forum tab shows only the empty-list message.
        await(() -> texts(container).contains(app.getString(R.string.empty_tieba_list)));

        TextView tieba = activity.findViewById(R.id.tv_area);
        TextView account = activity.findViewById(R.id.tv_find);
        assertEquals("贴吧列表", tieba.getText().toString());
        assertEquals("账号管理", account.getText().toString());
        assertTrue(tieba.isSelected());
        // No current user is stored, so the app asks to log in.
        assertEquals("请先登录", toast());
        assertTrue(activity.findViewById(R.id.id_dragview_reward).isShown());
    }

    @Test
    public void startRemovesRecordsDatedBeforeToday() throws Exception {
        // Per-day records are keyed as user_yyyy-MM-dd; only today's may survive, and keys of any
        // other form must be left alone.
        Preferences preferences = Preferences.getInstance();
        // 86400000 ms is one day, so this formats the day before the test runs.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        preferences.put("alice_" + yesterday, "1|2");
        preferences.put("alice_2020-01-01", "3");
        preferences.put("alice_" + today(), "4");
        preferences.put("key_current_user", "alice");
        // page_size, like key_current_user, carries no date and must outlive the pruning.
        preferences.put("page_size", "1000");

        // Calling onCreate again reruns the start-up pruning against the seeded values.
        app.onCreate();
        // Pruning may finish after onCreate returns, so the test polls for both old keys to go.
        await(() -> !preferences.getAll().containsKey("alice_" + yesterday)
                && !preferences.getAll().containsKey("alice_2020-01-01"));

        assertEquals("4", preferences.get("alice_" + today(), ""));
        assertEquals("alice", preferences.get("key_current_user", ""));
        assertEquals("1000", preferences.get("page_size", ""));
    }

    @Test
    public void tabsMarkTheirSideAndSwapTheFragment() throws Exception {
        MainActivity activity = launch();
        TextView tieba = activity.findViewById(R.id.tv_area);
        TextView account = activity.findViewById(R.id.tv_find);

        // Each tab's list exists only while its fragment is attached, so the other list being
        // absent shows the fragment was replaced, not just hidden.
        activity.findViewById(R.id.rl_find).performClick();
        await(() -> activity.findViewById(R.id.id_rv_account_list) != null);
        assertTrue(account.isSelected());
        assertFalse(tieba.isSelected());
        assertNull(activity.findViewById(R.id.id_rv_tieba_list));

        activity.findViewById(R.id.rl_area).performClick();
        await(() -> activity.findViewById(R.id.id_rv_tieba_list) != null);
        assertTrue(tieba.isSelected());
        assertFalse(account.isSelected());
        assertNull(activity.findViewById(R.id.id_rv_account_list));
    }

    @Test
    public void rewardTapCopiesTheTextAndOpensAlipayOrAsksForIt() throws Exception {
        MainActivity activity = launch();
        View reward = activity.findViewById(R.id.id_dragview_reward);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // A zero offset makes a plain tap: down and up at the same point.
        touch(reward, 0, 0);
        // Without Alipay, the text is copied, a toast asks for the client, and no activity starts.
        assertTrue(clipboard.getText().toString().startsWith("快来领取支付宝跨年红包"));
        assertEquals("请安装支付宝客户端！", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Robolectric knows only the packages it is told about: installing this one makes the
        // lookup succeed, and a launcher activity with a MAIN and LAUNCHER filter gives a launch
        // intent for the package something to resolve to.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = ALIPAY;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(alipay);
        ComponentName launcher = new ComponentName(ALIPAY, ALIPAY + ".Launcher");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        touch(reward, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // The app must start Alipay's launcher component itself.
        assertEquals(launcher, started.getComponent());
    }

    @Test
    public void rewardDragMovesItWithoutATap() throws Exception {
        MainActivity activity = launch();
        View reward = activity.findViewById(R.id.id_dragview_reward);

        // Traced: down at (10,10), first move to (60,-20), 58.3 from the down point and past the
        // slop, so it already drags by (50,-30); the second move adds the same.
        touch(reward, 100, -60);

        // Translation equals the full finger travel, because lastX and lastY were set at the down.
        assertEquals(100f, reward.getTranslationX(), 0.01f);
        assertEquals(-60f, reward.getTranslationY(), 0.01f);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard shows the up was not treated as a tap.
        assertFalse(clipboard.hasPrimaryClip());
        // The latest toast is still the login prompt from launch, since no tap ran.
        assertNotEquals("请安装支付宝客户端！", toast());
    }

    /** A finger put down on the view, moved by dx and dy, and lifted. */
    private static void touch(View view, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Without an offset the moves are skipped, leaving down and up only.
        if (dx != 0 || dy != 0) {
            // Two half steps: the first crosses the slop and the second continues the drag, so
            // both paths of the move handling run.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
