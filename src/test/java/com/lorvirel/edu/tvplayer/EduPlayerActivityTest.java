/*
 * Robolectric tests for the player activity, each run against a local backend. start fetches
 * program details over HTTP and registers a fake media entry for each episode URL that has none
 * yet; episode i lasts i+1 minutes. It then launches the player the way the app does, through
 * PlayerUtil, adds the recommendation list to the captured intent, builds the activity, and idles
 * past preparation. Tests read private views by reflection through f and advance the main looper
 * clock with idle. They check screen text, toasts, dialogs, and the playIndex carried by the
 * result intent. setUp sets the global HUAN_ID, which details sends and which history posts carry;
 * tearDown clears it and stops the server.
 */
package com.lorvirel.edu.tvplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.bean.Details;
import com.lorvirel.edu.lexue.frontend.bean.Media;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.lexue.frontend.util.PlayerUtil;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.util.HttpUtil;
import com.lorvirel.edu.tvplayer.view.CommonDialog;
import com.lorvirel.edu.tvplayer.view.VideoView;

import io.vov.vitamio.MediaPlayer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

/**
 * 播放界面：像详情页那样经 PlayerUtil 启动，媒体由 Robolectric 的 ShadowMediaPlayer 提供（第i个节目长 i+1 分钟），
 * 用 Robolectric 的时钟推进播放时间。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EduPlayerActivityTest {
	private BackendServer server;
	/**
	 * Details of the program passed to the latest start; url and assertPlaying index into its info
	 * list.
	 */
	private Details details;
	private EduPlayerActivity act;
	/**
	 * Kept so tests can drive lifecycle steps, as leavingAndComingBackPlaysOn does.
	 */
	private ActivityController<EduPlayerActivity> controller;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		ConstantUtil.HUAN_ID = "80000001";
	}

	@After
	public void tearDown() {
		ConstantUtil.HUAN_ID = "";
		server.stop();
	}

	static Details details(String pid) throws Exception {
		// Posts pid and the current HUAN_ID to the details endpoint, then parses the reply's
		// "info" member into Details.
		String body = HttpUtil.doPost(null, Param.Url.GET_DETAILS_INFO, Arrays.asList(
				new BasicNameValuePair("pid", pid), new BasicNameValuePair("huanId", ConstantUtil.HUAN_ID)));
		return JSON.parseObject(JSON.parseObject(body).getString("info"), Details.class);
	}

	/** 登记媒体：准备100ms，开播50ms时缓冲结束(702) */
	static ShadowMediaPlayer.MediaInfo media(String url, int minutes) {
		// The arguments are duration and preparation delay in ms, so 2 minutes gives 120000 ms,
		// ready 100 ms after prepare.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(minutes * 60000, 100);
		info.scheduleInfoAtOffset(50, 702, 0);
		// The registration is keyed by data source, so any player opened on this URL gets this
		// fake media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		return info;
	}

	private EduPlayerActivity start(String pid, int index, ArrayList<RecommendBean> recs) throws Exception {
		details = details(pid);
		for (int i = 0; i < details.info.size(); i++) {
			// Skips URLs a test has already registered before start, such as one scheduled to fail
			// or one given a different length. Re-registering would replace those entries.
			if (ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(url(i))) == null) {
				media(url(i), i + 1);
			}
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Launching through PlayerUtil and taking the started intent from the host's shadow gives
		// the player the same extras it gets from the details screen.
		PlayerUtil.playVideo(host, details, null, null, index);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		intent.putParcelableArrayListExtra("recommendList", recs);
		controller = Robolectric.buildActivity(EduPlayerActivity.class, intent).setup();
		act = controller.get();
		// 400 ms covers the 100 ms preparation and the buffering-end event 50 ms into playback.
		idle(400);
		return act;
	}

	private String url(int i) {
		return details.info.get(i).playURL;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	static <T> T f(Object o, String name) throws Exception {
		// Looks only at fields declared on the object's own class, not on superclasses. The
		// unchecked cast fails only where the caller uses the value.
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(o);
	}

	private String text(String field) throws Exception {
		return ((TextView) f(act, field)).getText().toString();
	}

	/** 播放器自定义提示条上的文字 */
	static String toast() {
		// Returns null when no toast has been shown. Otherwise it reads the message from the
		// player's custom toast layout.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.edu_tvplayer_toast_msg)).getText().toString();
	}

	private void click(String field) throws Exception {
		((View) f(act, field)).performClick();
		// Idles 400 ms so the click's effects settle, including any new item's 100 ms preparation.
		idle(400);
	}

	private void assertPlaying(int i) throws Exception {
		// Checks the current item by name and by duration text: item i lasts i+1 minutes, so item
		// 2 shows "03:00". A hidden loading dialog means preparation is done.
		assertEquals(details.info.get(i).name, text("mTvMediaName"));
		assertEquals(String.format("%02d:00", i + 1), text("mTvDurationTime"));
		assertFalse(((Dialog) f(act, "mLoadingDialog")).isShowing());
	}

	private CommonDialog dialog(int msg) throws Exception {
		// Requires the shared dialog to be showing with this message, and returns it so the caller
		// can press a button.
		CommonDialog d = f(act, "mCommonDialog");
		assertTrue(d.isShowing());
		assertEquals(act.getString(msg), d.message.getText().toString());
		return d;
	}

	private void key(int code) {
		// A full press, down then up. The dpad test sends bare downs to hold a key.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void noPlayListToastsAndFinishes() {
		// The intent has a playIndex but no play list. The activity must show the no-list toast
		// and finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EduPlayerActivity.class);
		intent.putExtra("playIndex", 0);
		Activity a = Robolectric.buildActivity(EduPlayerActivity.class, intent).setup().get();
		assertEquals(a.getString(R.string.edu_tvplayer_msg_nodata_videolist), toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void playsItemPausesStepsAndBackReturnsIndex() throws Exception {
		start("5002", 1, null);
		assertPlaying(1);
		idle(5000);
		assertEquals("00:05", text("mTvPlayedTime"));
		VideoView vv = f(act, "mVideoView");
		click("mBtnPlay");
		// Position captured after pausing; it must not move while paused.
		long pos = vv.getCurrentPosition();
		// 暂停后缓冲满了：仍是用户的暂停
		((MediaPlayer.OnBufferingUpdateListener) f(vv, "mBufferingUpdateListener")).onBufferingUpdate(null, 100);
		idle(3000);
		assertEquals(pos, vv.getCurrentPosition());
		click("mBtnPlay");
		idle(3000);
		// The 2000 ms threshold over a 3 s idle leaves slack for the resume.
		assertTrue(vv.getCurrentPosition() > pos + 2000);

		// Item 1 → 0. Pressing again at 0 only toasts. Next twice goes 0→1→2, and at 2 the
		// last-item toast shows.
		click("mBtnPrevious");
		assertPlaying(0);
		click("mBtnPrevious");
		assertEquals(act.getString(R.string.edu_tvplayer_msg_first_video), toast());
		click("mBtnNext");
		click("mBtnNext");
		assertPlaying(2);
		click("mBtnNext");
		assertEquals(act.getString(R.string.edu_tvplayer_msg_last_video), toast());

		// Back opens a quit dialog. Cancel keeps the activity running; confirming finishes it.
		key(KeyEvent.KEYCODE_BACK);
		dialog(R.string.edu_tvplayer_quit).getCancel().performClick();
		assertFalse(act.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		dialog(R.string.edu_tvplayer_quit).getPositivism().performClick();
		assertTrue(act.isFinishing());
		// The result code is CANCELED, but the result intent still carries the index being played,
		// 2.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("playIndex", -1));
	}

	@Test
	public void leavingAndComingBackPlaysOn() throws Exception {
		start("5002", 1, null);
		idle(5000);
		VideoView vv = f(act, "mVideoView");
		// Pausing and stopping must freeze the position for the 3 s idle. restart and resume must
		// then continue playback without a click.
		controller.pause().stop();
		long pos = vv.getCurrentPosition();
		idle(3000);
		assertEquals(pos, vv.getCurrentPosition());
		controller.restart().resume();
		idle(3000);
		assertTrue(vv.getCurrentPosition() > pos + 2000);
		click("mBtnPlay");// 播放键此时是暂停
		pos = vv.getCurrentPosition();
		idle(2000);
		assertEquals(pos, vv.getCurrentPosition());
	}

	@Test
	public void listPopupPagesAndPlaysClickedItem() throws Exception {
		// Program 5001 has 10 items, shown 8 per page. Only the row of the playing item 2 shows
		// the icon.
		start("5001", 2, null);
		click("mBtnPlayList");
		assertTrue(((PopupWindow) f(act, "mMenuPopupWindow")).isShowing());
		ListView list = f(act, "mMenuVideoList");
		assertEquals(8, list.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(details.info.get(i).name, ((TextView) row.findViewById(R.id.edu_tvplayer_tv_mediaName)).getText());
			assertEquals(i == 2, row.findViewById(R.id.edu_tvplayer_iv_mediaName_icon).getVisibility() == View.VISIBLE);
		}
		// Paging moves from page 1 (8 rows) to page 2 (2 rows). Paging past either end only toasts
		// and keeps the page.
		click("mMenuBtnNext");
		assertEquals(2, list.getAdapter().getCount());
		click("mMenuBtnNext");
		assertEquals(act.getString(R.string.edu_tvplayer_msg_last_Page), toast());
		assertEquals(2, list.getAdapter().getCount());
		click("mMenuBtnPrev");
		assertEquals(8, list.getAdapter().getCount());
		click("mMenuBtnPrev");
		assertEquals(act.getString(R.string.edu_tvplayer_msg_first_Page), toast());
		click("mMenuBtnNext");
		// On page 2, row 1 is real position 8 + 1 = 9, so item 9 plays and the popup closes.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle(400);
		assertPlaying(9);
		assertFalse(((PopupWindow) f(act, "mMenuPopupWindow")).isShowing());
	}

	@Test
	public void dpadMovesBarAndSeeksAfterRelease() throws Exception {
		start("5001", 9, null);// 10分钟，1% = 6秒
		idle(20000);
		VideoView vv = f(act, "mVideoView");
		SeekBar bar = f(act, "mSeekBar");
		int at = bar.getProgress();
		// Two downs without an up act as a held key, one 6000 ms step each. The bar moves 12000,
		// but the video seeks only after the release and a delay.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(at + 12000, bar.getProgress());
		idle(400);
		// 400 ms after release, the position has not jumped. The time popup shows the target while
		// the controller popup is hidden.
		assertTrue(vv.getCurrentPosition() < at + 1000);
		assertTrue(((PopupWindow) f(act, "mTimeLayoutPopupWindow")).isShowing());
		assertFalse(((PopupWindow) f(act, "mControlerPopupWindow")).isShowing());
		// Valid only under a minute: progress 20000 + 12000 = 32000 gives "00:32".
		assertEquals(String.format("00:%02d", (at + 12000) / 1000), text("mTvPlayedTime2"));
		idle(200);
		// 200 ms later the seek has happened.
		assertTrue(vv.getCurrentPosition() >= at + 12000);
		at = bar.getProgress();
		// One full press is one step back, 6000 ms. After 600 ms the position is within 500 ms of
		// the target.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(at - 6000, bar.getProgress());
		idle(600);
		assertTrue(Math.abs(vv.getCurrentPosition() - (at - 6000)) < 500);
	}

	@Test
	public void historyPostedOnceAfter30Seconds() throws Exception {
		start("5001", 0, null);
		idle(25000);
		// At 25 s of playback nothing has been posted. waitFor gives a request 500 ms of real time
		// to reach the server.
		assertFalse(TestSupport.waitFor(() -> !server.getPlayHistories().isEmpty(), 500));
		idle(7000);
		// By 32 s exactly one history has arrived, carrying the playing item's id and the next
		// item's id.
		assertTrue(TestSupport.waitFor(() -> !server.getPlayHistories().isEmpty(), 5000));
		Map<String, String> h = server.getPlayHistories().get(0);
		assertEquals("c.history.example", h.get("host"));
		assertEquals("80000001", h.get("huanId"));
		assertEquals("5001", h.get("pid"));
		assertEquals("DIZI", h.get("clientCode"));
		assertEquals(details.info.get(0).mid, h.get("musicVideoId"));
		assertEquals(details.info.get(1).mid, h.get("nextMusicVideoId"));
		idle(20000);
		// The condition never holds, so this simply waits 500 ms for any second post before the
		// count is checked.
		TestSupport.waitFor(() -> false, 500);
		assertEquals(1, server.getPlayHistories().size());
	}

	@Test
	public void recommendationsShowAsAdOrGrid() throws Exception {
		// A lone ad recommendation shows the ad image, hides the grid, and fetches the image from
		// the backend.
		RecommendBean ad = new RecommendBean();
		ad.type = RecommendBean.TYPE_AD;
		ad.imageUrl = "http://img.poster.example/ad/recommend.jpg";
		start("5001", 0, new ArrayList<RecommendBean>(Arrays.asList(ad)));
		assertEquals(View.VISIBLE, ((View) f(act, "mMenuGuessFaveAdImg")).getVisibility());
		assertEquals(View.INVISIBLE, ((View) f(act, "mMenuGuessFaveGridView")).getVisibility());
		assertTrue(TestSupport.waitFor(() -> server.getRequestLog().contains("/ad/recommend.jpg"), 5000));

		// 推荐：相关产品的第一个节目（类型6）和相关产品的详情页（类型0）
		Media m = details("5002").info.get(0);
		// Registered as 7 minutes, so "07:00" proves this recommended item is the one playing, not
		// an item of 5001.
		media(m.playURL, 7);
		RecommendBean video = new RecommendBean();
		video.type = RecommendBean.TYPE_VIDEO;
		video.name = m.name;
		video.playUrl = m.playURL;
		RecommendBean pkg = new RecommendBean();
		pkg.name = details.boundPackageInfo.get(0).pname;
		pkg.action = "com.lorvirel.edu.lexue.frontend.action.DETAILS";
		pkg.bundle = new Bundle();
		pkg.bundle.putString("pid", details.boundPackageInfo.get(0).pid);
		start("5001", 3, new ArrayList<RecommendBean>(Arrays.asList(video, pkg)));
		AdapterView<?> grid = f(act, "mMenuGuessFaveGridView");
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Item 0 plays in place. Item 1 starts its action with the pid extra, and the player
		// finishes, returning the index it was on, 3.
		grid.performItemClick(null, 0, 0);
		idle(400);
		assertEquals(m.name, text("mTvMediaName"));
		assertEquals("07:00", text("mTvDurationTime"));
		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(pkg.action, started.getAction());
		assertEquals(pkg.bundle.getString("pid"), started.getStringExtra("pid"));
		assertTrue(act.isFinishing());
		assertEquals(3, shadowOf(act).getResultIntent().getIntExtra("playIndex", -1));
	}

	@Test
	public void completionPlaysNextOrAsksToQuit() throws Exception {
		start("5002", 1, null);
		// Item 1 lasts 2 minutes, and when it completes, playback moves on to item 2 by itself.
		// Item 2 lasts 3 minutes and is the last, so its completion asks whether to quit.
		idle(2 * 60000);
		assertPlaying(2);
		idle(3 * 60000);
		dialog(R.string.edu_tvplayer_msg_play_completed_is_quit).getPositivism().performClick();
		assertTrue(act.isFinishing());
		assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("playIndex", -1));
	}

	@Test
	public void firstMediaThatCannotOpenShowsErrorDialog() throws Exception {
		// Opening this data source throws IOException, so the first item cannot start and the
		// error dialog shows.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.cdn.example/ts/5002/01.mp4"),
				new IOException("unreachable"));
		start("5002", 0, null);
		dialog(R.string.edu_tvplayer_msg_error_video);
	}

	@Test
	public void playbackErrorOffersRetryOrQuit() throws Exception {
		// The media raises an error 1 s into playback (what 1, extra 0). The schedule belongs to
		// the data source, so a retry meets it again.
		media("http://media.cdn.example/ts/5002/01.mp4", 1).scheduleErrorAtOffset(1000, 1, 0);
		start("5002", 0, null);
		idle(1000);
		// Retry closes the dialog and replays item 0, and the error returns 1 s later. Cancel then
		// finishes the activity.
		dialog(R.string.edu_tvplayer_msg_error_video).getPositivism().performClick();
		assertFalse(((Dialog) f(act, "mCommonDialog")).isShowing());
		idle(400);
		assertPlaying(0);
		idle(1000);
		dialog(R.string.edu_tvplayer_msg_error_video).getCancel().performClick();
		assertTrue(act.isFinishing());
	}
}
