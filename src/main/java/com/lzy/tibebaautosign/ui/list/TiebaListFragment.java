/*
 * Shows the forums the current account follows and signs in to them. initData takes the account
 * from the key_current_user preference, or else the first stored account, and loads its cookie and
 * the ids already signed. refreshTiebaList then fetches the followed forums with that cookie and
 * marks those whose id is in signedTiebaIds. Signing, from the icon or from signAll, sends the
 * tiebas list to the service, saves the ids of the returned forums and reloads the list. All of
 * these paths share tiebas, cookie, currentUser and signedTiebaIds, which setCurrentUser and
 * setCookie replace before triggering a reload.
 */
package com.lzy.tibebaautosign.ui.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.biz.TiebaService;
import com.lzy.tibebaautosign.biz.model.Tieba;
import com.lzy.tibebaautosign.biz.model.User;
import com.lzy.tibebaautosign.util.JsonCallback;
import com.lzy.tibebaautosign.util.Logger;
import com.lzy.tibebaautosign.util.Preferences;
import com.lzy.tibebaautosign.util.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiebaListFragment extends BaseFragment {
    private RecyclerView tiebaList;
    private ImageView signIcon;
    /**
     * Backing list of the inner adapter; it is cleared and refilled in place so the adapter keeps
     * its reference.
     */
    private List<Tieba> tiebas = new ArrayList<>();
    private ViewGroup loadingContainer;
    private EmptyWrapper wrapperAdapter;
    private TiebaService tiebaService;
    private String cookie;
    private User currentUser;
    /**
     * Ids the service reports as signed for currentUser; while it is null, a refresh marks no
     * forum as signed.
     */
    private List<Integer> signedTiebaIds;
    private SwipeRefreshLayout refreshLayout;
    private TextView signStatusText;
    private TextView tipText;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initState() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tieba_list;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.id_refreshlayout);
        tiebaList = (RecyclerView) findView(R.id.id_rv_tieba_list);
        signIcon = (ImageView) findView(R.id.id_iv_sign_icon);
        signStatusText = (TextView) findView(R.id.id_tv_sign);
        loadingContainer = (ViewGroup) findView(R.id.id_fl_loading_container);
        tipText = (TextView) findView(R.id.id_tv_tip);
        // Hidden until a sign request is running.
        loadingContainer.setVisibility(View.GONE);
        tiebaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTiebaList();
            }
        });
        CommonAdapter<Tieba> adapter = new CommonAdapter<Tieba>(getActivity(), R.layout.item_tieba, tiebas) {
            @Override
            protected void convert(ViewHolder holder, Tieba tieba, int position) {
                bindTieba(holder, tieba, position);
            }

            protected void bindTieba(final ViewHolder holder, Tieba tieba, int position) {
                holder.setText(R.id.id_tv_name, tieba.getName());
                holder.setText(R.id.id_tv_level, "LV." + tieba.getLevel_id());
                // Shows experience as current score over the level-up score, e.g. 120/200.
                holder.setText(R.id.id_tv_exp, tieba.getCur_score() + "/" + tieba.getLevelup_score());
                ImageView signed = holder.getView(R.id.id_iv_sign);
                if (tieba.isSignSuccess()) {
                    signed.setImageResource(R.drawable.qiandao);
                    signed.setVisibility(View.VISIBLE);
                } else {
                    signed.setVisibility(View.GONE);
                    // Error rows show the error image and get a note appended to the name; rows
                    // that are neither signed nor failed show no icon.
                    if (tieba.isSignError()) {
                        signed.setImageResource(R.drawable.error);
                        holder.setText(R.id.id_tv_name, tieba.getName()+"(该吧可能已不存在,不要反复重试)");
                        signed.setVisibility(View.VISIBLE);
                    } else {
                        signed.setVisibility(View.GONE);
                    }
                }

                ImageView icon = holder.getView(R.id.id_iv_icon);
                Glide.with(TiebaListFragment.this).load(tieba.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.empty).into(icon);

                View line = holder.getView(R.id.id_line);
                // The divider is hidden under the last row only.
                if (position == tiebas.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }
        };
        // The wrapper shows the empty_tieba_list layout while tiebas is empty; on changes the
        // fragment notifies the wrapper, not the inner adapter.
        wrapperAdapter = new EmptyWrapper(adapter);
        wrapperAdapter.setEmptyView(R.layout.empty_tieba_list);
        tiebaList.setAdapter(wrapperAdapter);
    }

    @Override
    protected void initListeners() {
        signIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no forums loaded (no account, no cookie, or nothing followed) only a toast
                // is shown.
                if (tiebas.size() > 0) {
                    loadingContainer.setVisibility(View.VISIBLE);
                    // The whole list is sent, including forums already signed or marked as failed.
                    tiebaService.signInAsync(currentUser.getName(), cookie, tiebas, new TiebaService.SignCallback() {
                        @Override
                        public void onSuccess(List<Tieba> signedTiebas) {
                            Logger.log("sign success");
                            loadingContainer.setVisibility(View.GONE);
                            signStatusText.setText("签到完成:" + signedTiebas.size() + "/" + tiebas.size());
                            // refreshTiebaList reads signedTiebaIds only inside its success
                            // callback, so if that callback runs after this method returns it sees
                            // the ids reloaded on the lines below.
                            refreshTiebaList();
                            tiebaService.saveSignedIds(signedTiebas, currentUser.getName());
                            signedTiebaIds = tiebaService.getSignedIds(currentUser.getName());
                            // Tip choice, e.g. 4 of 10 signed falls to the third branch and shows
                            // the 4/10 progress tip, while 10 of 10 shows the finished tip.
                            int signedCount = signedTiebas.size();
                            if (signedCount == tiebas.size()) {
                                tipText.setText("今日已经完成签到,请明天再来吧~~");
                            } else if (signedCount == 0) {
                                tipText.setText("点击上面按钮进行签到~~");
                            } else if (signedCount < tiebas.size()) {
                                tipText.setText("签到成功" + signedCount + "/" + tiebas.size() + ",点击上面按钮继续签到吧~");
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            Logger.log("sign failed");
                            // Only the spinner is hidden on failure; the status and tip texts keep
                            // their previous values.
                            loadingContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    ToastUtil.show("您还没有登录或者未关注任何贴吧.");
                }
            }
        });
    }

    /**
     * Same flow as the sign icon's click handler, for callers outside the fragment; it needs
     * initViews and initData to have run so the views and tiebaService exist.
     */
    public void signAll() {
        if (tiebas.size() > 0) {
            loadingContainer.setVisibility(View.VISIBLE);
            tiebaService.signInAsync(currentUser.getName(), cookie, tiebas, new TiebaService.SignCallback() {
                @Override
                public void onSuccess(List<Tieba> signedTiebas) {
                    Logger.log("sign success");
                    loadingContainer.setVisibility(View.GONE);
                    signStatusText.setText("签到完成:" + signedTiebas.size() + "/" + tiebas.size());
                    refreshTiebaList();
                    tiebaService.saveSignedIds(signedTiebas, currentUser.getName());
                    signedTiebaIds = tiebaService.getSignedIds(currentUser.getName());
                    int signedCount = signedTiebas.size();
                    if (signedCount == tiebas.size()) {
                        tipText.setText("今日已经完成签到,请明天再来吧~~");
                    } else if (signedCount == 0) {
                        tipText.setText("点击上面按钮进行签到~~");
                    } else if (signedCount < tiebas.size()) {
                        tipText.setText("签到成功" + signedCount + "/" + tiebas.size() + ",点击上面按钮继续签到吧~");
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Logger.log("sign failed");
                    loadingContainer.setVisibility(View.GONE);
                }
            });
        } else {
            ToastUtil.show("您还没有登录或者未关注任何贴吧.");
        }
    }

    private boolean hasCookie() {
        // A null or empty cookie counts as missing.
        return !TextUtils.isEmpty(cookie);
    }

    private void refreshTiebaList() {
        if (hasCookie()) {
            // The spinner is shown for programmatic reloads too, and both callbacks clear it.
            refreshLayout.setRefreshing(true);
            tiebaService.likeForums(cookie, new JsonCallback<List<Tieba>>() {
                @Override
                public void onFailure(Exception e) {
                    refreshLayout.setRefreshing(false);
                    ToastUtil.show(e.getMessage());
                }

                @Override
                public void onSuccess(List<Tieba> tiebaList) {
                    refreshLayout.setRefreshing(false);
                    // A forum whose sign failed keeps its error mark in the reloaded list.
                    for (Tieba old : tiebas) {
                        for (Tieba tieba : tiebaList) {
                            // Runs before tiebas is cleared because it reads the old list; after
                            // setCurrentUser the old list is already empty, so no error marks
                            // carry over to another account.
                            if (old.isSignError() && old.getId() == tieba.getId()) {
                                tieba.setSignError(true);
                            }
                        }
                    }
                    tiebas.clear();

                    int signSuccess = 0;
                    // signSuccess counts only forums present in the new list, so stored ids of
                    // forums no longer followed are not counted.
                    if (signedTiebaIds != null) {
                        for (Tieba tieba : tiebaList) {
                            if (signedTiebaIds.contains(tieba.getId())) {
                                tieba.setSignSuccess(true);
                                signSuccess++;
                            }
                        }
                    }
                    tiebas.addAll(tiebaList);
                    wrapperAdapter.notifyDataSetChanged();
                    signStatusText.setText("签到完成:" + signSuccess + "/" + tiebaList.size());
                    // An empty list has 0 signed of 0, which takes the first branch and shows the
                    // finished tip; 3 of 10, for example, takes the last branch.
                    if (signSuccess == tiebaList.size()) {
                        tipText.setText("今日已经完成签到,请明天再来吧~~");
                    } else if (signSuccess == 0) {
                        tipText.setText("点击上面按钮进行签到~~");
                    } else if (signSuccess < tiebaList.size()) {
                        tipText.setText("签到成功" + signSuccess + "/" + tiebaList.size() + ",点击上面按钮继续签到吧~");
                    }
                }

                // Extracts the followed forums array as JSON text; any other response fails.
                @Override
                public String parseBody(String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            jsonObject = jsonObject.getJSONObject("forum_list");
                            JSONArray array = jsonObject.getJSONArray("non-gconforum");
                            return array.toString();
                        }
                    } catch (Exception e) {
                    }
                    // Reached for a non-zero error_code and for any parse failure caught above,
                    // such as a body without forum_list.
                    throw new RuntimeException("未知错误,请下拉刷新重试加载贴吧列表!");
                }
            });
        } else {
            ToastUtil.show("请先登录");
            // Clears the spinner that a swipe gesture may have started.
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    protected void initData() {
        tiebaService = new TiebaService();
        String lastUser = (String) Preferences.getInstance().get("key_current_user", "");
        // A stored name that matches no stored account is removed from the preferences so it is
        // not tried again.
        if (!TextUtils.isEmpty(lastUser)) {
            currentUser = tiebaService.getUserByName(lastUser);
            if (currentUser != null) {
                cookie = currentUser.getCookie();
            } else {
                Preferences.getInstance().remove("key_current_user");
            }
        }
        if (currentUser != null) {
            signedTiebaIds = tiebaService.getSignedIds(currentUser.getName());
            Logger.log("mSignedTiebaIds = " + signedTiebaIds);
        }
        // With no valid stored choice the first stored account is used without being written to
        // the preference; with no accounts, currentUser and cookie stay null and the refresh below
        // only shows the login toast.
        if (currentUser == null) {
            List<User> users = tiebaService.getAllUsers();
            if (users.size() > 0) {
                currentUser = users.get(0);
                cookie = currentUser.getCookie();
            }
        }

        // Runs on every view creation, since initData is called from onViewCreated.
        refreshTiebaList();
    }


    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        this.cookie = currentUser.getCookie();
        // Cleared and redrawn at once so the previous account's forums and error marks vanish
        // before the new list arrives.
        tiebas.clear();
        signedTiebaIds = tiebaService.getSignedIds(currentUser.getName());
        wrapperAdapter.notifyDataSetChanged();
        refreshTiebaList();
    }


    /**
     * Only the cookie changes; currentUser, and with it the name used for signing and for signed
     * ids, stays as it was.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
        refreshTiebaList();
    }
}
