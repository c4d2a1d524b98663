/*
 * Holds one Wi-Fi sighting: a MAC address packed into a long, a signal level and a connected flag.
 * Instances come from create, which returns null for a null address, for level -200, or for an
 * address that parseMac cannot read. Equality and the hash use the MAC alone, so two sightings of
 * the same access point with different levels are equal.
 */
package com.evrovan.m.android.t.l.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiInfoVO implements Comparable {

    private long mac;

    private int level;

    private static Pattern macPattern = Pattern
            .compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

    public int compareTo(Object another) {

        return compareByMac((WifiInfoVO) another);
    }

    public boolean isValid() {
        // -1 is what parseMac returns for a malformed address, 0 is the all-zero address, and -200
        // is the level create turns away.
        return mac != -1 && mac != 0 && level != -200;
    }

    public long getMac() {
        return mac;
    }

    public int getLevel() {
        return level;
    }

    private boolean connected;

    private WifiInfoVO(String preMac, int preLevel, boolean connected) {
        mac = parseMac(preMac);
        level = preLevel;
        this.connected = connected;
    }

    public static WifiInfoVO create(String preMac, int preLevel, boolean connected) {

        if (preMac == null || preLevel == -200) {
            return null;
        }
        WifiInfoVO conv = new WifiInfoVO(preMac, preLevel, connected);
        return conv.isValid() ? conv : null;
    }

    private static long parseMac(String preMac) {

        if (preMac != null) {
            Matcher m = macPattern.matcher(preMac);
            if (m.matches()) {

                String macStr = new StringBuilder(m.group(1)).append(m.group(2)).append(m.group(3)).append(m.group(4))
                        .append(m.group(5)).append(m.group(6)).toString();
                // Six two-digit hex groups give 12 hex digits, at most 0xFFFFFFFFFFFF, which fits
                // a long; e.g. 00:1A:2B:3C:4D:5E becomes 0x001A2B3C4D5E.
                return Long.parseLong(macStr, 16);
            }
        }

        return -1;
    }

    public boolean equals(Object o) {

        return o != null && o instanceof WifiInfoVO && mac == ((WifiInfoVO) o).mac;
    }

    public int hashCode() {

        // Folds the upper and lower 32 bits together with XOR, so equal MACs always give equal
        // hashes.
        return (int) (mac & 0xffffFFFF) ^ (int) (mac >>> 32);
    }

    public int compareByMac(WifiInfoVO other) {

        return 0;
    }

}
