/*
 * A FirstRun action that points startup at a news detail page. It writes the URL, the source id
 * and the GotoDetailAtStartup ordinal into the launch Intent.
 */
package com.evrovan.toptennews.action;

import android.content.Intent;

import com.evrovan.toptennews.utils.IntroLauncher;

public class DetailNewsAction extends Action {
    private String url = null;
    private String sourceId = null;
    private String topic = null;

    public DetailNewsAction(String url, String sourceId, String topic, long effectiveFrom, long expiresAt) {
        super(ActionType.Goto_Detail_News, effectiveFrom, expiresAt, StartCondition.FirstRun);
        this.url = url;
        this.sourceId = sourceId;
        this.topic = topic;
    }

    @Override
    public void applyToIntent(Intent intent) {
        // An Intent that already carries a start_url is left untouched, so a link requested by the
        // launcher is not replaced by this action.
        if (intent.getStringExtra("start_url") == null) {
            intent.putExtra("start_url", url);
            intent.putExtra("start_sourceid", sourceId);
            intent.putExtra("web_st", IntroLauncher.StartSource.GotoDetailAtStartup.ordinal());
        }
    }
}
