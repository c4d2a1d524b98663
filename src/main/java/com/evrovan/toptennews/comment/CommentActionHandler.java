package com.evrovan.toptennews.comment;

/**
 * Implemented by the screen that hosts a comment list, so a tapped comment row can open the reply
 * page for that comment.
 */
public interface CommentActionHandler {

    /**
     * prefix is the text the reply starts with (for example the author being answered), or null.
     */
    void openReply(String prefix, CommentList.CommentInfo comment);
}
