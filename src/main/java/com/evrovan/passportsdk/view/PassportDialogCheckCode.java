/*
 * A dialog that loads a check-code image for a token, lets the user type the code, and submits it
 * with the stored account data, either as a login or as an SMS-code request for registration. The
 * constructor used picks the mode. onCreate wires views, animations and listeners in that order,
 * then fires the change button to fetch the first image. On commit the result goes to the caller's
 * listener and the dialog closes. The exception is failure code 20221, which keeps the dialog open
 * and shows the message in a fading toast that the handler hides three seconds later.
 */
package com.evrovan.passportsdk.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.activity.BaseActivity;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.AnimationUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.ViewUtil;

import org.json.JSONObject;

public class PassportDialogCheckCode extends Dialog implements View.OnClickListener {

	private PassportTextViewWithClean checkCodeEdit;
	private ImageView checkCodeImage;
	private TextView changeButton;
	private TextView commitButton;
	private TextView cancelButton;
	private RelativeLayout toastLayout;
	private TextView toastTextView;

	/**
	 * Set only by the constructors: 0 sends an SMS code through RegistManager and 1 logs in;
	 * onClick checks it on commit.
	 */
	private int mode = -1;
	/**
	 * The same token goes to getCheckCode when loading the image and to the commit request.
	 */
	private String token;
	private String appId;
	private String appKey;
	private String username;
	private String password;
	private BaseActivity activity;
	private IResponseUIListener listener;

	private AnimationUtil showAnimation;
	private AnimationUtil hideAnimation;
	/**
	 * Bound to the looper of the thread that builds the dialog; message 1 triggers hideToast and
	 * any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideToast();
				break;
			default:
				break;
			}
		}
	};

	// 注册
	public PassportDialogCheckCode(BaseActivity activity, String appId, String appKey, String phone, String token, IResponseUIListener listener) {
		super(activity);
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.username = phone;
		this.token = token;
		this.listener = listener;
		// Register mode: username holds the phone number and password stays null.
		this.mode = 0;
	}

	// 登录
	public PassportDialogCheckCode(BaseActivity activity, String appId, String appKey, String username, String password, String token, IResponseUIListener listener) {
		super(activity);
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.username = username;
		this.password = password;
		this.token = token;
		this.listener = listener;
		// Login mode: username and password are sent together with the typed code on commit.
		this.mode = 1;
	}

	/**
	 * Views are looked up by resource name through ResourceUtil, so this must run after
	 * setContentView in onCreate or the lookups find nothing.
	 */
	private void initViews() {
		toastLayout = (RelativeLayout) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_toast"));
		checkCodeEdit = (PassportTextViewWithClean) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_et"));
		checkCodeImage = (ImageView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_iv"));
		changeButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_change_tv"));
		commitButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_commit"));
		cancelButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_cancel"));
		toastTextView = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_toast_tv"));

	}

	private void setListeners() {
		changeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkCodeImage.setOnClickListener(this);

		// Commit starts disabled; the ViewUtil listener added at the end of this method receives
		// the code field and the commit button.
		commitButton.setEnabled(false);
		// Relies on initAnimations having created both animations already. The show fade makes the
		// toast visible as it starts and the hide fade hides it only when it ends, so the layout
		// stays on screen for the whole fade.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				toastLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				toastLayout.setVisibility(View.INVISIBLE);
			}
		});

		checkCodeEdit.addTextChangedListener(ViewUtil.getNewEditTextListener(checkCodeEdit.getEditText(), new EditText[] { checkCodeEdit.getEditText() }, new TextView[] { commitButton }, 0));
	}

	/**
	 * Shows the activity's loading state while the image downloads and clears it on success or
	 * failure; a failure leaves the previous image in place.
	 */
	private void loadCheckCode() {
		activity.showLoading();
		PassportLoginManager.getInstance(getContext(), appId, appKey).getCheckCode(token, new ImageDownloaderListener() {
			@Override
			public void onSucc(Object object) {
				activity.hideLoading();
				if (object != null) {
					Bitmap bitmap = (Bitmap) object;
					checkCodeImage.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFail(int code, String message) {
				activity.hideLoading();
			}
		});
	}

	/**
	 * Both fades last 1000 ms; the hide fade begins when the handler receives message 1.
	 */
	private void initAnimations() {
		showAnimation = new AnimationUtil();
		showAnimation.setAlpha(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		hideAnimation = new AnimationUtil();
		hideAnimation.setAlpha(1.0f, 0.0f);
		hideAnimation.setDuration(1000);
	}

	private void hideToast() {
		toastLayout.setAnimation(hideAnimation);
		toastLayout.startAnimation(hideAnimation);
	}

	private void showToast() {
		toastLayout.setAnimation(showAnimation);
		toastLayout.startAnimation(showAnimation);
	}

	public EditText getEditText() {
		return checkCodeEdit.getEditText();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_change_tv")) {
			loadCheckCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_iv")) {
			loadCheckCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_commit")) {
			// Loading is shown here and hidden in every callback branch below, before the caller's
			// listener runs.
			activity.showLoading();
			if (mode == 1) {
				PassportLoginManager.getInstance(getContext(), appId, appKey).login(username, password, checkCodeEdit.getEditString(), token, new IResponseUIListener() {
					@Override
					public void onSuccess(JSONObject object) {
						activity.hideLoading();
						listener.onSuccess(object);
						PassportDialogCheckCode.this.cancel();
					}

					@Override
					public void onFail(int code, String message) {
						activity.hideLoading();
						// Only this failure code keeps the dialog open for a retry, with the
						// message in the toast; any other code is forwarded and the dialog is
						// cancelled.
						if (code == 20221) {
							setToastTv("" + message);
						} else {
							listener.onFail(code, message);
							PassportDialogCheckCode.this.cancel();
						}
					}
				});
			} else if (mode == 0) {
				RegistManager.getInstance(getContext(), appId, appKey).sendSmsCode(RegistManager.AccountType.PHONE, username, checkCodeEdit.getEditString(), token, new IResponseUIListener() {

					@Override
					public void onSuccess(JSONObject object) {
						activity.hideLoading();
						listener.onSuccess(object);
						PassportDialogCheckCode.this.cancel();
					}

					@Override
					public void onFail(int code, String message) {
						activity.hideLoading();
						// Same failure handling as the login branch.
						if (code == 20221) {
							setToastTv("" + message);
						} else {
							listener.onFail(code, message);
							PassportDialogCheckCode.this.cancel();
						}
					}
				});
			}
		} else if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_cancel")) {
			// Cancelling also clears any loading state left by an unfinished request.
			this.cancel();
			activity.hideLoading();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(getContext(), "passport_dialog_checkcode"));
		initViews();
		initAnimations();
		setListeners();
		// Simulating a click runs onClick's change branch, which loads the first image.
		changeButton.performClick();
	}

	public void setToastTv(String str) {
		toastTextView.setText(str);
		showToast();
		// Queues message 1 so the handler fades the toast out 3000 ms later.
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * Replaces the username, requests a fresh image and shows the dialog. The field is cleared
	 * after show() because on the first show onCreate runs inside that call, and only then are the
	 * views found.
	 */
	public void showDialog(String phone) {
		this.username = phone;
		loadCheckCode();
		this.show();
		checkCodeEdit.setEditString("");
	}
}
