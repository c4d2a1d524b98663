/*
 * Shows a popup anchored to a view where the user can pick any number of reasons from a grid and
 * then confirm. Callers chain setHateReasons, setAnchor and setHateListener before show, because
 * onCreate builds the views and the first layout pass reads the reasons and the anchor rectangle.
 * After that pass, updateLayout places the window below the anchor, or above it with the arrow
 * flipped when it would run past the screen bottom, and then reveals the content with a scale-in.
 * Each grid tap flips a flag in selectedFlags and refreshes the hint and button text. The button
 * hands the selected reasons to the listener and dismisses through the exit animation.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ListCallback;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class HateDialog extends Dialog {
    private static final String TAG = HateDialog.class.getSimpleName();

    /**
     * True when the dialog sits below the anchor with the arrow on top. It picks the vertical
     * pivot edge for both the enter and the exit animation.
     */
    private boolean arrowBelow = true;
    private int pendingOffset = 0;
    /**
     * Screen coordinates of the anchor, filled by setAnchor. It stays all zeros when setAnchor is
     * never called or is passed null.
     */
    Rect anchorRect = new Rect();
    /**
     * Runs parallel to hateReasons: entry i is true while reason i is selected in the grid.
     */
    private List<Boolean> selectedFlags;
    private List<String> hateReasons;
    private Context mContext;
    private ListCallback hateListener;
    /**
     * Pixel gap between the anchor edge and the dialog, read from a dimension resource.
     */
    private int dependGap;
    private int arrowOffset;
    /**
     * Left margin given to the arrow by updateLayout. Both animations reuse it to put their pivot
     * under the anchor.
     */
    private int arrowOffsetX;
    /**
     * Set once the first global layout has run, so onAttachedToWindow re-runs updateLayout only
     * when view sizes are known.
     */
    protected boolean layoutReady;
    /**
     * Display height in pixels, read in onCreate and used by the test for whether the dialog fits
     * below the anchor.
     */
    private int screenHeight;
    /**
     * True while the exit animation runs, so repeated dismiss calls do not start a second
     * animation.
     */
    private boolean dismissing;

    protected View rootView;
    protected View dialogContent;
    protected View hatePanel;
    protected TextView hintText;
    protected GridView reasonGrid;
    protected TextView hateButton;
    protected View arrowImage;

    /**
     * Reads the two dimension resources once. Views are not built until onCreate.
     */
    public HateDialog(Context context, int themeResId) {
        super(context, themeResId);

        mContext = context;
        dependGap = mContext.getResources().getDimensionPixelSize(R.dimen.hate_dlg_to_depend_gap);
        arrowOffset = mContext.getResources().getDimensionPixelSize(R.dimen.hate_arrow_offset);

    }

    public HateDialog(Context context) {
        this(context, R.style.dialog_common_style);
    }

    /**
     * Keeps the list reference and builds a flag list of the same size with every entry false,
     * which clears earlier selections. A null list leaves the previous reasons and flags as they
     * were.
     */
    public HateDialog setHateReasons(List<String> tops) {
        if (tops != null) {
            hateReasons = tops;
            selectedFlags = new ArrayList<Boolean>();
            for (String top : hateReasons) {
                selectedFlags.add(false);
            }
        }
        return this;
    }

    /**
     * Reads straight from the dialog's hateReasons instead of its own storage, so getCount is 0
     * while no reasons are set.
     */
    private class HateGridAdapter extends ArrayAdapter {

        public HateGridAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public int getCount() {
            return hateReasons == null ? 0 : hateReasons.size();
        }

        public String getReason(int pos) {
            return hateReasons.get(pos);
        }

        public Object getItem(int position) {
            return getReason(position);
        }

        /**
         * Stores the position as a tag on the text view, so the shared click logic knows which
         * flag to flip.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = LayoutInflater.from(getContext()).inflate(R.layout.hate_grid_view_item_layout, null);
            SkinBinder.applyTagStringTree(result);
            TextView textView = (TextView) result.findViewById(R.id.is_selected);
            textView.setText(getReason(position));
            textView.setTag(R.id.check_box_tag, position);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag(R.id.check_box_tag);
                    // The view's selected state is toggled first, so onReasonToggled receives the
                    // new value.
                    v.setSelected(!v.isSelected());
                    HateDialog.this.onReasonToggled(pos, v.isSelected());
                }
            });
            return result;
        }
    }

    /**
     * Walks the flags with a running index and collects the matching reasons in grid order.
     * Example: flags [false, true, true] give reasons 1 and 2. Returns null, not an empty list,
     * when nothing is selected or no reasons were set.
     */
    private List<String> getSelectedReasons() {
        List<String> result = null;
        if (selectedFlags != null) {
            int i = 0;
            for (boolean selected : selectedFlags) {
                if (selected) {
                    if (result == null) {
                        result = new ArrayList<String>();
                    }
                    result.add(hateReasons.get(i));
                }
                i++;
            }
        }
        return result;
    }

    private void initViews() {
        Window dialogWindow = getWindow();
        // requestFeature must come before setContentView, which is why the title is removed before
        // any content is added.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_hate_news_layout, null);
        if (rootView != null) {
            SkinBinder.applyTagStringTree(rootView);

            dialogContent = rootView.findViewById(R.id.dialog_content);
            hatePanel = rootView.findViewById(R.id.hate_panel);

            reasonGrid = (GridView) rootView.findViewById(R.id.hate_reason);
            HateGridAdapter adapter = new HateGridAdapter(mContext, 0);
            reasonGrid.setAdapter(adapter);

            hateButton = (TextView) rootView.findViewById(R.id.hate_btn);
            hateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hateListener != null) {
                        // The listener receives null when no reason is selected.
                        hateListener.onItemsLoaded(getSelectedReasons());
                    }
                    dismiss();
                }
            });

            hintText = (TextView) rootView.findViewById(R.id.hate_hint);

            arrowImage = rootView.findViewById(R.id.hate_arrow_image);

            // Views have real sizes only after the first layout pass, so placement waits for it.
            // The listener then removes itself, so later layouts do not reposition the dialog or
            // replay the animation.
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            layoutReady = true;
                            updateLayout();
                            // removeGlobalOnLayoutListener is used below API 16, where the newer
                            // method does not exist.
                            if (Build.VERSION.SDK_INT < 16) {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
            );

            // The content stays invisible until updateLayout has positioned it.
            setContentVisible(false);

            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(0, 0, 0, 0);
            setContentView(rootView, mlp);

            // The window starts at the top, full width. updateLayout later overwrites y.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    private void setContentVisible(boolean visible) {
        dialogContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * When layout was already measured, for example when the dialog is shown again, placement is
     * redone at attach time.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layoutReady) {
            updateLayout();
        }
    }

    private void updateLayout() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)arrowImage.getLayoutParams();
        RelativeLayout.LayoutParams hlp = (RelativeLayout.LayoutParams)hatePanel.getLayoutParams();
        RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams)dialogContent.getLayoutParams();
        RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams)hateButton.getLayoutParams();

        // Assumes at least one reason is shown, since the button width is copied from the first
        // grid cell.
        blp.width = reasonGrid.getChildAt(0).getWidth();
        Logger2.v(TAG, "width is " + rootView.getWidth() + " height is " + rootView.getHeight());

        // Not enough room below the anchor: place the dialog above it and flip the arrow.
        if (dependGap + anchorRect.bottom + rootView.getHeight() > screenHeight) {
            // Example: anchor bottom 1500, gap 20 and dialog height 600 on a 1920 screen give 2120
            // > 1920, so the dialog goes above. In this branch the panel drops its below rule, the
            // arrow moves below the panel, and the content's bottom margin becomes its top margin.
            hlp.addRule(RelativeLayout.BELOW, 0);
            rlp.addRule(RelativeLayout.BELOW, R.id.hate_panel);
            hatePanel.setLayoutParams(hlp);
            dlp.topMargin = dlp.bottomMargin;
            dlp.bottomMargin = 0;
            dialogContent.setLayoutParams(dlp);

            // The bottom edge of the window ends dependGap pixels above the anchor. The two
            // 180-degree rotations turn the arrow upside down and mirror it.
            lp.y = anchorRect.top - dependGap - rootView.getHeight();
            com.nineoldandroids.view.ViewHelper.setRotation(arrowImage, 180);
            com.nineoldandroids.view.ViewHelper.setRotationY(arrowImage, 180);
            arrowBelow = false;
            arrowOffsetX = anchorRect.centerX();
            arrowOffsetX += arrowOffset;
            arrowOffsetX -= dlp.leftMargin;
            arrowOffsetX -= arrowImage.getWidth();
        } else {
            lp.y = anchorRect.bottom + dependGap;
            arrowBelow = true;
            // Arrow margin = anchor center + arrowOffset - content left margin - arrow width.
            // Example: 540 + 30 - 20 - 40 = 510.
            arrowOffsetX = anchorRect.centerX();
            arrowOffsetX += arrowOffset;
            arrowOffsetX -= dlp.leftMargin;
            arrowOffsetX -= arrowImage.getWidth();
            Logger2.v(TAG, "arrow left margin is " + arrowOffsetX + " depend center is " + anchorRect.centerX());
        }
        rlp.leftMargin = arrowOffsetX;
        arrowImage.setLayoutParams(rlp);

        lp.x = 0;
        // The anchor was measured in screen coordinates, and the status bar height is subtracted
        // from y before the attributes are applied.
        lp.y -= StatusBarUtils.getStatusBarHeight(mContext);

        dialogWindow.setAttributes(lp);

        setContentVisible(true);
        animateIn();
    }

    /**
     * Pivot x = arrowOffsetX + arrow width - arrowOffset, which equals the anchor center minus the
     * content left margin (510 + 40 - 30 = 520 in the example above), so the content grows from
     * under the anchor. Pivot y is the edge nearest the anchor. The scale goes 0 to 1.05 to 1 over
     * 500 ms, a slight overshoot, while alpha stays at 1.
     */
    private void animateIn() {
        AnimatorSet animatorPlayer = new AnimatorSet();
        com.nineoldandroids.view.ViewHelper.setPivotX(dialogContent, arrowOffsetX + arrowImage.getWidth() - arrowOffset);
        if (arrowBelow) {
            com.nineoldandroids.view.ViewHelper.setPivotY(dialogContent, 0);
        } else {
            com.nineoldandroids.view.ViewHelper.setPivotY(dialogContent, dialogContent.getHeight());
        }
        animatorPlayer.playTogether(
                ObjectAnimator.ofFloat(dialogContent, "scaleX",
                        0.0f, 1.05f, 1.0f),
                ObjectAnimator.ofFloat(dialogContent, "scaleY",
                        0.0f, 1.05f, 1.0f),
                ObjectAnimator.ofFloat(dialogContent, "alpha",
                        1.0f, 1.0f));
        animatorPlayer.setDuration(500);
        animatorPlayer.setInterpolator(new DecelerateInterpolator(0.5f));
        animatorPlayer.start();
    }

    /**
     * Uses the same pivot as animateIn and shrinks and fades to zero in 200 ms. Both the end and
     * the cancel callback clear dismissing and call dismissNow, so the window is removed either
     * way.
     */
    private void animateOut() {
        AnimatorSet animatorPlayer = new AnimatorSet();
        com.nineoldandroids.view.ViewHelper.setPivotX(dialogContent, arrowOffsetX + arrowImage.getWidth() - arrowOffset);
        if (arrowBelow) {
            com.nineoldandroids.view.ViewHelper.setPivotY(dialogContent, 0);
        } else {
            com.nineoldandroids.view.ViewHelper.setPivotY(dialogContent, dialogContent.getHeight());
        }
        animatorPlayer.playTogether(
                ObjectAnimator.ofFloat(dialogContent, "scaleX",
                        1.0f, 0.0f),
                ObjectAnimator.ofFloat(dialogContent, "scaleY",
                        1.0f, 0.0f),
                ObjectAnimator.ofFloat(dialogContent, "alpha",
                        1.0f, 0.0f));
        animatorPlayer.setDuration(200);
        animatorPlayer.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                dismissing = true;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                dismissing = false;
                dismissNow();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                dismissing = false;
                dismissNow();
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorPlayer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The display height is read first, then the views are built. Dialog runs onCreate when it
        // is first created, at the latest on the first show.
        super.onCreate(savedInstanceState);
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        initViews();
    }

    /**
     * Stores the flag and then recounts all flags. Zero selections restore the default hint and
     * button text. Otherwise the hint shows the count in a colored font through Html.fromHtml, and
     * the button switches to its confirm text.
     */
    private void onReasonToggled(int pos, boolean newVal) {
        selectedFlags.set(pos, newVal);
        int c = getSelectedCount();
        if (c == 0) {
            hintText.setText("可选屏蔽理由");
            hateButton.setText("不感兴趣");
        } else {
            hintText.setText(Html.fromHtml("已选 <font color='#ff5555'>" + c + "</font> 理由"));
            hateButton.setText("确定屏蔽");
        }
    }

    private int getSelectedCount() {
        int c = 0;
        if (selectedFlags != null) {
            for (boolean selected : selectedFlags) {
                if (selected) {
                    c++;
                }
            }
        }
        return c;
    }

    @Override
    public void show() {
        super.show();
    }

    // Plays the exit animation; the dialog is really dismissed when it ends.
    @Override
    public void dismiss() {
       if (!dismissing) {
            animateOut();
        }
    }

    /**
     * The only place Dialog.dismiss is reached. It is called from the exit animation's end and
     * cancel callbacks.
     */
    private void dismissNow() {
        super.dismiss();
    }

    public HateDialog setHateListener(ListCallback hateListener) {
        this.hateListener = hateListener;
        return this;
    }

    /**
     * Records the anchor's on-screen bounds at call time, so later movement of the anchor is not
     * tracked. A null anchor leaves the previous rectangle.
     */
    public HateDialog setAnchor(View anchor) {
        if (anchor != null) {
            int anchorLoc[] = new int[2];
            anchor.getLocationOnScreen(anchorLoc);
            anchorRect.left = anchorLoc[0];
            anchorRect.top = anchorLoc[1];
            anchorRect.right = anchorRect.left + anchor.getWidth();
            anchorRect.bottom = anchorRect.top + anchor.getHeight();
        }
        return this;
    }
}
