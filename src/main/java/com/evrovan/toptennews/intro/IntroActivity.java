/*
 * Routes every launch of the app, whether from the launcher, a push message or an app link, to the
 * next screen and then finishes itself. Each incoming intent, on create or as a new intent, goes
 * through launchNext, which first lets LaunchState see it and then calls parseIntent. parseIntent
 * matches the data URL against the two configured schemes and fills the shared startParams or
 * detailParams arrays. launchNext also does one-time first-run bookkeeping, packs the parsed
 * values into extras for MainTabActivity, and starts either that activity or LeadingActivity with
 * the same extras.
 */
package com.evrovan.toptennews.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.LaunchState;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.welcome.view.LeadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 控制引导页
 */
public class IntroActivity extends BaseActivity {
    private static String TAG = IntroActivity.class.getName();

    public enum PageType {
        Main,
        Detail,
        Offline,
        Profile,
    }

    /**
     * The two scheme resources are tried in this order, so a URL is checked against the push
     * scheme before the app scheme.
     */
    private static final int[] pushAndAppSchemes = {R.string.push_url_scheme, R.string.app_url_scheme};

    /**
     * Holds the decoded target URL at index 0 and the sourceid at index 1. It is filled by
     * parseIntent and read by launchNext, and it keeps its values across later intents.
     */
    private String[] startParams = new String[2];
    /**
     * Holds detail_type at index 0 and the URL-decoded detail_data at index 1, in the same way as
     * startParams.
     */
    private String[] detailParams = new String[2];

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.d("Activity_Action", "IntroActivity Create");

        // Runs before super.onCreate, so whatever it sets up is already in place when the base
        // class creates the activity.
        ScreenUtils.setupBeforeCreate(this);
        super.onCreate(savedInstanceState);
        // The app is already running in this task, and the launcher's MAIN intent only needs to
        // bring that task forward. Finishing here avoids starting a second routing pass on top of
        // the existing screens.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
                Logger2.v(TAG, "task root finish");
                finish();
                return;
            }
        }
        launchNext(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.d("Activity_Action", "IntroActivity ReCreate");
        super.onNewIntent(intent);
        // Storing the new intent means later calls to getIntent see it rather than the one from
        // the first launch.
        setIntent(intent);
        launchNext(intent);
    }


    /**
     * 解析外部Intent，可能是直接打开页面，没有解析处理
     *
     * @param intent
     */
    private int parseIntent(Intent intent) {
        if (intent != null) {
            String linkurl = intent.getDataString();
            if (!TextUtils.isEmpty(linkurl)) {
                String scheme = intent.getScheme();
                if (!TextUtils.isEmpty(scheme) && (startParams != null || detailParams != null)) {
                    for (int schemeResourceId : pushAndAppSchemes) {
                        schemeCheck:
                        {
                            String theScheme = getResources().getString(schemeResourceId);
                            // The intent's scheme is lowercased before the comparison, so a link
                            // using "SOGOUHOTSPOT" still matches a lowercase resource value.
                            if (!TextUtils.isEmpty(theScheme) && TextUtils.equals((scheme.toLowerCase(Locale.getDefault())), theScheme)) {
                                String startPattern = theScheme + "\\:\\/\\/(.*)&sourceid\\=([^&]*)(&.+$|$)";
                                // Groups 4 and 5 are detail_type and detail_data. For example,
                                // "...&topic=t&detail_type=news&detail_data=a%20b" yields the
                                // values "news" and "a b" after decoding.
                                String detailPattern = theScheme + "\\:\\/\\/(.*)&sourceid\\=([^&]*)&topic\\=([^&]*)&detail_type\\=([^&]*)&detail_data\\=([^&]*)(&.+$|$)";
                                boolean match = false;

                                if (theScheme.equals("sogouhotspot")) {
                                    // The URL must be longer than the scheme plus the three
                                    // characters of "://", so it has to carry something after the
                                    // prefix.
                                    if (linkurl != null && linkurl.length() > theScheme.length() + 3) {
                                        Pattern pattern = Pattern.compile(startPattern);
                                        Matcher matcher = pattern.matcher(linkurl);
                                        if (matcher.matches()) {
                                            startParams[1] = matcher.group(2);
                                            try {
                                                // A malformed percent escape throws
                                                // IllegalArgumentException. In that case match stays
                                                // false and the labeled break moves on to the next
                                                // scheme instead of returning 0.
                                                startParams[0] = URLDecoder.decode(matcher.group(1), "utf-8");
                                                match = true;
                                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                            }
                                            if (match) {
                                                return 0;
                                            }
                                            break schemeCheck;
                                        }
                                    }
                                }
                                if (theScheme.equals("sogoutopten")) {
                                    if (linkurl != null) {
                                        Pattern patternDetail = Pattern.compile(detailPattern);

                                        Matcher matcherDetail = patternDetail.matcher(linkurl);
                                        if (matcherDetail.matches()) {
                                            detailParams[0] = matcherDetail.group(4);
                                            detailParams[1] = matcherDetail.group(5);
                                            try {
                                                detailParams[1] = URLDecoder.decode(detailParams[1], "utf-8");
                                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                                e.printStackTrace();
                                                return -1;
                                            }
                                            return 1;
                                        }
                                    }
                                }


                            }

                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Calls LaunchState before parsing, so its own handling of the intent happens before any
     * routing decision.
     */
    private void launchNext(Intent intent) {
        LaunchState.getInstance().handleIntent(intent);
        int intentType = parseIntent(intent);
        ScreenUtils.setupBeforeLaunch(this);
        AppConfig appConfig = AppConfig.getInstance();
        boolean first_run = appConfig.getBoolean(AppConfig.ConfigKey.Conf_First_Run);
        // Runs only on the first launch. Clearing Conf_First_Run at the end means the timestamps
        // and the first-run ping are recorded once.
        if (first_run) {
            ItemStore.getInstance().setBoolean(ItemStore.ItemKey.DuringFirstStart, true);
            PbiReporter.pingAppFirstRun();
            appConfig.setLong(AppConfig.ConfigKey.Conf_First_Run_Time, System.currentTimeMillis());
            appConfig.setLong(AppConfig.ConfigKey.Conf_Last_Switch_Video, System.currentTimeMillis());
            appConfig.setBoolean(AppConfig.ConfigKey.Conf_First_Run, false);
        }
        Intent newIntent = new Intent(IntroActivity.this, MainTabActivity.class);
        // A type is only forwarded when both of its values are non-empty. Otherwise the code falls
        // back to the plain path that passes the "goto" extra, which defaults to -1.
        if (intentType == 0 && !TextUtils.isEmpty(startParams[0]) && !TextUtils.isEmpty(startParams[1])) {
            newIntent.putExtra("intent_type", 0);
            newIntent.putExtra("start_url", startParams[0]);
            newIntent.putExtra("start_sourceid", startParams[1]);
            if (intent != null) {
                newIntent.putExtra("web_st", intent.getIntExtra("web_st", 0));
            }
        } else if (intentType == 1 && !TextUtils.isEmpty(detailParams[0]) && !TextUtils.isEmpty(detailParams[1])) {
            newIntent.putExtra("intent_type", 1);
            newIntent.putExtra("detail_type", detailParams[0]);
            newIntent.putExtra("detail_data", detailParams[1]);
            if (intent != null) {
                newIntent.putExtra("web_st", intent.getIntExtra("web_st", 0));
            }
        } else {
            newIntent.putExtra("goto", intent.getIntExtra("goto", -1));
        }

        if (first_run) {
            // The "fr" flag lets the next screen know this is the first launch, because the stored
            // flag has already been cleared by this point.
            newIntent.putExtra("fr", true);
        }

        // 分发界面
        if (LaunchState.getInstance().shouldShowLeading()) {
            Logger2.v(TAG, "start leadingactivity");
            Intent leading_intent = new Intent(IntroActivity.this, LeadingActivity.class);
            // putExtras with an intent copies that intent's extras, so LeadingActivity receives
            // exactly what MainTabActivity would have received.
            leading_intent.putExtras(newIntent);
            startActivity(leading_intent);
        } else {
            Logger2.v(TAG, "start mainactivity");
            startActivity(newIntent);
        }
        // Finishing means this routing activity never stays on the back stack, whichever screen
        // was started.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
