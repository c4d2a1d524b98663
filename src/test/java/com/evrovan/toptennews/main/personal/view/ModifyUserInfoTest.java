package com.evrovan.toptennews.main.personal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.login.AccountScreens;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.start.AppLauncher;
import com.evrovan.toptennews.stub.UserCentre;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "edit the profile": name and age from the profile header of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoTest {
    private final AccountScreens app = new AccountScreens();

    @Before
    public void logIn() throws Exception {
        app.start().profileTab();
        app.loginBySms("13700137000");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void newNicknameAndAgeAreSavedAndShownOnTheProfile() {
        app.main.findViewById(R.id.login_wrapper).performClick();
        ModifyUserInfoActivity edit = app.next(app.main, ModifyUserInfoActivity.class);
        // The page loads what the server holds (yk_user_info).
        AccountScreens.await(() -> "用户7000".equals(text(edit, R.id.nick_name_text_view)));
        assertEquals("0", text(edit, R.id.age_text_view));

        edit.findViewById(R.id.nick_name_layout).performClick();
        ModifyNicknameActivity nick = app.next(edit, ModifyNicknameActivity.class);
        ((EditText) nick.findViewById(R.id.nick_name_edit_text)).setText("  读书人 ");
        nick.findViewById(R.id.right_operation_text_view).performClick();
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        app.back(edit);
        assertEquals("读书人", text(edit, R.id.nick_name_text_view));

        // Born on this day 30 years ago: 31 by calculateAge.
        edit.findViewById(R.id.age_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        picker.updateDate(today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH), today.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle(100);
        assertEquals("31", text(edit, R.id.age_text_view));

        edit.findViewById(R.id.right_operation_text_view).performClick();
        AccountScreens.await(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        UserCentre.User user = app.servers.news.users.user(UserDataManager.getUserId());
        assertEquals("读书人", user.name);
        assertEquals(31, user.age);
        app.back(app.main);
        assertTrue(AccountScreens.texts(app.main).contains("读书人"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
