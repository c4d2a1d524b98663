/*
 * Bottom dialog for writing a comment on a DetailCommentActivity. The hosting activity must be
 * that class and also implement StateCallback, or the casts fail. initViews attaches a
 * character-count watcher once. That watcher mirrors each edit to the activity and to
 * CommentUpdateNotifier. The commit button validates the text, then either sends the user to SMS
 * login or calls submitComment, which hands the text to the activity.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.StateCallback;
import com.evrovan.toptennews.base.ui.viewgroup.MaxLengthTextWatcher;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.ui.CommentUpdateNotifier;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.utils.config.AppConfig;

public class CommentComposerDialog extends EditorDialog {

    /**
     * After the base watcher's handling, pushes the full current text to the activity and to every
     * CommentUpdateNotifier listener on each change.
     */
    private class CharCountWatcher extends MaxLengthTextWatcher {

        public CharCountWatcher(Context context, int maxLength) {
            super(context, maxLength);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            ((DetailCommentActivity) getActivity()).setComposeText2(s.toString());
            CommentUpdateNotifier.getInstance().notifyListeners(s.toString());
        }
    }

    /**
     * Seeds the editor, but only on the first initViews call, when the watcher is attached.
     */
    private String commentText;

    public CommentComposerDialog(Context context) {
        super(context);
        setEditTextId(R.id.comment_editor);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.comment_composer_dialog_layout;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    @Override
    protected void initViews() {
        super.initViews();

        EditText editText = (EditText) findViewById(R.id.comment_editor);
        // The watcher stored under the R.id.text_watcher tag marks the editor. Repeated initViews
        // calls therefore add no second watcher and do not overwrite what was typed.
        if (editText.getTag(R.id.text_watcher) == null) {
            CharCountWatcher watcher = new CharCountWatcher(getContext(), getContext().getResources()
                    .getInteger(R.integer.max_comment_characters));
            editText.addTextChangedListener(watcher);
            editText.setTag(R.id.text_watcher, watcher);

            editText.setText(commentText);
            // Places the cursor at the end of the seeded text, or at 0 when there is none.
            editText.setSelection(commentText == null ? 0 : commentText.length());
        }

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a send is in flight, taps only show a toast.
                if (isSending()) {
                    ToastCustom.makeText(getContext(), "正在发送评论, 请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String content = getInputText().trim();
                if (content.isEmpty()) {
                    ToastCustom.makeText(getContext(), "请先输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length is measured after trimming, so leading and trailing spaces do not
                // count toward max_comment_characters.
                if (content.length() > getContext().getResources().getInteger(R.integer.max_comment_characters)) {
                    ToastCustom.makeText(getContext(), "超出140字限制", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Empty stored user data counts as not logged in. In that case the activity is
                // flagged as having a pending comment, and SmsLoginActivity opens with a bottom
                // slide-in.
                if (TextUtils.isEmpty(AppConfig.getInstance()
                        .getString(AppConfig.ConfigKey.Conf_YK_User_Data))) {
                    hideKeyboard();
                    ((DetailCommentActivity) getActivity()).setPendingCompose(true);
                    Intent intent = new Intent(getActivity(), SmsLoginActivity.class);
                    getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_bottom_in, 0);
                } else {
                    hideKeyboard();
                    submitComment();
                }
            }
        });
    }

    /**
     * Marks the dialog as sending and passes the text as typed, untrimmed, to the activity through
     * StateCallback.setTitle2.
     */
    public void submitComment() {
        hideKeyboard();
        setSending(true);
        ((StateCallback) getActivity()).setTitle2(getInputText());
    }

    @Override
    public void setSending(boolean sending) {
        // Keeps the commit button's clickability opposite to the sending flag before the flag is
        // stored.
        View commitView = findViewById(R.id.commit);
        if (commitView != null) {
            commitView.setClickable(!sending);
        }
        super.setSending(sending);
    }

    /**
     * A null user with the cancel error code stays silent. Any other failure shows the error
     * message, or "unknown error" when it is empty. A successful login submits the comment.
     */
    final CommentLoginHelper.LoginCallback loginListener = new CommentLoginHelper.LoginCallback() {
        @Override
        public void onPassportResult(PassportUser user, String errorMessage, int errCode) {
            if (user == null) {
                if (errCode != PassportConstant.ERR_CODE_LOGIN_CANCEL) {
                    String errorMsg = !TextUtils.isEmpty(errorMessage) ? "登录失败：" + errorMessage : "登录失败：未知错误";
                    ToastCustom.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

            } else {
                submitComment();
            }
        }
    };

}
