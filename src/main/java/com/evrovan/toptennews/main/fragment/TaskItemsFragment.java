/*
 * Renders grouped task entries into one vertical container and wires each entry's taps to the
 * login screen, web pages, WeChat binding, sharing or a QQ group join. The host must call
 * setTaskGroups before the view is created: onCreateView inflates the layout, builds the
 * SharePlatformOperation and renders once through initView, and nothing re-renders afterwards.
 * renderTasks picks a row builder from each item's style. Each builder inflates its own row, shows
 * or hides split views by the item's position in its group, and appends the row. Except for the QQ
 * group button, every tap first checks UserDataManager.isEmpty() and opens the SMS login screen
 * when it is true.
 */
package com.evrovan.toptennews.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.detail.wap.YKWebActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.WxBindCallback;
import com.evrovan.toptennews.main.model.Action;
import com.evrovan.toptennews.main.model.Banner2;
import com.evrovan.toptennews.main.model.TaskInfo;
import com.evrovan.toptennews.main.model.TaskItem;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskItemsFragment extends StatusBarFragment {
    /**
     * Assigned in onAttach only when the attaching context implements FragmentMarker; otherwise it
     * stays null.
     */
    public FragmentMarker host;
    private LinearLayout itemContainer;
    /**
     * Outer list holds the sections and each inner list holds that section's rows, in display
     * order; only renderTasks reads it.
     */
    private List<List<TaskItem>> taskGroups;
    /**
     * Only its nullness is read, as a gate before the face-to-face page opens in the share row.
     */
    private TaskInfo listener;
    /**
     * Created in onCreateView and used by shareArticle, sharePicture and shareText; shareItem
     * builds its own instance instead.
     */
    private SharePlatformOperation sharePlatform;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before initView runs, because initView looks up the item container
        // inside this view.
        mContentView = inflater.inflate(R.layout.layout_tasks_fragment, container, false);
        sharePlatform = SharePlatformOperation.create(getActivity());
        initView();
        return mContentView;
    }

    /**
     * Takes effect only if called before onCreateView, since rows are built once from initView.
     */
    public void setTaskGroups(List<List<TaskItem>> taskGroups) {
        this.taskGroups = taskGroups;
    }

    public void setListener(TaskInfo listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        super.initView();

        // renderTasks appends into this container, so it has to be found before rendering starts.
        itemContainer = (LinearLayout) mContentView.findViewById(R.id.task_item_container);
        renderTasks();
    }

    private void renderTasks() {
        // Clearing first means a second render replaces the rows instead of adding duplicates.
        itemContainer.removeAllViews();

        if (taskGroups != null) {
            for (List<TaskItem> taskGroup : taskGroups) {
                if (taskGroup == null) {
                    return;
                }
                // The index restarts at zero for every group, so "last" is judged within each
                // group and not across the whole list.
                int idx = 0;
                for (final TaskItem item : taskGroup) {
                    boolean last;
                    // For a group of three items, idx 0 and 1 give false and idx 2 gives true, so
                    // only the final row of each group shows its bottom split.
                    if (taskGroup.size() - 1 == idx) {
                        last = true;
                    } else {
                        last = false;
                    }

                    // Styles outside 1 to 5 add no row but still advance idx. If the last item of
                    // a group has such a style, no row in that group shows the split.
                    int style = item.getStyle();
                    if (style == 1) {
                        addImageItem(item, last);
                    } else if (style == 2) {
                        addTextItem(item, last);
                    } else if (style == 3) {
                        addShareItem(item, last);
                    } else if (style == 4) {
                        addBannerItem(item, last);
                    } else if (style == 5) {
                        addQqGroupItem(item, last);
                    }

                    idx++;
                }
            }
        }
    }

    /**
     * Builds the same kind of row as addTextItem, with the same click handling, but from a layout
     * with an image and with the description drawn in a fixed red.
     */
    private void addImageItem(final TaskItem item, boolean lastLine) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_item_with_image, null);

        View splitView = view.findViewById(R.id.split_view);
        if (lastLine) {
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
        }

        TextView nameView = (TextView) view.findViewById(R.id.name_text_view);
        TextView descView = (TextView) view.findViewById(R.id.desc_text_view);

        nameView.setText(item.getText());
        descView.setText(item.getDesc());
        descView.setTextColor(Color.parseColor("#f05a5a"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user without stored data is sent to the login screen, and the task action is
                // not run on that tap.
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    Action clickAction = item.getAction();
                    if (clickAction != null) {
                        String target = clickAction.getTarget();
                        // A null action or any target other than h5, wx or share leaves the tap
                        // without effect. The click report is sent right after the action starts,
                        // with a code per target.
                        if (TextUtils.equals(target, "h5")) {
                            openH5(item);
                            PbiReporter.pingProfileClickAction(5);
                        } else if (TextUtils.equals(target, "wx")) {
                            loginAndOpenPassport(item);
                            PbiReporter.pingProfileClickAction(6);
                        } else if (TextUtils.equals(target, "share")) {
                            shareItem(item);
                            PbiReporter.pingProfileClickAction(7);
                        }
                    }
                }
            }
        });

        itemContainer.addView(view);
    }

    /**
     * Plain text row: name and description from the item, split shown only on a group's last row,
     * and the same login-then-target click flow as the image row.
     */
    private void addTextItem(final TaskItem item, boolean lastLine) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_item, null);

        TextView nameView = (TextView) view.findViewById(R.id.name_text_view);
        TextView descView = (TextView) view.findViewById(R.id.desc_text_view);
        View splitView = view.findViewById(R.id.split_view);
        nameView.setText(item.getText());
        descView.setText(item.getDesc());

        if (lastLine) {
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    Action clickAction = item.getAction();
                    if (clickAction != null) {
                        String target = clickAction.getTarget();
                        if (TextUtils.equals(target, "h5")) {
                            openH5(item);
                            PbiReporter.pingProfileClickAction(5);
                        } else if (TextUtils.equals(target, "wx")) {
                            loginAndOpenPassport(item);
                            PbiReporter.pingProfileClickAction(6);
                        } else if (TextUtils.equals(target, "share")) {
                            shareItem(item);
                            PbiReporter.pingProfileClickAction(7);
                        }
                    }
                }
            }
        });

        itemContainer.addView(view);
    }

    /**
     * optString turns missing keys into empty strings, so sharing goes ahead with blanks instead
     * of failing. The task id is both appended to the article URL and passed to the share call.
     */
    private void shareArticle(JSONObject content, int channel) {
        String url = content.optString("articleUrl");
        String title = content.optString("title");
        String picUrl = content.optString("imageUrl");
        String desc = content.optString("description");
        String taskId = content.optString("taskId");
        url = UrlBuilder.appendTaskParams(url, taskId);
        sharePlatform.shareLinkSimple(title, picUrl, url, desc, taskId, channel);
    }

    /**
     * Shares only the image URL; the task id goes to the share call as well.
     */
    private void sharePicture(JSONObject content, int channel) {
        String url = content.optString("imageUrl");
        String taskId = content.optString("taskId");
        sharePlatform.shareQqPicture(url, taskId, channel);
    }

    /**
     * The same text value fills both the first and third arguments of shareUrlLink.
     */
    public void shareText(JSONObject content, int channel) {
        String text = content.optString("text");
        String taskId = content.optString("taskId");
        sharePlatform.shareUrlLink(text, taskId, text, channel);

    }

    // channel 1: WeChat friend
    private void dispatchWxFriend(String type, JSONObject content) {
        // The type comes from the server reply; a type other than ARTICLE, PICTURE or TEXT shares
        // nothing.
        if(TextUtils.equals(type,"ARTICLE")) {
            shareArticle(content, 1);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePicture(content, 1);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareText(content, 1);
        }
    }

    // channel 2: WeChat moments
    private void dispatchWxMoment(String type, JSONObject content) {
        if(TextUtils.equals(type,"ARTICLE")) {
            shareArticle(content, 2);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePicture(content, 2);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareText(content, 2);
        }
    }

    // channel 3: QQ
    private void dispatchQq(String type, JSONObject content) {
        if(TextUtils.equals(type,"ARTICLE")) {
            shareArticle(content, 3);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePicture(content, 3);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareText(content, 3);
        }
    }

    /**
     * Only delegates to the superclass, so the result of the login started with request code 8
     * gets no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchLogin() {
        // The login screen is started for a result with request code 8, which this fragment passes
        // straight to the superclass.
        startActivityForResult(new Intent(getActivity(), SmsLoginActivity.class), 8);
        // Overriding the transition right after the start makes the login screen slide in from the
        // bottom with no exit animation.
        getActivity().overridePendingTransition(R.anim.slide_bottom_in, 0);
    }

    /**
     * Builds the share row with four targets. The first three fetch share content from the server
     * and then share it; the fourth opens a face-to-face web page.
     */
    private void addShareItem(final TaskItem item, boolean lastLine) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_item_share_view, null);
        View splitView = view.findViewById(R.id.split_view);
        View profileSplitView = view.findViewById(R.id.profile_share_split);
        // On a group's last row the outer split shows and the inner profile split hides; on any
        // other row it is the reverse, so exactly one of the two is visible.
        if (lastLine) {
            splitView.setVisibility(View.VISIBLE);
            profileSplitView.setVisibility(View.GONE);
        } else {
            splitView.setVisibility(View.GONE);
            profileSplitView.setVisibility(View.VISIBLE);
        }

        View weChatProfileWrapper = view.findViewById(R.id.wechat_profile_wrapper);
        View weChatMomentProfileWrapper = view.findViewById(R.id.moments_profile_wrapper);
        View qqProfileWrapper = view.findViewById(R.id.qq_profile_wrapper);
        View scanProfileWrapper = view.findViewById(R.id.scan_profile_wrapper);

        weChatProfileWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    // Asks the endpoint from DomainConfig slot 32 what to share for this user,
                    // naming the platform so the reply can differ per channel.
                    RequestBuilder requestBuilder = new RequestBuilder()
                            .setUrl(DomainConfig.getDomain(32)).
                                    addString("user_id", UserDataManager.getUserId()).
                                    addString("platform", "WX_FRIEND");
                    new BaseRequest(requestBuilder, new JsonCallback() {
                        @Override
                        public void onResponse(Object result, int i) {
                            // The superclass runs first; the cast assumes the callback delivers a
                            // JSONObject, and a null reply shares nothing.
                            super.onResponse(result, i);
                            // JsonCallback parses the body into a JSONObject.
                            JSONObject o = (JSONObject) result;
                            if (o != null) {
                                // The reply's "type" chooses the share form and its "content"
                                // object supplies the fields; this button routes to channel 1.
                                dispatchWxFriend(o.optString("type"), o.optJSONObject("content"));
                            }
                        }
                    }
                    ).sendAsyncWithPolicy(1);
                }
            }
        });

        weChatMomentProfileWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    // Same request as the friend button, with platform WX_MOMENT, and the reply
                    // routes to channel 2.
                    RequestBuilder requestBuilder = new RequestBuilder()
                            .setUrl(DomainConfig.getDomain(32)).
                                    addString("user_id", UserDataManager.getUserId()).
                                    addString("platform", "WX_MOMENT");
                    new BaseRequest(requestBuilder, new JsonCallback() {
                        @Override
                        public void onResponse(Object result, int i) {
                            super.onResponse(result, i);
                            // JsonCallback parses the body into a JSONObject.
                            JSONObject o = (JSONObject) result;
                            if (o != null) {
                                dispatchWxMoment(o.optString("type"), o.optJSONObject("content"));
                            }
                        }
                    }
                    ).sendAsyncWithPolicy(1);
                }
            }
        });

        qqProfileWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    // Same request again, with platform QQMOBILE, and the reply routes to channel
                    // 3.
                    RequestBuilder requestBuilder = new RequestBuilder()
                            .setUrl(DomainConfig.getDomain(32)).
                                    addString("user_id", UserDataManager.getUserId()).
                                    addString("platform", "QQMOBILE");
                    new BaseRequest(requestBuilder, new JsonCallback() {
                        @Override
                        public void onResponse(Object result, int i) {
                            super.onResponse(result, i);
                            // JsonCallback parses the body into a JSONObject.
                            JSONObject o = (JSONObject) result;
                            if (o != null) {
                                dispatchQq(o.optString("type"), o.optJSONObject("content"));
                            }
                        }
                    }
                    ).sendAsyncWithPolicy(1);
                }
            }
        });

        scanProfileWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserDataManager.isEmpty()) {
                    launchLogin();
                } else {
                    // Both a non-null listener and a non-empty face-to-face URL are required; if
                    // either is missing, the tap does nothing.
                    if (listener != null && !TextUtils.isEmpty(item.getFaceToFaceUrl())) {
                        String action = "face_to_face";
                        // The URL gets the common parameters plus the face_to_face fragment before
                        // it is handed to the web screen.
                        String url = UrlBuilder.appendCommonParamsWithFragment(item.getFaceToFaceUrl(), action);
                        Intent intent = new Intent(getContext(), NormalWebActivity.class);
                        intent.putExtra(NormalWebActivity.EXTRA_URL, url);
                        intent.putExtra(NormalWebActivity.EXTRA_TITLE, "面对面收徒");
                        startActivity(intent);
                        // Called after startActivity, this gives the forward slide from the right.
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }
        });

        itemContainer.addView(view);
    }

    /**
     * Image carousel row, built from the item's banner list.
     */
    private void addBannerItem(final TaskItem item, boolean lastLine) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_item_banner_view, null);

        View splitView = view.findViewById(R.id.split_view);
        if (lastLine) {
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
        }

        Banner banner = (Banner) view.findViewById(R.id.banner_view);
        List<Banner2> banners = item.getBanners();
        // With a null banner list the row is never added to the container, so no carousel and no
        // split appear for this item.
        if (banners != null) {
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (Banner2 info : banners) {
                images.add(info.getImgUrl());
                // One title is added per image so the title and image lists stay the same length.
                titles.add("0");
            }

            banner.setBannerStyle(1);
            banner.setImageLoader(new BannerImageLoader());
            banner.setImages(images);
            banner.setBannerAnimation(com.youth.banner.Transformer.Default);
            banner.setBannerTitles(titles);
            // Auto-play advances every 3000 milliseconds.
            banner.setDelayTime(3000);
            banner.isAutoPlay(true);
            banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (UserDataManager.isEmpty()) {
                        launchLogin();
                    } else {
                        // The click position indexes into the same list the images were built
                        // from, so position n opens banner n's link.
                        if (item.getBanners() != null && item.getBanners().get(position) != null) {
                            String url = item.getBanners().get(position).getLink();
                            // Common parameters are appended to the banner link before the in-app
                            // web screen loads it under the "page_url" extra.
                            url = UrlBuilder.appendCommonParams(url);
                            Intent intent = new Intent(getContext(), YKWebActivity.class);
                            intent.putExtra("page_url", url);
                            startActivity(intent);
                        }
                    }
                }
            }).start();

            itemContainer.addView(view);
        }
    }

    /**
     * Shows the item's text and a join button. Unlike the other rows, the button runs without a
     * login check.
     */
    private void addQqGroupItem(final TaskItem item, boolean lastLine) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_task_item_qq_group_view, null);

        View splitView = view.findViewById(R.id.split_view);
        if (lastLine) {
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
        }

        Button joinButton = (Button) view.findViewById(R.id.add_qq_group_btn);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean result of joinQqGroup is not read here, so a failed launch gives the
                // user no feedback.
                joinQqGroup(item.getAndroidKey());
            }
        });

        TextView qqGroupNumTextView = (TextView) view.findViewById(R.id.add_qq_group_tv);
        qqGroupNumTextView.setText(item.getText());

        itemContainer.addView(view);
    }

    /**
     * Returns true when an activity accepted the intent and false when startActivity threw.
     */
    public boolean joinQqGroup(String key) {
        Intent intent = new Intent();
        // The key is concatenated unencoded at the very end of the already encoded URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        boolean result;
        try {
            startActivity(intent);
            result = true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            result = false;
        }

        return result;
    }

    /**
     * Callers reach this only after checking that the action is non-null, so getAction() is not
     * null-checked again here.
     */
    private void openH5(TaskItem item) {
        String url = item.getAction().getCommand();
        String taskId = item.getTaskId();

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "url为空", Toast.LENGTH_SHORT).show();
        } else {
            // Task parameters are added only when the command URL is non-empty; an empty one shows
            // a toast and opens nothing.
            url = UrlBuilder.appendTaskParams(url, taskId);
            Intent intent = new Intent(getActivity(), YKWebActivity.class);
            intent.putExtra("page_url", url.toString());
            startActivity(intent);
        }
    }

    /**
     * Shares a link built from the action command plus task parameters, using the item's text as
     * title and its description as summary, with empty strings for the picture and task id
     * arguments.
     */
    private void shareItem(TaskItem item) {
        String text = item.getText();
        String desc = item.getDesc();
        String taskId = item.getTaskId();
        Action action = item.getAction();
        // Unlike openH5, an empty command is not checked before the URL is built.
        String url = UrlBuilder.appendTaskParams(action.getCommand(), taskId);

        SharePlatformOperation shareOp = SharePlatformOperation.create(getActivity());
        shareOp.shareLink(text, "", url.toString(), desc, "", 1, 2);
    }

    /**
     * Starts a WeChat login through the passport singleton; WxBindCallback receives the item's
     * task id and the host activity to handle the result.
     */
    private void loginAndOpenPassport(final TaskItem item) {
        SogouPassport passport = SogouPassport.getInstance();
        WxBindCallback wxBindCallback = new WxBindCallback(item.getTaskId(), getActivity());
        passport.login2(LoginPlatform.WeChat, getActivity(), wxBindCallback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentMarker) {
            host = (FragmentMarker)context;
        }
    }

}
