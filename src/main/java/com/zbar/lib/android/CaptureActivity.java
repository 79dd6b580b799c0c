/*
 * Runs a camera barcode-scanning screen built on ZXing types. Once the preview surface exists,
 * initCamera opens the shared CameraManager, sets up the zoom controls and creates a
 * DecodeHandler. That handler starts a DecodeThread, then requests preview frames and autofocus.
 * Decode outcomes come back to DecodeHandler as messages: a failure requests another frame, and a
 * success goes to handleDecode, which beeps, vibrates and passes the text to QrCodeScanHandler.
 * onPause stops the handler and its thread, onStop closes the camera driver, and onResume reopens
 * the camera either directly or through surfaceCreated, depending on hasSurface. Click handlers
 * start other screens only after checkNetwork passes.
 */
package com.zbar.lib.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.WaitAddDeviceActivity;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.ctrler.hasbuy.HasBuyController;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.VerticalSeekBar;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.android.camera.CameraManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Acts as its own SurfaceHolder callback and as the click listener for the not-found, popup, guide
 * and has-buy views.
 */
public class CaptureActivity extends JDBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static String TAG = "Barcode_CaptureActivity";

    private ViewfinderView viewfinderView;
    VerticalSeekBar zoomSeekBar;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
     * open the camera at once or wait for the surface callback.
     */
    private boolean hasSurface;
    private boolean vibrate;
    /**
     * Non-null only while decoding runs. onPause nulls it after stopping the thread, and
     * initCamera builds a new one only when it is null.
     */
    private DecodeHandler handler;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Both this and characterSet are reset to null in every onResume, before the posted initCamera
     * runs, so each new DecodeHandler receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private ProgressDialog progressDialog;
    private GateMsgModel gateMsgModel;
    private Button zoomPlusButton;
    private Button zoomMinusButton;
    HasBuyController controller;
    /**
     * Set true by initCamera when the camera reports a positive max zoom, and set true
     * unconditionally 500 ms after every onResume.
     */
    private boolean cameraReady = false;
    private boolean pendingRestart = false;


    /**
     * Written by initCamera on both success and failure. onResume hides the zoom controls while it
     * is false.
     */
    boolean cameraOpened = false;

    private boolean restartRequested = false;

    /**
     * PREVIEW means a frame or autofocus request is outstanding, SUCCESS means the last frame
     * decoded or the handler has just started, and DONE means the handler has quit.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    /**
     * Opens the camera on the given surface and starts decoding. Any IOException or
     * RuntimeException shows the camera-permission toast, marks the camera as not opened, and
     * returns before a handler is created.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
            int maxZoom = CameraManager.getInstance().getMaxZoom();
            // The zoom controls are wired only when the camera supports zoom. The seek bar range
            // becomes 0..maxZoom and starts at 0; for example, maxZoom 30 gives progress values 0
            // to 30.
            if (maxZoom > 0) {
                cameraReady = true;
                zoomSeekBar.setMax(maxZoom);
                zoomSeekBar.setProgress(0);
                viewfinderView.setZoomControls(zoomSeekBar, zoomPlusButton, zoomMinusButton);
            }
            // On API 11 and above the controls are made visible even when maxZoom is 0. Below API
            // 11 this block leaves them as onResume set them.
            if (Build.VERSION.SDK_INT >= 11) {
                zoomSeekBar.setVisibility(View.VISIBLE);
                zoomPlusButton.setVisibility(View.VISIBLE);
                zoomMinusButton.setVisibility(View.VISIBLE);
            }
            cameraOpened = true;

            CameraManager.getInstance().getFramingRect();
        } catch (IOException | RuntimeException ioe) {
            Toast.makeText(this, this.getString(R.string.please_check_camera_permission), Toast.LENGTH_SHORT).show();
            cameraOpened = false;
            return;
        }

        // A handler is created only when none exists, so each open gets one DecodeThread. The
        // DecodeHandler constructor itself starts the preview and the first decode.
        if (handler == null) {
            handler = new DecodeHandler(decodeFormats, characterSet);
        }
    }

    private void showGuide(boolean show) {
        findViewById(R.id.layout_guide).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Bound to the main looper because the field initialises during activity construction. It
     * delays the cameraReady flag in onResume.
     */
    private Handler uiHandler2 = new Handler();

    /**
     * Shows the history and not-found entries, plus the guide unless the capture_guid preference
     * (default true) says it was dismissed. When the intent carries a "gate" GateMsgModel, the
     * history and not-found entries are hidden and the guide is left untouched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View main_view = View.inflate(this, R.layout.activity_capture, null);
        setContentView(main_view);
        setStatusBarColor(R.color.black);
        setTitleBarColor(3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.scan_zoom_seekbar);
        zoomPlusButton = (Button) findViewById(R.id.scan_zoom_btn_plus);
        zoomMinusButton = (Button) findViewById(R.id.scan_zoom_btn_minus);

        AnalyticsAgent.onEvent(this, "add_click");
        findViewById(R.id.tv_nofound).setOnClickListener(this);
        View historyView = findViewById(R.id.iv_history);
        findViewById(R.id.guid1).setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            gateMsgModel = (GateMsgModel) getIntent().getSerializableExtra("gate");

            if (gateMsgModel != null) {
                historyView.setVisibility(View.GONE);
                findViewById(R.id.tv_nofound).setVisibility(View.GONE);
            } else {
                historyView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_nofound).setVisibility(View.VISIBLE);
                showGuide(PreferenceUtil.getValue(CaptureActivity.this, "capture_guid", "showGuid", true));
            }
        } else {
            historyView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_nofound).setVisibility(View.VISIBLE);
            showGuide(PreferenceUtil.getValue(CaptureActivity.this, "capture_guid", "showGuid", true));
        }


        historyView.setOnClickListener(new HistoryClickListener(this));
        ((ImageView) findViewById(R.id.iv_left)).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.preview_view).setOnTouchListener(new TouchListener(this));
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // surfaceCreated has not fired yet, so the first onResume installs the surface callback
        // instead of opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        controller = new HasBuyController(main_view);
    }

    /**
     * Frees the beep player and dismisses any progress dialog still showing. The camera driver is
     * closed earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewfinderView = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Stops decoding before onStop closes the camera. quitSynchronously stops the preview and
     * waits for the decode thread, then the handler is dropped so the next initCamera builds a
     * fresh one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler.stopDecodeThread();
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop() cancelled the five-minute close; a screen shown again counts from now.
        inactivityTimer.onActivity();

        // cameraReady becomes true 500 ms after each resume, whether or not the camera opened.
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraReady = true;
            }
        }, 500);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        viewfinderView.setVisibility(View.VISIBLE);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore surfaceCreated() won't be called, so init the camera
            // here.
            postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initCamera(surfaceHolder);
                }

            });
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // This surface type is required for camera preview only on pre-Honeycomb platforms;
            // newer ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is suppressed in silent and vibrate ringer modes, but vibration stays on either
        // way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // An IllegalStateException from MediaPlayer setup is logged so that the rest of resume
        // still runs.
        try {
            initBeepSound();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        vibrate = true;

        // On the first resume cameraOpened is still false, because initCamera is only posted. The
        // controls are hidden here and shown again by initCamera on API 11 and above.
        if (!cameraOpened) {


            zoomSeekBar.setVisibility(View.INVISIBLE);
            zoomPlusButton.setVisibility(View.INVISIBLE);
            zoomMinusButton.setVisibility(View.INVISIBLE);

        }


        if (pendingRestart) {
            pendingRestart = false;
        }
    }

    /**
     * Releases the camera driver. An exception there is only logged, so the inactivity timer is
     * still cancelled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            CameraManager.getInstance().closeDriver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        inactivityTimer.cancel();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Opens the camera once per surface lifetime. initCamera is posted to the main queue rather
     * than run inside the callback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        JdLog.logDebug(TAG, "surfaceCreated");
        if (!hasSurface) {
            hasSurface = true;
            postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initCamera(surfaceHolder);
                }

            });
        }
    }

    /**
     * Clearing the flag makes the next onResume wait for surfaceCreated instead of using a
     * destroyed surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        JdLog.logDebug(TAG, "surfaceDestroyed");
        hasSurface = false;
    }

    /**
     * Handler created on the main thread that drives the scan loop. It sends preview-frame
     * requests aimed at DecodeThread's handler and reacts to the decode, autofocus and result
     * messages sent back to it.
     */
    public final class DecodeHandler extends Handler {
        private ActivityReference<CaptureActivity> activityRef = new ActivityReference<CaptureActivity>(CaptureActivity.this);
        private DecodeThread decodeThread;
        private State state;

        /**
         * The reference checks fall back to the enclosing activity, so DecodeThread always gets a
         * non-null activity. state starts at SUCCESS because restartPreviewAndDecode acts only in
         * that state, which makes the first frame and autofocus requests happen immediately.
         */
        public DecodeHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {

            CaptureActivity activity;
            if (activityRef != null) {
                activity = activityRef.get();
                if (activity == null) {
                    activityRef = new ActivityReference<CaptureActivity>(CaptureActivity.this);
                    activity = CaptureActivity.this;
                }
            } else {
                activityRef = new ActivityReference<CaptureActivity>(CaptureActivity.this);
                activity = CaptureActivity.this;
            }
            decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ViewfinderResultPointCallback(getViewfinderView()));
            decodeThread.start();
            state = State.SUCCESS;
            try {
                CameraManager.getInstance().startPreview();
            } catch (Exception e) {
            }
            // Start ourselves capturing previews (and decoding if using
            // continuous recognition mode)
            restartPreviewAndDecode();
        }

        /**
         * Dispatches on message.what, which holds resource ids such as restart_preview and
         * decode_failed.
         */
        @Override
        public void handleMessage(Message message) {
            if (JdLog.debugLogEnabled) {
                JdLog.logDebug(TAG, "CaptureActivity handleMessage");
            }
            switch (message.what) {
                case R.id.restart_preview:
                    if (JdLog.debugLogEnabled) {
                        JdLog.logDebug(TAG, "Got restart preview message");
                    }
                    restartPreviewAndDecode();
                    return;
                case R.id.return_scan_result:
                    JdLog.logDebug(TAG, "Got return scan result message");
                    // Hands the Intent carried in obj back to the caller as the activity result,
                    // then closes the scanner.
                    setResult(RESULT_OK, (Intent) message.obj);
                    CaptureActivity.this.finish();
                    break;
                case R.id.launch_product_query:
                    JdLog.logDebug(TAG, "Got product query message");
                    String url = (String) message.obj;
                    // obj is a URL string, which is opened with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                    break;
                case R.id.decode_succeeded:
                    if (JdLog.debugLogEnabled) {
                        JdLog.logDebug(TAG, "Got decode succeeded message");
                    }
                    // No new frame is requested here, so scanning pauses in SUCCESS until a
                    // restart_preview message or another restartPreviewAndDecode call resumes it.
                    state = State.SUCCESS;
                    Bundle bundle = message.getData();
                    handleDecode((Result) message.obj);
                    break;
                case R.id.decode_failed:
                    // We're decoding as fast as possible, so when one decode
                    // fails, start another.
                    state = State.PREVIEW;
                    try {
                        // Chains failed decodes one frame after another until a decode succeeds or
                        // quitSynchronously sets DONE.
                        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.auto_focus:
                    // When one auto focus pass fails, cause next fails, we need
                    // do the route to start next
                    if (state == State.PREVIEW) {
                        try {
                            CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        /**
         * Setting DONE first ends the autofocus loop and turns restartPreviewAndDecode into a
         * no-op. The preview then stops, the decode thread gets a quit message, and the call
         * blocks until that thread ends.
         */
        public void quitSynchronously() {
            state = State.DONE;
            try {
                CameraManager.getInstance().stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                // An interrupt ends the wait early and is otherwise ignored.
                decodeThread.join();
            } catch (InterruptedException e) {
            }

            // Be absolutely sure we don't send any queued up messages
            removeMessages(R.id.decode_succeeded);
            removeMessages(R.id.decode_failed);
        }

        /**
         * Called by onPause after quitSynchronously. With the thread reference cleared, the
         * handler cannot request frames again, and onPause discards it.
         */
        public void stopDecodeThread() {
            if (decodeThread != null) {
                decodeThread.interrupt();
            }
            decodeThread = null;
        }

        /**
         * Does nothing unless state is SUCCESS. Otherwise it moves to PREVIEW, asks the camera for
         * one preview frame for DecodeThread and one autofocus pass reported back to this handler,
         * then positions the result text under the frame.
         */
        private void restartPreviewAndDecode() {
            if (state == State.SUCCESS) {
                state = State.PREVIEW;
                try {
                    CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                    CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showResultText();
            }
        }
    }

    /**
     * @param rawResult 扫码获取的信息
     */
    public void handleDecode(Result rawResult) {
        // Feedback comes before the text is checked, so an empty result still beeps and vibrates
        // before the failure toast appears.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String strResult = rawResult.getText();
        if (strResult.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        JdLog.logAndPersist(TAG, strResult);
        MobJaAgentProxy.onEvent(activity, "weilian_201607053|29");

        //QR or 条形码具体处理
        QrCodeScanHandler handler = new QrCodeScanHandler(this, this.handler, gateMsgModel);
        // The local variable shadows the field. QrCodeScanHandler receives the running
        // DecodeHandler (this.handler) together with the intent's gate model.
        handler.handleScanResult(strResult);
    }


    /**
     * run event in UI thread
     *
     * @param action Runnable
     */
    public void postOnUiThread(Runnable action) {
        // new Handler() binds to the calling thread's looper. Both callers, onResume and
        // surfaceCreated, run on the main thread, so the action runs there after the current
        // message finishes.
        new Handler().post(action);
    }

    /**
     * Returns false when no network is available and shows a prompt whose only button is confirm.
     * Callers skip their action on false.
     */
    public boolean checkNetwork() {
        boolean res = true;
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            res = false;
            PromptDialog promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
            promptDialog.title = "网络不可用";
            promptDialog.show();
            promptDialog.setCancelVisibility(View.GONE);
            promptDialog.setConfirmListener(new DialogCancelListener(this, promptDialog));
        }
        return res;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused and before the camera has opened.
     */
    public Handler getDecodeHandler() {
        return handler;
    }

    /**
     * Clears any frozen result image and places txtResult 15 dp below the framing rectangle. For
     * example, a frame bottom of 900 px at density 3 gives a top margin of 945 px.
     */
    public void showResultText() {
        viewfinderView.clearResultBitmap();
        Rect frame = CameraManager.getInstance().getFramingRect();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.txtResult).getLayoutParams();
        int margin = ScreenUtils.dpToPx(this, 15);
        layoutParams.setMargins(0, frame.bottom + margin, 0, 0);
        findViewById(R.id.txtResult).invalidate();
        findViewById(R.id.txtResult).setVisibility(View.VISIBLE);
        JdLog.logAndPersist(TAG, frame.bottom + "");
    }


    /**
     * The controller popup is dismissed before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        controller.dismissPopup();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nofound:
                if (checkNetwork()) {
                    startActivity(new Intent(this, AppendDeviceActivity.class));
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|32");
                }
                break;
            // Popup views carry their PopupWindow in the view tag, so the popup closes before the
            // network check runs.
            case R.id.tv_poputext:
                PopupWindow popupWindow = (PopupWindow) v.getTag();
                popupWindow.dismiss();
                if (checkNetwork()) {
                    controller.onTagClicked();
                }
                break;
            // Records the never-show flag, plus a time and count parsed from the content view's
            // tag in the form "<long>_<int>". For example, the tag "1000_3" stores previous_time
            // 1000 and previous_num 3. A tag without "_" or with non-numeric parts throws while
            // parsing.
            case R.id.iv_popuclose:
                PopupWindow popupWindow2 = (PopupWindow) v.getTag();
                popupWindow2.dismiss();
                MobJaAgentProxy.onEvent(activity, "weilian_201607053|34");
                PreferenceUtil.putValue(this, "jdsmart", "is_never_show_popu",
                        true);
                String tag = (String) popupWindow2.getContentView().getTag();
                long time = Long.parseLong(tag.split("_")[0]);
                int num = Integer.parseInt(tag.split("_")[1]);
                PreferenceUtil.putValue(this, "jdsmart", "previous_time", time);
                PreferenceUtil.putValue(this, "jdsmart", "previous_num", num);
                break;
            // Persisting false makes onCreate keep the guide hidden on later launches.
            case R.id.guid1:
                PreferenceUtil.putValue(CaptureActivity.this, "capture_guid", "showGuid", false);
                showGuide(false);
                break;
            case R.id.layout_hasbuy:
                // The has-buy entry opens WaitAddDeviceActivity only when the network is up.
                if (checkNetwork()) {
                    startActivity(new Intent(getApplicationContext(), WaitAddDeviceActivity.class));
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|30");
                }
                break;

            default:
                break;

        }

    }

    /**
     * Prepares the player once, and only while beeping is allowed. The raw beep resource is copied
     * to beep.ogg in the cache directory and played from that path at 10% volume. On IOException
     * the player is released and nulled, so playBeepSoundAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            try {
                String path = new File(getCacheDir(), "beep.ogg").getAbsolutePath();
                InputStream inputStream = getResources().openRawResource(R.raw.beep);
                FileUtils2.copyResourceToFile(inputStream, path);
                mediaPlayer.setDataSource(path);
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds, as Vibrator.vibrate(long) expects.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new BeepCompletionListener(this);

    /**
     * Plays the prepared beep if one exists, and vibrates whenever vibrate is set, which onResume
     * always does.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
