/*
 * Plays a fake 2-minute media through EduPlayerFragment in a plain host activity. The media has a
 * 2 s buffer underrun at 3 s, and the test checks the time labels, seek bar range, loading layout
 * and key seeking as the looper clock advances. Times below count from setPlayUrl and include the
 * 100 ms preparation set by media.
 */
package com.lorvirel.edu.tvplayer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 播放片段：setPlayUrl 播放并刷新进度条和时间，缓冲时显示加载提示。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EduPlayerFragmentTest {

	@Test
	public void setPlayUrlPlaysAndShowsLoadingWhileBuffering() throws Exception {
		String url = "http://media.cdn.example/ts/5003/01.mp4";
		EduPlayerActivityTest.media(url, 2).scheduleBufferUnderrunAtOffset(3000, 2000);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EduPlayerFragment fragment = new EduPlayerFragment();
		// commitNow makes the fragment's view available right away.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View root = fragment.getView();
		View loading = root.findViewById(R.id.edu_tvplayer_loading_layout);
		SeekBar bar = (SeekBar) root.findViewById(R.id.edu_tvplayer_seekbar_process);

		fragment.setPlayUrl(url);
		// 2300 ms minus 100 ms preparation is about 2.2 s played, so the label reads "00:02". The
		// bar max is the 120000 ms duration.
		EduPlayerActivityTest.idle(2300);
		assertEquals("02:00", text(root, R.id.edu_tvplayer_endTime));
		assertEquals("00:02", text(root, R.id.edu_tvplayer_startTime));
		assertEquals(120000, bar.getMax());
		assertTrue(bar.getProgress() >= 2000);
		assertEquals(View.GONE, loading.getVisibility());

		EduPlayerActivityTest.idle(1000);// 3秒处缓冲2秒
		assertEquals(View.VISIBLE, loading.getVisibility());
		EduPlayerActivityTest.idle(1500);
		// The underrun began near 3.1 s and lasts until about 5.1 s. At 4.8 s the position is held
		// at 3 s.
		assertEquals("00:03", text(root, R.id.edu_tvplayer_startTime));
		EduPlayerActivityTest.idle(1000);
		assertEquals(View.GONE, loading.getVisibility());
		EduPlayerActivityTest.idle(1000);
		// At 6.8 s about 4.7 s has played.
		assertEquals("00:04", text(root, R.id.edu_tvplayer_startTime));

		int target = bar.getProgress() + 6000;// 拖动进度条：视频跳到那里
		// A SeekBar's default key step is max/20, 120000/20 = 6000 here, and the fragment must
		// seek the video to follow it.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		EduPlayerActivityTest.idle(300);
		assertTrue(bar.getProgress() >= target);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
