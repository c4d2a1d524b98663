/*
 * Sends profile load and save requests for one view and routes the asynchronous replies back to
 * it. load sends the user id as a string parameter to one configured domain, and save posts a JSON
 * body to another. Each request gets its own static callback that holds the view only weakly, so
 * an in-flight request does not keep the view alive, and each callback checks that the view is
 * still there before reporting. recycle drops the presenter's own view reference, so requests
 * started after it report to nobody.
 */
package com.evrovan.toptennews.main.personal.presenter;

import okhttp3.Call;

import com.evrovan.request.callback.GsonCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.main.personal.model.UserProfile;
import com.evrovan.toptennews.main.personal.view.ProfileView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePresenter implements ProfileContract {
    private ProfileView view;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
    }

    @Override
    public void load(String userId) {
        RequestBuilder builder = new RequestBuilder();
        builder.setUrl(DomainConfig.getDomain(21))
                .addString("user_id", userId);
        new BaseRequest(builder, new ProfileLoadCallback(view)).sendAsync();
    }

    /**
     * Builds the save body with the keys user_id, username and age; username is the same key
     * UserProfile reads back on load.
     */
    private String buildJson(String userId, String nickName, int age) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("username", nickName);
            json.put("age", age);
        } catch (JSONException e) {
        }

        return json.toString();
    }

    @Override
    public void save(String userId, String nickName, int age) {
        RequestBuilder builder = new RequestBuilder();
        String body = buildJson(userId, nickName, age);
        builder.setUrl(DomainConfig.getDomain(22))
                .setBody(body);
        new BaseRequest(builder, new ProfileSaveCallback(view)).sendAsyncWithTag();
    }

    @Override
    public void recycle() {
        view = null;
    }

    /**
     * Reports a parsed profile to onLoadSuccess and any failure to onLoadFailed.
     */
    private static class ProfileLoadCallback extends GsonCallback<UserProfile> {
        private WeakReference<ProfileView> viewRef;

        ProfileLoadCallback(ProfileView view) {
            // Hands the parent the class the reply is typed as.
            super(UserProfile.class);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onResponse(UserProfile object, int id) {
            super.onResponse(object, id);
            // The view may have been collected, or the reference may wrap null if the request
            // began after recycle; either way nothing is reported.
            if (viewRef.get() != null) {
                viewRef.get().onLoadSuccess(object);
            }
        }

        @Override
        public void onError(Call request, Exception e) {
            super.onError(request, e);
            if (viewRef.get() != null) {
                viewRef.get().onLoadFailed();
            }
        }
    }

    /**
     * Ignores the reply body; only success or failure reaches the view.
     */
    private static class ProfileSaveCallback extends ResponseCallback {
        private WeakReference<ProfileView> viewRef;

        ProfileSaveCallback(ProfileView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onResponse(Object object, int id) {
            if (viewRef.get() != null) {
                viewRef.get().onSaveSuccess();
            }
        }

        @Override
        public void onError(Call request, Exception e) {
            super.onError(request, e);
            if (viewRef.get() != null) {
                viewRef.get().onSaveFailed();
            }
        }
    }
}
