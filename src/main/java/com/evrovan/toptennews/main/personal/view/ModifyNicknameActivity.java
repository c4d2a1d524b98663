/*
 * Edits a nickname and returns it to the caller as an activity result. The current nickname
 * arrives in the extra_current_nickname extra and prefills the field. When the title bar's finish
 * action is pressed, the trimmed text goes back under the same key with RESULT_OK. Two text
 * watchers run on the field: one caps its length at 12 characters, and the other enables the
 * finish action only when the text is non-empty and differs from the starting nickname. Nothing is
 * sent over the network here.
 */
package com.evrovan.toptennews.main.personal.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.base.ui.view.TitleBarView;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.main.SeNewsApplication;

public class ModifyNicknameActivity extends BaseActivity {
    private String currentNickname;
    private TitleBarView titleBar;
    private EditText nicknameEdit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addNicknameWatcher();
    }

    private void initView() {
        initTitleBar();
        nicknameEdit = (EditText) findViewById(R.id.nick_name_edit_text);
        // Registered before the prefill below, so setText runs this watcher once with text equal
        // to the current nickname. That leaves the finish action disabled until the user changes
        // something.
        nicknameEdit.addTextChangedListener(new NicknameWatcher());
        currentNickname = getIntent().getStringExtra("extra_current_nickname");
        if (!TextUtils.isEmpty(currentNickname)) {
            nicknameEdit.setText(currentNickname);
            nicknameEdit.setSelection(currentNickname.length());
        }
        ImageView imageView = (ImageView) findViewById(R.id.delete_image_view);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing fires NicknameWatcher, which shows the empty-name toast and
                    // disables finish.
                    nicknameEdit.setText("");
                }
            });
        }
    }

    /**
     * Added after initView's prefill, so this limit applies only to edits made after the screen
     * opens.
     */
    private void addNicknameWatcher() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            int currentLength;
            private int maxLength = 12;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    currentLength = editable.length();
                    if (currentLength > maxLength) {
                        // Cuts everything past the limit: a 15-character paste keeps characters 0
                        // to 11 and drops 12 to 14. The delete re-enters this watcher, which then
                        // sees length 12 and stops.
                        editable.delete(maxLength, editable.length());
                        ToastCustom.makeText(SeNewsApplication.getAppContext(), "请输入小于12个字的昵称", 0).show();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setTitle(getResources().getString(R.string.modify_nickname_str));
        titleBar.setRightOperation(getResources().getString(R.string.finish_str), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickname();
            }
        });
    }

    private void submitNickname() {
        // Trimmed, so leading or trailing spaces typed by the user are not returned.
        String nickname = nicknameEdit.getText().toString().trim();
        Intent intent = new Intent();
        // Same key the caller used to pass the nickname in; ModifyUserInfoActivity reads it back
        // in onActivityResult.
        intent.putExtra("extra_current_nickname", nickname);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class NicknameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String charNickname = editable.toString();
            if (TextUtils.isEmpty(editable)) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "昵称不能为空", 0).show();
            }
            // Worked example: with a starting nickname "Tom", the text "Tom" or "" keeps finish
            // disabled and "Tomm" enables it. If no extra was passed, currentNickname is null and
            // any non-empty text enables it.
            titleBar.setRightOperationEnable(!(TextUtils.equals(currentNickname, charNickname) || TextUtils.isEmpty(charNickname)));
        }
    }
}
