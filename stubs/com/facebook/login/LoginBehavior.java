// Stand-in for the Facebook Android SDK's LoginBehavior (the SDK is not available here).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_AND_WEB
}
