package com.evrovan.toptennews.main.presenter;

import okhttp3.Call;

import com.evrovan.request.callback.GsonCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.fragment.TabContentListener;
import com.evrovan.toptennews.main.model.ProfileResponse;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePresenterImpl implements ProfilePresenter {

    private TabContentListener view;

    public ProfilePresenterImpl(TabContentListener view) {
        this.view = view;
    }

    @Override
    public void recycle() {
        view = null;
    }

    @Override
    public void submitUserId(String userId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setUrl(DomainConfig.getDomain(20))
                .setBody(buildUserJson(userId));
        // A request sent after recycle wraps a null view, and its callbacks do nothing.
        BaseRequest request = new BaseRequest(requestBuilder, new ResponseHandler(view));
        request.sendAsyncWithTag();
    }

    /**
     * If userId is null, org.json drops the key and the body is "{}".
     */
    private String buildUserJson(String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
        } catch (JSONException e) {
            // ignore
        }
        return object.toString();
    }

    /**
     * Static, so an in-flight request keeps neither the presenter nor the view alive.
     */
    private static class ResponseHandler extends GsonCallback {
        private WeakReference<TabContentListener> viewRef;

        @Override
        public void onSuccess(Object obj, int statusCode) {
            onItemReceived((ProfileResponse) obj, statusCode);
        }

        ResponseHandler(TabContentListener view) {
            super(ProfileResponse.class);
            this.viewRef = new WeakReference<>(view);
        }

        public void onItemReceived(ProfileResponse obj, int statusCode) {
            // The superclass handling runs before the view gets the parsed response.
            super.onSuccess(obj, statusCode);
            if (viewRef.get() != null) {
                viewRef.get().setTabItem(obj);
            }
        }

        @Override
        public void onFailure(Call request, Exception ex) {
            // On failure the view only refreshes its content; it gets no response object.
            super.onFailure(request, ex);
            if (viewRef.get() != null) {
                viewRef.get().refreshContent();
            }
        }
    }
}
