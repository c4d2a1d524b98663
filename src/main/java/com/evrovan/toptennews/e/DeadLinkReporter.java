/*
 * Runs once per instance to decide whether a URL opened from a given referrer should be reported
 * as a dead link, checking it against the shared rules in RuleStore and, on a match, sending a
 * deadlink request. Any exception is swallowed, so a failure produces no report and no error.
 */
package com.evrovan.toptennews.e;

import android.text.TextUtils;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;

public class DeadLinkReporter implements Runnable {

    private final String mUrl;
    private final String referrer;
    private final String mCategory;

    public DeadLinkReporter(final String url, final String ref, final String category) {
        mUrl = url;
        referrer = ref;
        mCategory = category;
    }

    @Override
    public void run() {
        try {
            // Both url and referrer are required; with either empty nothing is checked or sent.
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(referrer)) return;
            RuleList store = RuleStore.getStore();
            if (store == null || store.rules == null) return;
            boolean matched = false;
            // The first valid rule whose hosts match the URL and whose lists reject the referrer
            // decides; e.g. hosts [news], whitelist [a], referrer b: b is not whitelisted, so it
            // matches. With an empty whitelist only a blacklist hit matches.
            for (HostRule rule : store.rules) {
                if (rule != null && rule.isValid()) {
                    if (rule.matchesHostRule(mUrl)) {
                        if (rule.isBlacklisted(referrer)) {
                            matched = true;
                            break;
                        } else if (!rule.isWhitelisted(referrer)) {
                            matched = true;
                            break;
                        }
                    }
                }
            }
            if (matched) {
                ContentRequest request = new ContentRequest()
                        .addCommonParams(SeNewsApplication.getAppContext())
                        .setDomain(DomainConfig.getDomain(18))
                        .addString("cmd", "deadlink")
                        .addString("url", mUrl)
                        .addString("froms", mCategory);
                BaseRequest baseRequest = new BaseRequest(request);
                baseRequest.fetch(String.class, 1);
            }
        } catch (Exception ignored) {
        }
    }

}
