/*
 * Builds and binds list rows for ads that carry an action button: an app-download ad whose button
 * moves through download, cancel, install and open, or a phone ad whose button opens the dialer.
 * createView wraps the row produced by the delegate display strategy in a ListItemAdLayout, and
 * bindView fills the ad view that is stored under the item_wrapper_ad tag. Download state is owned
 * by the AppInstallManager singleton and keyed by the item's secondaryIdText. The button text is
 * set when the row is bound, and later changed by a listener that is registered once per ad view.
 * Clicks pick their action from the text currently shown and report it through PbiReporter.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.ui.view.AdItemView;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.net.download.FileVerifyTask;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ListItemAdLayout;
import com.evrovan.toptennews.newsitem.ui.ListItemLayout;
import com.evrovan.toptennews.newslist.NewsListAdapter.DataSource;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.File;

public class AdItemStrategy extends BaseAdItemStrategy {
    @Override
    public View createView(Activity aActivity, NewsItem aNews, WrapperType aWrapper, ClickProvider aClickProvider) {
        // With no delegate there is no inner row to wrap, so this returns null. The delegate must
        // return a ListItemLayout, because the child is cast to one.
        ListItemAdLayout layout = null;
        if (delegate != null) {
            View child = delegate.createView(aActivity, aNews, aWrapper, aClickProvider);
            layout = new ListItemAdLayout(aActivity);
            layout.bindLayout((ListItemLayout)child);
            // The wrapper takes the row click. Making the child unclickable lets its taps fall
            // through to the wrapper instead of being consumed by the child.
            layout.setOnClickListener(aClickProvider == null ? null : aClickProvider.getLikeClickListener());
            child.setClickable(false);
        }
        return layout;
    }

    @Override
    public void bindView(View aContentView, int aChannelId, final NewsItem aNews, Channel aChannel,
                            boolean isFromCache, WrapperType aWrapperType, ClickProvider aClickProvider, DataSource aExtra, Object[] payloads) {
        // Row views are recycled, so the name and progress are reset to 0 of 100 on every bind.
        // Item types other than the two commercial ones keep this reset state and get no action.
        super.bindView(aContentView, aChannelId, aNews, aChannel, isFromCache, aWrapperType, aClickProvider, aExtra, payloads);
        AdItemView adView = (AdItemView) aContentView.getTag(R.id.item_wrapper_ad);
        adView.setName(aNews.title);
        adView.setMaxProgress(100);
        adView.setProgress(0);
        if (aNews.articleType == NewsItem.ItemType.Commercial0) {
            bindDownloadAction(aContentView, aNews, adView);
        } else if (aNews.articleType == NewsItem.ItemType.Commercial2) {
            bindPhoneAction(aNews, adView);
        }
    }

    /**
     * The button state comes from the first rule that applies. An installed package shows open at
     * 100/100. Otherwise the manager's task status decides: no task means start download, a file
     * on disk means install, and a running download means cancel, with its progress shown in
     * bytes. Nothing is bound unless the row has an ItemViewHolder.
     */
    private void bindDownloadAction(View aContentView, NewsItem aNews, AdItemView aItemView) {
        aItemView.setActionText(R.string.list_item_action_download_start);
        Object holder = aContentView.getTag(R.id.view_holder);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder finalHolder = (ItemViewHolder)holder;
            if (aNews.articleType != NewsItem.ItemType.Commercial0) {
                finalHolder.bindItem(aNews, aContentView, WrapperType.wrapper_ad_with_action);
            } else {
                if (ScreenUtils.isAppInstalled(SeNewsApplication.getAppContext(), aNews.contentValues.getAsString("pkg_name"))) {
                    aItemView.setActionText(R.string.list_item_action_open);
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(100);
                } else {
                    AppInstallManager.DownloadEntry info = AppInstallManager.getInstance().getTask(aNews.secondaryIdText);
                    // A missing entry is treated as NoItem, so a row with no task shows the
                    // start-download state.
                    AppInstallManager.DownloadStatus status = info == null ? AppInstallManager.DownloadStatus.NoItem : info.status;
                    switch (status) {
                        case NoItem:
                            aItemView.setActionText(R.string.list_item_action_download_start);
                            aItemView.setMaxProgress(100);
                            aItemView.setProgress(0);
                            break;
                        case OnDisk:
                            aItemView.setActionText(R.string.list_item_action_setup);
                            aItemView.setMaxProgress(100);
                            aItemView.setProgress(100);
                            break;
                        case Downloading:
                            aItemView.setActionText(R.string.list_item_action_download_cancel);
                            // While downloading, the bar uses byte counts. For example, 3,000,000
                            // of 10,000,000 bytes fills 30%.
                            aItemView.setMaxProgress((int) info.size);
                            aItemView.setProgress((int) info.downloaded);
                            break;
                    }
                }
                bindDownloadListener(finalHolder, aNews, aItemView);
                aItemView.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PbiReporter.ClickType clickType = PbiReporter.ClickType.ClickActionButton;
                        // The clickedFromItem flag is consumed here. A click forwarded from the
                        // row body is reported once as ClickItem, and every other click is
                        // reported as ClickActionButton.
                        if (finalHolder != null && finalHolder.clickedFromItem) {
                            finalHolder.clickedFromItem = false;
                            clickType = PbiReporter.ClickType.ClickItem;
                        }
                        if (aNews != null) {
                            // The action is chosen by comparing the view's action id with the same
                            // string ids that were passed to setActionText. This keeps the click
                            // in step with the label that listener callbacks may have changed
                            // since the bind.
                            final int actionId = aItemView.getActionId();
                            final String pkgName = aNews.contentValues == null ? "" : aNews.contentValues.getAsString("pkg_name");
                            final Integer adIdValue = aNews.contentValues == null ? null : aNews.contentValues.getAsInteger("ad_id");
                            // If ad_id is absent, -1 is reported in its place.
                            final long adId = adIdValue == null ? -1 : adIdValue;
                            final PbiReporter.CommercialEventType eventType;
                            switch (actionId) {
                                case R.string.list_item_action_download_start:
                                    AppInstallManager.getInstance().startDownload(aNews.secondaryIdText, "apk", pkgName, (long)adId, SeNewsApplication.getAppContext(),
                                            new AppInstallManager.DownloadFactory() {
                                                @Override
                                                public void onDuplicate(String aHtml) {

                                                }

                                                @Override
                                                public FileVerifyTask createTask(String aJsUrl, String aChannelId) {
                                                    // The task's callbacks send download events back to
                                                    // AppInstallManager under the same secondaryIdText.
                                                    // The manager then passes them on to the row
                                                    // listeners registered in bindDownloadListener.
                                                    DownloadTask task = new DownloadTask(aJsUrl, aChannelId, DownloadTask.DownloadType.CommercialDownload, aNews.secondaryIdText, pkgName, aNews.title,
                                                            null, false, true, true) {
                                                        // The raw response is the downloaded file
                                                        @Override
                                                        public void onResponse(Object aResponse, int aHttpStatus) {
                                                            onDownloadComplete((File) aResponse, aHttpStatus);
                                                        }

                                                        @Override
                                                        public void onDownloadComplete(File aResponse, int aHttpStatus) {
                                                            super.onDownloadComplete(aResponse, aHttpStatus);
                                                            // A null file means no download result, so the task
                                                            // is only marked finished when a file arrived.
                                                            if (aResponse != null) {
                                                                AppInstallManager.getInstance().finishDownload(aNews.secondaryIdText, pkgName);
                                                            }
                                                        }

                                                        @Override
                                                        public void onProgress(long aCurrentSize, long aTotalSize, int aHttpStatus) {
                                                            super.onProgress(aCurrentSize, aTotalSize, aHttpStatus);
                                                            // Byte counts are narrowed to int before they are
                                                            // stored as progress.
                                                            AppInstallManager.getInstance().updateProgress(aNews.secondaryIdText, (int) aCurrentSize, (int) aTotalSize);
                                                        }

                                                        @Override
                                                        public void onError(okhttp3.Call aNetRequest, Exception aE) {
                                                            super.onError(aNetRequest, aE);
                                                            // A failed request removes the task from the
                                                            // manager, so the row falls back to NoItem the next
                                                            // time it is bound.
                                                            AppInstallManager.getInstance().cancelTask(aNews.secondaryIdText);
                                                        }
                                                    };

                                                    // The DownloadTask is wrapped in a FileVerifyTask
                                                    // that carries the ad's download URL. It runs on the
                                                    // shared thread pool so several downloads can
                                                    // proceed in parallel, and it is returned to the
                                                    // manager.
                                                    FileVerifyTask request = new FileVerifyTask(aNews.contentValues.getAsString("ad_download_url"), task);
                                                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "开始下载", Toast.LENGTH_SHORT).show();
                                                    return request;
                                                }
                                            });
                                    eventType = PbiReporter.CommercialEventType.Click_Download;
                                    break;
                                case R.string.list_item_action_download_cancel:
                                    AppInstallManager.getInstance().removeTask(v.getContext(), aNews.secondaryIdText, -1);
                                    eventType = PbiReporter.CommercialEventType.Click_Cancel;
                                    break;
                                case R.string.list_item_action_setup:
                                    AppInstallManager.getInstance().installTask(SeNewsApplication.getAppContext(), pkgName, aNews.secondaryIdText, null, -1, false);
                                    eventType = PbiReporter.CommercialEventType.Click_Install;
                                    break;
                                case R.string.list_item_action_open:
                                    ScreenUtils.launchApp(v.getContext(), pkgName);
                                    eventType = PbiReporter.CommercialEventType.Click_Launch;
                                    break;
                                default:
                                    eventType = PbiReporter.CommercialEventType.Unknown;
                                    break;
                            }
                            // Every click is reported, including ones that match no known action;
                            // those are reported with the Unknown event type.
                            PbiReporter.pingCommercialClick(eventType, clickType, aNews);
                        }
                    }
                });
            }
        }
    }

    /**
     * The holder keeps one listener per ad view. A recycled view that already has one is skipped,
     * so repeated binds never register the same view with the manager twice.
     */
    private void bindDownloadListener(final ItemViewHolder aHolder, final NewsItem aNews, final AdItemView aItemView) {
        if (!aHolder.hasAdResponse(aItemView)) {
            final AppInstallManager.DownloadListener2 listener = new AppInstallManager.DownloadListener2() {
                @Override
                public void onStart() {
                    aItemView.setActionText(R.string.list_item_action_download_cancel);
                }

                @Override
                public void onProgress(int aCurrent, int aTotal) {
                    aItemView.setMaxProgress(aTotal);
                    aItemView.setProgress(aCurrent);
                }

                @Override
                public void onFinished() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(100);
                    aItemView.setActionText(R.string.list_item_action_setup);
                    AppInstallManager.getInstance().installTask(SeNewsApplication.getAppContext(), aNews.contentValues.getAsString("pkg_name"), aNews.secondaryIdText, null, -1, true);
                }

                @Override
                public void onCancel() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(0);
                    aItemView.setActionText(R.string.list_item_action_download_start);
                }

                @Override
                public void onInstalledCallback() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(0);
                    aItemView.setActionText(R.string.list_item_action_open);
                }
            };
            aHolder.putAdResponse(aItemView, listener);
            AppInstallManager.getInstance().registerListener(aNews.secondaryIdText, listener);
        }
    }

    /**
     * The label uses ad_action_name and falls back to the default tel string when it is empty.
     */
    private void bindPhoneAction(final NewsItem aNews, AdItemView aItemView) {
        String actionName = aNews.contentValues.getAsString("ad_action_name");
        aItemView.setActionText(TextUtils.isEmpty(actionName) ? aItemView.getResources().getString(R.string.list_item_action_tel): actionName);
        final String phoneCode = aNews.contentValues.getAsString("ad_phone_code");
        // A click listener is attached only when a phone number exists. ACTION_DIAL opens the
        // dialer with the number filled in and does not place the call.
        if (!TextUtils.isEmpty(phoneCode)) {
            aItemView.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneCode));
                    v.getContext().startActivity(intent);
                    PbiReporter.pingCommercialClick(PbiReporter.CommercialEventType.Click_Phone, PbiReporter.ClickType.ClickActionButton, aNews );
                }
            });
        }
    }
}
