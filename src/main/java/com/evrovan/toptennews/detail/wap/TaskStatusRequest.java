/*
 * Reports a task's status to the server. Builder holds a task id, a status code and a callback.
 * toJson() turns them, plus the logged-in user id, into a JSON body. build() attaches that body to
 * the address DomainConfig gives for 26.
 */
package com.evrovan.toptennews.detail.wap;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.login.UserDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskStatusRequest extends BaseRequest {

    public TaskStatusRequest(RequestBuilder builder, JsonCallback callback) {
        super(builder, callback);
    }

    public static class Builder {
        private String taskId;
        private int status;
        private JsonCallback callback;

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setCallback(JsonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Produces an object with "user_id", "taskid" and "status", where status is 0 if setStatus
         * was never called. On JSONException it returns null, and build() passes that null
         * straight to setBody.
         */
        public String toJson() {
            String userId = UserDataManager.getUserId();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("taskid", taskId);
                jsonObject.put("status", status);
            } catch (JSONException e) {
                return null;
            }
            return jsonObject.toString();
        }

        public TaskStatusRequest build() {
            RequestBuilder builder = new RequestBuilder();
            builder.setUrl(DomainConfig.getDomain(26)).setBody(toJson());
            // The callback is handed to BaseRequest as given, so it is null when setCallback was
            // not called.
            return new TaskStatusRequest(builder, callback);
        }
    }
}
