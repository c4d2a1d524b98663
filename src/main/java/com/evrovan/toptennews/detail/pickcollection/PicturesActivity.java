/*
 * Full-screen image gallery with comments. It shows each picture of an article in a ViewPager,
 * plus one extra page of related collections. loadPictures takes the image list from the "img_ary"
 * intent extra when it parses, and otherwise sends a ContentRequest whose result reaches onEvent
 * on the main thread. Both paths fill beautyItem.images and then call showPictures to attach the
 * adapter. Tapping a picture fades the info panel and top bar in or out; the hiding and showing
 * flags block a second toggle while one is running. infoHidden and wasInfoHidden carry that state
 * across a visit to the related page.
 */
package com.evrovan.toptennews.detail.pickcollection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.base.ui.animation.PageTransformer;
import com.evrovan.toptennews.base.ui.view.PinchToZoomDraweeView;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.statusbar.FullScreenUtils;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.common.ui.viewgroup.BlackableLinearLayout;
import com.evrovan.toptennews.common.ui.viewgroup.BottomScrollViewVertical;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.media.ImageSaver;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturesActivity extends DetailCommentActivity implements
		ViewPager.OnPageChangeListener, StatusBarOwner {

	/**
	 * Callback type for the content request, so the EventBus subscriber below receives only this
	 * screen's results.
	 */
	private static class PictureEvent extends JsonCallback {

	}

	private static final String TAG = PicturesActivity.class.getSimpleName();

	private ViewPager viewPager;
	private BottomScrollViewVertical infoWrapper;
	private TextView titleText;
	private TextView countText;
	private TextView countTextLower;
	private View lowerControl;
	private StateImageButton backButton;
	private View rightControl;
	private View topBar;

	private ImageView infoBg;

	private View saveButton; // 保存图片

	private int selectedIndex;
	private PictureAdapter adapter;
	private int infoHeight;
	private int bottomBarHeight;

	private BeautyItem beautyItem = new BeautyItem();

	long startTime = 0;

	/**
	 * Related collections for the last pager page; null or empty means that page is not added.
	 */
	private BeautyItem[] relatedItems;

	/**
	 * currentIndex is the selected page, and previousIndex is the one selected before it; the
	 * title animation direction and the return from the related page both compare them.
	 */
	private int currentIndex = 0;
	private int previousIndex = 0;

	private boolean infoHidden = false;
	/**
	 * Panel state saved on entering the related page, restored on leaving it.
	 */
	private boolean wasInfoHidden = false;

	/**
	 * True only while a hide or show animation runs, so toggleControls can ignore taps.
	 */
	private boolean showing, hiding;

	/**
	 * With true the title slides in from one width to the left (fromX -1), otherwise from the
	 * right. It moves over 500 ms and fades in over 2000 ms, both under a deceleration factor of
	 * 4.
	 */
	private void animateTitleText(boolean increasePageIdx) {
		int direction = increasePageIdx ? -1 : 1;
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, direction, // fromX type and fromX
															// value
				Animation.RELATIVE_TO_SELF, 0, // toX type and toX value
				Animation.RELATIVE_TO_SELF, 0, // fromY type and fromY value
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(2000);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new DecelerateInterpolator(4.0f));
		titleText.startAnimation(animationSet);
	}

	private void animateTitleIfChanged() {
		if (currentIndex != previousIndex) {
			// Moving to a lower page index passes true, so the text enters from the left.
			if (previousIndex > currentIndex) {
				animateTitleText(true);
			} else {
				animateTitleText(false);
			}
		}
	}

	/**
	 * Returns an empty string when there are no images; otherwise index must be in range, which
	 * callers check first.
	 */
	private String getItemContent(int index) {
		String content = "";
		if (beautyItem.images != null && beautyItem.images.size() != 0) {
			content = beautyItem.images.get(index).content;
		}
		return content;
	}

	/**
	 * One-based counter, e.g. index 2 of 10 images gives "3/10".
	 */
	private String getCountText(int index) {
		String result = "";
		if (beautyItem.images != null && beautyItem.images.size() != 0) {
			result = String.format("%d/%d", index + 1, beautyItem.images.size());
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (beautyItem.images != null) {

			// Reaching the last picture records the enter event, whether or not a related page
			// follows.
			if (position == beautyItem.images.size() - 1) {
				trackEnterEvent();
			}
			previousIndex = currentIndex;
			currentIndex = position;
			// Positions below the image count are picture pages; the only page past them is the
			// related page.
			if (beautyItem.images.size() > position) {
				titleText.setText(getItemContent(position));
				countText.setText(getCountText(position));
				countTextLower.setText(getCountText(position));
				animateTitleIfChanged();
				// Coming back from the related page (index equal to the image count) restores the
				// panel state saved on the way in.
				if (previousIndex == beautyItem.images.size()) {
					if (wasInfoHidden) {
						hideControls(false);
					} else {
						showControls(false);
					}
				}
			} else {
				// 推荐图组
				wasInfoHidden = infoHidden;
				hideControls(true);
				backButton.setVisibility(View.VISIBLE);
				ScreenUtils.setAlpha(backButton, 1.0f);
				if (infoHidden && Build.VERSION.SDK_INT >= 19) {
					FullScreenUtils.showStatusBar(this);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A nonzero selectedIndex triggers onPageSelected through setCurrentItem. Page 0 is already
	 * current after setAdapter, so it is selected by hand to fill the title and counter.
	 */
	protected void showPictures() {
		setControlsVisible(true, true);
		viewPager.setAdapter(adapter);
		if (selectedIndex != 0) {
			viewPager.setCurrentItem(selectedIndex, true);
		} else {
			onPageSelected(viewPager.getCurrentItem());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SkinBinder.removeListener(this);
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		// Picks this screen's layout and turns comments on for the base class.
		this.commentLayout = R.layout.activity_pictures;
		this.commentsEnabled = true;
	}

	@Override
	protected void initCommentViews() {
		super.initCommentViews();
		((BlackableLinearLayout) commentView.getTopBar()).setInBlack(true);
		viewPager = (ViewPager) this.findViewById(R.id.vp);

		adapter = new PictureAdapter(this);
		viewPager.setOnPageChangeListener(this);
		if (Build.VERSION.SDK_INT >= 11) {
			viewPager.setPageTransformer(true, new PageTransformer());
		}

		// Returns false so the pager still handles every touch. On lift or cancel it re-enables
		// dragging of the info panel.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						|| (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					infoWrapper.setEnableDrag(true);
				}
				return false;
			}
		});

		// The info panel takes 37% of the activity height: 1920 px gives 710. Its fixed height
		// leaves out the bottom bar.
		infoHeight = (int) (ScreenUtils.getActivityHeight(this) * 0.37f);
		bottomBarHeight = getResources().getDimensionPixelSize(
				R.dimen.bottom_bar_height);

		infoWrapper = (BottomScrollViewVertical) this
				.findViewById(R.id.pic_info_wrapper);
		infoWrapper.init();
		infoWrapper.setFixedHeight(infoHeight - bottomBarHeight);
		titleText = (TextView) this.findViewById(R.id.pic_info_text);
		countText = (TextView) this.findViewById(R.id.pic_info_count);
		countTextLower = (TextView) this
				.findViewById(R.id.pic_info_count_lower);
		infoBg = (ImageView) this.findViewById(R.id.pic_info_bg);

		saveButton = this.findViewById(R.id.save_pic);

		lowerControl = this.findViewById(R.id.lower_control);
		// Everything stays hidden until pictures arrive and showPictures shows them.
		setControlsVisible(false, false);
		backButton = commentView.getBackButton();
		backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_btn_light));
		rightControl = commentView.getMoreButton();
		rightControl.setVisibility(View.INVISIBLE);

		topBar = commentView.getTopBar();

		// Page to open first; 0 when the extra is missing.
		selectedIndex = getIntent().getIntExtra("selectIdx", 0);

		SkinBinder.addListener(this);
		startTime = System.currentTimeMillis();
		loadPictures();

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The range check avoids saving when nothing has loaded yet.
				if (currentIndex >= 0 && currentIndex < beautyItem.images.size()) {
					String url = beautyItem.images.get(currentIndex).imageUrl;
					ImageSaver.saveImage(url, PicturesActivity.this);
				}
			}
		});

		trackCommentView();

		markStartTime();
	}

	protected void clearNotes() {
		beautyItem.notes.clear();
	}

	protected void clearImages() {
		beautyItem.images.clear();
	}

	protected void addImage(BeautyItem.ImageEntry image) {
		beautyItem.images.add(image);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PictureEvent event) {
		// State 16 only reports a failed result with code 1. State 8 reports code 0 and still
		// parses mResult when present.
		if (event == null) {
			return;
		} else if (event.state == 16) {
			PbiReporter.pingGetContentResult(false, getOriginalUrl(), 1);
		} else if (event.mResult != null) {
			// 上报此请求结果
			if (event.state == 8) {
				PbiReporter.pingGetContentResult(false, getOriginalUrl(), 0);
			}

			JSONObject obj = (JSONObject) event.mResult;
			// Cleared first so a repeated result replaces the list instead of appending to it.
			beautyItem.images.clear();
			try {
				// Only the first entry of "url_info" is read. Its "image_info" gives the pictures
				// and its "similar_url" gives the related items; "cont_trans" becomes the share
				// text.
				JSONArray items = obj.optJSONArray("url_info");
				setShareText(obj.optString("cont_trans"));

				if (items != null && items.length() > 0) {
					final JSONObject picList = items.getJSONObject(0);
					if (picList != null) {
						items = picList.optJSONArray("image_info");
						if (items != null) {
							for (int i = 0; i < items.length(); ++i) {
								JSONObject itemObj = items.getJSONObject(i);
								BeautyItem.ImageEntry entry = new BeautyItem.ImageEntry();
								entry.imageUrl = itemObj.optString("url");
								entry.content = itemObj.optString("content");
								// Entries without a URL are dropped, so the counter shows only
								// displayable images.
								if (entry.imageUrl.length() > 0) {
									addImage(entry);
								}
							}

							// 处理推荐图集数据
							JSONArray relatedImages = picList
									.optJSONArray("similar_url");
							if (relatedImages != null
									&& relatedImages.length() > 0) {
								List<BeautyItem> tmp = new LinkedList<BeautyItem>();
								for (int i = 0; i < relatedImages.length(); ++i) {
									JSONObject imgObj = relatedImages
											.getJSONObject(i);
									BeautyItem item = (BeautyItem) NewsParserRegistry
											.getInstance().parseItem(
													"图集",
													imgObj, NewsParser.LIST_NAME,
													1);
									if (item != null) {
										tmp.add(item);
									}
								}
								// relatedItems is replaced only when at least one related item
								// parsed, so a bad list keeps any earlier value.
								if (!tmp.isEmpty()) {
									relatedItems = new BeautyItem[tmp.size()];
									relatedItems = tmp.toArray(relatedItems);
								}
							}
							// 图片详情显示图片
							showPictures();

						}
					}
				}

			} catch (JSONException e) {

			}

		}
	}

	/**
	 * The intent path sets no captions, so titles are empty. An unparseable extra falls through to
	 * the network request; a valid but empty array still counts as success and shows an empty
	 * pager.
	 */
	protected void loadPictures() {
		boolean success = false;
		{
			String imageArray = getIntent().getStringExtra("img_ary");
			if (!TextUtils.isEmpty(imageArray)) {
				try {
					JSONArray a = new JSONArray(imageArray);
					for (int i = 0; i < a.length(); ++i) {
						JSONObject obj = a.getJSONObject(i);
						BeautyItem.ImageEntry entry = new BeautyItem.ImageEntry();
						entry.imageUrl = obj.optString("url");
						entry.content = "";
						if (entry.imageUrl.length() > 0) {
							addImage(entry);
						}
					}
					showPictures();
					success = true;
				} catch (JSONException e1) {
				}
			}
		}

		if (!success) {
			// The refer type is "default" when there is no refer and "about" otherwise. The tag is
			// 0 when there is no news item.
			ContentRequest request = new ContentRequest()
					.buildContentRequest(
							this,
							getOriginalUrl(),
							"图集",
							SeNewsApplication.getTabContent(),
							TextUtils.isEmpty(getRefer()) ? "default"
									: "about",
							getRefer(),
							getChannelId(),
							getTopicId(),
							getLeftLabel(),
							getRightLabel(),
							 getNewsItem() == null ? 0 : getNewsItem().tag);

			PictureEvent event = new PictureEvent();
			event.setFlags(24);
			new BaseRequest(request, event)
					.sendAsyncAutoWithPolicy(1);
		}
	}

	/**
	 * The second flag only matters when controls are hidden; showing the panel always hides
	 * lowerControl.
	 */
	public void setControlsVisible(boolean controlsVisible,
			boolean lowControlctrlsVisible) {
		if (controlsVisible) {
			infoBg.setVisibility(View.VISIBLE);
			infoWrapper.setVisibility(View.VISIBLE);
			lowerControl.setVisibility(View.INVISIBLE);
		} else {
			infoBg.setVisibility(View.INVISIBLE);
			infoWrapper.setVisibility(View.INVISIBLE);
			if (lowControlctrlsVisible) {
				lowerControl.setVisibility(View.VISIBLE);
			} else {
				lowerControl.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public StatusBarMode getStatusBarStyle() {
		return StatusBarMode.status_bar_color_full_screen;
	}

	@Override
	public int getColor() {
		// Opaque black status bar colour.
		return 0xff000000;
	}

	@Override
	public int getFullScreenColor() {
		// Zero, a fully transparent colour, for full-screen mode.
		return 0;
	}

	@Override
	protected boolean isCommentButtonEnabled(View commentButton) {
		// The superclass result is ignored: the button always opens the comment list and reports
		// enabled.
		super.isCommentButtonEnabled(commentButton);
		openCommentList();
		return true;
	}

	@Override
	public void popSubPage() {
		// Depths 1 and 2 both dismiss the composer; other depths do nothing.
		if (subPageDepth == 1) {
			dismissComposer();
		} else if (subPageDepth == 2) {
			dismissComposer();
		}
	}

	@Override
	public void onShow() {
		// With no images only the superclass action runs, because the range check below then
		// fails.
		if (beautyItem.images == null || beautyItem.images.size() <= 0) {
			super.onShow();
		}

		// 直接跳转到举报
		if (currentIndex >= 0 && currentIndex < beautyItem.images.size()) {
			// Opens the report screen for the picture now on screen and stores the news item as
			// the pending share.
			String url = beautyItem.images.get(currentIndex).imageUrl;
			Intent intent = new Intent(PicturesActivity.this, JuBaoActivity.class);
			intent.putExtra(JuBaoActivity.EXTRA_URL, url);

			SeNewsApplication.setPendingShare(getNewsItem());
			startActivity(intent);
			PicturesActivity.this.overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void onStatusBarChanged() {
		super.onStatusBarChanged();
		// Skins are applied again to the whole window after the status bar changes.
		SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
	}

	@Override
	public void onCommentHidden() {
		// Back first closes any open sub-page and only then leaves the screen with a slide.
		if (subPageDepth >= 1) {
			this.popSubPage();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
	}

	@Override
	protected void onCommentCountUpdated(int count) {
		super.onCommentCountUpdated(count);
		// Every comment count update opens the comment list again.
		openCommentList();
	}

	/**
	 * Fades the panel, its background and the top bar (and the back button unless it is kept) from
	 * 1 to 0 over 200 ms. The status bar hides only in the normal case. When the fade ends the
	 * views are made invisible, and lowerControl is shown only if the back button was not kept.
	 */
	private void hideControls(final boolean keepBackButton) {
		com.nineoldandroids.animation.AnimatorSet player = new com.nineoldandroids.animation.AnimatorSet();
		Set<com.nineoldandroids.animation.Animator> animatorSet = new HashSet<com.nineoldandroids.animation.Animator>();
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(infoWrapper, "alpha", 1.0f, 0.0f));
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
				infoBg, "alpha", 1.0f, 0.0f));
		if (!keepBackButton) {
			animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
					backButton, "alpha", 1.0f, 0.0f));
		}
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
				topBar, "alpha", 1.0f, 0.0f));
		player.playTogether(animatorSet);
		player.setDuration(200);
		player.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				hiding = true;
				if (!keepBackButton && Build.VERSION.SDK_INT >= 19) {
					FullScreenUtils.hideStatusBar(PicturesActivity.this);
				}
			}

			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

			}

			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				hiding = false;
				setControlsVisible(false, !keepBackButton);

				if (!keepBackButton) {
					backButton.setVisibility(View.INVISIBLE);
				}
				infoBg.setVisibility(View.INVISIBLE);
				topBar.setVisibility(View.INVISIBLE);
			}
		});
		player.start();

		// Set when the fade starts, not when it ends, so onPageSelected saves the intended state
		// even mid-animation.
		infoHidden = true;
	}

	/**
	 * Reverse of hideControls. Views become visible when the fade starts so the rising alpha can
	 * be seen, and the status bar always comes back on API 19 and up.
	 */
	private void showControls(final boolean keepBackButton) {
		com.nineoldandroids.animation.AnimatorSet player = new com.nineoldandroids.animation.AnimatorSet();
		Set<com.nineoldandroids.animation.Animator> animatorSet = new HashSet<com.nineoldandroids.animation.Animator>();
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(infoWrapper, "alpha", 0.0f, 1.0f));
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
				infoBg, "alpha", 0.0f, 1.0f));
		// An already visible back button is not faded from 0, so it does not flash.
		if (!keepBackButton && backButton.getVisibility() != View.VISIBLE) {
			animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
					backButton, "alpha", 0.0f, 1.0f));
		}
		animatorSet.add(com.nineoldandroids.animation.ObjectAnimator.ofFloat(
				topBar, "alpha", 0.0f, 1.0f));
		player.playTogether(animatorSet);
		player.setDuration(200);
		player.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				showing = true;
				setControlsVisible(true, true);
				if (!keepBackButton) {
					backButton.setVisibility(View.VISIBLE);
				}
				infoBg.setVisibility(View.VISIBLE);
				topBar.setVisibility(View.VISIBLE);

				if (Build.VERSION.SDK_INT >= 19) {
					FullScreenUtils.showStatusBar(PicturesActivity.this);
				}
			}

			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

			}

			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				showing = false;
			}
		});
		player.start();
		infoHidden = false;
	}

	private void toggleControls() {
		// Taps during a running fade are ignored; otherwise the panel's visibility decides the
		// direction.
		if (hiding || showing) {
			return;
		}
		if (infoWrapper.getVisibility() == View.VISIBLE) {
			hideControls(false);
		} else {
			showControls(false);
		}
	}

	class PictureAdapter extends PagerAdapter {
		Activity activity;

		public PictureAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Image count plus one page when related items exist: 8 images and related items give
			// 9 pages, and page 8 is the related page.
			int size = beautyItem.images.size();

			// 增加推荐图集

			if (relatedItems != null && relatedItems.length != 0) {
				size++;
			}
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View result = null;
			// With no images no page is built.
			if (beautyItem.images.size() == 0) {
				return null;
			}

			if (position == beautyItem.images.size()) {
				// 推荐图集
				result = View.inflate(activity,
						R.layout.relative_pics_group_layout, null);
				((RelativePicsGroup) result).setNewsPics(relatedItems, getOriginalUrl());
				container.addView(result);
			} else {

				result = View.inflate(activity,
						R.layout.pic_collection_item_layout, null);
				BeautyItem.ImageEntry item = beautyItem.images.get(position);
				PinchToZoomDraweeView img = (PinchToZoomDraweeView) result.findViewById(R.id.img);
				
				// Fresco loads the picture and plays animated images. ImageLoadListener
				// repositions it once it is set, and a tap toggles the controls.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.imageUrl)).build();
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setAutoPlayAnimations(true)
						.setControllerListener(new ImageLoadListener(img))
						.build();
				
				img.setController(controller);
				
				img.setPTDOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleControls();
					}
				});
				container.addView(result);
			}

			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Each page's object is its root view, which matches the identity check in
			// isViewFromObject.
			container.removeView((View) view);
		}

		public class ImageLoadListener extends BaseControllerListener<ImageInfo> {
			private PinchToZoomDraweeView view;
			public ImageLoadListener(PinchToZoomDraweeView view) {
				this.view = view;
			}
			/**
			 * Only landscape images are moved. Scaled to the visible width, the image is centred,
			 * and any overlap with the info panel is pushed upward. For width 1080, height 1920,
			 * info 710 and a 2000x1000 image: scale 0.54 gives height 540, and 270 + 710 - 960 =
			 * 20, so the image moves up 20 px. Offsets of 0 or less leave it as is.
			 */
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo,
					Animatable anim) {
				if (imageInfo != null) {
					int imageHeight = imageInfo.getHeight();
					int imageWidth = imageInfo.getWidth();
					int visibleHeight = ScreenUtils
							.getActivityHeight(PicturesActivity.this);
					int visibleWidth = ScreenUtils.getScreenWidth(PicturesActivity.this);
					if (imageWidth > imageHeight && visibleHeight > 0
							&& visibleWidth > 0) {
						// 按可见宽度缩放图片
						float scale = visibleWidth * 1.0f / imageWidth;
						// 缩放之后的高度
						int scaledHeight = Math.round(imageHeight * scale);

						// 偏移量 = 缩放后图片高度的一半 + 信息区高度 - 可见高度的一半
						int offsetHeight = Math.round(scaledHeight / 2.0f
								+ PicturesActivity.this.infoHeight
								- visibleHeight / 2);

						if (offsetHeight > 0) {
							view.setVerticalOffset(-offsetHeight);
						}
					}
				}
			}
		}
	}
}
