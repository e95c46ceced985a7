/*
 * Runs the app under Robolectric as a single JUnit test. It starts the launcher activity, or the
 * app.activity class, with string extras parsed from app.extras. For up to app.screens screens (5
 * by default) it builds the activity, runs the main looper, prints the visible texts and saves a
 * PNG of the window. It then follows the next activity that was started. It stops when nothing was
 * started, the class is missing, or the intent has no component.
 */
package com.galravo.enjoystudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (AppRunner runs it; no test name pattern matches it): starts the launcher
 * activity, or -Dapp.activity with -Dapp.extras=k=v,..., runs the main looper, and follows the activities
 * that get started. For each screen it prints the activity's name and its texts, and saves target/screens/N-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String cls = System.getProperty("app.activity", "");
		if (cls.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// Takes the first launcher activity of the app's package. get(0) throws if the package
			// has none.
			cls = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		}
		Intent intent = new Intent().setClassName(app, cls);
		// For example "a=1,b=x=y" gives the extras a="1" and b="x=y". Entries with no '=' or with
		// '=' first are skipped, as is the single empty string when the property is empty.
		for (String kv : System.getProperty("app.extras", "").split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// n numbers the screens from 1 and names their files, such as 1-LoginActivity.png.
		for (int n = 1; intent != null && n <= Integer.getInteger("app.screens", 5); n++) {
			String name = intent.getComponent().getClassName();
			Class<? extends Activity> type;
			try {
				type = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("== " + name + " is not in the build: the pom leaves its file out (see README)");
				return;
			}
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// 20 rounds of a 100 ms real sleep and 500 ms of looper time. This gives background
			// threads time to post their replies, and the looper runs them before the screen is
			// read.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<>();
			collectTexts(root, texts);
			System.out.println("== Screen " + n + ": " + name);
			for (String t : texts) System.out.println("   " + t);
			// At least 1x1, because createBitmap rejects a zero width or height, for example when
			// nothing has been laid out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + type.getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			intent = shadowOf(activity).getNextStartedActivity();
			// Also checks the application, for activities that were started through the
			// application context.
			if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component names no class that could be built here, so the loop
			// ends.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("== started, outside the app: " + intent);
				intent = null;
			}
		}
	}

	private static void collectTexts(View v, List<String> texts) {
		// isShown skips views that are hidden themselves or sit under a hidden parent. Empty texts
		// are also left out.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
