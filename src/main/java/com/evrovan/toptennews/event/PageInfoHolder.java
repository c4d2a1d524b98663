/*
 * Wraps one NewsItem in a public field that stays null until assigned.
 */
package com.evrovan.toptennews.event;

public class PageInfoHolder {
    public com.evrovan.toptennews.base.model.article.NewsItem pageInfo ;
};
