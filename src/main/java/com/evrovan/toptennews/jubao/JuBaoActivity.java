/*
 * Screen for reporting a news item. In onCreate the reported item is taken from SeNewsApplication,
 * the layout is skinned, and the commit button and the reason radio group are wired up. Choosing a
 * radio button enables commit and sets the shared `reason` field. Choosing "Other" also shows the
 * free-text area and the keyboard. Commit sends the reason ordinal, the intent URL and the item
 * through PbiReporter, then closes the screen with a slide animation and a toast; for Other it
 * first requires both text fields to pass h.isNotBlank.
 */
package com.evrovan.toptennews.jubao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.viewgroup.MaxLengthTextWatcher;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.stats.PbiReporter;
import com.sohu.cyan.android.sdk.util.h;

public class JuBaoActivity extends DetailActivity{
    public static String EXTRA_URL = "url";
    /**
     * The ordinal is sent as the reason code, so the order of the constants is part of the report:
     * NoReason is 0, Ad 1, and so on up to Other 8. Reordering or inserting constants changes the
     * numbers sent. The radio group here never selects NoReason or CommentMenuItemClick.
     */
    public enum ReportReason {
        NoReason,   // 不选代表没有原因
        Ad,         // 广告
        Rumor,      // 谣言
        Old,        // 过时
        Dup,        // 重复
        Adult,      // 低俗
        Typo,       // 错字
        Poor,       // 低质
        Other,      // 其它
        CommentMenuItemClick,
    }
    /**
     * Reset to NoReason in each onCreate; afterwards only the radio listener writes it, and the
     * commit listener reads it.
     */
    ReportReason reason;

    private NewsItem handle;
    private View commitButton;

    @Override
    protected boolean isSlidable() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item being reported, read once per onCreate and passed unchanged with every report.
        this.handle = SeNewsApplication.takePendingShare();
        setContentView(R.layout.activity_ju_bao);
        // Applies the skin to the whole inflated tree, so it has to run after setContentView.
        SkinBinder.applyTagStringTree(getWindow().getDecorView().getRootView());
        reason = ReportReason.NoReason;
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JuBaoActivity.this.finish();
                // The exit animation must be set right after finish() to replace the default
                // transition.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        EditText self_reason = (EditText)findViewById(R.id.self_reason);
        // Both text fields are limited to the same R.integer.max_comment_characters length.
        self_reason.addTextChangedListener(new MaxLengthTextWatcher(this,
                getResources().getInteger(R.integer.max_comment_characters)));
        EditText contact_info = (EditText)findViewById(R.id.contact_info);
        contact_info.addTextChangedListener(new MaxLengthTextWatcher(this,
                getResources().getInteger(R.integer.max_comment_characters)));
        setupCommitButton();
        setupReasonGroup();
    }

    private void setupCommitButton() {
        commitButton = findViewById(R.id.commit_jubao);
        // Disabled until the radio listener sees a selection, so the first tap cannot send
        // NoReason.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reason != ReportReason.NoReason) {
                    // getStringExtra returns null when the caller sent no EXTRA_URL, and that null
                    // is passed on to the report.
                    String url = getIntent().getStringExtra(EXTRA_URL);
                    // For Other, the report is sent only when both the reason text and the contact
                    // pass the check. Otherwise nothing is sent and the screen stays open.
                    if (reason == ReportReason.Other) {
                        EditText contact_info = (EditText)findViewById(R.id.contact_info);
                        String contact = contact_info.getText().toString();
                        EditText self_reason = (EditText)findViewById(R.id.self_reason);
                        String reason_text = self_reason.getText().toString();
                        if (h.isNotBlank(reason_text) && h.isNotBlank(contact)) {
                            PbiReporter.pingReportUnpleasantNews(
                                    reason.ordinal(), reason_text, contact, url, handle);                        }
                        else {
                            return;
                        }
                    }
                    else {
                        // Reasons other than Other always send empty text and contact, even if the
                        // hidden fields still hold text.
                        PbiReporter.pingReportUnpleasantNews(
                                reason.ordinal(), "", "", url, handle);
                    }
                    JuBaoActivity.this.finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    ToastCustom.makeText(JuBaoActivity.this, "举报成功", 0).show();
                }
            }
        });
    }

    private void setupReasonGroup() {
        RadioGroup group = (RadioGroup)findViewById(R.id.reason_group);
        // Unchecks every child so no reason is preselected; every child of reason_group must be a
        // RadioButton or the cast throws.
        for (int i = 0; i < group.getChildCount(); ++i) {
            RadioButton button = (RadioButton)group.getChildAt(i);
            button.setChecked(false);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any check enables commit for good; nothing returns reason to NoReason or
                // disables the button again.
                commitButton.setEnabled(true);
                // An id not listed below leaves reason at its previous value, while commit still
                // becomes enabled.
                switch (checkedId) {
                    case R.id.reason_low_quality: {
                        reason = ReportReason.Poor;
                        break;
                    }
                    case R.id.reason_ad: {
                        reason = ReportReason.Ad;
                        break;
                    }
                    case R.id.reason_rumor: {
                        reason = ReportReason.Rumor;
                        break;
                    }
                    case R.id.reason_old: {
                        reason = ReportReason.Old;
                        break;
                    }
                    case R.id.reason_dup: {
                        reason = ReportReason.Dup;
                        break;
                    }
                    case R.id.reason_adult: {
                        reason = ReportReason.Adult;
                        break;
                    }
                    case R.id.reason_typo: {
                        reason = ReportReason.Typo;
                        break;
                    }
                    case R.id.reason_else: {
                        reason = ReportReason.Other;
                        break;
                    }
                }

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText self_reason = (EditText) findViewById(R.id.self_reason);
                // Other shows the self_edit area, focuses the reason field and forces the keyboard
                // open; any other reason hides the area and closes the keyboard, so leaving Other
                // also dismisses input.
                if (reason == ReportReason.Other) {
                    findViewById(R.id.self_edit).setVisibility(View.VISIBLE);
                    self_reason.requestFocus();
                    imm.showSoftInput(self_reason, InputMethodManager.SHOW_FORCED);
                }
                else {
                    findViewById(R.id.self_edit).setVisibility(View.GONE);
                    self_reason.clearFocus();
                    imm.hideSoftInputFromWindow(self_reason.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void applyStatusBar() {
        super.applyStatusBar();
        // The skin is re-applied after the parent changes the status bar.
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
    }
}
