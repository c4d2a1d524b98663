package com.evrovan.toptennews.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.passportsdk.FindPasswordManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.presenter.BasePresenter;

import org.json.JSONObject;

/**
 * Second step of password recovery: FindPasswordActivity passes the verified account
 * ("userName") and the passport's reset code ("scode"); the user sets a new password here.
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText passwordEdit;
    private String userName;
    private String scode;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userName = getIntent().getStringExtra("userName");
        scode = getIntent().getStringExtra("scode");
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "密码为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                resetPassword(password);
            }
        });
    }

    private void resetPassword(String password) {
        FindPasswordManager.getInstance("YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY")
                .resetPassWord(this, userName, scode, password, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ToastCustom.makeText(SeNewsApplication.getAppContext(), "密码重置成功，请重新登录", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        ToastCustom.makeText(SeNewsApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
