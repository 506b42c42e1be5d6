/*
 * Shows the products of a package ("zone") or a topic in a grid, using the pid, mediaProperty and
 * background poster passed in the intent. onCreate checks the network, makes sure a user id exists
 * via checkHuanID, then loads class data. A zone with several classes gets one radio button per
 * class, and checking a button loads that class's products; a single class or a topic fills the
 * grid directly. Every failure path goes through mHandler's WHAT_ERRO case. Clicking a product
 * opens DetailsActivity when it is free or already bought, otherwise it offers a purchase dialog.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.lexue.frontend.FocusedSoundProxy;
import com.lorvirel.edu.lexue.frontend.adapter.ComProductAdapter;
import com.lorvirel.edu.lexue.frontend.bean.AppInfo;
import com.lorvirel.edu.lexue.frontend.bean.ClassInfo;
import com.lorvirel.edu.lexue.frontend.bean.Details;
import com.lorvirel.edu.lexue.frontend.bean.PackageData;
import com.lorvirel.edu.lexue.frontend.bean.PackageInfo;
import com.lorvirel.edu.lexue.frontend.bean.PrefecturePackage;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.bean.ProductList;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.AliPay;
import com.lorvirel.edu.lexue.frontend.util.BitmapHelp;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.HuanPay;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.lexue.frontend.util.QRCodePay;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;
import com.lorvirel.edu.lexue.frontend.util.UpdateTagSingleton;
import com.lorvirel.edu.lexue.frontend.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

import tv.huan.sdk.pay2.jar.HuanPayManager;

/**
 * 综合包列表页面
 */
public class PrefecturePackageListActivity extends BaseActivity {
	@ViewInject(R.id.layout)
	private ViewGroup mLayout;
	@ViewInject(R.id.radioGroup)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.child_gridView)
	private MyGridView mGridView;
	@ViewInject(R.id.userId)
	private TextView userId;
	@ViewInject(R.id.versions)
	private TextView version;
	@ViewInject(R.id.collaborat_logo)
	private ImageView otherLogo;
	/**
	 * Default package id, used when the intent carries no "pid" extra.
	 */
	private String mPid = "4209";
	private String TAG = PrefecturePackageListActivity.class.getSimpleName()
			+ " ::: ";
	private Activity mActivity = null;
	private static final int WHAT_ERRO = -1;
	private List<ClassInfo> mClassInfoList = null;
	private ProductList mProductList = null;
	private ComProductAdapter mProductAdapter;
	private HttpHandler mCheckUpdateHttpHandler = null;
	private HttpHandler mDownloadHttpHandler = null;
	/**
	 * Index of the grid item that currently has selection, updated from the grid's selection
	 * callback.
	 */
	private int mPosition = 0;
	/**
	 * Chooses the response layout in loadClassInfoData: "zone" expects class and package info,
	 * "topic" expects a product list directly.
	 */
	private String mMediaProperty = "zone";// 综合包
	/**
	 * Parsed zone response; packageInfo below is taken from it and drives the free, bought and
	 * purchase checks.
	 */
	private PrefecturePackage prefectureInfo;
	private PackageInfo packageInfo;
	private HuanPayManager mHuanPayManager;
	/**
	 * True when the zone package has a nonzero period price; handed to the product adapter to hide
	 * item tags.
	 */
	private boolean isHideTag;
	/**
	 * Starts from the intent extra, but a zone response replaces it with the package's picture
	 * icon before the background loads.
	 */
	private String mBgPoster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.i(TAG + " ::: onCreate...");
		// mActivity is assigned before super.onCreate, so it is already set for anything that runs
		// during the base class setup.
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefecture_package_list);
		// Fills the @ViewInject fields; it must run after setContentView, or the views it looks up
		// do not exist yet.
		ViewUtils.inject(this);
		// 桌面专区/专题入口传入的pid、mediaProperty和背景图，没有时保持默认综合包
		if (getIntent().hasExtra("pid")) {
			mPid = getIntent().getStringExtra("pid");
		}
		if (getIntent().hasExtra("mediaProperty")) {
			mMediaProperty = getIntent().getStringExtra("mediaProperty");
		}
		if (getIntent().hasExtra("bgPoster")) {
			mBgPoster = getIntent().getStringExtra("bgPoster");
		}

		// Resets the grid's selection before any adapter is attached.
		GlobalMethod.clearAbsListViewSelectionInt(mGridView);

		SoundUtil.getInstance(this);
		GlobalMethod.initUpdateTagAndCollboratLogoIndext(this);

		// The pay manager is given mHandler, so messages it posts are handled by the switch in
		// mHandler.
		mHuanPayManager = HuanPayManager.getInstance(this, mHandler);
		initListener();
		// Without a network only the error path runs: the default background is shown, and the
		// version text and partner logo level are not set.
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			mHandler.sendEmptyMessage(WHAT_ERRO);
			GlobalMethod
					.showToast(mActivity, R.string.network_not_available);
		} else {
			// Login (if needed) and the class request are started first; the welcome ad request
			// runs in parallel and does not depend on the id.
			checkHuanID();
			loadWelcomAdData();
			// 桌面上未安装应用的入口带着appid，取应用信息后提示下载
			if (getIntent().hasExtra("appid")) {
				loadAppDetails(getIntent().getStringExtra("appid"));
			}
			String ver = GlobalMethod.getVersionName(mActivity);
			version.setText(getString(R.string.version_number, ver));
			otherLogo.getBackground().setLevel(ConstantUtil.COLLBORAT_LOGO_INDEXT);
		}
	}

	/**
	 * Content is loaded only once ConstantUtil.HUAN_ID is non-empty. If it is empty, loginByMac is
	 * called first and the class data loads from its callback.
	 */
	private void checkHuanID() {
		if (TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
			loginByMac(new RequestCallBack() {
				@Override
				public void onStart() {
					super.onStart();
					userId.setText("ID:登录中……");
				}

				@Override
				public void onSuccess(ResponseInfo arg0) {
					// The id is read again after the request succeeds, because a completed request
					// alone does not guarantee that an id was stored; an empty id is treated as a
					// login failure.
					if (TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
						GlobalMethod.showToast(mActivity,
								R.string.user_login_failure);
						userId.setText("ID:登录失败");
						mHandler.sendEmptyMessage(WHAT_ERRO);
					} else {
						userId.setText("ID:" + ConstantUtil.HUAN_ID);
						loadClassInfoData();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					GlobalMethod.showToast(mActivity,
							R.string.user_login_failure);
					mHandler.sendEmptyMessage(WHAT_ERRO);
				}
			});
		} else {
			loadClassInfoData();
		}
	}

	// 加载背景图片
	private void loadBackgroundBitmap() {
		// With no poster URL nothing happens here, and the layout keeps its current background and
		// visibility.
		if (!TextUtils.isEmpty(mBgPoster)) {// 背景图片地址不为空时加载背景图片
			// The layout stays hidden behind the progress dialog until the bitmap arrives, so the
			// old background is never shown half-loaded.
			mLayout.setVisibility(View.INVISIBLE);
			DialogUtil.showProgressDialog(mActivity);
			BitmapHelp.getBitmapUtils(mActivity).display(mLayout, mBgPoster,
					new BitmapLoadCallBack<View>() {

						@SuppressWarnings("deprecation")
						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap arg2, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							// The downloaded bitmap becomes the layout's background rather than an
							// image content, which is why a plain View is the target.
							arg0.setBackgroundDrawable(new BitmapDrawable(
									getResources(), arg2));
							mLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
							// A failed poster falls back to WHAT_ERRO, which makes the layout
							// visible again with the default splash background.
							mHandler.sendEmptyMessage(WHAT_ERRO);
						}
					});
		}
	}

	/**
	 * Requests the first page of the current pid's data and branches on mMediaProperty. Zone
	 * results lead on to createNavCloass or loadProductListData, and topic results fill the grid
	 * directly.
	 */
	private void loadClassInfoData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", mPid + "");
		params.addBodyParameter("huanId", ConstantUtil.HUAN_ID + "");
		params.addBodyParameter("clientCode", "standard");
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("pageSize", "100");
		params.addBodyParameter("mediaProperty", mMediaProperty);

		LogUtils.i(TAG + " loadClassInfoData...URL==" + Param.Url.GET_DETAILS_INFO
				+ "?pid=" + mPid + "&huanId=" + ConstantUtil.HUAN_ID
				+ "&clientCode=" + "standard"
				+ "&pageNo=1&pageSize=10000" + "&mediaProperty="
				+ mMediaProperty);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Param.Url.GET_DETAILS_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mGridView.setVisibility(View.INVISIBLE);
						DialogUtil.showProgressDialog(mActivity);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.i(TAG + " loadNavClassData onFailure..."
								+ arg1);
						mHandler.sendEmptyMessage(WHAT_ERRO);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.i(TAG + " loadClassInfoData...result==" + result);
						if (GlobalMethod.isSucceedForHttpResponse(result)) {
							// For a zone, the response holds the class list, the package pricing
							// and the background picture. All three are stored before the class
							// count decides the next step.
							if ("zone".equalsIgnoreCase(mMediaProperty)) {// 综合包
								prefectureInfo = JSON.parseObject(result,
										PrefecturePackage.class);
								if (prefectureInfo != null) {
									PackageData data = prefectureInfo.info;
									mClassInfoList = data.info;
									packageInfo = data.packageInfo;
									mBgPoster = data.pictureInfo.icon;
									loadBackgroundBitmap();
								}
								// This is computed even when the parse returned null; in that case
								// packageInfo keeps its previous value.
								isHideTag = !isPrefectureFree();
								// No classes is an error; more than one class builds the radio
								// navigation; exactly one loads its products straight away without
								// showing any tabs.
								if (null == mClassInfoList
										|| mClassInfoList.isEmpty()) {
									mHandler.sendEmptyMessage(WHAT_ERRO);
								} else if (mClassInfoList.size() > 1) {
									createNavCloass();
									// These returns skip the cancelProgressDialog at the end, so
									// the progress dialog stays up until the product list request
									// finishes.
									return;
								} else {
									loadProductListData(mClassInfoList.get(0).classid);
									return;
								}
							} else if ("topic".equalsIgnoreCase(mMediaProperty)) {// 专题
								// A topic response has no picture info, so the background comes
								// only from the intent's bgPoster.
								loadBackgroundBitmap();
								String datas = JSON.parseObject(result)
										.getString("info");
								mProductList = JSON.parseObject(datas,
										ProductList.class);
								// A count of zero or less is treated the same as a failed parse:
								// the field is cleared so onActivityResult will not act on stale
								// products.
								if (null == mProductList
										|| mProductList.count <= 0) {
									mProductList = null;
									mHandler.sendEmptyMessage(WHAT_ERRO);
									LogUtils.i(TAG
											+ "load data failure!!! rquest result==="
											+ result);
								} else {
									DialogUtil.cancelProgressDialog();
									mProductAdapter = new ComProductAdapter(mActivity, mProductList.info);
									mGridView.setVisibility(View.VISIBLE);
									mGridView.setAdapter(mProductAdapter);
									GlobalMethod.clearAbsListViewSelectionInt(
											mGridView, 300L, 0);
									return;
								}
							}
						} else {
							LogUtils.e(TAG + "loadNavClassData===" + result);
							mHandler.sendEmptyMessage(WHAT_ERRO);
						}
						// Reached after an unsuccessful response, a zone response without classes,
						// or a topic response with no products.
						DialogUtil.cancelProgressDialog();
					}
				});
	}

	/** 加载欢迎广告位数据 */
	private void loadWelcomAdData() {
		// Without a network this only clears the progress dialog, and no ad is requested.
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			DialogUtil.cancelProgressDialog();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("pid", Param.Value.pid_home_welcom);
			// Only the package-level poster is used from the welcome data, so no items are asked
			// for.
			params.addBodyParameter("pageSize", "0");
			params.addBodyParameter("pageNo", "1");
			params.addBodyParameter("huanId", ConstantUtil.HUAN_ID + "");
			params.addBodyParameter("clientCode", "standard");
			params.addBodyParameter("mediaProperty", "movie");

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Param.Url.GET_DETAILS_INFO,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							LogUtils.e(TAG + " loadWelcomAdData...onFailure!!!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;

							LogUtils.i(TAG + " loadWelcomAdData... result=="
									+ result);
							if (GlobalMethod.isSucceedForHttpResponse(result)) {
								String details = JSON.parseObject(result)
										.getString("info");
								Details detailsInfo = JSON.parseObject(details,
										Details.class);
								// The ad dialog is shown only when the package info carries a
								// non-empty poster; any other result, or a failed request, just
								// gets logged.
								if (null != detailsInfo
										&& null != detailsInfo.packageInfo
										&& !TextUtils
												.isEmpty(detailsInfo.packageInfo.poster)) {
									DialogUtil
											.showWelcomAdDialog(
													mActivity,
													detailsInfo.packageInfo.poster);
								}
							}
						}
					});
		}
	}

	/** 按appid获取应用信息并显示下载对话框 */
	private void loadAppDetails(String appid) {
		// The download dialog is shown on every path: with the parsed AppInfo on success, and with
		// null when the request fails or its response is not a success.
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.appid, appid);
		GlobalMethod.loadData(Param.Url.GET_APP_DETAILS, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						DialogUtil.showDownloadDialog(mActivity, null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.i(TAG + " loadAppDetails... result==" + result);
						AppInfo app = null;
						if (GlobalMethod.isSucceedForHttpResponse(result)) {
							app = JSON.parseObject(JSON.parseObject(result)
									.getString("info"), AppInfo.class);
						}
						DialogUtil.showDownloadDialog(mActivity, app);
					}
				});
	}

	/**
	 * Fetches every product of one class; the class id comes either from the single-class case or
	 * from the checked radio button's index.
	 */
	private void loadProductListData(String classId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classId", classId + "");
		params.addBodyParameter("huanId", ConstantUtil.HUAN_ID + "");
		params.addBodyParameter("clientCode", "standard");
		params.addBodyParameter("pageNo", "1");
		// A page size of 10000 with page 1 is meant to return the whole class in one response, so
		// no paging is handled.
		params.addBodyParameter("pageSize", "10000");

		LogUtils.i(TAG + " loadProductListData...URL==" + Param.Url.GET_PACKAGE_INFO
				+ "?classId=" + classId + "&huanId=" + ConstantUtil.HUAN_ID
				+ "&clientCode=" + "standard"
				+ "&pageNo=1&pageSize=10000");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Param.Url.GET_PACKAGE_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mGridView.setVisibility(View.INVISIBLE);
						DialogUtil.showProgressDialog(mActivity);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e(TAG + "onLoadData...onFailure!!! " + arg1);
						Toast.makeText(mActivity, "数据获取失败，请稍后重试！", Toast.LENGTH_SHORT)
								.show();
						mHandler.sendEmptyMessage(WHAT_ERRO);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.i(TAG + "loadProductListData... result==" + result);
						if (GlobalMethod.isSucceedForHttpResponse(result)) {
							String datas = JSON.parseObject(result).getString(
									"info");
							mProductList = JSON.parseObject(datas,
									ProductList.class);
							// On success the adapter gets mediaProperty and isHideTag before it is
							// attached, so its items are built with both settings. Resetting the
							// selection after 500 ms lands focus on item 0.
							if (null != mProductList
									&& mProductList.count > 0) {
								DialogUtil.cancelProgressDialog();
								mProductAdapter = new ComProductAdapter(
										mActivity, mProductList.info);
								mProductAdapter
										.setMediaProperty(mMediaProperty);
								mProductAdapter.setHideTag(isHideTag);
								mGridView.setVisibility(View.VISIBLE);
								mGridView.setAdapter(mProductAdapter);
								GlobalMethod.clearAbsListViewSelectionInt(
										mGridView, 500L, 0);
								// Returns here so that the error toast below is shown only on
								// empty or unsuccessful results.
								return;
							} else {
								mProductList = null;
								mHandler.sendEmptyMessage(WHAT_ERRO);
								LogUtils.i(TAG
										+ "load data failure!!! rquest result==="
										+ result);
							}
						} else {
							mHandler.sendEmptyMessage(WHAT_ERRO);
							LogUtils.i(TAG
									+ "load data failure!!! rquest result==="
									+ result);
						}
						DialogUtil.cancelProgressDialog();
						Toast.makeText(mActivity, "数据获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 创建分类导航 */
	private void createNavCloass() {
		// Radio ids are set to the list index i, and the checked-change listener relies on this to
		// index mClassInfoList. Checking child 0 at the end fires that listener and loads the
		// first class.
		for (int i = 0; i < mClassInfoList.size(); i++) {
			ClassInfo mClassInfo = mClassInfoList.get(i);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Dimension values are divided by the screen density. For example, a dimension that
			// resolves to 40 px at density 2.0 gives a left margin of 20.
			lp.setMargins(
					(int) (getResources().getDimension(
							R.dimen.dip_size_positive_20) / getDensity()), 0,
					0, 0);
			RadioButton radio = new RadioButton(mActivity);
			radio.setTag("radio_btn_bg_selector");
			radio.setLayoutParams(lp);
			int padding = (int) (getResources().getDimension(
					R.dimen.dip_size_positive_8) / getDensity());
			int paddingLeft = (int) (getResources().getDimension(
					R.dimen.dip_size_positive_12) / getDensity());
			radio.setPadding(paddingLeft, padding, paddingLeft, padding);
			radio.setText(mClassInfo.name);
			// The divided dimension is applied as an sp size; for instance 52 px at density 2.0
			// gives 26 sp.
			radio.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getDimension(R.dimen.sp_font_size_26)
							/ getDensity());
			radio.setTextColor(getResources().getColor(R.color.black));
			radio.setGravity(Gravity.CENTER_HORIZONTAL);
			// An empty BitmapDrawable replaces the radio circle, so only the background selector
			// marks the checked state.
			radio.setButtonDrawable(new BitmapDrawable());
			radio.setId(i);
			radio.setBackgroundResource(R.drawable.radio_btn_bg_selector);

			// The focus listener is wrapped by FocusedSoundProxy, and the returned object is used
			// as the radio's focus listener.
			FocusedSoundProxy fsp = new FocusedSoundProxy();
			View.OnFocusChangeListener fl = (View.OnFocusChangeListener) fsp.bind(
					radioFocusListener, mActivity);
			radio.setOnFocusChangeListener(fl);
			mRadioGroup.addView(radio, i);
			mRadioGroup.setVisibility(View.VISIBLE);
		}
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
	}

	// 获取系统Density
	private float getDensity() {
		// Queries the default display on every call; createNavCloass calls it several times per
		// button.
		DisplayMetrics display = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(display);
		return display.density;
	}

	private void initListener() {
		// Grid clicks decide between opening details and asking to buy; the radio group listener
		// reloads products for the newly checked class.
		mGridView.setOnItemListener(new MyGridView.OnItemListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0, View arg1) {
			}

			@Override
			public void onItemLastSelected(AdapterView<?> arg0, View arg1,
					int arg2) {
			}

			@Override
			public void onItemCurrentSelected(AdapterView<?> arg0, View arg1,
					int arg2) {
				mPosition = arg2;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position) {
				if(packageInfo != null) {
					packageInfo.setMediaProperty(mMediaProperty);
				}
				// The checks short-circuit left to right. A topic opens details without reading
				// packageInfo, and otherwise a price of 0.01 or less, an existing purchase, an
				// "isFree" package or all-zero period prices each allow opening details.
				if ("topic".equalsIgnoreCase(mMediaProperty)
						|| mProductAdapter.getItem(position).getPrice() <= 0.01
						|| packageInfo.getDeal()
						|| "isFree".equals(packageInfo.getIs_free())
						|| isPrefectureFree()) {
					Intent intent = new Intent(mActivity, DetailsActivity.class);
					if(packageInfo!=null){
						String is_free=packageInfo.getIs_free();
						if (!TextUtils.isEmpty(is_free)){
							if(is_free.equals("isFree")){
								intent.putExtra("isFree", is_free);
							}
						}
					}
					if (packageInfo != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("packageInfo", packageInfo);
						intent.putExtras(bundle);
					}
					intent.putExtra("pid",
							mProductAdapter.getItem(position).pid);
					// Request code 800 is the one onActivityResult checks, together with result
					// 1000, before rechecking the purchase.
					startActivityForResult(intent, 800);
				} else {
					showPriceDialog();
				}
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the index set by radio.setId(i) in createNavCloass.
				loadProductListData(mClassInfoList.get(checkedId).classid);
			}
		});
	}

	/** 判断是否综合包免费 */
	private boolean isPrefectureFree() {
		// Free only when package info exists and all four period prices are exactly 0.0; a single
		// nonzero price makes it paid.
		return packageInfo != null
				&& (packageInfo.getMonth_price() == 0.0
						&& packageInfo.getHalfyear_price() == 0.0
						&& packageInfo.getYear_price() == 0.0
						&& packageInfo.getSeason_price() == 0.0);
	}

	/**
	 * Focusing a radio button also checks it, so moving focus across the tabs reloads products
	 * without a click.
	 */
	View.OnFocusChangeListener radioFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View arg0, boolean arg1) {
			if (arg1) {
				((RadioButton) arg0).setChecked(true);
			}
		}
	};

	/**
	 * Runs UI updates on the main thread. WHAT_ERRO shows the fallback background, 200 opens the
	 * purchase dialog, and 1000 closes the open dialog and rechecks the purchase.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ERRO:
				DialogUtil.cancelProgressDialog();
				mLayout.setBackgroundResource(R.drawable.splash_bg_default);
				mLayout.setVisibility(View.VISIBLE);
				break;
			case 200:
				showPriceDialog();
				break;
			case 1000:
				DialogUtil.cancelDialog();
				if (packageInfo != null) {
					checkOrderIsBuy();
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are recorded only when the update tag contains a specific marker;
		// onPause ends the page under the same check.
		if (UpdateTagSingleton.getUPDATE_TAG(this).contains("MIUI")) {
			MiStatInterface.recordPageStart(PrefecturePackageListActivity.this,
					"PrefecturePackageListActivity");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (UpdateTagSingleton.getUPDATE_TAG(this).contains("MIUI")) {
			MiStatInterface.recordPageEnd();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.i(TAG + " ::: onDestroy...");
		// Releases the pay manager created in onCreate with this activity's handler.
		mHuanPayManager.destory();
		// Clearing the id means the next start of this screen goes through the login branch of
		// checkHuanID again.
		ConstantUtil.HUAN_ID = "";
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(TAG + "requestCode==" + requestCode + " resultCode=="
				+ resultCode);
		// The purchase is rechecked only if products were actually shown and package info exists,
		// since checkOrderIsBuy reads packageInfo directly.
		if (requestCode == 800 && resultCode == 1000) {
			if (mProductList != null && mProductList.count > 0
					&& mProductAdapter != null && packageInfo != null) {
				checkOrderIsBuy();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and escape are always consumed; the activity finishes only when the user confirms
		// the exit dialog.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			DialogUtil.showCommonDialog(mActivity, getString(R.string.is_exit),
					"确 定", true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Asks the server whether the current user bought this package as a class. A deal value of
	 * "-1" reopens the purchase dialog through message 200; any other value marks packageInfo as
	 * bought, so later clicks open details.
	 */
	public void checkOrderIsBuy() {
		RequestParams orderParams = new RequestParams();
		orderParams.addBodyParameter("pid", packageInfo.getClass_key_id());
		orderParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
		orderParams.addBodyParameter("clientCode", "standard");
		orderParams.addBodyParameter("buyType", "class");
		GlobalMethod.loadData(Param.Url.QUERY_ORDER_ISBUY_BY_PID, orderParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						DialogUtil.showProgressDialog(mActivity);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mHandler.sendEmptyMessage(WHAT_ERRO);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.i("is buy result=" + result);
						if (GlobalMethod.isSucceedForHttpResponse(result)) {
							JSONObject object = (JSONObject) JSON
									.parseObject(result).get("info");
							String isBuy = object.getString("deal");
							LogUtils.i("isBuyFlag=" + isBuy);
							if ("-1".equals(isBuy)) {
								mHandler.sendEmptyMessage(200);
							} else {
								if (packageInfo != null) {
									packageInfo.setDeal(true);
								}
							}
						}
						// The progress dialog is closed on every success path, including responses
						// that are not a success.
						DialogUtil.cancelProgressDialog();
					}
				});
	}

	/* 显示对话框 */
	private void showPriceDialog() {
		// Both payment options build a Product from packageInfo. Choice 0 starts QR code payment;
		// choice 1 requests an order id through one of two helpers, picked by the update tag.
		DialogUtil.showPrefectureBuyDialog(this, packageInfo,
				getString(R.string.pay_qrcode), getString(R.string.pay_online),
				true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setResult(1000) is called before payment starts, so this activity
						// reports that code to its caller whenever it finishes.
						setResult(1000);
						Product product = new Product();
						product.setPid(packageInfo.getClass_key_id() + "");
						product.setPname(packageInfo.getClass_name());
						// A discount of 0 or 100 means full price. Otherwise the price times the
						// percentage, divided by 100, is rounded to one decimal place. For
						// example, a price of 9.9 with discount 85 gives 841.5, then 8.415, then
						// 84.15 rounded to 84, so the charge is 8.4.
						if (packageInfo.getDiscount() != 0
								&& packageInfo.getDiscount() != 100) {
							float price = packageInfo.getPrice()
									* packageInfo.getDiscount();
							float countPrice = Math
									.round((price / 100) * 10) / 10f;
							product.setPrice(countPrice);
						} else {
							product.setPrice(packageInfo.getPrice());
						}
						product.setMediaProperty(mMediaProperty);
						product.setPaymode(packageInfo.getPaymode());
						switch (which) {
						case 0:
							QRCodePay.getInstance().QRPay(
									PrefecturePackageListActivity.this,
									product, ConstantUtil.HUAN_ID, mHandler);
							break;
						case 1:
							// A tag containing either of the two checked markers takes the first
							// order helper; all other tags go through the pay manager.
							if (UpdateTagSingleton.getUPDATE_TAG(mContext)
									.contains("ALITV")
									|| UpdateTagSingleton
											.getUPDATE_TAG(mContext)
											.contains("INPHIC")) {
								AliPay.getOrderId(
										PrefecturePackageListActivity.this,
										product, mHandler);
							} else {
								HuanPay.getOrderId(
										PrefecturePackageListActivity.this,
										mHuanPayManager, mHandler, product);
							}
							break;
						default:
							break;
						}
					}
				});
	}
}
