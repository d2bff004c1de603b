/*
 * Robolectric tests that launch the app the way a launcher does, then drive its buzzer board with
 * touches, clicks and long presses and read the results back from the views. Helpers find buzzers
 * in the two player rows and entries in the order list. They also read each view's background
 * resource and, by reflection, the activity's static sound pool. launch() builds a new activity
 * before every test, after clearing that shared pool.
 */
package com.telbevia.android.buzzinlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuzzinActivityTest {

	private Activity activity;

	/** Starts the app from the package manager's launch intent, as a launcher does. */
	@Before
	public void launch() throws Exception {
		// The field is static, so it outlives each test's activity; clearing it means the non-null
		// check in launcherStartsBoard can only pass if the new activity loaded its own sounds.
		soundPool().set(null, null); // a fresh process has no sound pool yet
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent's component, so the test starts whatever the
		// manifest declares as the launcher.
		Class<? extends Activity> launched = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through its start-up lifecycle to a resumed, visible state,
		// so its views exist before any test touches them.
		activity = Robolectric.buildActivity(launched, intent).setup().get();
	}

	@Test
	public void launcherStartsBoard() throws Exception {
		assertEquals(activity.getString(R.string.counter_title), activity.getTitle().toString());
		assertEquals("1", buzzer(1).getText().toString());
		assertEquals(R.drawable.red, background(buzzer(1)));
		assertEquals("2", buzzer(2).getText().toString());
		assertEquals(R.drawable.blue, background(buzzer(2)));
		assertEquals("", order());
		assertNotNull("sounds load at start, before the first buzz plays one", soundPool().get(null));
	}

	@Test
	public void buzzingInPutsNewestOnTopOnce() throws Exception {
		// Trace: 2 gives "2", then 1 goes on top to give "1 2", and the second 2 leaves the list
		// unchanged because an already listed player is not added again.
		touch(buzzer(2));
		touch(buzzer(1));
		touch(buzzer(2));
		assertEquals("1 2", order());
		assertEquals(R.drawable.red, background(entry(0)));
		assertEquals(R.drawable.blue, background(entry(1)));
		assertTrue(played(R.raw.bell));
	}

	@Test
	public void tappingEntryRemovesItAlone() throws Exception {
		touch(buzzer(1));
		touch(buzzer(2));
		// After 1 then 2 the list reads "2 1", so index 1 is player 1's entry; removing it leaves
		// "2", and player 1 can then buzz in again on top.
		entry(1).performClick();
		assertEquals("2", order());
		assertTrue(played(R.raw.button_click));
		touch(buzzer(1));
		assertEquals("1 2", order());
	}

	@Test
	public void resetEmptiesOrderList() throws Exception {
		touch(buzzer(1));
		touch(buzzer(2));
		activity.findViewById(R.id.buttonReset).performClick();
		assertEquals("", order());
		assertTrue(played(R.raw.remove));
		touch(buzzer(1));
		touch(buzzer(2));
		assertEquals("2 1", order());
	}

	@Test
	public void longPressTakesNextFreeColour() {
		touch(buzzer(1));
		// Red and blue belong to the two players, so the first long press moves player 1 to green
		// and the next to yellow, and the order-list entry takes the new colour too.
		buzzer(1).performLongClick();
		assertEquals(R.drawable.green, background(buzzer(1)));
		assertEquals(R.drawable.green, background(entry(0)));
		buzzer(1).performLongClick();
		assertEquals(R.drawable.yellow, background(buzzer(1)));
	}

	@Test
	public void lockedColoursStayUntilUnticked() {
		View lock = activity.findViewById(R.id.checkLockColors);
		// The first click ticks the lock box and the second unticks it.
		lock.performClick();
		buzzer(1).performLongClick();
		assertEquals(R.drawable.red, background(buzzer(1)));
		lock.performClick();
		buzzer(1).performLongClick();
		assertEquals(R.drawable.green, background(buzzer(1)));
	}

	@Test
	public void plusAndMinusOnlyWarnInLite() {
		activity.findViewById(R.id.buttonPlus).performClick();
		assertEquals("Only 2 players allowed in the lite version.", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.buttonMinus).performClick();
		// Both buttons raise a toast, and the rows still hold just two buzzers.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(2, rows(R.id.layoutleftrow).getChildCount() + rows(R.id.layoutrightrow).getChildCount());
	}

	private ViewGroup rows(int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	/** Odd buzzers stand in the left row, even ones in the right. */
	private Button buzzer(int number) {
		// Example: buzzer 1 is index 0 on the left, buzzer 2 is index 0 on the right, and buzzer 3
		// is index 1 on the left.
		return (Button) rows(number % 2 == 1 ? R.id.layoutleftrow : R.id.layoutrightrow)
				.getChildAt((number - 1) / 2);
	}

	private Button entry(int index) {
		return (Button) rows(R.id.layoutbuzzin).getChildAt(index);
	}

	/** The order list's labels from top to bottom. */
	private String order() {
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < rows(R.id.layoutbuzzin).getChildCount(); i++) {
			// Labels are separated by single spaces, and an empty list yields "".
			labels.append(i == 0 ? "" : " ").append(entry(i).getText());
		}
		return labels.toString();
	}

	private static void touch(View view) {
		// A down and an up event are both sent so the view receives a complete touch rather than a
		// click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static int background(View view) {
		// Gives the drawable resource id the background was created from, so colours compare as
		// R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static Field soundPool() throws Exception {
		// Reading it with get(null) works only because the field is static.
		Field field = BuzzinActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return field;
	}

	private static boolean played(int rawId) throws Exception {
		return shadowOf((SoundPool) soundPool().get(null)).wasResourcePlayed(rawId);
	}
}
