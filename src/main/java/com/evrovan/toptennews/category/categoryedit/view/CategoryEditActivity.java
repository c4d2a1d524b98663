/*
 * Shows the user's channels as two card boards, subscribed ones on the selected board and the rest
 * on the unselected board, and lets the user move them between the boards. Tapping an unselected
 * card animates a copy through the anim layer to the end of the selected board and subscribes the
 * channel. In delete mode, tapping a selected card animates it to the front of the unselected
 * board and unsubscribes it. Tapping a different selected card outside delete mode makes it
 * current and closes the screen. On close, buildResultIntent writes any new order back to the
 * channel data and reports it, and the board's order-changed flag plus the selectionChanged and
 * curSelDeleted fields decide which extras are sent.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.view.StateImageView;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.Set;

public class CategoryEditActivity extends BaseActivity {

    public static long ANIM_DURATION = 200;

    /**
     * Set only when the user taps a selected card other than the current one; it yields the
     * cur_sel_changed result only if the board order did not also change.
     */
    private boolean selectionChanged = false;
    /**
     * Set when the current card is removed and never reset within this activity, so a later re-add
     * of that channel still reports del_cur_sel.
     */
    private boolean curSelDeleted = false;

    private CardBoardView selectedBoard;
    private CardBoardView unselectedBoard;
    private AnimLayer animLayer;

    private View.OnClickListener unselectedCardClickListener;
    private View.OnClickListener selectedCardClickListener;
    private View.OnClickListener stateClickListener;

    /**
     * Read once in onCreate and kept in memory; isNewCategory checks card names against it for the
     * whole life of the activity.
     */
    private Set<String> newCategoryNames;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_category_edit;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored set is cleared right after it is read when non-empty, so the badge shows only
        // on this first open, while the in-memory copy still marks cards built or moved later on
        // this screen.
        newCategoryNames = AppConfig.getInstance().getStringSet(AppConfig.ConfigKey.Conf_Category_New);
        if (newCategoryNames != null && !newCategoryNames.isEmpty()) {
            AppConfig.getInstance().setStringSet(AppConfig.ConfigKey.Conf_Category_New, (Set<String>) null);
        }

        // Skin tags are applied to the window tree once here; cards inflated later are not yet in
        // that tree, so each one gets its own applyTagStringTree call.
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());

        CategoryEditActionBar actionBar = (CategoryEditActionBar) findViewById(R.id.action_bar_category);
        actionBar.init();

        // The selected board sits inside the selected_card_board container and is looked up by the
        // inner board id, unlike the unselected board.
        selectedBoard = (CardBoardView) findViewById(R.id.selected_card_board).findViewById(R.id.board);
        unselectedBoard = (CardBoardView) findViewById(R.id.unselected_card_board);
        animLayer = (AnimLayer) findViewById(R.id.anim_layer);
        animLayer.init();

        // Both boards get the same card size and spacing values, and each caption then takes the
        // board's computed left and right margins so it lines up with the card columns.
        selectedBoard.initLayout(getResources().getDimensionPixelSize(R.dimen.category_edit_card_width),
                getResources().getDimensionPixelSize(R.dimen.category_edit_card_height),
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_margin),
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_winterval),
                getResources().getDimensionPixelSize(R.dimen.category_edit_card_hinterval));
        ((ViewGroup.MarginLayoutParams) (findViewById(R.id.selected_caption).getLayoutParams())).setMargins(selectedBoard.getMarginLeft(), 0, selectedBoard.getMarginRight(), 0);

        unselectedBoard.initLayout(getResources().getDimensionPixelSize(R.dimen.category_edit_card_width),
                getResources().getDimensionPixelSize(R.dimen.category_edit_card_height),
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_margin),
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.category_edit_min_winterval),
                getResources().getDimensionPixelSize(R.dimen.category_edit_card_hinterval));
        ((ViewGroup.MarginLayoutParams) (findViewById(R.id.unselected_caption).getLayoutParams())).setMargins(unselectedBoard.getMarginLeft(), 0, unselectedBoard.getMarginRight(), 0);

        // Must run after both initLayout calls, because it adds cards to the boards.
        initCards();

        // The button's text is its only state: the delete text means delete mode is off, and any
        // other text takes the branch that turns it off.
        View deleteBtn = findViewById(R.id.delete_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Button btn = (Button) view;
                // Formatting with %s turns the CharSequence from getText into a String so equals
                // can compare it with the resource string.
                String s = String.format("%s", btn.getText());
                if (s.equals(getResources().getString(R.string.category_delete_btn_text))) {
                    selectedBoard.setDeleteMode(true);
                    btn.setText(getResources().getString(R.string.category_delete_finish_text));
                } else {
                    assert s.equals(getResources().getString(R.string.category_delete_finish_text));
                    btn.setText(getResources().getString(R.string.category_delete_btn_text));
                    selectedBoard.setDeleteMode(false);
                }

                // Every card on the selected board is brought to the new mode, and
                // refreshDrawableState makes its state button redraw at once.
                for (int i = 0; i < selectedBoard.getChildCount(); ++i) {
                    View card = selectedBoard.getChildAt(i);
                    StateImageView btn1 = (StateImageView) card.findViewById(R.id.state_btn);
                    btn1.setDeleteMode(selectedBoard.isDeleteMode());
                    if (card instanceof CategoryCard) {
                        ((CategoryCard) card).setDeleted(selectedBoard.isDeleteMode());
                    }
                    btn1.refreshDrawableState();
                }
            }
        });
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.normal;
    }

    /**
     * curSel is the index of the first selected card, or 0 if none is selected. A changed order
     * takes priority over a selection change. For example, with cards A, B and C where B is
     * selected and the order changed, the extras are order_changed=true, cur_sel=1 and
     * del_cur_sel. With neither change the method returns null.
     */
    private Intent buildResultIntent() {
        int curSel = 0;
        Intent intent = null;
        int i;
        for (i = 0; i < selectedBoard.getChildCount(); ++i) {
            if (((CategoryCard) selectedBoard.getChildAt(i)).isSelected()) {
                curSel = i;
                break;
            }
        }
        if (selectedBoard.isOrderChanged()) {
            // The selected board is numbered from 0 and the unselected board from the selected
            // card count, so with 5 selected cards the unselected ones continue from 5;
            // resortChannels then applies that order in ChannelManager.
            selectedBoard.setOrderToData(0);
            unselectedBoard.setOrderToData(selectedBoard.getChildCount());
            ChannelManager.getInstance().resortChannels();
            intent = new Intent();
            intent.putExtra("order_changed", true);
            intent.putExtra("cur_sel", curSel);
            intent.putExtra("del_cur_sel", curSelDeleted);
        } else if (selectionChanged) {
            intent = new Intent();
            intent.putExtra("cur_sel_changed", true);
            intent.putExtra("cur_sel", curSel);
        }

        return intent;
    }

    /**
     * Window coordinates of the view minus those of the anim layer give its position inside the
     * layer; a view at (120, 300) over a layer at (0, 80) yields the rect (120, 220, 120+width,
     * 220+height).
     */
    private Rect getRectInAnimLayer(View v) {
        int selectedLocation[] = new int[2];
        v.getLocationInWindow(selectedLocation);
        int path[] = new int[2];
        animLayer.getLocationInWindow(path);
        int temx = selectedLocation[0] - path[0];
        int temy = selectedLocation[1] - path[1];
        Rect fromRect = new Rect(
                temx,
                temy,
                temx + v.getWidth(),
                temy + v.getHeight()
        );

        return fromRect;
    }

    /**
     * The rect is taken as relative to v and shifted by v's offset from the anim layer. It works
     * on a copy, so the caller's rect is left unchanged.
     */
    private Rect offsetRectToAnimLayer(Rect r, View v) {
        int selectedLocation[] = new int[2];
        v.getLocationInWindow(selectedLocation);
        int path[] = new int[2];
        animLayer.getLocationInWindow(path);
        int offsetX = selectedLocation[0] - path[0];
        int offsetY = selectedLocation[1] - path[1];
        Rect r1 = new Rect(r);
        r1.offset(offsetX, offsetY);

        return r1;
    }

    private boolean isNewCategory(Channel channel) {
        // With no stored set, no card is marked new.
        if (newCategoryNames == null) {
            return false;
        }
        return newCategoryNames.contains(channel.getName());
    }

    private void initCards() {
        // v is the card's label, so the card is its grandparent. If the tapped card is already
        // current, or no card is selected, the loop finds no match and nothing happens.
        selectedCardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryCard selectedCard = (CategoryCard) v.getParent().getParent();
                if (selectedBoard.isDeleteMode()) {
                    // In delete mode a tap on the label acts like a tap on the card's state area,
                    // so the card is removed.
                    stateClickListener.onClick(selectedCard.findViewById(R.id.state_btn_click_area));
                    return;
                }

                for (int i = 0; i < selectedBoard.getChildCount(); ++i) {
                    CategoryCard card = (CategoryCard) selectedBoard.getChildAt(i);
                    if (card.isSelected() && card != selectedCard) {
                        card.setSelected(false);
                        selectedCard.setSelected(true);
                        card.refreshDrawableState();
                        selectedCard.refreshDrawableState();
                        selectionChanged = true;
                        finishWithResult();
                        break;
                    }
                }
            }
        };

        // Removes a card from the selected board, but only in delete mode. Fixed channels cannot
        // be removed, and taps are ignored while the unselected board is animating.
        stateClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!selectedBoard.isDeleteMode()) {
                    return;
                }

                CategoryCard movingCard;
                final TextView label;
                // The start rect is measured before the card is removed, while the view still has
                // its on-screen position.
                final Rect fromRect = getRectInAnimLayer(v);

                CategoryCard parent = (CategoryCard) v.getParent();
                Channel channel = (Channel) parent.getTag(R.id.category_info);
                if (channel.isFixed() || unselectedBoard.isAnimating()) {
                    return;
                }

                // Removing the selected card sets curSelDeleted, which is reported as del_cur_sel
                // when the order changed.
                if (parent.isSelected())
                    curSelDeleted = true;

                CardBoardView parentParent = (CardBoardView) parent.getParent();
                assert parentParent == selectedBoard;
                // The target is the rect unselectedBoard.moveItem(0, -1) returns for its front
                // slot, converted to anim layer coordinates.
                Rect toRect = offsetRectToAnimLayer(unselectedBoard.moveItem(0, -1), unselectedBoard);
                // If this card is alone in the selected board's last row, that row disappears and
                // the unselected board moves up, so the target is raised by the same height to
                // land where the card will end up.
                if (selectedBoard.isOnlyItemInLastRow()) {
                    toRect.offset(0, -selectedBoard.getHeightToRemoveWhenRemoveLastRow());
                }

                // The listener is cleared before removal, so another tap on the outgoing view
                // cannot start a second move.
                v.setOnClickListener(null);
                parentParent.removeView(parent);

                // A fresh copy is inflated for the animation, because the original card has
                // already left the board.
                movingCard = (CategoryCard) LayoutInflater.from(CategoryEditActivity.this).inflate(R.layout.category_card, null);
                SkinBinder.applyTagStringTree(movingCard);
                label = ((TextView) movingCard.findViewById(R.id.card_lable));
                label.setText(channel.getShortName());
                movingCard.setTag(R.id.category_info, channel);

                animLayer.addAnimatedView(movingCard, fromRect, toRect);
                animLayer.startAnimation(new AnimLayer.AnimationEndListener() {
                    public void onAnimationEnd() {
                        // At the end, a card with the unselected layout is built from the moving
                        // copy's label and channel, wired to the unselected listener and placed
                        // first on the unselected board. The order flag is set on selectedBoard
                        // because buildResultIntent checks only that board.
                        CategoryCard card = (CategoryCard) LayoutInflater.from(CategoryEditActivity.this).inflate(R.layout.category_card_unselected, null);
                        card.setNew(isNewCategory((Channel) movingCard.getTag(R.id.category_info)));
                        SkinBinder.applyTagStringTree(card);
                        TextView lb = (TextView) card.findViewById(R.id.card_lable);
                        lb.setText(label.getText());
                        card.setTag(R.id.category_info, movingCard.getTag(R.id.category_info));
                        lb.setOnClickListener(unselectedCardClickListener);

                        animLayer.removeView(movingCard);
                        unselectedBoard.addView(card, 0);
                        Channel channel = (Channel) card.getTag(R.id.category_info);
                        channel.setSubscribed(false);

                        selectedBoard.setOrderChanged(true);
                    }
                });
            }
        };

        unselectedCardClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while the selected board is animating.
                if (selectedBoard.isAnimating()) {
                    return;
                }

                View movingCard;
                final TextView label;
                final Rect fromRect = getRectInAnimLayer(v);

                View parent = (View) v.getParent();
                CardBoardView parentParent = (CardBoardView) parent.getParent();
                assert parentParent == unselectedBoard;
                // The target is the slot at index getChildCount(), one past the last card on the
                // selected board.
                Rect toRect = offsetRectToAnimLayer(selectedBoard.moveItem(selectedBoard.getChildCount(), -1), selectedBoard);
                Channel channel = (Channel) parent.getTag(R.id.category_info);

                v.setOnClickListener(null);
                parentParent.removeView(parent);

                movingCard = LayoutInflater.from(CategoryEditActivity.this).inflate(R.layout.category_card, null);
                SkinBinder.applyTagStringTree(movingCard);
                label = ((TextView) movingCard.findViewById(R.id.card_lable));
                label.setText(channel.getShortName());
                movingCard.setTag(R.id.category_info, channel);

                animLayer.addAnimatedView(movingCard, fromRect, toRect);
                animLayer.startAnimation(new AnimLayer.AnimationEndListener() {
                    public void onAnimationEnd() {
                        // The new selected card gets both selected-card listeners and the board's
                        // current delete mode, so it matches its neighbours even if it arrives
                        // while delete mode is on. It is never made the current card.
                        CategoryCard card = (CategoryCard) LayoutInflater.from(CategoryEditActivity.this).inflate(R.layout.category_card, null);
                        SkinBinder.applyTagStringTree(card);
                        card.setNew(isNewCategory((Channel) movingCard.getTag(R.id.category_info)));
                        TextView lb = (TextView) card.findViewById(R.id.card_lable);
                        lb.setText(label.getText());
                        card.setTag(R.id.category_info, movingCard.getTag(R.id.category_info));
                        card.findViewById(R.id.state_btn_click_area).setOnClickListener(stateClickListener);
                        card.findViewById(R.id.card_lable).setOnClickListener(selectedCardClickListener);

                        animLayer.removeView(movingCard);
                        card.setDuplicateParentStateEnabled(true);
                        StateImageView btn1 = (StateImageView) card.findViewById(R.id.state_btn);
                        btn1.setDeleteMode(selectedBoard.isDeleteMode());
                        card.setDeleted(selectedBoard.isDeleteMode());
                        selectedBoard.addView(card);
                        Channel channel = (Channel) card.getTag(R.id.category_info);
                        channel.setSubscribed(true);

                        selectedBoard.setOrderChanged(true);
                    }
                });
            }
        };

        // Cards are built in ChannelManager's array order. Subscribed channels go to the selected
        // board, and the one whose name equals the current name is marked selected. Fixed channels
        // use the undeletable layout and never get a new badge. Unsubscribed channels go to the
        // unselected board. A null array leaves both boards empty.
        String curName = CategoryManager2.getInstance().getCurrentName();
        Channel[] channels = ChannelManager.getInstance().getChannels();
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.isSubscribed()) {
                    CategoryCard card;
                    if (channel.isFixed()) {
                        card = (CategoryCard) LayoutInflater.from(this).inflate(R.layout.category_card_undeleted, null);
                    } else {
                        card = (CategoryCard) LayoutInflater.from(this).inflate(R.layout.category_card, null);
                        card.setNew(isNewCategory(channel));
                    }
                    TextView label = (TextView) card.findViewById(R.id.card_lable);
                    label.setText(channel.getShortName());
                    card.setTag(R.id.category_info, channel);
                    if (channel.getName().equals(curName)) {
                        card.setSelected(true);
                    } else {
                        card.setSelected(false);
                    }

                    FrameLayout frameLayout = (FrameLayout) card.findViewById(R.id.state_btn_click_area);
                    frameLayout.setOnClickListener(stateClickListener);
                    label.setOnClickListener(selectedCardClickListener);
                    // The card shares its parent's drawable state, matching the setting applied to
                    // cards added later.
                    card.setDuplicateParentStateEnabled(true);
                    SkinBinder.applyTagStringTree(card);
                    selectedBoard.addView(card);
                } else {
                    CategoryCard card = (CategoryCard) LayoutInflater.from(this).inflate(R.layout.category_card_unselected, null);
                    card.setNew(isNewCategory(channel));
                    card.setSelected(false); //unselected card is never selected

                    TextView label = (TextView) card.findViewById(R.id.card_lable);
                    label.setText(channel.getShortName());
                    card.setTag(R.id.category_info, channel);

                    label.setOnClickListener(unselectedCardClickListener);
                    SkinBinder.applyTagStringTree(card);
                    unselectedBoard.addView(card);
                }
            }
        }
    }

    /**
     * The result is set, with code 1, only when buildResultIntent returns an intent; otherwise no
     * result is set here. Building the intent also writes a changed order back to ChannelManager,
     * so every exit should pass through here.
     */
    public void finishWithResult() {
        Intent intent = buildResultIntent();
        if (intent != null) {
            setResult(1, intent);
        }

        finish();
        // Replaces the default exit animation with a fade-out.
        overridePendingTransition(0, R.anim.activity_alpha_out);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
