/*
 * Drives a video host's window between landscape and portrait. onStart records the window
 * brightness and requests sensor landscape. A configuration change to portrait calls the host's
 * blur hook and restores the recorded brightness; a change to landscape calls its show hook;
 * either way the new orientation goes to the player host. The last orientation seen is cached, so
 * repeated callbacks with the same value do nothing, and onPause hands that cached value to the
 * host.
 */
package com.evrovan.toptennews.video.impl;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.base.brightness.BrightnessUtil;
import com.evrovan.toptennews.video.view.LifecycleListener;
import com.evrovan.toptennews.video.view.VideoHost;

public class PlayerOrientationController implements LifecycleListener {
    private static final String TAG = PlayerOrientationController.class.getSimpleName();

    // 当前屏幕方向
    protected int orientation = Configuration.ORIENTATION_UNDEFINED;

    private final VideoHost host;

	private float savedBrightness = 0f;
	/**
	 * True only when the read in onStart succeeded; both restore paths check it, so a failed read
	 * never writes the 0f default as brightness.
	 */
	private boolean hasSavedBrightness = false;

    public PlayerOrientationController(VideoHost host) {
        this.host = host;
    }

    @Override
    public void onStart() {
        Logger2.d(TAG, "start request Landspace");
		// Any exception from the window lookup only turns off restoring; the landscape request
		// below still runs.
		try {
			savedBrightness = host.getActivity().getWindow()
					.getAttributes().screenBrightness;
			hasSavedBrightness = true;
		} catch (Exception e) {
			hasSavedBrightness = false;
		}
        host.getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    @Override
    public void setMuteOnBackground(boolean value) {
        Logger2.d(TAG, "start request Portrait");
        // False only requests portrait and leaves blur, brightness and the player call to
        // onConfigurationChanged; true does that teardown at once without requesting an
        // orientation.
        if(!value) {
            host.getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            host.onWindowBlur();

            if (hasSavedBrightness) {
    			BrightnessUtil.setWindowBrightness(host.getActivity(),
    					savedBrightness);
    		}
            host.getPlayerHost().handleControlAction(Configuration.ORIENTATION_PORTRAIT, false);
        }
    }

    @Override
    public void onResume() {
        host.onWindowFocus();
        host.getPlayerHost().handleControlAction(Configuration.ORIENTATION_PORTRAIT, true);
    }

    @Override
    public void setFloating(boolean enabled) {
        if(enabled) {
            host.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            host.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // For example, a cached PORTRAIT followed by a new PORTRAIT returns here, so the work
        // below runs once per actual change.
        if (newConfig == null
                || newConfig.orientation == getOrientation()) {
            return;
        }
        setOrientation(newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.d(TAG, "start to portrait");
            host.onWindowBlur();

            if (hasSavedBrightness) {
    			BrightnessUtil.setWindowBrightness(host.getActivity(),
    					savedBrightness);
    		}
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.d(TAG, "start to landspace");
            host.onShowed();
        }
        host.getPlayerHost().handleControlAction(newConfig.orientation, false);
        Logger2.d(TAG, " after onOrientationChanged");
	}

    private int getOrientation() {
        return orientation;
    }

    private void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    @Override
    public void onStop() {
        host.onStop2();
    }

    @Override
    public void onPause() {
        host.performAction(getOrientation());
    }

}
