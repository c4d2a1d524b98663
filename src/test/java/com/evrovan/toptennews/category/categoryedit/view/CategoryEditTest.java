package com.evrovan.toptennews.category.categoryedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;
import com.evrovan.toptennews.start.Screen;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "edit categories", from the home tab of the launched app: the edit button opens
 * CategoryEditActivity, a category removed there comes back in result 1 and the home tab's bar
 * and pages follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryEditTest {
    private final AppServers servers = new AppServers();
    private Activity main;
    private Channel[] channels;
    private final Map<Channel, Integer> orders = new HashMap<>();
    private final Map<Channel, Boolean> subscribed = new HashMap<>();

    @Before
    public void coldStart() throws IOException {
        servers.start();
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        channels = ChannelManager.getInstance().getChannels();
        for (Channel channel : channels) {
            orders.put(channel, channel.getOrder());
            subscribed.put(channel, channel.isSubscribed());
        }
    }

    @After
    public void stopServers() {
        // The app keeps its channels for the whole run: they get back their order and selection.
        for (Channel channel : channels) {
            channel.setOrder(orders.get(channel));
            channel.setSubscribed(subscribed.get(channel));
        }
        ChannelManager.getInstance().resortChannels();
        servers.stop();
    }

    @Test
    public void aRemovedCategoryLeavesTheBarAndThePages() {
        View bar = main.findViewById(R.id.category_tabar);
        List<String> tabs = Screen.texts(bar);
        int pages = pager().getAdapter().getCount();
        assertTrue(tabs.contains("娱乐"));

        Activity edit = openEdit();
        edit.findViewById(R.id.delete_button).performClick();
        card((ViewGroup) edit.findViewById(R.id.selected_card_board).findViewById(R.id.board), "娱乐")
                .findViewById(R.id.state_btn_click_area).performClick();
        AppLauncher.settle(800);
        edit.onBackPressed();
        assertEquals(1, shadowOf(edit).getResultCode());
        returnFrom(edit);

        tabs.remove("娱乐");
        assertEquals(tabs, Screen.texts(bar));
        assertEquals(pages - 1, pager().getAdapter().getCount());
        Screen.selectCategory(main, "历史");
        assertTrue(Screen.texts(main.findViewById(R.id.news_container)).contains("Letters from 1890 found in attic"));
    }

    @Test
    public void leavingWithoutChangesKeepsTheCategories() {
        View bar = main.findViewById(R.id.category_tabar);
        List<String> tabs = Screen.texts(bar);
        Activity edit = openEdit();
        edit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        returnFrom(edit);
        assertEquals(tabs, Screen.texts(bar));
    }

    private Activity openEdit() {
        main.findViewById(R.id.category_edit_button_wrapper).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryEditActivity.class.getName(), intent.getComponent().getClassName());
        return Screen.open(CategoryEditActivity.class, intent);
    }

    private void returnFrom(Activity edit) {
        Screen.returnResult(main, edit);
    }

    private ViewPager pager() {
        return Screen.shown(main.findViewById(R.id.news_container), ViewPager.class);
    }

    private static View card(ViewGroup board, String name) {
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView label = board.getChildAt(i).findViewById(R.id.card_lable);
            if (name.contentEquals(label.getText())) {
                return board.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }
}
