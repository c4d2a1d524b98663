/*
 * Shows a list of images full screen in a swipeable pager and lets the user save the one on
 * screen. The intent supplies the image entries as a JSON array, the page to open on, an animate
 * flag and the screen rectangle of the thumbnail that was tapped. Each page loads its URL through
 * Fresco and is tagged with its index, which lets the close logic find the page now on screen.
 * When animating, the selected page's image waits for its first pre-draw, computes a transform
 * that places it over the thumbnail, and plays a 300 ms zoom from there. Closing plays the same
 * zoom in reverse and then finishes with no window transition.
 */
package com.evrovan.toptennews.detail.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.PinchToZoomDraweeView;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.media.ImageSaver;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturePagerActivity extends DetailActivity implements ViewPager.OnPageChangeListener, StatusBarOwner {
    private static final String TAG = PicturePagerActivity.class.getSimpleName();

    /**
     * Read from the "animate" extra, which defaults to true; chooses between the thumbnail zoom
     * transition and a plain slide transition.
     */
    private boolean animate;
    /**
     * Page opened first, from "selectIdx". Only this page's image plays the enter zoom, so it is
     * also the page the close zoom returns to the thumbnail.
     */
    private int selectIndex;
    private PictureAdapter adapter;
    private ViewPager viewPager;
    private TextView counterView;
    /**
     * One entry per JSON item, taken from its "url" field or else its "image" field.
     */
    private String[] imageUrls;
    private View saveButton;
    /**
     * Kept in step by onPageSelected; the save button reads it.
     */
    private int currentIndex;
    /**
     * Together with locationX and locationY, this is the thumbnail's on-screen rectangle from the
     * intent extras; each defaults to 0.
     */
    private int width;
    private int height;
    private int locationX;
    private int locationY;
    /**
     * Thumbnail width divided by the laid-out image width; the enter and close animations use it
     * to scale both axes.
     */
    private float startScale;
    private float startScaleY;
    /**
     * Offsets that move the scaled image onto the thumbnail; the enter animation goes from them to
     * 0 and the close animation goes back to them.
     */
    private float startTranslationX;
    private float startTranslationY;
    /**
     * Set once, for the selected page, and only when animating. The null check in instantiateItem
     * stops a re-created page from registering a second enter animation.
     */
    private PinchToZoomDraweeView transitionImage;
    private View transitionBackground;

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // For example, page index 2 of 10 images shows "3/10".
        String text = String.format("%d/%d", i + 1, imageUrls.length);
        counterView.setText(text);
        // The counter can scroll because of its ScrollingMovementMethod, so each new page resets
        // it to the top.
        counterView.scrollTo(0, 0);
        currentIndex = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void applyStatusBar() {
        View decorView = getWindow().getDecorView().getRootView();
        // Re-applies the skin to the whole window tree whenever the status bar owner is asked to
        // apply its style.
        SkinBinder.reapplySkin(decorView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the skin listener that initViews registered.
        SkinBinder.removeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_pager);
        initViews();
        View decorView = getWindow().getDecorView().getRootView();
        // Runs after initViews so the skin tags cover every inflated view.
        SkinBinder.applyTagStringTree(decorView);
    }

    protected void initViews() {
        animate = getIntent().getBooleanExtra("animate", true);
        selectIndex = getIntent().getIntExtra("selectIdx", 0);
        try {
            // A JSONException leaves the remaining entries unparsed and is ignored.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("img_ary"));
            imageUrls = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // An entry with neither key makes getString throw, which ends the loop at that
                // entry.
                imageUrls[i] = object.has("url") ? object.getString("url") : object.getString("image");
            }
        } catch (JSONException e) {
        }

        // Must run before the enter animation's pre-draw callback, because computeTransform reads
        // these fields.
        readLocationExtras();

        viewPager = (ViewPager)findViewById(R.id.picture_pager);
        // The adapter counts imageUrls, so it is created only after parsing.
        adapter = new PictureAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        counterView = (TextView)findViewById(R.id.txt);
        counterView.setMovementMethod(ScrollingMovementMethod.getInstance());
        saveButton = findViewById(R.id.save_pic);

        SkinBinder.addListener(this);

        // setCurrentItem reports the change through onPageSelected, which fills the counter. Page
        // 0 is already current, so no change is reported and the counter is filled by a direct
        // call instead.
        if (selectIndex != 0) {
            viewPager.setCurrentItem(selectIndex, true);
        } else {
            onPageSelected(viewPager.getCurrentItem());
        }

        if (animate) {
            // Counter and save button stay hidden until the enter animation starts.
            setChromeVisible(false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the array index before saving the image on screen.
                if (currentIndex >= 0 && currentIndex < imageUrls.length) {
                    ImageSaver.saveImage(imageUrls[currentIndex], PicturePagerActivity.this);
                }
            }
        });
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    @Override
    public int getColor() {
        // Opaque black in ARGB.
        return 0xff000000;
    }

    @Override
    public int getFullScreenColor() {
        // ARGB 0, which is fully transparent.
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through closePicture; if it returns false, the activity stays open.
        closePicture();
    }

    /**
     * Returns true when closing has started. In animate mode it returns false without finishing
     * when the current page or its image or background view can't be found.
     */
    private boolean closePicture() {
        if (animate) {
            // Finds the page by the tag that instantiateItem set.
            View root = findViewForIndex(viewPager.getCurrentItem());
            if (root != null) {
                View imageView = root.findViewById(R.id.img);
                View bkView = root.findViewById(R.id.bk);
                if (imageView != null && bkView != null) {
                    animateClose(bkView, imageView);
                    return true;
                }
            }
            return false;
        } else {
            finish();
            // Without the zoom, leaves with a slide animation instead.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
    }

    /**
     * Reverses the enter animation on the current page: the image moves and shrinks back to the
     * thumbnail while the background and counter fade out, and the activity finishes when it ends.
     */
    private void animateClose(View bkView, View imageView) {
        AnimatorSet play = new AnimatorSet();
        Collection<Animator> animatorObjects = new ArrayList<Animator>();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0, startTranslationX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0, startTranslationY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1, startScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1, startScale);
        ObjectAnimator bkAlpha = ObjectAnimator.ofFloat(bkView, "alpha", 1, 0);
        ObjectAnimator counterAlpha = ObjectAnimator.ofFloat(counterView, "alpha", 1, 0);
        // A top-left pivot matches how computeTransform derived the translations.
        ViewHelper.setPivotX(imageView, 0);
        ViewHelper.setPivotY(imageView, 0);
        animatorObjects.add(translationX);
        animatorObjects.add(translationY);
        animatorObjects.add(scaleX);
        animatorObjects.add(scaleY);
        animatorObjects.add(counterAlpha);
        animatorObjects.add(bkAlpha);

        // After swiping away from the first page, the thumbnail rectangle belongs to a different
        // image, so this image also fades out as it shrinks.
        if (currentIndex != selectIndex) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
            animatorObjects.add(alpha);
        }
        play.playTogether(animatorObjects);

        play.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PicturePagerActivity.this.finish();
                // The view has already shrunk into place, so the window transition is turned off.
                PicturePagerActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        play.setDuration(300);
        play.setInterpolator(new AccelerateDecelerateInterpolator());
        play.start();
    }

    /**
     * Inflates a new page view for each position, with no reuse; destroyItem removes it from the
     * pager.
     */
    class PictureAdapter extends PagerAdapter {
        Activity activity;

        public PictureAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key that instantiateItem returns is the page view itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = View.inflate(activity, R.layout.pic_collection_item_layout, null);
            final PinchToZoomDraweeView imageView = (PinchToZoomDraweeView)convertView.findViewById(R.id.img);
            // Only the first instantiation of the selected page takes part in the enter
            // transition.
            if (animate && selectIndex == position && transitionImage == null) {
                transitionBackground = convertView.findViewById(R.id.bk);
                transitionImage = imageView;
                // The screen location and size are only real after layout, so the transform is
                // computed just before the first draw.
                transitionImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Unregisters itself so the enter animation plays only once.
                        transitionImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int[] finalLocation = new int[2];
                        transitionImage.getLocationOnScreen(finalLocation);
                        computeTransform(finalLocation[0], finalLocation[1], transitionImage.getWidth(), transitionImage.getHeight());
                        playEnterAnimation();
                        return true;
                    }
                });
            }
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrls[position])).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
            // Auto-play starts animated images as soon as they load.
            imageView.setController(builder.setAutoPlayAnimations(true).build());
            // Tapping the image closes the pager just as back does.
            imageView.setPTDOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePicture();
                }
            });
            // For example, position 3 gets the tag "bda_viewpager_index_3".
            convertView.setTag(tagForIndex(position));
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private String tagForIndex(int index) {
        return "bda_viewpager_index_" + index;
    }

    private View findViewForIndex(int index) {
        String tag = tagForIndex(index);
        // Only pages the pager currently holds can be found; any other index returns null.
        View itemView = viewPager.findViewWithTag(tag);
        return itemView;
    }

    /**
     * Each value defaults to 0 when the caller never called putLocationExtras.
     */
    private void readLocationExtras() {
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        Logger2.d(TAG, String.format("============== Old : left:%d, top:%d, width:%d, height:%d", locationX, locationY, width, height));
    }

    /**
     * Caller-side counterpart of readLocationExtras; the key names in the two methods must match.
     */
    public static void putLocationExtras(Intent intent, int x, int y, int width, int height) {
        intent.putExtra("locationX", x);
        intent.putExtra("locationY", y);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
    }

    // Maps the thumbnail's original screen rect onto the laid-out image to get the start transform.
    private void computeTransform(int finalLeft, int finalTop, int finalWidth, int finalHeight) {
        // For example, a 200 px wide thumbnail shown at 1000 px gives 0.2.
        startScale = width * 1.0f / finalWidth;
        startScaleY = height * 1.0f / finalHeight;
        // Lines up the vertical centers. With locationY 400, height 150, finalTop 0, finalHeight
        // 1500 and scale 0.2, the result is 475 − 150 = 325; the scaled image then spans 325 to
        // 625, centered at 475 like the thumbnail.
        startTranslationY = locationY + height / 2.0f - (finalTop + finalHeight * startScale / 2.0f);
        // Lines up the left edges. With the top-left pivot, the scaled width equals the thumbnail
        // width.
        startTranslationX = locationX - finalLeft;
    }

    private void playEnterAnimation() {
        // Guards against a call when no transition page was set up.
        if (transitionImage == null || transitionBackground == null) return;
        AnimatorSet play = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(transitionImage, "translationX", startTranslationX, 0);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(transitionImage, "translationY", startTranslationY, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(transitionImage, "scaleX", startScale, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(transitionImage, "scaleY", startScale, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(transitionBackground, "alpha", 0, 1);
        ObjectAnimator counterAlpha = ObjectAnimator.ofFloat(counterView, "alpha", 0, 1);
        ViewHelper.setPivotX(transitionImage, 0);
        ViewHelper.setPivotY(transitionImage, 0);

        play.playTogether(translationX, translationY, scaleX, scaleY, alpha, counterAlpha);

        play.setInterpolator(new AccelerateDecelerateInterpolator());
        play.setDuration(300).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The image can't be clicked while it moves, so a tap can't start a close
                // mid-zoom. The chrome becomes visible here while its alpha animates in from 0.
                transitionImage.setClickable(false);
                setChromeVisible(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                transitionImage.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        play.start();
    }

    private void setChromeVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the views' layout space.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        counterView.setVisibility(visibility);
        saveButton.setVisibility(visibility);
    }

    long lastClickTime = 0;
}
