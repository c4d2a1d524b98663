package com.evrovan.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.passportsdk.prefs.UserInfoPreferences;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.stub.PassportServer;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SMS login as the app's SmsLoginActivity makes it, against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportLoginManagerTest {
    private static final String PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private PassportServer server;
    private PassportLoginManager manager;

    /** What a listener heard: the success data, or the failure code. */
    static class Result implements IResponseUIListener {
        JSONObject data;
        Integer errCode;

        @Override
        public void onSuccess(JSONObject result) {
            data = result;
        }

        @Override
        public void onFail(int code, String msg) {
            errCode = code;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && data == null && errCode == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        SogouPlus.setAppId("passport-test");
        server = new PassportServer();
        server.useFor(app);
        manager = PassportLoginManager.getInstance(app, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @After
    public void tearDown() {
        manager.destroy();
        server.stop();
    }

    @Test
    public void smsCodeLogsInAndStoresTheSessionEncrypted() throws Exception {
        // The SDK sends what it is given; the server refuses a number that is not one.
        Result empty = new Result();
        manager.sendSmsCode("", null, null, empty);
        assertEquals(Integer.valueOf(PassportServer.ERR_MOBILE), empty.await().errCode);

        Result sent = new Result();
        manager.sendSmsCode(PHONE, null, null, sent);
        assertNotNull(sent.await().data);
        String code = server.smsCodeFor(PHONE);

        Result wrong = new Result();
        manager.loginBySmsCode(PHONE, code.equals("000000") ? "111111" : "000000", null, null, wrong);
        assertEquals(Integer.valueOf(PassportServer.ERR_SMS_CODE), wrong.await().errCode);
        assertEquals(null, PreferenceUtil.getSgid(app));

        Result login = new Result();
        manager.loginBySmsCode(PHONE, code, null, null, login);
        String sgid = login.await().data.getString("sgid");
        String userId = login.data.getString("userid");
        assertEquals(sgid, manager.getSgid());
        UserInfoPreferences session = UserInfoPreferences.getInstance(app);
        assertEquals(sgid, session.readSGid());
        assertEquals(userId, session.readUserId());
        assertEquals(login.data.getString("uniqname"), session.readUniqName());
        String stored = app.getSharedPreferences(app.getPackageName() + ".pp_userinfo", Context.MODE_PRIVATE)
                .getString("sgid", null);
        assertNotEquals(sgid, stored);

        Result info = new Result();
        manager.requestUserInfo(info);
        assertEquals(userId, info.await().data.getString("userid"));

        // Another app binds to PassportService and gets the stored user info.
        PassportService service = Robolectric.buildService(PassportService.class).create().get();
        Intent bind = new Intent("com.evrovan.passport.service.aidl").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PassportService.class), service.onBind(bind));
        final String[] fetched = new String[1];
        new UserInfoFetcher(app, Collections.singletonList(app.getPackageName()))
                .fetch(new SsoPackageCache.PackageResultListener() {
                    @Override
                    public void onResult(String userInfo) {
                        fetched[0] = userInfo;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(userId, new JSONObject(fetched[0]).getString("userid"));

        manager.logout();
        assertTrue(session.readSGid() == null && PreferenceUtil.getUserinfo(app) == null);
        for (int i = 0; i < 500 && server.isSignedIn(sgid); i++) {
            Thread.sleep(10);
        }
        assertFalse(server.isSignedIn(sgid));
    }
}
