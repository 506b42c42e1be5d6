/*
 * Plays a list of videos full screen under remote-key control, with three popups: a control bar, a
 * seek-time panel and a paged playlist menu with a recommendation area. Launch extras supply the
 * list, the start index and optional play-history details. playPosition loads a video; the Vitamio
 * listeners then handle buffering, start, errors and completion. A Handler loop posts
 * PROGRESS_CHANGED every 200 ms to refresh both seek bars and time labels. The isPaused flag is
 * shared by every path: callers often set it to the opposite of the state they want and then call
 * playOrPause, which flips it. Past 30 seconds of a video, progress updates post a play-history
 * record, and on leaving, the index and position are set as the activity result.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.adapter.CommonAdapter;
import com.lorvirel.edu.tvplayer.adapter.PlayListAdapter;
import com.lorvirel.edu.tvplayer.adapter.RecommendAdapter;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.util.AsyncTaskUtil;
import com.lorvirel.edu.tvplayer.util.CommonUtil;
import com.lorvirel.edu.tvplayer.util.ImageDownloader;
import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;
import com.lorvirel.edu.tvplayer.view.CommonDialog;
import com.lorvirel.edu.tvplayer.view.CommonToast;
import com.lorvirel.edu.tvplayer.view.LoadingDialog;
import com.lorvirel.edu.tvplayer.view.MarqueeTextView;
import com.lorvirel.edu.tvplayer.view.VideoView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EduPlayerActivity extends Activity implements View.OnClickListener,CommonAdapter.PageListener,View.OnFocusChangeListener{
	
	private final static String TAG = EduPlayerActivity.class.getSimpleName();
	/**
	 * Filled by getScreenSize in onCreate; screenHeight is later used to place the playlist menu
	 * popup.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int mControlViewHeight = 0;
    /**
     * Delay in milliseconds (10 000) before a queued HIDE_CONTROLER message closes the control
     * bar; every place that restarts the auto-hide countdown uses it.
     */
    private static int HIDE_CONTROLER_TIME = 10*1000;
    
    /*
     * 以下的一下变量专为上报历史记录所生
     */
    public static final int  VERSIONS_VALUE_DOMY = 0;
    
    /**
     * versions codes 0, 2 and 3 each pick one upload URL in uploadPlayHistory; the default of -1
     * turns history posting off even when isUploadHistory is true.
     */
    public static final int  VERSIONS_VALUE_2DOT0 = 2;
    
    public static final int  VERSIONS_VALUE_3DOT0 = 3;
    
    private boolean isUploadHistory = false;//是否需要上报播放历史记录
    
    private int versions = -1;//当前版本  默认为-1
    
    private String classId;//班级ID
    
    private String className;//班级名称
    
    private String classKeyId;
    
    private String clientCode;
    
    private String huanId;//用户编号
    
    private String pid;
    
    private String pname;
    
    private String mUploadHistoryUrl_domy = "http://a.history.example/eduInterface/tk_savePlayHistory.ws";
    
    private String mUploadHistoryUrl2 = "http://b.history.example/interface2/tk_savePlayHistory.ws";
    
    private String mUploadHistoryUrl3 = "http://c.history.example/tk_savePlayHistory.ws";
    
    /**
     * Ids of videos whose history post is in flight or was accepted; the post callback removes an
     * id again when the server reply is not "0", so a later progress tick can retry.
     */
    private List<String> mUploadedHistoryList = new ArrayList<String>();//已上报的历史记录

    private static final int UPLOAD_PLAY_HISTORY_MAX_COUNT = 3;//对于一个视频上报的最大次数

    /**
     * Number of posts already attempted per video id, which caps how many retries the removal
     * above can cause.
     */
    private Map<String, Integer> mUploadPlayHistoryCountMap = new HashMap<String, Integer>();
    
	private MarqueeTextView mTvMediaName = null;
	private TextView mTvDurationTime  = null;
	private TextView mTvPlayedTime  = null;
	private SeekBar mSeekBar  = null;
	/**
	 * Last position in milliseconds, written by updateProgress and by the key-seek commit methods,
	 * and copied into mPlayedTime2 by onPause.
	 */
	private long mPlayedTime;
	/*
	 * 专为onRestart恢复播放位置用
	 */
	private long mPlayedTime2;
	/**
	 * True while playback is paused. updateProgress does nothing while it is true, so the seek
	 * bars and time labels freeze.
	 */
	private boolean isPaused = false;
	
	private VideoView mVideoView = null;
	private View mControlView = null;
	private PopupWindow mControlerPopupWindow=null;
	
	private ImageButton mBtnPlay;
	private ImageButton mBtnPrevious;
	private ImageButton mBtnNext;
	private ImageButton mBtnPlayList;
	
	private ImageButton mMenuBtnPrev;
	private ImageButton mMenuBtnNext;
	private ListView mMenuVideoList;
	private Button mMenuBtnBack;
	private View mMenuView;
	private PopupWindow mMenuPopupWindow = null;
	
	private ImageView mMenuGuessFaveIcon;
	private ImageView mMenuGuessFaveImg;
	private GridView mMenuGuessFaveGridView;
	private ImageView mMenuGuessFaveAdImg;
	
	/*
     * 快进和快退界面控件
     */
    private View mTimeLayout = null;//信息提示面板
    private PopupWindow mTimeLayoutPopupWindow = null;
    
    private TextView mTvDurationTime2= null;
    private TextView mTvPlayedTime2 = null;
    private SeekBar mSeekBar2 = null;
    
	/*
     * 缓冲提示辅助
     */
    private LoadingDialog mLoadingDialog = null;
    private CommonDialog mCommonDialog = null;
    private ImageView videoview_img;
    private CommonToast mCommonToast = null;
	
	private List<MediaBean> mPlayList = null;
	private List<RecommendBean> mRecommendList = null;
	/**
	 * Index into mPlayList of the current video, taken from the playIndex extra and then changed
	 * only by playPosition once the video passes its purchase check.
	 */
	private int mPosition;
	
	private PlayListAdapter mPlayListAdapter = null;
	private RecommendAdapter mRecommendAdapter = null;
	
	/*
	 * 屏幕是否关闭过
	 */
	private boolean mIsACTION_SCREEN = false;
	private ScreenActionReceiver mScreenActionReceiver = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log_TvPlayer.i(TAG, " onCreate...");
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCommonToast = new CommonToast(this);
        // If the Vitamio library check fails, onCreate ends here with no layout and no views, and
        // later lifecycle methods rely on their null checks on mVideoView and mBtnPlay.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        // getBundleData returns false for a missing or empty playlist; the activity then shows a
        // toast and closes without building any UI.
        if(!getBundleData()){
        	mCommonToast.setText(R.string.edu_tvplayer_msg_nodata_videolist);
        	mCommonToast.show();
        	finish();
        	return;
        }
        setContentView(R.layout.edu_tvplayer_activity_videoview);
        getScreenSize();
        mCommonDialog = new CommonDialog(this);
        mLoadingDialog = new LoadingDialog(this);
        // Shown before the first video loads; buffering end, errors, going offline or a purchase
        // prompt dismiss it.
        mLoadingDialog.show();
        mVideoView = (VideoView) findViewById(R.id.edu_tvplayer_videoview);
        videoview_img=(ImageView) findViewById(R.id.edu_tvplayer_videoview_img);
        mScreenActionReceiver=new ScreenActionReceiver(this);
        mScreenActionReceiver.registerScreenActionReceiver();
        
        // Order matters: initControlView and initTimeLayout create the buttons, labels and both
        // seek bars that updateProgress writes, and initMenuList creates the adapter that
        // playPosition updates, so initVideoView, which starts the first video, must run last.
        initControlView();
        showControler();
        initTimeLayout();
        initMenuList();
        initVideoView();
    }

	/*
     * 从后台返回时，跳转到离开前记录的播放位置
     */
    @Override
    protected void onRestart() {
        Log_TvPlayer.i(TAG, "onRestart...mPlayedTime2＝＝" + mPlayedTime2);
        // Skipped when the screen was switched off, because onResume then shows the controls
        // instead of resuming.
        if(!mIsACTION_SCREEN&&mPlayedTime2>0&&mVideoView!=null){
        	Log_TvPlayer.i(TAG, "mVideoView.seekTo>>>>>>>" + mPlayedTime2);
            mVideoView.seekTo(mPlayedTime2);
            // onResume resumes playback only if isPaused is true. onPause left it true, so onResume
            // carries on from the seek position.
            isPaused=true;
        }
        super.onRestart();
    }
    
    /*
     * 屏幕重新点亮时显示控制面板；否则恢复暂停中的播放
     */
    @Override
    protected void onResume() {
        Log_TvPlayer.i(TAG, "onResume...");
        // The receiver sets this flag on screen off; it is cleared here so that only the first
        // resume after the screen comes back takes this branch.
        if(mIsACTION_SCREEN){
        	mIsACTION_SCREEN=false;
        	showControler();
	        /*
	         * 一秒后取消控制面板的自动隐藏
	         */
        	Timer timer = new Timer();
    		TimerTask timerTask = new TimerTask() {
    			
    			@Override
    			public void run() {
    				/*
                     * 在UI线程中移除隐藏控制面板的消息
                     */
    				runOnUiThread(new Runnable() {
						public void run() {
							mHandler.removeMessages(Message.HIDE_CONTROLER);
						}
    				});
    			}
    		};
    		timer.schedule(timerTask, 1000);
        } else {
        	// onPause sets isPaused through playOrPause, so with isPaused true playOrPause starts
        	// playback again.
        	if(mVideoView!=null&&isPaused){
		        /*
		         * 恢复视频播放
		         */
		        playOrPause();
		        hideControler();
			}
        }
        super.onResume();
    }

    /*
     * 离开页面时暂停播放并记录播放位置
     */
    @Override
    protected void onPause() {
        Log_TvPlayer.i(TAG, "onPause...");
        // Only a valid video that is playing is paused; the mBtnPlay check covers an onCreate that
        // stopped before building the controls.
        if (mVideoView != null && mVideoView.isValid() && !isPaused && mBtnPlay != null) {
        	playOrPause();
        	showControler();
            // mPlayedTime stops changing once paused, because updateProgress skips while isPaused
            // is true, so this copy is the position onRestart seeks back to.
            mPlayedTime2 = mPlayedTime;
        }
        super.onPause();
    }
	
	/*
     * 初始化视频播放器
     */
    private void initVideoView() {
        // Player settings passed straight to Vitamio before the first video path is set; the
        // buffer size is 512 × 1024 = 524 288 bytes.
        mVideoView.setVideoChroma(0);
        mVideoView.setBufferSize(512 * 1024);
        mVideoView.setVideoQuality(16);
        // Starts the video at the playIndex extra; the listeners below are installed right after,
        // before preparation finishes and onPrepared fires.
        playPosition(mPosition);
        
     // 视频播放结束的回调
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	// Forcing isPaused false makes playOrPause pause, so the button shows the play
            	// icon and isPaused ends up true.
            	isPaused = false;
            	playOrPause();
            	if(mPlayList!=null&&!mPlayList.isEmpty()&&isNetable()){
            		int tempPosition = mPosition+1;
            		// Example: with 5 videos and mPosition 4, tempPosition 5 is not below 5, so
            		// the exit dialog is shown instead of moving on.
            		if(tempPosition<mPlayList.size()){
            			playNext();
            		}else{
            			/*
                		 * 已经是最后一个视频，移除更新界面的消息
                		 */
                		mHandler.removeMessages(Message.PROGRESS_CHANGED);
            			exitDialog(R.string.edu_tvplayer_msg_play_completed_is_quit);
            		}
        		}
            }
        });
        
    	// 播放出错时的回调
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	// Setting isPaused false first makes playOrPause pause rather than resume the
            	// failed video.
            	if (mVideoView != null) {
            		isPaused = false;
                	playOrPause();
                }
            	showControler();
            	if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            		mLoadingDialog.dismiss();
            	}
            	// The dialog's cancel button closes the activity, and its positive button
            	// dismisses it and reloads the same index through playPosition.
            	mCommonDialog.setShowMessage(R.string.edu_tvplayer_msg_error_video);
            	mCommonDialog.getCancel().setOnClickListener(new View.OnClickListener() {
         			@Override
         			public void onClick(View v) {
         				if(mCommonDialog != null){
         					mCommonDialog.dismiss();
         				}
         				finish();
         			}
         		});
            	mCommonDialog.getPositivism().setOnClickListener(new View.OnClickListener() {
         			@Override
         			public void onClick(View v) {
         				if(mCommonDialog != null){
         					mCommonDialog.dismiss();
         				}
         				/*
         				 * 将当前播放的视频重播一下
         				 */
         				playPosition(mPosition);
         			}
         		});
            	mCommonDialog.show();
            	// Cancels any pending auto-hide so the control bar stays up behind the error
            	// dialog.
            	mHandler.removeMessages(Message.HIDE_CONTROLER);
                // Returning true reports the error to the player as handled.
                return true;
            }
        });
    	
    	
    	 /*
         * 监听当前缓冲区的加载百分比，缓冲完成后恢复播放
         */
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            	// Only a visible loading dialog gets the percentage, so buffering that happens
            	// without the dialog updates nothing.
            	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            		mLoadingDialog.setBufferPercent(percent);
            	}
            	// This runs only when buffering reaches 100 while paused by BUFFERING_START, which
            	// shows the loading dialog; a pause by the user leaves it hidden. isPaused is set to
            	// true again so that playOrPause starts playback rather than pausing it.
            	if(percent>=100&&isPaused&&mLoadingDialog!=null&&mLoadingDialog.isShowing()){
                	mLoadingDialog.setBufferPercent(100);
                	isPaused = true;
	            	playOrPause();
	            	
	            	/*
	                 * 延时隐藏控制面板
	                 */
	            	mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
            		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            			mLoadingDialog.dismiss();
            		}
            	}
            }
        });
        
    	/*
         * 监听视频信息相关：如这里的开始缓存数据、缓存数据完成后结束缓存
         */
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
    		@Override
    		public boolean onInfo(MediaPlayer mp, int what, int extra) {
    			switch (what) {
    				// Pauses by forcing isPaused false before the toggle and shows the loading
    				// dialog; the buffering listener or the BUFFERING_END message later resumes
    				// playback.
    				case MediaPlayer.MEDIA_INFO_BUFFERING_START:{
    					isPaused = false;
	    				playOrPause();
	                	if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
	                    	mLoadingDialog.show();
	                    }
	                	if(!isNetable()){
                    	}
        				break;
    				}case MediaPlayer.MEDIA_INFO_BUFFERING_END:{
    					/*
    					 * 隐藏缩略图
    					 */
    					videoview_img.setVisibility(View.GONE);
                    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    		mLoadingDialog.setBufferPercent(100);
                    	}
                    	
        				/*
        				 * 一开始播放先隐藏控制菜单面板
        				 */
        				hideControler();
        				hideTimeLayout();
        				hideMenuList();
        				/*
        				 * 延迟恢复播放
        				 */
        				mHandler.sendEmptyMessageDelayed(Message.BUFFERING_END,150);
        				break;
    				}
    			}
            	// Every info code, including ones not in the switch, is reported as handled.
            	return true;
            }
        });
    	
    	mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				/*
                 * 更新进度
                 */
                mHandler.sendEmptyMessage(Message.PROGRESS_CHANGED);
                /*
                 * 重新开始隐藏控制面板的倒计时
                 */
                mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
			}
		});
    	
        /*
         * 视频准备完成后开始播放
         */
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Stretches the picture to fill the view; the second argument is passed to Vitamio
                // unchanged.
                mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0.01f);
                mVideoView.start();
                showControler();
                // This call does nothing if isPaused is still true from a completion or error; the
                // PROGRESS_CHANGED sent after isPaused is cleared then fills in the bars.
                updateProgress(mVideoView.getCurrentPosition());
                isPaused = false;
                mHandler.sendEmptyMessage(Message.PROGRESS_CHANGED);
                
            }
        });
       
    }
	
    private boolean getBundleData(){
    	// Extras are read with defaults of false, -1 and 0 when a key is absent.
    	Bundle bundle = getIntent().getExtras();
    	
    	this.isUploadHistory = bundle.getBoolean("isUploadHistory", false);
    	this.versions = bundle.getInt("versions",-1);
    	
    	// Identity and class fields are read only when history posting is both requested and given
    	// a version code.
    	if(this.isUploadHistory && this.versions != -1){
    		this.huanId = bundle.getString("huanId");
            this.pid = bundle.getString("pid");
            this.pname = bundle.getString("pname");
            
            this.classId = bundle.getString("classId");
            // The class name travels under the key "classNamess", and uploadPlayHistory posts it
            // under the same key.
            this.className = bundle.getString("classNamess");
            this.classKeyId = bundle.getString("classKeyId");
            this.clientCode = bundle.getString("clientCode");
    	}
    	mPlayList = bundle.getParcelableArrayList("playList");
    	mRecommendList = bundle.getParcelableArrayList("recommendList");
        mPosition = bundle.getInt("playIndex", 0);
        
        if(mPlayList!=null&&!mPlayList.isEmpty()){
            Log_TvPlayer.i(TAG, "getBundleData :::: "
            		+ "classId="+classId+"&"
            		+ "className="+className+"&"
            		+ "classKeyId="+classKeyId+"&"
            		+ "clientCode="+clientCode+"&"
            		+ "huanId=" + huanId + "&"
                    + "pid="+pid+"&"
                    + "pname="+pname+"&"
                    + "musicVideoId="+mPlayList.get(mPosition).id+"&"
                    + "musicVideoName="+mPlayList.get(mPosition).name);
        }
        
        // A null or empty playlist makes onCreate toast and finish.
        return mPlayList!=null&&!mPlayList.isEmpty();
    }
    
    /*
     * 根据给定的当前播放毫秒，更新页面进度
     * @param   currentPosition  当前毫秒
     */
    private void updateProgress(long currentPosition){
        // While paused, or after onDestroy has nulled the view, nothing is updated.
        if (mVideoView != null && !isPaused) {
        	
        	/*
             * 获取总时间，并设置seekBar
             */
            long time = mVideoView.getDuration();
            // Both seek bars use milliseconds as their unit, so progress and max are in the same
            // unit as getCurrentPosition.
            mSeekBar.setMax((int)time);
            mSeekBar2.setMax((int)time);
            
            time /= 1000;
            long minute = time / 60;
            long hour = minute / 60;
            
            long second = time % 60;
            minute %= 60;
                       
            if(hour>0){
            	mTvDurationTime.setText(String.format("%02d:%02d:%02d", hour , minute, second));
            	mTvDurationTime2.setText(String.format("%02d:%02d:%02d", hour , minute, second));
            }else{
                mTvDurationTime.setText(String.format("%02d:%02d", minute, second));
                mTvDurationTime2.setText(String.format("%02d:%02d", minute, second));
            }
            
            // The same millisecond value goes into mPlayedTime and both bars, so the control bar
            // and the time panel always agree.
            time = mPlayedTime = currentPosition;
            mSeekBar.setProgress((int)time);
            mSeekBar2.setProgress((int)time);
            
            time /= 1000;
            minute = time / 60;
            hour = minute / 60;
            
            second = time % 60;
            minute %= 60;
           
            if(hour>0){
            	mTvPlayedTime.setText(String.format("%02d:%02d:%02d", hour , minute, second));
            	mTvPlayedTime2.setText(String.format("%02d:%02d:%02d", hour , minute, second));
            }else{
                mTvPlayedTime.setText(String.format("%02d:%02d", minute, second));
                mTvPlayedTime2.setText(String.format("%02d:%02d", minute, second));
            }
            
            /*
             * 上报播放历史
             */
            uploadPlayHistory(time);
        }
    }
    
    // 上报播放历史记录
    private void uploadPlayHistory(long seconds) {
        // Example: at 30 s nothing is sent; the first tick at 31 s, about 200 ms later, triggers
        // the post.
        if (this.isUploadHistory && seconds > 30 && this.versions != -1) {
            // Skipped for a video already pending or accepted, or when no user id was passed.
            if (!this.mUploadedHistoryList.contains(this.mPlayList.get(this.mPosition).id) && !TextUtils.isEmpty(this.huanId)) {
            	Integer count = this.mUploadPlayHistoryCountMap.get(this.mPlayList.get(this.mPosition).id);
                if(count == null) {
                	count = 0;
                }
                // Counts run from 0, and the check passes while the count is below 3. Example:
                // counts 0, 1 and 2 pass, so a video gets at most three posts in the life of this
                // activity.
                if(count.intValue() < UPLOAD_PLAY_HISTORY_MAX_COUNT) {
                	++count;
                	this.mUploadPlayHistoryCountMap.put(this.mPlayList.get(this.mPosition).id, count);
                	Log_TvPlayer.i(TAG, "uploadPlayHistory 准备上报历史记录 i=======" + seconds);
                	
                    // 标记当前视频已经上报过
                    this.mUploadedHistoryList.add(this.mPlayList.get(this.mPosition).id);
                    
                    Bundle param = new Bundle();
                    
                    // Empty class fields are left out of the request, while clientCode, huanId,
                    // pid and pname are always put, even when null.
                    if(!TextUtils.isEmpty(this.classId)){
                    	param.putString("classId", classId);
                    }
                    if(!TextUtils.isEmpty(this.className)){
                    	param.putString("classNamess", className);
                    }
                    if(!TextUtils.isEmpty(this.classKeyId)){
                    	param.putString("classKeyId", classKeyId);
                    }
                    param.putString("clientCode", clientCode);
                    
                    param.putString("huanId", this.huanId);
                    param.putString("pid", this.pid);
                    param.putString("pname", this.pname);
                    
                    param.putString("musicVideoId", this.mPlayList.get(this.mPosition).id);
                    param.putString("musicVideoName", this.mPlayList.get(this.mPosition).name);
                    // The following video's id and name are added only when one exists; for
                    // example, with 5 videos and mPosition 4 they are omitted.
                    if(this.mPosition < this.mPlayList.size()-1){
                    	param.putString("nextMusicVideoId", this.mPlayList.get(this.mPosition+1).id);
                        param.putString("nextMusicVideoName", this.mPlayList.get(this.mPosition+1).name);
                    }
                    
                    String url = "";
                    // Each version code picks its own endpoint; only the codes 0, 2 and 3 are
                    // matched.
                    switch (this.versions) {
                        case VERSIONS_VALUE_DOMY:
                            url = this.mUploadHistoryUrl_domy;
                            break;
                        case VERSIONS_VALUE_2DOT0:
                            url = this.mUploadHistoryUrl2;
                            break;
                            
                        case VERSIONS_VALUE_3DOT0:
                            url = this.mUploadHistoryUrl3;
                            break;
                    }
                    Log_TvPlayer.i(TAG, " uploadPlayHistory url=="+url + "?"
                    		+ "classId="+classId+"&"
                    		+ "className="+className+"&"
                    		+ "classKeyId="+classKeyId+"&"
                    		+ "clientCode="+clientCode+"&"
                    		+ "huanId=" + huanId + "&"
                            + "pid="+pid+"&"
                            + "pname="+pname+"&"
                            + "musicVideoId="+mPlayList.get(mPosition).id+"&"
                            + "musicVideoName="+mPlayList.get(mPosition).name);
                    AsyncTaskUtil.doPost(EduPlayerActivity.this, url, param, new AsyncTaskUtil.Callback() {
                        @Override
                        public void postResult(String result) {
                        	Log_TvPlayer.i(TAG, " uploadPlayHistory...result=="+result);
                            // Any reply other than "0" frees the id for another attempt. Example:
                            // three failed replies raise the count to 3, and no further posts are
                            // made for that video.
                            if (!"0".equals(result)) {
                                mUploadedHistoryList.remove(param.getString("musicVideoId"));
                            }
                        }
                    });
                }
                
            }
        }
        
    }
    
    private void hideMenuList(){
		if(mMenuPopupWindow!=null&&mMenuPopupWindow.isShowing())
			mMenuPopupWindow.dismiss();
	}
    
    private void showMenuList(){
    	if(mMenuPopupWindow != null){
			// Jumps the adapter to the page that holds the current video and focuses its row; with
			// no list, focus goes to the back button.
			if(mMenuVideoList!=null&&mPlayList!=null&&mPlayList.size()>0){
				mPlayListAdapter.setCurrentPage(mPlayListAdapter.getPageIndexByRealPosition(mPosition));
				Log.i("cuRRENTpage", mPlayListAdapter.getPageIndexByRealPosition(mPosition)+"");
				
				Log.i("mposition", mPosition+"");
				mMenuVideoList.requestFocus();
				mMenuVideoList.setSelection(mPlayListAdapter.getCurrentPagePosition(mPosition));
				
			}else{
				if(mMenuBtnBack!=null)
					mMenuBtnBack.requestFocus();
			}
			// The popup is shown from an idle callback, run the next time the main queue is empty;
			// returning false removes the callback after one run.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					if(mMenuPopupWindow!=null){
						// Vertical offset uses integer division, e.g. a height of 1080 gives
						// 1080/100 = 10, times 15 = 150 pixels from the top.
						mMenuPopupWindow.showAtLocation(mVideoView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight/100*15);
						mMenuPopupWindow.update();
						if(mBtnPlayList!=null)
							mBtnPlayList.setBackgroundResource(R.drawable.edu_tvplayer_list_btn_clicked);
					}
					return false;
				}
			});
		}
	}
    
	private void initMenuList(){
		
		mMenuView = getLayoutInflater().inflate(R.layout.edu_tvplayer_videolist, null);
		mMenuPopupWindow = new PopupWindow(mMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
		mMenuPopupWindow.setOutsideTouchable(true);
		// A focusable popup takes remote-key focus, so the D-pad moves through the list and
		// buttons inside it.
		mMenuPopupWindow.setFocusable(true);
		mMenuPopupWindow.setAnimationStyle(R.style.edu_tvplayer_menulist_Animation);
		// Resets the list button's pressed background that showMenuList set, however the popup is
		// closed.
		mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mBtnPlayList != null) {
					mBtnPlayList.setBackgroundResource(R.drawable.edu_tvplayer_list_btn_selector);
				}
			}
		});
		mMenuBtnPrev = (ImageButton)mMenuView.findViewById(R.id.edu_tvplayer_imgbtn_listPrev);
		mMenuBtnNext = (ImageButton)mMenuView.findViewById(R.id.edu_tvplayer_imgbtn_listNext);
		mMenuGuessFaveAdImg=(ImageView) mMenuView.findViewById(R.id.edu_tvplayer_iv_adImg);
		mMenuGuessFaveImg = (ImageView)mMenuView.findViewById(R.id.edu_tvplayer_iv_guessFav);
		mMenuGuessFaveIcon = (ImageView)mMenuView.findViewById(R.id.edu_tvplayer_iv_guessFavIcon);
		mMenuGuessFaveGridView = (GridView)mMenuView.findViewById(R.id.edu_tvplayer_gv_favList);
		mMenuVideoList = (ListView)mMenuView.findViewById(R.id.edu_tvplayer_lv_videoList);
		mMenuBtnBack = (Button)mMenuView.findViewById(R.id.edu_tvplayer_btn_listBack);

		mMenuBtnPrev.setOnClickListener(this);
		mMenuBtnNext.setOnClickListener(this);
		mMenuBtnBack.setOnClickListener(this);
		
		mPlayListAdapter = new PlayListAdapter(this);
		mPlayListAdapter.setPageListener(this);
		mPlayListAdapter.setData(mPlayList);
		mPlayListAdapter.setPageSize(8);
		// Pages count from 1 with 8 rows each, giving the page holding mPosition. Example:
		// mPosition 7 gives 8 % 8 == 0, so page 1; mPosition 8 gives 9/8+1 = page 2; mPosition 0
		// gives page 1.
		mPlayListAdapter.setCurrentPage((mPosition+1)%8==0?(mPosition+1)/8:(mPosition+1)/8+1);
		mPlayListAdapter.setCurrbean(mPlayList.get(mPosition));
		mMenuVideoList.setAdapter(mPlayListAdapter);
		
		mMenuVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log_TvPlayer.i(TAG, "mMenuVideoList.setOnItemClick.....position===" + position + "  mPosition==" + mPlayListAdapter.getRealPosition(position));
				// The adapter maps a row on the current page to a playlist index. The menu closes
				// only when playPosition actually started a video, so a purchase prompt leaves it
				// open.
				if(playPosition(mPlayListAdapter.getRealPosition(position))){
					hideMenuList();
				}
			}
		});
		
		// Without recommendations only the ad image view is shown, and nothing is loaded into it.
		if(mRecommendList==null||mRecommendList.isEmpty()){
			mMenuGuessFaveImg.setVisibility(View.INVISIBLE);
			mMenuGuessFaveIcon.setVisibility(View.INVISIBLE);
			mMenuGuessFaveGridView.setVisibility(View.INVISIBLE);
			mMenuGuessFaveAdImg.setVisibility(View.VISIBLE);
		}else{
			// The first entry's type decides the whole panel: TYPE_AD shows that entry's image,
			// and any other type shows every entry in the grid.
			switch(mRecommendList.get(0).type){
				case RecommendBean.TYPE_AD:{//广告图片
					mMenuGuessFaveImg.setVisibility(View.INVISIBLE);
					mMenuGuessFaveIcon.setVisibility(View.INVISIBLE);
					mMenuGuessFaveGridView.setVisibility(View.INVISIBLE);
					mMenuGuessFaveAdImg.setVisibility(View.VISIBLE);
					ImageDownloader downloader=new ImageDownloader(this, "");
					downloader.download(mRecommendList.get(0).imageUrl, mMenuGuessFaveAdImg);
					break;
				}default:{
					mMenuGuessFaveImg.setVisibility(View.VISIBLE);
					mMenuGuessFaveIcon.setVisibility(View.VISIBLE);
					mMenuGuessFaveGridView.setVisibility(View.VISIBLE);
					mMenuGuessFaveAdImg.setVisibility(View.INVISIBLE);
					mRecommendAdapter = new RecommendAdapter(this);
					mRecommendAdapter.setData(mRecommendList);
					mMenuGuessFaveGridView.setAdapter(mRecommendAdapter);
					mMenuGuessFaveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							 // Grid positions index mRecommendList directly, since the adapter was
							 // given the whole list.
							 RecommendBean mRecommend = mRecommendList.get(position);
							 if(mRecommend != null){
								 switch (mRecommend.type) {
								 	case RecommendBean.TYPE_VIDEO:{//播放指定地址的视频
								 		if(!TextUtils.isEmpty(mRecommend.playUrl)){
								 			// Plays the recommended URL in place without changing
								 			// mPosition, so next and previous still step from the
								 			// playlist position.
								 			playAppointUrl(mRecommend);
								 		}
								 		break;
								 	}case RecommendBean.TYPE_APP:{//不处理
								 		break;
								 	}default:{//跳转到指定界面
								 		 // Other types open the entry's action with its bundle.
								 		 // The result is set before finishing so the caller still
								 		 // receives the playlist position.
								 		 if(!TextUtils.isEmpty(mRecommend.action)){
					                         Intent intent = new Intent(mRecommend.action);
					                         intent.putExtras(mRecommend.bundle);
					                         startActivity(intent);
											 returnDataResult();
					                         finish();
				                        }
								 		break;
								 	}
							 	}
							 }
						}
					});
					break;
				}
			}
		}

	}
    
    
    private void hideControler() {
        // Safe to call at any time; it acts only on a control bar that is showing.
        if (mControlerPopupWindow != null && mControlerPopupWindow.isShowing()) {
        	mControlerPopupWindow.dismiss();
        }
    }
    
    private void showControler() {
    	// Needs initControlView to have run; before that, or after a failed onCreate, nothing
    	// happens.
    	if(mControlerPopupWindow!=null){
    		Log_TvPlayer.i(TAG, "showControler....");
    		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					Log_TvPlayer.i(TAG, "Looper.myQueue()...queueIdle()...");
					// Several calls can queue several idle callbacks, and the isShowing recheck
					// lets only the first one show the bar and schedule its hide.
					if(mVideoView != null && !mControlerPopupWindow.isShowing()){
						Log_TvPlayer.i(TAG, "showControler....ControlerPopupWindow Start Show");
						mControlerPopupWindow.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
						mControlerPopupWindow.update();
						mBtnPlay.requestFocus();
						/*
		                 * 延时隐藏控制面板
		                 */
						mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
					}
					return false;
				}
    		});
            /*
             * 隐藏时间面板
             */
    		mHandler.sendEmptyMessage(Message.HIDE_TIMELAYOUT);
        }
    }
    
    private void initControlView(){
    	mControlView = getLayoutInflater().inflate(R.layout.edu_tvplayer_mediacontroller, null);
    	// Full-width bar, as tall as its layout, anchored to the bottom of the video view when
    	// shown.
    	mControlerPopupWindow = new PopupWindow(mControlView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mControlerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	mControlerPopupWindow.setOutsideTouchable(true);
    	mControlerPopupWindow.setFocusable(true);
    	
    	mTvMediaName = (MarqueeTextView) mControlView.findViewById(R.id.edu_tvplayer_mediaName);
    	mTvDurationTime = (TextView) mControlView.findViewById(R.id.edu_tvplayer_endTime);
    	mTvPlayedTime = (TextView) mControlView.findViewById(R.id.edu_tvplayer_startTime);
    	mSeekBar = (SeekBar) mControlView.findViewById(R.id.edu_tvplayer_seekbar_process);
    	
        mBtnNext = (ImageButton) mControlView.findViewById(R.id.edu_tvplayer_imgbtn_next);
        mBtnPlay = (ImageButton) mControlView.findViewById(R.id.edu_tvplayer_imgbtn_play);
        mBtnPlayList = (ImageButton) mControlView.findViewById(R.id.edu_tvplayer_imgbtn_list);
        mBtnPrevious = (ImageButton) mControlView.findViewById(R.id.edu_tvplayer_imgbtn_pre);
        
        // Focus moves between buttons restart the hide countdown through onFocusChange.
        mBtnNext.setOnFocusChangeListener(this);
        mBtnPlay.setOnFocusChangeListener(this);
        mBtnPlayList.setOnFocusChangeListener(this);
        mBtnPrevious.setOnFocusChangeListener(this);
        
        mBtnNext.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnPlayList.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
		
        // While the seek bar has focus the bar does not auto-hide; the countdown starts again from
        // onSeekComplete after a seek.
        mSeekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mHandler.removeMessages(Message.HIDE_CONTROLER);
				}
			}
		});
        // Left or right key down moves the bar by 1% and cancels both the pending seek commit and
        // the progress loop; key up schedules the commit 500 ms later. Another press within those
        // 500 ms removes the pending commit, so steps add up and a single seek is made.
        mSeekBar.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode){
					case KeyEvent.KEYCODE_DPAD_DOWN:{
						if(event.getAction() == KeyEvent.ACTION_DOWN){
	            			mBtnPlay.requestFocus(); 
	            			return true;
	            		}
	            		break;
				}
					case KeyEvent.KEYCODE_DPAD_LEFT:{
						
						if(event.getAction() == KeyEvent.ACTION_DOWN){
		               		Log_TvPlayer.d(TAG, "mSeekBar.setOnKey*****ACTION_DOWN******KEYCODE_DPAD_LEFT");
		               		mHandler.removeMessages(Message.LONG_PRESS_FAST_BACK);
		               		mHandler.removeMessages(Message.PROGRESS_CHANGED);
		               		videoLongFastBackDown();
		               		return true;
		               	}else if(event.getAction() == KeyEvent.ACTION_UP){
		               		Log_TvPlayer.d(TAG, "mSeekBar.setOnKey******ACTION_UP******KEYCODE_DPAD_LEFT");
		               		mHandler.sendEmptyMessageDelayed(Message.LONG_PRESS_FAST_BACK,500);
		               		return true;
		               	}
	                   break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT:{
				
						if(event.getAction() == KeyEvent.ACTION_DOWN){
		               		Log_TvPlayer.d(TAG, "mSeekBar.setOnKey*****ACTION_DOWN******KEYCODE_DPAD_RIGHT");
		               		mHandler.removeMessages(Message.LONG_PRESS_FAST_FORWARD);
		               		mHandler.removeMessages(Message.PROGRESS_CHANGED);
		               		videoLongFastForwardDown();
		               		return true;
		               	}else if(event.getAction() == KeyEvent.ACTION_UP){
		               		Log_TvPlayer.d(TAG, "mSeekBar.setOnKey******ACTION_UP******KEYCODE_DPAD_RIGHT");
		               		mHandler.sendEmptyMessageDelayed(Message.LONG_PRESS_FAST_FORWARD,500);
		               		return true;
		               	}
	                   break;
					}
				}

				// Other keys, such as up, are left to default focus handling.
				return false;
			}
		});
       
    }
    
    private void hideTimeLayout() {
        if (mTimeLayoutPopupWindow != null && mTimeLayoutPopupWindow.isShowing()) {
        	mTimeLayoutPopupWindow.dismiss();
        }
    }
    
    private void showTimeLayout() {
        // Shown only when hidden; the control bar is then hidden through HIDE_CONTROLER so both
        // panels are not up at once.
        if (mTimeLayoutPopupWindow != null && !mTimeLayoutPopupWindow.isShowing()) {
        	Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					if(mVideoView != null &&!mTimeLayoutPopupWindow.isShowing()){
						mTimeLayoutPopupWindow.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
						mTimeLayoutPopupWindow.update();
					}
					return false;
				}
    		});
            /*
             * 隐藏控制面板
             */
    		mHandler.sendEmptyMessage(Message.HIDE_CONTROLER);
        }
    }
    
    /**
     * 新建时间提示面板
     */
    private void initTimeLayout(){
    	mTimeLayout = getLayoutInflater().inflate(R.layout.edu_tvplayer_layout_time, null);
    	// Its bar and labels only display progress; updateProgress writes them together with the
    	// control bar's.
    	mTimeLayoutPopupWindow = new PopupWindow(mTimeLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mTvDurationTime2 = (TextView) mTimeLayout.findViewById(R.id.edu_tvplayer_endTime);
    	mTvPlayedTime2= (TextView) mTimeLayout.findViewById(R.id.edu_tvplayer_startTime);
    	mSeekBar2 = (SeekBar) mTimeLayout.findViewById(R.id.edu_tvplayer_seekbar_process);
    }
    
    /**
     * 按住右键进行快进，每次前进总时长的1%
     */
    private void videoLongFastForwardDown(){
    	// Steps are ignored while the video is invalid or buffering.
    	if (mVideoView != null && mVideoView.isValid()&&!mVideoView.isBuffering()) {
    		// Steps from the bar's current progress, not the playing position, so repeated presses
    		// accumulate. Example: a duration of 600 000 ms and progress 100 000 give 106 000,
    		// capped at the duration.
    		long target = (long) (mSeekBar.getProgress()+0.01*mVideoView.getDuration());
        	if(target>mVideoView.getDuration())
        		target=mVideoView.getDuration();
        	// Moves only the bars and labels; the real seek happens in videoLongFastForwardUp.
        	updateProgress(target);
    	}
    }
    
    /**
     * 松开右键后跳转到进度条所在位置
     */
    private void videoLongFastForwardUp(){
    	Log_TvPlayer.d(TAG, "准备按键快进处理....");
    	if (mVideoView != null && mVideoView.isValid()&&!mVideoView.isBuffering()) {
    		// Commits the accumulated bar position; onSeekComplete then restarts the progress loop
    		// and the hide countdown.
    		mPlayedTime = mSeekBar.getProgress();
        	mVideoView.seekTo(mPlayedTime);
        	
        	// With the control bar hidden, the time panel shows where the seek landed.
        	if(!mControlerPopupWindow.isShowing()){
    			showTimeLayout();
        	}
    	}
    }
    
    /**
     * 按住左键进行快退，每次后退总时长的1%
     */
    private void videoLongFastBackDown(){
    	if (mVideoView != null && mVideoView.isValid()&&!mVideoView.isBuffering()) {
    		// Example: progress 100 000 on a 600 000 ms video gives 94 000.
    		long target = (long) (mSeekBar.getProgress()-0.01*mVideoView.getDuration());
        	// Targets at or below 100 ms are dropped, so the bar stays put; e.g. progress 3000 on
        	// that video gives -3000, which is ignored.
        	if(target>100)
        		updateProgress(target);
    	}
    }
    
    /**
     * 松开左键后跳转到进度条所在位置
     */
    private void videoLongFastBackUp(){
    	Log_TvPlayer.d(TAG, "准备按键快退处理....");

    	if (mVideoView != null && mVideoView.isValid()&&!mVideoView.isBuffering()) {
    		// Same commit as the forward case, using whatever the bar reached during the key-down
    		// steps.
    		mPlayedTime = mSeekBar.getProgress();
        	mVideoView.seekTo(mPlayedTime);
        	
        	if(!mControlerPopupWindow.isShowing()){
    			showTimeLayout();
        	}
    	}
    }
    
    
    /*
     * 获取屏幕的宽度和高度
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // A quarter of the screen height, stored alongside the screen size.
        mControlViewHeight = screenHeight/4;
    }

    @Override
    public void onClick(View view) {
    	
    	// Play and pause work only with a network; isNetable shows the offline toast and keeps the
    	// controls up otherwise.
    	if(view == mBtnPlay){
        	if(isNetable()){
        		playOrPause();
        		// isPaused already holds the new state here, so a pause keeps the bar visible and
        		// a resume restarts the countdown.
        		if (isPaused) {
        			/*
        			 * 暂停时一直显示控制面板
        			 */
    				mHandler.removeMessages(Message.HIDE_CONTROLER);
    			}else{
    				mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
    			}
        	}
    	}else if(view == mBtnPlayList){
    		showMenuList();
    	}else if(view ==mBtnNext){
    		playNext();
    	}else if(view == mBtnPrevious){
    		playPre();
    	}else if(view == mMenuBtnNext){
			// Menu paging goes through the adapter, which was given this activity as its
			// PageListener.
			if(mPlayListAdapter!=null)
				mPlayListAdapter.setCurrentPage((mPlayListAdapter.getCurrentPage()+1));
		}else if(view == mMenuBtnPrev){
			if(mPlayListAdapter!=null)
				mPlayListAdapter.setCurrentPage((mPlayListAdapter.getCurrentPage()-1));
		}else if(view == mMenuBtnBack){
			hideMenuList();
		}
    }
    
    
    private void playPre(){
    	if(mPlayList!=null&&!mPlayList.isEmpty()&&isNetable()){
			int tempPosition = mPosition-1;
			// Example: at mPosition 0 the target is -1, so only the first-video toast is shown.
			if(tempPosition>-1){
				playPosition(tempPosition);
			}else{
				mCommonToast.setText(R.string.edu_tvplayer_msg_first_video);
				mCommonToast.show();
			}
		}
    }
    
    private void playNext(){
    	if(mPlayList!=null&&!mPlayList.isEmpty()&&isNetable()){
    		int tempPosition = mPosition+1;
    		if(tempPosition<mPlayList.size()){
    			playPosition(tempPosition);
    		}else{
    			mCommonToast.setText(R.string.edu_tvplayer_msg_last_video);
    			mCommonToast.show();
    		}
		}
    }
    
    private boolean playPosition(int position){
    	// Returns true only when a video that needs no purchase starts loading; an index out of
    	// range, going offline or a purchase prompt give false.
    	boolean started=false;
    	final MediaBean mediaBean;
    	if(mPlayList!=null&&!mPlayList.isEmpty()&&isNetable()){
    		// The loading dialog is shown before the checks, and each failing branch below
    		// dismisses it.
    		if(!mLoadingDialog.isShowing())
    			mLoadingDialog.show();
    		// An index at or beyond the list size dismisses the dialog and loads nothing.
    		if(position<mPlayList.size()){
    			mediaBean = mPlayList.get(position);
				// Only a bean whose isBuy equals "0" plays; any other value opens the purchase
				// dialog.
				if("0".equals(mediaBean.isBuy)){
					// Reports the outgoing video's position while mPosition still points to it, so
					// the analytics label names the right video.
					uploadUmengPlayTime((int)mVideoView.getCurrentPosition());//向umeng提交播放时间
					/*
					 * 记录（下一个）播放位置
					 */
					mPosition = position;
					mTvMediaName.setText(mediaBean.name);
					// Setting the path starts preparation, and onPrepared later starts playback
					// and the progress loop.
					mVideoView.setVideoPath(mediaBean.playUrl);
					if(mPlayListAdapter!=null){
						mPlayListAdapter.setCurrbean(mediaBean);
						// The list is refreshed only while the menu is visible; otherwise
						// showMenuList repositions it when next opened.
						if(mMenuPopupWindow.isShowing()){
							mPlayListAdapter.notifyDataSetChanged();
						}
					}
					// Keeps a visible bar on its auto-hide schedule without queuing a second hide
					// when one is pending.
					if(mControlerPopupWindow.isShowing()){
						if(!mHandler.hasMessages(Message.HIDE_CONTROLER))
							mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
					}
					Log_TvPlayer.d(TAG, "playUrl=====" + mediaBean.playUrl);
					started=true;
				}else{
					mLoadingDialog.dismiss();
					mCommonDialog.setShowMessage(R.string.edu_tvplayer_msg_buy);
					mCommonDialog.getCancel().setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				mCommonDialog.dismiss();
		    			}
		    		});
					mCommonDialog.getPositivism().setOnClickListener(new View.OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				// Purchase goes to buyAction with buyBundle and closes the player;
			    				// without an action only a toast is shown.
			    				if(!TextUtils.isEmpty(mediaBean.buyAction)){
		                            Intent intent = new Intent(mediaBean.buyAction);
		                            intent.putExtras(mediaBean.buyBundle);
		                            startActivity(intent);
									returnDataResult();
		                            finish();
		                        }else{
		                        	mCommonToast.setText(R.string.edu_tvplayer_msg_nodata_videolist);
		                        	mCommonToast.show();
		                        }
			    				mCommonDialog.dismiss();
			    			}
			    		});
					mCommonDialog.show();
				}
    		}else{
    			mLoadingDialog.dismiss();
    		}
    	}
    	return started;
    }
    
    private void uploadUmengPlayTime(int currentTime){
    	// Milliseconds become whole seconds, and under one second nothing is sent; e.g. 45 600 ms
    	// is reported as 45.
    	int seconds = currentTime/1000;
		if(seconds>0){
			 Map<String, String> map = new HashMap<String, String>();
		     // Event label is the programme name and video name joined by a colon, and the seconds
		     // go as the event value.
		     map.put("name", pname+":"+mPlayList.get(mPosition).name);
		     MobclickAgent.onEventValue(this, "playVideo_eduPlayer", map, seconds);
		}
    }
    
    private void playAppointUrl(final RecommendBean mRecommend){
    	
    	// Unlike playPosition, this neither changes mPosition nor updates the playlist adapter.
    	if(mRecommend!=null&&isNetable()){
    		if(!mLoadingDialog.isShowing())
    			mLoadingDialog.show();
    			if("0".equals(mRecommend.isBuy)){
    				mTvMediaName.setText(mRecommend.name);
    				mVideoView.setVideoPath(mRecommend.playUrl);
    				Log_TvPlayer.d(TAG, "playUrl=====" + mRecommend.playUrl);
    			}else{
    				mLoadingDialog.dismiss();
    				mCommonDialog.setShowMessage(R.string.edu_tvplayer_msg_buy);
    				mCommonDialog.getCancel().setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View v) {
    	    				mCommonDialog.dismiss();
    	    			}
    	    		});
    				mCommonDialog.getPositivism().setOnClickListener(new View.OnClickListener() {
    		    			@Override
    		    			public void onClick(View v) {
    		    				if(!TextUtils.isEmpty(mRecommend.action)){
    	                            Intent intent = new Intent(mRecommend.action);
    	                            intent.putExtras(mRecommend.bundle);
    	                            startActivity(intent);
									returnDataResult();
	    	                        finish();
    	                        }else{
    	                        	mCommonToast.setText(R.string.edu_tvplayer_msg_nodata_videolist);
    	                        	mCommonToast.show();
    	                        }
    		    				mCommonDialog.dismiss();
    		    			}
    		    		});
    				mCommonDialog.show();
    			}
    	}
    }
    /*
     * 开始或者暂停
     */
    private void playOrPause() {
        // On an invalid video nothing changes, isPaused included, so a caller that set isPaused
        // first leaves it at that value.
        if (mVideoView != null && mVideoView.isValid()) {
        	if (isPaused) {
        		// While playing, the button shows the pause icon, and the reverse while paused.
        		mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_pause_selector);
                mVideoView.start();
        		isPaused = false;
        	}else{
        		mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_play_selector);
                mVideoView.pause();
                isPaused = true;
        	}
        }
    }
    
    private boolean isNetable(){
    	boolean netable=false;
    	// Offline, it also shows the controls, closes the loading dialog, shows a toast and
    	// cancels the auto-hide, so callers only need the boolean.
    	if(!CommonUtil.isNetworkAvailable(getApplicationContext())){
    		showControler();
    		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
        		mLoadingDialog.dismiss();
    		}
    		if(mCommonToast!=null){
    			mCommonToast.setText(R.string.edu_tvplayer_msg_error_net);
        		mCommonToast.show();
    		}
    		mHandler.removeMessages(Message.HIDE_CONTROLER);
    	}else{
    		netable=true;
    	}
    	return netable;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true; anything not listed goes to the default handling.
        boolean handled = true;
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            // Back asks for confirmation through the exit dialog instead of finishing at once.
	            exitDialog(R.string.edu_tvplayer_quit);
	            break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
	        	Log_TvPlayer.i(TAG, "onKeyDown....KEYCODE==" + keyCode + " 开始准备显示控制面板");
	            showControler();
	            break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            	Log_TvPlayer.i(TAG, "onKeyDown....KEYCODE==" + keyCode + " 开始准备显示控制面板");
            	showControler();
            	break;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	Log_TvPlayer.i(TAG, "onKeyDown....KEYCODE==" + keyCode + " 开始准备显示控制面板");
	        	showControler();
	        	break;
	        // Menu is consumed and does nothing.
	        case KeyEvent.KEYCODE_MENU://MENU键
	        	break;
	            
            case KeyEvent.KEYCODE_DPAD_LEFT:{

            	Log_TvPlayer.i(TAG, "onKeyDown==================左键进行快退");
            	// Same step logic as the seek-bar key listener, used when the key reaches the
            	// activity; the time panel appears if the control bar is hidden.
            	if(!mControlerPopupWindow.isShowing()){
	    			showTimeLayout();
            	}
            	mHandler.removeMessages(Message.LONG_PRESS_FAST_BACK);
            	mHandler.removeMessages(Message.PROGRESS_CHANGED);
            	videoLongFastBackDown();
                break;
            }    
            case KeyEvent.KEYCODE_DPAD_RIGHT:{

            	Log_TvPlayer.i(TAG, "onKeyDown=================右键进行快进");
            	if(!mControlerPopupWindow.isShowing()){
	    			showTimeLayout();
            	}
            	mHandler.removeMessages(Message.LONG_PRESS_FAST_FORWARD);
            	mHandler.removeMessages(Message.PROGRESS_CHANGED);
            	videoLongFastForwardDown();
                break;
            }
            default:
                handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	boolean handled = true;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_DPAD_LEFT:{

               	Log_TvPlayer.d(TAG, "onKeyUp=================左键进行快退");
               	// Key up schedules the seek commit after 500 ms; a new key down within that time
               	// cancels it, so steps add up.
               	mHandler.sendEmptyMessageDelayed(Message.LONG_PRESS_FAST_BACK,500);
                break;
    		}
    		case KeyEvent.KEYCODE_DPAD_RIGHT:{

               	Log_TvPlayer.d(TAG, "onKeyUp=================右键进行快进");
               	mHandler.sendEmptyMessageDelayed(Message.LONG_PRESS_FAST_FORWARD,500);
                break;
    		}
    		default:
    			handled=super.onKeyUp(keyCode, event);
    	}
    	return handled;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Restarts the 10 s countdown on each focus move while the bar is visible; removing first
		// keeps only one hide queued.
		if(hasFocus) {
			if(mControlerPopupWindow!=null && mControlerPopupWindow.isShowing()){
				Log_TvPlayer.i(TAG, "KEYCODE==KEYCODE_DPAD_RIGHT");
				mHandler.removeMessages(Message.HIDE_CONTROLER);
				
				mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,HIDE_CONTROLER_TIME);
			}
		}
	}
    
    /**
     * Shared by the back key and the end of the last video; only the positive button closes the
     * player.
     */
    private void exitDialog(int resId){
		mCommonDialog.setShowMessage(resId);
		mCommonDialog.getCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});
		mCommonDialog.getPositivism().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result is set before finish so the caller receives it.
					returnDataResult();
					finish();
					mCommonDialog.dismiss();
				}
			});
		mCommonDialog.show();
	}
    
	@Override
    protected void onDestroy() {
        Log_TvPlayer.i(TAG, "onDestroy...");
        // PROGRESS_CHANGED must be gone before mVideoView is nulled below, because its handler
        // calls getCurrentPosition on it.
        if (mHandler != null) {
            mHandler.removeMessages(Message.HIDE_CONTROLER);
            mHandler.removeMessages(Message.HIDE_TIMELAYOUT);
            mHandler.removeMessages(Message.PROGRESS_CHANGED);
        }
        if (mVideoView != null){
            mVideoView.stopPlayback();
        }
        if(mLoadingDialog != null){
        	mLoadingDialog.cancel();
        }
        if(mCommonDialog != null){
        	mCommonDialog.cancel();
        }
        
        mVideoView = null;
        mLoadingDialog = null;
        mCommonDialog = null;
        
        if(mMenuPopupWindow != null){
        	hideMenuList();
        }
        if(mControlerPopupWindow!=null){
        	hideControler();
        }
        if(mTimeLayoutPopupWindow!=null){
        	hideTimeLayout();
        }
        // Unregistering here pairs with the registration in onCreate; the receiver's own flag
        // makes a repeated call do nothing.
        if(mScreenActionReceiver!=null){
        	mScreenActionReceiver.unRegisterScreenActionReceiver();
        }
        super.onDestroy();
    }
    
    private void returnDataResult(){
    	
        // Carries the playlist index, the position and duration in milliseconds when the view
        // still exists, and the current MediaBean when the index is in range.
        Intent data = new Intent();
        data.putExtra("playIndex", mPosition);
        if (mVideoView != null) {
            data.putExtra("playedTime", mVideoView.getCurrentPosition());
            data.putExtra("durationTime", mVideoView.getDuration());
            uploadUmengPlayTime((int)mVideoView.getCurrentPosition());//向umeng提交播放时间
        }
        if(mPlayList!=null&&!mPlayList.isEmpty()){
        	if(mPosition < mPlayList.size()){
        		data.putExtra("mediaObject", mPlayList.get(mPosition));
        	}
        }
        // The result code is always RESULT_CANCELED; callers read the data extras.
        setResult(RESULT_CANCELED, data);
    }
    
    /**
     * Message codes for mHandler. This nested class hides android.os.Message, which is why
     * dispatchMessage names the framework type in full.
     */
    private static class Message {
        public static final int HIDE_CONTROLER = 0;
        public static final int PROGRESS_CHANGED = 1;
    	public static final int HIDE_TIMELAYOUT = 2;
    	public static final int BUFFERING_END = 3;
    	public static final int LONG_PRESS_FAST_FORWARD = 4;
    	public static final int LONG_PRESS_FAST_BACK = 5;
    }
    
    /**
     * Created with the no-argument constructor when the activity is built on the main thread, so
     * it handles messages on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
            	case Message.HIDE_CONTROLER: {
            		hideControler();
                    break;
                }case Message.PROGRESS_CHANGED: {
                	/*
            		 * 更新进度
            		 */
                    updateProgress(mVideoView.getCurrentPosition());
                    
                    /*
                     * 每200毫秒更新一次进度
                     */
                    mHandler.sendEmptyMessageDelayed(Message.PROGRESS_CHANGED, 200);
                    break;
                }case Message.HIDE_TIMELAYOUT: {
                	hideTimeLayout();
                    break;
                }case Message.BUFFERING_END: {
                	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    	mLoadingDialog.dismiss();
                    }
                	// Setting isPaused true makes playOrPause start playback after buffering ends.
                	isPaused = true;
                	playOrPause();
                    break;
                }case Message.LONG_PRESS_FAST_FORWARD: {
                	videoLongFastForwardUp();
                	break;
                }
                case Message.LONG_PRESS_FAST_BACK: {
                	videoLongFastBackUp();
                	break;
                }
            }
            super.dispatchMessage(msg);
        }
    };
    
    @Override
	public void isFirstPage() {
    	mCommonToast.setText(R.string.edu_tvplayer_msg_first_Page);
    	mCommonToast.show();
	}
    
	@Override
	public void isLastPage() {
		mCommonToast.setText(R.string.edu_tvplayer_msg_last_Page);
		mCommonToast.show();
	}
	
	/**
	 * Non-static inner class, so onReceive can write the activity's mIsACTION_SCREEN directly.
	 */
	public class ScreenActionReceiver extends BroadcastReceiver{
		
		private String TAG="EduPlayer_ScreenBroadcast";
		private boolean isRegisterReceiver=false;
		/**
		 * Tracks both screen-on and screen-off; only screen-off also sets the activity flag, and
		 * onResume clears that flag.
		 */
		public boolean isACTION_SCREEN=false;
		private Activity mActivity=null;
		
		ScreenActionReceiver(Activity activity){
			this.mActivity=activity;
		}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log_TvPlayer.i(TAG, "屏幕解锁广播...");
                isACTION_SCREEN=false;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log_TvPlayer.i(TAG, "屏幕加锁广播...");
                isACTION_SCREEN=true;
                EduPlayerActivity.this.mIsACTION_SCREEN=true;
            }
        }

        public void registerScreenActionReceiver() {
        	// The flag makes register and unregister each run once, which matters because
        	// unregisterReceiver throws for a receiver that is not registered.
        	if(!this.isRegisterReceiver){
        		this.isRegisterReceiver=true;
	            IntentFilter filter = new IntentFilter();
	            filter.addAction(Intent.ACTION_SCREEN_OFF);
	            filter.addAction(Intent.ACTION_SCREEN_ON);
	            Log_TvPlayer.i(TAG, "注册屏幕解锁、加锁广播接收者...");
	            this.mActivity.registerReceiver(this, filter);
        	}
        }
        
        public void unRegisterScreenActionReceiver() {
        	if(this.isRegisterReceiver){
        		this.isRegisterReceiver=false;
	            Log_TvPlayer.i(TAG, "注销屏幕解锁、加锁广播接收者...");
	            this.mActivity.unregisterReceiver(this);
        	}
        }

  }

	
}
