/*
 * Shows the About screen with a user agreement link, a help item, a version label and a title bar.
 * Layout, status bar style and swipe-to-close come from the overrides that BaseActivity reads.
 * onCreate calls super first and only then initView, because initView looks up views in the
 * inflated layout. No presenter is created.
 */
package com.evrovan.toptennews.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.view.TitleBarView;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.utils.ScreenUtils;

public class AboutActivity extends BaseActivity {

    private TitleBarView titleBar;
    private TextView helpOnlineTextView;

    private TextView userProtocolTextView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        // The screen has no presenter, so the base class receives null here.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }


    @Override
    protected boolean isSlidable() {
        return true;
    }

    private void initView() {
        //关于界面协议
        userProtocolTextView = (TextView)findViewById(R.id.user_protocol_text_view);
        userProtocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, NormalWebActivity.class);
                // The agreement URL is fixed in code, and the web screen's title comes from a
                // string resource.
                intent.putExtra(NormalWebActivity.EXTRA_URL, "http://app.example/agreement.html");
                intent.putExtra(NormalWebActivity.EXTRA_TITLE, getString(R.string.use_protocol_str));
                startActivity(intent);
                // The new screen slides in from the right while this one slides out to the left.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        //使用教程
        helpOnlineTextView = (TextView)findViewById(R.id.help_online_text_view);
        // The help item accepts clicks but does nothing when tapped.
        helpOnlineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The label reads "<app name> <version name>_<version suffix>": one space before the
        // version name and an underscore before the suffix.
        TextView version_name = (TextView) findViewById(R.id.version_name);
        // The app name comes from the app's own R (it was read from the banner module's R).
        version_name.setText(getResources().getString(com.evrovan.todayread.R.string.app_name)
                        + " " + ScreenUtils.getVersionName(this)
                        + "_" + ScreenUtils.getVersionSuffix()
        );

        // The title bar is filled in after the other views, using the about_str string.
        titleBar = (TitleBarView)findViewById(R.id.title_bar_view);
        titleBar.setTitle(getResources().getString(R.string.about_str));
    }
}
