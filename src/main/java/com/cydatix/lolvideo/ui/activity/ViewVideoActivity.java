/*
 * Plays one video full screen with Vitamio, taking the source from the launching intent: http and
 * https URLs are first resolved by LoadVideoTask, which answers through onVideoLoaded or
 * onVideoLoadFailed, while other paths play at once. Touches on the activity drive two controls
 * that share the mX, mY and mChangingVolume state. A mostly vertical drag steps the music stream
 * volume and shows a HUD, and a horizontal drag that changed no volume seeks 30 seconds on
 * release. onPrepared caches the duration that bounds forward seeks, and each user message goes
 * through one replaceable toast.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.task.LoadVideoTask;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.cydatix.lolvideo.video.VideoUrls;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 *  视频播放
 */
public class ViewVideoActivity extends FragmentActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, LoadVideoTask.OnVideoLoadingListener {

	private static final String TAG = ViewVideoActivity.class.getSimpleName();

	public static final String VIDEO_SOURCE_TYPE = "videoSourceType";
	public static final String VIDEO_TITLE = "videoTitle";
	public static final String VIDEO_PARAMS = "videoParams";

	private VideoView mVideoView;
	private MediaController mMediaController;
	private Toast mToast;
	
	/**
	 * Minimum horizontal travel in pixels between press and release before the release counts as a
	 * seek.
	 */
	private static  final float PROGRESS_DISTANCE = 30.0f; 
	/**
	 * Touch origin, reset to -1 between gestures; mY moves forward after each volume step so later
	 * steps are measured from there.
	 */
	private float mX = -1;
	private float mY = -1;
	/**
	 * Set in onPrepared and 0 until then, so before preparation every forward seek reports the end
	 * of the video.
	 */
	private long mDuration = 0;
	private int mVolume = -1;
	/**
	 * Layout mode that is applied at prepare and again on every configuration change.
	 */
	private int mLayout = 1;
	
	private AudioManager mAudioManager;  
	  
	/** Maximum volume */  
	private int mMaxVolume;  

	/** Vertical swipe distance for one volume step */  
	private float mVolumeStepDistance;  

	/**
	 * Set by changeVolume and cleared by endGesture, so a drag that changed the volume does not
	 * also seek on release.
	 */
	private boolean mChangingVolume = false;
	
	private View mVolumeBrightnessLayout;  
	private ImageView mOperationBg;  
	private ImageView mOperationPercent;  
	private TextView mLoadingText;

	/**
	 * Hides the volume HUD when the delayed message queued by endGesture arrives.
	 */
	private Handler mDismissHandler = new Handler() {  

		@Override  
		public void handleMessage(Message msg) {  
			mVolumeBrightnessLayout.setVisibility(View.GONE);  
		}  

	};  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);

		ViewUtils.fullwin(getWindow());
		Point winSize = ViewUtils.getWindowSize(this);
		
		mLoadingText = (TextView) findViewById(R.id.loading);
		
		// check vitamio libraries
		if (!LibsChecker.checkVitamioLibs(this)) {
			// Setup stops here with mVideoView and mMediaController still null, which is why the
			// lifecycle and touch handlers check mVideoView.
			mLoadingText.setText(R.string.videoLoadFailed);
			return;
		}
		
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setKeepScreenOn(true);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLoadingText.setText(R.string.videoLoadFailed);
				return false;
			}
		});

		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(mVideoView);
		mMediaController.setMediaPlayer(mVideoView);
		
		setVideoTitle(getIntent());
		
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();   
		
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);  
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);  
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);  

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);  
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		
		// Both operands are int, so the quotient is truncated before widening: a 1920-pixel-high
		// window with 15 volume steps gives 128 pixels per step.
		mVolumeStepDistance = winSize.y / mMaxVolume;  
		mMediaController = new MediaController(this);

		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();  
		loadVideoData(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Only intents whose action equals this class's simple name replace the current intent and
		// reload; others are ignored.
		if (intent.getAction() != null && intent.getAction().equals(TAG)) {
			setIntent(intent);
			loadVideoData(getIntent());
		}
	}
	
	private void loadVideoData(Intent intent) {
		String path = intent.getDataString();
		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);
		if (ImageDownloader.Scheme.HTTP.equals(scheme) ||
				ImageDownloader.Scheme.HTTPS.equals(scheme)) {
			// Resolution runs asynchronously and reports back through onVideoLoaded or
			// onVideoLoadFailed on this activity.
			LoadVideoTask task = new LoadVideoTask(path, 
					intent.getStringExtra(VIDEO_SOURCE_TYPE),
					intent.getStringExtra(VIDEO_PARAMS),
					this);
			task.execute();
		} else {
			// Paths that are neither http nor https play directly after UrlUtils.addFilePrefix.
			mVideoView.setVideoPath(UrlUtils.addFilePrefix(path));
			setVideoTitle(intent);
		}
	}
	
	private void setVideoTitle(Intent intent) {
		if (mMediaController != null) {
			mMediaController.setFileName(intent.getStringExtra(VIDEO_TITLE));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mVideoView != null)
			mVideoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null)
			mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null)
			mVideoView.resume();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mLoadingText.setVisibility(View.GONE);
		mp.setPlaybackSpeed(1.0f);
		mp.setOnCompletionListener(this);
		// Reapplies the current layout mode now that the player is prepared.
		mVideoView.setVideoLayout(mLayout, 0);
		// Cached for the end-of-video check in changeProgress.
		mDuration = mVideoView.getDuration();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.debug(TAG, "onCompletion called");
		// Rewinds to the start and reports completion instead of closing the activity.
		mVideoView.seekTo(0);
		showToast(R.string.playComplete);
	}

	@Override
	public void onVideoLoaded(VideoUrls urls) {
		// A missing result, or one with neither quality URL set, counts as an unsupported format.
		if (urls == null || (TextUtils.isEmpty(urls.highQa) && TextUtils.isEmpty(urls.normalQa))) {
			mLoadingText.setText(R.string.videoFormatNotSupport);
		} else {
			boolean hasWifi = AndroidUtils.hasWifi(this);
			// The high-quality URL is used on Wi-Fi when it is set, and whenever it is the only one.
			mVideoView.setVideoPath(TextUtils.isEmpty(urls.normalQa) || (hasWifi && !TextUtils.isEmpty(urls.highQa))
					? urls.highQa : urls.normalQa);
			setVideoTitle(getIntent());
		}
	}

	@Override
	public void onVideoLoadFailed() {
		mLoadingText.setText(R.string.videoLoadFailed);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		if (mVideoView == null)
			return super.onTouchEvent(event);
		
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        // ACTION_DOWN records the origin and falls through into the move branch, where both
        // distances are zero and nothing changes.
        case MotionEvent.ACTION_DOWN:  
        	mX = event.getX();  
        	mY = event.getY();  
        case MotionEvent.ACTION_MOVE:  
        	float oldX = mX, oldY = mY;  
        	float x = event.getX();  

        	float y = event.getY();  
        	// A positive yDistance means the finger moved up, which raises the volume.
        	float yDistance = oldY - y, xDistance = oldX - x;

        	// Only mostly vertical moves adjust the volume; horizontal travel is judged once, at
        	// ACTION_UP.
        	if (Math.abs(xDistance) < Math.abs(yDistance))  
        		onVolumeChange(y, yDistance, Math.abs(yDistance));  

        	break;  
        case MotionEvent.ACTION_UP:  
			if (!mChangingVolume) 
				onChangeProgress(event);
			endGesture();  
        	break;  
        }  
        return super.onTouchEvent(event);  
  
  }  
	  
      private void onVolumeChange(float y, float yDistance, float absYDistance) {  

    	  // Below one step nothing happens and mY stays put, so small moves add up until they
    	  // reach a full step.
    	  if (absYDistance < mVolumeStepDistance) {
    		  return;
    	  }
    	  // For example, with 128 pixels per step an upward move of 300 pixels gives 2.34, which
    	  // changeVolume truncates to two steps up.
    	  float distance = yDistance / mVolumeStepDistance;
    	  changeVolume(distance);  
    	  mY = y;
      }  
      
      private void onChangeProgress(MotionEvent e) {
    	  // Measured from the ACTION_DOWN position, because mX is not moved during the drag.
    	  float xDistance = e.getX() - mX;
    	  if (Math.abs(xDistance) < PROGRESS_DISTANCE) {
    		  return;
    	  }
    	  boolean forward = xDistance > 0.0f;
    	  changeProgress(forward);
      }
  
  
	/**
	 * Resets the gesture origin and schedules the HUD to hide after 500 ms, dropping any hide
	 * already pending.
	 */
	private void endGesture() {  
        mChangingVolume = false;  
        mX = -1;
        mY = -1;
        // 隐藏  
        mDismissHandler.removeMessages(0);  
        mDismissHandler.sendEmptyMessageDelayed(0, 500);  
	} 
	
	private void changeProgress(boolean forward) {
		int duration = 30 * 1000;
		long currentPos = mVideoView.getCurrentPosition();
		duration = forward ? duration : duration * -1;
		// For example, at 20 s a backward swipe only shows the at-beginning toast; at 100 s of a
		// 120 s video a forward swipe shows the at-end toast, since 130 s exceeds the duration.
		if (!forward && currentPos < 30 * 1000) {
			showToast(R.string.videoAtBeginning);
		} else if (forward && currentPos + 30 * 1000 > mDuration) {
			showToast(R.string.videoAtEnd);
		} else {
			mVideoView.seekTo(currentPos + duration);
			showToast(forward ? R.string.forward30s : R.string.backward30s);
		}
	}
     
	private void changeVolume(float targetVolume) {  
        // Show hud  
        mChangingVolume = true;  
        mOperationBg.setImageResource(R.drawable.video_volumn_bg);  
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);  

        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
        if (mVolume < 0)  
            mVolume = 0;  
        
        // The cast truncates toward zero, and the result is clamped to the range 0 to mMaxVolume.
        int index = (int) targetVolume + mVolume;  
        if (index > mMaxVolume)  
            index = mMaxVolume;  
        else if (index < 0)  
            index = 0;  

        // Change volume  
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);  

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();  
        // The fill width is proportional to the level, multiplied before dividing: a full width of
        // 300 at level 5 of 15 gives 100.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;  
        mOperationPercent.setLayoutParams(lp);
	} 
	
	private void showToast(int id) {
		showToast(getString(id));
	}

	private void showToast(String text) {
		// Cancels any toast still showing, so rapid gestures show only the latest message.
		if (mToast != null)
			mToast.cancel();

		mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        if (mVideoView != null)  
            mVideoView.setVideoLayout(mLayout, 0);  
        super.onConfigurationChanged(newConfig);  
    }  
}
