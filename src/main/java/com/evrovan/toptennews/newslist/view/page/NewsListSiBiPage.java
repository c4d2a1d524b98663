/*
 * Page variant that always resolves its page type to e_type_sibi, whatever type the caller passes
 * in; its constructors only delegate to the base page.
 */
package com.evrovan.toptennews.newslist.view.page;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.toptennews.base.ui.activity.PageType;

public class NewsListSiBiPage extends NewsListBasePage {

  public NewsListSiBiPage(Context context) {
    super(context);
  }

  public NewsListSiBiPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NewsListSiBiPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected PageType resolvePageType(PageType pageType) {
    return PageType.e_type_sibi;
  }

}
