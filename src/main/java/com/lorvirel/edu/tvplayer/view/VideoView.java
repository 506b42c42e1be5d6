/*
 * Plays one media source on a Vitamio MediaPlayer and shows it on this SurfaceView. setVideoPath
 * records the path, and openVideo replaces any earlier player, registers internal listeners and
 * starts prepareAsync. Those listeners update mCurrentState and the buffering flag before passing
 * each event to the listener the caller set. start and seekTo calls made before preparation are
 * stored in mStartWhenPrepared and mSeekWhenPrepared and applied in onPrepared. The surface
 * callback releases the player when the surface goes, remembering the position, and reopens the
 * saved path when it returns.
 */
package com.lorvirel.edu.tvplayer.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * 视频播放控件：在 Vitamio 的 MediaPlayer 上播放，画面画在本 SurfaceView 上。
 * A source is prepared as soon as it is set, without waiting for the surface; the surface is
 * attached to the player whenever it exists.
 */
public class VideoView extends SurfaceView {
	private static final String TAG = VideoView.class.getSimpleName();

	/**
	 * 画面拉伸铺满控件；其它布局方式保持画面比例放进控件
	 */
	public static final int VIDEO_LAYOUT_STRETCH = 2;

	/**
	 * The values are ordered: isInPlaybackState treats every state from STATE_PREPARED upward as
	 * usable, so any new state must keep that order.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	private String mPath;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private int mCurrentState = STATE_IDLE;
	/*
	 * 准备完成前调用了start，准备好后开始播放
	 */
	private boolean mStartWhenPrepared = false;
	/**
	 * A pending seek in milliseconds, applied in onPrepared only when it is above 0 and then
	 * cleared.
	 */
	private long mSeekWhenPrepared = 0;
	private boolean mBuffering = false;

	/**
	 * Defaults to stretching, so the ratio logic in onMeasure runs only after setVideoLayout picks
	 * another layout.
	 */
	private int mVideoLayout = VIDEO_LAYOUT_STRETCH;
	private float mAspectRatio = 0;
	/**
	 * Set from the player in onPrepared and 0 before that, so until then onMeasure has no video
	 * ratio to fall back on.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	private void initVideoView() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * 画面布局
	 * @param layout VIDEO_LAYOUT_STRETCH 铺满，其它保持比例
	 * @param aspectRatio 画面宽高比，不大于0.01时用视频自身的宽高比
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 gives the parent's size for exact or at-most specs
		// and 0 for unspecified ones, in which case the ratio step is skipped.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		float ratio = mAspectRatio;
		// With no ratio set, a 1920x1080 video gives 1920/1080, about 1.78.
		if (ratio <= 0.01f && mVideoWidth > 0 && mVideoHeight > 0) {
			ratio = (float) mVideoWidth / mVideoHeight;
		}
		// Keeping the ratio shrinks one side; e.g. 1280x720 with ratio 4:3 gives 960x720.
		if (mVideoLayout != VIDEO_LAYOUT_STRETCH && ratio > 0.01f && width > 0 && height > 0) {
			if (width > height * ratio) {
				width = (int) (height * ratio);
			} else {
				// In this branch, a 720x1280 space with ratio 16/9 keeps width 720 and gets height
				// 720/1.78, about 405.
				height = (int) (width / ratio);
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 色彩格式：0 为 RGB565，其它为 RGBA8888
	 */
	public void setVideoChroma(int chroma) {
		getHolder().setFormat(chroma == 0 ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
	}

	/**
	 * android.media.MediaPlayer 自行管理缓冲区，没有这项设置
	 */
	public void setBufferSize(int bufferSize) {
	}

	/**
	 * android.media.MediaPlayer 按视频本身解码，没有画质这项设置
	 */
	public void setVideoQuality(int quality) {
	}

	/**
	 * 设置播放地址并开始异步准备，准备好后回调OnPreparedListener
	 */
	public void setVideoPath(String path) {
		mPath = path;
		// A new path starts from the beginning, so any seek saved for the previous source is
		// dropped.
		mSeekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		// Releases the previous player first, so this view holds at most one MediaPlayer and its
		// state is reset to idle.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		try {
			mMediaPlayer.setDataSource(mPath);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException e) {
			Log_TvPlayer.e(TAG, "Unable to open " + mPath + ": " + e);
			// 和异步出错一样从主线程回调，调用方在setVideoPath之后设置的监听也能收到
			final MediaPlayer mp = mMediaPlayer;
			// The player is captured now because mMediaPlayer may be replaced before the post
			// runs; until then, mCurrentState stays STATE_IDLE.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mErrorListener.onError(mp, 1, 0);//MEDIA_ERROR_UNKNOWN
				}
			});
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
		mBuffering = false;
	}

	private boolean isInPlaybackState() {
		// True for prepared, playing, paused and completed; false for error, idle and preparing,
		// or when there is no player.
		return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
	}

	/**
	 * 已打开播放地址且没有出错
	 */
	public boolean isValid() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR;
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	public void start() {
		if (isInPlaybackState()) {
			// 已在播放时不再调用，播放器不会因此从头计时
			if (mCurrentState != STATE_PLAYING) {
				mMediaPlayer.start();
				mCurrentState = STATE_PLAYING;
			}
		} else {
			// Not yet prepared: the request is remembered, and onPrepared calls start again once
			// the state allows it.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		// Clearing the pending flag makes a pause before preparation cancel an earlier start
		// request.
		mStartWhenPrepared = false;
		if (isInPlaybackState() && mCurrentState == STATE_PLAYING) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
	}

	/**
	 * 跳转到指定毫秒；还没准备好时，准备好后再跳转
	 */
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * 总时长（毫秒），没准备好时为0
	 */
	public long getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	/**
	 * 当前播放位置（毫秒），没准备好时为0
	 */
	public long getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void stopPlayback() {
		// Clearing mPath stops surfaceCreated from reopening this source later.
		mPath = null;
		mStartWhenPrepared = false;
		release();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The state is set to prepared first, so the start call below and the caller's
			// listener find a playable player.
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
			if (mSeekWhenPrepared > 0) {
				mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			// The caller's listener runs after any pending seek is issued and before any pending
			// start.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mStartWhenPrepared) {
				mStartWhenPrepared = false;
				start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log_TvPlayer.e(TAG, "onError: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mStartWhenPrepared = false;
			mBuffering = false;
			// Returns the caller's result when a listener is set, and otherwise true to mark the
			// error handled.
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Buffering start and end events toggle mBuffering, which isBuffering reports; with no
			// caller listener, the event is reported as unhandled.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mBuffering = true;
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mBuffering = false;
			}
			if (mOnInfoListener != null) {
				return mOnInfoListener.onInfo(mp, what, extra);
			}
			return false;
		}
	};

	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			} else if (mPath != null) {
				// 界面回来时重新打开，从离开时的位置（或其间seekTo的位置）接着准备
				openVideo();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				// 界面离开时释放播放器，记下播放位置
				if (isInPlaybackState()) {
					// Only a player that is at least prepared has a position worth saving; while
					// it is still preparing, any earlier pending seek is kept. mStartWhenPrepared
					// is not set here, so after reopening, playback resumes only if start is
					// called again or was still pending.
					mSeekWhenPrepared = getCurrentPosition();
				}
				release();
			}
		}
	};
}
