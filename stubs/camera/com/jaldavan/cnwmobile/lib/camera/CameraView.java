/*
 * Stand-in for the camera view library's CameraView: the vendored library's artifact is not
 * served and no machine here has a camera device. A FrameLayout with no preview: start "opens"
 * the camera and calls onCameraOpened on the main thread, as a device would; stop closes it;
 * capturePicture delivers the JPEG of a plain frame the size of the view. Facing, flash, grid and
 * session type keep their state, and a new facing or session type while started reopens the
 * camera. No frames are recorded, so a video file is named but not written.
 */
package com.jaldavan.cnwmobile.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    // Frame size used while the view is not laid out
    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 640;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> _listeners = new ArrayList<>();
    private Facing _facing = Facing.BACK;
    private Flash _flash = Flash.OFF;
    private Grid _grid = Grid.OFF;
    private SessionType _sessionType = SessionType.PICTURE;
    private boolean _started;
    private File _videoFile;

    private final Runnable _videoTimeout = new Runnable() {
        @Override
        public void run() {
            stopCapturingVideo();
        }
    };

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        _listeners.add(listener);
    }

    public void start() {
        if (_started) return;
        _started = true;
        postOpened();
    }

    public void stop() {
        if (!_started) return;
        stopCapturingVideo();
        _started = false;
        postClosed();
    }

    public void destroy() {
        stop();
        _listeners.clear();
    }

    public boolean isStarted() {
        return _started;
    }

    public Facing getFacing() {
        return _facing;
    }

    public void setFacing(Facing facing) {
        if (facing == _facing) return;
        _facing = facing;
        reopen();
    }

    public SessionType getSessionType() {
        return _sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        if (sessionType == _sessionType) return;
        _sessionType = sessionType;
        reopen();
    }

    public Flash getFlash() {
        return _flash;
    }

    public void setFlash(Flash flash) {
        _flash = flash;
    }

    public Grid getGrid() {
        return _grid;
    }

    public void setGrid(Grid grid) {
        _grid = grid;
        invalidate();
    }

    public void capturePicture() {
        if (!_started) return;
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : DEFAULT_WIDTH,
                getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        final byte[] jpeg = stream.toByteArray();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : _listeners) listener.onPictureTaken(jpeg);
            }
        });
    }

    // A null file records to video.mp4 in the app's files dir; recording stops after durationMillis
    public void startCapturingVideo(File file, long durationMillis) {
        _videoFile = file != null ? file : new File(getContext().getFilesDir(), "video.mp4");
        _handler.postDelayed(_videoTimeout, durationMillis);
    }

    public void stopCapturingVideo() {
        if (_videoFile == null) return;
        _handler.removeCallbacks(_videoTimeout);
        final File video = _videoFile;
        _videoFile = null;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : _listeners) listener.onVideoTaken(video);
            }
        });
    }

    // No recorder here, so there is nothing to pause or resume
    public void pauseCapturingVideo() {
    }

    public void resumeCapturingVideo() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (_grid == Grid.DRAW_3X3) {
            Paint paint = new Paint();
            paint.setColor(0x88FFFFFF);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), paint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, paint);
            }
        }
    }

    private void reopen() {
        if (!_started) return;
        postClosed();
        postOpened();
    }

    private void postOpened() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : _listeners) listener.onCameraOpened(new CameraOptions());
            }
        });
    }

    private void postClosed() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : _listeners) listener.onCameraClosed();
            }
        });
    }
}
