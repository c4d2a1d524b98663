/*
 * Base bottom dialog built around one EditText identified by editTextId. The keyboard opens when
 * the dialog shows and closes when it is dismissed. Releasing the Back key dismisses the dialog.
 * The class also tracks a sending flag for subclasses. editTextId must be set before the views are
 * used, as CommentComposerDialog does in its constructor.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.dialog.BottomDialog;

public abstract class EditorDialog extends BottomDialog {

    private static final String TAG = EditorDialog.class.getSimpleName();

    private boolean sending = false;
    /**
     * Every lookup of the editor uses this id.
     */
    protected int editTextId;

    public EditorDialog(Context context) {
        super(context);
    }

    public void setEditTextId(int editTextId) {
        this.editTextId = editTextId;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Even with a zero delay the focus step is posted to the handler, so it runs after
                // the current show dispatch returns.
                focusEditTextDelayed(0);
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release (ACTION_UP) of Back is consumed and dismisses the dialog. The
                // press itself returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            dismiss();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

    }

    @Override
    protected void onDismissing() {
        // Hides the keyboard before the base dismissing logic runs.
        hideKeyboard();
        super.onDismissing();
    }

    public void focusEditTextDelayed(long delay) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = (EditText) findViewById(editTextId);
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, delay);
    }

    public void hideKeyboard() {
        EditText editText = (EditText) findViewById(editTextId);
        if (editText != null) {
            editText.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The return value only reports whether the keyboard was hidden, and is logged at
            // verbose level.
            boolean ret = inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            Logger2.v(TAG, ret + "");
        }
    }

    public String getInputText() {
        EditText editor = (EditText) findViewById(editTextId);
        // Returns null when the editor view cannot be found.
        return editor == null ? null : editor.getText().toString();
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

}
