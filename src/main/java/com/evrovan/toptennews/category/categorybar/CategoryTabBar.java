/*
 * Keeps a horizontally scrolling row of category tabs in step with CategoryManager2. Channel
 * callbacks add, rename and clear tab views. Drag and page callbacks move a sliding indicator,
 * fade each tab's highlight, and scroll the row so the active point sits two fifths of the way
 * across the bar. The indicator geometry lives in three fields and is pushed to an external
 * IndicatorView whenever it changes. setupTabs must run after inflation and before the callbacks,
 * because it binds the scroll view, the tab container and the manager that the handlers rely on.
 * When the video tab is enabled it also wires VideoTipScheduler to toggle a dot on that tab, and
 * unwires it on detach.
 */
package com.evrovan.toptennews.category.categorybar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.view.IndicatorView;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.category.ReadTaskPopup;
import com.evrovan.toptennews.category.VideoTipScheduler;
import com.evrovan.toptennews.common.ui.viewgroup.ListenableHScrollView;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.AppConfig.ConfigKey;

import java.util.Set;

public class CategoryTabBar extends FrameLayout implements CategoryManager2.ChannelListener, 
	ListenableHScrollView.ScrollListener{
	private Drawable leftEdge = null;
	private Drawable rightEdge = null;
	/**
	 * Index of a tab left in a click highlight state, or -1 for none; onDragEnded clears that
	 * tab's highlight and resets this to -1.
	 */
	private int pendingIndex = -1;
	
	private ListenableHScrollView scrollView;
	private LinearLayout tabContainer;
	private CategoryManager2 categoryManager;
	
	// 阅读任务
	private TextView readTaskText;
	private ImageView readTaskBg;
	private ReadTaskPopup readTaskPopup;
	/**
	 * Created in init; it carries the delayed popup dismissal posted from the read-task badge
	 * click, and clearHandler drops everything pending on it.
	 */
	private Handler mHandler;
	
	// click flag
	private boolean clickPending;
	/**
	 * True until refreshIndicator has placed the indicator once; init sets it, so the first focus
	 * gain after inflation positions the indicator.
	 */
	private boolean needsInitialScroll;
	private boolean videoTabEnabled;
	private IndicatorView indicatorView;
	/**
	 * Indicator left edge in this view's coordinates: tab left minus row scroll, plus the drag
	 * fraction of the tab width, plus the scroll view's left margin and padding.
	 */
	private double indicatorOffset;
	private double indicatorWidth;
	/**
	 * Last drag fraction handed to the IndicatorView; 0 at a settled tab.
	 */
	private float indicatorPosition;
	
	public CategoryTabBar(Context context) {
		super(context);
	}

	public CategoryTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CategoryTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Called from onFinishInflate. It zeroes the indicator state and pushes it, which has no
	 * visible effect until setIndicatorView supplies a view. The edge drawables are loaded only
	 * once, guarded by leftEdge being null.
	 */
	public void init() {
		mHandler = new Handler();
		indicatorOffset = 0;
		indicatorWidth = 0;
		indicatorPosition = 0;
		updateIndicatorView();
		clickPending = false;
		needsInitialScroll = true;
		// Load resources
		if (leftEdge == null) {
			leftEdge = this.getResources().getDrawable(R.drawable.category_left_edge);
			rightEdge = this.getResources().getDrawable(R.drawable.category_right_edge);
		}
	}
	
	/**
	 * Looks up the row by id and takes its first child as the tab container, so the layout must
	 * already be inflated. Registering as a scroll listener makes every scroll of the row re-place
	 * the indicator.
	 */
	public void setupTabs(boolean videoEnabled) {
		// Setup view objects
		this.scrollView = (ListenableHScrollView) findViewById(R.id.category_selector);
		this.scrollView.addScrollListener(this);
		this.tabContainer = (LinearLayout) scrollView.getChildAt(0);
		this.categoryManager = CategoryManager2.getInstance();
		videoTabEnabled = videoEnabled;
		if (videoTabEnabled) {
			// The returned flag is false when no tab carries the video category name, which tells
			// the scheduler the dot could not be shown.
			VideoTipScheduler.getInstance().setChannelTabs(new VideoTipScheduler.TipShowListener() {
				@Override
				public boolean tryShowTip() {
					return setVideoCircleVisible(true);
				}
			});
			
			VideoTipScheduler.getInstance().setTipPopup(new VideoTipScheduler.TipDismissListener() {
				@Override
				public void onTipDismissed() {
					setVideoCircleVisible(false);
				}
			});
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes the registrations made in setupTabs and stops the tip timer.
		if(videoTabEnabled) {
			VideoTipScheduler.getInstance().setChannelTabs(null);
			VideoTipScheduler.getInstance().setTipPopup(null);
			VideoTipScheduler.getInstance().stopTipTimer();
		}
		if(scrollView != null) {
			scrollView.removeScrollListener(this);
		}
	}

	/**
	 * Runs at most once per init, on the first window focus gain after setupTabs has bound the
	 * manager. The zero arguments are ignored, because onScrollPositionChanged reads the index and
	 * drag offset from the manager.
	 */
	public void refreshIndicator() {
		if (needsInitialScroll && categoryManager != null) {
			needsInitialScroll = false;
			// Update the indicator
			onScrollPositionChanged(0, 0, 0, 0);
			// If the size is still not measured, try again after some time 
			if(indicatorWidth == 0) {
				// updateIndicator writes indicatorWidth inside a posted runnable, so the check
				// above sees the width from before the call; the retry runs once, a second later.
				this.postDelayed(new Runnable(){
					@Override
					public void run() {
						onScrollPositionChanged(0, 0, 0, 0);
					}
				}, 1000L);
			}
		}
	}
	
	
	/**
	 * The scroll coordinates are unused; the indicator is recomputed from the manager's settled
	 * index and drag offset, so it stays attached to its tab while the row scrolls.
	 */
	@Override
	public void onScrollPositionChanged(int l, int t, int ol, int ot) {
		if(categoryManager != null){
			updateIndicator(categoryManager.getSettledIndex(), (float)categoryManager.getDragOffset());
		}
	}
	
	/**
	 * Clears the highlights on tabs the drag passed over, then gives the drag fraction to the
	 * target tab (filling) and the start tab (draining), and finally moves the indicator. Example:
	 * moving right from 1 to 4 clears tabs 1 to 3; moving left from 4 to 1 clears tabs 3 and 4.
	 */
	protected void updateTabStates(int fromIndex, int toIndex, float offset, boolean toRight) {

		int s, e;
		if (toRight) { // 向右滑动
			s = fromIndex;
			e = toIndex - 1;
		} else { // 向左滑动
			s = toIndex + 2;
			e = fromIndex;
		}
		for (int i = s; i <= e; i++) {
			// clear the highlight of tabs between fromIndex and toIndex
			if(i < tabContainer.getChildCount()){
				LinearLayout child = (LinearLayout) tabContainer.getChildAt(i);
				CategoryTabItem childIcon = (CategoryTabItem) child.findViewById(R.id.tab_item);
				if (childIcon != null) {
					childIcon.clearHighlight();
				}
			}
		}
		
		// These two indices come from the manager, not from the arguments, so the tabs being faded
		// are chosen by the manager's own state.
		int targetIndex = categoryManager.getTargetIndex();
		int startIndex = categoryManager.getStartIndex();
		if (targetIndex >= 0 && targetIndex < tabContainer.getChildCount()) {
			LinearLayout selectedChild = (LinearLayout) tabContainer.getChildAt(targetIndex);
			CategoryTabItem selectedItem = (CategoryTabItem) selectedChild.findViewById(R.id.tab_item);

			if (selectedItem != null) {
				selectedItem.updateSelectHighlight(toRight, toIndex, offset);
			}
		}
		if (startIndex >= 0 && targetIndex < tabContainer.getChildCount()) {
			LinearLayout scrolledChild = (LinearLayout) tabContainer.getChildAt(startIndex);
			CategoryTabItem scrolledItem = (CategoryTabItem) scrolledChild.findViewById(R.id.tab_item);

			if (scrolledItem != null) {
				scrolledItem.updateScrollHighlight(toRight, toIndex, offset);
			}
		}
		updateIndicator(toIndex, offset);
		invalidate();
	}
	
	/**
	 * A negative activeCategory means the manager's current index; alpha is the drag fraction
	 * toward the next tab. The scroll position and the next tab's width are sampled now, but the
	 * active tab's left and width are read in a runnable posted to that tab. Example: left 200,
	 * scrollX 50, width 80, next width 120, alpha 0.5, margin plus padding 10 gives offset 200 and
	 * width 100.
	 */
	protected void updateIndicator(int activeCategory, float alpha) {
		
		if(categoryManager == null || tabContainer == null || tabContainer == null) return;
		// Default - impossible value
		if(activeCategory < 0) {
			activeCategory = categoryManager.getCurrentIndex();
		}
		// Validate
		View activeTab = tabContainer.getChildAt(activeCategory);
		if(activeTab == null) {
			return;
		}
		
		// Scene variables
		final int scrollX = scrollView.getScrollX();
		final View tab = activeTab;
		
		// Get next tab
		final int nextWidth;
		final int next = activeCategory + 1;
		View nextTab = tabContainer.getChildAt(next);
		// With alpha 0 the width term is exactly the active tab's width. On the last tab there is
		// no next child, so the width becomes tabWidth*(1-alpha).
		if(nextTab != null && alpha != 0) {
			nextWidth = nextTab.getWidth();
		}
		else {
			nextWidth = 0;
		}
		tab.post(new Runnable(){
			@Override
			public void run() {
				int tabWidth = tab.getWidth();
				indicatorOffset = tab.getLeft() - scrollX + tabWidth*alpha + getLeftMargin();
				indicatorWidth = (nextWidth - tabWidth)*alpha + tabWidth;
				indicatorPosition = alpha;
				updateIndicatorView();
			}
		});
	}
	
	// Left margin of Scrollview
	int getLeftMargin() {
		// The layout params are cast to margin params, so the parent must supply margin-capable
		// params. The padding is added so the offset is measured from where the tab content
		// starts.
		if(scrollView == null) return 0;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
		return params == null? 0 : params.leftMargin + scrollView.getPaddingLeft();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.init();
	}

	// 将tab位置（index处）和功能条居中
	private void scrollToTab(int index, double alpha, boolean easing) {
		// Rounds the point alpha of the way across the tab half up and subtracts two fifths of the
		// bar width, clamping only at 0. Example: left 600, width 100, alpha 0.3, bar 500 gives
		// 630 - 200 = 430.
		View tab = tabContainer.getChildAt(index);
		if (tab != null) {
			int w = tab.getWidth();
			int left = (int) (tab.getLeft() + w * alpha + 0.5) - getWidth() * 2 / 5;
			if (left < 0) { //不能越过左边界
				left = 0;
			}
			if (!easing) {
				scrollView.scrollTo(left, 0);
			} else {
				animateScrollTo(left);
			}
		}
	}

	@Override
	public void onDragStarted() { }

	/**
	 * After a click-driven switch, eases the row to the new current tab and clears any leftover
	 * click highlight. It then settles the video tip: landing on the video category records the
	 * switch and hides the dot, and landing elsewhere starts the tip timer.
	 */
	@Override
	public void onDragEnded() {
		if (clickPending) { // 如果此次手势为点击切换
			// 将进度条scrollTo到新的tab
			scrollToTab(categoryManager.getCurrentIndex(), 0, true);
		}
		clickPending = false;
		
		if (pendingIndex >= 0) { // 如果此次手势为点击切换
			// 将进入点击高亮缓冲态的item取消高亮
			CategoryTabItem item = (CategoryTabItem) tabContainer.getChildAt(pendingIndex);
			
			if (item != null) {
				item.clearHighlight();
			}
			
			pendingIndex = -1;
		}
		
		if(videoTabEnabled) {
			// 如果当前是大图视频，则重置
			if("大图视频".equals(categoryManager.getCurrentName())) {
				VideoTipScheduler.getInstance().recordSwitchTime();
				setVideoCircleVisible(false);
			} else {
				// 否则，启动计时器
				VideoTipScheduler.getInstance().startTipTimer();
			}
		}
	}

	 /**
	  * 获取视频tab
	 * @return null: 当前没有视频tab
	 */
	public CategoryTabItem getVideoTabItem(){
		 // Linear search by stored category name; with duplicate names the leftmost tab wins, and
		 // null is returned before setupTabs.
		 CategoryTabItem videoItem = null;
		 if(tabContainer != null){
			for(int i = 0; i < tabContainer.getChildCount(); i++){
				LinearLayout child = (LinearLayout) tabContainer.getChildAt(i);
				CategoryTabItem item = (CategoryTabItem) child.findViewById(R.id.tab_item);
				if(item != null && "大图视频".equals(item.getCategoryName())){
					videoItem = item;
					break;
				}
			}
		 }
		 return videoItem;
	 }
	 
	/**
	 * 设置视频红点状态
	 * @param visible false: 不显示，且重置
	 * @return true: 设置成功； false: 失败 （当前没有视频tab）
	 */
	 private boolean setVideoCircleVisible(boolean visible){
		 boolean success = false;
		 CategoryTabItem item = getVideoTabItem();
		 if(item == null){
			 success = false;
		 } else {
			 item.setDrawCircle(visible);
			 success = true;
		 }
		 return success;
	 }

	/**
	 * Called during a page drag with the index being approached and the fraction covered. During a
	 * click-driven switch the row is left for onDragEnded to scroll, but the highlights and the
	 * indicator still follow the drag.
	 */
	@Override
	public void onDragProgress(int activeIndex, double alpha) {
		View activeTab = tabContainer.getChildAt(activeIndex);
		if (activeTab != null) {
			if (!clickPending) {
				scrollToTab(activeIndex, alpha, false);
			}
			updateTabStates(categoryManager.getCurrentIndex(), activeIndex, (float)alpha, categoryManager.isLeftToRight());
		}
	}

	/**
	 * Acts only when the manager already reports index as current; init(true) measures the tab and
	 * spreads its highlight over its full width.
	 */
	@Override
	public void onPageSelected2(int index) {
		// Fully highlight the current tab
		if(index == CategoryManager2.getInstance().getCurrentIndex()) {
			LinearLayout child = (LinearLayout) tabContainer.getChildAt(index);
			CategoryTabItem childTab = (CategoryTabItem)child.findViewById(R.id.tab_item);
			if(childTab != null){
				childTab.init(true);
			}
		}
		if (index == 0) {
			resetScroll();
		}
	}
	
	/**
	 * Places the indicator on tab 0 with no drag fraction, using the scroll offset at the time of
	 * the call.
	 */
	public void resetScroll() {
		// Ensure the first one is always visible
		scrollView.smoothScrollTo(0,0);
		// Sliding indicators
		updateIndicator(0,0);
	}
	
	/**
	 * TabClickListener uses it to detect a click on the tab that is already current.
	 */
	public CategoryTabItem getCurrentItem() {
		LinearLayout child = (LinearLayout) tabContainer.getChildAt(categoryManager.getCurrentIndex());
		CategoryTabItem childTab = (CategoryTabItem)child.findViewById(R.id.tab_item);
		assert(childTab.isCurrent());
		return childTab;
	}

	/**
	 * Precondition: both from and to are existing child indices; the current flag moves from the
	 * old tab to the new one.
	 */
	@Override
	public void onPageChanging(int from, int to) {
		CategoryTabItem fromTab = (CategoryTabItem) ((LinearLayout)tabContainer.getChildAt(from)).findViewById(R.id.tab_item);
		if (fromTab != null) {
			fromTab.setIsCurrent(false);
			((CategoryTabItem)((LinearLayout)tabContainer.getChildAt(to)).findViewById(R.id.tab_item)).setIsCurrent(true);
		}
	}
	
	/**
	 * Closes the tips the bar may be showing: the read task popup and the video tab's dot.
	 */
	public void dismissTips() {
		if (readTaskPopup != null && readTaskPopup.isShowing()) {
			readTaskPopup.dismiss();
		}
		if (videoTabEnabled) {
			VideoTipScheduler.getInstance().dismissTip();
		}
	}

	// 阅读任务
	public void setReadTaskNum(int count) {
		// No effect until the read-task tab has been inserted, because that insertion binds
		// readTaskText.
		if(this.readTaskText == null)
			return;
		this.readTaskText.setText(String.valueOf(count));
	}

	/**
	 * Hides the counter and swaps the badge to the finished image; each step is skipped if the
	 * read-task tab was never inserted.
	 */
	public void showReadTaskFinished() {
		if(this.readTaskText != null)
			this.readTaskText.setVisibility(GONE);
		if(this.readTaskBg != null) {
			readTaskBg.setBackground(getResources().getDrawable(R.drawable.read_task_finish));
			readTaskBg.setBackgroundResource(R.drawable.read_task_finish);
			readTaskBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.read_task_finish));
		}
	}
	
	/**
	 * Only the first call builds the popup from the inflated content; later calls show the
	 * existing popup again, anchored to the root view.
	 */
	public void showReadTaskPopup() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_read_task_layout, null);
		if(readTaskPopup == null) {
			readTaskPopup = new ReadTaskPopup(getContext(), contentView);
			readTaskPopup.anchorTo(getRootView()).showNearView(getRootView());
		} else {
			readTaskPopup.anchorTo(getRootView()).showNearView(getRootView());
		}
	}
	
	/**
	 * Only subscribed channels get a tab. A tab's number is the child count before insertion, so
	 * it equals the tab's index only when tabs are appended in order; CategoryTabItem compares it
	 * with the active index to shape its highlight.
	 */
	@Override
	public void onChannelInserted(Channel c, int position) {
		if (!c.isSubscribed() || tabContainer == null) return;
		// Create new tab from channel
		LinearLayout child = (LinearLayout)((LayoutInflater)this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_tab_item, null);
		final CategoryTabItem item = (CategoryTabItem) child.findViewById(R.id.tab_item);
		
		// 阅读任务
		if(TextUtils.equals(c.getName(), "推荐")) {
			this.readTaskText = (TextView) child.findViewById(R.id.read_task_tv);
			this.readTaskBg = (ImageView) child.findViewById(R.id.read_task_bg);
			View wrapper = (View) child.findViewById(R.id.read_task_wrapper);
			wrapper.setVisibility(VISIBLE);
			wrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showReadTaskPopup();
					// A tap shows the popup and closes it 20 seconds later if it is still open;
					// clearHandler cancels that timer.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(readTaskPopup != null && readTaskPopup.isShowing()) {
								readTaskPopup.dismiss();
							}
						}
					}, 20*1000);
				}
			});
		}
		
		item.setNumber(tabContainer.getChildCount());
		item.setText(c.getShortName());
		item.setCategoryName(c.getName());
		child.setOnClickListener(new TabClickListener());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tabContainer.addView(child, position, params);
		
		// Reset indicator if this is first child
		if(tabContainer.getChildCount() == 1) {
				indicatorOffset = 0;	
				indicatorWidth = item.getWidth();
				updateIndicatorView();
				item.init(true);
		}
	}

	/**
	 * With deleteLater the first tab view is kept and added back; otherwise the row is emptied.
	 */
	@Override
	public void onChannelsReset(boolean deleteLater) {
		if (deleteLater) {
			View first = tabContainer.getChildAt(0);
			tabContainer.removeAllViews();
			tabContainer.addView(first);
		}else {
			tabContainer.removeAllViews();
		}
	}

	/**
	 * Only the shown text changes. The stored category name keeps oldName, so name lookups such as
	 * getVideoTabItem still match the old name.
	 */
	@Override
	public void onChannelUpdated(String oldName, String newName, int index){
		CategoryTabItem tab = (CategoryTabItem) ((LinearLayout) tabContainer.getChildAt(index)).findViewById(R.id.tab_item);
		
		// Update tab
		tab.setText(newName);
	}
	
	/**
	 * Handles a tab tap: drops the tab's name from the configured set of new categories, asks the
	 * manager to switch to the tab's position, and marks the switch as click-driven for the drag
	 * callbacks.
	 */
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout child = (LinearLayout) v;
			CategoryTabItem item = (CategoryTabItem) child.findViewById(R.id.tab_item);
			Set<String> channelStrs = AppConfig.getInstance().getStringSet(ConfigKey.Conf_Category_New);
			// The set is written back only when it held the name, so repeated clicks don't rewrite
			// the config.
			if(channelStrs != null && !channelStrs.isEmpty()){
				if(channelStrs.contains(item.getCategoryName())){
					channelStrs.remove(item.getCategoryName());
					AppConfig.getInstance().setStringSet(ConfigKey.Conf_Category_New, channelStrs);
				}
			}
			int pos = tabContainer.indexOfChild(v);
			// 点击switch到对应位置
			categoryManager.notifyPageSelected(pos);
			// 等待点击切换
			clickPending = true;
			// Identity check against the manager's current tab after the switch request; when it
			// matches, a refresh action is reported.
			if( getCurrentItem() == item ){
				PbiReporter.pingNewsRefreshAction(false, 3); //二次点击刷新
			}
		}
	}

    /**
     * Animates the row's scroll over 200 ms and re-places the indicator on every frame from the
     * manager's current index. Before Honeycomb it falls back to smoothScrollTo without per-frame
     * indicator updates.
     */
    private void animateScrollTo(int scrollPos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator anim = ValueAnimator.ofInt(scrollView.getScrollX(), scrollPos);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        scrollView.scrollTo(val, 0);
                        updateIndicator(-1, 0);
                    }
                }
            });
            anim.start();
        } else {
            // Animators require Android 3.0+
            scrollView.smoothScrollTo(scrollPos, 0);
        }
    }
    
	/**
	 * Focus gain triggers the one-time indicator placement; once needsInitialScroll is cleared,
	 * focus changes do nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus) {
			refreshIndicator();
		}
	}
	
	/**
	 * The IndicatorView lives outside this view; until it is set, the indicator values are
	 * computed but not shown.
	 */
	public void setIndicatorView(IndicatorView indicator) {
		indicatorView = indicator;
	}
	
	public void setIndicatorVisibility(int visibility) {
		if(indicatorView != null)
			indicatorView.setVisibility(visibility);
	}
	
	// Set indicator's position and size in CategoryTabBar, the IndicatorView follows it
	private void updateIndicatorView() {
		if(indicatorView != null) {
			indicatorView.setIndicatorPosition(indicatorOffset, indicatorWidth, indicatorPosition);
		}
	}
	
	/**
	 * A null token removes every pending callback and message, including the popup auto-dismiss.
	 */
	public void clearHandler() {
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
