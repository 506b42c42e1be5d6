/*
 * Shows one product package's details screen: its poster, price, like count, media list and a grid
 * of related products. onResume ensures a HUAN_ID login, then getPageInfo posts the pid to the
 * details endpoint and setDetialsPage parses its "info" JSON into detailsInfo, which fills the
 * header, the list and the grid. A media click plays at once when the package counts as bought or
 * free, and otherwise goes through queryIsBuy, which may open the purchase dialog. Payment helpers
 * report back through mHandler, whose message 1000 asks the server for the purchase state again.
 * Most actions do nothing until a load has set detailsInfo.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.lexue.frontend.FocusedSoundProxy;
import com.lorvirel.edu.lexue.frontend.adapter.ComProductAdapter;
import com.lorvirel.edu.lexue.frontend.adapter.DetailsListViewAdapter;
import com.lorvirel.edu.lexue.frontend.bean.ClassInfo;
import com.lorvirel.edu.lexue.frontend.bean.Details;
import com.lorvirel.edu.lexue.frontend.bean.Media;
import com.lorvirel.edu.lexue.frontend.bean.PackageInfo;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.AnimUtil;
import com.lorvirel.edu.lexue.frontend.util.BitmapHelp;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.HuanPay;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.lexue.frontend.util.PlayerUtil;
import com.lorvirel.edu.lexue.frontend.util.QRCodePay;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;
import com.lorvirel.edu.lexue.frontend.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import tv.huan.sdk.pay2.jar.HuanPayManager;

/**
 * 详情模块
 */
public class DetailsActivity extends BaseActivity {

	String TAG = DetailsActivity.class.getSimpleName() + ":::::";

	// 布局控件
	private TextView addOne, name, price;
	private ImageView poster, guessLike, likePohe;
	private Button buy, collect;
	private ListView listView;
	private RelativeLayout relativeDi, title, relativeInfo, relativeLike;
	private LinearLayout relativeList;
	private TextView tv_content;
	private ImageButton back, hitButoon;
	private TextView hitGood;
	private ImageView image_flag;
	private MyGridView like_gridView;
	private TextView notLikeData;
	private ComProductAdapter likeAdapter;

	private Activity mActivity;

	// 实体类
	private Details detailsInfo;
	/** 猜你喜欢的列表 **/
	private List<Product> guessLikeList = new ArrayList<Product>();

	// ListView适配器
	private DetailsListViewAdapter listView_adapter;

	private List<Media> mediaList = new ArrayList<Media>();

	private ClassInfo classInfo;
	PackageInfo packageInfo;
	private String pid;

	/**
	 * Set from the intent extras in onCreate. When true, setProductInfo forces the buy button to
	 * "bought" and playerMedia plays without asking the server.
	 */
	private boolean ISBUY = false;
	/**
	 * Only the exact value "isFree" has an effect; null or any other value leaves the buy state to
	 * the server's flags.
	 */
	private String ISFREE;

	/** 播放音视频的起始位置 **/
	private int playIndex = 0;
	/**
	 * Created in onCreate and bound to mHandler, then released in onDestroy.
	 */
	private HuanPayManager mHuanPayManager;
	/**
	 * Passed to QRCodePay, HuanPay and HuanPayManager as their callback. Message 1001 rebuilds the
	 * related grid from the current detailsInfo. Message 1000 calls queryIsBuy with position -2,
	 * which can only mark the buy button as bought: -2 is excluded from opening the buy dialog,
	 * and the null media list blocks playback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				setLikeInfo(detailsInfo);
				break;
			case 1000:
				queryIsBuy(-2, null, null);
				break;
			}
		}
	};

	/**
	 * Only message 1 is handled; setLikeAdapter posts it 200 ms later. It reveals the grid and
	 * then pulls focus back to the media list at playIndex, so the newly shown grid does not keep
	 * focus.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				notLikeData.setVisibility(View.GONE);
				likePohe.setVisibility(View.GONE);
				guessLike.setVisibility(View.VISIBLE);
				like_gridView.setVisibility(View.VISIBLE);
				clearAbsListViewSelectionInt(like_gridView);
				listView.requestFocus();
				listView.requestFocusFromTouch();
				LogUtils.i("playIndex==" + playIndex);
				// playIndex is 0 after a fresh product load, or the row restored by
				// onActivityResult after the player returns.
				listView.setSelection(playIndex);
			}
		}
	};

	/**
	 * The "isbuy" extra is read after packageInfo.getDeal(), so when both are present "isbuy"
	 * decides ISBUY. init must run before setModleFunction, because the listeners are attached to
	 * the views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_layout);
		// 获取类型等参数
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("type")) {
			classInfo = bundle.getParcelable("type");
		}
		if (bundle.containsKey("packageInfo")) {
			packageInfo = (PackageInfo) bundle.getSerializable("packageInfo");
			this.ISBUY = packageInfo.getDeal();
			LogUtils.i("ISBUY" + ISBUY);
		}

		if (bundle != null && bundle.containsKey("isFree")) {
			ISFREE = bundle.getString("isFree");
		}

		if (bundle != null && bundle.containsKey("isbuy")) {
			ISBUY = bundle.getBoolean("isbuy");
		}

		init();
		setModleFunction();
		// mHandler is passed here so that pay-manager events reach the same handler that
		// re-queries the purchase state.
		mHuanPayManager = HuanPayManager.getInstance(this, mHandler);

	}

	/**
	 * When HUAN_ID is empty, it tries loginByMac and loads the page whether or not the login
	 * worked, showing a toast on failure. When already logged in, it loads only while detailsInfo
	 * is null, so returning from the player keeps the current page. pid is null on the first call,
	 * and getPageInfo then takes it from the intent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("onResume...");
		if (TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
			loginByMac(new RequestCallBack() {
				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					if (TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
						GlobalMethod.showToast(mActivity, R.string.user_login_failure);
					}
					getPageInfo(pid);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					GlobalMethod.showToast(mActivity, R.string.user_login_failure);
					getPageInfo(pid);
				}
			});
		} else {
			if (detailsInfo == null) {
				getPageInfo(pid);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化控件
	private void init() {
		mActivity = this;
		relativeDi = (RelativeLayout) findViewById(R.id.details_layouts);
		title = (RelativeLayout) findViewById(R.id.three_title);
		relativeInfo = (RelativeLayout) findViewById(R.id.details_intruduce);
		relativeLike = (RelativeLayout) findViewById(R.id.like);
		relativeList = (LinearLayout) findViewById(R.id.details_product);
		// 初始化不可见
		relativeInfo.setVisibility(View.GONE);
		relativeLike.setVisibility(View.GONE);
		relativeList.setVisibility(View.GONE);

		image_flag = (ImageView) findViewById(R.id.details_image_title);
		back = (ImageButton) findViewById(R.id.back_but);
		poster = (ImageView) findViewById(R.id.details_poster);
		buy = (Button) findViewById(R.id.buy_but);
		collect = (Button) findViewById(R.id.collect_but);
		addOne = (TextView) findViewById(R.id.details_add);
		tv_content = (TextView) findViewById(R.id.details_content);
		name = (TextView) findViewById(R.id.detail_titles_tv);
		price = (TextView) findViewById(R.id.details_price);
		hitButoon = (ImageButton) findViewById(R.id.details_hand_imageBut);
		hitGood = (TextView) findViewById(R.id.details_good_number);
		listView = (ListView) findViewById(R.id.details_listView);
		notLikeData = (TextView) findViewById(R.id.not_like_data);
		guessLike = (ImageView) findViewById(R.id.like_imageView);
		likePohe = (ImageView) findViewById(R.id.image_like_phone);
		like_gridView = (MyGridView) findViewById(R.id.details_like_gridView);
	}

	/**
	 * The intent's "pid" extra overwrites the pid field on every call. An empty id then loads that
	 * intent pid; a non-empty id replaces it. For example, clicking a related item with pid "B"
	 * loads "B", while onLinePay passing "" reloads the product the screen was opened with.
	 */
	private void getPageInfo(String id) {
		Bundle bu = getIntent().getExtras();
		if (bu != null && bu.containsKey("pid")) {
			pid = bu.getString("pid");
		}
		if (TextUtils.isEmpty(id)) {
			LogUtils.i(pid);
			requestPageInfo(pid);
		} else {
			pid = id;
			requestPageInfo(id);
		}
	}

	// 加载当前界面数据
	private void requestPageInfo(String pids) {
		// Without a network it only shows a toast and returns, so on the first load the screen
		// stays with its sections hidden.
		if (!GlobalMethod.isNetworkAvailable(mActivity)) {
			DialogUtil.cancelProgressDialog();
			GlobalMethod.showToast(mActivity, R.string.network_not_available);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", pids);
		params.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
		params.addBodyParameter("pageNo", "1");
		// A single page of up to 1000 entries is requested, so the whole media list arrives in one
		// response.
		params.addBodyParameter("pageSize", "1000");
		params.addBodyParameter("clientCode", "standard");
		params.addBodyParameter("mediaProperty", "movie");
		LogUtils.i(TAG + " loadClassInfoData...URL==" + Param.Url.GET_DETAILS_INFO
				+ "?pid=" + pids + "&huanId=" + ConstantUtil.HUAN_ID
				+ "&clientCode=" + "standard" + "&pageNo=1&pageSize=10000" + "&mediaProperty=" + "movie");
		// A transport failure closes the screen. On success, the page is built only when
		// isSucceedForHttpResponse accepts the body; the focus-sound listeners are attached after
		// that.
		GlobalMethod.loadData(Param.Url.GET_DETAILS_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						DialogUtil.showProgressDialog(mActivity);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						DialogUtil.cancelProgressDialog();
						GlobalMethod.showToast(DetailsActivity.this, getString(R.string.loadFail));
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String details = responseInfo.result;
						LogUtils.i("details=" + details);
						if (GlobalMethod.isSucceedForHttpResponse(details)) {
							JSONObject obj = JSON.parseObject(details);
							details = obj.getString("info");
							setDetialsPage(details);

							back.setOnFocusChangeListener(SoundUtil.getInstance(getApplicationContext())
									.getEmptyFocusListener());
							buy.setOnFocusChangeListener(SoundUtil.getInstance(getApplicationContext())
									.getEmptyFocusListener());
							collect.setOnFocusChangeListener(SoundUtil.getInstance(getApplicationContext())
									.getEmptyFocusListener());
							hitButoon.setOnFocusChangeListener(SoundUtil.getInstance(getApplicationContext())
									.getEmptyFocusListener());

							// 试播列表选中焦点声音
							listView.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) new FocusedSoundProxy()
											.bind(mMediaListSelectedListener, getApplicationContext()));
						}
						// Runs whether or not the server reported success, so the progress dialog
						// never stays open after a response.
						DialogUtil.cancelProgressDialog();
					}
				});
	}

	/**
	 * The grid starts INVISIBLE so that the delayed handler message can reveal it. setProductInfo
	 * and setMediaInfo can call finish(), but the later steps still run on the loaded data.
	 */
	private void setDetialsPage(String details) {
		if (details != null) {
			detailsInfo = JSON.parseObject(details, Details.class);
			if (detailsInfo != null) {
				like_gridView.setVisibility(View.INVISIBLE);
				setProductInfo(detailsInfo);
				setMediaInfo(detailsInfo);
				setLikeInfo(detailsInfo);
				relativeInfo.setVisibility(View.VISIBLE);
				relativeLike.setVisibility(View.VISIBLE);
				relativeList.setVisibility(View.VISIBLE);
			}
		} else {
			GlobalMethod.showToast(DetailsActivity.this, getString(R.string.loadFail));
			finish();
		}

	}

	/**
	 * The buy button state comes from checks applied in order, where a later check overrides an
	 * earlier one. The server deal gives "-1" → buy and "0" → bought; then ISBUY forces bought;
	 * then the free extra or saletype "isFree" forces limit-free. For example, deal "-1" with
	 * saletype "isFree" ends as limit-free and not focusable. A missing package product closes the
	 * screen.
	 */
	private void setProductInfo(Details info) {
		Product p = info.getPackageInfo();
		if (p != null) {
			// 页面显示内容
			BitmapHelp.getBitmapUtils(this).display(poster, p.poster);
			name.setText(p.pname);
			String paymode = p.paymode;
			GlobalMethod.setPayMode(this, p, price, buy, paymode);// 动态设置按钮的文字
			// The count is shown as plain text because addGoodNum later parses it back from this
			// view.
			hitGood.setText(p.hits + "");
			// 判断按钮状态
			String isBuy = info.getDeal();
			if ("-1".equals(isBuy)) {// 未购买在过滤处加入判断
				buy.setText(R.string.buy);
				buy.setFocusable(true);
				buy.setClickable(true);
			} else if ("0".equals(isBuy)) {// 已购买
				buy.setText(R.string.bought);
				buy.setFocusable(false);
				buy.setClickable(false);
			}
			if (ISBUY) {
				buy.setText(R.string.bought);
				buy.setFocusable(false);
				buy.setClickable(false);
			}
			if (this.ISFREE != null && this.ISFREE.equals("isFree")) {
				buy.setText(R.string.limitfree);
				buy.setFocusable(false);
				buy.setClickable(false);
			}
			if (p.getSaletype() != null && p.getSaletype().equals("isFree")) {
				buy.setText(R.string.limitfree);
				buy.setFocusable(false);
				buy.setClickable(false);
			}
			String isCollected = info.getEnshrine();
			// The collect label itself records the collection state: collectListener compares this
			// text to choose between adding and cancelling.
			if ("-1".equals(isCollected)) {
				collect.setText(R.string.collect);
			} else if ("0".equals(isCollected)) {
				collect.setText(R.string.collected);
			}

			tv_content
					.setText(getString(R.string.details_content) + "" + p.summary);
		} else {
			LogUtils.e("详情模块没有数据");
			GlobalMethod.showToast(DetailsActivity.this, getString(R.string.loadFail));
			finish();
		}
	}

	/**
	 * The related list is taken from the loaded Details. When it is empty, the file names after
	 * the last "/" of the poster and icon URLs are compared. For example, ".../a/p1.jpg" and
	 * ".../b/p1.jpg" both give "p1.jpg", so the no-data hint is shown; differing names show the
	 * icon as a placeholder image instead.
	 */
	private void setLikeInfo(Details like) {
		if (guessLikeList != null) {
			guessLikeList.clear();
			guessLikeList = like.getBoundPackageInfo();
			if (guessLikeList.size() > 0) {
				setLikeAdapter();
			} else {
				String posterName = detailsInfo.getPackageInfo().poster;
				String iconName = detailsInfo.getPackageInfo().icon;
				posterName = posterName.substring(posterName.lastIndexOf("/") + 1,
						posterName.length());
				iconName = iconName.substring(iconName.lastIndexOf("/") + 1,
						iconName.length());
				if (posterName.equals(iconName)) {// 当打底图片是海报图时，显示“已经没有猜你喜欢的数据”
					like_gridView.setVisibility(View.GONE);
					likePohe.setVisibility(View.GONE);
					guessLike.setVisibility(View.INVISIBLE);
					notLikeData.setVisibility(View.VISIBLE);
					notLikeData.setText(R.string.not_like_hint);
				} else {// 当打底图片是图标图时，显示打底图
					like_gridView.setVisibility(View.GONE);
					guessLike.setVisibility(View.INVISIBLE);
					notLikeData.setVisibility(View.GONE);
					likePohe.setVisibility(View.VISIBLE);
					BitmapHelp.getBitmapUtils(DetailsActivity.this).display(
							likePohe, detailsInfo.getPackageInfo().icon);
				}
			}
		}
	}

	/**
	 * An empty media list closes the screen with a toast, because the page has nothing to play.
	 */
	private void setMediaInfo(Details media) {
		if (mediaList != null) {
			mediaList.clear();
			mediaList = media.getInfo();
			if (mediaList.size() > 0) {
				setListViewAdapter();
			} else {
				LogUtils.e("音视频模块没有数据");
				GlobalMethod.showToast(DetailsActivity.this, getString(R.string.loadMediaFail));
				finish();
			}
		}
	}

	/**
	 * Called once from onCreate. The listeners read detailsInfo when clicked, so they keep working
	 * after each reload. A click on a related product loads it into this same activity through
	 * getPageInfo.
	 */
	private void setModleFunction() {
		image_flag.getBackground().setLevel(ConstantUtil.THREE_LEVEL_TITLE_DETAILS);// 设置标题颜色
		setBackClickListener(back);// 返回按钮监听

		hitButoon.setOnClickListener(hitGoodListener);// 点赞监听
		collect.setOnClickListener(collectListener);// 收藏监听
		buy.setOnClickListener(buyListener);// 购买监听
		// ListView监听
		listView.setOnItemClickListener(productListListener);
		clearFoucus(listView);
		// 猜你喜欢监听
		clearFoucus(like_gridView);
		like_gridView.setOnItemListener(new MyGridView.OnItemListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent, View lastView) {
			}

			@Override
			public void onItemLastSelected(AdapterView<?> parent, View LastView,
					int position) {
			}

			@Override
			public void onItemCurrentSelected(AdapterView<?> parent,
					View currentView, int position) {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position) {
				// 猜你喜欢栏,传递pid
				if (guessLikeList != null && guessLikeList.size() > 0) {
					// Reset so that the newly loaded product's list starts at its first row when
					// the handler restores the selection.
					playIndex = 0;
					getPageInfo(guessLikeList.get(position).pid);
				}
			}
		});

	}

	// Listview adapter
	private void setListViewAdapter() {
		// The first load creates the adapter and selects row 0. Later loads, such as after a
		// related-product click, give the new list to the same adapter and notify it.
		if (listView_adapter == null) {
			LogUtils.i("setListViewAdapter listView_adapter is null");
			listView_adapter = new DetailsListViewAdapter(DetailsActivity.this, mediaList);
			listView.setAdapter(listView_adapter);
			listView.requestFocus();
			listView.setSelection(0);
		} else {
			LogUtils.i("setListViewAdapter notify");
			listView_adapter.setDataList(mediaList);
			listView_adapter.notifyDataSetChanged();
			listView.requestFocus();
		}
	}

	// 设置猜你喜欢的adapter
	private void setLikeAdapter() {
		// Uses the same create-once, then update pattern as the media list. The 200 ms delayed
		// message then shows the grid and returns focus to the list.
		if (likeAdapter == null) {
			likeAdapter = new ComProductAdapter(DetailsActivity.this,
					guessLikeList, 2);
			like_gridView.setAdapter(likeAdapter);
		} else {
			likeAdapter.setData(guessLikeList);
			likeAdapter.notifyDataSetChanged();
		}
		GlobalMethod.clearAbsListViewSelectionInt(like_gridView);
		// 定时器，暂停200毫秒后点亮焦点监听
		handler.sendEmptyMessageDelayed(1, 200);
	}

	/**
	 * 增加赞操作
	 * 
	 * @param number
	 */
	private void addGoodNum(String number) {
		// The displayed count is parsed and raised by one on screen right away, for example "41"
		// becomes "42". Integer.parseInt throws NumberFormatException on text that is not a whole
		// number. The server request is sent only when a page is loaded and HUAN_ID is set, and it
		// passes no callback, so its result is never read.
		int goodNum = Integer.parseInt(number);
		goodNum += 1;
		addOne.setVisibility(View.VISIBLE);// 显示加一
		addOne.startAnimation(AnimUtil.createAddOneAnimation(0.0f, 1.0f, 1500));
		addOne.startAnimation(AnimUtil.createAddOneAnimation(1.0f, 0.0f, 1000));
		hitGood.setText(String.valueOf(goodNum));
		if (detailsInfo != null && !TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
			RequestParams hitParams = new RequestParams();
			hitParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
			hitParams.addBodyParameter("pid", detailsInfo.getPackageInfo().pid);
			GlobalMethod.loadData(Param.Url.HITS, hitParams, null);
		}
	}

	View.OnClickListener hitGoodListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String num = hitGood.getText().toString().trim();
			addGoodNum(num);
		}
	};

	/**
	 * After the network check it calls queryIsBuy with position -1, which can open the buy dialog
	 * but never starts playback.
	 */
	private View.OnClickListener buyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!GlobalMethod.isNetworkAvailable(DetailsActivity.this)) {
				DialogUtil.cancelProgressDialog();
				GlobalMethod.showToast(DetailsActivity.this,
						R.string.network_not_available);
				return;
			}
			queryIsBuy(-1, null, null);
		}
	};

	/**
	 * Any label other than the two collect strings does nothing.
	 */
	View.OnClickListener collectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 当collect内容为“收藏”时需要收藏，反之。
			String co = collect.getText().toString();
			LogUtils.i("collect text=" + co);
			if (co.equals(getString(R.string.collect))) {
				isCollectSuccess(co, Param.Url.ADD_COLLECTION);
			} else if (co.equals(getString(R.string.collected))) {
				// 取消收藏
				isCollectSuccess(co, Param.Url.CANCEL_COLLECTION);
			}
		}
	};

	/**
	 * Set in the request's onStart and cleared in both the failure and success callbacks, so a
	 * second tap is ignored while a request is pending.
	 */
	private boolean colleting = false;// 收藏状态，避免多次点击收藏按钮造成的多次收藏

	/**
	 * The guards run in order: network, a pending request or an unloaded page (silent), then a
	 * missing HUAN_ID (toast). classKeyId and type are sent only when the activity was opened with
	 * a packageInfo extra.
	 */
	private void isCollectSuccess(final String co, String collectUrl) {
		LogUtils.i("collect url=" + collectUrl);
		if (!GlobalMethod.isNetworkAvailable(this)) {
			DialogUtil.cancelProgressDialog();
			GlobalMethod.showToast(this, R.string.network_not_available);
			return;
		}
		if (colleting || detailsInfo == null) {
			return;
		}
		if (!isHasHuanId()) {
			return;
		}

		RequestParams collectParams = new RequestParams();
		collectParams.addBodyParameter("pid", detailsInfo.getPackageInfo().pid);
		collectParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
		collectParams.addBodyParameter("clientCode", "standard");
		if (packageInfo != null) {
			collectParams.addBodyParameter("classKeyId",
					packageInfo.getClass_key_id());
			collectParams.addBodyParameter("type", packageInfo.getMediaProperty());
			LogUtils.i("classKeyId=" + packageInfo.getClass_key_id());
			LogUtils.i("type=" + packageInfo.getMediaProperty());
		}

		GlobalMethod.loadData(collectUrl,
				collectParams, new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						colleting = true;
					}

					public void onFailure(HttpException arg0, String arg1) {
						colleting = false;
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String collectServer = arg0.result;
						LogUtils.i("collectServer=" + collectServer);
						// The "info" value is parsed a second time to read isSuccess. It is passed
						// on with the label that was captured when the user clicked.
						if (GlobalMethod.isSucceedForHttpResponse(collectServer)) {
							JSONObject obj = JSON.parseObject(collectServer);
							String collectInfo = obj.getString("info");
							JSONObject infoObject = JSON.parseObject(collectInfo);
							String collectFlag = infoObject.getString("isSuccess");
							LogUtils.i("collectFlag=" + collectFlag);
							showCollectToast(collectFlag, co);
						}
						colleting = false;
					};
				});
	}

	/**
	 * 根据是否为收藏操作，或取消收藏操作，显示出不同的Toast
	 * 
	 * @param collectFlag
	 * @param co
	 */
	private void showCollectToast(String collectFlag, String co) {
		if (co.equals(getString(R.string.collect))) {
			if (collectFlag.equals("0")) {
				GlobalMethod.showToast(DetailsActivity.this,
						detailsInfo.getPackageInfo().pname + "\t"
								+ DetailsActivity.this.getString(R.string.collectSuccess));
				collect.setText(R.string.collected);
			} else {
				GlobalMethod.showToast(DetailsActivity.this, detailsInfo
						.getPackageInfo().pname
						+ "\t"
						+ DetailsActivity.this.getString(R.string.collectFail));
			}
		} else {
			if (collectFlag.equals("0")) {
				GlobalMethod.showToast(DetailsActivity.this, detailsInfo
						.getPackageInfo().pname
						+ "\t"
						+ DetailsActivity.this.getString(R.string.cancelcollectSuccess));
				collect.setText(R.string.collect);
			} else {
				GlobalMethod.showToast(DetailsActivity.this, detailsInfo
						.getPackageInfo().pname
						+ "\t"
						+ DetailsActivity.this.getString(R.string.cancelcollectFail));
			}
		}
	}

	/**
	 * Clicks that arrive before a page has loaded are ignored.
	 */
	private AdapterView.OnItemClickListener productListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (detailsInfo != null) {
				playerMedia(position, detailsInfo.getPackageInfo());
			}
		}
	};

	/**
	 * Any one of ISBUY, the free extra, a price of 0.0, a cached deal of "0" or saletype "isFree"
	 * lets it play without a server call. queryIsBuy stores the deal it receives, so after one "0"
	 * answer, later clicks play directly.
	 */
	private void playerMedia(int position, Product pro) {

		if (!GlobalMethod.isNetworkAvailable(this)) {
			DialogUtil.cancelProgressDialog();
			GlobalMethod.showToast(this, R.string.network_not_available);
			return;
		}

		if (detailsInfo != null) {
			List<Media> medias = detailsInfo.getInfo();
			// 试看问题
			if (ISBUY
					|| (!TextUtils.isEmpty(ISFREE) && ISFREE.equals("isFree"))
					|| detailsInfo.getPackageInfo().price == 0.0
					|| detailsInfo.deal.equals("0")
					|| detailsInfo.getPackageInfo().getSaletype().equals("isFree")) {
				if (medias != null && medias.size() > 0) {
					PlayerUtil.playVideo(this, detailsInfo, null, packageInfo,
							position);
				}
			} else {
				queryIsBuy(position, pro, medias);
			}
		}
	}

	/**
	 * position also selects the mode: 0 or more is a row to play, -1 comes from the buy button,
	 * and -2 comes from mHandler after a payment. With deal "-1", the buy dialog opens unless the
	 * mode is -2. With deal "0", the row plays only when medias is non-empty and the mode is not
	 * -1; otherwise the button is marked bought. Without detailsInfo or HUAN_ID nothing happens
	 * and no toast is shown.
	 */
	private void queryIsBuy(final int position, final Product pro, final List<Media> medias){
		if (detailsInfo != null && !TextUtils.isEmpty(ConstantUtil.HUAN_ID)) {
			RequestParams orderParams = new RequestParams();
			orderParams.addBodyParameter("pid", detailsInfo.getPackageInfo().pid);
			orderParams.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
			orderParams.addBodyParameter("clientCode", "standard");
			GlobalMethod.loadData(Param.Url.QUERY_ORDER_ISBUY_BY_PID, orderParams,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							DialogUtil.showProgressDialog(DetailsActivity.this);
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							DialogUtil.cancelProgressDialog();
							GlobalMethod.showToast(
									DetailsActivity.this,
									DetailsActivity.this.getResources().getString(R.string.orderFail));
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> arg0) {
							String result = arg0.result;
							LogUtils.i("is buy result=" + result);
							if (GlobalMethod.isSucceedForHttpResponse(result)) {
								JSONObject obj = JSON.parseObject(result);
								String deal = ((JSONObject)obj.get("info")).getString("deal");
								LogUtils.i("isBuyFlag=" + deal);
								detailsInfo.deal = deal;
								if ("-1".equals(deal) && position != -2) {
									showBuyDialog();
								} else if ("0".equals(deal)) {
									if (medias != null && medias.size() > 0
											&& position != -1) {
										PlayerUtil.playVideo(DetailsActivity.this,
												detailsInfo, null, packageInfo,
												position);
									} else {
										buy.setText(R.string.bought);
										// Focus moves to the list before the button stops being
										// focusable, so focus is not left on a view that can no
										// longer hold it.
										if (buy.hasFocus()) {
											listView.requestFocus();
											listView.requestFocusFromTouch();
											listView.setSelection(0);
										}
										buy.setFocusable(false);
										buy.setClickable(false);
									}
								}
							}
							DialogUtil.cancelProgressDialog();
						}
					});
		}
	};


	/**
	 * The selection is restored only for RESULT_CANCELED with a "playIndex" extra; any other
	 * result leaves the list as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("onActivityResult");
		if (resultCode == RESULT_CANCELED && data != null && data.hasExtra("playIndex")) {
			LogUtils.i("onActivityResult 222");
			playIndex = data.getIntExtra("playIndex", 0);
			LogUtils.i("playIndex==" + playIndex);
			listView.setSelection(playIndex);
		}
	}

	/**
	 * Builds a new local PackageInfo, which hides the field of the same name, from the loaded
	 * product. paymode "year", "halfyear" or "season" puts the price into the matching field, and
	 * any other value makes it a monthly price. Choice 0 starts the QR-code payment, choice 1 the
	 * HuanPay order; both set result 1000 first.
	 */
	private void showBuyDialog() {
		Product buy_pro = detailsInfo.getPackageInfo();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.setClass_key_id(buy_pro.getPid());
		packageInfo.setClass_name(buy_pro.getPname());
		packageInfo.setIntroduce(buy_pro.getNote());
		packageInfo.setIs_free(buy_pro.getSaletype());
		packageInfo.setPoster(buy_pro.getPoster());
		if (buy_pro.getPaymode().equals("year")) {
			packageInfo.setYear_price(buy_pro.getPrice());
		} else if (buy_pro.getPaymode().equals("halfyear")) {
			packageInfo.setHalfyear_price(buy_pro.getPrice());
		} else if (buy_pro.getPaymode().equals("season")) {
			packageInfo.setSeason_price(buy_pro.getPrice());
		} else {
			packageInfo.setMonth_price(buy_pro.getPrice());
		}

		if (!TextUtils.isEmpty(buy_pro.getDiscount())) {
			packageInfo.setDiscount(Integer.parseInt(buy_pro.getDiscount()));
		}
		packageInfo.setMediaProperty("movie");

		DialogUtil.showPrefectureBuyDialog(DetailsActivity.this, packageInfo,
				getString(R.string.pay_qrcode), getString(R.string.pay_online),
				true, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DetailsActivity.this.setResult(1000);
						switch (which) {
						case 0:
							QRCodePay.getInstance().QRPay(DetailsActivity.this,
									detailsInfo.getPackageInfo(),
									ConstantUtil.HUAN_ID, mHandler);
							break;
						case 1:
							HuanPay.getOrderId(DetailsActivity.this,
									mHuanPayManager, mHandler, detailsInfo.getPackageInfo());
							break;
						}
					}
				});
	}

	/**
	 * Both the dialog button and a cancel reload the page. On cancel with an empty pid, "" is
	 * passed, which getPageInfo resolves to the intent's pid.
	 */
	private void onLinePay(String orderId, boolean isShowButton) {
		String content = getString(R.string.onlineHint, orderId);
		Dialog mDialog = DialogUtil.showCommonDialog(DetailsActivity.this, content,
				getString(R.string.cancel), isShowButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (!TextUtils.isEmpty(pid)){
							getPageInfo(pid);
						}
					}
				});

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (!TextUtils.isEmpty(pid)){
					getPageInfo(pid);
				} else {
					getPageInfo("");
				}
			}
		});
	}

	/**
	 * A missing HUAN_ID is reported with a toast, so callers can simply return.
	 */
	private boolean isHasHuanId() {
		boolean ret = false;
		if(!TextUtils.isEmpty(ConstantUtil.HUAN_ID)){
			ret = true;
		} else {
			GlobalMethod.showToast(this ,getString(R.string.notHuanId));
			ret = false;
		}
		return ret;
	}

	// 音视频列表选中监听
	private AdapterView.OnItemSelectedListener mMediaListSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i("details onDestroy");
		// Releases the pay manager that onCreate obtained.
		mHuanPayManager.destory();
	}

}
