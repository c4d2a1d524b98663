/*
 * A share screen. It reads a task id from the launching intent and shares a WeChat OAuth authorize
 * link. That link's redirect_uri is the redirect address from CloudConfig, with user_id, unionid
 * and task_id added and then URL-encoded as a whole. The back view closes the screen with a
 * reverse slide. The share button builds the link and hands it to SharePlatformOperation.
 */
package com.evrovan.toptennews.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.utils.StringUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

public class ShareActivity extends BaseActivity {

    /**
     * This is the intent extra key under which callers pass the task id.
     */
    public static String TASK_ID = "task_id";

    private View backView;
    private Button shareButton;

    private String taskId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListeners();
    }

    private void initView() {
        backView = findViewById(R.id.back);
        shareButton = (Button) findViewById(R.id.share_btn);
        // taskId is read during view setup. It stays null when there is no intent or the intent
        // has no such extra.
        readTaskId();
    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The screen slides out to the right, the reverse of the way the other screens are
                // opened.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat();
            }
        });
    }

    private void shareToWeChat() {
        StringBuilder wechatLoginUrl = new StringBuilder();

        AppConfig appConfig = AppConfig.getInstance();
        String otherUserId = appConfig.getString(AppConfig.ConfigKey.Conf_YK_User_Data);
        // When AppConfig holds no value for this key, the method returns early and nothing is
        // shared.
        if (TextUtils.isEmpty(otherUserId)) {
            return;
        }

        String userId = UserDataManager.getUserId();
        String unionId = UserDataManager.getWxId();

        String redirectUri = CloudConfig.getStringValue(CloudConfigKey.SHARE_REDIRECT_URI);

        // Uri.Builder encodes each parameter value and adds it to any query already in the
        // configured address.
        redirectUri = Uri.parse(redirectUri)
                .buildUpon()
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("unionid", unionId)
                .appendQueryParameter("task_id", taskId)
                .build().toString();

        // Encoding the whole redirect once more turns its own ? and & into %3F and %26. This keeps
        // them from splitting the outer URL's query, so "r?user_id=1&task_id=2" reaches WeChat as
        // a single redirect_uri value.
        redirectUri = StringUtils.urlEncode(redirectUri, "UTF-8");

        String appId = CloudConfig.getStringValue(CloudConfigKey.SHARE_APPID);

        // appid and the encoded redirect are the only variable parts. response_type, scope, state
        // and the #wechat_redirect fragment are fixed.
        wechatLoginUrl.append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=").append(appId)
                .append("&redirect_uri=").append(redirectUri)
                .append("&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect");
        // The authorize URL is shared as the link, with a fixed title and description and two
        // empty string arguments.
        SharePlatformOperation.create(this).shareLink("\u4eca\u65e5\u8981\u770b-\u53ef\u4ee5\u6323\u94b1\u7684\u8d44\u8bafApp",
                "",
                wechatLoginUrl.toString(), "\u8fb9\u770b\u8d44\u8baf\u8fb9\u6323\u94b1,\u96f6\u94b1\u63d0\u73b0\u79d2\u5230\u8d26,\u5feb\u6765\u8bd5\u8bd5\u5427",
                "", 1, 3);
    }

    private void readTaskId() {
        // getIntent is checked before the extra is read.
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra(TASK_ID);
        }
    }
}
