package com.evrovan.toptennews.passport;

/**
 * Texts of the app's passport-related settings screens.
 */
public class PassportConstants {
    /**
     * Names of the data usage modes, indexed by the stored mode (0 no images, 1 images on Wi-Fi
     * only, 2 large images), as the choices of DataUsageSelectDialog name them.
     */
    public static final String[] DATA_USAGE_MODE_NAMES = {"无图模式", "智能模式", "大图模式"};
}
