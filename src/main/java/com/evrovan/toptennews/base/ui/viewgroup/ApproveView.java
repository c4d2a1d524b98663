package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.view.CheckedTextView;
import com.evrovan.toptennews.common.ui.view.HighLightStateImageButton;

/**
 * Like toggle. The like button's highlight is the checked state, likeCountView shows the count,
 * and floatingTextView rises when a like is added.
 */
public class ApproveView extends FrameLayout implements Checkable {

    public interface ApproveState {
        void onApproveChanged(ApproveView view, boolean isApproved, int currentCnt);
    }

    protected CheckedTextView likeCountView;
    protected TextView floatingTextView;
    protected HighLightStateImageButton likeButton;

    protected ApproveState approveCheckedListener;

    private int approvedCount;

    public ApproveView(Context context) {
        super(context);
        setClickable(true);
    }

    public ApproveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Runs from onFinishInflate. A view built in code without inflated children leaves these
     * fields null, and every method that uses them would throw.
     */
    private void initView() {
        likeButton = (HighLightStateImageButton) findViewById(R.id.image_view);

        floatingTextView = (TextView) findViewById(R.id.text_view);
        likeCountView = (CheckedTextView) findViewById(R.id.text_like_num);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setApprovedState(boolean isApproved, int approveCount) {
        // An approved state never shows less than 1, so the user's own approval is always counted.
        if (isApproved && approveCount <= 1) {
            this.approvedCount = 1;
        } else {
            this.approvedCount = approveCount;
        }

        likeButton.setHighLighted(isApproved);
        likeCountView.setChecked(isApproved);
        likeCountView.setText(String.valueOf(approvedCount));
    }

    public int getApprovedCnt() {
        return this.approvedCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (likeCountView == null || floatingTextView == null) {
            return;
        }
        // Centers the floating text over the count and aligns their bottoms. Example: count spans
        // x 100..140 and the text is 20 wide, so it is laid out at 110..130.
        int bp = likeCountView.getBottom();
        int l = (likeCountView.getLeft() + likeCountView.getRight()) / 2
                - floatingTextView.getMeasuredWidth() / 2;
        int r = l + floatingTextView.getMeasuredWidth();
        int t = bp - floatingTextView.getMeasuredHeight();
        floatingTextView.layout(l, t, r, bp);
    }

    @Override
    public boolean performClick() {
        // Toggles before super so any click listener already sees the new state and count.
        toggleChecked();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return likeButton.isHighLighted();
    }

    @Override
    public void setChecked(boolean checked) {
        likeButton.setHighLighted(checked);
        likeCountView.setChecked(checked);
        // Changes the count by one in the direction of the new state even when that state is
        // unchanged. It does not animate or notify the listener.
        updateCount();
    }

    @Override
    public void toggle() {
        toggleChecked();
    }

    private void toggleChecked() {
        if (likeButton.isHighLighted()) {
            likeButton.setHighLighted(false);
            likeCountView.setChecked(false);
            animateLike(false);

        } else {
            likeButton.setHighLighted(true);
            likeCountView.setChecked(true);
            animateLike(true);

        }
        // The listener receives the state and count after this update.
        updateCount();
        if(approveCheckedListener != null)
            approveCheckedListener.onApproveChanged(this, likeButton.isHighLighted(), approvedCount);
    }

    private void animateLike(final boolean likeOrCancel) {
        AnimatorSet animatorPlayer = new AnimatorSet();
        // Both scale axes overshoot to 1.5, dip to 0.8 and return to 1.0.
        ObjectAnimator scaleXPropertyAnimator = ObjectAnimator.ofFloat(likeButton, "scaleX", 1.0F, 1.5F, 0.8F, 1.0F);
        ObjectAnimator scaleYPropertyAnimator = ObjectAnimator.ofFloat(likeButton, "scaleY", 1.0F, 1.5F, 0.8F, 1.0F);
        if (likeOrCancel) {
            ObjectAnimator alphaPropertyAnimator = ObjectAnimator.ofFloat(floatingTextView, "alpha",  1.0F, 0.1F);
            ObjectAnimator transYPropertyAnimator = ObjectAnimator.ofFloat(floatingTextView,
                    "translationY", (float) (0 - floatingTextView.getWidth() / 2), (float) (0 - floatingTextView.getTop()));
            transYPropertyAnimator.setInterpolator(new DecelerateInterpolator());
            animatorPlayer.playTogether(scaleXPropertyAnimator, scaleYPropertyAnimator, alphaPropertyAnimator, transYPropertyAnimator);
        } else {
            animatorPlayer.playTogether(scaleXPropertyAnimator, scaleYPropertyAnimator);
        }
        animatorPlayer.setDuration(500);
        animatorPlayer.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(likeOrCancel)
                    floatingTextView.setVisibility(VISIBLE);
                // Disabling the view here blocks new taps mid-animation. c below hides the text
                // again and re-enables the view.
                setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                floatingTextView.setVisibility(INVISIBLE);
                setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animatorPlayer.start();
    }

    public void setApproveCheckedListener(ApproveState listener) {
        this.approveCheckedListener = listener;
    }

    private void updateCount() {
        if(likeButton.isHighLighted())
            approvedCount++;
        else {
            approvedCount--;
            // The count is clamped so it never goes below zero.
            if(approvedCount < 0) approvedCount = 0;
        }

        likeCountView.setText(String.valueOf(approvedCount));
    }
}
