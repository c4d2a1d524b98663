/*
 * Defines the comment backend contract: enable check, Cyan SDK sync, posting, login, comment and
 * reply loading, reporting and count lookup. Asynchronous results arrive through the nested
 * single-method callback interfaces. Only isCommentEnabled and fetchByIds return their results
 * directly.
 */
package com.evrovan.toptennews.comment;

import android.app.Activity;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.evrovan.toptennews.passport.PassportUser;

import java.util.List;

public interface CommentLoginHelper {

    interface PositionCallback {
        void onPositionChanged(int pos);
    }

    interface CyanCallback {
        void success();
        /**
         * Receives the SDK's exception when the operation fails.
         */
        void error(CyanException ce);
    }

    interface VoteCallback {
        void onVote(long commentId, long likeCount);
    }

    interface ReplyListCallback {
        void onReplies(String sid, String title, int pageNo, CommentList replies, CommentList topReplies);
    }

    interface LoginCallback {
        void onPassportResult(PassportUser passportUser, String url, int requestCode);
    }

    interface LoginCallback2 {
        void onLoginResult(Activity hostActivity, boolean success);
    }

    interface CommentListCallback {
        void onCommentsLoaded(String sid, CommentList commentList, int page);
    }

    boolean isCommentEnabled();

    void syncWithCyan(CyanCallback callback);

    void postComment(Activity hostActivity, String title, String sid, long parentId, String url, float score, String content, VoteCallback callback);

    void requestLogin(Activity hostActivity, String sid, long gotoCommentId, LoginCallback2 callback);

    void loadCommentList(String sid, int start, int end, int prefetchThershold, int lastRequestId, CommentListCallback callback);

    void loadReplies(String sid, long parentId, int pageNo, int previousReqId, CommentListCallback callback);

    void reportComment(String sid, String content, String note, int pageNo, int previousReqId, ReplyListCallback callback);

    void loadArticleComments(Activity hostActivity, int start, int end, CommentListCallback callback);

    public void bindPassportUser(final PassportUser passportUser, final LoginCallback callback);

    /**
     * Synchronous, unlike the loaders: returns the counts directly for the given sid array.
     */
    List<CommentCount> fetchByIds(String[] sid);

    /**
     * Checked exception that carries only a message.
     */
    class CommentException extends Exception {
        public CommentException(String msg) {
            super(msg);
        }
    }

}
