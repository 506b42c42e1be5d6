/*
 * Static helpers that build and show the app's dialogs: a loading spinner, a hint dialog, two
 * purchase dialogs, a welcome ad image and an app download/install dialog. Each dialog is kept in
 * a static field, so later calls can reuse, replace or cancel the current one. For example,
 * cancelProgressDialog closes what showProgressDialog opened, and setOnlineButtonText edits the
 * right button of the current commonDialog. The download path runs showDownloadDialog, then a
 * button click, then downloadApk (which streams progress into static views), then
 * installUpdateApk, which waits on the receiver registered when the dialog appeared. All methods
 * touch views, so they belong on the UI thread.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.lexue.frontend.adapter.PrefecturePayTypeAdapter;
import com.lorvirel.edu.lexue.frontend.bean.AppInfo;
import com.lorvirel.edu.lexue.frontend.bean.PackageInfo;
import com.lorvirel.edu.lexue.frontend.bean.PayTypeInfo;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.receiver.AppInstalledBroadcastReceiver;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * There are no instances and all state is static. showCommonDialog, showBuyDialog and
 * showPrefectureBuyDialog all write the single commonDialog slot, so each new call replaces the
 * reference to the previous one.
 */
public class DialogUtil {
	

	/**
	 * The single loading dialog. If one is showing, new requests are ignored. If one exists but is
	 * hidden, it is thrown away and rebuilt against the caller's activity.
	 */
	private static Dialog loadingDialog;
	/**
	 * 加载对话框动画
	 */
	private static AnimationDrawable mLoadingAinm;
    /**
	 * 显示加载框
	 */
	public static void showProgressDialog(Activity mActivity) {
		// A Dialog window needs a live activity, so a null or finishing activity gets no dialog at
		// all.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// An already visible spinner makes this call a no-op, so repeated requests never stack
		// spinners.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				return;
			} else {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
		loadingDialog = new Dialog(mActivity, R.style.common_dialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		// The image view's background must be an AnimationDrawable in the layout. The reference is
		// kept so cancelProgressDialog can stop the animation.
		mLoadingAinm = (AnimationDrawable)loadingDialog.findViewById(R.id.loading_anim_iv).getBackground();
		loadingDialog.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		loadingDialog.setCancelable(true);
		mLoadingAinm.start();
		/**
		 * 如果是已经回收的Activity, 就不显示窗口了
		 */
		if (mActivity != null && !mActivity.isFinishing()) {
			loadingDialog.show();
		}
	}
	/**
	 * Same as the one-argument version, but the dialog also shows message. Any cancel sends
	 * message code 5 to handler when handler is non-null. That includes the back key, because the
	 * dialog is cancelable, and also cancelProgressDialog, because it calls cancel().
	 */
	public static void showProgressDialog(Activity mActivity, final Handler handler, String message) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				return;
			} else {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
		loadingDialog = new Dialog(mActivity, R.style.common_dialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		mLoadingAinm = (AnimationDrawable)loadingDialog.findViewById(R.id.loading_anim_iv).getBackground();
		loadingDialog.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		TextView loading_text=(TextView) loadingDialog.findViewById(R.id.loading_text);
		loading_text.setText(message);
		loadingDialog.setCancelable(true);
		// Registered before show(), so even the first back-key cancel reaches the handler.
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}
		});
		mLoadingAinm.start();
		/**
		 * 如果是已经回收的Activity, 就不显示窗口了
		 */
		if (mActivity != null && !mActivity.isFinishing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 取消加载框
	 */
	public static void cancelProgressDialog() {
		// The animation is stopped only when a visible dialog is cancelled. mLoadingAinm is always
		// set whenever loadingDialog is built, so it is non-null here.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			mLoadingAinm.stop();
		}
	}
	
	
	/**
	 * Shared slot for the hint and buy dialogs. cancelDialog, setOnlineButtonText and the close
	 * buttons always act on whichever dialog was assigned last, not on the one they were created
	 * with.
	 */
	public static Dialog commonDialog=null;

	/**
	 * Builds a hint dialog whose text is parsed as HTML. Returns null, showing nothing, when
	 * mContext is null or is a finishing Activity. The left button appears only when btnListener
	 * is given. Clicking it calls btnListener with which 0 and does not close the dialog, so the
	 * listener must close it. isExit true also shows a right-hand cancel button.
	 */
	public static Dialog showCommonDialog(final Context mContext, String contentStr, String btnText,
			boolean isExit, final DialogInterface.OnClickListener btnListener) {
		if (mContext == null) {
			return null;
		}
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return null;
			}
		}
		
		commonDialog=new Dialog(mContext, R.style.common_dialog);
		commonDialog.setContentView(R.layout.dialog_common_hint);
		// TYPE_SYSTEM_ALERT lets the window appear without an activity token, which is why a plain
		// Context is accepted. The platform only allows this window type with the
		// system-alert-window permission.
		commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		TextView content = (TextView) commonDialog.findViewById(R.id.dialog_content);
		Button btn = (Button) commonDialog.findViewById(R.id.dialog_btn);
		Button dialog_btn_right = (Button) commonDialog.findViewById(R.id.dialog_btn_right);
		// The right button starts hidden and is only revealed in the isExit branch. Its click goes
		// through cancelDialog, so it closes the current commonDialog.
		dialog_btn_right.setVisibility(View.GONE);
		dialog_btn_right.setText("取 消");
		dialog_btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
		if (btnListener == null) {
			btn.setVisibility(View.GONE);
		}
		final ImageButton btnCancel = (ImageButton) commonDialog.findViewById(R.id.dialog_btn_close);
		content.setText(Html.fromHtml(contentStr));

		btn.setText(btnText);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static field at click time rather than a local, so it cancels whatever
				// commonDialog is then, if it is showing.
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.cancel();
				}
			}
		});

		// Without isExit, keyboard or remote focus cannot land on the close button.
		if (!isExit) {
			btnCancel.setFocusable(false);
		} else {
			btnCancel.setFocusable(true);
			dialog_btn_right.setVisibility(View.VISIBLE);
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					// Passes the commonDialog current at click time. which 0 identifies the left
					// button to the listener.
					btnListener.onClick(commonDialog, 0);
				}
			}
		});

		btn.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		btnCancel.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		commonDialog.show();
		return commonDialog;
	}
	public static void cancelDialog() {
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
	}
	/**
	 * Same layout as showCommonDialog, but both buttons call btnListener: the left with which 0,
	 * the right with which 1. The right button keeps its layout visibility and takes btnRightText.
	 * There is no null or finishing check here, and a previous visible commonDialog is cancelled
	 * first.
	 */
	public static Dialog showBuyDialog(final Activity mContext, String contentStr,
			String btnText,String btnRightText, boolean isExit,
			final DialogInterface.OnClickListener btnListener) {
		// Only a visible previous dialog is cancelled. A hidden one is simply dropped when the
		// field is reassigned.
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
		commonDialog = new Dialog(mContext, R.style.common_dialog);
		commonDialog.setContentView(R.layout.dialog_common_hint);
		commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		TextView content = (TextView) commonDialog.findViewById(R.id.dialog_content);
		Button btn = (Button) commonDialog.findViewById(R.id.dialog_btn);
		Button dialog_btn_right = (Button) commonDialog.findViewById(R.id.dialog_btn_right);
		if (btnListener == null) {
			btn.setVisibility(View.GONE);
		}
		final ImageButton btnCancel = (ImageButton) commonDialog.findViewById(R.id.dialog_btn_close);
		content.setText(Html.fromHtml(contentStr));
		btn.setText(btnText);
		dialog_btn_right.setText(btnRightText);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.cancel();
				}
			}
		});
		if (!isExit) {
			btnCancel.setFocusable(false);
		} else {
			btnCancel.setFocusable(true);
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					btnListener.onClick(commonDialog, 0);
				}
			}
		});
		dialog_btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					btnListener.onClick(commonDialog, 1);
				}
			}
		});

		btn.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		btnCancel.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		commonDialog.show();
		return commonDialog;
	}
	
	
	
	/**
	 * Pay terms for the current prefecture dialog. The field is static so the grid's click
	 * listener and the adapter share the same list, and it is rebuilt on every non-gift call.
	 */
	public static List<PayTypeInfo> payTypeList;

	static PrefecturePayTypeAdapter prefecturePayTypeAdapter;

	/**
	 * Has two modes, chosen by packageInfo.getIs_free(). "isGivePackage" shows the package poster
	 * and fetches the gift package. Anything else builds a grid of pay terms. The chosen term's
	 * paymode and price are written into packageInfo, so the caller's btnListener reads the choice
	 * from packageInfo. Returns null, unshown, for a finishing activity.
	 */
	@SuppressLint("NewApi")
	public static Dialog showPrefectureBuyDialog(final Activity mContext,
			final PackageInfo packageInfo, String btnText,String btnRightText,
			boolean isExit, final DialogInterface.OnClickListener btnListener) {

		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
		commonDialog = new Dialog(mContext, R.style.common_dialog);
		commonDialog.setContentView(R.layout.dialog_buy_prefecture);
		
		GridView gv_discount = (GridView) commonDialog.findViewById(R.id.gv_discount);
		LinearLayout ll_give=(LinearLayout) commonDialog.findViewById(R.id.ll_give);
		TextView tv_introduce=(TextView) commonDialog.findViewById(R.id.tv_introduce);
		TextView tv_name=(TextView) commonDialog.findViewById(R.id.tv_name);
		TextView tv_name1=(TextView) commonDialog.findViewById(R.id.tv_name1);
		TextView tv_givename=(TextView) commonDialog.findViewById(R.id.tv_givename);
		ImageView iv_icon=(ImageView) commonDialog.findViewById(R.id.iv_icon);
		ImageView iv_give=(ImageView) commonDialog.findViewById(R.id.iv_give);

		Button btn = (Button) commonDialog.findViewById(R.id.dialog_btn);
		Button dialog_btn_right = (Button) commonDialog.findViewById(R.id.dialog_btn_right);
		final ImageButton btnCancel = (ImageButton) commonDialog.findViewById(R.id.dialog_btn_close);
		// Substring checks on the update tag decide which button to hide. If the first marker
		// matches, the right button is hidden and the other markers are never checked. If either
		// of the other two markers matches, the left button is hidden.
		if(UpdateTagSingleton.getUPDATE_TAG(mContext).contains("MIUI")){
			dialog_btn_right.setVisibility(View.GONE);
		}else if(UpdateTagSingleton.getUPDATE_TAG(mContext).contains("ALITV") || UpdateTagSingleton.getUPDATE_TAG(mContext).contains("INPHIC")){
			btn.setVisibility(View.GONE);
		}

		String mediaProperty=packageInfo.getMediaProperty();
		// Only the exact media property "zone" gets the suffix on the name. A null property shows
		// the plain class name.
		if(mediaProperty!=null&&mediaProperty.equals("zone")){

			tv_name.setText(packageInfo.getClass_name()+"收费");
		}else {

			tv_name.setText(packageInfo.getClass_name());
		}
		LogUtils.i("package introduce :" +packageInfo.getIntroduce());
		if(!TextUtils.isEmpty(packageInfo.getIntroduce())){
			tv_introduce.setText(Html.fromHtml(packageInfo.getIntroduce()));
		}
		// getIs_free() is called with equals on it, so it must be non-null here.
		if(packageInfo.getIs_free().equals("isGivePackage")){
			ll_give.setVisibility(View.VISIBLE);
			gv_discount.setVisibility(View.GONE);

			String poster=packageInfo.getPoster();
			// When the poster is null, both the icon and the second name label keep their layout
			// defaults.
			if(poster!=null){
				BitmapUtils bu = BitmapHelp.getBitmapUtils(mContext);
				bu.display(iv_icon,packageInfo.getPoster());
				tv_name1.setText(packageInfo.getClass_name());
			}

			RequestParams params = new RequestParams();
			params.addBodyParameter("pid",packageInfo.getClass_key_id());
			LogUtils.i("获得买送requst=="+Param.Url.GET_GIVEPACKAGE+"?pid="+packageInfo.getClass_key_id());
			// Asynchronous request keyed by pid. The callback fills the captured gift views when
			// the response arrives. Only the first entry of info.packageInfo is shown, and
			// onFailure or an unsuccessful result leaves the gift area empty.
			GlobalMethod.loadData(Param.Url.GET_GIVEPACKAGE, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtils.i("获得买送result=="+result);
					if (GlobalMethod.isSucceedForHttpResponse(result)){
						JSONObject obj = JSON.parseObject(result);
						JSONObject jsonInfo = obj.getJSONObject("info");
						List<PackageInfo> pkg = JSON.parseArray(jsonInfo.getString("packageInfo"),
								PackageInfo.class);
						if (pkg != null && pkg.size() > 0) {
							String poster=pkg.get(0).getPoster();
							tv_givename.setText(pkg.get(0).getPname());
							BitmapUtils bu = BitmapHelp.getBitmapUtils(mContext);
							bu.display(iv_give,poster);

						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});

		}else{
			// Terms are added in the order year, half-year, season, month, skipping any with price
			// 0 or below. Example: prices 0, 60, 35, 0 give the list [halfyear 60, season 35].
			payTypeList = new ArrayList<PayTypeInfo>();
			PayTypeInfo payTypeInfo = new PayTypeInfo();
			payTypeInfo.setPayType("包年");
			payTypeInfo.setPaymode("year");
			payTypeInfo.setPrice(packageInfo.getYear_price());
			if(packageInfo.getYear_price()>0){
				payTypeList.add(payTypeInfo);
			}

			PayTypeInfo payTypeInfo1 = new PayTypeInfo();
			payTypeInfo1.setPayType("半年");
			payTypeInfo1.setPaymode("halfyear");
			payTypeInfo1.setPrice(packageInfo.getHalfyear_price());
			if(packageInfo.getHalfyear_price()>0){
				payTypeList.add(payTypeInfo1);
			}

			PayTypeInfo payTypeInfo2 = new PayTypeInfo();
			payTypeInfo2.setPayType("包季");
			payTypeInfo2.setPaymode("season");
			payTypeInfo2.setPrice(packageInfo.getSeason_price());
			if(packageInfo.getSeason_price()>0){
				payTypeList.add(payTypeInfo2);
			}

			PayTypeInfo payTypeInfo3 = new PayTypeInfo();
			payTypeInfo3.setPayType("包月");
			payTypeInfo3.setPaymode("month");
			payTypeInfo3.setPrice(packageInfo.getMonth_price());
			if(packageInfo.getMonth_price()>0){
				payTypeList.add(payTypeInfo3);
			}

			// The first term is preselected and copied into packageInfo; in the example above,
			// that is halfyear at 60. This assumes at least one of the four prices is positive,
			// since get(0) needs a non-empty list.
			packageInfo.setPaymode(payTypeList.get(0).getPaymode());
			packageInfo.setPrice(payTypeList.get(0).getPrice());

			payTypeList.get(0).setSelected(true);
			// One column per term, so all terms sit in a single row.
			gv_discount.setNumColumns(payTypeList.size());
			prefecturePayTypeAdapter = new PrefecturePayTypeAdapter(
					mContext, packageInfo.getDiscount(), payTypeList);
			gv_discount.setAdapter(prefecturePayTypeAdapter);
			gv_discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int selected, long id) {
					// selected is the clicked position. That item is marked and copied into
					// packageInfo, and every other item is unmarked, so exactly one stays
					// selected.
					for(int i=0;i<payTypeList.size();i++){
						if(i==selected){
							payTypeList.get(selected).setSelected(true);
							packageInfo.setPaymode(payTypeList.get(selected).getPaymode());
							packageInfo.setPrice(payTypeList.get(selected).getPrice());
						}else{
							payTypeList.get(i).setSelected(false);
						}
					}

					prefecturePayTypeAdapter.notifyDataSetChanged();
				}
			});
			gv_discount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus){
						GlobalMethod.clearAbsListViewSelectionInt(gv_discount);
					}
				}
			});
		}
		
		
		btn.setText(btnText);
		dialog_btn_right.setText(btnRightText);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.cancel();
				}
			}
		});
		if (!isExit) {
			btnCancel.setFocusable(false);
		} else {
			btnCancel.setFocusable(true);
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					btnListener.onClick(commonDialog, 0);
				}
			}
		});
		dialog_btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					btnListener.onClick(commonDialog, 1);
				}
			}
		});

		btn.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		btnCancel.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		// mContext is typed Activity, so this test fails only for null. The finishing check comes
		// after the dialog is built, which leaves an unshown dialog in commonDialog.
		if (mContext != null && mContext instanceof Activity) {
			if (mContext.isFinishing()) {
				return null;
			} else {
				// Gives the left button initial focus. requestFocusFromTouch also takes focus
				// while the UI is in touch mode.
				btn.setFocusable(true);
				btn.requestFocus();
				btn.requestFocusFromTouch();
				commonDialog.show();
				return commonDialog;
			}
		}
		return null;
	}

	// 下载提示框
	public static Dialog downloadDialog = null;
	/**
	 * Progress views are static so the download callbacks in downloadApk can update them after
	 * this method returns.
	 */
	public static ProgressBar downloadDialogProgressBar = null;
	public static TextView downloadDialogProgressText = null;
	public static Button downloadDialogBtn = null;

	/**
	 * Created and registered in onShow and unregistered in onCancel. installUpdateApk attaches the
	 * file path and the result callback to it.
	 */
	private static AppInstalledBroadcastReceiver mInstalledBroadcastReceiver = null;
	/**
	 * Non-null while a download is in progress; it acts as a busy flag. It blocks the close button
	 * and a second start, and is reset on cancel, on failure and after the install paths.
	 */
	private static HttpHandler<File> downloadHttpHandler = null;

	/**
	 * 显示Dialog
	 * 
	 * @param mContext
	 * @param app
	 */
	public static void showDownloadDialog(final Activity mContext, final AppInfo app) {
		// A null app gets a toast and no dialog.
		if (app == null) {
			GlobalMethod.showToast(mContext, "下载数据出错，请稍后重试！");
			return;
		}
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.cancel();
		}
		downloadDialog = new Dialog(mContext, R.style.common_dialog);
		downloadDialog.setCancelable(true);
		downloadDialog.setContentView(R.layout.dialog_app_download_hint);

		TextView content = (TextView) downloadDialog.findViewById(R.id.dialog_content);
		TextView title = (TextView) downloadDialog.findViewById(R.id.dialog_title);
		downloadDialogBtn = (Button) downloadDialog.findViewById(R.id.dialog_btn);
		ImageButton btnCancel = (ImageButton) downloadDialog.findViewById(R.id.dialog_btn_close);
		ViewGroup group = (ViewGroup) downloadDialog.findViewById(R.id.dialog_progress_layout);
		downloadDialogProgressBar = (ProgressBar) downloadDialog.findViewById(R.id.dialog_progress_bar);
		downloadDialogProgressText = (TextView) downloadDialog.findViewById(R.id.dialog_progress_text);
		downloadDialogProgressBar.setProgress(0);
		downloadDialogProgressText.setText("0%");

		String titleStr = app.title;
		String contentStr ="         " +app.summary;
		title.setText(titleStr);
		content.setText(contentStr);
		downloadDialogBtn.setText("立即下载");

		// While a download is active, the close button only shows a toast. Closing is allowed once
		// the handler is cleared or cancelled.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadDialog != null && downloadDialog.isShowing()) {
					if (downloadHttpHandler != null && !downloadHttpHandler.isCancelled()) {
						GlobalMethod.showToast(mContext, "当前正在下载，无法退出，请稍后！");
					} else {
						downloadDialog.cancel();
					}
				}
			}
		});

		// Starts only when no download is active. The URL checked here depends on whether the
		// installer-service package is present: appurl if it is, otturl if not, matching the
		// non-skin choice in downloadApk.
		downloadDialogBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadHttpHandler == null) {
					if (GlobalMethod.isInstalledApp(mContext, "com.tcl.packageinstaller.service")) {
						if (TextUtils.isEmpty(app.appurl)) {
							GlobalMethod.showToast(mContext, "App下载地址出错！");
							return;
						}
					} else {
						if (TextUtils.isEmpty(app.otturl)) {
							GlobalMethod.showToast(mContext, "App下载地址出错！");
							return;
						}
					}
					// While downloading, the back key cannot dismiss the dialog. onFailure and
					// installUpdateApk make it cancelable again.
					downloadDialog.setCancelable(false);
					downloadApk(mContext, app);
					downloadDialogProgressBar.setIndeterminate(false);
				}
			}
		});

		// The receiver is registered on each show. With the installer-service package present, it
		// listens for that installer's action. Otherwise it listens for media-mounted and
		// package-added; the package-added broadcast carries a package: URI, so the filter needs
		// the "package" data scheme to match it.
		downloadDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				IntentFilter mIntentFilter;
				mInstalledBroadcastReceiver = new AppInstalledBroadcastReceiver();
				//进行广播注册
				if (GlobalMethod.isInstalledApp(mContext, "com.tcl.packageinstaller.service")) {
					mIntentFilter = new IntentFilter("com.android.packageinstaller.PackageInstall");
				} else {
					mIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
					mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
					//必须添加的scheme，否则无法接收到应用安装广播
					mIntentFilter.addDataScheme("package");
				}
				mContext.registerReceiver(mInstalledBroadcastReceiver, mIntentFilter);
			}
		});

		// Cancelling unregisters the receiver and clears the busy flag, so the next click can
		// start a fresh download.
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mContext.unregisterReceiver(mInstalledBroadcastReceiver);
				mInstalledBroadcastReceiver = null;
				downloadHttpHandler = null;
			}
		});

		downloadDialogBtn.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		btnCancel.setOnFocusChangeListener(SoundUtil.getInstance(mContext).getEmptyFocusListener());
		downloadDialog.show();
		
	}

	/**
	 * True only when the download dialog exists, is on screen and its views were built.
	 */
	public static boolean isShowDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing() && downloadDialogBtn != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The dialog is returned unshown. It appears only when the ad image finishes loading; a failed
	 * load cancels it if it is showing.
	 */
	public static Dialog showWelcomAdDialog(final Activity mContext, String bitmapUri) {
		final Dialog welcomDialog = new Dialog(mContext, R.style.common_dialog);
		welcomDialog.setContentView(R.layout.dialog_welcom_hint);

		ImageView adIv = (ImageView) welcomDialog.findViewById(R.id.dialog_ad_iv);

		// Transparent placeholders are set on the BitmapUtils from BitmapHelp so nothing visible
		// appears before or instead of the ad.
		BitmapHelp.getBitmapUtils(mContext).configDefaultLoadingImage(io.vov.vitamio.R.color.transparent);
		BitmapHelp.getBitmapUtils(mContext).configDefaultLoadFailedImage(io.vov.vitamio.R.color.transparent);
		BitmapHelp.getBitmapUtils(mContext).display(adIv, bitmapUri,
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						container.setImageBitmap(bitmap);
						welcomDialog.show();
					}

					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
						if (welcomDialog != null && welcomDialog.isShowing()) {
							welcomDialog.cancel();
						}
					}
				});

		welcomDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// While the dialog is showing, any key closes it and returns true to consume the
				// key. If it is not showing, the key is passed on.
				boolean retValue = false;
				Dialog mDialog = (Dialog) dialog;
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
					retValue = true;
				}
				return retValue;
			}
		});
		return welcomDialog;
	}

	/*
	 * 下载APK
	 */
	private static void downloadApk(final Activity mContext, final AppInfo app) {
		if (app != null) {
			String downUrl = "";

			// Packages whose name contains the skin prefix always use otturl. Other packages use
			// appurl when the installer-service package exists, and otturl otherwise.
			if (app.apkpkgname.contains("com.lorvirel.edu.lexue.frontend.skin")) {
				//换皮肤时候走通用地址
				downUrl = app.otturl;
			} else if (GlobalMethod.isInstalledApp(mContext, "com.tcl.packageinstaller.service")) {
				//使用TCL默认安装
				downUrl = app.appurl;
			} else {
				//通用地址
				downUrl = app.otturl;
			}

			if (TextUtils.isEmpty(downUrl)) {
				GlobalMethod.showToast(mContext, "App下载地址出错！");
				return;
			}

			// The name keeps its leading slash. For example, ".../files/a.apk" gives "/a.apk",
			// which is appended after the cache path and "/".
			String fileName = downUrl.substring(downUrl.lastIndexOf("/"));
			final String filePath = CachePathUtil.getUpdateApkCachePath(mContext) + "/" + fileName;
			HttpUtils http = new HttpUtils();
			// Both the resume and rename flags are true. An existing partial file is continued
			// with a range request, which is why an HTTP 416 can come back for a file that is
			// already complete.
			downloadHttpHandler = http.download(downUrl, filePath, true, true, 
					new RequestCallBack<File>() {
				// Remembers the last reported total so onSuccess can fill the bar completely.
				long mTotal = 0;
				@Override
				public void onStart() {
					LogUtils.i("downloadApk onStart...");
					downloadDialogBtn.setText("下载中...");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtils.i("downloadApk onLoading..." + "total=" + total + " current=" + current
							+ " isUploading=" + isUploading);
					if (downloadDialog != null && downloadDialog.isShowing()) {
						mTotal = total;
						downloadDialogProgressBar.setMax((int) total);
						downloadDialogProgressBar.setProgress((int) current);
						// The percentage is computed in long arithmetic before concatenation. For
						// example, current 512 and total 2048 give 100*512/2048 = 25, shown as
						// "25%".
						downloadDialogProgressText.setText((100 * current / total) + "%");
					}
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					File f = responseInfo.result;
					downloadDialogProgressBar.setMax((int) mTotal);
					downloadDialogProgressBar.setProgress((int) mTotal);
					downloadDialogProgressText.setText("100%");
					installUpdateApk(mContext, f, app);
				}

				// Makes the dialog cancelable again, labels the button for retry and clears the
				// busy flag. HTTP 416, together with the library's "downloaded completely"
				// message, is treated as success, and the file at filePath is installed.
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(mContext, "download Failure:" + msg, Toast.LENGTH_SHORT).show();
					downloadDialog.setCancelable(true);
					downloadDialogBtn.setText("重新下载");
					downloadHttpHandler = null;
					if (error.getExceptionCode() == 416 && "maybe the file has downloaded completely".equals(msg)) {
						//文件已经下载完毕
						File apkFile = new File(filePath);
						installUpdateApk(mContext, apkFile, app);
					} else {
						Toast.makeText(mContext, "下载失败，请重新尝试下载。", Toast.LENGTH_SHORT)
								.show();
						downloadDialogProgressText.setVisibility(View.VISIBLE);
						downloadDialogProgressText.setText("下载失败，请重新尝试下载。");
						downloadDialogProgressBar.setVisibility(View.GONE);
						downloadHttpHandler = null;
					}
				}
			});
		}
	}

	/*
	 * 安装APK
	 */
	private static void installUpdateApk(final Activity mContext, File f, AppInfo app) {
		// Makes the APK world-readable and its directory traversable, because an installer running
		// outside the app must open the file from the app's cache.
		GlobalMethod.chmodPath("644", f.getPath());
		GlobalMethod.chmodPath("755", f.getParent());
		if (f.exists()) {
			try {
				// Skin packages are not installed. The dialog is closed, the busy flag is cleared,
				// and the method returns before the receiver is set up.
				if (app.apkpkgname.contains("com.lorvirel.edu.lexue.frontend.skin")) {
					LogUtils.i("发送换肤广播通知....");
					downloadDialog.setCancelable(true);
					downloadDialogBtn.setText("下载完成");
					//换肤安装不提示  直接关闭提示框
					downloadDialog.cancel();
					downloadHttpHandler = null;
					return;
				}

				LogUtils.i("开始启动安装....");
				// With the installer-service package present, a broadcast carries the app id,
				// package name, version and file path, and the dialog stays open to wait for the
				// receiver. Otherwise, the system package viewer is started with the APK MIME
				// type, and the dialog is cancelled at once.
				if (GlobalMethod.isInstalledApp(mContext, "com.tcl.packageinstaller.service")) {
					LogUtils.i("TCL的指定安装");
					//使用TCL的指定安装
					Intent intent = new Intent("android.intent.action.APPSTORE_INSTALL_APK");
					intent.putExtra("appid", app.appid);
					intent.putExtra("PackageName", app.apkpkgname);
					intent.putExtra("appver", app.apkvername);
					intent.putExtra("currentClassName", "桌面");
					LogUtils.i("TCL file path =" + f.getPath());
					intent.putExtra("Fileurl", f.getPath());
					intent.putExtra("isDownload", false);
					mContext.sendBroadcast(intent);
				} else {
					LogUtils.i("系统默认安装");
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
					intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
					//启动安装不提示  直接关闭提示框
					downloadDialog.cancel();
					downloadHttpHandler = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("安装失败！！！启动安装时出错....");
				Toast.makeText(mContext, "安装失败！！！启动安装时出错.系统不支持第三方安装APK！！", Toast.LENGTH_SHORT).show();
			}
			// Switches the dialog to an installing state, with an indeterminate bar, until the
			// receiver reports a result.
			downloadDialog.setCancelable(true);
			downloadDialogBtn.setText("安装中...");
			downloadDialogProgressBar.setIndeterminate(true);

			mInstalledBroadcastReceiver.setFilePath(f.getPath());
			//设置监听
			mInstalledBroadcastReceiver.setInstalledCallBack(new AppInstalledBroadcastReceiver.AppInstalledResultCallback() {
				@Override
				public void onInstalledResult(boolean isSucceed) {
					downloadHttpHandler = null;
					if (isSucceed) {
						if (downloadDialog != null && downloadDialog.isShowing()) {
							downloadDialog.cancel();
						}
					} else {
						GlobalMethod.showToast(mContext, "安装失败!! 请重新下载安装。");
						downloadDialogBtn.setText("重新下载/安装");
						downloadDialogProgressBar.setIndeterminate(false);
					}

				}
			});
		} else {
			LogUtils.e("安装失败！！！apk文件不存在！！！！");
			Toast.makeText(mContext, "安装失败！！！apk文件不存在！！！！", Toast.LENGTH_SHORT).show();
		}

		LogUtils.i("downloaded:" + f.getPath());
		// Clears the busy flag at the end of every non-skin path, including a missing file, so the
		// button can start a new download.
		downloadHttpHandler = null;

	}

	/**
	 * Changes only the right button of a visible commonDialog. isPay true shows the
	 * payment-confirming text; false restores the pay_online string.
	 */
	public static void setOnlineButtonText(boolean isPay) {
		if (commonDialog != null && commonDialog.isShowing()) {
			if(isPay){
				((Button) commonDialog.findViewById(R.id.dialog_btn_right)).setText("正在确认支付状态,请稍后...");
			}else{
				((Button) commonDialog.findViewById(R.id.dialog_btn_right)).setText(R.string.pay_online);
			}
		}
	}
	

}
