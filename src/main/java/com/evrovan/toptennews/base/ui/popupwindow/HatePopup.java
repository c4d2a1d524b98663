/*
 * Small popup holding a single button, placed beside an anchor view and sliding in from the right.
 * Callers chain setListener and setAnchorView, then call showAtAnchor; the anchor's screen
 * rectangle is stored in anchorRect between those calls. Tapping the button calls the listener's
 * onItemsLoaded with null and then dismisses the popup.
 */
package com.evrovan.toptennews.base.ui.popupwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ListCallback;
import com.evrovan.toptennews.base.ui.viewgroup.StateLinearLayout;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

public class HatePopup extends PopupWindow {

    private Context mContext;

    /**
     * Screen coordinates of the anchor; stays all zeros if setAnchorView was never given a
     * non-null view.
     */
    Rect anchorRect = new Rect();
    private ListCallback listener;

    public HatePopup(Context context) {
        super(context);
        mContext = context;
    }

    public HatePopup setListener(ListCallback listener) {
        this.listener = listener;
        return HatePopup.this;
    }

    public HatePopup setAnchorView(View anchor) {
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            anchorRect.left = location[0];
            anchorRect.top = location[1];
            anchorRect.right = anchorRect.left + anchor.getWidth();
            anchorRect.bottom = anchorRect.top + anchor.getHeight();
        }
        return HatePopup.this;
    }

    /**
     * With RIGHT gravity the x offset counts leftwards from the right edge: for a parent 1080
     * wide, anchor left 900 and gap 20, xOffset is 200, so the popup's right edge sits at 880,
     * just left of the anchor. Vertically its top is the anchor's centre minus the top offset.
     */
    public void showAtAnchor(View parent) {
        int hateWidth = mContext.getResources().getDimensionPixelSize(R.dimen.hate_btn_width);
        int hateHeight = mContext.getResources().getDimensionPixelSize(R.dimen.hate_btn_height);
        int xOffset = parent.getWidth() - anchorRect.left +
                mContext.getResources().getDimensionPixelSize(R.dimen.hate_popup_right_gap);
        int yOffset = anchorRect.centerY() -
                mContext.getResources().getDimensionPixelSize(R.dimen.hate_popup_top_offset);

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_hate_news_layout, null);
        if (view != null) {
            StateLinearLayout hateBtn = (StateLinearLayout) view;
            SkinBinder.applyTagStringTree(hateBtn);
            hateBtn.setAlphaNormal(1.f);
            hateBtn.setAlphaPressed(0.75f);

            // PopupWindow needs a background for outside taps and the back key to dismiss it when
            // it is focusable.
            setBackgroundDrawable(new BitmapDrawable());
            setContentView(view);
            setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);

            hateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemsLoaded(null);
                    }
                    HatePopup.this.dismiss();
                }
            });

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_slide_right_in);
            // Overrides the loaded animation's duration to 500 ms with a strong deceleration, so
            // the slide-in starts fast and settles slowly.
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator(3));
            hateBtn.findViewById(R.id.hate_btn).startAnimation(animation);

            HatePopup.super.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
        }
    }
}
