/*
 * Walks the app screen by screen under Robolectric. It takes the package's launch intent, builds
 * and sets up that activity, and idles the main looper until the activity starts another one. It
 * then prints the visible text of the screen and repeats with the started intent. It stops when a
 * screen starts nothing or after five screens. print descends the view tree and expands adapter
 * views through their adapters.
 */
package com.syteza.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire runs it only when named: mvn test -Dtest=AppStart): the host
 * creates ApplicationBase, launches the LAUNCHER activity, follows each activity the app starts
 * and prints what each screen shows, against the backend stand-in.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + sBackend.baseUrl());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 0; intent != null && screen < 5; screen++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			Intent next = null;
			// Runs at most 40 rounds of 50 ms real sleep plus 250 ms of looper time, about 10 s of
			// looper time per screen, and ends at the first started activity found.
			for (int i = 0; i < 40 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("== " + cls.getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
			intent = next;
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls through the else-if chain and, not being a ViewGroup,
		// prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			// Rows come from getView with a null convertView, so every adapter item is printed,
			// not only the children laid out on screen; each nested level adds "- " to the indent.
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
