/*
 * Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer (Bilibili's FFmpeg-based
 * media player), which no reachable registry serves. A plain renderer stand-in written from this
 * app's caller (views/ZendaRaPlayer.java): it decodes nothing and draws nothing. It keeps the
 * data source and display it is given and plays a clock: prepareAsync reports prepared on the
 * main looper and, as ijkplayer does by default (start-on-prepared), starts playing and reports
 * rendering start; the position advances with elapsed time while playing, up to a fixed
 * DURATION_MS, where completion is reported. The video size is fixed at VIDEO_WIDTH x VIDEO_HEIGHT.
 * A source fails to open only when a test's own call (failNextPrepareForTest) says so; as in
 * ijkplayer, an error its listener does not handle (returns false) is followed by completion.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final long DURATION_MS = 30000;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private static boolean failNextPrepare;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private SurfaceHolder display;
    private Uri dataSource;
    private boolean screenOnWhilePlaying;
    private boolean prepared;
    private boolean playing;
    /** Position at the last start, pause or seek. */
    private long basePosition;
    /** SystemClock.uptimeMillis() at the last start or seek while playing. */
    private long baseTime;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            if (dataSource == null || failNextPrepare) {
                failNextPrepare = false;
                if ((onErrorListener == null || !onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0))
                        && onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
            // Nothing is downloaded, so everything counts as buffered.
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
            }
            start();
            if (onInfoListener != null) {
                onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
            }
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            playing = false;
            basePosition = DURATION_MS;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    /** The next prepareAsync of any player reports an error instead of preparing. */
    public static void failNextPrepareForTest() {
        failNextPrepare = true;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        dataSource = uri;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        handler.removeCallbacks(prepareTask);
        handler.post(prepareTask);
    }

    @Override
    public void start() throws IllegalStateException {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= DURATION_MS) {
            basePosition = 0;
        }
        playing = true;
        baseTime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!playing) {
            return;
        }
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void stop() throws IllegalStateException {
        pause();
        prepared = false;
        handler.removeCallbacks(prepareTask);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only stored; the library's player also keeps the screen on through the SurfaceHolder
        // while playing.
        screenOnWhilePlaying = screenOn;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        basePosition = Math.max(0, Math.min(msec, DURATION_MS));
        if (playing) {
            baseTime = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        return Math.min(DURATION_MS, basePosition + SystemClock.uptimeMillis() - baseTime);
    }

    @Override
    public long getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    @Override
    public void release() {
        reset();
        display = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(completionTask);
        prepared = false;
        playing = false;
        basePosition = 0;
        dataSource = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, DURATION_MS - basePosition);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
