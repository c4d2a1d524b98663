// Stand-in for the Meizu (Flyme) push SDK's UnRegisterStatus (the SDK is not available here).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }
}
