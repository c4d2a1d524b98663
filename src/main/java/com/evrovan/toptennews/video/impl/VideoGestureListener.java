package com.evrovan.toptennews.video.impl;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.video.view.VideoController;

/**
 * Turns taps and drags on the video view into controller calls. The first drag past touch slop
 * locks a single mode until endGesture clears it. If endGesture is not called after each gesture,
 * the next drag continues the old mode.
 */
public class VideoGestureListener  extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = VideoGestureListener.class.getSimpleName();

    private static final int FUNC_UPDATEPROGRESS = 0x1;
    private static final int FUNC_UPDATEVOLUME = 0x2;
    private static final int FUNC_UPDATEPITCH = 0x4;

    private int mFlags = 0;

    private final VideoController controller;
    private final View targetView;
    private final int touchSlop;

    private float lastRawX;
    private float lastRawY;

    public VideoGestureListener(VideoController controller, View targetView) {
        this.controller = controller;
        this.targetView = targetView;
        // Density-scaled slop, read once at construction.
        touchSlop = ViewConfiguration.get(targetView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        controller.refreshPlayState();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        Logger2.debug(TAG, String.format("e1 %f, %f : e2 %f, %f", e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY()));

        // The first move is measured from the gesture start e1. Horizontal wins only when strictly
        // larger, so ties go to vertical.
        if (mFlags == 0) {
            float eventX = e1.getRawX() - e2.getRawX();
            float eventY = e1.getRawY() - e2.getRawY();

            if (Math.abs(eventX) > Math.abs(eventY)) {
                if (Math.abs(eventX) > touchSlop) {

                    controller.beginSeek();
                    controller.seekBy((int) (-eventX));
                    mFlags |= FUNC_UPDATEPROGRESS;
                    lastRawX = e2.getRawX();
                    lastRawY = e2.getRawY();

                }

            } else {

                if (Math.abs(eventY) > touchSlop) {

                    // A drag starting exactly on the centre line matches neither half. No mode is
                    // chosen, and the next scroll tries again.
                    if (e1.getX() < targetView.getWidth() * 1.0 / 2) {

                        this.lastRawX = e2.getRawX();
                        this.lastRawY = e2.getRawY();

                        mFlags |= FUNC_UPDATEPITCH;
                        controller.showBrightnessOverlay();
                        // eventY > 0 means the finger moved up, because screen y grows downward.
                        controller.adjustBrightness(eventY > 0 ? 0.05f : -0.05f);

                    } else if (e1.getX() > targetView.getWidth() * 1.0 / 2) {

                        this.lastRawX = e2.getRawX();
                        this.lastRawY = e2.getRawY();

                        Logger2.debug(TAG, "onVoiceChange " + eventY);
                        mFlags |= FUNC_UPDATEVOLUME;
                        controller.adjustVolume(eventY > 0 ? 0.1f : -0.1f);

                    }
                }
            }
        } else {

            // Later scrolls measure from the last applied position, not from e1. That position
            // advances only when a step is applied, so small moves accumulate.
            if ((mFlags & FUNC_UPDATEPROGRESS) != 0) {

                float eventX = this.lastRawX - e2.getRawX();

                Logger2.debug(TAG, String.format("update progress %d", (int) (-eventX) * 100));
                // The cast comes before the multiply. A 2.7 px move right gives 200, and moves
                // under 1 px give 0.
                controller.seekBy((int) (-eventX) * 100);

                this.lastRawX = e2.getRawX();
                this.lastRawY = e2.getRawY();

            }

            if ((mFlags & FUNC_UPDATEVOLUME) != 0) {

                float eventY = this.lastRawY- e2.getRawY();
                // Needs 1.5 times the slop per step, versus one slop in the pitch branch.
                if (Math.abs(eventY) >= touchSlop * 1.5f) {
                    Logger2.debug(TAG, "update voice");

                    controller.adjustVolume(eventY > 0 ? 1.0f : -1.0f);

                    this.lastRawX = e2.getRawX();
                    this.lastRawY = e2.getRawY();
                }
            }

            if ((mFlags & FUNC_UPDATEPITCH) != 0) {
                float eventY = this.lastRawY - e2.getRawY();
                if (Math.abs(eventY) >= touchSlop) {
                    Logger2.debug(TAG, "update voice");

                    controller.adjustBrightness(eventY > 0 ? 0.05f : -0.05f);
                    this.lastRawX = e2.getRawX();
                    this.lastRawY = e2.getRawY();
                }
            }
        }

        return true;
    }

    /**
     * Reverses each active mode's side effect, then clears the flags so the next drag picks its
     * mode afresh.
     */
    public void endGesture() {
        if ((mFlags & FUNC_UPDATEPROGRESS) != 0) {
            controller.endSeek(0);
        }

        if ((mFlags & FUNC_UPDATEVOLUME) != 0) {
            controller.hideVolumeOverlay();
        }

        if ((mFlags & FUNC_UPDATEPITCH) != 0) {
            controller.hideBrightnessOverlay();
        }

        mFlags = 0;
    }
}
