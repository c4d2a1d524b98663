/*
 * Keeps an encrypted, comma-separated list of package names in a shared text file on external
 * storage, so that apps using this SDK can find each other for single sign-on, and picks the
 * packages to ask for a logged-in user. addPackageToCache puts the calling app's package first in
 * the list and removePackageFromCache takes it out. Both do nothing unless CommonUtil's config and
 * write-permission checks pass. login tries its sources in a fixed order: the user's SSO app list,
 * then the cached list, then services that answer a fixed intent action. Each source is narrowed
 * to packages whose code can load PassportService and is handed to a UserInfoFetcher. The listener
 * passed to login is kept in a field, and it receives the fetcher's result.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SsoPackageCache {
    private static final String tag = SsoPackageCache.class.getSimpleName();
    /**
     * Set by login and read by the anonymous listeners when a fetch completes. A later login call
     * on the same instance replaces it, including for a fetch that is still pending.
     */
    private PackageResultListener callback;

    /**
     * Returns null when external storage is not mounted. When the file is missing, readFirstLine
     * gives null, and that null is what reaches EncryptTool.decrypt.
     */
    private String readCachedPackages() {
        File file = getCacheFile();
        if (file != null) {
            String line = readFirstLine(file);
            return EncryptTool.decrypt(line);
        }
        return null;
    }

    /**
     * Only the first line is read, because writeStringToFile stores the whole encrypted list as
     * one string. A null argument, a missing file or any read error gives null; the error is
     * printed, not thrown.
     */
    private String readFirstLine(File file) {
        String line = null;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                line = br.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed only if it was built, so a failure partway through opening
                // still closes the file stream.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Splits on commas, so "a.b,x.y" gives two candidates. Only packages that still load
     * PassportService are kept, because the file can name apps that were removed since. An empty
     * result is still passed to the fetcher.
     */
    private void loginWithPackageList(Context context, String packageListStr) {
        String[] packages = packageListStr.split(",");
        List<String> packageList = new ArrayList<String>();
        for (int i = 0; i < packages.length; i++) {
            boolean isInstalled = isPassportServiceInstalled(context, packages[i]);
            if (isInstalled) {
                packageList.add(packages[i]);
            }
        }
        // The fetcher gets only the filtered packages. Its result goes to the callback field, so
        // it reaches the listener from the latest login call.
        UserInfoFetcher fetcher = new UserInfoFetcher(context, packageList);
        fetcher.fetch(new PackageResultListener() {
            @Override
            public void onResult(String pkg) {
                callback.onResult(pkg);
            }
        });
    }

    /**
     * Filters the same way as loginWithPackageList, but over the user's SSO app list; login passes
     * that list only when it is non-empty.
     */
    private void loginWithPackages(Context context, ArrayList<String> packages) {
        List<String> packageList = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            boolean isInstalled = isPassportServiceInstalled(context, packages.get(i));
            if (isInstalled) {
                packageList.add(packages.get(i));
            }
        }
        UserInfoFetcher fetcher = new UserInfoFetcher(context, packageList);
        fetcher.fetch(new PackageResultListener() {
            @Override
            public void onResult(String pkg) {
                callback.onResult(pkg);
            }
        });
    }

    /**
     * FileOutputStream is opened without append, so every call replaces the whole cache. Null
     * content leaves an empty file. getBytes uses the platform default charset.
     */
    private void writeStringToFile(File file, String content) {
        if (content == null) {
            content = "";
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the fixed cache file in a directory at the root of external storage. It returns null
     * when storage is not mounted, and every caller then skips the cache. The boolean result of
     * mkdirs is ignored, so an existing directory is fine.
     */
    private File getCacheFile() {
        File file = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Sdcard存在
            String externalFilePath =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.evrovan.passport";
            File externalFileDir = new File(externalFilePath);
            externalFileDir.mkdirs();
            file = new File(externalFilePath, "packagecache.txt");
        }
        return file;
    }

    // 通过能否加载PassportService类来判断该包是否集成了本账号体系
    private boolean isPassportServiceInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            // CONTEXT_INCLUDE_CODE gives the returned context a class loader over the other
            // package's code, which the loadClass check needs. Any failure, including an unknown
            // package name, is printed and counted as not installed.
            Context serviceContext =
                    context.createPackageContext(packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            serviceContext.getClassLoader().loadClass(PassportService.class.getName());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Last fallback when no list is known. It asks PackageManager for services that handle the
     * fixed action. When nothing resolves, the listener gets null at once and no fetch is started.
     */
    private void loginWithDiscoveredServices(Context context) {
        Intent intent = new Intent("com.evrovan.passport.service.aidl");
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentServices(intent, 0);
        if (infos == null || infos.isEmpty()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        List<String> packageList = new ArrayList<String>();
        for (ResolveInfo info : infos) {
            // A service that is not exported cannot be bound from another app, so it is skipped
            // before the costlier class-loading check.
            if (info.serviceInfo.exported) {
                String PackageName = info.serviceInfo.packageName;
                boolean isInstalled = this.isPassportServiceInstalled(context, PackageName);
                if (isInstalled) {
                    packageList.add(PackageName);
                }
            }
        }
        UserInfoFetcher fetcher = new UserInfoFetcher(context, packageList);
        fetcher.fetch(new PackageResultListener() {
            @Override
            public void onResult(String pkg) {
                callback.onResult(pkg);
            }
        });
    }

    /**
     * A new file gets only this app's package. An existing list gets the package put in front, so
     * cache "x.y" and app "a.b" become "a.b,x.y". The file is rewritten only when the decrypted
     * line is empty or does not already contain the package.
     */
    public void addPackageToCache(Context context) {
        boolean isConfiged = CommonUtil.checkPassportServiceConfig(context);
        boolean isPermitted = CommonUtil.checkWritePermission(context);
        if (!(isConfiged && isPermitted)) {
            Logger.d(tag, "[writePackageToCache] [fail,because not config service or no write permission]");
            return;
        }
        String appPackage = context.getPackageName();
        File file = getCacheFile();
        if (file != null) {
            if (!file.exists()) {
                try {
                    // The write follows file creation directly. If either step throws, the
                    // exception is printed and the file may be left empty.
                    file.createNewFile();

                    String encryptAppPackage = EncryptTool.encrypt(appPackage);
                    writeStringToFile(file, encryptAppPackage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String line = readFirstLine(file);
                line = EncryptTool.decrypt(line);
                if (TextUtils.isEmpty(line) || !line.contains(appPackage)) {
                    StringBuilder builder = new StringBuilder(appPackage);
                    if (!TextUtils.isEmpty(line)) {
                        builder.append(",").append(line);
                    }

                    String encryptAppPackage = EncryptTool.encrypt(builder.toString());
                    writeStringToFile(file, encryptAppPackage);
                }
            }
        }
    }

    /**
     * The listener is stored first because all three paths report through the field. A non-empty
     * SSO list on defaultUser wins. Otherwise the decrypted cache is used, and an empty or
     * unreadable cache falls through to service discovery.
     */
    public void login(Context context, UserEntity defaultUser, PackageResultListener callback) {
        this.callback = callback;
        if (defaultUser != null && defaultUser.getSsoAppList() != null
                && !defaultUser.getSsoAppList().isEmpty()) {
            loginWithPackages(context, defaultUser.getSsoAppList());
        } else {
            String line = readCachedPackages();
            if (!TextUtils.isEmpty(line)) {
                loginWithPackageList(context, line);
            } else {
                loginWithDiscoveredServices(context);
            }
        }
    }

    /**
     * Uses the same config and permission checks as addPackageToCache, then rewrites the decrypted
     * list without this app's package. For example, removing "a.b" from "a.b,x.y" takes the second
     * branch, drops "a.b," and leaves "x.y".
     */
    public void removePackageFromCache(Context context) {
        boolean isConfiged = CommonUtil.checkPassportServiceConfig(context);
        boolean isPermitted = CommonUtil.checkWritePermission(context);
        if (!(isConfiged && isPermitted)) {
            Logger.d(tag, "[removePackageFromCache] [fail,because not config passport service or no write permission]");
            return;
        }
        String appPackage = context.getPackageName();
        File file = getCacheFile();
        if (file != null && file.exists()) {
            String line = readFirstLine(file);
            line = EncryptTool.decrypt(line);
            if (!TextUtils.isEmpty(line)) {
                if (line.endsWith(appPackage)) {
                    line = line.replace(appPackage, "");
                } else {
                    line = line.replace(appPackage + ",", "");
                }
                String encryptAppPackage = EncryptTool.encrypt(line);
                writeStringToFile(file, encryptAppPackage);
            }
        }
    }

    /**
     * Gets the package chosen by UserInfoFetcher. loginWithDiscoveredServices also sends null here
     * when no service resolves.
     */
    public interface PackageResultListener {
        void onResult(String packageName);
    }

}
