/*
 * Camera scan screen with an animated scan line; a decoded code triggers a beep, a vibration and a
 * hand-off to ScanResultParser. onStart starts a ScanTimerTask that fires every second. It then
 * sets up the camera directly if the surface already exists, or waits for surfaceCreated. It also
 * prepares the beep player when the ringer is in normal mode. onStop cancels the timer and
 * releases captureHandler. The surface callbacks keep surfaceReady current, so the camera is set
 * up once for each surface. The right title button opens scan history.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.ScanHistoryActivity;
import com.jd.smart.activity.ble.BleListActivity;
import com.jd.smart.utils.ClickUtils;
import com.jd.smart.utils.StreamUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class CaptureActivity extends JDBaseActivity implements SurfaceHolder.Callback , View.OnClickListener {

	
    /**
     * Created in onStart and released in onDestroy. It stays null when ringer mode disables beeps
     * or when preparing the sound fails.
     */
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrateOnScan;
    TextView networkView;
    private int typeFlagOne = 0;
    private int typeFlagTwo = 0;
    private int typeFlagThree = 0;
    private int typeFlagFour = 0;
    CaptureActivityHandler captureHandler;
    RelativeLayout captureContainer = null;
    RelativeLayout cropLayout = null;
    
    private String resultCode = "-1";
    private ImageView backButton ;
    private TextView titleView;
    private Timer focusTimer ;
    
    /**
     * True between surfaceCreated and surfaceDestroyed; onStart uses it to choose between direct
     * setup and waiting for the callback.
     */
    private boolean surfaceReady ;
    private com.zbar.lib.decode.d cameraManager;
    private Handler mainHandler = new Handler();
    boolean scanEnabled = true;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_qr_scan);
        
        networkView = (TextView) findViewById(R.id.tv_network);
        
        AnalyticsAgent.onEvent(this, "add_click");
        TextView rightButton = (TextView)findViewById(R.id.tv_right);
        rightButton.setText("添加记录");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        backButton= (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("扫一扫");
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
				
			}
		});
        
        com.zbar.lib.a.c.a(getApplication());
		surfaceReady = false;
        cameraManager = new com.zbar.lib.decode.d(this);
		captureContainer = (RelativeLayout)this.findViewById(R.id.capture_containter);
		cropLayout = (RelativeLayout)this.findViewById(R.id.capture_crop_layout);
		ImageView qrCodeImage = (ImageView)this.findViewById(R.id.capture_scan_line);

		// Scales only the Y axis from 0 to full height around the top edge, so the line grows
		// downward over 1.2 seconds. A repeat count of -1 repeats it indefinitely.
		ScaleAnimation animation = new ScaleAnimation(1.0f,1.0f,0.0f,1.0f);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1200);
		qrCodeImage.startAnimation(animation);
    }
    
    @Override
	protected void onDestroy() {
		cameraManager.b();
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	@Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
	protected void onStart() {
		super.onStart();

        // A fresh Timer is needed after each stop, because onStop cancels and nulls it, and a
        // cancelled Timer rejects new tasks.
        if (focusTimer == null) {
            focusTimer = new Timer();
        }
        // The first run happens immediately, then one every 1000 ms until onStop.
        focusTimer.schedule(new ScanTimerTask(this), 0, 1000);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the activity restarts while its surface still exists, surfaceCreated will not fire
		// again, so setup has to start here.
		if (surfaceReady) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; this check runs on every onStart.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		
		// The player is built once and reused across restarts, as long as onDestroy has not
		// released it.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			try {
				// The raw resource is copied into a cache file because setDataSource is given a
				// file path here.
				File file = new File(getCacheDir(), "beep.ogg");
				StreamUtils.writeToFile(getResources().openRawResource(R.raw.beep), file.getAbsolutePath());
				beepPlayer.setDataSource(file.getAbsolutePath());
				beepPlayer.setVolume(0.5f, 0.5f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure means handleDecode skips the beep, since it
				// checks for null.
				beepPlayer.release();
				beepPlayer = null;
			}
		}
		vibrateOnScan = true;

	}

	@Override
    protected void onStop() {
        super.onStop();
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
        if (captureHandler != null) {
            captureHandler.a();
            captureHandler = null;
        }
        com.zbar.lib.a.c.a().c();
    }




	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against setting up the camera twice for the same surface.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next onStart registers for surfaceCreated again instead of setting up
		// directly.
		surfaceReady = false;

	}
    private void initCamera(final SurfaceHolder surfaceHolder) {
        // Posting defers setup to a later pass of the main thread's message loop, after the
        // current callback has returned.
        mainHandler.postDelayed(new InitCameraRunnable(this, surfaceHolder), 1);
    }
	
	
	
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start() in handleDecode plays from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	public final int getTypeFlagOne() {
		return typeFlagOne;
	}

	public final void setTypeFlagOne(int typeFlagOne) {
		this.typeFlagOne = typeFlagOne;
	}

	/**
	 * Runs for every decoded result. The parser receives captureHandler as it is at that moment,
	 * which is null after onStop.
	 */
	public final void handleDecode(String rawResult) {
		cameraManager.a();
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		
		if (vibrateOnScan) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}

		ScanResultParser parser = new ScanResultParser(this , captureHandler);
		parser.parse(rawResult);

	}

	
	public final int getTypeFlagTwo() {
		return typeFlagTwo;
	}

	public final void setTypeFlagTwo(int typeFlagTwo) {
		this.typeFlagTwo = typeFlagTwo;
	}

	public final int getTypeFlagThree() {
		return typeFlagThree;
	}

	public final void setTypeFlagThree(int typeFlagThree) {
		this.typeFlagThree = typeFlagThree;
	}

	public final int getTypeFlagFour() {
		return typeFlagFour;
	}

	public final void setTypeFlagFour(int typeFlagFour) {
		this.typeFlagFour = typeFlagFour;
	}

	public final Handler getCaptureHandler() {
		return captureHandler;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.ll_ble:
			  // Fast repeated taps are ignored; a counted tap opens the BLE list and closes this
			  // scan screen.
			  if (!ClickUtils.isFastClick()) {
	    	        	AnalyticsAgent.onEvent(this, "add_ble_click");
	    	        	startActivity(new Intent(this, BleListActivity.class));
	    	        	finish();
			  }
	    	          		
		    break;
		    case R.id.tv_right:
		    	
		    	Intent intent = new Intent(this,ScanHistoryActivity.class);
		    	startActivity(intent);
		    	// Only the history button reports through MobJaAgentProxy, using mActivity from
		    	// the base class.
		    	MobJaAgentProxy.onEvent(mActivity, "JDweilink_201507225|12");
		    break;		    
			
		}
	}
	
	

}
