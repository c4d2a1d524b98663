/*
 * A RelativeLayout row that keeps its own selected flag, reported by isSelected instead of the
 * view's built-in state, and holds a reference to the adapter that bound it.
 */
package com.evrovan.toptennews.city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 城市列表项，可记录选中状态
 */
public class CitySelectListItem extends RelativeLayout {
    private CityListAdapter adapter;
    private boolean selected;
    
	public CitySelectListItem(Context context) {
        super(context);
    }
	
    public CitySelectListItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    public CitySelectListItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        // Forwards a zero defStyleRes to the four-argument RelativeLayout constructor, which
        // exists only on API 21 and later.
        super(context, attrs, defStyleAttr, 0);
    }
    
    public CitySelectListItem(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdapter(CityListAdapter adapter) {
    	this.adapter = adapter;
    }

    public void setSelect(boolean selected) {
		this.selected = selected;
	}
    
    @Override
	public boolean isSelected() {
    	return selected;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Always passes changed as true, so children are laid out even when the bounds are
    	// unchanged.
    	super.onLayout(true, l, t, r, b);
    }
}
