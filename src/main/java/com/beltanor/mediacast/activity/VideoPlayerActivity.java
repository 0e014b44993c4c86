/*
 * Plays one item from a list of videos or audio tracks passed in the launching intent through an
 * ExoPlayerHelper bound to the SimpleExoPlayerView. Each time the item changes, its path is also
 * handed to playMediaFiles as the device IP, a colon, AndroidHTTPServer.PORT and the path.
 * onCreate reads the extras, starts the first path and posts a notification whose content intent
 * reopens this activity with the same extras. The buttons and the end-of-playback callback move
 * the shared position index through the list chosen by the mimeType extra, and every item change
 * goes through playVideo, which replaces the player. The lifecycle methods forward to whichever
 * helper playVideo built last, so playVideo must run in onCreate before onStart.
 */
package com.beltanor.mediacast.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.beltanor.mediacast.AndroidHTTPServer;
import com.beltanor.mediacast.ApplicationOwnGallery;
import com.beltanor.mediacast.CircularLayout;
import com.beltanor.mediacast.R;
import com.beltanor.mediacast.Utils;
import com.beltanor.mediacast.component.AudioControl;
import com.beltanor.mediacast.component.PhoneMediaVideoController;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;

import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;
import net.alexandroid.utils.exoplayerhelper.ExoPlayerListener;

public class VideoPlayerActivity extends BaseeActivity implements ExoPlayerListener, View.OnClickListener {


	private String LOG = "VIDEO_PLAYER";
	private String videoPath;

	private ExoPlayerHelper mExoPlayerHelper;

	/**
	 * Its built-in controller is switched off in onCreate; the stop, next, previous, rewind and
	 * fast-forward buttons are wired to this activity instead.
	 */
	private SimpleExoPlayerView mVideoView;

	private boolean isFullScreen = false;
	protected ImageButton mStopImageButton, mNextImageButton, mPreviousImageButton, mForwardImageButton, mRewindImageButton;
	/**
	 * Index into whichever list is loaded: next wraps past the end to 0, and previous stops at 0.
	 */
	private int position;
	private ArrayList<PhoneMediaVideoController.VideoDetails> videoDetailsArrayList;
	private ArrayList<AudioControl.AudioDetails> audioDetailsArrayList;
	private String mimeType;
	/**
	 * The Bundle given to onCreate, kept so every later playVideo call passes the same one to the
	 * helper.
	 */
	private Bundle savedState;

	private CircularLayout mCircularLayout;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		mVideoView = findViewById(R.id.videoView);
		mVideoView.setUseController(false);

		this.mCircularLayout = findViewById(R.id.circular_layout);

		mStopImageButton = findViewById(R.id.stop);
		mStopImageButton.setOnClickListener(this);

		mNextImageButton = findViewById(R.id.next);
		mNextImageButton.setOnClickListener(this);

		mPreviousImageButton = findViewById(R.id.previous);
		mPreviousImageButton.setOnClickListener(this);

		mRewindImageButton = findViewById(R.id.rewind);
		mRewindImageButton.setOnClickListener(this);

		mForwardImageButton = findViewById(R.id.fastforward);
		mForwardImageButton.setOnClickListener(this);

		// With no extras, videoPath and mimeType stay null and no list is loaded.
		extras = getIntent().getExtras();
		if(extras != null){
			videoPath = extras.getString("video_path");
			position = extras.getInt("position");
			mimeType = extras.getString("mimetype");
			if (mimeType.equals("video/*")) {
				videoDetailsArrayList = (ArrayList<PhoneMediaVideoController.VideoDetails>) getIntent().getSerializableExtra("array_list");
			}
			if (mimeType.equals("audio/*")) {
				audioDetailsArrayList = (ArrayList<AudioControl.AudioDetails>) getIntent().getSerializableExtra("array_list");
			}
		}

		// A tap on a circular item only shows a toast with its index; it does not change what
		// plays.
		if(mCircularLayout != null){
			mCircularLayout.setOnCircularItemClickListener(new CircularLayout.OnCircularItemClickListener() {
				@Override
				public void onCircularItemClick(int position) {

					Toast.makeText(getApplicationContext(),
							"Item "+(position)+" clicked",
							Toast.LENGTH_SHORT).show();

				}
			});
		}



		savedState = savedInstanceState;

		// The first item comes from the "video_path" extra, not from the list at position.
		playVideo(videoPath, savedInstanceState);


		((ApplicationOwnGallery)getApplicationContext()).notificationIntent = new Intent(this, VideoPlayerActivity.class).putExtras(getIntent());
		((ApplicationOwnGallery)getApplicationContext()).notificationIntent.setAction(Intent.ACTION_MAIN);
		((ApplicationOwnGallery)getApplicationContext()).notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		((ApplicationOwnGallery)getApplicationContext()).contentIntent = PendingIntent.getActivity(this, 0, ((ApplicationOwnGallery)getApplicationContext()).notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The content intent reopens this activity with ACTION_MAIN, CATEGORY_LAUNCHER and this
		// item's extras. Request code 0; FLAG_UPDATE_CURRENT keeps the extras current.
		builder.setContentIntent(((ApplicationOwnGallery)getApplicationContext()).contentIntent);
		// A fixed NOTIFICATION_ID means each notify replaces the earlier notification instead of
		// adding another.
		notificationManager.notify(NOTIFICATION_ID, builder.build());

	}

	/**
	 * Each call releases the helper built before, then builds a new one and replaces
	 * mExoPlayerHelper, so the lifecycle callbacks below reach the only player left. Autoplay
	 * starts the new item at once.
	 */
	public void playVideo(String vid_path, Bundle savedState){
		if (mExoPlayerHelper != null) {
			mExoPlayerHelper.releasePlayer();
		}
		mExoPlayerHelper = new ExoPlayerHelper.Builder(this, mVideoView)
				.addMuteButton(false, false)
				.setUiControllersVisibility(true)
				.setVideoUrls(vid_path)
				.setExoPlayerEventsListener(this)
				.addSavedInstanceState(savedState)
				.addProgressBarWithColor(getResources().getColor(R.color.colorPrimaryDark))
				.setFullScreenBtnVisible()
				.setMuteBtnVisible()
				.setAutoPlayOn(true)
				.createAndPrepare();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onStart() {
		super.onStart();
		mExoPlayerHelper.onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mExoPlayerHelper.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mExoPlayerHelper.onActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mExoPlayerHelper.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mExoPlayerHelper.onActivityDestroy();
	}


	@Override
	public void onLoadingStatusChanged(boolean isLoading, long totalBufferedDuration, int exoPlayerCaller) {
		Log.d(LOG, "STATUS_CHANGED");
	}

	@Override
	public void onPlayerPlaying(int exoPlayerCaller) {
		Log.d(LOG, "PLAYING");
	}

	@Override
	public void onPlayerPaused(int exoPlayerCaller) {
		Log.d(LOG, "PAUSED");
	}

	@Override
	public void onPlayerBuffering(int exoPlayerCaller) {
		Log.d(LOG, "BUFFERING");
	}

	@Override
	public void onPlayerStateEnded(int exoPlayerCaller) {
		// The logged size comes from the video list, else the audio list, else 0.
		Log.d(LOG, "ENDED: \nPOSITION: "+position+"\nSIZE: "+(videoDetailsArrayList != null ? videoDetailsArrayList.size() : (audioDetailsArrayList != null ? audioDetailsArrayList.size() : 0)));
		// Advancing on end makes the list loop: after the last item, next wraps to item 0.
		next();
	}

	@Override
	public void onPlayerStateIdle(int exoPlayerCaller) {
		Log.d(LOG, "IDLE");
	}

	@Override
	public void onPlayerError(String error) {
		Log.d(LOG, "ERROR");
	}

	@Override
	public void createExoPlayerCalled(boolean alreadyInitialized) {
		Log.d(LOG, "CALLED");
	}

	@Override
	public void releaseExoPlayerCalled() {
		Log.d(LOG, "RELEASE");
	}

	@Override
	public void onVideoResumeDataLoaded(int resumeWindow, long resumePosition, boolean isPlayingAds) {
		Log.d(LOG, "RESUME");
	}

	@Override
	public void onTracksChanged(int qualityLevelPosition, int captionLevelPosition, boolean isSubtitles) {
		Log.d(LOG, "TRACK");
	}

	@Override
	public void onMuteStateChanged(boolean isMuted) {
		Log.d(LOG, "MUTE");
	}

	@Override
	public void onVideoTapped() {
		Log.d(LOG, "TAPPED");
	}

	@Override
	public boolean onPlayBtnTap() {
		Log.d(LOG, "VIDEO_PLAY");
		Log.d(LOG, "SEEK_BAR :"+mExoPlayerHelper.getCurrentPosition());
		// The local player's current position is passed to resumeVideo when play is tapped.
		resumeVideo(mExoPlayerHelper.getCurrentPosition());
		return false;
	}

	@Override
	public boolean onPauseBtnTap() {
		Log.d(LOG, "VIDEO_PAUSE");
		pauseVideo();
		return false;
	}

	@Override
	public void onFullScreenBtnTap() {
		Log.d(LOG, "VIDEO_FULLSCREEN");
		// Only forces landscape; nothing in this activity switches the orientation back.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}


	@Override
	public void onClick(View v) {
		// Views with any other id fall through and nothing happens.
		switch (v.getId()){
			case R.id.stop:
				stop();
				break;
			case R.id.next :
				next();
				break;
			case R.id.previous:
				previous();
				break;
			case R.id.fastforward:
				forward();
				break;
			case R.id.rewind:
				rewind();
				break;
		}
	}

	/**
	 * stopStreaming runs before the helper is told to stop; finish then leads to the normal onStop
	 * and onDestroy, which forward to the same helper again.
	 */
	public void stop(){
		stopStreaming();
		mExoPlayerHelper.onActivityStop();
		finish();
	}

	public void next(){
		position++;
		if(mimeType.equals("video/*")) {
			if (videoDetailsArrayList.size() > position) {
				playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(videoDetailsArrayList.get(position).path).toString(), "video/*");
				playVideo(videoDetailsArrayList.get(position).path, savedState);
			} else {
				position = 0;
				playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(videoDetailsArrayList.get(position).path).toString(), "video/*");
				playVideo(videoDetailsArrayList.get(position).path, savedState);
			}
		}else{
			if (audioDetailsArrayList.size() > position) {
				playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(audioDetailsArrayList.get(position).thisdata).toString(), "audio/*");
				playVideo(audioDetailsArrayList.get(position).thisdata, savedState);
			} else {
				position = 0;
				playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(audioDetailsArrayList.get(position).thisdata).toString(), "audio/*");
				playVideo(audioDetailsArrayList.get(position).thisdata, savedState);
			}
		}
	}

	/**
	 * At 0 the position stays 0 and the first item replays; unlike next, there is no wrap to the
	 * end.
	 */
	public void previous(){
		if(position != 0){
			position --;
		}else {
			position = 0;
		}

		if(mimeType.equals("video/*")) {
			playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(videoDetailsArrayList.get(position).path).toString(), "video/*");
			playVideo(videoDetailsArrayList.get(position).path, savedState);
		}else{
			playMediaFiles(Utils.getIpAddress(getApplicationContext()) + ":" + AndroidHTTPServer.PORT + Uri.parse(audioDetailsArrayList.get(position).thisdata).toString(), "audio/*");
			playVideo(audioDetailsArrayList.get(position).thisdata, savedState);
		}
	}

	public void forward(){
		// The cast target gets the position read before the local seek and moves 15 seconds from
		// it, as the local player then does within the current window.
		forwardVideo(mExoPlayerHelper.getCurrentPosition());
		mExoPlayerHelper.seekTo(mExoPlayerHelper.getCurrentWindowIndex(),(mExoPlayerHelper.getCurrentPosition()+15000));
	}

	public void rewind(){
		// Mirror of forward: both move 15 seconds back from the same position, and not before 0.
		rewindVideo(mExoPlayerHelper.getCurrentPosition());
		mExoPlayerHelper.seekTo(mExoPlayerHelper.getCurrentWindowIndex(),Math.max(0, mExoPlayerHelper.getCurrentPosition()-15000));
	}

}
