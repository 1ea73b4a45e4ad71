/*
 * Base class for every screen: onCreate sets the layout from getLayoutId and then runs the
 * subclass hooks in a fixed order (prepare, initViews, initExtras, initData, initLogic), so each
 * hook can rely on the work of the earlier ones. onResume and onPause report each screen to
 * LifecycleAgent.
 */
package com.lzy.tibebaautosign.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lifecycle.agent.LifecycleAgent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static and bound to the main looper, so any class can post work onto the UI thread through
     * it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any hook runs, so findViewById calls in initViews already
        // find the layout's views.
        setContentView(getLayoutId());
        prepare();
        initViews();
        initExtras();
        // initData runs before initLogic, whatever order the hooks are declared in below.
        initData();
        initLogic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        LifecycleAgent.onPause(this);
    }

    //////////////////////////////////////////////// 抽象

    /**
     * 设置布局id
     */
    protected abstract int getLayoutId();

    /**
     * 设置布局之后、初始化view之前调用
     */
    protected abstract void prepare();

    /**
     * 初始化view
     */
    protected abstract void initViews();

    /**
     * 初始化额外数据
     */
    protected abstract void initExtras();

    /**
     * 初始化逻辑部分，例如：请求数据
     */
    protected abstract void initLogic();

    /**
     * 初始化数据
     */
    protected abstract void initData();

}
