/*
 * A FirstRun action that asks the launched screen to open a channel by putting its name in the
 * "gotoChannel" extra.
 */
package com.evrovan.toptennews.action;

import android.content.Intent;

public class SwitchChannelAction extends Action {
    private String channel = null;

    protected SwitchChannelAction(long effectiveFrom, long expiresAt, String channel) {
        super(ActionType.SwitchChannel, effectiveFrom, expiresAt, StartCondition.FirstRun);
        this.channel = channel;
    }

    @Override
    public void applyToIntent(Intent intent) {
        intent.putExtra("gotoChannel", channel);
    }
}
