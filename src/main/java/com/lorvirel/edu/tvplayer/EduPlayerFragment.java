/*
 * Fragment hosting a Vitamio VideoView with a seek bar, duration and elapsed-time labels and a
 * buffering overlay. onCreateView inflates and binds the views, then initVideoView sets up the
 * player and its callbacks. setPlayUrl needs mVideoView, which is assigned in onCreateView. Once
 * prepared, playback starts and a self-repeating handler message refreshes progress every 100 ms
 * until onDestroy removes it. playOrPause toggles playback based on isPaused, so callbacks set
 * isPaused to the opposite of the state they want before calling it.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.tvplayer.util.CommonUtil;
import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;
import com.lorvirel.edu.tvplayer.view.MarqueeTextView;
import com.lorvirel.edu.tvplayer.view.VideoView;

import io.vov.vitamio.MediaPlayer;

public class EduPlayerFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = EduPlayerFragment.class.getSimpleName();

    /**
     * Handler message codes; only PROGRESS_CHANGED is acted on below.
     */
    private static class Message {
        public static final int HIDE_CONTROLER = 0;
        public static final int PROGRESS_CHANGED = 1;
        public static final int HIDE_TIMELAYOUT = 2;
    }
    
	private VideoView mVideoView;
	/**
	 * True once playOrPause has paused playback; playOrPause flips it.
	 */
	private boolean isPaused = false;
	private MarqueeTextView mTvMediaName = null;
	private TextView mTvDurationTime = null;
	private TextView mTvPlayedTime = null;
	private SeekBar mSeekBar = null;
	
	private ImageButton mBtnPrevious = null;
	private ImageButton mBtnPlay = null;
	private ImageButton mBtnNext = null;
	private ImageButton mBtnPlayList = null;
	private ViewGroup mLoadingLayout = null;
	private TextView mBufferPercent = null;
	/**
	 * Last playback position in milliseconds, read by updateProgress.
	 */
	private long mPlayedTime;
	
	private Handler mHandler = new Handler() {
	    @Override
	    public void dispatchMessage(android.os.Message msg) {
	        switch (msg.what) {
            case EduPlayerFragment.Message.PROGRESS_CHANGED:
                updateProgress();

                // Re-posts itself, making a 100 ms refresh loop that runs until onDestroy removes
                // pending messages.
                mHandler.sendEmptyMessageDelayed(EduPlayerFragment.Message.PROGRESS_CHANGED, 100);
                break;
            default:
                break;
	        }
	        super.dispatchMessage(msg);
	    }

	};

	View fragmentView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentView = inflater.inflate(R.layout.edu_tvplayer_videoplayer_fragment, container, false);
		
		mVideoView = (VideoView) fragmentView.findViewById(R.id.edu_tvplayer_videoview);
		mTvMediaName = (MarqueeTextView) fragmentView.findViewById(R.id.edu_tvplayer_mediaName);
		mTvDurationTime = (TextView) fragmentView.findViewById(R.id.edu_tvplayer_endTime);
		mTvPlayedTime = (TextView) fragmentView.findViewById(R.id.edu_tvplayer_startTime);
		mSeekBar = (SeekBar) fragmentView.findViewById(R.id.edu_tvplayer_seekbar_process);
		
		mBtnNext = (ImageButton) fragmentView.findViewById(R.id.edu_tvplayer_imgbtn_next);
		mBtnPrevious = (ImageButton) fragmentView.findViewById(R.id.edu_tvplayer_imgbtn_pre);
		mBtnPlay = (ImageButton) fragmentView.findViewById(R.id.edu_tvplayer_imgbtn_play);
		mBtnPlayList = (ImageButton) fragmentView.findViewById(R.id.edu_tvplayer_imgbtn_list);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log_TvPlayer.i(TAG, "OnSeekBarChangeListener...onStopTrackingTouch");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log_TvPlayer.i(TAG, "OnSeekBarChangeListener...onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    Log_TvPlayer.i(TAG, "OnSeekBarChangeListener...onProgressChanged...progress"+progress);
                    // Seek bar max and progress are both milliseconds (set in updateProgress), so
                    // progress goes to seekTo as is; only user moves seek, not the periodic
                    // updates.
                    mVideoView.seekTo(progress);
                }
            }
        });
		
		mBtnPlayList.setOnClickListener(this);
		mLoadingLayout = (ViewGroup) fragmentView.findViewById(R.id.edu_tvplayer_loading_layout);
		mBufferPercent = (TextView) mLoadingLayout.findViewById(R.id.edu_tvplayer_Buffer_percent);
		
		initVideoView();
		return fragmentView;
	}
	
	private void initVideoView() {
	    mVideoView.setFocusable(false);
		mVideoView.setVideoLayout(4, 0.01F);
		mVideoView.setVideoChroma(0);
		// 256*1024 = 262144.
		mVideoView.setBufferSize(256*1024);//缓冲区设置
		mVideoView.setVideoQuality(16);
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing isPaused first makes playOrPause take its pause branch, so a finished
                // video ends paused.
                isPaused = false;
                playOrPause();
            }
        });
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mVideoView != null) {
                    isPaused = false;
                    playOrPause();
                }
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
		
		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
        
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The percent text is only written while the loading overlay is shown.
                if (null != mLoadingLayout && mLoadingLayout.isShown()) {
                    if(mBufferPercent != null) {
                        mBufferPercent.setText(percent+ " %");
                    }
                }
            }
        });
		
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:                          
                        // Buffering start: isPaused false forces a pause before the overlay
                        // appears; isNetable shows a toast when no network is available.
                        isPaused = false;
                        playOrPause();
                        showLoading();
                        if (!isNetable()) {
                         
                        } 
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // Buffering end: isPaused true makes playOrPause resume, then the overlay
                        // is hidden.
                        isPaused = true;
                        playOrPause();
                        hideLoading();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
		
		mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            	   
            }
        });
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoView.setFocusable(false);
                mVideoView.start();
                isPaused = false;
                // Starts the 100 ms progress loop handled in mHandler.
                mHandler.sendEmptyMessage(Message.PROGRESS_CHANGED); //开始message回调 更新进度条
            }
        });
		
	}
	
	public void setPlayUrl(String url) {
	    mVideoView.setVideoPath(url);
	}
	
	private void playOrPause() {
        // Does nothing unless the player is valid; when paused it resumes and sets the pause
        // selector, otherwise it pauses and sets the play selector.
        if (null != mVideoView && mVideoView.isValid()) {
            if (isPaused) {
                mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_pause_selector);
                mVideoView.start();
                isPaused = false;
            } else {
                mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_play_selector);
                mVideoView.pause();
                isPaused = true;
            }
        }
    }
	
	private void updateProgress() {
		String result = "";
		long time = 0;
		long minute = 0;
		long hour = 0;
		long second = 0;
		if (mVideoView != null) {
			time = mVideoView.getDuration();
			// Duration in milliseconds becomes the seek bar max, the same unit used for progress
			// below.
			mSeekBar.setMax((int)time);
			// Example: 3725000 ms gives 3725 s, minute 62, hour 1, second 5, minute 2, shown as
			// 01:02:05; under an hour only mm:ss is shown.
			time /= 1000;
			minute = (time / 60);
			hour = (minute / 60);
			second = time % 60;
			minute %= 60;
			if (hour > 0) {
				result = String.format("%02d:%02d:%02d", hour, minute, second);
			} else {
				result = String.format("%02d:%02d", minute, second);
			}
			 mTvDurationTime.setText(result);
			
			 time = mVideoView.getCurrentPosition();
			 mPlayedTime = time;
			 mSeekBar.setProgress((int)mPlayedTime);
			 time /= 1000;
			 minute = (time / 60);
			 hour = (minute / 60);
			 second = time % 60;
			 minute %= 60;
			 if (hour > 0) {
			    result = String.format("%02d:%02d:%02d", hour, minute, second);
			 } else {
			     result = String.format("%02d:%02d", minute, second);
			 }
			 mTvPlayedTime.setText(result);
		}
	}
	
	private void showLoading() {
        // isShown also needs every ancestor visible, not just this layout's own flag.
        if(null != mLoadingLayout && !mLoadingLayout.isShown()) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if(null != mLoadingLayout && mLoadingLayout.isShown()) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
    
    private boolean isNetable() {
        // True when CommonUtil reports a network; otherwise a short error toast is shown and false
        // returned.
        if (CommonUtil.isNetworkAvailable(getActivity())) {
            return true;
        }
        Toast.makeText(getActivity(), R.string.edu_tvplayer_msg_error_net, Toast.LENGTH_SHORT).show();
        return false;
    }
	
	@Override
	public void onDestroy() {
	    // Stops the progress loop before the player is stopped, so updateProgress no longer runs
	    // on it.
	    mHandler.removeMessages(Message.PROGRESS_CHANGED);
	    if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
	    super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
	     if (v.getId() == R.id.edu_tvplayer_imgbtn_list) {
	     
         } else if (v.getId() == R.id.edu_tvplayer_imgbtn_play){
            
         } 
	}
	
}
