// Stand-in for ijkplayer's IjkMediaPlayer (its native engine is not available here). It decodes
// nothing: prepareAsync reads the source's duration and frame size with MediaMetadataRetriever
// (a source without a readable duration reports MEDIA_ERROR_UNKNOWN/MEDIA_ERROR_IO), and playback
// is a clock on a Handler of the creating thread. Prepared, video size, rendering start, buffering
// (the share of the source up to BUFFER_AHEAD_MS past the position), seek complete and completion
// are reported as the engine reports them. "start-on-prepared" (OPT_CATEGORY_PLAYER, default 1)
// starts playback once prepared.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    static final long TICK_MS = 500L;
    static final long BUFFER_AHEAD_MS = 5000L;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

    private final Handler handler;
    private final Map<String, Long> options = new HashMap<String, Long>();
    private State state = State.IDLE;
    private String dataSource;
    private long duration;
    private long position;
    private long startedAt;
    private boolean renderingStarted;
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            long now = getCurrentPosition();
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, (int) Math.min(100L, (now + BUFFER_AHEAD_MS) * 100L / duration));
            }
            if (now >= duration) {
                position = duration;
                state = State.COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            } else {
                handler.postDelayed(this, Math.min(TICK_MS, duration - now));
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    private long option(int category, String name, long fallback) {
        Long value = options.get(category + ":" + name);
        return value != null ? value : fallback;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING || !source.equals(dataSource)) {
                    return;
                }
                prepare(source);
            }
        });
    }

    private void prepare(String source) {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            duration = 0L;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing is held open once the metadata is read.
            }
        }
        if (duration <= 0L) {
            state = State.ERROR;
            boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        position = 0L;
        state = State.PREPARED;
        if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (state == State.PREPARED && option(OPT_CATEGORY_PLAYER, "start-on-prepared", 1L) != 0L) {
            start();
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void start() {
        if (state == State.COMPLETED) {
            position = 0L;
        } else if (state != State.PREPARED && state != State.PAUSED && state != State.STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state != State.STARTED) {
            state = State.STARTED;
            startedAt = SystemClock.uptimeMillis() - position;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
        if (!renderingStarted) {
            renderingStarted = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    @Override
    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void stop() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
        }
        handler.removeCallbacks(tick);
        state = State.STOPPED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        position = Math.max(0L, Math.min(msec, duration));
        if (state == State.STARTED) {
            startedAt = SystemClock.uptimeMillis() - position;
        } else if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        dataSource = null;
        duration = 0L;
        position = 0L;
        renderingStarted = false;
    }

    @Override
    public void release() {
        reset();
        surfaceHolder = null;
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public long getCurrentPosition() {
        if (state == State.STARTED) {
            return Math.min(duration, SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
