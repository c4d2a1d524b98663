/*
 * A card view with its own selected, new and deleted flags. The selected flag adds the
 * state_selected drawable state. The new and deleted flags together decide whether the card_new
 * badge is shown: deleting always hides it, and undeleting shows it again only on a new card.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrovan.todayread.R;

public class CategoryCard extends RelativeLayout{
	private static final int[] SELECTED_STATE_SET = { R.attr.state_selected };
	private boolean selected = false;
	private boolean newCard = false;
	private boolean deleted = false;
	
	public CategoryCard(Context context) {
		super(context);
	}

	public CategoryCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategoryCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	@TargetApi(21)
	public CategoryCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Keeps its own flag instead of calling the superclass, and refreshes the drawable state only
	 * when the value changes.
	 */
	@Override
	public void setSelected(boolean selected) {
		if(this.selected != selected){
			this.selected = selected;
			refreshDrawableState();
		}
	}
	
	public void setDeleted(boolean deleted){
		if(this.deleted != deleted)
		{
			this.deleted = deleted;
			View view = findViewById(R.id.card_new);
			if(view != null)
			{
				if(deleted)
					view.setVisibility(View.INVISIBLE);
				else
				{
					if(newCard)
					{
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		
		}
	}
	
	/**
	 * Shows or hides the badge directly, only when the flag changes; this assumes the layout
	 * contains a card_new view.
	 */
	public void setNew(boolean card)
	{
		if(this.newCard != card)
		{
			newCard = card;
			if(newCard == true){
				findViewById(R.id.card_new).setVisibility(View.VISIBLE);
			}else
				findViewById(R.id.card_new).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean isSelected(){
		return this.selected;
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (selected) {
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, SELECTED_STATE_SET);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
