/*
 * Builds a toast from a custom inflated layout, centered on screen, whose message lives in its own
 * TextView; the constructors and both setText overloads write to that TextView.
 */
package com.lorvirel.edu.tvplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.tvplayer.R;

@SuppressLint("InflateParams")
public class CommonToast extends Toast{

	private Context mContext;
	private TextView   msgtv;
	
	public CommonToast(Context context) {
		super(context);
		this.mContext = context;
		setupViews();
	}
	
	public CommonToast(Context context,String msg) {
		super(context);
		this.mContext = context;
		setupViews();
		msgtv.setText(msg);
	}
	
	public CommonToast(Context context,int msgId) {
		super(context);
		this.mContext = context;
		setupViews();
		msgtv.setText(context.getResources().getString(msgId));
	}

	private void setupViews() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent because a toast view has none until shown, which is why
		// InflateParams is suppressed.
		View layout = inflater.inflate(R.layout.edu_tvplayer_toast, null);
		setView(layout);
		setGravity(Gravity.CENTER, 0, 0);
		msgtv = (TextView) layout.findViewById(R.id.edu_tvplayer_toast_msg);
	}
	
	public void setText(String msg) {
		msgtv.setText(msg);
	}

	/**
	 * Overridden so a resource id also goes to the custom TextView instead of the base Toast text.
	 */
	@Override
	public void setText(int resId) {
		msgtv.setText(resId);
	}
}
