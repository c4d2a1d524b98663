/*
 * Handles the first step of password recovery: the user enters a phone number, requests an SMS
 * code through FindPasswordManager, then submits the code for verification. A successful
 * verification opens ResetPasswordActivity with the returned user id and scode and closes this
 * screen. After a code is sent, SmsCountdown ticks on a Handler for sixty seconds, relabelling the
 * resend text. Meanwhile the volatile smsSending flag blocks new requests until the countdown ends
 * or is cancelled. When a send fails with code 20257, a CheckCodeDialog collects an extra check
 * code and the send is retried with it.
 */
package com.evrovan.toptennews.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.FindPasswordManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.presenter.BasePresenter;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private FrameLayout backButton;
    private ImageView phoneClearButton;
    private Button nextStepButton;
    private TextView getSmsCodeText;
    /**
     * True from a successful send until the countdown finishes or cancelCountdown runs; the resend
     * click handler reads it to ignore taps meanwhile.
     */
    private volatile boolean smsSending;
    /**
     * At most one countdown is kept, because startCountdown cancels the previous one before
     * replacing it.
     */
    private SmsCountdown countdown;
    private FindPasswordManager passwordManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up before listeners are bound to them; the manager is only needed
        // once a button is tapped.
        initView();
        bindListeners();
        initPasswordManager();
    }

    private void initView() {
        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsCodeEdit = (EditText)findViewById(R.id.sms_code_edit);
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        getSmsCodeText = (TextView)findViewById(R.id.get_sms_code);
        backButton = (FrameLayout)findViewById(R.id.back);
        phoneClearButton = (ImageView)findViewById(R.id.phone_clear);
        nextStepButton = (Button)findViewById(R.id.next_step_btn);
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;
            // Phone input is capped at 11 characters.
            int maxLength = 11;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting 13 digits gives length 13, so characters 11 and 12 are deleted.
                // The delete re-enters this method with length 11, which passes.
                currentLength = phoneEdit.length();
                if (currentLength > maxLength) {
                    s.delete(maxLength, s.length());
                }

                // The clear icon shows only when there is text; INVISIBLE keeps its layout space.
                if (currentLength > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        getSmsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The flag is set only after the server confirms a send, and taps are ignored
                // while it is true.
                if (!smsSending) {
                    sendSmsCode(phone, null, null);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops pending ticks before finishing so they no longer update this screen's
                // views.
                cancelCountdown();
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = smsCodeEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                // Both fields are checked locally before the network call; nothing beyond
                // non-empty is checked.
                if (TextUtils.isEmpty(phone)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(smsCode)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                verifySmsCode(phone, smsCode);
            }
        });
    }

    private void initPasswordManager() {
        // The same credential pair is passed to CheckCodeDialog in sendSmsCode.
        passwordManager = FindPasswordManager.getInstance("YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY");
    }

    /**
     * checkcode and codeSecret are null on the first attempt and carry the dialog's values on a
     * retry.
     */
    private void sendSmsCode(final String phone, String checkcode, String codeSecret) {
        passwordManager.sendSmsCode(this, phone, checkcode, codeSecret, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject object) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码已发送，注意查收", Toast.LENGTH_SHORT).show();

                // The countdown starts only after a confirmed send.
                startCountdown();
            }

            @Override
            public void onFail(int code, String msg) {
                // Code 20257 opens the check-code dialog, and the failure message toast below is
                // shown in this case too.
                if (code == 20257) {
                    // The secret is the MD5 of the current time in milliseconds, so each dialog
                    // gets its own value, which comes back with the entered code.
                    String secret = String.valueOf(System.currentTimeMillis());
                    secret = CommonUtil.String2MD5(secret);
                    final CheckCodeDialog codeDialog = new CheckCodeDialog(FindPasswordActivity.this, "YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY", secret);
                    codeDialog.setCodeListener(new CheckCodeDialog.CodeListener() {
                        @Override
                        public void onCodeSubmitted(String checkCode, String codeSecret) {
                            if (TextUtils.isEmpty(checkCode)) {
                                ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // Retries through this same method, so a repeat of the same
                                // failure opens a fresh dialog.
                                sendSmsCode(phone, checkCode, codeSecret);
                                codeDialog.cancel();
                            }
                        }
                    });
                    codeDialog.show();
                }

                ToastCustom.makeText(SeNewsApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sixty seconds in one-second steps. Cancelling first keeps two tick chains from driving the
     * same label.
     */
    private void startCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new SmsCountdown(60 * 1000, 1 * 1000);
        countdown.start();
        smsSending = true;
    }

    private void verifySmsCode(String phone, String smsCode) {
        passwordManager.verifySmsCode(this, phone, smsCode, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // optString returns an empty string when a key is absent, so the next screen can
                // receive empty extras.
                String userName = object.optString("userid");
                String scode = object.optString("scode");
                // 跳到下一步验证页面
                Intent intent = new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);
                intent.putExtra("userName", userName);
                intent.putExtra("scode", scode);
                startActivity(intent);
                // Finishing here removes this step from the back stack once the code is verified.
                FindPasswordActivity.this.finish();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastCustom.makeText(SeNewsApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable no longer runs after the activity is destroyed.
        cancelCountdown();
    }

    /**
     * Only stops future ticks and clears the flag; the label keeps whatever countdown text it last
     * showed.
     */
    public void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
        smsSending = false;
    }

    /**
     * start posts the first tick at once, and each tick reposts itself after intervalMillis until
     * remainingMillis reaches zero. The Handler is bound to the Looper of the thread that creates
     * the countdown.
     */
    class SmsCountdown {
        final Handler handler = new Handler();
        Runnable tickRunnable;
        private long remainingMillis;
        private long intervalMillis;

        public SmsCountdown(long millisInFuture, long countDownInterval) {
            this.remainingMillis = millisInFuture;
            this.intervalMillis = countDownInterval;
        }

        public void start() {
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    // Trace with 60000 and 1000: ticks show 60, 59 … 1 one second apart. The tick
                    // after the one showing 1 finds zero, restores the label and clears
                    // smsSending, about 60 seconds after start.
                    if (remainingMillis <= 0) {
                        getSmsCodeText.setText("重新获取验证码");
                        getSmsCodeText.setClickable(true);
                        getSmsCodeText.setEnabled(true);
                        smsSending = false;
                    } else {
                        // Whole seconds are shown, and time is subtracted only after the label is
                        // set, so the first label shows the full duration.
                        long seconds = remainingMillis / 1000;
                        getSmsCodeText.setText(seconds + "秒后可重发");
                        remainingMillis -= intervalMillis;
                        handler.postDelayed(this, intervalMillis);
                    }
                }
            };

            handler.post(tickRunnable);
        }

        public void cancel() {
            // Removes only the pending tick; remainingMillis stays where it was.
            handler.removeCallbacks(tickRunnable);
        }
    }
}
