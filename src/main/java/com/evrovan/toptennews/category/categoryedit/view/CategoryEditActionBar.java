/*
 * Action bar for the category editor: init applies skin tags to the whole view tree and makes the
 * finish button close the editor with a result. It must be called after inflation, and its context
 * must be a CategoryEditActivity.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

public class CategoryEditActionBar extends RelativeLayout{
	public CategoryEditActionBar(Context context) {
		super(context);
	}

	public CategoryEditActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryEditActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(){	
		SkinBinder.applyTagStringTree(this);
		findViewById(R.id.category_edit_finish_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				((CategoryEditActivity) getContext()).finishWithResult();
			}
		});
	}
	
}
