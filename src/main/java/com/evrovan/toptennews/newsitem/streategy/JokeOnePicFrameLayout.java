/*
 * A frame that holds one joke picture and a hint label over it. bindPic starts a Fresco load with
 * this frame as the controller listener, and the hint becomes visible only after the final image
 * is set and the picture layout is not PIC_NORMAL. The two inputs to that decision are imgLoaded
 * and the hint view's type, and both setters recompute visibility only when their value changes.
 * init must run before bindPic, because it looks up both child views.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.ArticleItem;

public class JokeOnePicFrameLayout extends FrameLayout implements ControllerListener<ImageInfo> {

	public static final String TAG = JokeOnePicFrameLayout.class.getSimpleName();
	private JokeHintTextView hintView;
	private SimpleDraweeView picView;
	private boolean imgLoaded;

	private int index;
	/**
	 * Finds the children by id, so it must be called after they are inflated; it also stores the
	 * index, as setIndex does.
	 */
	public void init(int index) {
		hintView = (JokeHintTextView) findViewById(R.id.joke_one_pic_text);
		picView = (SimpleDraweeView) findViewById(R.id.joke_one_pic_image);
		this.index = index;
	}

	public JokeOnePicFrameLayout(Context context) {
		super(context);
	}

	public JokeOnePicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JokeOnePicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public JokeOnePicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setImgLoaded(boolean imgLoaded) {
		if (imgLoaded != this.imgLoaded) {
			this.imgLoaded = imgLoaded;
			this.updateHintVisibility();
		}
	}

	public void setTypeHint(ArticleItem.PicLayout hintCode) {
		if (hintCode != this.hintView.getHintType()) {
			this.hintView.setHintType(hintCode);
			this.updateHintVisibility();
		}
	}

	/**
	 * Not loaded gives INVISIBLE, loaded with PIC_NORMAL gives INVISIBLE, and loaded with any
	 * other layout gives VISIBLE; INVISIBLE keeps the label's space in the frame.
	 */
	private void updateHintVisibility() {
		if (!this.imgLoaded) {
			this.hintView.setVisibility(INVISIBLE);
		} else {
			if (this.hintView.getHintType() == ArticleItem.PicLayout.PIC_NORMAL) {
				this.hintView.setVisibility(INVISIBLE);
			} else {
				this.hintView.setVisibility(VISIBLE);
			}
		}
	}

	public void bindPic(String url, ArticleItem.PicLayout hintCode) {
		// With a null URL or no picture view, the previous image and hint are left as they were.
		if (url == null || this.picView == null) {
			return;
		}

		// The flag is reset before the type is set, so the hint stays hidden while the new image
		// loads, even when the type does not change.
		this.setImgLoaded(false);
		this.setTypeHint(hintCode);

		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setAutoPlayAnimations(true)
				.setControllerListener(this)
				.build();
		this.picView.setController(controller);
	}

	@Override
	public void onSubmit(String id, Object callerContext) {
	}

	@Override
	public void onFailure(String id, Throwable throwable) {
	}

	@Override
	public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
		// The flag is set only when imageInfo is present; with null the hint stays hidden.
		if (imageInfo != null) {
			QualityInfo qualityInfo = imageInfo.getQualityInfo();
			FLog.d(TAG,
					"Final image received! id=%s, Size:%dx%dQuality level %d, good enough: %s, full quality: %s",
					id,
					imageInfo.getWidth(),
					imageInfo.getHeight(),
					qualityInfo.getQuality(),
					qualityInfo.isOfGoodEnoughQuality(),
					qualityInfo.isOfFullQuality());
			this.setImgLoaded(true);
		}
	}

	@Override
	public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
	}

	@Override
	public void onIntermediateImageFailed(String id, Throwable throwable) {
	}

	@Override
	public void onRelease(String id) {
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}
}
