/*
 * Activity that notification PendingIntents open to run a command. It reads the NotificationCmd
 * extra, acts on it through the update or install managers, and finishes within onCreate. A
 * missing or unknown extra only finishes the activity.
 */
package com.evrovan.toptennews.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.update.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class NotificationCmdActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleCommand(getIntent());
    // Finishing in onCreate keeps the activity from staying open after the command runs.
    finish();
  }

  private boolean handleCommand(Intent intent) {
    boolean cmdHandled = false;

    // A missing or non-enum extra falls through. The boolean result is not read by onCreate.
    Serializable cmd = intent.getSerializableExtra("NOTIFICATION_CMD");
    if (cmd != null && cmd instanceof NotificationCmd) {
      switch ((NotificationCmd) cmd) {
        // Cancels the update download and its notification, which is posted under the resource id
        // notification_update_id.
        case cmd_close_update:
          UpdateManager.getInstance().cancelDownload();
          NotificationManager notificationManager =
              (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
          notificationManager.cancel(R.id.notification_update_id);
          cmdHandled = true;
          break;

        // No action is taken for this command, and it is reported as not handled.
        case cmd_show_profile:

          break;

        case cmd_cancle_download:
          String downloadKey = intent.getStringExtra("key");
          // -1 is passed on when the id extra is absent.
          int notifyId = intent.getIntExtra("notify_id", -1);
          AppInstallManager.getInstance().removeTask(this, downloadKey, notifyId);
          cmdHandled = true;
          break;

        case cmd_install_pkg:
          String key = intent.getStringExtra("key");
          String packName = intent.getStringExtra("pkg_name");
          String filePath = intent.getStringExtra("apk_file_path");
          int id = intent.getIntExtra("notify_id", -1);
          // Passes the package, key, APK path and notification id from the install intent; the
          // last argument is always false here.
          AppInstallManager.getInstance().installTask(this, packName, key, filePath, id, false);
          cmdHandled = true;
          break;
      }
    }
    return cmdHandled;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs analytics session tracking with the lifecycle, as in onPause.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
