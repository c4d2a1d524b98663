/*
 * Horizontal ad row that inflates item_wrapper_ad into itself and exposes setters for the name,
 * the action label and a progress bar. Setting the action label from a string resource also stores
 * that resource id, which getActionId returns so callers can tell which action the row currently
 * shows.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.todayread.R;

public class AdItemView extends LinearLayout {
    private TextView nameView;
    public TextView actionView;
    private ProgressBar progressBar;

    private int actionId;

    public AdItemView(Context context) {
        this(context, null);
    }

    public AdItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionText(int id) {
        actionId = id;
        setActionText(getResources().getString(id));
    }

    /**
     * The string overload changes only the text; actionId keeps whatever resource id was last set.
     */
    public void setActionText(String text) {
        actionView.setText(text);
    }

    public void setMaxProgress(int maxValue) {
        progressBar.setMax(maxValue);
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_item_wrapper_ad);
        // attachToRoot is true, so the inflated children become direct children of this layout;
        // the lookups below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.item_wrapper_ad, this, true);
        nameView = (TextView) findViewById(R.id.tv_name);
        actionView = (TextView) findViewById(R.id.tv_action);
        progressBar = (ProgressBar) findViewById(R.id.pb);
    }
}
