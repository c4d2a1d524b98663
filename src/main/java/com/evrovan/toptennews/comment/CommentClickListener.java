/*
 * Callback for a click on a comment, given the sid and that comment's info.
 */
package com.evrovan.toptennews.comment;

public interface CommentClickListener {
    void onCommentClick(String sid,  CommentList.CommentInfo commentInfo);
}
