/*
 * Runs the app headlessly under Robolectric: start opens the package's launch screen, then open
 * and settle hand the front screen to each other through current, following the screens each one
 * starts. The scripted steps then act on whatever screen current holds at that moment, and a
 * settle after each step catches any screen the step started. At the end the current screen's
 * decor view is drawn and its texts are written out.
 */
package com.taltetro.cloud.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.stub.TestStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The host's part of the start (README): Robolectric creates ApplicationExt, starts the launcher
 * that the manifest names, follows the screens that the app starts, applies the steps given in
 * -Dstart.steps ("type <id> <text>; click <id>; wait <ms>", ids by name), and leaves the screen it
 * reached in target/start/screen.png with its visible texts in target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * This is the screen now in front; open replaces it, so each step and the final capture act on
	 * the latest screen reached.
	 */
	private Activity current;

	@Test
	public void start() throws Exception {
		TestStub.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		// A missing property gives an empty string, which becomes a single empty step that is
		// skipped. For example, "type etName Tea; click btOk" gives two steps.
		for (String step : System.getProperty("start.steps", "").split(";")) {
			// The limit of 3 keeps spaces inside the typed text: "type etName green tea" splits
			// into type, etName and "green tea".
			String[] w = step.trim().split("\\s+", 3);
			if (w[0].isEmpty()) {
				continue;
			}
			// The view is looked up by id name in the current screen. A step with only a verb gets
			// no view.
			View v = w.length > 1 ? current.findViewById(app.getResources().getIdentifier(w[1], "id", "com.taltetro.tdhelper")) : null;
			if (w[0].equals("click")) {
				v.performClick();
			} else if (w[0].equals("type")) {
				((TextView) v).setText(w.length > 2 ? w[2] : "");
			} else if (w[0].equals("wait")) {
				// The pause uses wall-clock time so the app's own threads can run; settle then
				// runs the looper.
				Thread.sleep(Long.parseLong(w[1]));
			}
			// Every step ends with settle, so a screen the step started is current before the next
			// step runs.
			settle();
		}
		File dir = new File("target/start");
		dir.mkdirs();
		View root = current.getWindow().getDecorView();
		// Each size is raised to at least 1 because createBitmap rejects zero sizes, and a decor
		// view that was never laid out reports zero.
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
			out.println("screen: " + current.getClass().getName());
			texts(root, out);
		}
		System.out.println("start: reached " + current.getClass().getName() + "; see target/start/screen.png and screen.txt");
	}

	private void open(Intent intent) throws Exception {
		// The intent must name its component. The class is loaded by that name, and asSubclass
		// throws if it is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the screen through create, start, resume and visible, so it is on screen
		// when it is returned.
		current = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
	}

	/** Runs what the screen posted and background work; opens the screen that it started. */
	private void settle() throws Exception {
		// The loop waits at most 50 rounds of 100 ms, about 5 seconds, for a started screen. If
		// none starts, current stays as it is.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					// open calls settle again, so a chain of screens that start one another is
					// followed recursively.
					open(next);
				} catch (ClassNotFoundException notBuilt) {
					System.out.println("start: " + next.getComponent().getClassName() + " is not in the build");
				}
				// The loop ends after the first started screen, because the nested settle has
				// already waited on that screen.
				return;
			}
		}
	}

	private static void texts(View v, PrintWriter out) {
		// A view that is not visible is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
