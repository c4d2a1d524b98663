/*
 * Bottom settings sheet for an article: it shows share targets, favorite, the jubao entry, a
 * night-mode switch and a font-size picker, and reports most actions to the StateCallback passed
 * to the constructor. Call setDetailItem before showing it, or host it in a DetailCommentActivity,
 * whose item is used when none was set. The body of onBeforeShow reads the current SkinBinder mode
 * and font to set highlights and button alpha, then wires every click handler. Share clicks close
 * the sheet first and report to the callback only once the dismiss has happened.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.StateCallback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.viewgroup.StateLinearLayout;
import com.evrovan.toptennews.common.ui.dialog.BottomDialog;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.common.ui.view.HighLightableImageView;
import com.evrovan.toptennews.common.ui.view.HighLightableTextView;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.stats.PbiReporter;

public class ActionDialog extends BottomDialog {

    private NewsItem detailItem;
    /**
     * Parallel to shareButtonIds; each area is resized to the favorite area's width before the
     * first draw.
     */
    private final int[] shareAreaIds = {R.id.btn_pengyouquan_area, R.id.btn_weixinpengyou_area, R.id.btn_qq_area, R.id.btn_qzone_area};
    private final int[] shareButtonIds = {R.id.btn_pengyouquan, R.id.btn_weixinpengyou, R.id.btn_qq, R.id.btn_qzone};
    /**
     * Every id here is cast to StateLinearLayout by applyNightModeAlpha, so each of these views
     * must be that type in the layout.
     */
    private final int[] allButtonIds = {R.id.btn_pengyouquan, R.id.btn_weixinpengyou, R.id.btn_qq, R.id.btn_qzone, R.id.addfav, R.id.jubao, R.id.is_night_mode, R.id.btn_font};
    /**
     * Order must stay large, normal, small, because updateFontModeSelection pairs these ids by
     * index with its FontSize array.
     */
    private int[] fontModeIds = {R.id.font_mode_large, R.id.font_mode_normal, R.id.font_mode_small};
    private StateCallback itemActionListener;

    public ActionDialog(Context context, StateCallback listener) {
        super(context);
        itemActionListener = listener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_setting;
    }

    public void onFontChanged(int stringIndex) {

    }

    public void setFontLayoutVisibility(int visibility) {
        findViewById(R.id.layout_font).setVisibility(visibility);
    }

    public void setFavoriteItemVisibility(int visibility) {
        findViewById(R.id.add_fav_area).setVisibility(visibility);
    }

    public void setReportItemVisibility(int visibility) {
        findViewById(R.id.jubao).setVisibility(visibility);
    }

    public void setDetailItem(NewsItem item) {
        detailItem = item;
    }

    /**
     * The label offers the opposite mode: in night mode it shows the day-mode text and highlights
     * the icon and text.
     */
    private void setNightModeLabel(boolean isNightMode) {
        HighLightableImageView imageView = (HighLightableImageView)findViewById(R.id.is_night_image);
        HighLightableTextView textView = (HighLightableTextView)findViewById(R.id.is_night_text);
        if (isNightMode) {
            imageView.setHighLighted(true);
            textView.setHighLighted(true);
            textView.setText("日间模式");
        }
        else {
            imageView.setHighLighted(false);
            textView.setHighLighted(false);
            textView.setText("夜间模式");
        }
    }

    /**
     * Night mode dims the buttons to 0.5 at rest and 0.25 when pressed; day mode uses 1 and 0.5.
     */
    private void applyNightModeAlpha(boolean isNightMode) {
        for (int buttonId : allButtonIds) {
            StateLinearLayout layout = (StateLinearLayout)findViewById(buttonId);
            layout.setAlphaNormal(isNightMode ? 0.5f : 1f);
            layout.setAlphaPressed(isNightMode ? 0.25f : 0.5f);
        }
    }

    /**
     * Walks fontModeIds and fontModeEnums together by index, so the current size gets a
     * highlighted 24dip label and the other two a plain 15dip one; with FONT_NORMAL current, index
     * 1 is the large one.
     */
    private void updateFontModeSelection() {

        SkinBinder.FontSize[] fontModeEnums = new SkinBinder.FontSize[]{SkinBinder.FontSize.FONT_LARGE, SkinBinder.FontSize.FONT_NORMAL, SkinBinder.FontSize.FONT_SMALL};
        SkinBinder.FontSize currentSize = SkinBinder.getFont();

        int index = 0;
        for (SkinBinder.FontSize size : fontModeEnums) {
            HighLightableTextView textView = (HighLightableTextView)findViewById(fontModeIds[index]);
            if (currentSize == size) {
                textView.setHighLighted(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            } else {
                textView.setHighLighted(false);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            index++;
        }
    }

    @Override
    protected void onBeforeShow() {

        super.onBeforeShow();

        // Kept final so the pre-draw listener below can reach the share areas through it.
        final View contentView = getContentView();

        boolean isNightMode = SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE;
        setNightModeLabel(isNightMode);
        applyNightModeAlpha(isNightMode);

        // the font hint is always highlighted
        ((HighLightableTextView) findViewById(R.id.font_hint)).setHighLighted(true);

        updateFontModeSelection();

        findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Share areas are sized from the favorite area's measured width, which is only known once
        // layout has run, hence the pre-draw hook rather than a direct read here.
        final View addFavArea = contentView.findViewById(R.id.add_fav_area);
        ViewTreeObserver vto = addFavArea.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int addFavWidth = addFavArea.getMeasuredWidth();
                for (int id : shareAreaIds) {
                    contentView.findViewById(id).getLayoutParams().width = addFavWidth;
                }
                // One-shot: the listener removes itself, and returning false cancels this draw
                // pass so the frame is not drawn at the old widths.
                addFavArea.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });


        // The initial favorite label is set only when the host is a DetailCommentActivity with an
        // item; otherwise the label stays as the layout defines it.
        NewsItem itemToCheckFav = null;
        if (getActivity() instanceof DetailCommentActivity) {
            itemToCheckFav = ((DetailCommentActivity) getActivity()).getNewsItem();
        }

        if (itemToCheckFav != null) {
            setAlreadyFav(ApiConfig.getInstance().isFavorite(itemToCheckFav));
        }

        findViewById(R.id.addfav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the host activity's item when setDetailItem was never called; the
                // result is cached in detailItem for later clicks.
                if (detailItem == null && getActivity() instanceof DetailCommentActivity) {
                    detailItem = ((DetailCommentActivity) getActivity()).getNewsItem();
                }

                // Commercial items, a missing item or a missing callback all end in the
                // "unsupported" toast instead of a toggle.
                if (detailItem != null && itemActionListener != null && !detailItem.isCommercial()) {
                    // The state is read before the toggle, so the callback, the report and the
                    // label all receive its negation; the label is not re-read from ApiConfig
                    // afterwards.
                    boolean isAlreadyFav = ApiConfig.getInstance().isFavorite(detailItem);
                    itemActionListener.setExpanded(!isAlreadyFav);
                    PbiReporter.pingArticleAddFav(!isAlreadyFav, detailItem);
                    setAlreadyFav(!isAlreadyFav);
                } else {
                    ToastCustom.makeText(getContext(), R.string.fav_add_unsupport, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.jubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onShow();
                }
            }
        });

        // ClickListener throttles repeated taps, so rapid double taps on a share button trigger at
        // most one dismiss-and-share.
        for (int id :shareButtonIds) {
            findViewById(id).setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (detailItem == null && getActivity() instanceof DetailCommentActivity) {
                        detailItem = ((DetailCommentActivity) getActivity()).getNewsItem();
                    }

                    if (itemActionListener != null && detailItem != null) {
                        final int buttonId = view.getId();
                        // The dismiss listener clears itself before reporting, so a later plain
                        // dismiss of this sheet does not fire a share; the callback gets the
                        // tapped button's id.
                        setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setOnDismissListener(null);
                                itemActionListener.onItemRangeChanged(detailItem, buttonId, 0);
                            }
                        });
                        // Without a callback or an item this line is never reached and the sheet
                        // stays open.
                        dismiss();
                    }
                }
            });
        }

        findViewById(R.id.is_night_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is global; the skin is reapplied to this sheet's own views so they
                // switch colours at once, then the label and alpha follow the new mode.
                SkinBinder.toggleMode();

                SkinBinder.reapplySkin(getContentView());
                setNightModeLabel(SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE);
                applyNightModeAlpha(SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE);

                PbiReporter.pingSwitchNightMode(SkinBinder.getMode().ordinal());
            }
        });

        findViewById(R.id.btn_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the settings block's space, so the sheet does
                // not change height when the font selector appears.
                findViewById(R.id.setting_content).setVisibility(View.INVISIBLE);
                findViewById(R.id.font_selector).setVisibility(View.VISIBLE);
            }
        });

        for (int fontModeId: fontModeIds) {
            findViewById(fontModeId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The highlighted option is the current size, so tapping it does nothing; any
                    // other tap stores the new size and refreshes all three labels.
                    boolean isHighLighted = ((HighLightableTextView) view).isHighLighted();
                    if (!isHighLighted) {

                        switch (view.getId()) {
                            case R.id.font_mode_small:
                                SkinBinder.setFont(SkinBinder.FontSize.FONT_SMALL);
                                break;
                            case R.id.font_mode_normal:
                                SkinBinder.setFont(SkinBinder.FontSize.FONT_NORMAL);
                                break;
                            case R.id.font_mode_large:
                                SkinBinder.setFont(SkinBinder.FontSize.FONT_LARGE);
                                break;
                        }
                        updateFontModeSelection();
                    }
                }
            });
        }

    }

    /**
     * Updates only the label and icon; the stored favorite state is changed by the callback, not
     * here.
     */
    private void setAlreadyFav(boolean isAlreadyFav) {
        TextView txtView = (TextView)findViewById(R.id.txtfav);
        HighLightableImageView imageView = (HighLightableImageView)findViewById(R.id.iconfav);
        if (isAlreadyFav) {
            txtView.setText("已收藏");
            imageView.setHighLighted(true);
        } else {
            txtView.setText("收藏");
            imageView.setHighLighted(false);
        }
    }
}
