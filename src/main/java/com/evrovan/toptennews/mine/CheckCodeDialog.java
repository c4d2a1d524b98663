package com.evrovan.toptennews.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;

/**
 * Picture captcha the passport asks for (error 20257): shows the captcha image issued for the
 * token, lets the user type it and hands the typed code with the token to the listener. Tapping
 * the image fetches a new one.
 */
public class CheckCodeDialog extends Dialog {

    public interface CodeListener {
        void onCodeSubmitted(String code, String codeSecret);
    }

    private final String appId;
    private final String appKey;
    private final String token;
    private CodeListener codeListener;
    private ImageView codeImage;
    private EditText codeEdit;

    public CheckCodeDialog(Context context, String appId, String appKey, String token) {
        super(context);
        this.appId = appId;
        this.appKey = appKey;
        this.token = token;
    }

    public void setCodeListener(CodeListener listener) {
        this.codeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check_code);
        codeEdit = (EditText) findViewById(R.id.check_code_edit);
        codeImage = (ImageView) findViewById(R.id.check_code_image);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCheckCode();
            }
        });
        findViewById(R.id.check_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.check_code_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeListener != null) {
                    codeListener.onCodeSubmitted(codeEdit.getText().toString().trim(), token);
                }
            }
        });
        loadCheckCode();
    }

    private void loadCheckCode() {
        PassportLoginManager.getInstance(getContext(), appId, appKey).getCheckCode(token, new ImageDownloaderListener() {
            @Override
            public void onSucc(Object bitmap) {
                codeImage.setImageBitmap((Bitmap) bitmap);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastCustom.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
