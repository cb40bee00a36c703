package com.dorsavik.highzou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher twice, as a first start and as the
 * next one, follows each to the screen it reaches, saves a screenshot and prints the texts on it.
 * Not part of the test suite (its name matches none of surefire's patterns).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws IOException {
		for (int run = 1; run <= 2; run++) {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
			Activity screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
			waitFor(() -> true);
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String file = "target/start-" + run + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("start " + run + ": " + screen.getClass().getSimpleName() + ", screenshot " + file);
			System.out.println(texts(root));
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
