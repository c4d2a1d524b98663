/*
 * Shows a swipeable gallery of the image URLs passed in the starting intent, with a counter and
 * caption per image, a save button and the comment bar inherited from the parent activity. When
 * the "animate" extra is on, the page for the opening index measures where its image lands on
 * screen, compares that with the thumbnail rectangle stored by putLocationExtras, and grows the
 * image out of the thumbnail; leaving runs the same transform in reverse before finishing. Tapping
 * an image fades the caption, save button, back button and comment bar in or out as one overlay.
 * initCommentViews fills imageUrls, selectedIndex and animateEnter before creating the adapter,
 * because the adapter reads those fields directly.
 */
package com.evrovan.toptennews.detail.beauty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.PinchToZoomDraweeView;
import com.evrovan.toptennews.comment.ui.CommentBar;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.statusbar.FullScreenUtils;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.jubao.JuBaoActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.media.ImageSaver;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;

public class BeautyDetailActivity extends DetailCommentActivity implements ViewPager.OnPageChangeListener,
    StatusBarOwner {

  /**
   * Inflates one page per URL and tags it with getTagForPosition so findPageViewAt can find it by
   * index later; it reads the activity's fields, so imageUrls must already be set when the pager
   * first asks for a count.
   */
  class PicPagerAdapter extends PagerAdapter {
    Activity activity;

    public PicPagerAdapter(Activity activity) {
      this.activity = activity;
    }

    @Override
    public int getCount() {
      // A missing "images_url" extra leaves imageUrls null and this call throws.
      return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Fires when the last page is built; ViewPager also builds neighbouring pages offscreen, so
      // this can run one page before the user actually sees the last image.
      if (position == imageUrls.length-1) {
        trackEnterEvent();
      }
      View view = View.inflate(
              activity, R.layout.pic_collection_item_layout, null);
      final PinchToZoomDraweeView img = (PinchToZoomDraweeView) view.findViewById(R.id.img);
      // Only the first build of the opening page is wired for the enter animation; once pinchView
      // is set, rebuilds of that page and every other page skip this block.
      if (animateEnter && selectedIndex == position && pinchView == null) {
        pageBackground = view.findViewById(R.id.bk);
        pinchView = img;
        pinchView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            // The listener removes itself so the measurement and animation happen once, after
            // layout has given the image its real screen position and size.
            pinchView.getViewTreeObserver().removeOnPreDrawListener(this);
            int[] location = new int[2];
            pinchView.getLocationOnScreen(location);
            computeTransform(location[0], location[1], pinchView.getWidth(), pinchView.getHeight());
            playEnterAnimation();
            return true;
          }
        });
      }
      img.setImageURI(Uri.parse(imageUrls[position]));
      img.setPTDOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleOverlay();
        }
      });

      // The tag must match what findPageViewAt builds, or the exit animation cannot find the page
      // and the activity just finishes.
      view.setTag(getTagForPosition(position));
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
      container.removeView((View) view);
    }
  }

  private ViewPager viewPager;
  private PicPagerAdapter adapter;
  /**
   * Index the gallery was opened at ("selectIdx"); the enter and exit transforms are measured for
   * this image only.
   */
  private int selectedIndex;
  private String[] imageUrls;
  private String[] imageDescriptions;
  private CommentBar commentBar;
  private StateImageButton backButton;
  private View savePicButton;
  private TextView descriptionView;
  private boolean animateEnter;
  /**
   * Last page reported to onPageSelected; save, report and the exit fade all use it.
   */
  private int currentIndex;
  /**
   * Thumbnail rectangle in screen pixels, filled by logOldLocation from the intent extras.
   */
  private int height;
  private int width;
  private int locationX;
  private int locationY;
  /**
   * Translation and uniform scale that put the full-size image over the thumbnail, set by
   * computeTransform and played forward on entry and backward on exit.
   */
  private float startTranslateX;
  private float startTranslateY;
  private float startScale;
  private float startScaleY;
  private PinchToZoomDraweeView pinchView;
  private View pageBackground;
  /**
   * Each flag is true only while its toggle animation runs, so taps during a fade are ignored.
   */
  private boolean overlayHiding;
  private boolean overlayShowing;
  long startTime2 = 0L;

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Set before the early return so save and report follow the current page even when there are
    // no descriptions.
    currentIndex = position;
    // With no descriptions, the counter text is left unchanged.
    if (imageDescriptions == null || imageDescriptions.length <= 0) {
      return;
    }
    // Clamping lets a shorter descriptions array reuse its last entry, e.g. 3 descriptions on page
    // index 5 read index 2.
    String description = imageDescriptions[Math.min(position, imageDescriptions.length - 1)];
    if (!TextUtils.isEmpty(description)) {
      String text = String.format("%d/%d   %s", position + 1, imageUrls.length, description);
      SpannableString spannableString = new SpannableString(text);
      // The size span covers the first five characters, e.g. "3/12 " in "3/12   caption", so the
      // counter is drawn at a different size from the caption.
      spannableString.setSpan(new AbsoluteSizeSpan(50), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      descriptionView.setText(spannableString);
    } else {
      String text = String.format("%d/%d", position + 1, imageUrls.length);
      descriptionView.setText(text);
    }
    // Resets scrolling so a long caption read on the previous page does not open scrolled down.
    descriptionView.scrollTo(0, 0);

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Pairs with the addListener call in initCommentViews.
    SkinBinder.removeListener(this);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    // Both fields belong to the parent; they choose this screen's layout and turn comments on once
    // the parent has read its own extras.
    commentLayout = R.layout.activity_beauty_detail;
    commentsEnabled = true;
  }

  @Override
  protected void initCommentViews() {
    super.initCommentViews();
    animateEnter = getIntent().getBooleanExtra("animate", true);
    selectedIndex = getIntent().getIntExtra("selectIdx", 0);
    imageUrls = getIntent().getStringArrayExtra("images_url");
    imageDescriptions = getIntent().getStringArrayExtra("images_content");
    // Must run here, since computeTransform later reads the thumbnail rectangle it stores.
    logOldLocation();

    commentBar = commentView.getCommentBar();
    commentBar.setInBlack(true);

    viewPager = (ViewPager) findViewById(R.id.vp);
    adapter = new PicPagerAdapter(this);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);

    descriptionView = (TextView) findViewById(R.id.txt);
    descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

    savePicButton = findViewById(R.id.save_pic);

    backButton = commentView.getBackButton();
    backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_btn_light));
    commentView.getMoreButton().setVisibility(View.INVISIBLE);
    SkinBinder.addListener(this);
    startTime2 = System.currentTimeMillis();

    // Called by hand so currentIndex and the caption match the opening index before any swipe.
    onPageSelected(selectedIndex);
    // Overlay views start hidden so playEnterAnimation can reveal and fade them in with the image.
    if (animateEnter) {
      commentBar.setVisibility(View.INVISIBLE);
      setOverlayVisible(false);
      backButton.setVisibility(View.INVISIBLE);
    }

    ScreenUtils.sendRequest(this,
        getOriginalUrl(), "小呆萌",
        getStartTypeName(),
        getRefer(),
        getChannelId(), getTopicId(), getExtraInfo(), getRightLabel(), getNewsItem());

    savePicButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guards against an index outside the URL array, e.g. when the array is empty.
        if (currentIndex >= 0 && currentIndex < imageUrls.length) {
          ImageSaver.saveImage(imageUrls[currentIndex], BeautyDetailActivity.this);
        }
      }
    });

    trackCommentView();
    markStartTime();
  }


  @Override
  public StatusBarMode getStatusBarStyle() {
    return StatusBarMode.status_bar_color_full_screen;
  }

  @Override
  public int getColor() {
    // Opaque black status bar colour; the full-screen colour below is fully transparent.
    return 0xFF000000;
  }

  @Override
  public int getFullScreenColor() {
    return 0;
  }

  private static String TAG = BeautyDetailActivity.class.getSimpleName();

  @Override
  protected boolean isCommentButtonEnabled(View v) {
    // The parent's result is ignored: the comment list always opens and the button is reported as
    // enabled.
    super.isCommentButtonEnabled(v);
    openCommentList();
    return true;
  }

  @Override
  public void onShow() {
    // Opens the report screen for the current image's URL and registers the current news item as
    // the pending share first.
    if (currentIndex >= 0 && currentIndex < imageUrls.length) {
      Intent intent = new Intent(BeautyDetailActivity.this, JuBaoActivity.class);
      String url = imageUrls[currentIndex];
      intent.putExtra(JuBaoActivity.EXTRA_URL, url);
      SeNewsApplication.setPendingShare(getNewsItem());
      startActivity(intent);
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
  }

  @Override
  public void onCommentHidden() {
    // An open sub page is closed first; only at depth 0 does the activity leave, animated when
    // possible.
    if (subPageDepth >= 1) {
      popSubPage();
    } else {
      if (!tryExitAnimation()) {
        finish();
      }
    }
  }

  @Override
  protected void onCommentCountUpdated(int count) {
    super.onCommentCountUpdated(count);
    openCommentList();
  }

  @Override
  public void onBackPressed() {
    // With a sub page open the parent handles back; otherwise the activity leaves like
    // onCommentHidden does.
    if (subPageDepth > 0) {
      super.onBackPressed();
    } else {
      if (!tryExitAnimation()) {
        finish();
      }
    }
  }

  @Override
  public void popSubPage() {
    // Depths 1 and 2 both just dismiss the composer; any other depth does nothing.
    if (subPageDepth == 1) {
      dismissComposer();
    } else if (subPageDepth == 2) {
      dismissComposer();
    }
  }

  /**
   * Returns true when it has taken over leaving: with animateEnter it starts the reverse
   * animation, which finishes in its end listener; it returns false if the current page or its
   * image or background cannot be found, so callers finish plainly. Without animateEnter it
   * finishes at once with a slide.
   */
  private boolean tryExitAnimation() {
    if (animateEnter) {
      int index = viewPager.getCurrentItem();
      View view = findPageViewAt(index);
      if (view != null) {
        View imageView = view.findViewById(R.id.img);
        View pageBackground = view.findViewById(R.id.bk);
        if (imageView != null && pageBackground != null) {
          animateBackToThumbnail(pageBackground, imageView);
          return true;
        }
      }
    } else {
      finish();
      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
      return true;
    }
    return false;
  }

  /**
   * Reverses the enter animation on the current page over 300 ms, fading the background and
   * overlay and sliding the comment bar down; the activity finishes only when the set ends, with
   * no window transition.
   */
  private void animateBackToThumbnail(View pageBackground, View imageView) {
    AnimatorSet animatorPlayer = new AnimatorSet();
    Collection<Animator> animators = new ArrayList<Animator>();
    ObjectAnimator translateX = ObjectAnimator.ofFloat(imageView, "translationX", 0, startTranslateX);
    ObjectAnimator translateY = ObjectAnimator.ofFloat(imageView, "translationY", 0, startTranslateY);
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, startScale);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, startScale);
    ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(pageBackground, "alpha", 1.0f, 0.0f);
    ObjectAnimator acbAlpha = ObjectAnimator.ofFloat(backButton, "alpha", 1.0f, 0.0f);
    ObjectAnimator textAlpha = ObjectAnimator.ofFloat(descriptionView, "alpha", 1.0f, 0.0f);
    ObjectAnimator commentBarT  = ObjectAnimator.ofFloat(commentBar, "translationY", 0, commentBar.getMeasuredHeight());
    // A top-left pivot matches how computeTransform derived the translation, so scaling does not
    // shift the image away from the thumbnail.
    ViewHelper.setPivotX(imageView, 0);
    ViewHelper.setPivotY(imageView, 0);
    animators.add(translateX);
    animators.add(translateY);
    animators.add(scaleX);
    animators.add(scaleY);
    animators.add(textAlpha);
    animators.add(commentBarT);
    animators.add(backgroundAlpha);
    animators.add(acbAlpha);
    // The transform was measured for the opening image, so after a swipe to another page that
    // image is also faded out rather than shrunk onto the wrong thumbnail.
    if (currentIndex != selectedIndex) {
      animators.add(ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f));
    }

    animatorPlayer.playTogether(animators);
    animatorPlayer.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        finish();
        overridePendingTransition(0, 0);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    animatorPlayer.setDuration(300);
    animatorPlayer.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorPlayer.start();

  }

  private String getTagForPosition(int index) {
    return "bda_viewpager_index_" + index;
  }

  private View findPageViewAt(int index) {
    String tag = getTagForPosition(index);
    return viewPager.findViewWithTag(tag);
  }

  /**
   * Missing extras default to 0, which gives a zero scale and shrinks the image to a point at the
   * top-left.
   */
  private void logOldLocation() {
    locationX = getIntent().getIntExtra("locationX", 0);
    locationY = getIntent().getIntExtra("locationY", 0);
    width = getIntent().getIntExtra("width", 0);
    height = getIntent().getIntExtra("height", 0);
    String string = String.format(
        "============== Old : left:%d, top:%d, width:%d, height:%d",
        locationX, locationY, width, height
    );
    Logger2.d(TAG, string);
  }

  /**
   * Caller side of logOldLocation; the keys here must match the ones read there.
   */
  public static void putLocationExtras(Intent intent, int left, int top, int width, int height) {
    intent.putExtra("locationX", left);
    intent.putExtra("locationY", top);
    intent.putExtra("width", width);
    intent.putExtra("height", height);
  }

  // Offsets and scale that map the full-size image onto the thumbnail it was opened from.
  private void computeTransform(int left, int top, int width, int height) {
    // Scale uses the width ratio for both axes; left edges are aligned and vertical centres
    // matched. Example: thumbnail 200x150 at (40,300), image 1000x800 at (0,500): scale 0.2, X
    // offset 40, Y offset 300+75-(500+80) = -205, so the scaled image's centre lands at 375, the
    // thumbnail's centre.
    startScale = this.width * 1.0f / width;
    startScaleY = this.height * 1.0f / height;
    startTranslateY = locationY + this.height/2.0f - (top + height*startScale/2.0f);
    startTranslateX = locationX - left;

  }

  private void playEnterAnimation() {
    // Both are set only in instantiateItem for the opening page; without them there is nothing to
    // animate.
    if (pinchView == null || pageBackground == null) {
      return;
    }
    final AnimatorSet animatorPlayer = new AnimatorSet();
    ObjectAnimator translateX = ObjectAnimator.ofFloat(pinchView, "translationX", startTranslateX, 0);
    ObjectAnimator translateY = ObjectAnimator.ofFloat(pinchView, "translationY", startTranslateY, 0);
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(pinchView, "scaleX", startScale, 1.0f);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(pinchView, "scaleY", startScale, 1.0f);
    ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(pageBackground, "alpha", 0.0f, 1.0f);
    ObjectAnimator textAlpha = ObjectAnimator.ofFloat(descriptionView, "alpha", 0.0f, 1.0f);
    ObjectAnimator acbAlpha = ObjectAnimator.ofFloat(backButton, "alpha", 0.0f, 1.0f);
    ObjectAnimator commentBarT  = ObjectAnimator.ofFloat(commentBar, "translationY", commentBar.getMeasuredHeight(), 0);
    ViewHelper.setPivotX(pinchView, 0);
    ViewHelper.setPivotY(pinchView, 0);

    animatorPlayer.playTogether(translateX, translateY, scaleX, scaleY, backgroundAlpha, acbAlpha, textAlpha, commentBarT);
    animatorPlayer.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorPlayer.setDuration(300);
    animatorPlayer.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        // Clicks are turned off while the image flies in so a tap cannot toggle the overlay or
        // open comments mid-animation; onAnimationEnd turns them back on.
        commentBar.setClickable(false);
        pinchView.setClickable(false);
        // Views become visible at the start, while their alpha is still 0, so they fade in rather
        // than pop in.
        setOverlayVisible(true);
        commentBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        commentBar.setClickable(true);
        pinchView.setClickable(true);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    animatorPlayer.start();
  }

  /**
   * Uses the caption's visibility to choose between fading the overlay out or in.
   */
  private void toggleOverlay() {
    if (overlayHiding || overlayShowing) {
      return;
    }
    if (descriptionView.getVisibility() == View.VISIBLE) {

      AnimatorSet animatorPlayer = new AnimatorSet();
      ObjectAnimator textAlpha = ObjectAnimator.ofFloat(descriptionView, "alpha", 1.0f, 0.0f);
      ObjectAnimator final_commentBarT  = ObjectAnimator.ofFloat(commentBar, "translationY", 0, commentBar.getMeasuredHeight());
      ObjectAnimator acbAlpha = ObjectAnimator.ofFloat(backButton, "alpha", 1.0f, 0.0f);
      animatorPlayer.playTogether(textAlpha, final_commentBarT, acbAlpha);
      animatorPlayer.setDuration(200);
      animatorPlayer.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          overlayHiding = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          overlayHiding = false;
          // Views are hidden only after the fade, so they stay visible while their alpha drops.
          setOverlayVisible(false);
          commentBar.setVisibility(View.INVISIBLE);
          backButton.setVisibility(View.INVISIBLE);
          // Hiding and showing the status bar is limited to KitKat and above.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FullScreenUtils.hideStatusBar(BeautyDetailActivity.this);
          }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
      });
      animatorPlayer.start();
    } else {
      AnimatorSet animatorPlayer = new AnimatorSet();
      ObjectAnimator textAlpha = ObjectAnimator.ofFloat(descriptionView, "alpha", 0.0f, 1.0f);
      ObjectAnimator final_commentBarT  = ObjectAnimator.ofFloat(commentBar, "translationY",
                commentBar.getMeasuredHeight(),  0);
      ObjectAnimator acbAlpha = ObjectAnimator.ofFloat(backButton, "alpha", 0.0f, 1.0f);
      animatorPlayer.playTogether(textAlpha, final_commentBarT, acbAlpha);
      animatorPlayer.setDuration(200);
      animatorPlayer.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          overlayShowing = true;
          // Views are made visible at the start so the fade-in from alpha 0 can be seen.
          setOverlayVisible(true);
          commentBar.setVisibility(View.VISIBLE);
          backButton.setVisibility(View.VISIBLE);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FullScreenUtils.showStatusBar(BeautyDetailActivity.this);
          }
        }

        @Override
        public void onAnimationEnd(Animator animator) {

          overlayShowing = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
      });
      animatorPlayer.start();
    }
  }

  /**
   * Covers only the caption and save button; callers set the comment bar and back button
   * separately.
   */
  private void setOverlayVisible(boolean visible) {
    int value = visible ? View.VISIBLE : View.INVISIBLE;
    descriptionView.setVisibility(value);
    savePicButton.setVisibility(value);
  }

}
