/*
 * Android splash activity that acts as the view for LeadingPresenter. The presenter calls its
 * methods to set up the views, go fullscreen, show the channel logo and ad, update the skip label
 * and finally open MainTabActivity. When an ad is shown, its image opens a web page for a result
 * and its skip button goes straight to MainTabActivity. Both of these, and the back key, first
 * call the presenter's onReset so the pending countdown tick cannot also open the main tab.
 * onActivityResult moves on when the web page returns result code 1.
 */
package com.evrovan.toptennews.welcome.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.logo.LogoRegistry;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.LaunchState;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.welcome.presenter.LeadingPresenter;

public class LeadingActivity extends BaseActivity implements LeadingView {

    private TextView countDownButton;

    private SimpleDraweeView adImageView;

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.normal;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_leading;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return new LeadingPresenter(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void setFullscreen() {
        // Below HONEYCOMB nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Flags are OR-ed in by API level, so each device gets only the flags its version
            // knows.
            int visibility = 0;

            // immersive sticky mode is available from KitKat on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // lay out behind the system bars and hide the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void openMainTab(Intent intent) {
        // Copies the splash activity's own launch extras onto the intent, so MainTabActivity
        // receives them.
        intent.putExtras(getIntent());

        // When LaunchState.sActive is set, no new MainTabActivity is started, yet the splash still
        // closes.
        if (!LaunchState.sActive) {
            openActivityWithExtras(MainTabActivity.class, intent.getExtras());
        }
        closeActivity();
        // Passing 0, 0 turns off the transition animation for the close.
        overridePendingTransition(0, 0);
    }

    @Override
    public void showChannelLogo() {
        String channel = ScreenUtils.getConfigValueD();
        int logoId = LogoRegistry.getInstance().getLogoResId(channel);
        // A negative id from LogoRegistry means no logo for this channel, so the logo view is left
        // as the layout defines it.
        if (logoId >= 0) {
            ImageView channelLogo = (ImageView) findViewById(R.id.channel_logo);
            channelLogo.setImageResource(logoId);
            channelLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        // Both views must be looked up before showAd or showSkipCountdown runs, or those calls hit
        // null fields.
        countDownButton = (TextView) findViewById(R.id.count_down_btn);
        adImageView = (SimpleDraweeView) findViewById(R.id.ad_show_sdv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the ad web page goes on to the main tab. For any other result the splash
        // stays open, because the ad click already cancelled the countdown.
        if (resultCode == 1) {
            openActivity(MainTabActivity.class);
            finish();
        }
    }

    @Override
    public void showSkipCountdown(long seconds) {
        countDownButton.setVisibility(View.VISIBLE);
        // Shows the skip label followed by the seconds in red, for example 3.
        countDownButton.setText(Html.fromHtml("跳过" + "<font color=red> "
                + seconds + "</font>"));
    }

    @Override
    public void showAd(String imageUrl, final String url, final Long adId, final NewsItem newsItem) {
        // Reports the ad as shown as soon as showAd runs, before the image has loaded.
        PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Show_In_Screen, PbiReporter.ClickType.NotClick, newsItem);
        countDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the countdown first, so the tick cannot open a second main tab after
                // this one. This path opens MainTabActivity directly, without the extras or
                // startup work of openMainTab.
                lifecycleHandler.onReset();
                openActivity(MainTabActivity.class);
                PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Click_Skip, PbiReporter.ClickType.NotClick, newsItem);
                finish();
            }
        });
        // The Fresco controller autoplays animated images, so a GIF ad animates.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imageUrl).setAutoPlayAnimations(true)
                .build();
        adImageView.setController(draweeController);
        adImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The countdown is cancelled so the splash waits for the web page's result, which
                // onActivityResult reads with request code 0.
                lifecycleHandler.onReset();
                Intent intent = new Intent(LeadingActivity.this, NormalWebActivity.class);
                intent.putExtra(NormalWebActivity.EXTRA_URL, url);
                startActivityForResult(intent, 0);
                PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Click_Screen_ad, PbiReporter.ClickType.ClickItem, newsItem);
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling after leaving stops a queued tick from starting MainTabActivity once the
        // splash is gone.
        lifecycleHandler.onReset();
    }
}
