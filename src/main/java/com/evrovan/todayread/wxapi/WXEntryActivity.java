/*
 * Subclasses the passport SDK's entry activity unchanged so that it lives under this app's wxapi
 * package.
 */
package com.evrovan.todayread.wxapi;

public class WXEntryActivity extends com.evrovan.passportsdk.activity.WXEntryActivity {
}
