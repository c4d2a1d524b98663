/*
 * Runs a two-step phone binding screen for the signed-in passport user. The user enters a phone
 * number and an SMS code is requested; the same input field is then reused to enter that code and
 * submit the bind. Requests are sent asynchronously, and their results come back as BeanCallback
 * events on the main thread. There, onSmsCodeEvent switches the layout to the code step, and
 * onBindPhoneEvent marks the user as bound and closes the screen. The phoneNumber field, set in
 * requestSmsCode, carries the number into the code step, the resend action and the signed bind
 * parameters, so a code request must come before submitBind.
 */
package com.evrovan.toptennews.profile.BindPhone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;

import com.evrovan.callback.BeanCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.util.StringGenerator;
import com.evrovan.toptennews.base.request.SmsCodeRequest;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.event.BindFinishEvent;
import com.evrovan.toptennews.event.BindSuccessEvent;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.utils.CommonUtils;
import com.evrovan.toptennews.utils.prefs.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneActivity extends BaseActivity {

	private ImageView backButton;
	private EditText phoneEdit;
	private TextView pageTitleText;
	private TextView nextStepText;
	private TextView getSmsTipView;
	private Button smsVerifyButton;
	private TextView dearUsersText;
	private TextView smsSentText;
	private TextView phoneNumberText;
	private TextView betterServiceText;
	private TextView inputHeaderText;
    /**
     * Only one countdown runs at a time: every place that starts one first cancels the previous
     * instance, and cancelCountdown stops it on back and on destroy.
     */
    private SmsCountdown countdown;
    /**
     * Number last passed to requestSmsCode, kept after phoneEdit is cleared for code entry; it is
     * the mobile value sent and signed in the bind request.
     */
    private String phoneNumber;
    /**
     * Read from the bind_phone_action extra in setupPhoneInput, default 0; it decides which event
     * a successful bind posts.
     */
    private int bindAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListeners();
		setupPhoneInput();
		// The two @Subscribe handlers receive request results only while registered; onDestroy
		// undoes this.
		EventBus.getDefault().register(this);
	}

	@Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removing the pending tick keeps the countdown from updating views after the activity is
        // gone.
        cancelCountdown();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		nextStepText = (TextView) findViewById(R.id.next_step);
		dearUsersText = (TextView) findViewById(R.id.dear_users_text);
		smsSentText = (TextView) findViewById(R.id.sms_sent_text);
		phoneNumberText = (TextView) findViewById(R.id.phone_number_text);
		betterServiceText = (TextView) findViewById(R.id.better_service_text);
		inputHeaderText = (TextView) findViewById(R.id.input_header_text);
		smsVerifyButton = (Button) findViewById(R.id.sms_verify_finish);
		getSmsTipView = (TextView) findViewById(R.id.get_sms_tip);
		backButton = (ImageView) findViewById(R.id.back);
		pageTitleText = (TextView) findViewById(R.id.bind_phone_page_title);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                cancelCountdown();
                finish();
			}
		});

		phoneEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
		nextStepText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phoneNumber = phoneEdit.getText().toString();
				if (phoneNumber == null) {
					return;
				}

				// Only the leading digit is checked here; the button's enabled state follows
				// CommonUtils.isValidPhoneNumber in the TextWatcher.
				if (!phoneNumber.startsWith("1")) {
					ToastCustom.makeText(SeNewsApplication.getApp(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// The layout switches to the code step only when onSmsCodeEvent receives status 0.
				requestSmsCode(phoneNumber);
			}
		});
		smsVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitBind();
			}
		});
		getSmsTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resend disables the link until the new countdown reaches zero and clears the
				// typed code. It requests the stored phoneNumber again, because phoneEdit now
				// holds the code, not the number.
				getSmsTipView.setClickable(false);
				getSmsTipView.setEnabled(false);
				phoneEdit.getText().clear();
				getSmsTipView.setTextColor(getResources().getColor(R.color.get_sms_code_normal_color));
				requestSmsCode(phoneNumber);
                if (countdown != null) {
                    countdown.cancel();
                }
                // 60000 ms at a 1000 ms interval shows 60 down to 1 seconds, then re-enables the
                // link; a successful response also restarts it through showVerifyCodeStep.
                countdown = new SmsCountdown(60 * 1000, 1000);
                countdown.start();
			}
		});
	}

	/**
	 * Builds the bind form fields from the code typed into phoneEdit and the stored phoneNumber;
	 * returns null when no user is signed in.
	 */
	public Map<String, String> buildVerifyParams() {
		String
				verifyCode = phoneEdit.getText().toString(),
				clientId = "0",
				clientSecret = "YOUR_CLIENT_SECRET",
				createIP,
				code,
                sgid,
                ct;

        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        sgid = user.getSgid();
        // ct is used both in the signature string and as the ct field, so both carry the same
        // value.
        ct = String.valueOf(System.currentTimeMillis());

		// request signature: phone + client id + client secret + timestamp
		String encryptString = this.phoneNumber + clientId + clientSecret + ct;
		// With phone 13800000000 and ct 12345, the input is 13800000000, then 0, then the secret,
		// then 12345, joined with no separators; requestSmsCode builds its code the same way.
		code = CommonUtils.encrypt(encryptString);
		createIP = CommonUtils.getIpAddress();
		HashMap<String, String> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("sgid", sgid);
		params.put("ct", ct);
		params.put("mobile", this.phoneNumber);
		params.put("smscode", verifyCode);
		params.put("code", code);
		params.put("createip", createIP);

		return params;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBindPhoneEvent(BeanCallback<BindPhoneResult> response) {
		// Every BeanCallback event reaches this handler; only a bind result is handled here.
		if (response != null && response.op() != BindPhoneResult.class) {
			return;
		}
		// A null event falls through to the generic bind failure toast.
		if (response == null) {
			ToastCustom.makeText(SeNewsApplication.getApp(), "绑定失败", Toast.LENGTH_SHORT).show();
		} else if (response.state == 4) {
			ToastCustom.makeText(SeNewsApplication.getApp(), "网络出现错误", Toast.LENGTH_SHORT).show();
		} else if (response.state == 2 && response.mResult != null) {
			BindPhoneResult bindResult = response.mResult;
			// Status 0 counts as success: the user object and the Conf_User_Has_Binded pref are
			// both set before the activity closes.
			if (bindResult.status == 0) {
                PassportUser user = SogouPassport.getInstance().getUserInfo();
                if (user != null) {
                    user.setPhoneBound(true);
					PrefsManager.getInstance().put(PrefsManager.PrefKey.Conf_User_Has_Binded, true);
					// A bindAction of 0 posts BindSuccessEvent and 1 posts BindFinishEvent; any
					// other value posts nothing, but the activity still finishes.
					if (bindAction == 0) {
						EventBus.getDefault().post(new BindSuccessEvent());
					}
					if (bindAction == 1) {
						EventBus.getDefault().post(new BindFinishEvent());
					}
                    cancelCountdown();
                    finish();
                } else {
                    ToastCustom.makeText(SeNewsApplication.getApp(), "绑定失败", Toast.LENGTH_SHORT).show();
                }
			}
			// The server message is shown for every status, including after a successful finish
			// and after the failure toast when no user is signed in.
			if (bindResult.message != null) {
				ToastCustom.makeText(SeNewsApplication.getApp(), bindResult.message, Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastCustom.makeText(SeNewsApplication.getApp(), "绑定失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing without a signed-in user. Otherwise it posts the verify params as a form body
	 * to DomainConfig.getDomain(17) and leaves the outcome to onBindPhoneEvent.
	 */
	public void submitBind() {
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        String requestId = StringGenerator.generate(18);
        Map<String, String> params = buildVerifyParams();
		RequestBuilder builder = new RequestBuilder<>();
		builder.setUrl(DomainConfig.getDomain(17));
		builder.setRequestId(requestId);
		builder.setBody(RequestBuilder.encodeParams(params));
		BeanCallback response = new BeanCallback<BindPhoneResult>(BindPhoneResult.class);
        response.setFlags(24);

		BaseRequest mRequestExecutor = new BaseRequest(builder, response);
		mRequestExecutor.sendAsyncBody(1, MediaType.parse("application/x-www-form-urlencoded"));
	}

    /**
     * Switches the phone-number layout to the code-entry layout in place. The same phoneEdit is
     * emptied and re-hinted, the number is echoed with a +86 prefix, and the resend link and
     * submit button start disabled.
     */
    private void showVerifyCodeStep() {
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new SmsCountdown(60 * 1000, 1000);
        countdown.start();

        nextStepText.setVisibility(View.GONE);
        dearUsersText.setVisibility(View.GONE);
        betterServiceText.setVisibility(View.GONE);

        inputHeaderText.setText("验证码");
        inputHeaderText.setTextSize(16);
        inputHeaderText.setTextColor(getResources().getColor(R.color.bind_phone_input_header_color));

        smsSentText.setVisibility(View.VISIBLE);
        phoneNumberText.setVisibility(View.VISIBLE);
        phoneNumberText.setText("+86 " + phoneNumber);

        // This clear runs before the verify button is made visible, so the TextWatcher does not
        // touch the button here; its unclickable state is set below.
        phoneEdit.setText("");
        phoneEdit.setHint("请输入验证码");
        pageTitleText.setText("填写验证码");

        getSmsTipView.setVisibility(View.VISIBLE);
        getSmsTipView.setClickable(false);
        getSmsTipView.setEnabled(false);
        getSmsTipView.setTextColor(getResources().getColor(R.color.get_sms_code_normal_color));

        smsVerifyButton.setVisibility(View.VISIBLE);
        // It becomes clickable once the TextWatcher sees non-empty text.
        smsVerifyButton.setClickable(false);
    }

	/**
	 * Stores the number before the user check, so the resend action and the code step use it even
	 * when no request is sent; the result arrives in onSmsCodeEvent.
	 */
	public void requestSmsCode(String phoneNumber) {
		this.phoneNumber = phoneNumber;
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
		// Integer 0 concatenates as "0", so this signature input matches the string form used in
		// buildVerifyParams.
		final int clientId = Integer.valueOf("0");
        final String sgid = user.getSgid();
		final String clientSecret = "YOUR_CLIENT_SECRET";
		final long ct = System.currentTimeMillis();
		String code = CommonUtils.encrypt(phoneNumber + clientId + clientSecret + String.valueOf(ct));
		final String createIP = CommonUtils.getIpAddress();

		SmsCodeRequest request = new SmsCodeRequest()
				.build(SeNewsApplication.getApp(), clientId, sgid, ct, phoneNumber, code, createIP);
        BeanCallback smsCodeResponse = new BeanCallback<SmsCodeResult>(SmsCodeResult.class);
        smsCodeResponse.setFlags(24);
		BaseRequest mRequestExecutor = new BaseRequest(request, smsCodeResponse);
		mRequestExecutor.sendAsync();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSmsCodeEvent(BeanCallback<SmsCodeResult> response) {
		// Every BeanCallback event reaches this handler; only an SMS code result is handled here.
		if (response != null && response.op() != SmsCodeResult.class) {
			return;
		}
		// As in the bind handler, null and unexpected states show the send failure toast, and
		// state 4 shows the network error toast.
		if (response == null) {
			ToastCustom.makeText(SeNewsApplication.getApp(), "发送验证码失败！", Toast.LENGTH_SHORT).show();
		} else if (response.state == 4) {
			ToastCustom.makeText(SeNewsApplication.getApp(), "网络出现错误！", Toast.LENGTH_SHORT).show();
		} else if (response.state == 2 && response.mResult != null) {
			SmsCodeResult smsResult = response.mResult;
			// Only status 0 moves to the code step; the server message is shown for any status.
			if (smsResult.status == 0) {
                showVerifyCodeStep();
			}
			if (smsResult.message != null) {
				ToastCustom.makeText(SeNewsApplication.getApp(), smsResult.message, Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastCustom.makeText(SeNewsApplication.getApp(), "发送验证码失败！", Toast.LENGTH_SHORT).show();
		}
	}

    private void setupPhoneInput(){
		Intent intent = getIntent();
		if (intent != null){
			// Read once, when the activity starts; the default 0 also applies when the extra is
			// absent.
			bindAction = intent.getIntExtra("bind_phone_action", 0);
		}
        phoneEdit.addTextChangedListener(new TextWatcher() {
            // maxLength caps input at 11 characters; lastLength records the length after each
            // change for afterTextChanged. The cap holds for both the number and the code.
            int maxLength = 11, lastLength = 0;

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// afterTextChanged runs later in the same edit and sets the final background from
				// whether the text is empty.
				if (smsVerifyButton.getVisibility() == View.VISIBLE && start >= 0){
					smsVerifyButton.setBackgroundResource(R.drawable.sms_verify_btn_red_bg);
				}
				else if (smsVerifyButton.getVisibility() == View.VISIBLE && start < 0){
					smsVerifyButton.setBackgroundResource(R.drawable.sms_verify_btn_gray_bg);
				}
			}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Runs on every edit, including code entry, so nextStepText keeps toggling even
				// after it is hidden.
				if (CommonUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
					nextStepText.setTextColor(getResources().getColor(R.color.sms_verify_btn_red_color));
					nextStepText.setClickable(true);
					nextStepText.setEnabled(true);
				} else {
					nextStepText.setTextColor(getResources().getColor(R.color.get_sms_code_normal_color));
					nextStepText.setClickable(false);
					nextStepText.setEnabled(false);
				}
				lastLength = phoneEdit.length();
			}

            @Override
            public void afterTextChanged(Editable editable) {
				// Only in the code step: an empty field greys and locks the submit button, and any
				// text turns it red and clickable.
				if (smsVerifyButton.getVisibility() == View.VISIBLE){
					if (editable.toString().equals("")){
						smsVerifyButton.setBackgroundResource(R.drawable.sms_verify_btn_gray_bg);
						smsVerifyButton.setClickable(false);
					}
					else{
						smsVerifyButton.setBackgroundResource(R.drawable.sms_verify_btn_red_bg);
						smsVerifyButton.setClickable(true);
					}
				}
				// trim input beyond the maximum phone number length
				if (lastLength > maxLength) {
					// Pasting 13 digits gives lastLength 13, so characters from index 11 to 13 are
					// deleted. The delete fires the watcher again with length 11, and the trimming
					// stops there.
					int selection = maxLength;
					editable.delete(selection, editable.length());
				}
			}
        });

    }

    /**
     * Stops pending ticks; the link keeps whatever text and state it had at that moment.
     */
    public void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Counts down by reposting one Runnable on a Handler, so ticks run on the thread that created
     * it. Here that is the main thread, through the click listener and the MAIN-mode event
     * handler.
     */
    class SmsCountdown {
        private long remainingMillis;
        private long intervalMillis;

        final Handler handler = new Handler();
        Runnable tickRunnable;

        public SmsCountdown(long millisInFuture, long countDownInterval) {
            remainingMillis = millisInFuture;
            intervalMillis = countDownInterval;
        }

        public void start() {
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each tick shows remainingMillis in whole seconds, subtracts the interval and
                    // reposts. At 60000 ms and 1000 ms it shows 60 through 1, then reaches 0 on
                    // the 61st run, enables the link and stops reposting.
                    if (remainingMillis <= 0) {
                        getSmsTipView.setText("重新获取验证码");
                        getSmsTipView.setTextColor(getResources().getColor(R.color.get_sms_code_again_color));
                        getSmsTipView.setClickable(true);
                        getSmsTipView.setEnabled(true);
                    } else {
                        long seconds = remainingMillis / 1000;
                        getSmsTipView.setText(Html.fromHtml("接收短信大概需要" + seconds + "秒"));
                        remainingMillis -= intervalMillis;
                        handler.postDelayed(this, intervalMillis);
                    }
                }
            };
            // The first tick runs at once, so the label updates without waiting one interval.
            handler.post(tickRunnable);
        }

        /**
         * Removes only the pending tick; callers cancel the old instance before creating a
         * replacement.
         */
        public void cancel() {
            handler.removeCallbacks(tickRunnable);
        }
    }
}
