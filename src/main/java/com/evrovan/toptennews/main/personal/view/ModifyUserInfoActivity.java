/*
 * Shows the current user's nickname and age, lets the user change them, and saves the changes
 * through ProfilePresenter, for which it acts as the ProfileView. On create it loads the profile
 * for UserDataManager's user id. The nickname is edited in ModifyNicknameActivity and comes back
 * through onActivityResult, while the age is derived from a birth date picked in a
 * DatePickerDialog. Each change only updates local fields and the display. The title bar's save
 * action sends the shown values, and a successful save updates the stored username, refreshes
 * comment data and closes the screen.
 */
package com.evrovan.toptennews.main.personal.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.view.TitleBarView;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.personal.model.UserProfile;
import com.evrovan.toptennews.main.personal.presenter.ProfileContract;
import com.evrovan.toptennews.main.personal.presenter.ProfilePresenter;
import com.evrovan.toptennews.utils.config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, ProfileView {

    private TitleBarView titleBar;
    private View nickNameLayout;
    private View ageLayout;
    private TextView nickNameText;
    private TextView ageText;

    /**
     * age and nickName hold the edited values shown on screen, while serverAge and serverNickName
     * hold the last loaded values; updateViews compares the two pairs to decide whether a save
     * action is offered.
     */
    private int age;
    private int serverAge;
    private String serverNickName = "";
    private String nickName = "";

    private ProfileContract presenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must be found before saved values are restored into them, and the
        // load started by initPresenter replaces any restored values once it succeeds.
        initViews(savedInstanceState);
        bindClickListeners();
        initPresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both the edited and the server values, so the save-action comparison in
        // updateViews survives recreation.
        outState.putString("key_save_nick_name", nickName);
        outState.putString("key_save_server_nick_name", serverNickName);
        outState.putInt("key_save_user_age", age);
        outState.putInt("key_save_server_user_age", serverAge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the request code used by openNicknameEditor.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            if (data != null) {
                String nickname = data.getStringExtra("extra_current_nickname");
                // The returned nickname only changes the local copy; nothing reaches the server
                // until the user taps save.
                nickName = nickname;
                updateViews();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is always set in onCreate. After recycle, requests started later report
        // nowhere, while requests already in flight depend on their own weak references.
        presenter.recycle();
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    private void initViews(Bundle savedInstanceState) {
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setTitle(getResources().getString(R.string.profile_info));
        nickNameText = (TextView) findViewById(R.id.nick_name_text_view);
        ageText = (TextView) findViewById(R.id.age_text_view);
        ageLayout = findViewById(R.id.age_layout);
        nickNameLayout = findViewById(R.id.nick_name_layout);
        if (savedInstanceState != null) {
            nickName = savedInstanceState.getString("key_save_nick_name");
            serverNickName = savedInstanceState.getString("key_save_server_nick_name");
            age = savedInstanceState.getInt("key_save_user_age");
            serverAge = savedInstanceState.getInt("key_save_server_user_age");
            updateViews();
        }
    }

    private void bindClickListeners() {
        ageLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new ProfilePresenter(this);
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nick_name_layout: {
                openNicknameEditor();
            }
            break;
            case R.id.age_layout: {
                showAgePicker();
            }
            break;
            default:
                break;
        }
    }

    private void openNicknameEditor() {
        Intent intent = new Intent(ModifyUserInfoActivity.this, ModifyNicknameActivity.class);
        intent.putExtra("extra_current_nickname", nickName);
        startActivityForResult(intent, 666);
    }

    private void showAgePicker() {
        Calendar calendar = Calendar.getInstance();
        // Month and day come from the last date picked, which is stored in AppConfig. Only the age
        // is kept locally, so calculateInitialAge rebuilds the birth year from it.
        int month = AppConfig.getInstance().getInt(AppConfig.ConfigKey.Conf_Profile_Age_Month);
        int day = AppConfig.getInstance().getInt(AppConfig.ConfigKey.Conf_Profile_Age_Day);
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                age = calculateAge(year, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based as in Calendar and is stored as is, so it feeds
                // straight back into the picker and calculateInitialAge next time.
                AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_Profile_Age_Month, monthOfYear);
                AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_Profile_Age_Day, dayOfMonth);
                updateViews();
            }
        }, calculateInitialAge(age, month, day), month, day);
        // Future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    // Years since the birth year, plus one once this year's birthday has been reached.
    private int calculateAge(int yearOfBirth, int monthOfBirth, int dayOfBirth) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as the picker's monthOfYear that is passed in.
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DATE);
        return currentYear - yearOfBirth + (currentMonth > monthOfBirth ||
                (currentMonth == monthOfBirth && currentDay >= dayOfBirth) ? 1 : 0);
    }

    // Birth year to preselect in the picker, derived back from the current age.
    private int calculateInitialAge(int currentAge, int month, int day) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // With age 0, as before any load or pick, the current year is preselected.
        if (currentAge != 0) {
            int currentMonth = cal.get(Calendar.MONTH);
            int currentDay = cal.get(Calendar.DATE);
            // Worked example with age 30: if the stored birthday has not come yet this year, the
            // year is the current year minus 30, otherwise minus 29. Either year, passed back
            // through calculateAge with the same month and day, gives 30 again.
            if (!(currentMonth > month ||
                    (currentMonth == month && currentDay >= day))) {
                currentYear -= currentAge;
            } else {
                currentYear = currentYear - currentAge + 1;
            }
            return currentYear;
        }
        return currentYear;
    }

    private void loadUserInfo() {
        String userId = UserDataManager.getUserId();
        presenter.load(userId);
    }

    private void saveUserInfo() {
        // Reads the displayed text, which updateViews always fills from the nickName and age
        // fields, so parseInt gets a plain integer string.
        String nickname = nickNameText.getText().toString().trim();
        int age = Integer.parseInt(ageText.getText().toString());
        String userId = UserDataManager.getUserId();
        presenter.save(userId, nickname, age);
    }

    @Override
    public void onLoadSuccess(UserProfile profile) {
        // A null profile leaves the screen unchanged and shows no error.
        if (profile != null) {
            serverNickName = profile.getUsername();
            serverAge = profile.getAge();
            // The loaded values become both the server copy and the edited copy, so no save action
            // is offered right after loading.
            nickName = serverNickName;
            age = serverAge;
            updateViews();
        }
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, "获取信息失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        saveNicknameToLogin();
        clearUserCache();
        finish();
    }

    private void saveNicknameToLogin() {
        // Reads the text view rather than nickName; after updateViews both hold the same value.
        if (nickNameText != null && nickNameText.getText() != null) {
            UserDataManager.putUserData("username", nickNameText.getText().toString().trim());
        }
    }

    private void clearUserCache() {
        if (SocialLoginLauncher.isLoggedIn()) {
            SocialLoginLauncher.flushComments();
        }
        SocialLoginLauncher.syncComments(null);
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
    }

    private void updateViews() {
        nickNameText.setText(nickName);
        String ageStr = "" + age;
        ageText.setText(ageStr);
        // Worked example: with server values "Amy" and 25, changing the age to 26 shows the save
        // action; setting it back to 25 clears the label to "" with no listener. TextUtils.equals
        // also treats two null nicknames as equal.
        if (TextUtils.equals(nickName, serverNickName) && age == serverAge) {
            titleBar.setRightOperation("", null);
        } else {
            titleBar.setRightOperation(getResources().getString(R.string.save_str),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveUserInfo();
                        }
                    });
        }
    }
}
