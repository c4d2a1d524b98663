/*
 * Controls video playback by wrapping a PlayerEngine in a PlayerState machine, reporting each move
 * to a PlayerStateListener and play statistics to a PlayerEventListener. loadVideo checks the
 * network and the mobile-play setting, then prepareVideo builds an engine with fallback, sets the
 * source and prepares it asynchronously. This object is the engine's event listener, so
 * onPlayEnded moves the state to Prepared and then starts playback or holds it. canEnterState
 * gates transitions and transitionTo notifies the listener before recording the new state. One
 * main-thread Handler runs a 300 ms position poll that posts VideoInfo on EventBus, plus a delayed
 * resume when a surface is reattached.
 */
package com.evrovan.toptennews.video.impl;

import android.os.Build;
import android.os.Handler;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.utils.config.ItemStore.ItemKey;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.video.impl.data.VideoInfo;
import com.evrovan.toptennews.video.model.PlayerEventListener;
import com.evrovan.toptennews.video.model.VideoClickListener;
import com.evrovan.toptennews.video.model.VideoInfoProvider;
import com.evrovan.toptennews.video.model.VideoMetadata;
import com.evrovan.toptennews.video.player.PlayerEngine;
import com.evrovan.toptennews.video.player.PlayerStateListener;
import com.evrovan.toptennews.video.player.PlayerStateListener.PlayerState;
import com.evrovan.toptennews.video.player.VideoPlayer.PauseReason;
import com.evrovan.toptennews.video.player.VideoPlayer.PlayTrigger;
import com.evrovan.toptennews.video.view.LifecycleListener;
import com.evrovan.toptennews.video.view.LifecycleListener.LifecycleState;
import com.evrovan.toptennews.video.view.VideoSurface;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayer implements VideoClickListener, com.evrovan.toptennews.video.player.VideoPlayer {

	private static final String TAG = VideoPlayer.class.getSimpleName();
	/**
	 * Null before createEngine and after release; every engine-dependent check tests it first.
	 */
	private PlayerEngine mediaEngine;

	private VideoSurface surfaceView;

	private VideoMetadata dataSource;

	/**
	 * Starts null and is set only by transitionTo or directly to Newcreate in createEngine.
	 */
	private PlayerState state;
	/**
	 * Cleared when a pause arrives before the engine can pause, so onPlayEnded holds playback
	 * instead of starting it.
	 */
	private boolean shouldPlayWhenPrepared = true;
	/**
	 * Set when a PageClose pause hits a preparing or started player, or preparation ends while the
	 * lifecycle is paused or stopped; pauseInternal reads it to schedule resumeRunnable.
	 */
	private boolean resumeOnAttach = false;

	private PlayerStateListener stateListener;
	private PlayerEventListener statsListener;

	/**
	 * Built on the constructing thread's Looper, so both runnables run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Rechecks state and lifecycle when it fires, because either may change during the 300 ms
	 * delay; a failed start marks Error.
	 */
	private final Runnable resumeRunnable = new Runnable() {
		public void run() {
			boolean canContinue = canEnterState(PlayerState.Started);
			if (canContinue && lifecycleState == LifecycleState.resume) {
				resumeOnAttach = false;
				if (!canPlayWith(PlayTrigger.UserStartAfterPause)) {
					transitionTo(PlayerState.Error);
				}
			}
		}
	};
	/**
	 * Reposts itself every 300 ms until stopPositionUpdates removes it.
	 */
	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			reportPosition();
			mHandler.postDelayed(positionUpdater, 300);
		}
	};
	private LifecycleState lifecycleState = LifecycleState.created;
	/**
	 * Reset to 0 so the first position after a restart is posted again.
	 */
	private int lastReportedPosition;
	private long playStartTime;
	/**
	 * Becomes 1 when type 0 construction fails; it is the type reported with every statistics
	 * call.
	 */
	private int playerType;
	private final int initialPlayerType;
	private int videoWidth;
	private int videoHeight;

	public VideoPlayer(int playerType) {
		this.initialPlayerType = playerType;
		this.playerType = this.initialPlayerType;
	}

	@Override
	public void setEventListener(PlayerEventListener listener) {
		statsListener = listener;
	}

	@Override
	public PlayerEventListener getEventListener() {
		return statsListener;
	}

	@Override
	public int getPlayPosition() {
		return playerType;
	}


	@Override
	public void setLifecycleState(LifecycleListener.LifecycleState state) {
        lifecycleState = state;
        
        if (lifecycleState == LifecycleState.destroyed) {
        	mHandler.removeCallbacksAndMessages(null);
        }
	}

	@Override
	public void setStateListener(PlayerStateListener listener) {
		stateListener = listener;
	}

	/**
	 * Tell the listener that we're now in the specified state
	 */
	private void transitionTo(PlayerState newState) {
		switch (newState) {
			case Idle:
				stateListener.onStarting();
				break;
			case Initialized:
				stateListener.onVideoUnloaded(dataSource);
				break;
			case Preparing:
				stateListener.onPreparing();
				break;
			case Prepared:
				stateListener.onPrepared();
				// Prepared also pushes the engine duration so the listener has it before playback
				// starts.
				stateListener.onDurationChanged(mediaEngine.getDuration());
				break;
			case Started:
				stateListener.onStateEnter(state);
				break;
			case Paused:
				stateListener.onPaused();
				break;
			case Stopped:
				stateListener.onStopped();
				break;
			case PlayComplete:
				stateListener.onPlayComplete();
				break;
			case Error:
				stateListener.onError();
				break;
			case End:
				stateListener.onEnd();
				break;
		}

		state = newState;
	}

	/**
	 * Each target lists allowed source states; Error and End are always allowed, and the other
	 * targets except Idle and Initialized also need an engine. Example: from Paused, Started and
	 * Stopped are allowed but Initialized is not.
	 */
	protected boolean canEnterState(PlayerState targetState) {
		boolean canMove = false;

		switch (targetState) {
			case Idle:
				canMove = state != PlayerState.Preparing
						&& state != PlayerState.End;
				break;
			case Initialized:
				canMove = state == PlayerState.Newcreate
						|| state == PlayerState.Idle
						|| state == PlayerState.Error;
				break;

			case Preparing:
				canMove = mediaEngine != null
						&& (state == PlayerState.Initialized
						|| state == PlayerState.Stopped);
				break;
			case Prepared:
				canMove = mediaEngine != null
						&& (state == PlayerState.Preparing
						|| state == PlayerState.Prepared
						|| state == PlayerState.Started
						|| state == PlayerState.Paused
						|| state == PlayerState.PlayComplete);
				break;
			case Started:
				canMove = mediaEngine != null
						&& (state == PlayerState.Prepared
						|| state == PlayerState.Started
						|| state == PlayerState.Paused
						|| state == PlayerState.PlayComplete);
				break;

			case Paused:
				canMove = mediaEngine != null
						&& (state == PlayerState.Started
						|| state == PlayerState.Paused);
				break;
			case Stopped:
				canMove = mediaEngine != null
						&& (state == PlayerState.Preparing
						|| state == PlayerState.Prepared
						|| state == PlayerState.Started
						|| state == PlayerState.Stopped
						|| state == PlayerState.Paused
						|| state == PlayerState.PlayComplete);
				break;
			case PlayComplete:
				canMove = mediaEngine != null
						&& state != PlayerState.Error;
				break;
			case Error:
			case End:
				canMove = true;
				break;
		}

		return canMove;
	}

	/**
	 * Gate for seeking; unlike isEngineReady it excludes Stopped.
	 */
	private boolean isPreparedOrActive() {
		return mediaEngine != null
				&& (state == PlayerState.Prepared
				|| state == PlayerState.Started
				|| state == PlayerState.Paused
				|| state == PlayerState.PlayComplete);
	}


	private boolean isEngineReady() {
		return mediaEngine != null
				&& (state == PlayerState.Prepared
				|| state == PlayerState.Started
				|| state == PlayerState.Paused
				|| state == PlayerState.Stopped
				|| state == PlayerState.PlayComplete);
	}

	@Override
	public void init() {
		Logger2.d("VideoDebug", TAG + " : init");

		release();
	}


	/**
	 * Catching Throwable makes errors as well as exceptions during construction count as failure;
	 * the engine gets this object as its event listener.
	 */
	private boolean createSystemEngine() {
		boolean created = false;
		try {
			mediaEngine = new IjkPlayerAdapter();
			mediaEngine.setEventListener(this);
			created = true;
		} catch (Throwable e) {
		}
		return created;
	}

	private boolean createAlternateEngine() {
		boolean created = false;
		try {
			mediaEngine = new SystemPlayerAdapter();
			mediaEngine.setEventListener(this);
			created = true;
		} catch (Throwable e) {
		}
		return created;
	}

	/**
	 * Type 0 tries createSystemEngine, then switches playerType to 1 and tries
	 * createAlternateEngine; onBufferUpdate receives 0 or 1 for each failed attempt. Any other
	 * type goes straight to the alternate engine and keeps its playerType.
	 */
	private boolean createEngine() {
		final boolean created;

		// Type 0 tries its own engine first and falls back to type 1 on failure
		if (initialPlayerType == 0) {
			playerType = initialPlayerType;
			if (!createSystemEngine()) {
				if (statsListener != null) {
					statsListener.onBufferUpdate(0);
				}
				playerType = 1;
				if (!createAlternateEngine()) {
					if (statsListener != null) {
						statsListener.onBufferUpdate(1);
					}
					created = false;
					return created;
				}
			}
		} else {
			if (!createAlternateEngine()) {
				if (statsListener != null) {
					statsListener.onBufferUpdate(1);
				}
				created = false;
				return created;
			}
		}

		// Set directly rather than through transitionTo, so no listener callback fires for
		// Newcreate.
		state = PlayerState.Newcreate;
		if (surfaceView != null) {
			// A new engine has no output yet, so the stored surface is applied again.
			setSurfaceView(surfaceView);
		}
		created = true;
		return created;
	}

	@Override
	public void reset() {
		Logger2.d("VideoDebug", TAG + " : reset");

		if (canEnterState(PlayerState.Idle)) {
			if (mediaEngine != null) {
				mediaEngine.reset();
			}
			transitionTo(PlayerState.Idle);
			videoWidth = videoHeight = 0;
		}
		shouldPlayWhenPrepared = true;
		resumeOnAttach = false;
	}

	@Override
	public void release() {
		Logger2.d("VideoDebug", TAG + " : release");

		if (mediaEngine != null) {
			mediaEngine.releaseResources();
			mediaEngine = null;
		}
		transitionTo(PlayerState.End);
		stopAndResetPosition();
	}


	@Override
	public void setSurfaceView(VideoSurface sf) {
		Logger2.d("VideoDebug", "VideoView Attached!");
		if (null != mediaEngine && null != sf) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mediaEngine.setSurface(sf.getSurface());
			} else {
				mediaEngine.setDisplay(sf.getSurfaceHolder());
			}
		}
		surfaceView = sf;
		if (surfaceView != null) {
			surfaceView.getView().requestLayout();
		}

		pauseInternal();
	}

	@Override
	public void pauseInternal() {
		if (resumeOnAttach && (lifecycleState == LifecycleState.resume) && surfaceView != null) {
			Logger2.d("VideoDebug", "reCheckContinueAndPlay!");
			mHandler.removeCallbacks(resumeRunnable);
			mHandler.postDelayed(resumeRunnable, 300);
		}
	}

	@Override
	public void detachSurface(VideoSurface view) {
		Logger2.d("VideoDebug", "VideoView Detached!");
		// Only the currently attached view is cleared, so a late detach from an older view leaves
		// a newer surface in place.
		if (surfaceView == view) {
			surfaceView = null;
			if (null != mediaEngine && null != view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mediaEngine.setSurface(null);
				} else {
					mediaEngine.setDisplay(null);
				}
			}
		}
	}

	/**
	 * Steps run create, source, Initialized, prepareAsync, Preparing; any failure ends in Error.
	 * If Initialized is not allowed it returns silently. md must implement VideoInfoProvider or
	 * the final cast throws.
	 */
	private void prepareVideo(VideoMetadata md) {
		if (md == null || !createEngine()) {
			transitionTo(PlayerState.Error);
			return;
		}

		shouldPlayWhenPrepared = true;
		stateListener.onStateChangedTo(md);
		dataSource = md;
		if (!canEnterState(PlayerState.Initialized)) {
			return;
		}

		try {
			// The metadata's getTitle value is passed to the engine as the data source.
			mediaEngine.setDataSource(md.getTitle());
		} catch (Exception e) {
			transitionTo(PlayerState.Error);
			return;
		}

		transitionTo(PlayerState.Initialized);
		try {
			mediaEngine.prepareAsync();
		} catch (Exception e) {
			transitionTo(PlayerState.Error);
			return;
		}

		transitionTo(PlayerState.Preparing);
		stopAndResetPosition();
		notifyStart(((VideoInfoProvider) md).getPlayTrigger());
	}

	@Override
	public void resumeInternal() {
		switch (state) {
			case Initialized:
			case Preparing:
			case Prepared:
				canStopFor(PauseReason.StopPlayOnMobile);
				reset();
				if (stateListener != null) {
					stateListener.onStateExit(state);
				}
				break;
			case Started:
				canPauseFor(PauseReason.StopPlayOnMobile);
				// A failed pause leaves Error, so the exit callback is skipped then.
				if (stateListener != null && state != PlayerState.Error) {
					stateListener.onStateExit(state);
				}
				break;
			default:
		}
	}

	@Override
	public void loadVideo(VideoMetadata md) {

		if (!NetworkUtils.isNetworkAvailable(SeNewsApplication.getAppContext())) {
			stateListener.onNetworkError();
			return;
		}

		if (NetworkUtils.isWifiConnected(SeNewsApplication.getAppContext())) {
			prepareVideo(md);
			return;
		}

		boolean playOnMobileNetwork = ItemStore.getInstance().getBoolean(ItemKey.PlayOnMobileNetwork);
		if (!playOnMobileNetwork) {
			stateListener.onStateExit(state);
		} else {
			stateListener.onPrepareDone();
			prepareVideo(md);
		}
	}

	/**
	 * On failure the state stays unchanged; callers decide whether to enter Error.
	 */
	private boolean startEngine(PlayTrigger trigger) {
		try {
			mediaEngine.start();
		} catch (Exception e) {
			return false;
		}

		notifyStart(trigger);
		startPositionUpdates();
		transitionTo(PlayerState.Started);
		return true;
	}


	@Override
	public boolean canPlayWith(PlayTrigger trigger) {
		boolean canPlay = false;
		Logger2.d("VideoDebug", TAG + " : start");

		if (canEnterState(PlayerState.Started)) {
			resumeOnAttach = false;

			if (NetworkUtils.isNetworkAvailable(SeNewsApplication.getAppContext())
					&& !NetworkUtils.isWifiConnected(SeNewsApplication.getAppContext())
					&& !ItemStore.getInstance().getBoolean(ItemKey.PlayOnMobileNetwork)) {
				stateListener.onStateExit(state);
				canPlay = true;
			} else {
				canPlay = startEngine(trigger);
			}
		}
		return canPlay;
	}

	/**
	 * Only a PageClose pause of a started player is remembered for resume.
	 */
	private void markResumeIfPageClosed(PauseReason reason) {
		if (reason == PauseReason.PageClose
				&& getPlayerState() == PlayerState.Started) {
			resumeOnAttach = true;
		}
	}

	/**
	 * Covers a PageClose pause that arrives while preparation is still pending.
	 */
	private void markPausePending(PauseReason reason) {
		if ((getPlayerState() == PlayerState.Prepared || getPlayerState() == PlayerState.Preparing)
				&& reason == PauseReason.PageClose
				) {
			resumeOnAttach = true;
		}
	}

	@Override
	public boolean canPauseFor(PauseReason reason) {
		boolean canPause = false;
		Logger2.d("VideoDebug", TAG + " : onPause");

		if (canEnterState(PlayerState.Paused)) {
			try {
				mediaEngine.pause();
			} catch (Exception e) {
				transitionTo(PlayerState.Error);
				return canPause;
			}

			markResumeIfPageClosed(reason);

			notifyStop(reason);

			pausePositionUpdates();

			transitionTo(PlayerState.Paused);

			canPause = true;
		} else {
			markPausePending(reason);
			shouldPlayWhenPrepared = false;
		}
		return canPause;
	}

	@Override
	public boolean canStopFor(PauseReason reason) {
		boolean canStop = false;
		Logger2.d("VideoDebug", TAG + " : stop");

		if (canEnterState(PlayerState.Stopped)) {
			try {
				mediaEngine.stop();
			}catch (Exception e){

			}

			notifyStop(reason);

			stopPositionUpdates();

			transitionTo(PlayerState.Stopped);

			resumeOnAttach = false;

			canStop = true;
		}
		return canStop;
	}

	@Override
	public void seekTo(int msec) {
		if (isPreparedOrActive() && seekEngine(msec)) {
			stateListener.onStartSeek();
		}
	}

	private boolean seekEngine(int position) {
		boolean success = false;
		try {
			mediaEngine.seekTo(position);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	public PlayerState getPlayerState() {
		return state;
	}

	@Override
	public VideoMetadata resolveVideo(VideoMetadata md) {
		dataSource = md;

		return dataSource;
	}

	@Override
	public int getDuration() {
		return isEngineReady() ? mediaEngine.getDuration() : 0;
	}

	private boolean isPositionReadable() {
		return (state == PlayerState.Prepared
				|| state == PlayerState.Started
				|| state == PlayerState.Paused
				|| state == PlayerState.Stopped
				|| state == PlayerState.PlayComplete) && mediaEngine != null;
	}

	@Override
	public int getBufferedPercent() {
		int playPair = -1;
		if (isPositionReadable()) {
			try {
				playPair = mediaEngine.getCurrentPosition();
			} catch (IllegalStateException e) {
			}
		}
		return playPair;
	}

	@Override
	public VideoMetadata getCurrentVideo() {
		return dataSource;
	}

	@Override
	public void onPlayEnded() {
		if (mediaEngine != null) {
			dataSource.setDuration(mediaEngine.getDuration());
		}
		if (canEnterState(PlayerState.Prepared)) {
			transitionTo(PlayerState.Prepared);
			if (!shouldPlayWhenPrepared) {
				switch (lifecycleState) {
					case pause:
					case stop:
						resumeOnAttach = true;
						break;
					case resume:
						// Schedules a resume only if resumeOnAttach was already set and a surface
						// is attached.
						pauseInternal();
					// no break, leave it to default
					case destroyed:
					default:
						break;
				}
			} else {
				int msec = dataSource.getCurrentPosition();
				boolean needSeek = (msec != 0);
				if (!canPlayWith(PlayTrigger.PlayWhenPrepared)) {
					transitionTo(PlayerState.Error);
				} else {
					// When the mobile setting held playback, state stays Prepared and the seek is
					// skipped.
					if (needSeek && state == PlayerState.Started) {
						if (!seekEngine(msec)) {
							transitionTo(PlayerState.Error);
						}
					}
				}
			}

		} else {
			// If Prepared is not allowed, the player falls back to Idle.
			reset();
		}
	}

	@Override
	public void setVolume(int volume) {
		if (isEngineReady()) {
			int position = getDuration() * volume / 100;
			stateListener.onBufferPercent(position);
		}
	}

	@Override
	public void restorePlayback() {
		notifyStop(PauseReason.StopOnCompletion);

		if (canEnterState(PlayerState.PlayComplete)) {
			transitionTo(PlayerState.PlayComplete);

			reportPosition();

			stopAndResetPosition();
			if (dataSource != null) {
				dataSource.setPosition(0);
			}

		}
	}

	@Override
	public boolean isSeekable(int what, int extra_error) {
		notifyStop(PauseReason.PlayError);

		if (canEnterState(PlayerState.Error)) {
			transitionTo(PlayerState.Error);
			notifyError(what, extra_error);
		}
		return true;
	}

	@Override
	public boolean isReady(int what, int extra) {
		if (mediaEngine == null) {
			return false;
		}
		if (what == mediaEngine.selectTrack(3)) {
			if (stateListener != null) {
				stateListener.onRenderingStart();
				return true;
			}
		} else if (what == mediaEngine.selectTrack(701)) {
			if (stateListener != null) {
				Logger2.d("VideoDebug", TAG + " : onBufferingStart");
				stateListener.onBufferingStart();
				return true;
			}
		} else if (what == mediaEngine.selectTrack(702)) {
			if (stateListener != null) {
				Logger2.d("VideoDebug", TAG + " : onBufferingEnd");
				stateListener.onBufferingEnd(getPlayerState());
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearState() {
		stateListener.onSeekComplete(getPlayerState());
	}

	@Override
	public void setViewport(int width, int height, int format, int depth) {
		this.videoWidth = width;
		this.videoHeight = height;
		stateListener.onSizeChanged(videoWidth, videoHeight);
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}


	@Override
	public int getVideoHeight() {
		return videoHeight;
	}


	/**
	 * Posts only when the position differs from the last one and is not -1; the position travels
	 * in the width field. Example: last 900, now 1200 posts; 1200 again is skipped.
	 */
	private void reportPosition() {
		if (isPositionReadable()) {
			VideoInfo vInfo = new VideoInfo();
			final int pos = getBufferedPercent();
			if (lastReportedPosition != pos && pos != -1) {
				lastReportedPosition = pos;
				String url = dataSource.getTitle();
				vInfo.duration = dataSource.getDuration();
				vInfo.url = url;
				vInfo.width = pos;
				vInfo.stream = VideoPlayer.this;
				EventBus.getDefault().post(vInfo);
			}
		}
	}


	protected void stopAndResetPosition() {
		stopPositionUpdates();

		lastReportedPosition = 0;
	}

	/**
	 * Removing first keeps exactly one polling chain running.
	 */
	protected void startPositionUpdates() {
		mHandler.removeCallbacks(positionUpdater);
		mHandler.post(positionUpdater);
	}

	protected void pausePositionUpdates() {
		stopPositionUpdates();
	}

	protected void stopPositionUpdates() {
		mHandler.removeCallbacks(positionUpdater);
	}

	@Override
	public void onItemAction(com.evrovan.toptennews.video.player.VideoPlayer stream, int position) {
		stateListener.onPlayProgress(position);
		dataSource.setPosition(position);
	}

	/**
	 * The start time is always refreshed, but PlayWhenPrepared starts send no play-request
	 * statistic.
	 */
	private void notifyStart(PlayTrigger trigger) {
		playStartTime = System.currentTimeMillis();
		if (trigger != PlayTrigger.PlayWhenPrepared) {
			if (statsListener != null) {
				statsListener.onPlayRequested(trigger, getCurrentVideo(), playerType);
			}
		}
	}

	/**
	 * Reports only from Started; elapsed time is whole seconds, so 65400 ms becomes 65.
	 */
	private void notifyStop(PauseReason reason) {
		if (getPlayerState() == PlayerState.Started && statsListener != null) {
			statsListener.onPauseRequested(reason, getCurrentVideo(), (int) ((System.currentTimeMillis() - playStartTime) / 1000L), playerType);
		}
	}


	private void notifyError(int what, int extra_error) {
		// Error codes are logged and forwarded only when an event listener is set.
		PlayerEventListener listener = getEventListener();
		if (listener != null) {
			Logger2.d("VideoDebug", "VideoError: what is " + what + ", extra is " + extra_error);
			listener.onVideoChanged(getCurrentVideo(), what, extra_error, playerType);
		}
	}


}
