/*
 * Minimal adapter contract: how many items there are and a view for each position.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewAdapter {
    abstract public int getCount();
    abstract public View getView(int position, View convertView, ViewGroup parent);
}
