package com.evrovan.toptennews.detail;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.comment.CommentAdapter;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.CommentListAdapter;

/**
 * Article screen with the comment list inline under the article (the layout's R.id.comment_list).
 * Toutiao articles page their comments through the Toutiao adapter; other articles get the topic's
 * hot comments and pages once the comment count for the topic has arrived.
 */
public abstract class DetailCommentListActivity extends DetailCommentActivity {

    protected ListView commentListView;
    protected BaseAdapter commentAdapter;
    /** How far the comment panel is opened over the article; 0 when closed. */
    protected int panelLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    protected boolean isTranslucentStatus() {
        return false;
    }

    @Override
    protected void initCommentViews() {
        super.initCommentViews();
        commentListView = (ListView) findViewById(R.id.comment_list);
        commentAdapter = isToutiaoType()
                ? new com.evrovan.toptennews.comment.ui.CommentListAdapter(this, 0)
                : new CommentListAdapter(this, 0);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    protected void onCommentInfo(CommentInfo info) {
        super.onCommentInfo(info);
        if (commentAdapter instanceof CommentListAdapter) {
            ((CommentListAdapter) commentAdapter).setTopic(info.topicId, info.count,
                    info.parent != null ? info.parent : new CommentList(),
                    new CommentAdapter.PositionListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            openCommentList();
                        }
                    });
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        onContentRefresh();
    }

    /** Redraws the inline comments, e.g. after the font size changed. */
    public void onContentRefresh() {
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /** Toutiao videos are served from Xigua. */
    protected boolean isXiguaSource() {
        return isToutiaoType();
    }

    public void collapse() {
        if (panelLevel > 0) {
            dismissComposer();
            panelLevel = 0;
        }
    }
}
