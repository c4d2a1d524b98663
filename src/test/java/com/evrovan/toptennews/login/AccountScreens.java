package com.evrovan.toptennews.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.evrovan.passportsdk.stub.PassportServer;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.start.Screen;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.start.AppServers;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account jobs' side of a run: the app launched against the news server and the passport
 * stand-in, its profile tab, and the screens opened from it followed as a device would (the
 * screen below paused while another is on top, resumed when that one finishes).
 */
public class AccountScreens {
    public final AppServers servers = new AppServers();
    public PassportServer passport;
    public Activity main;

    public AccountScreens start() throws IOException {
        servers.start();
        passport = servers.passport;
        main = new AppLauncher(null).launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return this;
    }

    /** Stops the servers and signs the run's user out of the app, leaving nothing behind. */
    public void stop() {
        SogouPassport.getInstance().setUserInfo(null);
        UserDataManager.clearUserData();
        servers.stop();
    }

    /** Selects the profile tab, as a tap on it does, and lets its page load. */
    public void profileTab() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("profile");
        AppLauncher.settle(1500);
    }

    /**
     * Logs in from the profile header with an SMS code, as a user does: the number, the code the
     * phone received, the login button; then back on the profile.
     */
    public void loginBySms(final String phone) {
        main.findViewById(R.id.login_wrapper).performClick();
        logIn(passport, next(main, SmsLoginActivity.class), phone);
        back(main);
    }

    /** On the SMS login screen: the number, the code the phone received, the login button. */
    public static void logIn(PassportServer passport, SmsLoginActivity sms, String phone) {
        ((EditText) sms.findViewById(R.id.account_edit)).setText(phone);
        sms.findViewById(R.id.send_sms_tv).performClick();
        await(() -> passport.smsCodeFor(phone) != null);
        ((EditText) sms.findViewById(R.id.sms_edit)).setText(passport.smsCodeFor(phone));
        sms.findViewById(R.id.login_btn).performClick();
        if (!await(sms::isFinishing)) {
            throw new AssertionError("login did not finish: " + texts(sms));
        }
    }

    /** Opens the screen the given one started last, putting it on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        instrumentation().callActivityOnPause(from);
        // Frames run first until nothing is due any more (the home list's refresh header scrolls
        // back by re-posting itself), since the new screen's setup runs the looper without moving
        // the clock and would never see such an animation end.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 20 && i < 600; i++) {
            AppLauncher.settle(16);
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Once the top screen has finished, the one below comes back. */
    public void back(Activity below) {
        instrumentation().callActivityOnResume(below);
        AppLauncher.settle(1500);
    }

    /** Runs the app until the condition holds (or the time is up). */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppLauncher.settle(50);
        }
        return condition.getAsBoolean();
    }

    /** The texts shown in the activity's window. */
    public static List<String> texts(Activity activity) {
        return Screen.texts(activity.getWindow().getDecorView());
    }

    private static Instrumentation instrumentation() {
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }
}
