// Stand-in for the Meizu (Flyme) push SDK's SubTagsStatus (the SDK is not available here); the app reads
// nothing from it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
