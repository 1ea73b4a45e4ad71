/*
 * Base for the list screens that turns the fragment lifecycle into fixed setup steps: initState on
 * create, then initViews, initListeners and initData in that order once the view exists. It also
 * logs lifecycle events, keeps a resumed flag, and reports page start and end to PageTracker under
 * the subclass's simple name.
 */
package com.lzy.tibebaautosign.ui.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.tracker.PageTracker;
import com.lzy.tibebaautosign.util.Logger;

public abstract class BaseFragment extends Fragment {

    /**
     * True from onResume until onPause.
     */
    protected boolean resumed;

    private void logLifecycle(String msg, Object... params) {
        Logger.log(getClass().getSimpleName() + this + " == " + msg, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
        initState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logLifecycle("onCreateView");
        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected abstract void initState();

    public abstract int getLayoutResId();

    protected View findView(int id) {
        // Relies on getView, so it works only from onViewCreated until the view is destroyed.
        return getView().findViewById(id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        logLifecycle("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Views are found first so that listeners and data loading can use them.
        initViews();
        initListeners();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();


    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
        resumed = false;
        PageTracker.onPageEnd(getClass().getSimpleName());

    }


    @Override
    public void onResume() {
        logLifecycle("onResume");
        resumed = true;
        super.onResume();
        PageTracker.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }
}
