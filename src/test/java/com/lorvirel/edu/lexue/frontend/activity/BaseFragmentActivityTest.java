/*
 * Starts BaseFragmentActivity once and checks three side effects of its startup. SoundUtil's
 * singleton is created, the manifest channel sets COLLBORAT_LOGO_INDEXT to 1, and
 * UpdateDownloadService is the first service started.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.lorvirel.edu.lexue.frontend.service.UpdateDownloadService;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;
import com.lorvirel.edu.lexue.frontend.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * 片段界面与 BaseActivity 同样启动：音效、渠道号（合作方logo）、启动更新服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BaseFragmentActivityTest {

	@Test
	public void startUp() throws Exception {
		Field sound = SoundUtil.class.getDeclaredField("mSoundUtil");
		sound.setAccessible(true);
		// Nulling the static singleton first means the non-null check below can pass only if this
		// startup created it.
		sound.set(null, null);
		TestSupport.setChannel(null);// 从清单重新读渠道号
		// Starting the index at 0 means that reading 1 afterwards proves the activity set it.
		ConstantUtil.COLLBORAT_LOGO_INDEXT = 0;
		BaseFragmentActivity activity = Robolectric.setupActivity(BaseFragmentActivity.class);
		assertNotNull(sound.get(null));
		assertEquals(1, ConstantUtil.COLLBORAT_LOGO_INDEXT);// 清单里的渠道 HUAN
		assertEquals(UpdateDownloadService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
