/*
 * Shows a buffering dialog with a frame animation, a buffer percentage and a load rate. Views are
 * looked up only in onCreate, which runs on the first show, so until then the setters do nothing
 * and show cannot reset the percent. onStart restarts the animation each time the dialog appears,
 * while dismiss and cancel stop it.
 */
package com.lorvirel.edu.tvplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {
	private static final String TAG = LoadingDialog.class.getSimpleName();
	private Context mContext;
	private ImageView rocketImage;
	private AnimationDrawable rocketAnimation;
	private TextView bufferPercent;
	private TextView loadingRate;
	
	public LoadingDialog(Context context) {
		super(context, R.style.edu_tvplayer_Loading_Dialog);
		this.mContext = context;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log_TvPlayer.d(TAG, "Oncreate");
		setContentView(R.layout.edu_tvplayer_loading_dialog);
		rocketImage = (ImageView) findViewById(R.id.edu_tvplayer_animimage);
		// The image's background must be an AnimationDrawable, otherwise this cast throws.
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		bufferPercent = (TextView) findViewById(R.id.edu_tvplayer_Buffer_percent);
		loadingRate = (TextView) findViewById(R.id.edu_tvplayer_loading_rate);
	}
	
	@Override
	protected void onStart() {
		rocketAnimation.start();
		super.onStart();
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog and consumes the key; any other key returns false and is left
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * 显示当前加载速率
	 * @param rate 当前速率 单位kb
	 */
	public void setLoadingRate(int rate){
		if(loadingRate != null){
			loadingRate.setText(rate+" /KB");
		}
	}

	/**
	 * 显示当前加载百分比 如果大于100 默认为100
	 * @param percent
	 */
	public void setBufferPercent(int percent){
		if(bufferPercent != null){
			// Clamps only the top: 130 shows "100 %", while a negative value is shown as is.
			if (percent > 100) {
				percent = 100;
			}
			bufferPercent.setText(percent + " %");
		}
	}
	
	@Override
	public void show() {
		if (bufferPercent != null) {
			bufferPercent.setText("0 %");
		}
		try {
			super.show();
		} catch (Exception e) {
			Log_TvPlayer.e("ErrorDialog", e.toString());
		}

	}
	
	@Override
	public void dismiss() {
		if (bufferPercent != null) {
			// Shows 100 % just before closing, matching the 0 % that show sets.
			bufferPercent.setText("100 %");
		}
		// rocketAnimation is null until onCreate has run, i.e. until the dialog was first shown.
		if (rocketAnimation != null) {
			rocketAnimation.stop();
		}
		try {
			super.dismiss();
		} catch (Exception e) {
			Log_TvPlayer.e("ErrorDialog", e.toString());
		}
	}
	
	@Override
	public void cancel() {
		// Stops the animation only if onCreate has run and the animation is still running.
		if(rocketAnimation != null && rocketAnimation.isRunning()){
			rocketAnimation.stop();
		}
		super.cancel();
	}
}
