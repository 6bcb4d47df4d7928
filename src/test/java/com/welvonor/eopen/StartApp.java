package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonor.eopen.net.MyNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in shop server, then the
 * launcher activity that the manifest names (MAIN/LAUNCHER), saves a picture of the screen it shows
 * (target/start.png, or -Dstart.png=FILE) and prints the texts on it. Not a test of the build (its
 * name keeps it out of `mvn test`); run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = new ShopServer(0).start();
		System.setProperty("eopen.server", server.baseUrl());
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
			View root = screen.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File png = new File(System.getProperty("start.png", "target/start.png"));
			png.getAbsoluteFile().getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("server: " + MyNet.server());
			System.out.println("launcher: " + launcher.getName());
			System.out.println("picture: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
			printTexts(root);
		} finally {
			server.stop();
			System.clearProperty("eopen.server");
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (!text.isEmpty()) {
				System.out.println("text: " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
