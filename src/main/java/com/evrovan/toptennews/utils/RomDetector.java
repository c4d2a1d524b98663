package com.evrovan.toptennews.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * The vendor ROM of the phone, by its system properties: name (toString) and version.
 */
public final class RomDetector {
    private static Rom rom;

    private RomDetector() {
    }

    public static synchronized Rom getRom() {
        if (rom == null) {
            rom = detect();
        }
        return rom;
    }

    private static Rom detect() {
        String[][] known = {
                {"MIUI", "ro.miui.ui.version.name"},
                {"EMUI", "ro.build.version.emui"},
                {"ColorOS", "ro.build.version.opporom"},
                {"FuntouchOS", "ro.vivo.os.version"},
                {"Flyme", "ro.build.display.id"},
        };
        for (String[] entry : known) {
            String version = PushHelper.systemProperty(entry[1]);
            if (!TextUtils.isEmpty(version)) {
                if ("Flyme".equals(entry[0]) && !version.toLowerCase().contains("flyme")) {
                    continue;
                }
                return new Rom(entry[0], version);
            }
        }
        return new Rom("Android", Build.VERSION.RELEASE);
    }

    public static final class Rom {
        private final String name;
        private final String version;

        Rom(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
