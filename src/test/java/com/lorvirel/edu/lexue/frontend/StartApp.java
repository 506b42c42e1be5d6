/*
 * Runs the launcher screen against the local BackendServer and prints what it shows. It waits for
 * the product grid, then prints the user id, the version, the category tabs and the product names,
 * and renders the window into target/screen.png. It then acts as the home screen: it binds a
 * DataService stub, sends the HomeReady broadcast and prints the tiles handed to it. Nothing is
 * asserted, and the backend is stopped in finally whatever happens.
 */
package com.lorvirel.edu.lexue.frontend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorvirel.edu.lexue.frontend.activity.PrefecturePackageListActivity;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.syvovio.data.service.aidl.DataService;
import com.syvovio.data.service.aidl.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

/**
 * 启动应用：后台替身服务 + Robolectric 下的启动界面（电视尺寸），打印界面内容并截图到 target/screen.png；
 * 再像桌面那样发出 HomeReady 广播，由桌面替身打印收到的推荐位。
 * 运行：mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowTargetSdk19ContextImpl.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = TestSupport.startBackend();
		try {
			ActivityController<PrefecturePackageListActivity> controller = Robolectric
					.buildActivity(PrefecturePackageListActivity.class).setup();
			final PrefecturePackageListActivity activity = controller.get();
			final GridView grid = (GridView) activity.findViewById(R.id.child_gridView);
			// The results of both waits are ignored, so a slow backend yields a shorter printout
			// instead of a failure.
			TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 20000);
			// The condition is never true, so this just pumps the main looper for the full 1500
			// ms.
			TestSupport.waitFor(() -> false, 1500);// 海报等图片

			System.out.println("== " + ((TextView) activity.findViewById(R.id.userId)).getText()
					+ "  " + ((TextView) activity.findViewById(R.id.versions)).getText());
			RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radioGroup);
			StringBuilder sb = new StringBuilder("== 分类:");
			for (int i = 0; i < tabs.getChildCount(); i++) {
				RadioButton tab = (RadioButton) tabs.getChildAt(i);
				sb.append(' ').append(tab.getText()).append(tab.isChecked() ? "(选中)" : "");
			}
			System.out.println(sb);
			sb = new StringBuilder("== 产品:");
			// The adapter null check lets the loop print an empty product list when loading timed
			// out.
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.item_child_name);
				sb.append(' ').append(name.getText());
			}
			System.out.println(sb);

			View root = activity.getWindow().getDecorView();
			// The bitmap is sized from the decor view after layout; the NATIVE graphics mode
			// declared on the class is what lets the draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// mkdirs creates the output folder when it is missing; otherwise FileOutputStream
			// would throw.
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== 截图: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");

			showHomeTiles();
		} finally {
			server.stop();
		}
	}

	/** 桌面替身：绑定 UnifiedDataService 的一方，打印交到桌面的推荐位 */
	private void showHomeTiles() {
		// A one-element array is used because the anonymous stub cannot assign a captured local;
		// the wait below polls it.
		final boolean[] received = new boolean[1];
		DataService.Stub home = new DataService.Stub() {
			@Override
			public void setData(String pkg, List<Info> list, List<Intent> intents) throws RemoteException {
				System.out.println("== 桌面收到 " + pkg + " 的推荐位 " + list.size() + " 个:");
				for (Info info : list) {
					Intent intent = intents.get(list.indexOf(info));
					System.out.println("==   " + info.getTitle() + " -> " + intent.getAction() + " " + intent.getExtras());
				}
				received[0] = true;
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService with this action intent now connects to the stub under the given
		// component; ShadowTargetSdk19ContextImpl is what lets the app bind by action alone.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.syvovio.data.service.UnifiedDataService"),
				new ComponentName("com.syvovio.home", "UnifiedDataService"), (IBinder) home);
		app.sendBroadcast(new Intent("com.syvovio.dataInterface.HomeReady"));
		// Each pass drains every queued started service and runs only those with the DataManage
		// action, as LauncherDataService created and given start id 1. The wait ends once setData
		// has run, or after 20 s.
		TestSupport.waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedService();
			while (started != null) {
				if ("com.syvovio.minihomedataclient.DataManage".equals(started.getAction())) {
					Robolectric.buildService(com.lorvirel.edu.lexue.frontend.service.LauncherDataService.class, started)
							.create().startCommand(0, 1);
				}
				started = shadowOf(app).getNextStartedService();
			}
			return received[0];
		}, 20000);
	}
}
