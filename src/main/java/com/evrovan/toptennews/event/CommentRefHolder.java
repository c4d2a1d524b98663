package com.evrovan.toptennews.event;

/**
 * Holds a reference to one comment.
 */
public class CommentRefHolder {
    /**
     * The referenced comment; nothing here copies it, so holders share the same instance.
     */
    public com.evrovan.toptennews.comment.CommentList.CommentInfo commentRef;
}
