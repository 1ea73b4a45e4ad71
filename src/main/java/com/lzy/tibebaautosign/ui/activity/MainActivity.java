/*
 * Main screen: a TabLayout switches a single container between the forum list fragment and the
 * account list fragment. A local login broadcast carries the cookies from LoginActivity; they are
 * checked through TiebaService, and an accepted user is stored, added to the account list and made
 * current in the forum list. The account list reports selections back through
 * AccountSelectListener.
 */
package com.lzy.tibebaautosign.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.biz.TiebaService;
import com.lzy.tibebaautosign.biz.model.User;
import com.lzy.tibebaautosign.ui.broadcast.BroadcastHelper;
import com.lzy.tibebaautosign.ui.list.AccountListFragment;
import com.lzy.tibebaautosign.ui.list.TiebaListFragment;
import com.lzy.tibebaautosign.util.AlipayUtils;
import com.lzy.tibebaautosign.util.CookieParser;
import com.lzy.tibebaautosign.util.JsonCallback;
import com.lzy.tibebaautosign.util.Preferences;
import com.lzy.tibebaautosign.util.ToastUtil;
import com.lzy.tibebaautosign.weight.DragView;
import com.lzy.tibebaautosign.weight.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AccountListFragment.AccountSelectListener {

    private TabLayout tabLayout;
    private DragView dragView;
    private FrameLayout container;
    private TiebaListFragment tiebaFragment;
    private AccountListFragment accountFragment;

    private FragmentManager fragmentManager;
    /**
     * Used only for the first fragment commit in initViews; tab switches open their own
     * transactions.
     */
    private FragmentTransaction transaction;

    private static List<String> tabTitles = Arrays.asList("贴吧列表", "账号管理");

    private BroadcastReceiver receiver; //登陆广播
    private TiebaService tiebaService;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void prepare() {

    }

    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.id_tablayout);
        dragView = findViewById(R.id.id_dragview_reward);
        container = findViewById(R.id.id_fl_container);

        tiebaFragment = new TiebaListFragment();
        accountFragment = new AccountListFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Picking an account routes through onAccountSelected, which updates the forum list and
        // switches back to its tab.
        accountFragment.setSelectListener(this);

        dragView.setOnDragViewClickListener(new DragView.OnDragViewClickListener() {
            @Override
            public void onClick() {
                ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("快来领取支付宝跨年红包！1月1日起还有机会额外获得专享红包哦！复制此消息，打开最新版支付宝就能领取！n8J30p372b");
                // Copies a fixed message to the clipboard, then opens the app with the package
                // named below if AlipayUtils finds it installed, and otherwise only shows a toast.
                if (AlipayUtils.isAlipayInstalled()) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(intent);
                } else {
                    ToastUtil.show("请安装支付宝客户端！");
                }
            }
        });

        tabLayout.setOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onLeftSelected() {
                if (tiebaFragment == null) {
                    tiebaFragment = new TiebaListFragment();
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.id_fl_container, tiebaFragment);
                transaction.commit();
            }

            @Override
            public void onWriteClicked() {
                // Assumes tiebaFragment is set; it is created in initViews before this listener
                // can fire.
                tiebaFragment.signAll();
            }

            @Override
            public void onRightSelected() {
                if (accountFragment == null) {
                    accountFragment = new AccountListFragment();
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.id_fl_container, accountFragment);
                transaction.commit();
            }
        });

        // Shows the forum list first. setTab(LEFT) then marks the left tab and, through
        // onLeftSelected, commits another replace with the same fragment.
        transaction.replace(R.id.id_fl_container, tiebaFragment);
        transaction.commit();
        tabLayout.setTab(TabLayout.TabSide.LEFT);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initLogic() {
        tiebaService = new TiebaService();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String cookies = intent.getStringExtra(BroadcastHelper.cookiesExtra);
                // The fragment gets the raw cookies right away, before the login request returns.
                tiebaFragment.setCookie(cookies);
                // loginByBduss parses the response through parseBody below and hands the resulting
                // User to onSuccess or onFailure.
                tiebaService.loginByBduss(cookies, new JsonCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        String username = user.getName();
                        String bduss = CookieParser.extractBduss(cookies);
                        String baiduId = CookieParser.extractBaiduId(cookies);
                        Log.e("MainActivity", username);
                        // Only the name is taken from the server; BDUSS and BAIDUID are read again
                        // from the broadcast cookies, so the stored user always matches the
                        // cookies it came from.
                        User refreshed = new User(username, bduss, baiduId, cookies);
                        // Nothing is saved or shown unless addUser returns true. In that case the
                        // name is saved under key_current_user, and the user is added to the
                        // account list and made current.
                        if (tiebaService.addUser(refreshed)) { //登陆成功并添加数据列表成功,存储到Prefrences
                            Preferences.getInstance().put("key_current_user", refreshed.getName());
                            accountFragment.addUser(refreshed);
                            tiebaFragment.setCurrentUser(refreshed);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.show(e.getMessage());
                    }

                    /**
                     * 从获取的信息包里解析出user包的部分
                     */
                    @Override
                    public String parseBody(String body) throws JSONException {
                        // Keeps only the nested user object, e.g. {"user":{"name":"a"}} becomes
                        // {"name":"a"}, which the callback then turns into a User.
                        return new JSONObject(body).getJSONObject("user").toString();
                    }
                });
            }
        };
        // Registered in initLogic and removed in onDestroy, so login broadcasts only reach a
        // MainActivity that still exists.
        BroadcastHelper.registerLoginReceiver(this, receiver);
    }

    /**
     * Takes a View argument so it can act as a click handler.
     */
    public void toLogin(View view){
        ToastUtil.show("前往百度登录页面");
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 接口：当账号列表选中某账号时，调用该回调设置当前的账号
     */
    @Override
    public void onAccountSelected(User user) {
        tiebaFragment.setCurrentUser(user);
        // Selecting the left tab also swaps the forum list back into the container through
        // onLeftSelected.
        tabLayout.setTab(TabLayout.TabSide.LEFT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterLoginReceiver(this, receiver);
    }


}
