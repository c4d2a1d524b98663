/*
 * Attaches click listeners to one comment row. The approve area toggles a digg through
 * SocialLoginLauncher. When replies are allowed, the comment area and the row itself open a reply
 * through the host's CommentActionHandler. The row view is stored as a tag on its child views, so
 * each listener can recover the row, and its R.id.comment_info tag, from the clicked view.
 */
package com.evrovan.toptennews.comment.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.comment.CommentActionHandler;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.SocialLoginLauncher;

public class CommentClickBinder {

    public static void bindClickListeners(ViewGroup commentItem, final String newsId, final boolean allowCommentReply) {
        View approveBtn = commentItem.findViewById(R.id.approve_erea);
        if (approveBtn != null) {
            approveBtn.setTag(R.id.comment_item, commentItem);
            approveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup commentItem = (ViewGroup) v.getTag(R.id.comment_item);
                    showCommentDialog(newsId, commentItem);
                }
            });
        }
        View commentArea = commentItem.findViewById(R.id.comment_area);
        if (commentArea != null) {
            commentArea.setTag(R.id.comment_item, commentItem);
            // The tag is set even when replies are off, but the reply listener is attached only
            // when allowCommentReply is true. The same flag gates the row-wide listener below.
            if (allowCommentReply) {
                commentArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup commentGroup = (ViewGroup) v.getTag(R.id.comment_item);
                        replyToComment(commentGroup, null);
                    }
                });
            }
        }
        if (allowCommentReply) {
            commentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host context must implement CommentActionHandler or the cast fails.
                    replyToComment((ViewGroup) v, null);
                }
            });
        }
    }

    /**
     * Reads the CommentInfo from the row's comment_info tag, and needs the row's context to be an
     * Activity for the cast. The login callback ignores its result.
     */
    protected static void showCommentDialog(String newsItem, ViewGroup posterView) {
        CommentList.CommentInfo commentInfo = (CommentList.CommentInfo) posterView.getTag(R.id.comment_info);
        SocialLoginLauncher.toggleDigg((Activity) posterView.getContext(), newsItem, commentInfo,
                new CommentLoginHelper.LoginCallback2() {
                    @Override
                    public void onLoginResult(Activity activity, boolean needRefreshComment) {
                    }
                });
    }

    /**
     * Every caller in this class passes a null author name. The comment info is read from the
     * row's tag at click time, not at binding time.
     */
    private static void replyToComment(ViewGroup commentGroup, String authorName) {
        ((CommentActionHandler) commentGroup.getContext())
                .openReply(authorName,
                        (CommentList.CommentInfo) commentGroup
                                .getTag(R.id.comment_info));
    }
}
