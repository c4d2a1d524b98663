/*
 * Builds one ElementView per entry from parallel arrays of icon and text resource ids for a
 * ViewAdapter-based container. Each item stores its index under the lined_element_pos tag, so a
 * single shared throttled click listener can turn any click into an
 * OnItemClickListener.onItemClick(position) call.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.viewgroup.ViewAdapter;

public class ElementAdapter extends ViewAdapter {

    /**
     * Read with the same index in getView. The count comes from resIds, so textIds must be at
     * least as long.
     */
    private int[] resIds;
    private int[] textIds;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener itemClickListener;

    public ElementAdapter(int[] resIds, int[] textIds, OnItemClickListener listener) {
        this.resIds = resIds;
        this.textIds = textIds;
        itemClickListener = listener;
    }

    private int mWidth;
    private int mHeight;

    private final ClickListener elementClickListener = new ClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (itemClickListener != null && v instanceof ElementView) {
                // The tag is always set in getView, so the cast to Integer reads back the item's
                // index.
                itemClickListener.onItemClick((Integer) v.getTag(R.id.lined_element_pos));
            }
        }
    };

    // 如果没有设置固定的宽高，则默认与父控件一样
    public void setItemSize(int width, int height){
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is built on every call and the passed-in view is ignored. A width or height
        // of 0 or less falls back to the parent's size at the time of the call.
        ElementView elementView = new ElementView(viewGroup.getContext());
        elementView.setIconAndName(resIds[i], textIds[i]);
        elementView.setLayoutParams(
                new ViewGroup.LayoutParams(mWidth > 0 ? mWidth:viewGroup.getWidth(),
                        mHeight > 0 ? mHeight:viewGroup.getHeight()));
        elementView.setTag(R.id.lined_element_pos, i);
        elementView.setOnClickListener(elementClickListener);
        return elementView;
    }
}
