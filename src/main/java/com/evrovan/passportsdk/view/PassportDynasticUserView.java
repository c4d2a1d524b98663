package com.evrovan.passportsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.entity.UserInfoEntity;
import com.evrovan.passportsdk.http.ImageDownloadTask;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.Utils4UI;

/**
 * An account offered for single sign-on: its avatar (the front image, fetched from the user's
 * avatar url) above its name.
 */
public class PassportDynasticUserView extends LinearLayout {
    private static final int AVATAR_DP = 64;

    private final ImageView frontIv;

    public PassportDynasticUserView(Context context, UserInfoEntity user) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        frontIv = new ImageView(context);
        frontIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = Utils4UI.dip2px(context, AVATAR_DP);
        addView(frontIv, new LayoutParams(size, size));

        TextView nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(user.getUniqName());
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            new ImageDownloadTask(user.getAvatarUrl(), new ImageDownloaderListener() {
                @Override
                public void onSucc(Object bitmap) {
                    frontIv.setImageBitmap((Bitmap) bitmap);
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }, "").start();
        }
    }

    public ImageView getFrontIv() {
        return frontIv;
    }
}
