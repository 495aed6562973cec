package dallenix.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README, "Start"), not a test of the suite: starts the server replacement
 * (AppTestBase), then the app from its manifest, waits for the home screen's answer from the server,
 * prints the texts on screen and saves a screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp") // a phone-sized screen
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup tiles = (ViewGroup) main.findViewById(R.id.Middle2);
		waitUntil("the home screen", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
		// the images come from the image host after the answer: wait for the last tile's (seed images are 32x20)
		waitUntil("the tile images", () -> {
			Drawable d = ((ImageView) tiles.getChildAt(3)).getDrawable();
			// Seed images are 32x20, so this size tells a downloaded tile image from whatever the
			// tile showed before.
			return d != null && d.getIntrinsicWidth() == 32 && d.getIntrinsicHeight() == 20;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lay out the new views, let a sliding page settle
		View root = main.getWindow().getDecorView();
		System.out.println("Texts on screen:");
		print(root);
		// The root must be laid out by now, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. target must already exist, or the stream
		// cannot open.
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View v) {
		// An invisible or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
