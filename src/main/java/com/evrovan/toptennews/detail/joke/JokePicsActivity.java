/*
 * Full-screen pager for the pictures of a joke or GIF item. onCreate reads parallel arrays of URLs
 * and picture types from the intent and closes at once if their lengths differ. The inner
 * PicPagerAdapter builds one page per URL, with a view chosen by its type. urls and picTypes are
 * shared by the activity and the adapter and are indexed together by page position. Page changes
 * update an index label and send one read ping the first time the last picture is reached, and
 * onPause sends a hide ping based on the resume time.
 */
package com.evrovan.toptennews.detail.joke;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.article.NewsItem.ItemType;
import com.evrovan.toptennews.base.ui.view.PinchToZoomDraweeView;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.c.CircleLoadingDrawable;
import com.evrovan.toptennews.common.ui.view.LongScaleImageView;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.media.ImageSaver;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

public class JokePicsActivity extends DetailActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = JokePicsActivity.class.getSimpleName();
    private NewsItem newsItem;
    private ViewPager viewPager;
    private TextView indexText;
    private PicPagerAdapter picAdapter;
    private int startIndex;
    private String[] urls;
    private int[] picTypes;
    private boolean lastPageReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joke_pics_activity);

        // The item comes from the application's pending-share slot, not from the intent; both
        // pings later read its articleType.
        newsItem = SeNewsApplication.takePendingShare();
        startIndex = getIntent().getIntExtra("idx", 0);
        urls = getIntent().getStringArrayExtra("urls");
        picTypes = getIntent().getIntArrayExtra("types");

        // urls and picTypes are indexed together by page position, so a length mismatch ends the
        // activity before any view is built.
        if (picTypes.length != urls.length) {
            finish();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        picAdapter = new PicPagerAdapter(this);
        viewPager.setAdapter(picAdapter);
        viewPager.setOnPageChangeListener(this);

        indexText = (TextView) findViewById(R.id.text_index);

        // With zero pictures the pager is empty and the index label is hidden.
        if (picTypes.length <= 0) {
            indexText.setVisibility(View.INVISIBLE);
        }

        viewPager.setCurrentItem(startIndex);
        // Setting page 0 on a fresh ViewPager is not a change, so no selection callback fires.
        // Calling onPageSelected by hand fills the label, for example "1/3". With a single picture
        // it also sends the read ping at once, since 0 is then the last index.
        if (startIndex == 0) {
            onPageSelected(viewPager.getCurrentItem());
        }

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                // The bounds check ties the save to a real URL; an empty pager saves nothing.
                if(currentItem >= 0 && currentItem < urls.length) {
                    ImageSaver.saveImage(urls[currentItem], JokePicsActivity.this);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ping type follows the item: a Joke item reports JokePic and every other type reports
        // GifPic. The resume time is cleared after reporting.
        PbiReporter.pingArticleHide(getResumeTime(), newsItem,
                newsItem.articleType == ItemType.Joke ? ItemType.JokePic : ItemType.GifPic);
        clearResumeTime();
    }


    @Override
    public int getColor() {
        return Color.BLACK;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger2.v(TAG, "OnPageSelected is " + position);
        // The label is one-based: position 2 in a pager of 5 shows "3/5".
        final String pageIndex = String.format("%d/%d", position + 1, picAdapter.getCount());
        indexText.setText(pageIndex);
        // lastPageReported makes the read ping fire once per screen, the first time the last
        // picture is shown, even if the user pages back and forth.
        if(position == urls.length - 1 && !lastPageReported) {
            lastPageReported = true;
            PbiReporter.pingArticleRead(newsItem,
                    newsItem.articleType == ItemType.Joke ? ItemType.JokePic : ItemType.GifPic);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Used by all three page kinds, so a tap on any picture closes the viewer.
     */
    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    }

    private class PicPagerAdapter extends PagerAdapter {
        Activity host;

        public PicPagerAdapter(Activity h) {
            host = h;
        }

        @Override
        public int getCount() {
            // One page per URL, with the count read live from the activity's array.
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so the match is by
            // identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger2.v(TAG, "instantiateItem: position is " + position);
            View view = null;
            // The type value picks the page layout: normal pictures get a pinch-zoom view, GIFs a
            // Fresco controller and long pictures a scrolling view. A type matching none of the
            // three adds nothing and returns null.
            if (picTypes[position] == ArticleItem.PicLayout.PIC_NORMAL.getValue()) {
                view = View.inflate(host, R.layout.joke_big_pic_item, null);
                final PinchToZoomDraweeView imageView = (PinchToZoomDraweeView) view.findViewById(R.id.img);

                imageView.setPTDOnClickListener(new CloseClickListener());
                imageView.setImageURI(Uri.parse(urls[position]));
                container.addView(view);
            } else if (picTypes[position] == ArticleItem.PicLayout.PIC_GIF.getValue()) {
                view = View.inflate(host, R.layout.joke_gif_pic, null);
                final PinchToZoomDraweeView imageView = (PinchToZoomDraweeView) view.findViewById(R.id.img);

                // loading circle
                CircleLoadingDrawable circleLoadingDrawable = new CircleLoadingDrawable();
                // The GIF spinner radius is 35 dp converted to pixels for this screen; Fresco
                // shows it as the progress image until the picture arrives.
                final float LOADING_DRAWBLE_RADIUS = 35;
                int LoadingRadius = (int) ScreenUtils.dp2pxFloat(JokePicsActivity.this, LOADING_DRAWBLE_RADIUS);
                circleLoadingDrawable.setRadius(LoadingRadius);
                imageView.getHierarchy().setProgressBarImage(circleLoadingDrawable);

                imageView.setPTDOnClickListener(new CloseClickListener());
                final ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(urls[position]))
                        .build();
                // Auto-play starts the animation as soon as the GIF is decoded, with no tap
                // needed.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);
                container.addView(view);
            } else if (picTypes[position] == ArticleItem.PicLayout.PIC_LONG.getValue()) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.joke_long_pic, null);
                LongScaleImageView imageView = (LongScaleImageView) view.findViewById(R.id.long_pic);
                final ImageView loadingImage = (ImageView) view.findViewById(R.id.image_loading);
                final ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView);
                final CircleLoadingDrawable loadingDrawable = new CircleLoadingDrawable();
                // The spinner size depends on imageView1's laid-out width, which is known only at
                // first draw. The listener removes itself so it runs once, sets the radius to 0.9
                // of the width (200 px gives 180), hides imageView1 and returns false to skip that
                // frame.
                imageView1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        imageView1.getViewTreeObserver().removeOnPreDrawListener(this);
                        int width = imageView1.getWidth();
                        int radius = (int) (width * 1.8f / 2);

                        loadingDrawable.setRadius(radius);
                        imageView1.setVisibility(View.INVISIBLE);
                        return false;
                    }
                });
                loadingImage.setImageDrawable(loadingDrawable);
                imageView.setLoadingProgressListener(new LongScaleImageView.LoadingProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Download progress becomes the drawable's level, and the type check skips
                        // the update if the loading image holds another drawable. onLoadFinished
                        // forces level 100 so the circle always ends full.
                        Drawable drawable = loadingImage.getDrawable();
                        if(drawable != null && drawable instanceof CircleLoadingDrawable) {
                            drawable.setLevel(progress);
                        }
                    }

                    @Override
                    public void onLoadFinished() {
                        Drawable drawable = loadingImage.getDrawable();
                        if(drawable != null && drawable instanceof CircleLoadingDrawable) {
                            drawable.setLevel(100);
                        }
                    }
                });
                imageView.setOnClickListener(new CloseClickListener());
                imageView.setImageUrl(urls[position]);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

}
