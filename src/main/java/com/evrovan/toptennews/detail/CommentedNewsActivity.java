/*
 * Hosts a ListView filled by CommentListAdapter2 and keeps it redrawn. The adapter is created and
 * initialized in onCreate. Each resume reapplies the skin, calls the adapter's addComment with
 * null and redraws the list. A CommentChangedEvent, delivered on the main thread, or a status bar
 * change also redraws the list. The EventBus registration made at the end of onCreate is undone in
 * onDestroy.
 */
package com.evrovan.toptennews.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.comment.CommentListAdapter2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.event.CommentChangedEvent;
import com.evrovan.toptennews.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentedNewsActivity extends BaseActivity {
    CommentListAdapter2 commentedNewsAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.my_comment;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    protected boolean isSubPage() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

        commentedNewsAdapter = new CommentListAdapter2(this, 0);
        commentedNewsAdapter.init();

        ListView listView = (ListView) findViewById(R.id.commented_news_list);
        listView.setAdapter(commentedNewsAdapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
                // The back button and the system back key both use this slide-out transition.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Registered only after the adapter exists, because the event handler calls
        // notifyDataSetChanged on it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
        // The adapter's addComment is called with null on every resume, before the redraw.
        commentedNewsAdapter.addComment(null);
        commentedNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
    }

    @Override
    public void onStatusBarChanged() {
        commentedNewsAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentChangedEvent event) {
        commentedNewsAdapter.notifyDataSetChanged();
    }
}
