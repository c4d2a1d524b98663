/*
 * Collects a feedback message and contact text and submits them through a stats report. onCreate
 * builds the views and attaches the watchers. The submit action in the title bar starts disabled,
 * and ReasonTextWatcher enables it only while the message has between one character and the
 * resource-defined maximum. Submitting reports both fields, shows a toast and closes with a slide
 * animation without waiting for any result.
 */
package com.evrovan.toptennews.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.TitleBarView;
import com.evrovan.toptennews.base.ui.viewgroup.MaxLengthTextWatcher;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.stats.PbiReporter;

public class FeedBackActivity extends DetailActivity {
    private EditText reasonEditText;
    private EditText contactEditText;
    private TextView reasonLengthView;
    /**
     * Read from resources in onCreate before the watcher is attached, so the watcher does not
     * compare against this initial 0.
     */
    private int maxReasonLength = 0;
    private TitleBarView titleBarView;
    private TextView hintView;

    @Override
    protected boolean isSlidable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
        maxReasonLength = getResources().getInteger(R.integer.max_feedback_reason_characters);
        reasonLengthView = (TextView) findViewById(R.id.reason_length);
        hintView = (TextView) findViewById(R.id.feed_back_hint);

        // Html.fromHtml renders the font tag, so part of the hint appears in red.
        hintView.setText(Html.fromHtml("欢迎加入用户交流QQ群 <font color='#ff5555'>123456789</font> , 您也可以在这里留言:"));

        reasonEditText = (EditText) findViewById(R.id.edit_reason);
        reasonEditText.addTextChangedListener(new ReasonTextWatcher());
        reasonEditText.requestFocus();
        reasonEditText.setFocusable(true);

        contactEditText = (EditText) findViewById(R.id.contact_info);
        // The contact field uses the shared MaxLengthTextWatcher with its own resource limit,
        // while the message field uses ReasonTextWatcher below.
        contactEditText.addTextChangedListener(new MaxLengthTextWatcher(this,
                getResources().getInteger(R.integer.max_feedback_contact_characters)));

        initTitleBar();
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setTitle(getResources().getString(R.string.feedback_title_str));
        titleBarView.setRightOperation(getString(R.string.submit_str), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // Stays disabled until the message watcher sees a length in range, so an empty message
        // cannot be submitted.
        titleBarView.setRightOperationEnable(false);
    }

    private void submitFeedback() {
        // Both texts are sent as typed, without trimming; a message of only spaces passes, since
        // spaces count toward the length.
        PbiReporter.pingFeedBack(reasonEditText.getText().toString(), contactEditText.getText().toString());
        ToastCustom.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
        // The skin is reapplied after the base status bar setup, so skin styling is applied last.
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
    }

    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color_full_screen;
    }

    /**
     * Runs after every edit of the message and updates the counter and the submit state together.
     */
    private class ReasonTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String reason = s.toString();
            int currentLength = TextUtils.isEmpty(reason) ? 0 : reason.length();
            // If the limit were 200: empty text shows 0/200 and disables submit, 150 characters
            // show 150/200 and enable it, and 201 show the count in red and disable it.
            if (currentLength <= maxReasonLength) {
                reasonLengthView.setText(String.format("%d/%d", currentLength, maxReasonLength));
                titleBarView.setRightOperationEnable(currentLength > 0);
            } else {
                reasonLengthView.setText(Html.fromHtml("<font color='#ff5555'>" + currentLength + "</font>/" + maxReasonLength));
                titleBarView.setRightOperationEnable(false);
            }
        }
    }
}
