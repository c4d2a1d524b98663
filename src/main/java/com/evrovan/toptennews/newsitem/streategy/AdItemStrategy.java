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
import com.evrovan.toptennews.base.info.news.NewsItem;
import com.evrovan.toptennews.base.type.WrapperType;
import com.evrovan.toptennews.base.ui.view.AdItemView;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.net.http.download.NetRequest;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.net.download.DownloadRequest;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ListItemAdLayout;
import com.evrovan.toptennews.newsitem.ui.ListItemLayout;
import com.evrovan.toptennews.newslist.extra.ListExtra;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.io.File;

public class AdItemStrategy extends BaseAdItemStrategy {
    @Override
    public View createView(Activity aActivity, NewsItem aNews, WrapperType aWrapper, ClickProvider aClickProvider) {
        ListItemAdLayout layout = null;
        if (innerStrategy != null) {
            View child = innerStrategy.createView(aActivity, aNews, aWrapper, aClickProvider);
            layout = new ListItemAdLayout(aActivity);
            layout.addItemLayout((ListItemLayout)child);
            layout.setOnClickListener(aClickProvider == null ? null : aClickProvider.getLikeClickListener());
            child.setClickable(false);
        }
        return layout;
    }

    @Override
    public void bindView(View aContentView, int aChannelId, final NewsItem aNews, Channel aChannel,
                            boolean isFromCache, WrapperType aWrapperType, ClickProvider aClickProvider, ListExtra aExtra, Object[] payloads) {
        super.bindView(aContentView, aChannelId, aNews, aChannel, isFromCache, aWrapperType, aClickProvider, aExtra, payloads);
        AdItemView adView = (AdItemView) aContentView.getTag(R.id.item_wrapper_ad);
        adView.setName(aNews.title);
        adView.setMaxProgress(100);
        adView.setProgress(0);
        if (aNews.itemType == NewsItem.ItemType.Commercial0) {
            bindDownloadAction(aContentView, aNews, adView);
        } else if (aNews.itemType == NewsItem.ItemType.Commercial2) {
            bindPhoneAction(aNews, adView);
        }
    }

    private void bindDownloadAction(View aContentView, NewsItem aNews, AdItemView aItemView) {
        aItemView.setActionText(R.string.list_item_action_download_start);
        Object holder = aContentView.getTag(R.id.view_holder);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder finalHolder = (ItemViewHolder)holder;
            if (aNews.itemType != NewsItem.ItemType.Commercial0) {
                finalHolder.bindAction(aNews);
            } else {
                if (ScreenUtils.isAppInstalled(SeNewsApplication.getAppContext(), aNews.extras.getAsString("pkg_name"))) {
                    aItemView.setActionText(R.string.list_item_action_open);
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(100);
                } else {
                    AppInstallManager.DownloadItem info = AppInstallManager.getInstance().getItem(aNews.docId);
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
                            aItemView.setMaxProgress((int) info.size);
                            aItemView.setProgress((int) info.downloadedSize);
                            break;
                    }
                }
                bindDownloadListener(finalHolder, aNews, aItemView);
                aItemView.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PbiReporter.ClickType clickType = PbiReporter.ClickType.ClickActionButton;
                        if (finalHolder != null && finalHolder.clickedFromItem) {
                            finalHolder.clickedFromItem = false;
                            clickType = PbiReporter.ClickType.ClickItem;
                        }
                        if (aNews != null) {
                            final int actionId = aItemView.getActionId();
                            final String pkgName = aNews.extras == null ? "" : aNews.extras.getAsString("pkg_name");
                            final long adId = (long)(aNews.extras == null ? -1 : aNews.extras.getAsInteger("ad_id"));
                            final PbiReporter.CommercialEventType eventType;
                            switch (actionId) {
                                case R.string.list_item_action_download_start:
                                    AppInstallManager.getInstance().startDownload(aNews.docId, "apk", pkgName, (long)adId, SeNewsApplication.getAppContext(),
                                            new AppInstallManager.RequestCallback() {
                                                @Override
                                                public void onFail(String aHtml) {

                                                }

                                                @Override
                                                public DownloadRequest createRequest(String aJsUrl, String aChannelId) {
                                                    DownloadTask task = new DownloadTask(aJsUrl, aChannelId, DownloadTask.DownloadType.CommercialDownload, aNews.docId, pkgName, aNews.title,
                                                            null, false, true, true) {
                                                        // The raw response is the downloaded file
                                                        @Override
                                                        public void onResponse(Object aResponse, int aHttpStatus) {
                                                            onDownloadComplete((File) aResponse, aHttpStatus);
                                                        }

                                                        @Override
                                                        public void onDownloadComplete(File aResponse, int aHttpStatus) {
                                                            super.onDownloadComplete(aResponse, aHttpStatus);
                                                            if (aResponse != null) {
                                                                AppInstallManager.getInstance().onDownloadFinished(aNews.docId, pkgName);
                                                            }
                                                        }

                                                        @Override
                                                        public void onProgress(long aCurrentSize, long aTotalSize, int aHttpStatus) {
                                                            super.onProgress(aCurrentSize, aTotalSize, aHttpStatus);
                                                            AppInstallManager.getInstance().updateProgress(aNews.docId, (int) aCurrentSize, (int) aTotalSize);
                                                        }

                                                        @Override
                                                        public void onError(NetRequest aNetRequest, Exception aE) {
                                                            super.onError(aNetRequest, aE);
                                                            AppInstallManager.getInstance().onDownloadFailed(aNews.docId);
                                                        }
                                                    };

                                                    DownloadRequest request = new DownloadRequest(aNews.extras.getAsString("ad_download_url"), task);
                                                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "开始下载", Toast.LENGTH_SHORT).show();
                                                    return request;
                                                }
                                            });
                                    eventType = PbiReporter.CommercialEventType.Click_Download;
                                    break;
                                case R.string.list_item_action_download_cancel:
                                    AppInstallManager.getInstance().cancelDownload(v.getContext(), aNews.docId, -1);
                                    eventType = PbiReporter.CommercialEventType.Click_Cancel;
                                    break;
                                case R.string.list_item_action_setup:
                                    AppInstallManager.getInstance().install(SeNewsApplication.getAppContext(), pkgName, aNews.docId, null, -1, false);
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
                            PbiReporter.pingCommercialClick(eventType, clickType, aNews);
                        }
                    }
                });
            }
        }
    }

    private void bindDownloadListener(final ItemViewHolder aHolder, final NewsItem aNews, final AdItemView aItemView) {
        if (!aHolder.hasDownloadListener(aItemView)) {
            final AppInstallManager.DownloadListener listener = new AppInstallManager.DownloadListener() {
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
                public void onComplete() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(100);
                    aItemView.setActionText(R.string.list_item_action_setup);
                    AppInstallManager.getInstance().install(SeNewsApplication.getAppContext(), aNews.extras.getAsString("pkg_name"), aNews.docId, null, -1, true);
                }

                @Override
                public void onCancel() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(0);
                    aItemView.setActionText(R.string.list_item_action_download_start);
                }

                @Override
                public void onInstalled() {
                    aItemView.setMaxProgress(100);
                    aItemView.setProgress(0);
                    aItemView.setActionText(R.string.list_item_action_open);
                }
            };
            aHolder.setDownloadListener(aItemView, listener);
            AppInstallManager.getInstance().addListener(aNews.docId, listener);
        }
    }

    private void bindPhoneAction(final NewsItem aNews, AdItemView aItemView) {
        String actionName = aNews.extras.getAsString("ad_action_name");
        aItemView.setActionText(TextUtils.isEmpty(actionName) ? aItemView.getResources().getString(R.string.list_item_action_tel): actionName);
        final String phoneCode = aNews.extras.getAsString("ad_phone_code");
        if (!TextUtils.isEmpty(phoneCode)) {
            aItemView.actionButton.setOnClickListener(new View.OnClickListener() {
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
