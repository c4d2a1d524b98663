/*
 * NewsItem subtype that adds nothing; LinkItem builds on it.
 */
package com.evrovan.toptennews.base.model.article;

public class TextItem extends NewsItem {
    public TextItem() {
    }
}
