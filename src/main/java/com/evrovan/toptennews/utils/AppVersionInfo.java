package com.evrovan.toptennews.utils;

/**
 * Channel and version of this build, used where the installed package gives none (no channel
 * meta-data, no readable package info).
 */
public final class AppVersionInfo {
    public static final String defaultChannel = "todayread";
    public static final String defaultVersion = "1.0.0";

    private AppVersionInfo() {
    }
}
