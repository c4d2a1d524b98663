/*
 * Sends the signed-in passport user's profile to the server. WapRequestBuilder reads
 * SogouPassport's current user in toJson(). build() attaches that JSON as the body of a request to
 * the address DomainConfig gives for 24, together with the stored callback.
 */
package com.evrovan.toptennews.detail.wap;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWxInfoRequest extends BaseRequest {

    public UserWxInfoRequest(RequestBuilder builder, JsonCallback callback) {
        super(builder, callback);
    }

    @SuppressWarnings("rawtypes")
    public static class WapRequestBuilder {
        private JsonCallback callback;

        public WapRequestBuilder setCallback(JsonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * With no passport user the body is the empty object "{}". Otherwise user_id comes from
         * UserDataManager, while the name, uid and mid-size avatar come from the PassportUser. A
         * JSONException makes it return null, which build() passes to setBody.
         */
        public String toJson() {
            PassportUser userInfo = SogouPassport.getInstance().getUserInfo();

            JSONObject jsonObject = new JSONObject();
            if (userInfo != null) {
                String userId = UserDataManager.getUserId();
                String userName = userInfo.getUniqueName();
                String headImg = userInfo.getUserId();
                headImg = userInfo.getMidAvatar();
                String wxUid = userInfo.getUid();
                try {
                    jsonObject.put("user_id", userId);
                    jsonObject.put("wx_name", userName);
                    jsonObject.put("wx_id", wxUid);
                    jsonObject.put("wx_img", headImg);
                } catch (JSONException e) {
                    return null;
                }
            }

            return jsonObject.toString();
        }

        /**
         * toJson() runs here, so the body reflects whoever is signed in when build() is called,
         * not when the builder was created.
         */
        public UserWxInfoRequest build() {
            RequestBuilder builder = new RequestBuilder();
            builder.setUrl(DomainConfig.getDomain(24)).setBody(toJson());
            return new UserWxInfoRequest(builder, callback);
        }
    }
}
