/*
 * Repeats BaseActivity's creation steps for fragment-based screens: it prepares the sound helper,
 * initializes the update tag and logo state, and starts UpdateDownloadService on every onCreate.
 * It also declares MyISceneListener, with voice init and release calls, and a protected field
 * where a subclass can hold one. This class only stores that field.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvirel.edu.lexue.frontend.service.UpdateDownloadService;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;

public class BaseFragmentActivity extends FragmentActivity {
	protected MyISceneListener myISceneListener;
	
	public interface MyISceneListener{
		public void initVoice();
		public void releaseVoice();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//init the sound effect
		SoundUtil.getInstance(this);
		
		GlobalMethod.initUpdateTagAndCollboratLogoIndext(this);
		Intent intent = new Intent(this, UpdateDownloadService.class);  
	    startService(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	
}
