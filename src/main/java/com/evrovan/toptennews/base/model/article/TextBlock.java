/*
 * Holds a single text string; NewsItem keeps one as its summary.
 */
package com.evrovan.toptennews.base.model.article;

public class TextBlock {

    public String content;
}
