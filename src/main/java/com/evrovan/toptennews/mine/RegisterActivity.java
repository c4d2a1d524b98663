package com.evrovan.toptennews.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.presenter.BasePresenter;

import org.json.JSONObject;

/**
 * Registers a passport account with a phone number: the passport sends an SMS code (asking for a
 * picture captcha first on error 20257), then the number, code and password create the account.
 * On success the screen closes and the user signs in on the login screen.
 */
public class RegisterActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private TextView getSmsCodeText;
    private RegistManager registManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registManager = RegistManager.getInstance(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        getSmsCodeText = (TextView) findViewById(R.id.get_sms_code);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        getSmsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (checkFormat(RegistManager.FormatCheckType.PHONE, phone)) {
                    sendSmsCode(phone, null, null);
                }
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String smsCode = smsCodeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (checkFormat(RegistManager.FormatCheckType.PHONE, phone)
                        && checkFormat(RegistManager.FormatCheckType.VERIFYCODE, TextUtils.isEmpty(smsCode) ? null : smsCode)
                        && checkFormat(RegistManager.FormatCheckType.PASSWORD, password)) {
                    register(phone, smsCode, password);
                }
            }
        });
    }

    /** Toasts the passport's message for a malformed value; true when the value is fine. */
    private boolean checkFormat(RegistManager.FormatCheckType type, String value) {
        int error = registManager.formatCheck(type, value);
        if (error != -1) {
            ToastCustom.makeText(SeNewsApplication.getAppContext(), registManager.getErrorMsg(error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendSmsCode(final String phone, String checkCode, String token) {
        registManager.sendSmsCode(RegistManager.AccountType.PHONE, phone, checkCode, token, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码已发送，注意查收", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // The passport wants a picture captcha before it sends the SMS.
                if (errCode == 20257) {
                    String nonce = CommonUtil.String2MD5(System.currentTimeMillis() + "");
                    final CheckCodeDialog dialog = new CheckCodeDialog(RegisterActivity.this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", nonce);
                    dialog.setCodeListener(new CheckCodeDialog.CodeListener() {
                        @Override
                        public void onCodeSubmitted(String code, String codeSecret) {
                            if (TextUtils.isEmpty(code)) {
                                ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                sendSmsCode(phone, code, codeSecret);
                                dialog.cancel();
                            }
                        }
                    });
                    dialog.show();
                }
                ToastCustom.makeText(SeNewsApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void register(String phone, String smsCode, String password) {
        registManager.regist(RegistManager.AccountType.PHONE, phone, password, smsCode, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "注册成功，请登录", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
