/*
 * Two-tab bar with a write icon. It inflates layout_tab into itself, marks which tab is selected,
 * and forwards user taps and programmatic setTab calls to a single OnTabClickListener. Selection
 * is shown by the selected state of each tab's first child view.
 */
package com.lzy.tibebaautosign.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luyi.tibesign.R;

public class TabLayout extends LinearLayout {

    private Context context;

    /**
     * May stay null. Until it is set, taps only change the highlight and notify no one.
     */
    private OnTabClickListener listener;

    private RelativeLayout areaLayout;
    private TextView areaText;
    private RelativeLayout findLayout;
    private TextView findText;
    private ImageView writeIcon;

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this view and the
        // returned view is this view itself.
        View tabLayout = inflater.inflate(R.layout.layout_tab, this, true);
        areaLayout = tabLayout.findViewById(R.id.rl_area);
        areaText = tabLayout.findViewById(R.id.tv_area);
        findLayout = tabLayout.findViewById(R.id.rl_find);
        findText = tabLayout.findViewById(R.id.tv_find);
        writeIcon = tabLayout.findViewById(R.id.iv_write);

        bindClicks();
    }

    private void bindClicks() {
        areaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight first, then notify, so the listener already sees the new tab selected.
                setChecked(areaLayout);
                if (listener!=null){
                    listener.onLeftSelected();
                }
            }
        });

        findLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(findLayout);
                if (listener!=null){
                    listener.onRightSelected();
                }
            }
        });

        // The write icon only notifies the listener and never changes which tab is selected.
        writeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onWriteClicked();
                }
            }
        });
    }

    /**
     * 手动设置当前的Tab
     */
    public void setTab(TabSide side){
        // A null side does nothing. Otherwise it behaves exactly like a tap, firing the listener
        // callback as well as changing the highlight.
        if (side != null){
            switch (side){
                case LEFT:
                    setChecked(areaLayout);
                    if (listener!=null){
                        listener.onLeftSelected();
                    }
                    break;
                case RIGHT:
                    setChecked(findLayout);
                    if (listener!=null){
                        listener.onRightSelected();
                    }
                    break;
            }
        }
    }

    /**
     * 设置指定的RelativeLayout为选中状态，即将其第一个子View设为选中
     */
    private void setChecked(RelativeLayout layout){
        clearSelection();
        // clearSelection resets only areaText and findText, so this assumes the first child of
        // each tab layout is its TextView; otherwise an old highlight could stay set.
        layout.getChildAt(0).setSelected(true);
    }
    /**
     * 清除选中。
     */
    private void clearSelection(){
        areaText.setSelected(false);
        findText.setSelected(false);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {

        void onLeftSelected(); //代表左边的Tab选择了

        void onWriteClicked(); //iv_write图标被点击

        void onRightSelected();
    }

    public enum TabSide{
        LEFT, RIGHT
    }
}
