package com.evrovan.toptennews.net.update;

/**
 * Immutable holder for one available update; UpdateCheckRequest creates it only when all four
 * values are non-null.
 */
public class UpdateInfo {
    private String appUrl = null; // download link
    private String appVersion = null;
    private String summary = null;
    private String md5 = null;

    public UpdateInfo(String appUrl, String appVersion,
                      String summary, String md5) {
        this.appUrl = appUrl;
        this.appVersion = appVersion;
        this.summary = summary;
        this.md5 = md5;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSummary() {
        return summary;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Base name, without ".apk", of the file this update is saved under: one name per version, so
     * a finished download of the same version is found again.
     */
    public String getApkName() {
        return "update_" + appVersion.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
