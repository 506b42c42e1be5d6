/*
 * Shows a themed modal message with OK and cancel buttons. The layout and its three views are
 * bound in the constructor. setShowMessage only stores a string, which show pushes into the
 * TextView. Both show and dismiss log any exception instead of passing it on. Callers reach the
 * buttons through the public fields or getters to attach their own listeners.
 */
package com.lorvirel.edu.tvplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener{
	
	public Button positivism;
	public Button cancel;
	public TextView message;
	private Context mContext;
	private String showMessage;
	/**
	 * Binds the views here rather than in onCreate, so the buttons exist right after construction
	 * and listeners can be set before the first show.
	 */
	public CommonDialog(Context context) {
		super(context, R.style.edu_tvplayer_CommonDialog);
		this.mContext = context;
		init();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public Button getPositivism() {
		return positivism;
	}

	public Button getCancel() {
		return cancel;
	}

	public void init(){
		setContentView(R.layout.edu_tvplayer_common_dialog);
    	positivism = (Button) findViewById(R.id.edu_tvplayer_common_dialog_button_ok);
    	cancel = (Button) findViewById(R.id.edu_tvplayer_common_dialog_button_cancel);
    	message = (TextView) findViewById(R.id.edu_tvplayer_common_dialog_message);
	}
	
	@Override
	public void onClick(View v) {
		if(cancel == v){
			dismiss();
		}
	}
	
	/**
	 * Only stores the text; a dialog already on screen keeps its old message until show is called
	 * again.
	 */
	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}
	
	public void setShowMessage(int id){
		setShowMessage(mContext.getString(id));
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Log_TvPlayer.e("ErrorDialog", e.toString());
		}
	}
	
	@Override
	public void show() {
		try {
			if(message!=null){
				message.setText(showMessage);
			}
			super.show();
		} catch (Exception e) {
			Log_TvPlayer.e("ErrorDialog", e.toString());
		}
	}
}
