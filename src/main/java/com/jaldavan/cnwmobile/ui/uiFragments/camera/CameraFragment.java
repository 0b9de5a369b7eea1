/*
 * Drives a full-screen capture screen that takes photos and records video through CameraView, then
 * lets the user keep, retake or discard each result. The CameraType read from the host activity's
 * intent decides which session starts, whether the user may switch between picture and video, and
 * whether keeping a result returns to the live camera. Button taps go through one click listener
 * to per-button handlers that toggle control visibility and call CameraView. Camera events come
 * back through cameraListener, where onCameraOpened reapplies the per-session facing and flash
 * kept in fields and removes the overlay shown during a switch. A Timer on a background thread
 * drives the recording clock, and save() writes the held JPEG bytes or copies the recorded file
 * into the app's external files directory.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.camera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.CameraData;
import com.jaldavan.cnwmobile.datamodel.PhotoData;
import com.jaldavan.cnwmobile.lib.camera.CameraException;
import com.jaldavan.cnwmobile.lib.camera.CameraListener;
import com.jaldavan.cnwmobile.lib.camera.CameraOptions;
import com.jaldavan.cnwmobile.lib.camera.CameraView;
import com.jaldavan.cnwmobile.lib.camera.Facing;
import com.jaldavan.cnwmobile.lib.camera.Flash;
import com.jaldavan.cnwmobile.lib.camera.Grid;
import com.jaldavan.cnwmobile.lib.camera.SessionType;
import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.ui.BaseActivity;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.OnSaveImageWithCamera;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements save() for OnSaveImageWithCamera and an empty onActivityResult. The host must be a
 * DetailActivity, which onViewCreated casts to, and a BaseActivity, which switchVideoClick casts
 * to.
 */
public class CameraFragment extends BaseFragment implements
    OnActivityResultListener,
    OnSaveImageWithCamera {

  private static final String IS_PICTURE_CAPTURE_KEY = "IS_PICTURE_CAPTURE_KEY";
  private static final String IS_VIDEO_CAPTURE_KEY = "IS_VIDEO_CAPTURE_KEY";

  /**
   * Request code handed to the permission manager when switchVideoClick asks for RECORD_AUDIO.
   */
  private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

  /**
   * Indexed by Flash.ordinal(), so the entries must follow the declaration order of the Flash
   * constants; cameraFlashClick shows the "on" icon for TORCH instead of indexing by its ordinal.
   */
  private static final int[] FLASH_ICONS = {
      R.drawable.ic_flash_off,
      R.drawable.ic_flash_on,
      R.drawable.ic_flash_auto,
      R.drawable.ic_flash_on,
  };

  /**
   * Greyed variants with the same Flash.ordinal() indexing, shown while the front camera is active
   * and the flash button is disabled.
   */
  private static final int[] FLASH_ICONS_GRAY = {
      R.drawable.ic_flash_off_gray,
      R.drawable.ic_flash_on_gray,
      R.drawable.ic_flash_auto_gray,
      R.drawable.ic_flash_on_gray,
  };

  /**
   * Indexed by Grid.ordinal() with two entries, so any grid read from CameraView must have ordinal
   * 0 or 1.
   */
  private static final int[] GRID_ICONS = {
      R.drawable.ic_camera_grid_off,
      R.drawable.ic_camera_grid,
  };


  /**
   * Started in onResume and the done/retake handlers, stopped in onPause and after a capture, and
   * destroyed in onDestroy.
   */
  protected CameraView _cameraView;
  private CameraData _cameraData;
  /**
   * Capture mode from the intent's CameraData; it is compared against Photo, SinglePhoto, Video,
   * SingleVideo, PhotoAndVideo and SinglePhotoOrVideo to pick the first session, which switch
   * buttons appear and what done does.
   */
  private CameraType _cameraType;

  // Camera screen layouts
  private FrameLayout _flPictureControl;
  private FrameLayout _flVideoControl;
  /**
   * Overlay shown while the camera reopens after a session or facing switch; the delayed check in
   * onCameraOpened hides it.
   */
  private FrameLayout _flContainer;

  // Camera menu
  private LinearLayout _llCameraMenu;

  // Top controls
  private ImageButton _cameraGrid;
  private ImageButton _cameraFlash;
  private ImageButton _cameraSwitch;

  // Take picture controls
  private ImageButton _takePicture;
  private ImageButton _pictureCancel;
  private ImageButton _switch_video;

  // After take picture controls
  private ImageButton _takePictureDone;
  private ImageButton _takePictureCancel;
  private ImageButton _takePictureRetake;

  // Take video controls
  private ImageButton _takeVideo;
  private ImageButton _videoCancel;
  private ImageButton _takeVideoFinish;
  private ImageButton _switch_picture;

  // After take video controls
  private ImageButton _takeVideoDone;
  private ImageButton _takeVideoCancel;
  private ImageButton _takeVideoRetake;

  private ImageButton _takeVideoPause;
  private ImageButton _takeVideoPaused;
  private ImageButton _videoPlay;

  // Support video controls
  private LinearLayout _llVideoTimer;
  private ImageView    _ivVideoTimer;
  private TextView     _tvVideoTimer;

  // Global support members
  Bundle _savedInstanceState;
  /**
   * File handed over by onVideoTaken; save() copies it in a video session and videoPlay wraps it
   * in a Uri.
   */
  private File _currentVideoFile;
  /**
   * JPEG bytes from the latest onPictureTaken, written out by save() in a picture session.
   */
  protected byte[] _currentFileData;
  /**
   * Flash chosen for each session, so a session switch restores that session's choice; defaults to
   * OFF in onViewCreated. The camera itself is given OFF whenever it faces front.
   */
  private Flash _currentFlashPhoto;
  private Flash _currentFlashVideo;
  /**
   * Facing kept for each session: read from the view just before a session switch and reapplied in
   * onCameraOpened; defaults to BACK.
   */
  private Facing _currentFacingPhoto;
  private Facing _currentFacingVideo;

  // Video recording timer step member - step type is MILLISECONDS
  private int _timerStep = 0;
  // Video recording timer
  private Timer _timerVideo;
  // Video recording timer task
  private TimerTask _recVideoTimerTask;

  /**
   * True from onPictureTaken until done or retake; blocks another capture and keeps onResume from
   * restarting the preview.
   */
  private boolean _isPictureCapture;
  /**
   * True from the start of recording until done or retake; also keeps onResume from restarting the
   * preview.
   */
  private boolean _isVideoCapture;

  /**
   * Set by the switch handlers, which check them first so repeated taps do nothing, and cleared in
   * onCameraOpened once the reopened camera has received the session's facing and flash.
   */
  private boolean _isSwitchVideoProcess;
  private boolean _isSwitchPictureProcess;
  private boolean _isCameraSwitchProcess;

  /**
   * Left true after the first onCameraOpened of a session switch, so the next onCameraOpened, when
   * no other switch is pending, runs the same branch again and then clears it; while set and the
   * two stored facings differ, the overlay stays up.
   */
  private boolean _isSetFacingVideoProcess;
  private boolean _isSetFacingPictureProcess;

  public CameraFragment() {
    // Required empty public constructor
  }

  /**
   * Takes no arguments; the capture mode comes from the host activity's intent in onViewCreated,
   * not from fragment arguments.
   */
  @NonNull
  public static CameraFragment newInstance() {
    return new CameraFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_camera, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Hides the host activity's toolbar; the activity layout must contain R.id.toolbar.
    Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
    toolbar.setVisibility(View.GONE);
    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    // Any host other than DetailActivity throws ClassCastException here.
    _cameraData = ((DetailActivity)getActivity()).getIntentExtraData(CameraData.class);
    _cameraType = _cameraData.CameraType;

    _cameraView = view.findViewById(R.id.camera);
    _cameraView.addCameraListener(cameraListener);

    // The session type must be set before visibilityPictureAndVideoControls, which sizes the
    // control bars from it.
    if (_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo))
    {
      _cameraView.setSessionType(SessionType.VIDEO);
    }

    _flPictureControl = view.findViewById(R.id.include);
    _flVideoControl  = view.findViewById(R.id.flVideoControl);
    _flContainer = view.findViewById(R.id.flContainer);
    _llCameraMenu = view.findViewById(R.id.llCameraMenu);
    _llVideoTimer = view.findViewById(R.id.llVideoTimer);
    _ivVideoTimer = view.findViewById(R.id.ivVideoTimer);
    _tvVideoTimer = view.findViewById(R.id.tvVideoTimer);

    visibilityPictureAndVideoControls();

    // Take picture control
    _takePicture = view.findViewById(R.id.take_picture);
    // Stays unclickable until the camera has opened and the delayed check in onCameraOpened
    // enables it.
    _takePicture.setOnClickListener(mOnClickListener);
    _takePicture.setClickable(false);
    _pictureCancel = view.findViewById(R.id.pictureCancel);
    _pictureCancel.setOnClickListener(mOnClickListener);
    _switch_video = view.findViewById(R.id.switch_video);
    _switch_video.setOnClickListener(mOnClickListener);
    _switch_video.setClickable(false);
    // Switching to video is offered only for types outside these four, such as PhotoAndVideo and
    // SinglePhotoOrVideo.
    if (_cameraType.equals(CameraType.Photo) || _cameraType.equals(CameraType.SinglePhoto) ||
        _cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo)) {
      _switch_video.setVisibility(View.GONE);
    } else {
      _switch_video.setVisibility(View.VISIBLE);
    }

    // After take picture control
    _takePictureDone = view.findViewById(R.id.take_picture_done);
    _takePictureDone.setOnClickListener(mOnClickListener);
    _takePictureCancel = view.findViewById(R.id.take_picture_cancel);
    _takePictureCancel.setOnClickListener(mOnClickListener);
    _takePictureRetake = view.findViewById(R.id.take_picture_retake);
    _takePictureRetake.setOnClickListener(mOnClickListener);

    // Take video control
    _takeVideo = view.findViewById(R.id.take_video);
    _takeVideo.setOnClickListener(mOnClickListener);
    _videoCancel = view.findViewById(R.id.videoCancel);
    _videoCancel.setOnClickListener(mOnClickListener);
    _takeVideoFinish = view.findViewById(R.id.take_video_finish);
    _takeVideoFinish.setOnClickListener(mOnClickListener);
    _switch_picture = view.findViewById(R.id.switch_picture);
    _switch_picture.setOnClickListener(mOnClickListener);
    if (_cameraType.equals(CameraType.PhotoAndVideo) ||
        _cameraType.equals(CameraType.SinglePhotoOrVideo)) {
      _switch_picture.setVisibility(View.VISIBLE);
    } else {
      _switch_picture.setVisibility(View.GONE);
    }

    // After take video controls
    _takeVideoDone = view.findViewById(R.id.take_video_done);
    _takeVideoDone.setOnClickListener(mOnClickListener);
    _takeVideoCancel = view.findViewById(R.id.take_video_cancel);
    _takeVideoCancel.setOnClickListener(mOnClickListener);
    _takeVideoRetake = view.findViewById(R.id.take_video_retake);
    _takeVideoRetake.setOnClickListener(mOnClickListener);

    // Take video pause
    _takeVideoPause = view.findViewById(R.id.take_video_pause);
    _takeVideoPause.setOnClickListener(mOnClickListener);
    _takeVideoPaused = view.findViewById(R.id.take_video_paused);
    _takeVideoPaused.setOnClickListener(mOnClickListener);
    _videoPlay = view.findViewById(R.id.video_play);
    _videoPlay.setOnClickListener(mOnClickListener);

    // Top controls
    _cameraGrid = view.findViewById(R.id.camera_grid);
    // The icon mirrors the grid the view already has, looked up through GRID_ICONS.
    _cameraGrid.setImageResource(
        GRID_ICONS[_cameraView.getGrid().ordinal()]
   );
    _cameraGrid.setOnClickListener(mOnClickListener);

    _cameraFlash = view.findViewById(R.id.camera_flash);
    _cameraFlash.setImageResource(
        FLASH_ICONS[_cameraView.getFlash().ordinal()]
    );
    _cameraFlash.setOnClickListener(mOnClickListener);

    _cameraSwitch = view.findViewById(R.id.camera_switch);
    _cameraSwitch.setOnClickListener(mOnClickListener);

    // Defaults apply only when a field is still null, i.e. on the first view creation; values held
    // by the fragment instance survive a rebuild of its view.
    if (_currentFacingPhoto == null) _currentFacingPhoto = Facing.BACK; else _currentFacingPhoto = _currentFacingPhoto;
    if (_currentFacingVideo == null) _currentFacingVideo = Facing.BACK; else _currentFacingVideo = _currentFacingVideo;
    if (_currentFlashPhoto == null) _currentFlashPhoto = Flash.OFF; else _currentFlashPhoto = _currentFlashPhoto;
    if (_currentFlashVideo == null) _currentFlashVideo = Flash.OFF; else _currentFlashVideo = _currentFlashVideo;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Starting is delayed 350 ms, and skipped if the screen was paused meanwhile. While a captured
    // picture or video is awaiting done/retake the camera is left stopped so the preview does not
    // replace the result controls.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isResumed() && !_isVideoCapture && !_isPictureCapture) {
          _cameraView.start();
        }
      }
    }, 350);
  }

  @Override
  public void onPause() {
    super.onPause();

    // A visible finish button means a recording is running: it is then ended 1000 ms later through
    // videoFinishClick instead of stopping the camera at once. Otherwise the preview is stopped
    // immediately.
    if (_cameraView.isStarted() && _takeVideoFinish.getVisibility() == View.VISIBLE) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          videoFinishClick();
        }
      }, 1000);
    } else {
      _cameraView.stop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the CameraView; the view is not used after this.
    _cameraView.destroy();
  }

  @Override
  public void onActivityResult(int requestCode, Intent data) {}

  /**
   * Sizes the bottom control bars from the session type: the active bar gets a height of one third
   * of the display width, e.g. 1080 px wide gives 360 px. In a video session the picture bar stays
   * in the layout but shrinks to height 0 instead of being hidden.
   */
  private void visibilityPictureAndVideoControls() {
    if (_cameraView.getSessionType().equals(SessionType.PICTURE)) {
      _flPictureControl.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.abs(getDisplayWidth() / 3));
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      _flPictureControl.setLayoutParams(lp);
      _flVideoControl.setVisibility(View.GONE);
    } else {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      _flPictureControl.setLayoutParams(lp);
      _flVideoControl.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.abs(getDisplayWidth() / 3));
      _flVideoControl.setLayoutParams(flp);
    }
  }

  /**
   * onPictureTaken and onVideoTaken post their work through a new Handler, which runs it on the
   * looper of the thread that delivers the callback.
   */
  private CameraListener cameraListener = new CameraListener() {
    // Runs after each open of the camera. It applies the stored facing and flash of whichever
    // switch is pending, then after 350 ms may remove the overlay and re-enable capture.
    @Override
    public void onCameraOpened(CameraOptions options) {
      super.onCameraOpened(options);
      // Video branch: taken on the first open after switchVideoClick, and once more when the
      // set-facing flag is still true and no other switch is pending. The first pass sets
      // _isSetFacingVideoProcess to true and clears the switch flag; the second pass sets it to
      // false.
      if (_isSwitchVideoProcess || (_isSetFacingVideoProcess && (!_isSwitchPictureProcess && !_isCameraSwitchProcess))) {
        _isSetFacingVideoProcess = _isSwitchVideoProcess;
        _isSwitchVideoProcess = false;
        _isSetFacingPictureProcess = false;
        _llCameraMenu.setVisibility(View.VISIBLE);
        // The front camera always gets Flash.OFF and a disabled, greyed flash button; the chosen
        // video flash stays stored for when the back camera returns.
        _cameraView.setFlash(!_currentFacingVideo.equals(Facing.FRONT) ? _currentFlashVideo : Flash.OFF);
        _cameraView.setFacing(_currentFacingVideo);
        _cameraFlash.setEnabled(!_currentFacingVideo.equals(Facing.FRONT));
        _cameraFlash.setImageResource(!_currentFacingVideo.equals(Facing.FRONT) ? FLASH_ICONS[_currentFlashVideo.ordinal()] : FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()]);
      }

      if (_isSwitchPictureProcess || (_isSetFacingPictureProcess && (!_isSwitchVideoProcess && !_isCameraSwitchProcess))) {
        _isSetFacingPictureProcess = _isSwitchPictureProcess;
        _isSwitchPictureProcess = false;
        _isSetFacingVideoProcess = false;
        _llCameraMenu.setVisibility(View.VISIBLE);
        _cameraView.setFlash(!_currentFacingPhoto.equals(Facing.FRONT) ? _currentFlashPhoto : Flash.OFF);
        _cameraView.setFacing(_currentFacingPhoto);
        _cameraFlash.setEnabled(!_currentFacingPhoto.equals(Facing.FRONT));
        _cameraFlash.setImageResource(!_currentFacingPhoto.equals(Facing.FRONT) ? FLASH_ICONS[_currentFlashPhoto.ordinal()] : FLASH_ICONS_GRAY[_currentFlashPhoto.ordinal()]);
        // Picture controls are resized here because the session is now PICTURE.
        visibilityPictureAndVideoControls();
      }
      
      // A front/back toggle only refreshes flash state. The flash belonging to the current session,
      // or OFF for the front camera, is reapplied if the reopened camera reports a different one.
      if (_isCameraSwitchProcess) {
        _isCameraSwitchProcess = false;
        _isSetFacingPictureProcess = false;
        _isSetFacingVideoProcess = false;
        // flash is what the reopened camera reports; it is replaced only when it differs from the
        // session's stored flash, or from OFF for the front camera.
        Flash flash = _cameraView.getFlash();
        _cameraFlash.setEnabled(!_cameraView.getFacing().equals(Facing.FRONT));
        if (_cameraView.getSessionType().equals(SessionType.PICTURE)) {
          _cameraFlash.setImageResource(!_cameraView.getFacing().equals(Facing.FRONT) ?
              FLASH_ICONS[_currentFlashPhoto.ordinal()] : FLASH_ICONS_GRAY[_currentFlashPhoto.ordinal()]);
          Flash photoFlash = !_cameraView.getFacing().equals(Facing.FRONT) ? _currentFlashPhoto : Flash.OFF;
          if (!photoFlash.equals(flash)) {
            _cameraView.setFlash(photoFlash);
          }
        } else {
          _cameraFlash.setImageResource(!_cameraView.getFacing().equals(Facing.FRONT) ?
              FLASH_ICONS[_currentFlashVideo.ordinal()] : FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()]);
          Flash videoFlash = !_cameraView.getFacing().equals(Facing.FRONT) ? _currentFlashVideo : Flash.OFF;
          if (!videoFlash.equals(flash)) {
            _cameraView.setFlash(videoFlash);
          }

        }
      }

      // After 350 ms the overlay is hidden when no set-facing pass is pending, or when both stored
      // facings are equal. Example: with photo BACK and video FRONT, switching to video keeps the
      // overlay until the second pass clears the flag and its own check runs.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if ((!_isSetFacingPictureProcess && !_isSetFacingVideoProcess) ||
              _currentFacingPhoto.equals(_currentFacingVideo)) {
            _flContainer.setVisibility(View.GONE);
            _takePicture.setClickable(true);
            _switch_video.setClickable(true);
          }
        }
      }, 350);
    }

    @Override
    public void onCameraClosed() {
      super.onCameraClosed();
    }

    @Override
    public void onCameraError(@NonNull CameraException exception) {
      super.onCameraError(exception);
    }

    // Stops the preview and swaps the shutter controls for done, retake and cancel; the JPEG stays
    // in _currentFileData until done saves it.
    @Override
    public void onPictureTaken(final byte[] jpeg) {
      super.onPictureTaken(jpeg);
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          _currentFileData = jpeg;
          _cameraView.stop();
          _isPictureCapture = true;
          _takePicture.setVisibility(View.GONE);
          _pictureCancel.setVisibility(View.GONE);
          _switch_video.setVisibility(View.GONE);
          _takePictureCancel.setVisibility(View.VISIBLE);
          _takePictureDone.setVisibility(View.VISIBLE);
          _takePictureRetake.setVisibility(View.VISIBLE);
        }
      });
    }

    @Override
    public void onVideoTaken(final File video) {
      super.onVideoTaken(video);
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          _currentVideoFile = video;
        }
      });
    }

    @Override
    public void onOrientationChanged(int orientation) {
      super.onOrientationChanged(orientation);
      // Counter-rotates the icons so they stay upright: orientation 90 gives rotation -90.
      float rotation = -orientation;
      
      _cameraGrid.setRotation(rotation);
      _cameraFlash.setRotation(rotation);
      _cameraSwitch.setRotation(rotation);
      _switch_video.setRotation(rotation);
      
      // Take picture control
      _takePictureRetake.setRotation(rotation);
      _takePictureDone.setRotation(rotation);
      _takePictureCancel.setRotation(rotation);
      
      // Take video control
      _takeVideo.setRotation(rotation);
      _switch_picture.setRotation(rotation);
      
      // After take video controls
      _takeVideoRetake.setRotation(rotation);
      _takeVideoDone.setRotation(rotation);
      _takeVideoCancel.setRotation(rotation);

      _takeVideoFinish.setRotation(rotation);
      _takeVideoPause.setRotation(rotation);
      _takeVideoPaused.setRotation(rotation);
      _ivVideoTimer.setRotation(rotation);
    }

    @Override
    public void onFocusStart(PointF point) {
      super.onFocusStart(point);
    }

    @Override
    public void onFocusEnd(boolean successful, PointF point) {
      super.onFocusEnd(successful, point);
    }

    @Override
    public void onZoomChanged(float newValue, float[] bounds, PointF[] points) {
      super.onZoomChanged(newValue, bounds, points);
    }

    @Override
    public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] points) {
      super.onExposureCorrectionChanged(newValue, bounds, points);
    }
  };

  /**
   * Dispatches every button tap by view id; all four cancel buttons, before and after capture,
   * close the activity.
   */
  private View.OnClickListener mOnClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int viewId = view.getId();

          switch (viewId) {
            case R.id.pictureCancel:
            case R.id.take_video_cancel:
            case R.id.take_picture_cancel:
            case R.id.videoCancel:
              takeCancelClick();
              break;

            case R.id.take_picture:
              takePictureClick();
              break;
            case R.id.switch_picture:
              switchPictureClick();
              break;

            case R.id.take_video:
              takeVideoClick();
              break;
            case R.id.take_video_finish:
              videoFinishClick();
              break;
            case R.id.switch_video:
              switchVideoClick();
              break;

            case R.id.take_picture_done:
              takePictureDoneClick();
              break;
            case R.id.take_picture_retake:
              takePictureRetakeClick();
              break;

            case R.id.take_video_done:
              takeVideoDoneClick();
              break;
            case R.id.take_video_retake:
              takeVideoRetakeClick();
              break;

            case R.id.take_video_paused:
              takeVideoPausedClick();
              break;
            case R.id.take_video_pause:
              takeVideoPauseClick();
              break;

            case R.id.camera_grid:
              cameraGridClick();
              break;
            case R.id.camera_flash:
              cameraFlashClick();
              break;
            case R.id.camera_switch:
              cameraSwitchClick();
              break;

            case R.id.video_play:
              videoPlay();
              break;
          }

        }
      };

  /**
   * Ignored until the camera has started and while a previous picture awaits done or retake; the
   * result arrives in onPictureTaken.
   */
  private void takePictureClick() {
    if (_cameraView != null && _cameraView.isStarted() && !_isPictureCapture) {
      _cameraView.capturePicture();
      _llCameraMenu.setVisibility(View.GONE);
    }
  }

  /**
   * Stores the current video facing before the session changes, so onCameraOpened can apply the
   * picture facing now and the video facing on a later switch back. The overlay and the disabled
   * shutter stay until onCameraOpened's delayed check.
   */
  private void switchPictureClick() {
    if (_cameraView != null && !_isSwitchPictureProcess) {
      _flContainer.setVisibility(View.VISIBLE);
      _takePicture.setClickable(false);
      _switch_video.setClickable(false);
      _isSwitchPictureProcess = true;
      _currentFacingVideo = _cameraView.getFacing();
      _cameraView.setSessionType(SessionType.PICTURE);
    }
  }

  /**
   * Switches to video only after RECORD_AUDIO is granted. On grant it stores the photo facing,
   * changes the session and relays out the controls; onCameraOpened completes the switch.
   */
  private void switchVideoClick() {
    if (_cameraView != null && !_isSwitchVideoProcess) {
      ((BaseActivity)getActivity()).getPermissionManager().checkPermissions(
          new String[] {Manifest.permission.RECORD_AUDIO},
          PERMISSION_REQUEST_RECORD_AUDIO,
          new OnCheckPermissionCompletedListener() {
            @Override
            public void onCheckPermissionCompleted(Permission permissions) {
              if (permissions != null) {
                if (permissions.getPermRecordAudio()) {
                  _flContainer.setVisibility(View.VISIBLE);
                  _isSwitchVideoProcess = true;
                  _currentFacingPhoto = _cameraView.getFacing();
                  _cameraView.setSessionType(SessionType.VIDEO);
                  visibilityPictureAndVideoControls();
                }
              }
            }

            @Override
            public void onPermissionSettings(Permission permissions) {
              // On API 23 (M) and above, a denied audio permission leads to a dialog that points
              // to the app's settings screen.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissions != null) {
                  if (!permissions.getPermRecordAudio()) {
                    showAppSettingsDialog(
                        getActivity().getString(R.string.app_info_record_audio_msg));
                  }
                }
              }
            }
          });
    }
  }

  /**
   * Clears the capture flag first so onResume may start the camera again. Single-photo modes only
   * save. Other modes restart the preview, restore the shutter controls and then save, which still
   * finds the bytes in _currentFileData.
   */
  private void takePictureDoneClick() {
    if (_cameraView != null) {
      _isPictureCapture = false;
      if (_cameraType.equals(CameraType.SinglePhoto) || _cameraType.equals(CameraType.SinglePhotoOrVideo)) {
        save();
      } else {
        _cameraView.start();
        _takePicture.setVisibility(View.VISIBLE);
        _pictureCancel.setVisibility(View.VISIBLE);
        _switch_video.setVisibility(
            _cameraType.equals(CameraType.Photo) ||
                _cameraType.equals(CameraType.SinglePhoto) ||
                _cameraType.equals(CameraType.Video) ||
                _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
        _takePictureCancel.setVisibility(View.GONE);
        _takePictureDone.setVisibility(View.GONE);
        _takePictureRetake.setVisibility(View.GONE);
        _llCameraMenu.setVisibility(View.VISIBLE);
        save();
      }
    }
  }

  /**
   * Drops the held picture by restarting the preview and restoring the shutter controls; the next
   * capture overwrites _currentFileData.
   */
  private void takePictureRetakeClick() {
    if (_cameraView != null) {
      _cameraView.start();
      _isPictureCapture = false;
      _takePicture.setVisibility(View.VISIBLE);
      _pictureCancel.setVisibility(View.VISIBLE);
      _switch_video.setVisibility(
          _cameraType.equals(CameraType.Photo) ||
              _cameraType.equals(CameraType.SinglePhoto) ||
              _cameraType.equals(CameraType.Video) ||
              _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
      _takePictureCancel.setVisibility(View.GONE);
      _takePictureDone.setVisibility(View.GONE);
      _takePictureRetake.setVisibility(View.GONE);
      _llCameraMenu.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Closes the host activity without saving.
   */
  protected void takeCancelClick() {
    getActivity().finish();
  }

  /**
   * Starts recording at once, but only after 1000 ms enables finish and pause, starts the clock
   * and shows it, so a recording cannot be stopped within its first second.
   */
  private void takeVideoClick() {
    if (_cameraView != null) {
      _takeVideo.setVisibility(View.GONE);
      _videoCancel.setVisibility(View.GONE);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          _takeVideoFinish.setClickable(true);
          _takeVideoPause.setClickable(true);
          startVideoTimer();
          _llVideoTimer.setVisibility(View.VISIBLE);
        }
      }, 1000);
      _switch_picture.setVisibility(View.GONE);
      _takeVideoDone.setVisibility(View.GONE);
      _takeVideoCancel.setVisibility(View.GONE);
      _takeVideoRetake.setVisibility(View.GONE);
      _takeVideoPaused.setVisibility(View.GONE);
      _videoPlay.setVisibility(View.GONE);
      _llCameraMenu.setVisibility(View.GONE);
      _takeVideoFinish.setVisibility(View.VISIBLE);
      _takeVideoFinish.setClickable(false);
      // Pause is offered only on Android N (API 24) and above.
      _takeVideoPause.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
      _takeVideoPause.setClickable(false);
      _isVideoCapture = true;
      // The second argument is 60 * 60 * 1000 = 3,600,000 ms, i.e. one hour.
      _cameraView.startCapturingVideo(null, 60 * 60 * 1000);
    }
  }

  /**
   * Stops the preview, ends the recording and the clock, and shows done, retake, cancel and play.
   * Also reached from onPause 1000 ms after leaving the screen mid-recording. It needs
   * startVideoTimer to have run, because stopVideoTimer cancels that timer and task.
   */
  private void videoFinishClick() {
    if (_cameraView != null) {
      _cameraView.stop();
      _takeVideo.setVisibility(View.GONE);
      _videoCancel.setVisibility(View.GONE);
      _takeVideoFinish.setVisibility(View.GONE);
      _switch_picture.setVisibility(View.GONE);
      _takeVideoDone.setVisibility(View.VISIBLE);
      _takeVideoCancel.setVisibility(View.VISIBLE);
      _takeVideoRetake.setVisibility(View.VISIBLE);
      _takeVideoPause.setVisibility(View.GONE);
      _takeVideoPaused.setVisibility(View.GONE);
      _videoPlay.setVisibility(View.VISIBLE);
      _llCameraMenu.setVisibility(View.GONE);
      _cameraView.stopCapturingVideo();
      stopVideoTimer();
      _llVideoTimer.setVisibility(View.GONE);
    }
  }

  /**
   * Puts the recorded file's Uri into a bundle under the key shown, only when a file has been
   * received.
   */
  private void videoPlay() {
    Bundle bundle = new Bundle();
    if (_currentVideoFile != null) {
      bundle.putParcelable(
          "~VIDEO_PLAY_DATA~",
          Uri.fromFile(_currentVideoFile));
    }
  }

  /**
   * Single-video modes close the activity on done. Other modes restart the preview, restore the
   * pre-recording controls with the video flash icon and save a copy of the recording.
   */
  private void takeVideoDoneClick() {
    if (_cameraView != null) {
      _isVideoCapture = false;
      if (_cameraType.equals(CameraType.SingleVideo) || _cameraType.equals(CameraType.SinglePhotoOrVideo)) {
        getActivity().finish();
      } else {
        _cameraView.start();
        _takeVideo.setVisibility(View.VISIBLE);
        _videoCancel.setVisibility(View.VISIBLE);
        _takeVideoFinish.setVisibility(View.GONE);
        _switch_picture.setVisibility(_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
        _takeVideoDone.setVisibility(View.GONE);
        _takeVideoCancel.setVisibility(View.GONE);
        _takeVideoRetake.setVisibility(View.GONE);
        _takeVideoPause.setVisibility(View.GONE);
        _takeVideoPaused.setVisibility(View.GONE);
        _videoPlay.setVisibility(View.GONE);
        _llCameraMenu.setVisibility(View.VISIBLE);
        _llVideoTimer.setVisibility(View.GONE);
        _cameraFlash.setImageResource(
            !_currentFacingVideo.equals(Facing.FRONT) ?
                FLASH_ICONS[_currentFlashVideo.ordinal()] :
                FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()]);
        save();
      }
    }
  }

  /**
   * Performs the same control reset as done without saving; the next onVideoTaken replaces the
   * held file.
   */
  private void takeVideoRetakeClick() {
    if (_cameraView != null) {
      _isVideoCapture = false;
      _cameraView.start();
      _takeVideo.setVisibility(View.VISIBLE);
      _videoCancel.setVisibility(View.VISIBLE);
      _takeVideoFinish.setVisibility(View.GONE);
      _switch_picture.setVisibility(_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
      _takeVideoDone.setVisibility(View.GONE);
      _takeVideoCancel.setVisibility(View.GONE);
      _takeVideoRetake.setVisibility(View.GONE);
      _takeVideoPause.setVisibility(View.GONE);
      _takeVideoPaused.setVisibility(View.GONE);
      _videoPlay.setVisibility(View.GONE);
      _llCameraMenu.setVisibility(View.VISIBLE);
      _llVideoTimer.setVisibility(View.GONE);
      _cameraFlash.setImageResource(
          !_currentFacingVideo.equals(Facing.FRONT) ?
              FLASH_ICONS[_currentFlashVideo.ordinal()] :
              FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()]);
    }
  }

  /**
   * Pauses the recording and the clock; _timerStep keeps its count so resuming continues from it,
   * and the timer icon changes to the pause drawable.
   */
  private void takeVideoPauseClick() {
    if (_cameraView != null) {
      _takeVideo.setVisibility(View.GONE);
      _videoCancel.setVisibility(View.GONE);
      _takeVideoFinish.setVisibility(View.VISIBLE);
      _switch_picture.setVisibility(View.GONE);
      _takeVideoDone.setVisibility(View.GONE);
      _takeVideoCancel.setVisibility(View.GONE);
      _takeVideoRetake.setVisibility(View.GONE);
      _takeVideoPause.setVisibility(View.GONE);
      _takeVideoPaused.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
      _videoPlay.setVisibility(View.GONE);
      _llCameraMenu.setVisibility(View.GONE);
      _cameraView.pauseCapturingVideo();
      _ivVideoTimer.setImageResource(R.drawable.ic_video_pause);
      pauseVideoTimer();
    }
  }

  /**
   * Resumes recording and starts a new Timer that continues counting from the kept _timerStep.
   */
  private void takeVideoPausedClick() {
    if (_cameraView != null) {
      _takeVideo.setVisibility(View.GONE);
      _videoCancel.setVisibility(View.GONE);
      _takeVideoFinish.setVisibility(View.VISIBLE);
      _switch_picture.setVisibility(View.GONE);
      _takeVideoDone.setVisibility(View.GONE);
      _takeVideoCancel.setVisibility(View.GONE);
      _takeVideoRetake.setVisibility(View.GONE);
      _takeVideoPause.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
      _takeVideoPaused.setVisibility(View.GONE);
      _videoPlay.setVisibility(View.GONE);
      _llCameraMenu.setVisibility(View.GONE);
      _cameraView.resumeCapturingVideo();
      _ivVideoTimer.setImageResource(R.drawable.camera_video_circle);
      startVideoTimer();
    }
  }

  /**
   * Toggles between OFF and a 3x3 grid, then reads the grid back from the view to pick the icon.
   */
  private void cameraGridClick() {
    if (_cameraView != null) {
      Grid newGrid;
      Grid currentGrid = _cameraView.getGrid();

      if (currentGrid.equals(Grid.OFF)) {
        newGrid = Grid.DRAW_3X3;
      } else {
        newGrid = Grid.OFF;
      }

      _cameraView.setGrid(newGrid);
      _cameraGrid.setImageResource(
          GRID_ICONS[_cameraView.getGrid().ordinal()]
      );
    }
  }

  /**
   * Cycles the flash for each session: a picture session goes OFF to ON to AUTO to OFF, a video
   * session goes OFF to TORCH to OFF, with TORCH shown by the "on" icon. Each step also stores the
   * value for its session, so a later session switch restores it.
   */
  private void cameraFlashClick() {
    if (_cameraView != null) {
      SessionType sessionType = _cameraView.getSessionType();
      Flash newFlash;
      Flash currentFlash = _cameraView.getFlash();

      switch (currentFlash) {
        case OFF:
          if (sessionType.equals(SessionType.PICTURE)) {
            newFlash = Flash.ON;
            _cameraFlash.setImageResource(
                FLASH_ICONS[newFlash.ordinal()]
            );
            _cameraView.setFlash(newFlash);
            _currentFlashPhoto = newFlash;
          } else {
            newFlash = Flash.TORCH;
            _cameraFlash.setImageResource(
                FLASH_ICONS[Flash.ON.ordinal()]
            );
            _cameraView.setFlash(newFlash);
            _currentFlashVideo = newFlash;
          }
          break;
        case ON:
          if (sessionType.equals(SessionType.PICTURE)) {
            newFlash = Flash.AUTO;
            _cameraFlash.setImageResource(
                FLASH_ICONS[newFlash.ordinal()]
            );
            _cameraView.setFlash(newFlash);
            _currentFlashPhoto = newFlash;
          } else {
            newFlash = Flash.OFF;
            _cameraFlash.setImageResource(
                FLASH_ICONS[newFlash.ordinal()]
            );
            _cameraView.setFlash(newFlash);
            _currentFlashVideo = newFlash;
          }
          break;
        case AUTO:
          newFlash = Flash.OFF;
          _cameraFlash.setImageResource(
              FLASH_ICONS[newFlash.ordinal()]
          );
          _cameraView.setFlash(newFlash);
          _currentFlashPhoto = newFlash;
          break;
        case TORCH:
          newFlash = Flash.OFF;
          _cameraFlash.setImageResource(
              FLASH_ICONS[newFlash.ordinal()]
          );
          _cameraView.setFlash(newFlash);
          _currentFlashVideo = newFlash;
          break;
      }
    }
  }

  /**
   * Toggles between front and back. The flag blocks further taps until onCameraOpened handles the
   * reopened camera, and its delayed check then hides the overlay.
   */
  private void cameraSwitchClick() {
    if (_cameraView != null) {
      if (!_isCameraSwitchProcess) {
        _flContainer.setVisibility(View.VISIBLE);
        _isCameraSwitchProcess = true;
        Facing currentFacing = _cameraView.getFacing();
        Facing newFacing;

        if (currentFacing.equals(Facing.FRONT)) newFacing = Facing.BACK;
        else newFacing = Facing.FRONT;

        _cameraView.setFacing(newFacing);
      }

    }
  }

  /**
   * Resets the count to zero and cancels the task and the timer; a cancelled Timer cannot be
   * scheduled again, so startVideoTimer always builds a new one.
   */
  private void stopVideoTimer() {
    _timerStep = 0;
    _recVideoTimerTask.cancel();
    _timerVideo.cancel();
  }

  /**
   * Acts like stopVideoTimer but keeps _timerStep.
   */
  private void pauseVideoTimer() {
    _recVideoTimerTask.cancel();
    _timerVideo.cancel();
  }

  /**
   * Ticks every 100 ms on the Timer's background thread, with the first tick at once. Each tick
   * adds 100 ms to _timerStep and posts the mm:ss text to the UI thread. Example: 600 ticks give
   * 60,000 ms, shown as 01:00; the pattern has no hour field, so 3,600,000 ms shows 00:00.
   */
  private void startVideoTimer() {
    _timerVideo = new Timer();
    _recVideoTimerTask = new TimerTask() {
      @Override
      public void run() {
        // Ticks go on until onPause's deferred finish, by when the fragment may have left its
        // activity; read once, as the UI thread may detach it meanwhile.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        _timerStep += 100;
        Date date = new Date(_timerStep);
        DateFormat formatterM = new SimpleDateFormat("mm:ss");
        // Elapsed time, not a time of day, so no zone offset may shift it
        formatterM.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String dateFormatted = formatterM.format(date);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _tvVideoTimer.setText(dateFormatted);
          }
        });
      }
    };
    _timerVideo.scheduleAtFixedRate(_recVideoTimerTask, 00, 100);
  }

  /**
   * Pixel width of the default display, from Display.getSize; used to size the control bars.
   */
  private int getDisplayWidth() {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }

  /**
   * Offers a button that opens this app's details screen in system settings, where a denied
   * permission can be granted; the negative button and a cancel only close the dialog.
   */
  protected void showAppSettingsDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.app_info_text);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.settings_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
      }
    });
    builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
      }
    });

    builder.show();
  }

  /**
   * Writes the last captured JPEG to the app-specific external Pictures directory as
   * Scanned_<yyyyMMdd>_<HHmmssSSS>.jpg, or in a video session copies the recorded file to the Movies
   * directory as Scanned_<yyyyMMdd>_<HHmmssSSS>.mp4. Milliseconds in the name keep captures taken
   * within one second apart.
   */
  @Override
  public void save() {
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
    // The current session type, not the kind of the last capture, picks the branch, so save must
    // run before the session is switched.
    boolean video = _cameraView.getSessionType().equals(SessionType.VIDEO);
    File file = new File(getActivity().getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), "Scanned_" + timeStamp + (video ? ".mp4" : ".jpg"));
    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(file);
      if (video) {
        FileInputStream inputStream = new FileInputStream(_currentVideoFile);
        byte[] buffer = new byte[8192];
        // Copies the recording in 8 KB blocks until read returns -1.
        for (int count; (count = inputStream.read(buffer)) != -1; ) outputStream.write(buffer, 0, count);
        inputStream.close();
      } else {
        outputStream.write(_currentFileData);
      }
      // Closing inside the try makes a failed flush surface as IOException there; the close in
      // finally then has no effect on the already closed stream.
      outputStream.close();

      PhotoData photo = new PhotoData(file.getName(), file.getPath());
    } catch (IOException e) {
      // Any I/O failure while writing closes the host activity.
      getActivity().finish();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignore) {}
      }
    }
  }


}
