/*
 * Holds the shared rules for startup actions: each carries a type, an optional time window and a
 * start condition. isValidNow checks the window against the current clock and, for FirstRun, the
 * stored first-start flag. Subclasses then write their own extras into the launch Intent.
 */
package com.evrovan.toptennews.action;

import android.content.Intent;

import com.evrovan.toptennews.utils.config.ItemStore;

import java.util.Date;

public abstract class Action {
    public enum ActionType {
        Goto_Detail_News,
        SwitchChannel,
    }

    public enum StartCondition {
        FirstRun,
    }

    private StartCondition condition = null;
    private long effectiveFrom = 0;
    private long expiresAt = 0;
    private ActionType type = null;

    protected Action(ActionType type, long effectiveFrom, long expiresAt, StartCondition condition) {
        this.type = type;
        this.condition = condition;
        this.effectiveFrom = effectiveFrom;
        this.expiresAt = expiresAt;
    }

    /**
     * Only positive bounds are checked, so 0 or -1 means no limit on that side; with effectiveFrom
     * 1000 and expiresAt 2000 the action is valid only for 1000 <= now < 2000.
     */
    public boolean isValidNow() {
        boolean isValid = true;
        long current = (new Date()).getTime();
        if (effectiveFrom > 0) {
            isValid = current >= effectiveFrom;
        }

        if (expiresAt > 0 && isValid) {
            isValid = current < expiresAt;
        }

        if (condition == StartCondition.FirstRun && isValid) {
            isValid = ItemStore.getInstance().getBoolean(ItemStore.ItemKey.DuringFirstStart);
        }

        return isValid;
    }

    public abstract void applyToIntent(Intent intent);
}
