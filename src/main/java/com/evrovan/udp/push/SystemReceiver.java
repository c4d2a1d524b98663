/*
 * Restarts push with the same arguments on boot, unlock and network change, and unbinds push for a
 * package when it is uninstalled; failures are logged locally and added to the upload log.
 */
package com.evrovan.udp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovan.udp.push.util.LogUtil;

public class SystemReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();

        try
        {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action))
            {
                PushManager.startPush(context, false, false);
            }
            // 用户已解锁访问
            else if (Intent.ACTION_USER_PRESENT.equals(action))
            {
                PushManager.startPush(context, false, false);
            }
            // 监听网络状态的变化
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                PushManager.startPush(context, false, false);
            }
            // 监听应用卸载
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            {
 
                // PACKAGE_REMOVED carries a package: URI, so its scheme-specific part is the name
                // of the removed package.
                String pkNamme = intent.getData().getSchemeSpecificPart();
                
                //因为删除APP而解绑
                PushManager.unbindPush(context, pkNamme); 
            }

        }
        catch (Exception e)
        {
            LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, LogUtil.formatException(e)));
            LogUtil.appendUploadLog(context, LogUtil.prefixWithLevel(0, LogUtil.formatException(e)));
        }

    }

}
