/*
 * Starts the app as a launcher does, with no customer stored, and follows every screen it opens.
 * Each intent taken from the queue is built into its activity, given a turn to run, and printed
 * with its visible texts. Anything that activity started is queued next. The last screen shown is
 * laid out at 480 by 800 and saved as a PNG.
 */
package com.rensavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, against the stub server, with no user stored: prints each
 * screen that opens with its texts, and draws the last one to target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = Harness.freshApp(0, "");
		// The launcher intent comes from the package manager, so the test follows the manifest's
		// launcher entry.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		List<Intent> opened = new ArrayList<Intent>();
		opened.add(intent);
		Activity shown = null;
		while (!opened.isEmpty()) {
			Intent next = opened.remove(0);
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(type, next).setup().get();
			Harness.waitFor(() -> true);
			List<String> texts = new ArrayList<String>();
			collectTexts(shown.getWindow().getDecorView(), texts);
			System.out.println("Screen: " + type.getSimpleName() + (shown.isFinishing() ? " (finishes)" : "") + "\n  texts: " + texts);
			// The shadow returns the newest start first, and adding each at the front puts them
			// back in start order, ahead of anything queued earlier.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				opened.add(0, started);
			}
		}
		View root = shown.getWindow().getDecorView();
		// The decor view is measured and laid out to the bitmap's exact size, so it has a size
		// before it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn: target/start.png (" + shown.getClass().getSimpleName() + ")");
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible is skipped with all its children, so only shown texts are
		// printed, in depth-first order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
