/*
 * Supplies the like, comment and share click listeners plus the current approve state for a view
 * to bind to.
 */
package com.evrovan.toptennews.base.callback;

import android.view.View;

import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;

public interface ClickProvider {

    View.OnClickListener getLikeClickListener();

    View.OnClickListener getCommentClickListener();

    View.OnClickListener getShareClickListener();


    ApproveView.ApproveState getApproveState();

}
