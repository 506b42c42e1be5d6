/*
 * Plays a short focus-move sound through one SoundPool, at a volume scaled to the current music
 * volume. playSound only schedules a message 50 ms ahead and drops any pending one, so a burst of
 * calls within 50 ms plays the sound once. The handler then stops the previous stream before
 * starting a new one. getEmptyFocusListener returns one cached listener built by FocusedSoundProxy
 * around a listener that does nothing.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvirel.edu.lexue.frontend.FocusedSoundProxy;
import com.lorvirel.edu.lexue.frontend.dizi.R;

/**
 * 播放焦点移动音效
 */
public class SoundUtil {
	
	// 单例：延时加载，双重判断
	
	private static SoundUtil mSoundUtil = null;

	/**
	 * The application context of the first call is kept for the life of the singleton, so an
	 * Activity passed in is not held after it is destroyed.
	 */
	private SoundUtil(Context context) {
		mContext = context.getApplicationContext();
		initSound();
	}
	
	/**
	 * Later calls ignore their context argument, since the instance built first is returned.
	 */
	public static SoundUtil getInstance (Context context) {
		if (mSoundUtil == null) {
			synchronized (SoundUtil.class) {
				if (mSoundUtil == null) {
					mSoundUtil = new SoundUtil (context);
				}
			}
		}
		return mSoundUtil;
	}
	
	private Context mContext = null;
	private SoundPool sp = null;
	private AudioManager am = null;
	private View.OnFocusChangeListener mOnFocusChangeListener = null;
	private int proStreamID = 0;
	
	/** 用于切换是否播放移动音效 */
	public boolean isPlaySound = true;
	
	/**
	 * 初始化音效
	 */
	private void initSound(){
		// Sample id 1, used by play in mHandler, relies on this being the only sound loaded into
		// the pool.
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// 构建SoundPool对象
		sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		// 添加音效
		sp.load(mContext, R.raw.fouced_sound, 5);
	}
	
	/**
	 * 播放音效
	 */
	public void playSound () {
		// When isPlaySound is false, nothing is queued and any pending play still runs.
		if (isPlaySound) {
			mHandler.removeMessages(MESSAGE_PLAY_SOUND);
			mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_SOUND, 50);
		}
	}

	
	private static final int MESSAGE_PLAY_SOUND = 0x90;
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_PLAY_SOUND:
				// 取当前音量与最大音量之比作为默认（即左右声道大小为默认情况）音量大小
				float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Example: music volume 6 of a maximum of 15 gives 0.4 for both channels.
				float volumnRatio = volumnCurrent / audioMaxVolumn;
				// Stopping the previous stream keeps quick focus moves from overlapping sounds.
				sp.stop(proStreamID);
				// 第一个参数为音效，第二个参数为左声道音量大小，第三个参数为右声道音量大小，第四个参数为优先级，
				// 第五个参数为播放是否循环(0为不循环，-1为循环)，第六个参数为播放速度（ 1 为正常速度）
				// 但返回值:非零 成功;0 错误;
				proStreamID = sp.play(1, volumnRatio, volumnRatio, 1, 0, 1);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 传入的context需要是Activity
	 * 只是为了用FocusProxy，不是为了得到EmptyFocusListener
	 */
	public View.OnFocusChangeListener getEmptyFocusListener() {
		// The proxy always receives mContext, which is the application context, whatever context
		// the singleton was created with.
		if (mOnFocusChangeListener == null) {
			mOnFocusChangeListener = (View.OnFocusChangeListener) new FocusedSoundProxy()
					.bind(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
						}
					}, mContext);
		}
		return mOnFocusChangeListener;
	}

}
