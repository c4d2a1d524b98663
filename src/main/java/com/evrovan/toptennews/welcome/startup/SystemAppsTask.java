package com.evrovan.toptennews.welcome.startup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.download.AppInstallManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemAppsTask extends BaseTask<Void, SystemAppsTask.AppScanResult> {

    /**
     * Carries the background scan results to onFinish, which applies them.
     */
    static class AppScanResult {
        Set<String> packageNames;
        List<AppInstallManager.DownloadEntry> deviceInfos;
    }

    public SystemAppsTask() {
        super(null);
    }

    @Override
    protected AppScanResult doInBackground(Void param) throws InterruptedException {
        Context context = SeNewsApplication.getAppContext();
        AppScanResult result = new AppScanResult();
        result.deviceInfos = AppInstallManager.scanDownloads(context);
        result.packageNames = new HashSet<>();
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(
                    PackageManager.GET_META_DATA);
            for (ApplicationInfo info : apps) {
                // Counts only apps flagged as installed, skipping entries left behind after
                // uninstall.
                if ((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
                    result.packageNames.add(info.packageName);
                }
            }
        } catch (Exception e) {
            // the package list is optional; keep what was collected
        }
        // Device info is always filled; packageNames may be partial or empty if the package query
        // threw.
        return result;
    }

    @Override
    protected void onFinish(AppScanResult result) {
        AppInstallManager manager = AppInstallManager.getInstance();
        manager.restoreTasks(result.deviceInfos);
        manager.addIgnored(result.packageNames);
    }

    @Override
    protected void onStart(Void param) {
        // Runs on the main thread before the scan: the install cache is refreshed from what is on
        // disk now, and the scan's results are applied in onFinish unless the task is cancelled.
        AppInstallManager.ensureDownloadDir(SeNewsApplication.getAppContext());
    }
}
