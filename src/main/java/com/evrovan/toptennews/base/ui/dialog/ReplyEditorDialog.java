/*
 * Comment reply editor. The caller sets the parent comment id, target user id, hint and an
 * optional prefix and suffix, and initViews then fills the edit text and binds the commit button.
 * Commit checks in turn that no send is in progress, that the trimmed text is non-empty, and that
 * stored user data exists. Without user data it opens SMS login; otherwise it passes the parent
 * id, text and target user to the ReplyListener. A text watcher keeps the prefix fixed at the
 * start of the text and raises the length limit by the prefix length.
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
import com.evrovan.toptennews.base.ui.viewgroup.MaxLengthTextWatcher;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.AppConfig.ConfigKey;

public class ReplyEditorDialog extends EditorDialog {
    private ReplyListener replyListener;
    private long parentCommentId;
    private long replyToUserId;
    private String hint;
    private String suffix;
    /**
     * Text locked at the start of the input. The watcher restores it whenever an edit reaches into
     * it.
     */
    private String prefix;

    public ReplyEditorDialog(Context context) {
        super(context);
        setEditTextId(R.id.comment_editor);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.comment_composer_dialog_layout;
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    public void setParentCommentId(long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    /**
     * Hint, prefix and suffix are read by setupTextWatcher, so only values set before initViews
     * runs take effect.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSuffix(String suffix){
        this.suffix = suffix;
    }

    public void setPrefix(String prefix){
        this.prefix = prefix;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setupTextWatcher();
        bindCommitButton();
    }

    private void bindCommitButton() {
        View commitBtn = findViewById(R.id.commit);

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSending()) {
                    ToastCustom.makeText(getContext(), "正在发送评论, 请稍后...", Toast.LENGTH_SHORT)
                        .show();
                } else if (getInputText().trim().isEmpty()) {
                    ToastCustom.makeText(getContext(), "请先输入评论内容", Toast.LENGTH_SHORT)
                        .show();
                } else if (TextUtils.isEmpty(AppConfig.getInstance().getString(ConfigKey.Conf_YK_User_Data))) {
                    hideKeyboard();
                    // Empty stored user data counts as not logged in. The login screen slides in
                    // from the bottom, and the reply is not sent.
                    Intent intent = new Intent(getActivity(), SmsLoginActivity.class);
                    getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_bottom_in, 0);
                } else {
                    hideKeyboard();
                    submitReply();
                }
            }
        });
    }

    /**
     * setSending(true) makes the commit button unclickable, and the isSending check blocks
     * repeated commits. The emptiness test trims, but the text sent here is getInputText() as
     * returned.
     */
    public void submitReply() {
        hideKeyboard();
        // Deliver the comment to the listener.
        setSending(true);
        if (replyListener != null) {
            replyListener.onReplySubmitted(parentCommentId, getInputText(), replyToUserId);
        }
    }

    /**
     * A successful login submits the reply right away. A failure shows a toast with the error
     * message, or a generic text when the message is empty, and stays silent when the user
     * cancelled.
     */
    final CommentLoginHelper.LoginCallback loginCallback = new CommentLoginHelper.LoginCallback() {
        @Override
        public void onPassportResult(PassportUser user, String errMsg, int errCode) {
            if (user != null) {
                submitReply();
            } else {
                if (errCode != PassportConstant.ERR_CODE_LOGIN_CANCEL){
                    String toastText = "登录失败：未知错误";
                    if (!TextUtils.isEmpty(errMsg)) {
                        toastText = "登录失败：" + errMsg;
                    }
                    ToastCustom.makeText(getContext(), toastText, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };


    private void setupTextWatcher() {
        final EditText editView = (EditText) findViewById(editTextId);
        editView.setHint(hint);

        String text = "";

        if (prefix != null && !prefix.isEmpty()){
            text = prefix;
        }

        if (!TextUtils.isEmpty(suffix)) {
            text += suffix;
        }
        editView.setText(text);
        editView.setSelection(text.length());

        if (editView.getTag(R.id.text_watcher) == null) {
            MaxLengthTextWatcher textWatcher = new MaxLengthTextWatcher(
                    getContext(),
                    getContext().getResources().getInteger(R.integer.max_comment_characters)) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    super.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);

                    // Keep the fixed prefix at the start of the text.
                    if (prefix != null && !prefix.isEmpty()) {
                        String curContent = editView.getText().toString();
                        if (curContent.length() < prefix.length() || !curContent.substring(0, prefix.length()).equals(prefix)) {
                            // Text shorter than the prefix means the deletion reached into it, so
                            // the text is reset to the prefix alone.
                            if (curContent.length() < prefix.length()) {
                                editView.setText(prefix);
                                editView.setSelection(prefix.length());
                            } else if (start < prefix.length()) {
                                int userStart = Math.max(start + count, prefix.length() + count - before);
                                String newText = prefix + curContent.substring(userStart);
                                editView.setText(newText);
                                editView.setSelection(prefix.length());
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The limit becomes the maximum comment length plus the prefix length, so the
                    // prefix does not use up the user's quota. It is set before the parent
                    // watcher's afterTextChanged runs.
                    if(prefix != null && !prefix.isEmpty()){
                        setLimit(ReplyEditorDialog.this.getContext().getResources()
                                .getInteger(R.integer.max_comment_characters) + prefix.length());
                    }
                    super.afterTextChanged(editable);
                    if (replyListener != null) {
                        replyListener.onContentChanged(editable.toString());
                    }
                }
            };
            editView.addTextChangedListener(textWatcher);
            editView.setTag(R.id.text_watcher, textWatcher);
        }
    }

    /**
     * Ties the commit button's clickability to the sending state. The null check covers calls made
     * before the layout holds the button.
     */
    @Override
    public void setSending(boolean sending) {

        View commitBtn = findViewById(R.id.commit);
        if (commitBtn != null) {
            commitBtn.setClickable(!sending);
        }
        super.setSending(sending);
    }

    public interface ReplyListener {
        /**
         * Submit a reply with parentId as well as content.
         *
         * @param parentId    id of parent comment.
         * @param content     reply content text
         * @param replyToUserId reply to user id.
         */
        void onReplySubmitted(long parentId, String content, long replyToUserId);
        void onContentChanged(String comment);
    }
}
