/*
 * Drives the profile tab: the header with avatar and name, gold and money balances, invite code
 * and apprentice count, and rows that open other screens. onCreateView inflates the layout, binds
 * the views, creates the presenter, fills cached values when offline and attaches click handlers.
 * onResume, onHiddenChanged and the tab callbacks call refreshLoginState, which switches between
 * logged-in and logged-out layouts based on UserDataManager and passes the user id to the
 * presenter. A ProfileResponse arriving in setTabItem fills the balances, caches them back into
 * UserDataManager, swaps in a TaskItemsFragment and sets red dots here and on the activity's tabs.
 * onResume, onHiddenChanged and onTabSelected share the resumed flag so that a resume followed by
 * a tab selection refreshes only once.
 */
package com.evrovan.toptennews.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.detail.CommentedNewsActivity;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.event.LoginEvent;
import com.evrovan.toptennews.favnews.FavNewsActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.ResultListener;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.main.model.ProfileData;
import com.evrovan.toptennews.main.model.ProfileResponse;
import com.evrovan.toptennews.main.model.TaskItem;
import com.evrovan.toptennews.main.presenter.ImageLoader;
import com.evrovan.toptennews.main.presenter.ProfilePresenter;
import com.evrovan.toptennews.main.presenter.ProfilePresenterImpl;
import com.evrovan.toptennews.main.tab.MainTabCallback;
import com.evrovan.toptennews.main.personal.view.ModifyUserInfoActivity;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.profile.ProfileActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends StatusBarFragment implements TabContentListener, MainTabCallback {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View mContentView;
    private View loginWrapper;
    private TextView userNameText;
    private SimpleDraweeView avatarView;
    private TextView goldCoinText;
    private TextView balanceText;
    private ProfilePresenter profilePresenter;
    private View loginTipWrapper;
    private View redDotView;
    private String userAvatarUrl;
    private Button clickCopyButton;
    private TextView inviteCodeText;
    private TextView apprenticeCountText;
    private View benefitsInfoWrapper;
    /**
     * Set by onResume and cleared by the first onTabSelected for "profile" after it.
     * onHiddenChanged refreshes only while it is still true.
     */
    private boolean resumed;
    private View itemsWrapper;
    private View goldInfo;
    private View moneyInfo;
    private View apprenticeInfo;
    private View myMessageLayout;
    private View settingLayout;
    private View myFavLayout;
    private View myCommentsLayout;
    private TextView loginTipText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_profile1, container, false);
        // initView must run first, because initData and bindListeners dereference the view fields
        // it assigns and would throw NullPointerException without them.
        initView();
        initData();
        bindListeners();
        return mContentView;
    }

    @Override
    public void initView() {
        super.initView();
        avatarView = (SimpleDraweeView) mContentView.findViewById(R.id.avatar_view);
        loginWrapper = mContentView.findViewById(R.id.login_wrapper);
        userNameText = (TextView) mContentView.findViewById(R.id.user_name_text_view);
        goldCoinText = (TextView) mContentView.findViewById(R.id.gold_coin_text_view);
        balanceText = (TextView) mContentView.findViewById(R.id.balance_text_view);
        loginTipWrapper = mContentView.findViewById(R.id.login_tip_wrapper);
        redDotView = mContentView.findViewById(R.id.red_dot_view);
        clickCopyButton = (Button) mContentView.findViewById(R.id.click_copy_btn);
        benefitsInfoWrapper = mContentView.findViewById(R.id.benifits_info_wrapper);
        inviteCodeText = (TextView) mContentView.findViewById(R.id.invite_code_tv);
        apprenticeCountText = (TextView) mContentView.findViewById(R.id.apprentice_count_tv);
        loginTipText = (TextView) mContentView.findViewById(R.id.login_tip_tv);
        settingLayout = mContentView.findViewById(R.id.setting_layout);
        myMessageLayout = mContentView.findViewById(R.id.my_message_layout);
        myFavLayout = mContentView.findViewById(R.id.my_fav_layout);
        myCommentsLayout = mContentView.findViewById(R.id.my_comments_layout);
        itemsWrapper = mContentView.findViewById(R.id.items_wrapper);
        goldInfo = mContentView.findViewById(R.id.gold_info);
        moneyInfo = mContentView.findViewById(R.id.money_info);
        apprenticeInfo = mContentView.findViewById(R.id.apprentice_info);
    }

    @Override
    protected View getTopBarUpView() {
        // Looked up on every call rather than cached. It needs mContentView, so it only works
        // after onCreateView has inflated the layout.
        return mContentView.findViewById(R.id.top_bar_up);
    }

    private void initData() {
        // The presenter exists before onResume, which always runs after onCreateView, makes the
        // first refreshLoginState call that submits the user id.
        initPresenter();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Offline: hide the task area and fill name, balances and avatar from values cached by
        // UserDataManager. Online the fields are left for setTabItem to fill from the presenter's
        // response.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            itemsWrapper.setVisibility(View.GONE);
            userNameText.setText(UserDataManager.getUserName());
            // Bolding goes through the paint, so it is applied again wherever the name text is
            // set.
            userNameText.getPaint().setFakeBoldText(true);
            balanceText.setText(UserDataManager.getMoney());
            goldCoinText.setText(UserDataManager.getGold());
            ImageLoader.loadAvatar(avatarView, UserDataManager.getUserImage());
        } else {
            itemsWrapper.setVisibility(View.VISIBLE);
        }

    }

    private void startLogin() {
        Intent intent = new Intent(getActivity(), SmsLoginActivity.class);
        // The login result returns to onActivityResult under request code 8. The second animation
        // argument of 0 means this screen plays no exit animation.
        startActivityForResult(intent, 8);
        getActivity().overridePendingTransition(R.anim.slide_bottom_in, 0);
    }

    private void bindListeners() {
        loginWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same UserDataManager.isEmpty() test as refreshLoginState, so the
                // header's action matches the state last drawn, as long as the stored user has not
                // changed since.
                if (UserDataManager.isEmpty()) {
                    startLogin();
                } else {
                    openModifyUserInfo();
                }
            }
        });
        myMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCenter();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        myFavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
            }
        });
        myCommentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyComments();
            }
        });
        goldInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoldIncome();
            }
        });
        moneyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoneyIncome();
            }
        });
        apprenticeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApprenticePage();
            }
        });
        clickCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService
                        (Context.CLIPBOARD_SERVICE);
                // Copies the invite code as stored by UserDataManager, which may differ from the
                // text shown if it changed since the last refresh.
                ClipData clipData = ClipData.newPlainText("invite_code", UserDataManager.getInviteCode());
                cm.setPrimaryClip(clipData);
                // The confirmation toast is built with the application context, not the fragment's
                // own.
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "复制成功", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPresenter() {
        profilePresenter = new ProfilePresenterImpl(this);
    }

    private void openModifyUserInfo() {
        Intent intent = new Intent(getActivity(), ModifyUserInfoActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // Click codes sent to pingProfileClickAction across the openers: 0 messages, 1 settings, 2
        // profile editing, 3 gold income, 4 money income, 12 favorites, 13 comments. The
        // apprentice page reports none.
        PbiReporter.pingProfileClickAction(2);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity on the stack instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("unlock_screen", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        PbiReporter.pingProfileClickAction(1);
    }

    private void refreshLoginState() {
        String id = UserDataManager.getUserId();
        // Submitted on every refresh, whether or not a user is stored, before the layout changes
        // below.
        profilePresenter.submitUserId(id);
        LinearLayout.LayoutParams avatarViewLP = (LinearLayout.LayoutParams) avatarView
                .getLayoutParams();
        // UserDataManager.isEmpty() means no local user; everything logged-in specific (benefits,
        // invite code, messages) is shown only in this branch.
        if (!UserDataManager.isEmpty()) {
            userNameText.setText(UserDataManager.getUserName());
            userNameText.getPaint().setFakeBoldText(true);
            benefitsInfoWrapper.setVisibility(View.VISIBLE);
            inviteCodeText.setText(UserDataManager.getInviteCode());
            loginTipWrapper.setVisibility(View.GONE);
            myMessageLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadAvatar(avatarView, UserDataManager.getUserImage());
            avatarViewLP.width = getResources().getDimensionPixelSize(R.dimen.profile_login_avatar_size);
            avatarViewLP.height = getResources().getDimensionPixelSize(R.dimen.profile_login_avatar_size);
            // Reassigning the params triggers a new layout pass. Changing width and height on the
            // existing object alone would not be applied right away.
            avatarView.setLayoutParams(avatarViewLP);
        } else {
            benefitsInfoWrapper.setVisibility(View.GONE);
            loginTipWrapper.setVisibility(View.VISIBLE);
            myMessageLayout.setVisibility(View.GONE);
            avatarViewLP.width = getResources().getDimensionPixelSize(R.dimen.profile_unlogin_avatar_size);
            avatarViewLP.height = getResources().getDimensionPixelSize(R.dimen.profile_unlogin_avatar_size);
            avatarView.setLayoutParams(avatarViewLP);
            avatarView.setImageURI("");
            // Narrow screens get the short label. A width of 720 shows 登录, while exactly 1080 and
            // wider show 登录/注册, because the test is strictly less than.
            if (ScreenUtils.getScreenWidth(getContext()) < 1080) {
                userNameText.setText("登录");
            } else {
                userNameText.setText("登录/注册");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Runs on every resume, so returning from login, profile editing or settings redraws the
        // header from UserDataManager.
        refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Skipped when the fragment is being hidden, before the first onResume, or after
        // onTabSelected has already consumed the resumed flag.
        if (resumed && !hidden) {
            refreshLoginState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created only in onCreateView, so it is null if this fragment is
        // destroyed without its view ever being created.
        if (profilePresenter != null) {
            profilePresenter.recycle();
        }
    }

    @Override
    public void onTabSelected(String tag) {
        // Skip one refresh right after onResume, which has already refreshed
        if ("profile".equals(tag)) {
            // Trace: onResume sets resumed and refreshes, and the next "profile" selection finds
            // it true, clears it and skips. Every later selection finds it false and refreshes,
            // until the next onResume sets it again. Other tags are ignored.
            if (!resumed) {
                refreshLoginState();
            } else {
                resumed = false;
            }
        }
    }

    @Override
    public void onTabReselected(String tag) {
        // Refreshes on any reselection, without checking the tag or the resumed flag.
        refreshLoginState();
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void setTabItem(ProfileResponse response) {
        // A null response changes nothing. A response with null data skips the fields and the task
        // area but still updates the red dots.
        if (response != null) {
            ProfileData data = response.getData();
            if (data != null) {
                // Server values are applied only while UserDataManager holds a user, so a reply
                // handled after logout does not refill the header.
                if (!UserDataManager.isEmpty()) {
                    userNameText.setText(data.getNickname());
                    userNameText.getPaint().setFakeBoldText(true);
                    String avatarUrl = data.getAvatar();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageLoader.loadAvatar(avatarView, avatarUrl);
                    }

                    // Money rounded to two decimal places
                    String moneyBalance = "" + (float) Math.round(data.getMoney() * 100) / 100;
                    // For moneyBalance: 3.456 becomes 345.6, rounds to 346 and prints as 3.46,
                    // while 2 prints as 2.0 because float toString keeps at least one decimal. The
                    // float cast makes the division by 100 fractional rather than integer.
                    String goldBalance = "" + data.getGold();
                    String prentices = "" + data.getDiscCount();
                    balanceText.setText(moneyBalance);
                    goldCoinText.setText(goldBalance);
                    apprenticeCountText.setText(prentices);

                    // Stores the same formatted strings just shown, under the keys gold and money.
                    // The apprentice count is not stored.
                    UserDataManager.putUserData("gold", goldBalance);
                    UserDataManager.putUserData("money", moneyBalance);
                }


                // Runs even when no user is stored, so the task area follows the response in both
                // states.
                showTaskItems(data);
            }
            // Only a value of exactly 1 turns a dot on. Zero or any other value clears it.
            boolean messageRedDotVisible = response.getHasMsg() == 1;
            boolean bonusRedDotVisible = response.getHasNewTask() == 1;
            setRedDotVisible(messageRedDotVisible);
            setBonusVisible(bonusRedDotVisible);
            updateMainTabs(messageRedDotVisible, bonusRedDotVisible);
        }
    }

    /**
     * Forwards the dot state to the host activity, calling onSuccess for each tag whose dot should
     * show and onFailure otherwise. Nothing is sent when the activity is null or does not
     * implement ResultListener, since instanceof is false for null.
     */
    private void updateMainTabs(boolean messageRedDotVisible, boolean bonusRedDotVisible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ResultListener) {
            ResultListener resultListener = (ResultListener) activity;
            if (messageRedDotVisible) {
                resultListener.onSuccess("profile");
            } else {
                resultListener.onFailure("profile");
            }
            if (bonusRedDotVisible) {
                resultListener.onSuccess("bonus");
            } else {
                resultListener.onFailure("bonus");
            }
        }
    }

    @Override
    public void refreshContent() {

    }

    private void setRedDotVisible(boolean visible) {
        // INVISIBLE hides the dot but keeps its space in the layout, unlike GONE.
        redDotView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setBonusVisible(boolean visible) {
    }

    private void showTaskItems(ProfileData data) {
        List<List<TaskItem>> taskItems = data.getMenu();
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager returns null while the fragment is not attached to a manager, and
        // then the task area is left unchanged.
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            View itemContainer = mContentView.findViewById(R.id.task_item_container);
            // A null or empty menu hides the container.
            if (taskItems == null || taskItems.size() == 0) {
                itemContainer.setVisibility(View.GONE);
                Fragment taskItemsFragment = fragmentManager.findFragmentByTag("taskItems");
                if (taskItemsFragment != null) {
                    transaction.remove(taskItemsFragment);
                }
            } else {
                itemContainer.setVisibility(View.VISIBLE);
                // A new fragment is built for every response and replaces whatever sits in
                // task_item_container under the tag taskItems. It receives the menu groups, and
                // the ProfileData itself as its listener.
                TaskItemsFragment fragment = new TaskItemsFragment();
                fragment.setTaskGroups(taskItems);
                fragment.setListener(data);
                transaction.replace(R.id.task_item_container, fragment, "taskItems");
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // state has been saved, at the cost that the change may be lost if that state is
                // restored.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void openMessageCenter() {
        String url = UrlBuilder.buildWebUrl("message");
        Intent i = new Intent(getContext(), YKWebActivity.class);
        i.putExtra("page_url", url);
        // The message page takes its URL under page_url and also gets the message_center flag,
        // which the income pages do not set.
        i.putExtra("message_center", true);
        startActivity(i);

        PbiReporter.pingProfileClickAction(0);
    }

    private void openFavorites() {
        Intent intent = new Intent(getContext(), FavNewsActivity.class);
        startActivity(intent);
        PbiReporter.pingProfileClickAction(12);
    }

    /**
     * The comments page opens only when the passport reports a session. If the passport is logged
     * out but UserDataManager still holds a user, nothing opens, yet the click is still reported
     * below.
     */
    private void openMyComments() {
        if (SogouPassport.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getContext(), CommentedNewsActivity.class);
            startActivity(intent);
        } else if(UserDataManager.isEmpty()) {
            startLogin();
        }
        PbiReporter.pingProfileClickAction(13);
    }

    private void openGoldIncome() {
        // Both income openers build the same page and differ only in the tab value and click code.
        // buildUpon keeps any existing query, so a URL ending in ?a=1 becomes ?a=1&tab=gold.
        Uri uri = Uri.parse(UrlBuilder.buildWebUrl("income"));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("tab", "gold");
        uri = builder.build();
        Intent i = new Intent(getContext(), YKWebActivity.class);
        i.putExtra("page_url", uri.toString());
        startActivity(i);
        PbiReporter.pingProfileClickAction(3);
    }

    private void openApprenticePage() {
        String url = UrlBuilder.appendCommonParams("https://apprentice.portal.example/homepage/index.html#my_disciple");
        // Unlike the YKWebActivity pages, this screen takes its URL and a fixed title through
        // NormalWebActivity's own extras.
        Intent intent = new Intent(getContext(), NormalWebActivity.class);
        intent.putExtra(NormalWebActivity.EXTRA_URL, url);
        intent.putExtra(NormalWebActivity.EXTRA_TITLE, "收徒奖励");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void openMoneyIncome() {
        Uri uri = Uri.parse(UrlBuilder.buildWebUrl("income"));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("tab", "money");
        uri = builder.build();
        Intent i = new Intent(getContext(), YKWebActivity.class);
        i.putExtra("page_url", uri.toString());
        startActivity(i);
        PbiReporter.pingProfileClickAction(4);
    }

    /**
     * ThreadMode.MAIN has EventBus deliver this on the main thread, so the avatar view can be
     * changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        // Only logout events act here. The layout for a newly logged-in user comes from the next
        // refreshLoginState.
        if (!event.loggedIn) {
            avatarView.setImageURI("");
            userAvatarUrl = "";
        }
    }
}
