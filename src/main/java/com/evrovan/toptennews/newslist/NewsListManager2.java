package com.evrovan.toptennews.newslist;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the "new content" tip next to the category edit button. It hides itself after 15 s, and
 * then plays a two-star animation.
 */
public class NewsListManager2 {
    private Activity activity;
    private Timer dismissTimer;
    private View newTipView; // 卡片 "新内容" 的指示

    /**
     * A null activity is ignored. The setup waits for the button wrapper's first pre-draw, when
     * its position and measured size are known.
     */
    public void attach(Activity newsListActivity) {
        if (newsListActivity != null) {
            activity = newsListActivity;

            final FrameLayout buttonWrapper = (FrameLayout) activity.findViewById(R.id.category_edit_button_wrapper);
            if (buttonWrapper != null) {
                buttonWrapper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed first so the setup runs only once. Returning
                        // true lets the frame draw.
                        buttonWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((ViewStub) activity.findViewById(R.id.view_stub_card_new_tip)).inflate(); // 惰性加载
                        if (newTipView == null) {
                            newTipView = activity.findViewById(R.id.card_new_tip);
                            // bringToFront keeps the tip drawn above its siblings in the parent.
                            newTipView.bringToFront();
                        }

                        // The delay is in milliseconds, so the tip appears 2 s after the first
                        // draw.
                        showTipAfterDelay(2000);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The Handler binds to the calling thread's looper, here the UI thread, because this is called
     * from onPreDraw. If either wrapper is gone by then, nothing is shown.
     */
    private void showTipAfterDelay(long delay) {
        SeNewsApplication.setInForeground(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View buttonWrapper = activity.findViewById(R.id.category_edit_button_wrapper);
                View contentWrapper = activity.findViewById(R.id.content_wrapper);

                if (buttonWrapper == null || contentWrapper == null) {
                    return;
                }

                int[] pos_1 = new int[]{0, 0};
                contentWrapper.getLocationInWindow(pos_1);
                int[] pos_2 = new int[]{0, 0};
                buttonWrapper.getLocationInWindow(pos_2);

                // Margins are measured from the content wrapper's right and top edges. They put
                // the tip 10 px past the button's right edge and 10 px above its bottom. Example:
                // content x=0, width 1080, button x=980, width 100 gives 1080-980-100+10 = 10.
                // Content y=200, button y=210, height 100 gives 10+100-10 = 100.
                int margin_right = (pos_1[0] + contentWrapper.getMeasuredWidth()) - pos_2[0]
                        - buttonWrapper.getMeasuredWidth() + 10;
                int margin_top = (pos_2[1] - pos_1[1]) + buttonWrapper.getMeasuredHeight() - 10;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) newTipView.getLayoutParams();
                lp.rightMargin = margin_right;
                lp.topMargin = margin_top;
                newTipView.setLayoutParams(lp);

                com.nineoldandroids.animation.AnimatorSet animationSet = new com.nineoldandroids.animation.AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(newTipView, "scaleX", 0.3f, 1.2f, 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(newTipView, "scaleY", 0.3f, 1.2f, 1.0f);

                com.nineoldandroids.view.ViewHelper.setPivotX(newTipView, newTipView.getMeasuredWidth());
                com.nineoldandroids.view.ViewHelper.setPivotY(newTipView, 0.0f);

                animationSet.playTogether(scaleXAnimator, scaleYAnimator);
                animationSet.setDuration(400);
                animationSet.start();

                newTipView.setVisibility(View.VISIBLE);

                // Tapping the tip acts as a tap on the category edit button.
                newTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.findViewById(R.id.category_edit_button_wrapper).performClick();
                    }
                });

                // The countdown starts only after the tip is shown.
                startAutoDismiss();
            }
        }, delay);
    }

    public void hideStars() {
        activity.findViewById(R.id.star_small).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.star_big).setVisibility(View.INVISIBLE);
    }

    /**
     * With immediate, the countdown is cancelled and the tip is hidden with no star animation.
     * Otherwise the hide animation plays first, then star_small, then star_big.
     */
    public void dismissTip(boolean immediate) {
        View tipView = activity.findViewById(R.id.card_new_tip);
        if (immediate) {
            cancelAutoDismiss();
            if (tipView != null) {
                tipView.setVisibility(View.INVISIBLE);
            }
        } else {
            Animation rotateScale = AnimationUtils.loadAnimation(activity, R.anim.card_new_tip_hide);
            rotateScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    newTipView.setVisibility(View.INVISIBLE);
                    // star_big starts only when star_small's animation ends, so the two stars
                    // appear one after the other.
                    Animation starShow = AnimationUtils.loadAnimation(activity, R.anim.star_show);
                    starShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            activity.findViewById(R.id.star_small).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation starShow2 = AnimationUtils.loadAnimation(activity, R.anim.star_show);
                            activity.findViewById(R.id.star_big).startAnimation(starShow2);
                            activity.findViewById(R.id.star_big).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    activity.findViewById(R.id.star_small).startAnimation(starShow);
                    activity.findViewById(R.id.star_small).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            newTipView.startAnimation(rotateScale);
        }

    }

    /**
     * Only one countdown exists at a time; a call while one is pending does not restart it.
     * TimerTask runs on the Timer's own thread, so dismissTip is posted to the UI thread. The
     * delay is 15 * 1000 ms = 15 s.
     */
    private void startAutoDismiss() {
        if (dismissTimer == null) {
            dismissTimer = new Timer();
            dismissTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissTip(false);
                        }
                    });
                }
            }, 15 * 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again. Nulling it lets startAutoDismiss create a
     * fresh one.
     */
    private void cancelAutoDismiss() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer.purge();
            dismissTimer = null;
        }
    }
}
