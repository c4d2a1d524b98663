package com.evrovan.toptennews.detail.video;

import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.video.model.PlayerEventListener;
import com.evrovan.toptennews.video.model.VideoInfoProvider;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.VideoPlayer;

/**
 * Sends player events to PbiReporter. Each event is reported only when the metadata implements
 * VideoInfoProvider; null or other metadata is dropped without notice.
 */
public class VideoStatsReporter implements PlayerEventListener {
    @Override
    public void onPlayRequested(VideoPlayer.PlayTrigger playTrigger, VideoMetadata meta, int bufferTime) {
        if (meta != null && meta instanceof VideoInfoProvider) {
            VideoInfoProvider provider = (VideoInfoProvider)meta;
            // The display type is sent as its enum ordinal, so reordering that enum changes the
            // reported values.
            PbiReporter.pingVideoStart(playTrigger, bufferTime, provider.isPlayable(), provider.getVideoId(), provider.getFlowType(), provider.getShareInfo(), provider.getChannelName(), provider.getOwnerName(), provider.getDurationSeconds(), provider.getPlayIndex(), provider.getPlayCount(), provider.getPublishTime(), provider.getCategory(), provider.getExtraInfo().ordinal());
        }
    }

    @Override
    public void onPauseRequested(VideoPlayer.PauseReason pauseReason, VideoMetadata meta, int totalPlayTime, int currentPosInSeconds) {
        if (meta != null && meta instanceof VideoInfoProvider) {
            VideoInfoProvider provider = (VideoInfoProvider)meta;
            // getDuration is divided by 1000, so here it is taken as milliseconds and turned into
            // whole seconds; 125999 becomes 125.
            PbiReporter.pingVideoPause(pauseReason, totalPlayTime, meta.getDuration() / 1000, currentPosInSeconds, provider.isPlayable(), provider.getVideoId(), provider.getFlowType(), provider.getShareInfo(), provider.getChannelName(), provider.getOwnerName(), provider.getDurationSeconds(), provider.getPlayIndex(), provider.getPlayCount(), provider.getPublishTime(), provider.getCategory());
        }
    }

    @Override
    public void onProgressUpdated(VideoMetadata meta, int totalPlayTime, long loadTimeInMs, int pos) {
        if (meta != null && meta instanceof VideoInfoProvider) {
            VideoInfoProvider provider = (VideoInfoProvider)meta;
            PbiReporter.pingVideoLoadConsumeTime(totalPlayTime, loadTimeInMs, pos, provider.isPlayable(), provider.getVideoId(), provider.getFlowType(), provider.getShareInfo(), provider.getChannelName(), provider.getOwnerName(), provider.getDurationSeconds(), provider.getPlayIndex(), provider.getPlayCount(), provider.getPublishTime(), provider.getCategory());
        }
    }

    @Override
    public void onVideoChanged(VideoMetadata meta, int totalPlayTime, int prevIndex, int currentIndex) {
        if (meta != null && meta instanceof VideoInfoProvider) {
            VideoInfoProvider provider = (VideoInfoProvider)meta;
            // A video change is reported through pingVideoError, with the previous and current
            // indices.
            PbiReporter.pingVideoError(totalPlayTime, prevIndex, currentIndex, provider.isPlayable(), provider.getVideoId(), provider.getFlowType(), provider.getShareInfo(), provider.getChannelName(), provider.getOwnerName(), provider.getDurationSeconds(), provider.getPlayIndex(), provider.getPlayCount(), provider.getPublishTime(), provider.getCategory());
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
        PbiReporter.pingBufferUpdate(percent);
    }
}
