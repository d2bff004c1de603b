/*
 * Runs a buzz-in screen where each player has a colored numbered buzzer and the order of presses
 * is listed as matching buttons. onCreate finds the views and builds the palette through
 * loadLayouts, then MakeBuzzers creates the buzzers; their touch and long-press listeners add
 * order entries and cycle colors, all sharing the activity's lists. The reset, plus and minus
 * buttons clear the order list or rebuild the buzzers. A static SoundPool, loaded by initSounds,
 * plays a sound for each action.
 */
package com.telbevia.android.buzzinlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class BuzzinActivity extends Activity {

	/**
	 * Buzzer buttons, parallel to intButtonsColors: index j holds buzzer j+1 and its background
	 * drawable.
	 */
	private ArrayList<Button> buttonsBuzzers;
	/**
	 * Order-list buttons in press order; entries are found by their label text, which each buzzer
	 * contributes at most once.
	 */
	private ArrayList<Button> buttonsOrder;
	private ArrayList<Integer> colorList;
	private ArrayList<Integer> intButtonsColors;
	/**
	 * Palette drawables held by no buzzer; index 0 is the next one handed out.
	 */
	private ArrayList<Integer> buttonsColorsOpen;
	private LinearLayout layoutleftrow;
	private LinearLayout layoutmiddlerow;
	private LinearLayout layoutrightrow;
	private LinearLayout layoutbuzzin;
	private ScrollView scrollViewOrder;
	private CheckBox checkLockColors;

	private Button buttonPlus;
	private Button buttonMinus;
	private Button buttonReset;
	private Toast toast;

	/**
	 * Current buzzer count; the plus and minus handlers keep it between 2 and 10.
	 */
	int intBuzzers;

	private boolean LiteVersion = true;

	private static final String LITE_WARNING_2 = "Only 2 players allowed in the lite version.";

	/** Sounds **/
	private static SoundPool soundPool;
	/**
	 * Static, so the loaded samples are shared by every instance of the activity.
	 */
	private static HashMap<Integer, Integer> soundPoolMap;

	private static final int BELL = R.raw.bell;
	private static final int BUTTON_CLICK = R.raw.button_click;
	private static final int REMOVE = R.raw.remove;

	private static final String KEY_OLDNUMBER = "oldnumber";
	private static final String KEY_NUMBER = "number";

	/**
	 * Allows up to two streams at once; map keys are the raw resource ids, so callers pass BELL,
	 * BUTTON_CLICK or REMOVE.
	 */
	public static void initSounds(Context context) {
		// Initialize the sound pool
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(BUTTON_CLICK,
				soundPool.load(context, R.raw.button_click, 1));
		soundPoolMap.put(BELL, soundPool.load(context, R.raw.bell, 1));
		soundPoolMap.put(REMOVE, soundPool.load(context, R.raw.remove, 1));

	}

	/**
	 * Sets up the sound pool if onCreate has not. The map key is the raw resource id, and the value is
	 * the id returned by load.
	 */
	public void playSound(Context context, int soundID) {

		if (soundPool == null || soundPoolMap == null) {
			initSounds(context);
		}
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The current stream volume is used as both left and right volume, with priority 1, no
		// loop and normal rate.
		soundPool.play(soundPoolMap.get(soundID), streamVolumeCurrent,
				streamVolumeCurrent, 1, 0, 1f);

	}

	// method to do the haptics of a button press.
	private void buttonHaptics(View button) {
		button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds all buzzers from scratch, and each rebuild starts colors from the full palette in
	 * its list order.
	 */
	private void MakeBuzzers(int buzzersNumber) {
		Button tempButton;
		// make buzzers
		layoutleftrow.removeAllViews();
		layoutbuzzin.removeAllViews();
		layoutrightrow.removeAllViews();
		buttonsColorsOpen = new ArrayList<Integer>(colorList);
		buttonsBuzzers.clear();
		intButtonsColors.clear();
		boolean isLeft = true;
		// The cap of 10 leaves at least 2 of the 12 palette colors open, so a color-cycling long
		// press always finds one.
		for (int j = 0; j < buzzersNumber && j < 10; j++) {
			tempButton = new Button(this);
			tempButton.setMinHeight(64);
			tempButton.setText(String.valueOf(j + 1));
			tempButton.setId(j + 1);
			tempButton.setTypeface(Typeface.DEFAULT_BOLD);
			tempButton.setTextColor(getResources().getColor(
					R.color.button_text));
			tempButton.setBackgroundResource(buttonsColorsOpen.get(0));
			intButtonsColors.add(buttonsColorsOpen.get(0));
			buttonsColorsOpen.remove(0);
			tempButton.setTextSize(32);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 100);
			tempButton.setLayoutParams(lp);
			buttonsBuzzers.add(tempButton);
			final int buzzerIndex = j;

			// Runs on every touch event, not only the first, so the label scan is what keeps a
			// buzzer from being listed twice; returning false lets the long-click listener still
			// fire.
			buttonsBuzzers.get(j).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean addOk = true;
					for (int i = 0; i < buttonsOrder.size(); i++) {
						if (buttonsOrder.get(i).getText().toString()
								.equals(String.valueOf(buzzerIndex + 1))) {
							addOk = false;
							// Setting i to the list size ends the scan at the first match.
							i = buttonsOrder.size();
						}
					}
					if (addOk) {
						buttonHaptics(v);
						Button tempButton = new Button(BuzzinActivity.this);
						tempButton.setMinHeight(96);
						tempButton.setMinWidth(96);
						tempButton.setText(String.valueOf(buzzerIndex + 1));
						tempButton.setId(buzzerIndex + 1);
						tempButton.setTypeface(Typeface.DEFAULT_BOLD);
						tempButton.setTextColor(getResources().getColor(
								R.color.button_text));
						// Order entries take the buzzer's current color, so a later color change
						// must also repaint them.
						tempButton.setBackgroundResource(intButtonsColors
								.get(buzzerIndex));
						tempButton.setTextSize(32);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tempButton.setLayoutParams(lp);
						buttonsOrder.add(tempButton);
						playSound(getBaseContext(), BELL);
						buttonsOrder.get(buttonsOrder.size() - 1)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Removes only this buzzer's entry, matched by label,
										// leaving the others in their press order.
										for (int i = 0; i < buttonsOrder.size(); i++) {
											if (buttonsOrder.get(i).getText()
													.toString()
													.equals(String.valueOf(buzzerIndex + 1))) {
												layoutbuzzin.removeView(buttonsOrder
														.get(i));
												buttonsOrder.remove(i);
												playSound(getBaseContext(),
														BUTTON_CLICK);
												i = buttonsOrder.size();
											}
										}

									}

								});

						// Inserted at index 0, so the latest press heads the list.
						layoutbuzzin.addView(
								buttonsOrder.get(buttonsOrder.size() - 1), 0);
						// Posted so the scroll runs after the new entry has been laid out.
						scrollViewOrder.post(new Runnable() {
							@Override
							public void run() {
								scrollViewOrder
										.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
					return false;
				}
			});

			// Swaps the buzzer's color for the first open one unless colors are locked. With 2
			// buzzers (red, blue), open starts green to brown; a long press on buzzer 1 appends
			// red, paints buzzer 1 and its order entry green, then drops green from the front.
			buttonsBuzzers.get(j).setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (!checkLockColors.isChecked()) {
								buttonsColorsOpen.add(intButtonsColors.get(buzzerIndex));
								intButtonsColors.set(buzzerIndex,
										buttonsColorsOpen.get(0));
								buttonsBuzzers.get(buzzerIndex).setBackgroundResource(
										buttonsColorsOpen.get(0));
								for (int i = 0; i < buttonsOrder.size(); i++) {
									if (buttonsOrder.get(i).getText()
											.toString()
											.equals(String.valueOf(buzzerIndex + 1))) {
										buttonsOrder.get(i)
												.setBackgroundResource(
														buttonsColorsOpen.get(0));
									}
								}
								playSound(getBaseContext(), BUTTON_CLICK);
								buttonsColorsOpen.remove(0);
								return false;
							} else
								return false;
						}

					});

			// Buzzers alternate between the left and right columns: 1, 3, 5 left, 2, 4, 6 right.
			if (isLeft) {
				layoutleftrow.addView(buttonsBuzzers.get(j));
				isLeft = false;
			} else {
				layoutrightrow.addView(buttonsBuzzers.get(j));
				isLeft = true;
			}

		}

	}

	/**
	 * Must run before MakeBuzzers, which needs the layouts and lists it sets; the null checks keep
	 * existing lists if it is called again.
	 */
	private void loadLayouts() {
		checkLockColors = (CheckBox) findViewById(R.id.checkLockColors);
		if (buttonsBuzzers == null) {
			buttonsBuzzers = new ArrayList<Button>();
			intButtonsColors = new ArrayList<Integer>();
		}
		if (buttonsOrder == null) {
			buttonsOrder = new ArrayList<Button>();
		}

		// List order fixes the starting colors: buzzer 1 red, buzzer 2 blue, and so on.
		if (colorList == null) {
			colorList = new ArrayList<Integer>();
			colorList.add(R.drawable.red);
			colorList.add(R.drawable.blue);
			colorList.add(R.drawable.green);
			colorList.add(R.drawable.yellow);
			colorList.add(R.drawable.purple);
			colorList.add(R.drawable.orange);
			colorList.add(R.drawable.light_blue);
			colorList.add(R.drawable.light_green);
			colorList.add(R.drawable.pink);
			colorList.add(R.drawable.black);
			colorList.add(R.drawable.gray);
			colorList.add(R.drawable.brown);
		}

		buttonReset = (Button) findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the order list only; buzzers and their colors stay as they are.
				layoutbuzzin.removeAllViews();
				buttonsOrder.clear();
				playSound(getBaseContext(), REMOVE);
			}
		});

		buttonMinus = (Button) findViewById(R.id.buttonMinus);
		buttonMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LiteVersion) {
					toast = Toast.makeText(BuzzinActivity.this,
							LITE_WARNING_2, Toast.LENGTH_LONG);
					toast.show();
				} else if (buttonsOrder.size() == 0) {
					// Never goes below 2; at 2 the buzzers are still rebuilt and the click sound
					// plays.
					if (intBuzzers > 2)
						intBuzzers--;
					MakeBuzzers(intBuzzers);
					playSound(getBaseContext(), BUTTON_CLICK);
				}
			}
		});

		buttonPlus = (Button) findViewById(R.id.buttonPlus);
		buttonPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LiteVersion) {
					toast = Toast.makeText(BuzzinActivity.this,
							LITE_WARNING_2, Toast.LENGTH_LONG);
					toast.show();
				} else if (buttonsOrder.size() == 0) {
					// Never goes above 10, matching the cap in MakeBuzzers.
					if (intBuzzers < 10)
						intBuzzers++;
					MakeBuzzers(intBuzzers);
					playSound(getBaseContext(), BUTTON_CLICK);
				}
			}
		});

		layoutleftrow = (LinearLayout) findViewById(R.id.layoutleftrow);
		layoutmiddlerow = (LinearLayout) findViewById(R.id.layoutmiddlerow);
		layoutrightrow = (LinearLayout) findViewById(R.id.layoutrightrow);
		layoutbuzzin = (LinearLayout) findViewById(R.id.layoutbuzzin);
		scrollViewOrder = (ScrollView) findViewById(R.id.scrollViewOrder);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		setTitle(R.string.counter_title);
		// Hardware volume keys then change the music stream, the one the sounds play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Samples load asynchronously, so loading starts here, before the first press plays one.
		if (soundPool == null || soundPoolMap == null)
			initSounds(getBaseContext());

		// The lite count of 2 also holds later, because the plus and minus handlers only show a
		// warning while LiteVersion is set.
		if (LiteVersion)
			intBuzzers = 2;
		else
			intBuzzers = 4;

		// Views and lists must exist before the buzzers are built.
		loadLayouts();
		MakeBuzzers(intBuzzers);

	}

}
