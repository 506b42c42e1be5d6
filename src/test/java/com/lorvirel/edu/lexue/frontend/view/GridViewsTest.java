/*
 * Robolectric tests for three focus-aware views: a grid layout that gives item indexes only to its
 * non-Space children, a scroll view that scrolls by grid rows on arrow keys, and a grid view that
 * reports selection changes. Each test builds its view in a plain Activity and drives focus,
 * selection or clicks. Listener callbacks are recorded as strings in the calls list, so the test
 * can compare both what was reported and in what order. Call soundPlayed only after the focus
 * changes, because it advances the main looper before it inspects the sound pool.
 */
package com.lorvirel.edu.lexue.frontend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Space;

import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MyGridLayout、MyScrollView、MyGridView；监听经焦点音效代理，故检查音效 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GridViewsTest {

	private Activity activity;
	/**
	 * Log of listener callbacks, one entry per call, such as "cur0" or "click5". JUnit builds a
	 * new test object for each test method, so every test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Clears the private static singleton by reflection. getInstance then builds a new
		// instance, and its SoundPool records only this test's playback.
		Field f = SoundUtil.class.getDeclaredField("mSoundUtil");
		f.setAccessible(true);
		f.set(null, null);// 音效单例重新建在本测试里
		activity = Robolectric.setupActivity(Activity.class);
	}

	/** 前两个是Space，第4项后再一个Space，5列即每行3项，每项高600 */
	private MyGridLayout grid(int items) {
		MyGridLayout grid = new MyGridLayout(activity, null);
		grid.setColumnCount(5);
		grid.addView(new Space(activity));
		grid.addView(new Space(activity));
		for (int i = 0; i < items; i++) {
			// The extra Space makes item indexes differ from child indexes. Children 0–1 are
			// Spaces and items 0–3 are children 2–5. The Space is child 6, so item 4 is child 7,
			// and 12 items plus 3 Spaces give 15 children.
			if (i == 4) {
				grid.addView(new Space(activity));
			}
			View v = new View(activity);
			// Under touch mode, requestFocus succeeds only on views marked focusable in touch
			// mode.
			v.setFocusableInTouchMode(true);
			v.setMinimumWidth(100);
			v.setMinimumHeight(600);
			grid.addView(v);
		}
		return grid;
	}

	private boolean soundPlayed() throws Exception {
		// Advances the clock 100 ms so that delayed work from the focus changes can run. It then
		// reads the private SoundPool and asks its shadow whether the focus sound resource was
		// played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Field f = SoundUtil.class.getDeclaredField("sp");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(SoundUtil.getInstance(activity))).wasResourcePlayed(R.raw.fouced_sound);
	}

	@Test
	public void myGridLayout() throws Exception {
		MyGridLayout grid = grid(12);
		activity.setContentView(grid);
		grid.setOnItemLisetener(new MyGridLayout.OnItemListener() {
			public void onItemCurrentSelected(View v, int index) {
				calls.add("cur" + index);
			}

			public void onItemLastSelected(View v, int index) {
				calls.add("last" + index);
			}

			public void onItemClicked(View v, int index) {
				calls.add("click" + index);
			}
		});
		// Counts and rows are stated in items, not children. The assertion puts item 5 in row 2,
		// so rows are counted from 1.
		assertEquals(12, grid.getChildNumber());
		assertEquals(4, grid.getRowCounts());
		assertEquals(2, grid.getRowAtPoint(5));
		assertSame(grid.getChildAt(7), grid.getChildWithIndex(4));
		// A Space has no item index, so child 0 gives -1.
		assertEquals(-1, grid.getIndexOfChild(grid.getChildAt(0)));

		// Moving focus from 0 to 4 reports the old item ("last0") before the new one ("cur4"). The
		// click reports item index 5, not child index 8.
		grid.getChildWithIndex(0).requestFocus();
		grid.getChildWithIndex(4).requestFocus();
		grid.getChildWithIndex(5).performClick();
		assertEquals(Arrays.asList("cur0", "last0", "cur4", "click5"), calls);
		assertEquals(4, grid.getIndexOfFocusedChild());
		// 焦点项（第7个孩子）最后绘制，最后一个换到它的位置
		assertEquals(7, grid.getChildDrawingOrder(15, 14));
		// The swap works both ways: the last drawing slot gets the focused child 7, and slot 7
		// gets the last child 14.
		assertEquals(14, grid.getChildDrawingOrder(15, 7));
		// Every other slot draws its own child.
		assertEquals(3, grid.getChildDrawingOrder(15, 3));
		assertTrue(soundPlayed());
	}

	@Test
	public void myScrollView() {
		MyScrollView scroll = new MyScrollView(activity, null);
		MyGridLayout grid = grid(12);
		scroll.addView(grid);
		activity.setContentView(scroll);
		// Lets layout run, so heights and the scroll range are known before arrowScroll.
		shadowOf(Looper.getMainLooper()).idle();
		// 一行 gridlayout_item_220 + 2 * dip_size_negative_10 = 200（mdpi），向下再加 行号*10
		assertEquals(210, arrow(scroll, grid, 0, View.FOCUS_DOWN));
		// Item 3 is in row 2, so the scroll is 200 + 2*10 = 220.
		assertEquals(220, arrow(scroll, grid, 3, View.FOCUS_DOWN));
		// 第3行共4行，向上 200 - (4-3)*10
		assertEquals(-190, arrow(scroll, grid, 6, View.FOCUS_UP));
		arrow(scroll, grid, 9, View.FOCUS_DOWN);// 最后一行：滚到底
		assertEquals(grid.getHeight() - scroll.getHeight(), scroll.getScrollY());
		arrow(scroll, grid, 5, View.FOCUS_UP);// 前两行：回到顶
		assertEquals(0, scroll.getScrollY());
	}

	private int arrow(MyScrollView scroll, MyGridLayout grid, int index, int direction) {
		// Focuses the item first, because the scroll amount depends on the focused row. Returns
		// the change from one arrowScroll: positive when scrolling down, negative when scrolling
		// up.
		grid.getChildWithIndex(index).requestFocus();
		int y = scroll.getScrollY();
		scroll.arrowScroll(direction);
		return scroll.getScrollY() - y;
	}

	@Test
	public void myGridView() throws Exception {
		MyGridView gridView = new MyGridView(activity, null);
		// 3 columns and 4 adapter items.
		gridView.setNumColumns(3);
		gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d" }));
		gridView.setOnItemListener(new MyGridView.OnItemListener() {
			public void onItemCurrentSelected(AdapterView<?> parent, View view, int position) {
				calls.add("cur" + position);
			}

			public void onItemLastSelected(AdapterView<?> parent, View view, int position) {
				calls.add("last" + position);
			}

			public void onNothingSelected(AdapterView<?> parent, View view) {
				calls.add("none");
			}

			public void onItemClick(AdapterView<?> parent, View view, int position) {
				calls.add("click" + position);
			}
		});
		activity.setContentView(gridView);
		// The later assertion expects the view to select position 0 when it gains focus, and
		// idling lets layout and that selection happen.
		gridView.requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		gridView.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Passes position 2 and id 2. The listener reports only the position.
		gridView.performItemClick(gridView.getChildAt(2), 2, 2);
		// 获得焦点时选中第一项，再选第三项，最后点击
		assertEquals(Arrays.asList("cur0", "last0", "cur2", "click2"), calls);
		assertTrue(soundPlayed());

		// 滚动后：上一项给的是适配器里的位置
		String[] items = new String[300];
		Arrays.fill(items, "x");
		// 300 items put position 150 well past the first screen of rows, so the view must scroll.
		// Visible child indexes then differ from adapter positions.
		gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		shadowOf(Looper.getMainLooper()).idle();
		gridView.setSelection(150);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the log after reaching 150 leaves only the 150→153 change. "last150" shows that
		// adapter positions are reported, not child indexes.
		calls.clear();
		gridView.setSelection(153);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("last150", "cur153"), calls);
	}
}
