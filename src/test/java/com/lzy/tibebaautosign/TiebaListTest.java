/*
 * Checks the current account's forum list against the test server: rows with level and score, sign
 * icons and counters seeded from today's record, refresh by pull, an answer that is not a list
 * leaving rows in place, and signing from the header icon and the tab bar. Signing is checked for
 * once a day, for already-signed forums and for deleted ones. Signed forum ids are kept in
 * preferences under name_date, joined by |, and tests read both that record and the server's own
 * set of signs to see they agree.
 */
package com.lzy.tibebaautosign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.cookie.CookieStore;
import com.lzy.tibebaautosign.ui.activity.MainActivity;
import com.lzy.tibebaautosign.util.Preferences;
import com.zhy.http.okhttp.OkHttpUtils;

import forumapi.ForumApiServer;
import forumapi.ForumApiServer.Forum;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that every row is laid out. */
@Config(qualifiers = "h1000dp")
public class TiebaListTest extends AppTestBase {

    /**
     * Going by the rows expected below, the arguments are id, name, level, current score, level-up
     * score and avatar: JAVA reads LV.5 and 120/200.
     */
    private static final Forum JAVA = new Forum(11, "java", 5, 120, 200, "");
    private static final Forum ANDROID = new Forum(12, "android", 3, 10, 50, "");
    private static final Forum GONE = new Forum(13, "gone", 1, 0, 5, "");

    @Test
    public void theCurrentAccountsForumsAreListedAndRefreshed() throws Exception {
        // The record "12" says only android was signed today, so only its row shows the signed
        // mark and the counter starts at 1 of 2.
        String bduss = account("alice", true, JAVA, ANDROID);
        Preferences.getInstance().put("alice_" + today(), "12");
        MainActivity activity = launch();
        await(() -> rows(activity) == 2);

        assertEquals(Arrays.asList("java", "LV.5", "120/200"), texts(row(activity, 0)));
        assertEquals(Arrays.asList("android", "LV.3", "10/50"), texts(row(activity, 1)));
        // java's id is not in the record, so its sign icon is hidden.
        assertEquals(View.GONE, signIcon(activity, 0).getVisibility());
        assertEquals(R.drawable.qiandao, shadowOf(signIcon(activity, 1).getDrawable()).getCreatedFromResId());
        assertEquals("签到完成:1/2", text(activity, R.id.id_tv_sign));
        assertEquals("签到成功1/2,点击上面按钮继续签到吧~", text(activity, R.id.id_tv_tip));

        // A forum followed after launch appears only after a refresh, raising the total to 3 while
        // the signed count stays 1.
        server.follow(bduss, GONE);
        pullToRefresh(activity);
        await(() -> rows(activity) == 3);
        assertEquals("签到完成:1/3", text(activity, R.id.id_tv_sign));
    }

    @Test
    public void anAnswerThatIsNotTheListShowsItsErrorAndKeepsTheRows() throws Exception {
        account("alice", true, JAVA);
        MainActivity activity = launch();
        await(() -> rows(activity) == 1);

        // A second server that knows no accounts gives an answer that is not a forum list, and its
        // client replaces the working one mid-session.
        ForumApiServer forgetful = new ForumApiServer();
        OkHttpUtils.initClient(forgetful.client(new CookieStore()));
        pullToRefresh(activity);
        await(() -> "未知错误,请下拉刷新重试加载贴吧列表!".equals(toast()));
        // Stopped here because endProcess stops only the server in the field.
        forgetful.stop();

        assertEquals(1, rows(activity));
        assertEquals("java", texts(row(activity, 0)).get(0));
    }

    @Test
    public void theSignIconSignsEachForumOnceADay() throws Exception {
        String bduss = account("alice", true, JAVA, ANDROID);
        MainActivity activity = launch();
        await(() -> rows(activity) == 2);

        activity.findViewById(R.id.id_iv_sign_icon).performClick();
        await(() -> "今日已经完成签到,请明天再来吧~~".equals(text(activity, R.id.id_tv_tip)));
        assertEquals("签到完成:2/2", text(activity, R.id.id_tv_sign));
        // Both ids were signed at the server, and the app recorded them joined by | in list order,
        // 11 then 12.
        assertEquals(new HashSet<>(Arrays.asList(11, 12)), server.signedToday(bduss));
        assertEquals("11|12", Preferences.getInstance().get("alice_" + today(), ""));
        await(() -> signIcon(activity, 0).getVisibility() == View.VISIBLE
                && signIcon(activity, 1).getVisibility() == View.VISIBLE);

        // The second sign of the day sends no sign request for the recorded forums.
        int requests = server.requests.size();
        activity.findViewById(R.id.id_iv_sign_icon).performClick();
        // Waits until the app has sent something and the loading cover is gone, so the refresh is
        // over before the requests are examined.
        await(() -> server.requests.size() > requests
                && activity.findViewById(R.id.id_fl_loading_container).getVisibility() == View.GONE);
        // Requests are stored as paths, and none sent after the earlier count may be the sign
        // path.
        assertTrue(server.requests.subList(requests, server.requests.size()).stream()
                .noneMatch(path -> path.equals("/c/c/forum/sign")));
        assertEquals("签到完成:2/2", text(activity, R.id.id_tv_sign));
    }

    @Test
    public void theTabBarSignsAlreadySignedAndDeletedForums() throws Exception {
        // Android is already signed at the server and gone is deleted, so java signs, android
        // still counts as signed and gone fails: 2 of 3.
        String bduss = account("alice", true, JAVA, ANDROID, GONE);
        server.signedToday(bduss).add(12);
        server.deleteForum(13);
        MainActivity activity = launch();
        await(() -> rows(activity) == 3);

        activity.findViewById(R.id.iv_write).performClick();
        await(() -> "签到成功2/3,点击上面按钮继续签到吧~".equals(text(activity, R.id.id_tv_tip))
                && texts(row(activity, 2)).get(0).startsWith("gone("));
        assertEquals("签到完成:2/3", text(activity, R.id.id_tv_sign));
        assertEquals("gone(该吧可能已不存在,不要反复重试)", texts(row(activity, 2)).get(0));
        // The failed row shows the error image, while android shows the signed image though it was
        // signed before launch.
        assertEquals(R.drawable.error, shadowOf(signIcon(activity, 2).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.qiandao, shadowOf(signIcon(activity, 1).getDrawable()).getCreatedFromResId());
        // Only the two forums that count as signed are recorded, so id 13 is absent.
        assertEquals("11|12", Preferences.getInstance().get("alice_" + today(), ""));
    }

    @Test
    public void signingAnEmptyListAsksToLogIn() throws Exception {
        // With no account the list is empty, and the tab bar's sign only raises a toast.
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_write).performClick();
        assertEquals("您还没有登录或者未关注任何贴吧.", toast());
    }

    private static int rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.id_rv_tieba_list);
        // Counts children only once a row's name view exists, so a list with no forum rows gives
        // 0; the child count equals the rows only because the h1000dp screen lays every row out.
        return list.findViewById(R.id.id_tv_name) == null ? 0 : list.getChildCount();
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.id_rv_tieba_list);
        // Throws NullPointerException if the position has no laid-out holder, which the tall
        // screen prevents.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView signIcon(MainActivity activity, int position) {
        return row(activity, position).findViewById(R.id.id_iv_sign);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's pull on the list, which hands on to its refresh listener. */
    private static void pullToRefresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.id_refreshlayout);
        // Reads the private listener and calls onRefresh directly, running the app's refresh
        // without a simulated gesture; if the field name differs, getDeclaredField throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
