/*
 * Shows the full comment list for an article on top of the shared comment screen. readIntentExtras
 * picks the layout, the status bar colour and an optional comment count. initCommentViews then
 * binds the title bar and list views and calls init, which chooses one of two adapters with
 * isToutiaoType. Server data reaches the paged adapter through onCommentInfoReceived, while a
 * comment the user just posted is added at once to the other adapter's pending list. The screen
 * starts in a loading state, moves to either the list or a no-comment sign when onPositionSelected
 * reports the adapter size, and EventBus approve events refresh the matching visible row.
 */
package com.evrovan.toptennews.detail.comment;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;
import com.evrovan.toptennews.base.ui.viewgroup.TitleLayout;
import com.evrovan.toptennews.comment.CommentAdapter;
import com.evrovan.toptennews.comment.CommentListAdapter;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.ui.RefreshNotifier;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.event.CommentRefHolder;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListActivity extends DetailCommentActivity implements CommentAdapter.PositionListener {
    private ListView mListView;
    private LinearLayout noCommentView;
    private View loadingView;
    private BaseAdapter commentAdapter;
    private int statusBarColor;
    private int commentCount2;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        // Runs after the base has read its extras, so this layout replaces any the base chose.
        // statusBarColor falls back to 0xFFE7E7E7 and commentCount2 to 0 when the extras are
        // absent.
        commentLayout = R.layout.activity_comment_list;

        statusBarColor = getIntent().getIntExtra("status_bar_color", 0xFFE7E7E7);
        commentCount2 = getIntent().getIntExtra("cmt_count", 0);
    }

    @Override
    protected void initCommentViews() {
        super.initCommentViews();

        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.tl);
        titleLayout.setOnPerformClickListener(new TitleLayout.OnBackClickListener() {

            @Override
            public void onBackClick() {
                // finish comes first so that the transition set by exitWithAnimation applies to
                // this activity's exit.
                finish();
                exitWithAnimation();
            }
        });
        mListView = (ListView) commentListWrapper.findViewById(R.id.comment_list);
        noCommentView = (LinearLayout) commentListWrapper.findViewById(R.id.no_comment_sign);
        // init uses mListView and noCommentView, so it must run after both are looked up in
        // commentListWrapper.
        init();
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color;
    }

    @Override
    public int getColor() {
        return statusBarColor;
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();

        // Redraws the rows from the adapter's current data after the base refresh has run.
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCommentPostedExtra(String comment) {
        super.onCommentPostedExtra(comment);

        // Only a signed-in user gets an immediate local row; with no user info the posted text is
        // not added here. The row carries the user's name, small avatar, the current time and
        // zeroed counters, and only the adapter from the ui package accepts pending comments.
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (user != null) {
            CommentList.CommentInfo info = new CommentList.CommentInfo(user.getUniqueName(), user.getTinyAvatar(),
                    comment, new Date(), 16842960L, 0L, 0L, 0L, 0L);
            if (commentAdapter instanceof com.evrovan.toptennews.comment.ui.CommentListAdapter) {
                ((com.evrovan.toptennews.comment.ui.CommentListAdapter) commentAdapter)
                        .addPendingComment(info);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCommentInfoReceived(DetailCommentActivity.CommentInfo commentInfo) {
        super.onCommentInfoReceived(commentInfo);

        // Example: a Toutiao list with commentInfo.count 12 and cmt_count 15 uses 15, while
        // cmt_count 0 keeps 12. An absent parent is replaced by an empty CommentList, so the
        // adapter always gets a list.
        int cmtCount = commentInfo.count;
        if (isToutiaoType() && commentCount2 > 0) {
            // 头条评论时，以 intent 传入的评论数为准
            cmtCount = commentCount2;
        }
        // Only the non-Toutiao adapter is paged by topic; the Toutiao adapter pages by itself.
        if (commentAdapter instanceof CommentListAdapter) {
            ((CommentListAdapter) commentAdapter).setTopic(commentTopicId, cmtCount,
                    commentInfo.parent != null ? commentInfo.parent : new CommentList(), this);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // More than one adapter item shows the list; a count of 0 or 1 shows the no-comment sign
        // instead.
        setListVisible(commentAdapter.getCount() > 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentRefHolder commentRefHolder) {
        // Delivered on the main thread, so the view changes below are allowed; an event without a
        // comment reference is ignored.
        if (commentRefHolder.commentRef != null) {
            updateApproveState(commentRefHolder.commentRef);
        }
    }

    private void updateApproveState(CommentList.CommentInfo commentRef) {
        // Scans only the rows currently laid out as ListView children, matching each by the
        // CommentInfo stored in its R.id.comment_info tag. Rows scrolled out of view are not
        // touched, and the first match ends the loop.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            CommentList.CommentInfo info = (CommentList.CommentInfo) view.getTag(R.id.comment_info);
            if (info != null && info.getId() == commentRef.getId()) {
                boolean selected = SocialLoginLauncher.isPending(commentRef.getId());
                // A pending like adds one to the server count: a digg count of 7 with a pending
                // like shows 8 as selected, otherwise 7 as unselected. The long sum is narrowed to
                // int for the view.
                long approvedCount = commentRef.getDiggCount() + (selected ? 1 : 0);
                ApproveView approveView = (ApproveView) view.findViewById(R.id.approve_erea);
                approveView.setApprovedState(selected, (int) approvedCount);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit transition after the base has handled back.
        exitWithAnimation();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void init() {
        commentAdapter = isToutiaoType() ? new com.evrovan.toptennews.comment.ui.CommentListAdapter(this, 0)
                : new CommentListAdapter(this, 0);
        mListView.setAdapter(commentAdapter);

        loadingView = findViewById(R.id.loading);

        RefreshNotifier.getInstance().addListener(this);

        // setListVisible(false) hides the loading view and shows the no-comment sign. The two
        // following lines must come after it to reset the start state to loading only: list and
        // sign hidden, spinner visible.
        setListVisible(false);
        noCommentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // A non-empty input_text extra prefills the compose box; null or empty leaves it as it is.
        String inputText = getIntent().getStringExtra("input_text");
        if (!TextUtils.isEmpty(inputText)) {
            setComposeText2(inputText);
        }
    }

    private void setListVisible(boolean isVisible) {
        // Every call ends the loading state, whatever the result. The null check guards a call
        // made before init has found loadingView.
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }

        if (isVisible) {
            mListView.setVisibility(View.VISIBLE);
            noCommentView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
        }
    }

    private void exitWithAnimation() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected boolean shouldTrackRead() {
        // Returns false, opting this screen out of the base's read tracking.
        return false;
    }
}
