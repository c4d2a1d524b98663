/*
 * Holds a static level that stays -1 until setLevel is called, and a base level that nothing here
 * assigns, so it reads 0.
 */
package com.evrovan.toptennews.base.level;

public class LevelManager {

    private static int level = -1;
    private static int baseLevel;

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        LevelManager.level = level;
    }

    public static int getBaseLevel() {
        return baseLevel;
    }
}
