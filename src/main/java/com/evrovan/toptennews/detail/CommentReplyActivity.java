/*
 * Shows the replies to one comment and lets the user reply to it. init reads the comment, topic
 * id, url and prefix from the launching intent and takes any pending share item from the
 * application. Without a comment the activity closes at once. Otherwise it registers on the
 * EventBus, builds the views and asks the adapter for the first page of replies. Tapping the
 * compose bar opens a ReplyEditorDialog, whose submitted text goes to
 * SocialLoginLauncher.submitReply, and the server's answer comes back through ReplyResultListener
 * to onReplyResult.
 */
package com.evrovan.toptennews.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.dialog.ReplyEditorDialog;
import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;
import com.evrovan.toptennews.base.ui.viewgroup.CommentComposeLayout;
import com.evrovan.toptennews.base.ui.viewgroup.TitleLayout;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.ReplyListAdapter;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.comment.ui.RefreshNotifier;
import com.evrovan.toptennews.common.b.h.SafeCallback;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.event.CommentRefHolder;
import com.evrovan.toptennews.event.CommitReplyEvent;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyActivity extends BaseActivity {
    private CommentList.CommentInfo commentInfo;
    private String topicId;
    private String url;
    private String prefix;
    private ReplyListAdapter commentAdapter;
    private CommentComposeLayout composeLayout;
    private ListView mListView;
    private ReplyEditorDialog replyEditor;
    private boolean pendingEditorShow;
    private NewsItem appParams;
    /**
     * Draft text last reported by the editor. It is mirrored into the compose bar and handed back
     * as the editor's suffix when the editor reopens; a successful reply clears it.
     */
    private String hint;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    protected boolean isSubPage() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to the fixed default color when the launcher passes none; getColor returns
        // this value.
        statusBarColor = getIntent().getIntExtra("status_bar_color", -1579033);
        super.onCreate(savedInstanceState);
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitReplyEvent(CommitReplyEvent event) {
        if (event != null) {
            refreshReplyEditor();
        }
    }

    /**
     * Runs on a CommitReplyEvent. When the user is logged in, the open editor submits its reply;
     * otherwise the editor's text field gets focus again after 100 ms. Nothing happens when no
     * editor is open.
     */
    private void refreshReplyEditor() {
        if (replyEditor != null) {
            if (SocialLoginLauncher.isLoggedIn()) {
                replyEditor.submitReply();
            } else {
                replyEditor.focusEditTextDelayed(100);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingEditorShow is consumed once. On an ordinary resume, an open editor that is not
        // sending gets its focus back.
        if (pendingEditorShow) {
            pendingEditorShow = false;
            if (replyEditor != null) {
                if (SocialLoginLauncher.isLoggedIn()) {
                    replyEditor.submitReply();
                } else {
                    replyEditor.focusEditTextDelayed(100);
                }
            }
        } else {
            refocusEditor();
        }
    }


    private int statusBarColor;

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color;
    }

    @Override
    public int getColor() {
        return statusBarColor;
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
        // Rows are rebound so they pick up the reapplied skin.
        commentAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentRefHolder refHolder) {
        // Events without a comment reference are ignored.
        if (refHolder.commentRef != null) {
            updateApproveCount(refHolder.commentRef);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        Intent intent = getIntent();
        commentInfo = (CommentList.CommentInfo) intent.getSerializableExtra("comment_info");
        topicId = intent.getStringExtra("topic_id");
        url = intent.getStringExtra("url");
        prefix = intent.getStringExtra("prefix");
        // The pending share item is taken here and later sent with each reply, both as JSON text
        // and as the object itself.
        appParams = SeNewsApplication.takePendingShare();
        if (commentInfo == null) {
            closeActivity();
        } else {
            EventBus.getDefault().register(this);
            // Keeps the window from resizing when the keyboard opens; this mode is set only on API
            // 11 and later.
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            initView();
            setupAdapter();
        }
    }

    private void initView() {
        TitleLayout tl = (TitleLayout) findViewById(R.id.tl);
        tl.setOnPerformClickListener(new TitleLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                closeActivity();
            }
        });
        composeLayout = (CommentComposeLayout) findViewById(R.id.ccl);
        composeLayout.hideActions();
        composeLayout.setOnPerformClickListener(new CommentComposeLayout.OnComposeClickListener() {

            @Override
            public void onAreaClicked() {
                showReplyEditor();
            }

            @Override
            public void onDeployClicked() {

            }

            @Override
            public void onMoreClicked() {

            }
        });
        mListView = (ListView) findViewById(R.id.lv);
    }

    private void setupAdapter() {
        commentAdapter = new ReplyListAdapter(this, 0);
        commentAdapter.initComments(topicId, commentInfo);
        mListView.setAdapter(commentAdapter);
        commentAdapter.requestFirstPage();
    }


    /**
     * Delivers the reply result to onReplyResult only while getActivity still returns an activity;
     * otherwise the result is dropped.
     */
    private static class ReplyResultListener extends SafeCallback<CommentReplyActivity> implements CommentLoginHelper.VoteCallback {
        public ReplyResultListener(CommentReplyActivity object) {
            super(object);
        }

        @Override
        public void onVote(long parentCommentId, long commentId) {
            CommentReplyActivity activity = getActivity();
            if (activity != null) {
                activity.onReplyResult(commentId);
            }
        }
    }

    private void refocusEditor() {
        if (replyEditor != null && replyEditor.isShowing() && !replyEditor.isSending()) {
            replyEditor.focusEditTextDelayed(100);
        }
    }

    private void updateApproveCount(CommentList.CommentInfo commentRef) {
        // Scans only the list's attached child rows, matching each row's tagged comment id, and
        // stops at the first match.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View childView = mListView.getChildAt(i);
            CommentList.CommentInfo info = (CommentList.CommentInfo) childView.getTag(R.id.comment_info);
            if (info != null && info.getId() == commentRef.getId()) {
                boolean hasDugFromLocal = SocialLoginLauncher.isPending(commentRef.getId());
                // Adds one for a like that is still pending locally. For example, a server count
                // of 7 with a pending like shows 8 in the liked state.
                int digCount = (int) (commentRef.getDiggCount() + (hasDugFromLocal ? 1 : 0));
                ApproveView tvApprove = (ApproveView) childView.findViewById(R.id.approve_erea);
                tvApprove.setApprovedState(hasDugFromLocal, digCount);
                break;
            }
        }
    }

    private void showReplyEditor() {
        // The dialog is created lazily and set to null on dismiss, so every reopening builds a
        // fresh dialog with new listeners.
        if (replyEditor == null) {
            replyEditor = new ReplyEditorDialog(this);
            replyEditor.setReplyListener(new ReplyEditorDialog.ReplyListener() {
                @Override
                public void onReplySubmitted(long commentId, String cm, long replyToUserId) {
                    submitReply(commentId, cm);
                }

                @Override
                public void onContentChanged(String cm) {
                    hint = cm;
                    composeLayout.setHint(hint);
                }
            }
            );

            replyEditor.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    replyEditor = null;
                }
            });
        }
        replyEditor.setParentCommentId(commentInfo.getId());
        replyEditor.setReplyToUserId(new Date().getTime());
        replyEditor.setHint("回复 " + commentInfo.getUserName());
        replyEditor.setPrefix(prefix);
        // The saved draft is handed back to the editor as its suffix, and the configured prefix is
        // set just before.
        replyEditor.setSuffix(hint);
        replyEditor.show();
    }

    private void submitReply(long commentId, String cm) {
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        String shareInfo;
        try {
            // Building the share info is best effort: a missing item, a JSON error or a null
            // pointer all send null instead of stopping the reply.
            JSONObject jo = appParams != null ? appParams.toJson() : null;
            shareInfo = jo != null ? jo.toString() : null;
        } catch (JSONException | NullPointerException e) {
            shareInfo = null;
        }

        SocialLoginLauncher.submitReply(this, topicId, url, cm, commentId, null, 0, shareInfo, new ReplyResultListener(this), appParams);
    }

    private void onReplyResult(long serverCommentId) {
        // A negative comment id means failure. The editor and the draft stay open, so the user can
        // try again.
        if (serverCommentId < 0) {
            ToastCustom.makeText(this, "回复失败，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            ToastCustom.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
            // The Timer thread only waits one second and then switches to the UI thread to notify
            // RefreshNotifier. The local reply list is refreshed right away below.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshNotifier.getInstance().notifyRefresh();
                        }
                    });
                }
            }, 1000);
            // Clears the draft so the next editor opens empty.
            hint="";
            composeLayout.resetHint();
            dismissReplyEditor();
            commentAdapter.refresh();
        }
    }

    private void dismissReplyEditor() {
        if (replyEditor != null) {
            replyEditor.dismiss();
            // The field is also cleared here, not only in the dismiss listener, so it is null as
            // soon as this call returns.
            replyEditor = null;
        }
    }

    @Override
    public void closeActivity() {
        // Used for the title bar's back action and when no comment was passed; it finishes with
        // the same slide-out transition as the system back key.
        finish();
        exitAnimation();
    }

    private void exitAnimation() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
