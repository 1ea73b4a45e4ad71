package com.lzy.tibebaautosign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.luyi.tibesign.R;
import com.lzy.tibebaautosign.ui.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startingFromTheManifestShowsTheMainScreen() throws Exception {
        MainActivity activity = launch();
        View container = activity.findViewById(R.id.id_fl_container);
        await(() -> texts(container).contains(app.getString(R.string.empty_tieba_list)));

        TextView tieba = activity.findViewById(R.id.tv_area);
        TextView account = activity.findViewById(R.id.tv_find);
        assertEquals("贴吧列表", tieba.getText().toString());
        assertEquals("账号管理", account.getText().toString());
        assertTrue(tieba.isSelected());
        assertEquals("请先登录", toast());
        assertTrue(activity.findViewById(R.id.id_dragview_reward).isShown());
    }
}
