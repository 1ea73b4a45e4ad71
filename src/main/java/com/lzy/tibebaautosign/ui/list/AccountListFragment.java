/*
 * Shows every stored account in a list and lets the user pick the active one, whose name is kept
 * under the key_current_user preference. The adapter is built over the users list in initViews and
 * the service is created in initData; each resume reloads users from the service. Binding reads
 * the preference for each row to place the selection mark. A click on a different account writes
 * its name to the preference, tells the optional listener, and redraws all rows so the mark moves.
 */
package com.lzy.tibebaautosign.ui.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.biz.TiebaService;
import com.lzy.tibebaautosign.biz.model.User;
import com.lzy.tibebaautosign.util.Preferences;
import com.lzy.tibebaautosign.util.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountListFragment extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * Backing list shared with the adapter; it is mutated in place and never replaced, so the
     * adapter always sees the current contents.
     */
    private List<User> users = new ArrayList<>();
    private TiebaService tiebaService;
    private AccountSelectListener selectListener;
    private CommonAdapter<User> adapter;

    /**
     * Needs the adapter from initViews, so call it only once the view exists; the next resume
     * replaces the list with what getAllUsers returns, so an added user that the service does not
     * return disappears then.
     */
    public void addUser(User user) {
        users.add(user);
        adapter.notifyDataSetChanged();
    }

    public void setSelectListener(AccountSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    protected void initState() {
    }

    /**
     * The list is rebuilt from storage on every resume, so accounts saved elsewhere appear on
     * return. tiebaService is set in initData, which runs in onViewCreated before the first
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        users.clear();
        users.addAll(tiebaService.getAllUsers());
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_account_list;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.id_rv_account_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CommonAdapter<User>(getActivity(), R.layout.item_account, users) {
            @Override
            protected void convert(ViewHolder holder, User user, int position) {
                bindUser(holder, user, position);
            }

            protected void bindUser(ViewHolder holder, User user, int position) {
                holder.setText(R.id.id_tv_name, user.getName());
                ImageView selectIcon = holder.getView(R.id.id_iv_select);
                // Accounts are matched by name, so every row whose name equals the stored one
                // shows the mark; until an account has been chosen the empty default marks no row.
                String lastUser = (String) Preferences.getInstance().get("key_current_user", "");
                if (lastUser.equals(user.getName())) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String lastUser = (String) Preferences.getInstance().get("key_current_user", "");
                // Position indexes users directly because this adapter has no header or wrapper.
                User user = users.get(position);
                if (!lastUser.equals(user.getName())) {
                    Preferences.getInstance().put("key_current_user", user.getName());
                    if (selectListener != null) {
                        selectListener.onAccountSelected(user);
                    }
                    // Full redraw so the old row loses its mark and the new one gains it.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show("当前即为该账号.");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        tiebaService = new TiebaService();
    }


    public interface AccountSelectListener {
        void onAccountSelected(User user);
    }
}
