/*
 * Assembles a pingback request. The nested Builder collects page and user fields through chained
 * setters. build() copies them into ContentValues parameters and targets the address DomainConfig
 * returns for 19. The request constructor is package-private, so code in other packages can only
 * get instances from the Builder.
 */
package com.evrovan.toptennews.detail.wap;

import android.content.ContentValues;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.utils.ScreenUtils;

public class PingbackRequest extends BaseRequest {

    PingbackRequest(RequestBuilder builder) {
        super(builder);
    }

    public static class Builder {
        private String sgPv;
        private String sgAcc;
        private String getType;
        private String mUid;
        private String pvId;
        private String mUrl;
        private String domain;
        private int action;
        private String expand;

        public Builder setSgPv(String sgPv) {
            this.sgPv = sgPv;
            return this;
        }

        public Builder setSgAcc(String sgAcc) {
            this.sgAcc = sgAcc;
            return this;
        }

        public Builder setGetType(String getType) {
            this.getType = getType;
            return this;
        }

        public Builder setUid(String uid) {
            this.mUid = uid;
            return this;
        }

        /**
         * Derives a per-request page-view id by hashing the current millisecond time joined with
         * ScreenUtils.getUUID(). If this is never called, pvid is put as null.
         */
        public Builder generatePvId() {
            pvId = ScreenUtils.md5Short(String.valueOf(System.currentTimeMillis()) + ScreenUtils.getUUID());
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public Builder setExpand(String expand) {
            this.expand = expand;
            return this;
        }

        /**
         * Every field is written under a fixed parameter key, so unset strings go in as null and
         * an unset action goes in as 0.
         */
        public PingbackRequest build() {
            ContentValues values = new ContentValues();
            values.put("sgpv", sgPv);
            values.put("sgacc", sgAcc);
            values.put("get_type", getType);
            values.put("uid", mUid);
            values.put("pvid", pvId);
            values.put("url", mUrl);
            values.put("domain", domain);
            values.put("action", action);
            values.put("expand", expand);
            // Each build() copies the Builder's current values into a new ContentValues, so later
            // setter calls do not change a request already built.
            RequestBuilder builder = new RequestBuilder().setUrl(DomainConfig.getDomain(19)).setParams(values);
            return new PingbackRequest(builder);
        }
    }
}
