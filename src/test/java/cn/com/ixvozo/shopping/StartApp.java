package cn.com.ixvozo.shopping;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import cn.com.ixvozo.shopping.activity.YXTLogoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTStationActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.stub.api.SchoolApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; run by README's start command): the API stand-in in-process, then the launcher
 * activity as Android starts it, its timers run, and a PNG of each screen reached under target/screens/.
 * Picking a station is the user's step: it is done only when -Dyxt.station gives its name as the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private final File screens = new File("target/screens");

	@Test
	public void start() throws Exception {
		SchoolApiServer server = new SchoolApiServer();
		server.start();
		try {
			screens.mkdirs();
			Screens.startNativeGraphics();
			Activity splash = Robolectric.buildActivity(YXTLogoActivity.class).setup().get();
			shot(splash, "1-splash");
			YXTStationActivity picker = Robolectric.buildActivity(YXTStationActivity.class, Screens.awaitStarted(10000))
					.setup().get();
			Screens.run(2000);
			shot(picker, "2-station");
			String station = System.getProperty("yxt.station");
			if (station == null) {
				return;
			}
			ListView list = (ListView) picker.findViewById(R.id.station_list);
			int position = 0;
			while (!station.equals(list.getItemAtPosition(position))) {
				position++;
			}
			list.performItemClick(list.getChildAt(position), position, position);
			Activity tabs = Robolectric.buildActivity(YXTTabActivity.class, Screens.awaitStarted(2000)).setup().get();
			Screens.run(4000);
			shot(tabs, "3-tabs");
		} finally {
			server.stop();
		}
	}

	private void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
