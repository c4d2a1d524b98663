/*
 * Turns a list of strings into TextViews inflated from a given layout, one per item, and passes
 * taps on them to a listener as the tapped view's text.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.toptennews.common.ui.listener.ClickListener;

import java.util.List;

public class TextListAdapter extends ViewAdapter {
    public interface OnTextClickListener {
        void onTextClick(String text);
    }

    protected Context mContext;
    protected List<String> items;
    protected int itemLayoutRes;
    protected OnTextClickListener listener;

    public TextListAdapter(Context context, List<String> items, int itemLayoutRes, OnTextClickListener listener) {
        this.mContext = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null context or list counts as empty, so getView then returns null for every position.
        return items != null && mContext != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        if (mContext != null && position < getCount()) {
            // convertView is ignored, so a new view is inflated on every call; the layout's root
            // must be a TextView or the cast fails.
            textView = (TextView) LayoutInflater.from(mContext).inflate(itemLayoutRes, parent, false);
            textView.setText(items.get(position));
            textView.setOnClickListener(clickListener);
        }
        return textView;
    }

    /**
     * A single listener instance is shared by all rows. It reads the text back from the clicked
     * view rather than tracking positions, and does nothing when no listener was given.
     */
    protected final ClickListener clickListener = new ClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (listener != null) {
                if (v instanceof TextView) {
                    listener.onTextClick(((TextView) v).getText().toString());
                }
            }
        }
    };
}
