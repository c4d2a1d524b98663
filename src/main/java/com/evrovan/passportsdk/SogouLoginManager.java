/*
 * Drives the SDK's own login screen: login opens LoginActivity (or an Activity named by the
 * caller) and stores the caller's listener, and the screen then calls startLogin, startRegist,
 * startFindPassword or startThirdLogin. Each of those hands the work to another manager along with
 * one of the internal listeners built in initListeners. On success those listeners call
 * notifySuccess, which records the provider type and forwards the JSON to the stored caller
 * listener, then close the login screen. logout later uses the recorded provider type to choose
 * which manager's logout runs.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.activity.LoginActivity;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import org.json.JSONException;
import org.json.JSONObject;

public class SogouLoginManager extends BaseLoginManager {

	private Context context;

	private String clientId;

	private String clientSecret;

	private static SogouLoginManager instance;

	/**
	 * Caller's listener from the most recent login; notifySuccess and notifyFail forward to it
	 * only when it is non-null.
	 */
	private IResponseUIListener listener;

	private IResponseUIListener passwordLoginListener;
	private IResponseUIListener qqListener;
	private IResponseUIListener wechatListener;
	private IResponseUIListener weiboListener;
	private IResponseUIListener registListener;

	/**
	 * Provider of the last successful login, starting as SOGOU; logout dispatches on it, so before
	 * any login it logs out through PassportLoginManager.
	 */
	private ProviderType providerType = ProviderType.SOGOU;


	private SogouLoginManager(Context context, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);
		this.context = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		Logger.i("SogouLoginManager",String.format("[SogouLoginManager] mContext=%s, mClientId=%s", this.context, clientId));
		// The listeners have to exist before any start method runs, because those methods pass
		// them on directly.
		initListeners();
	}

	public synchronized static SogouLoginManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new SogouLoginManager(context, clientId, clientSecret);
		}
		return instance;
	}

	private void initListeners() {
		// The three provider listeners and registListener differ only in the ProviderType they
		// report. Each closes the login screen after a success, while their onFail bodies do
		// nothing, so a failure reaches neither the caller nor the screen.
		weiboListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject response) {
				notifySuccess(ProviderType.WEIBO, response);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}
		};

		wechatListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject response) {
				notifySuccess(ProviderType.WECHAT, response);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}
		};

		qqListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject response) {
				notifySuccess(ProviderType.QQ, response);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}
		};

		registListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject response) {
				notifySuccess(ProviderType.SOGOU, response);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}
		};

		passwordLoginListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The loading indicator is hidden in both outcomes; the null checks cover a login
				// screen that no longer exists.
				if (LoginActivity.getInstance() != null) {
					LoginActivity.getInstance().hideLoading();
				}
				if (response != null) {
					try {
						// avatarurl is removed before the response reaches the caller. A null
						// response stops here with the indicator hidden but no callback at all.
						response.remove("avatarurl");
						notifySuccess(ProviderType.SOGOU, response);
						LoginActivity.finishLogin();
					} catch (Exception e) {
						e.printStackTrace();
						SogouPlus.onException(e);
					}
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				if (LoginActivity.getInstance() != null) {
					LoginActivity.getInstance().hideLoading();
				}
				// this error code requires an extra verification step
				if (errCode == 20257) {
					// The state value is the MD5 of the current time in milliseconds, so it
					// changes on every attempt. It goes to the check-code dialog together with a
					// listener that finishes login on success or shows the error on failure.
					String state = CommonUtil.String2MD5(System.currentTimeMillis() + "");
					if (LoginActivity.getInstance() != null) {
						LoginActivity.getInstance().showCheckCodeDialog(state, new IResponseUIListener() {
							@Override
							public void onSuccess(JSONObject response) {
								if (response != null) {
									notifySuccess(ProviderType.SOGOU, response);
									LoginActivity.finishLogin();
								}
							}

							@Override
							public void onFail(int errCode, String errMsg) {
								if (TextUtils.isEmpty(errMsg)) {
									errMsg = PassportConstant.ERROR_MSG_DEFAULT;
								}
								if (LoginActivity.getInstance() != null) {
									LoginActivity.getInstance().showMessage(errMsg);
								}
							}
						});
					}
				} else {
					// An empty message is replaced by the default before it is shown.
					// Password-login failures appear on the screen and are not sent to the
					// caller's listener.
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = PassportConstant.ERROR_MSG_DEFAULT;
					}
					if (LoginActivity.getInstance() != null) {
						LoginActivity.getInstance().showMessage(errMsg);
					}
				}
			}
		};
	}

	/**
	 * Password login runs through PassportLoginManager, and its result comes back through
	 * passwordLoginListener.
	 */
	public void startLogin(String account, String password) {
		Logger.d("SogouLoginManager","[toLogin]");
		PassportLoginManager
				.getInstance(context, clientId, clientSecret)
				.login(account, password, null, null,
						passwordLoginListener);
	}

	public void startRegist() {
		Logger.d("SogouLoginManager","[toRegist]");
		// Registration is attached to the current LoginActivity instance, and a successful result
		// is reported as ProviderType.SOGOU.
		RegistManager.getInstance(context, clientId, clientSecret).registOnUI(
				RegistManager.AccountType.PHONE, LoginActivity.getInstance(),
				registListener);
	}

	public void startFindPassword(Activity activity) {
		Logger.d("SogouLoginManager","[toFindPassword]");
		// A null listener is passed, so the result of the password-reset flow never reaches this
		// class.
		FindPasswordManager.getInstance(clientId, clientSecret).findPswOnUI(
				activity, null);
	}

	/**
	 * Only QQ, WEIBO and WECHAT are handled, and any other provider returns without doing
	 * anything. The chosen provider's manager comes from LoginManagerFactory and is started on the
	 * current LoginActivity with needLoginActHook set to true.
	 */
	public void startThirdLogin(ProviderType provider) {
		Logger.d("SogouLoginManager","[toThirdLogin]");
		IResponseUIListener listener = null;
		if (provider == ProviderType.QQ) {
			listener = qqListener;
		} else if (provider == ProviderType.WEIBO) {
			listener = weiboListener;
		} else if (provider == ProviderType.WECHAT) {
			listener = wechatListener;
		} else {
			return;
		}
		LoginManagerFactory.getInstance(context).createLoginManager(context, LoginManagerFactory.userEntity, provider)
				.login(LoginActivity.getInstance(), null, listener, true);
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(context);
		Logger.i("SogouLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void login(Activity activity, String aClassName, IResponseUIListener listener, boolean needLoginActHook) {
		Logger.i("SogouLoginManager", "[login] [call] activity=" + activity.getLocalClassName());
		// A null listener makes login return at once, so no screen opens.
		if (listener != null) {
			this.listener = listener;
		} else {
			return;
		}

		// With no class name the built-in LoginActivity opens; a name that cannot be loaded, such
		// as a misspelled class, falls back to LoginActivity as well.
		if (TextUtils.isEmpty(aClassName)) {
			LoginActivity.start2(activity);
		} else {
			try {
				Class<?> clz = Class.forName(aClassName);
				activity.startActivity(new Intent(activity, clz));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				LoginActivity.start2(activity);
			}
		}
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i("SogouLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
		if (TextUtils.isEmpty(userInfo)) {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(userInfo);
				listener.onSuccess(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}
		}
	}

	@Override
	public void destroy() {
		Logger.i("SogouLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener);
		context = null;
		listener = null;
		instance = null;
	}

	/**
	 * The provider is recorded before forwarding, so a later logout uses the matching manager.
	 * data has to be non-null, because the log line calls toString on it.
	 */
	public void notifySuccess(ProviderType type, JSONObject data) {
		Logger.i("SogouLoginManager", "[doListenerOnSucc] result=" + data.toString()+",type="+type.toString());
		providerType = type;
		if (listener != null) {
			listener.onSuccess(data);
		}
	}

	public void notifyFail(int errCode, String errMsg) {
		Logger.i("SogouLoginManager", "[doListenerOnFail] errCode=" + errCode + ", errMsg=" + errMsg);
		if (listener != null) {
			listener.onFail(errCode, errMsg);
		}
	}

	@Override
	public void logout() {
		Logger.i("SogouLoginManager", "[logout] [call] type="+providerType);
		// WECHAT and any other type reach default and do nothing; providerType itself is never
		// reset here.
		switch (providerType) {
			case QQ:
				QQLoginManager.getInstance(context, null, clientId, clientSecret).logout();
				break;
			case WEIBO:
				WeiboLoginManager.getInstance(context, null, null, clientId, clientSecret).logout();
				break;
			case SOGOU:
				PassportLoginManager.getInstance(context, clientId, clientSecret).logout();
				break;
			default:
				break;
		}
	}
}
