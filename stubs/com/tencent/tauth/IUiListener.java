// Stand-in for the QQ (Tencent Connect) SDK's IUiListener (the SDK is not available here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
