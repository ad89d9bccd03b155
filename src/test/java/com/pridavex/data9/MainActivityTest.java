/*
 * Drives the launcher activity under Robolectric and checks its screen, its coupon counter, the
 * dialogs it raises and the activities it starts. The static helpers build activities from intents
 * and read intents the activity has started. They also drain the main looper before reading
 * started intents or view text, and read stored values through the library's settings helper.
 * AppConnect is a singleton that outlives each test, so setUp resets its points and online
 * parameter before every test. AsyncTasks run inline on the calling thread.
 */
package com.pridavex.data9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.waps.AppConnect;

import fr.mydedibox.libafba.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Robolectric gives each test a fresh application, so stored preferences start empty; the
	 * first-start counts below depend on that.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each helper wraps the same default SharedPreferences, so making a new one per read is cheap
	 * and sees every committed value.
	 */
	static fr.mydedibox.libafba.System system() {
		return new fr.mydedibox.libafba.System(app());
	}

	/** The activity that an intent names, built from it and started. */
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// Class.forName yields Class<?>, so the cast is unchecked: if the caller's T differs from
		// the named class, get() fails with ClassCastException at the caller.
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// real launch would.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The app as the launcher starts it. */
	static ActivityController<MainActivity> launch() throws Exception {
		// The launcher intent resolves the manifest's MAIN/LAUNCHER entry; the return type assumes
		// that entry is MainActivity.
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	static Intent next(Activity activity) {
		// Idling first runs tasks posted by a click or a finished background job, so the start
		// they make is recorded before it is read.
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity consumes the intent, so a second call gives the following start,
		// or null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The game that a start hands on, waiting for the first start's unpacking off the main thread. */
	static Intent game(Activity activity) throws InterruptedException {
		Intent intent = next(activity);
		// The wait is bounded at 500 tries of 10 ms, about 5 seconds; after that the null is
		// returned and the caller's assertion fails.
		for (int i = 0; intent == null && i < 500; i++) {
			Thread.sleep(10);
			intent = next(activity);
		}
		return intent;
	}

	static String coupons(Activity activity) {
		// Idle first so any posted update to the counter has landed before its text is read.
		ShadowLooper.idleMainLooper();
		return ((TextView) activity.findViewById(R.id.youxijuan)).getText().toString();
	}

	@Before
	public void setUp() {
		// Every AsyncTask then runs its background work at once on the calling thread, so its
		// results are visible as soon as the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A balance of 0 and a null "showAd" (getConfig then answers null) give each test the same
		// starting point.
		AppConnect.getInstance(app()).setPoints(0);
		AppConnect.getInstance(app()).setConfig("showAd", null);
	}

	@Test
	public void mainScreenShowsBannerShopAndTenCouponsOnFirstStart() throws Exception {
		MainActivity main = launch().get();
		// Exactly one child: the placeholder banner that DisplayAd adds, which shows the banner
		// was requested once.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.ad_container)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.moregamebutton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shoplayer).getVisibility());
		// With no points earned and nothing stored, the counter starts at 10.
		assertEquals("10", coupons(main));
		assertEquals(0, system().getInt("pointTotal"));
	}

	@Test
	public void risingPointsAddCouponsAndFallingPointsAreIgnored() throws Exception {
		ActivityController<MainActivity> controller = launch();
		AppConnect.getInstance(app()).setPoints(5);
		// Pausing and resuming makes the activity query the balance again. Going from the stored 0
		// to 5 adds 5 coupons, so 10 becomes 15, and pointTotal is stored as 5.
		controller.pause().resume();
		assertEquals("15", coupons(controller.get()));
		assertEquals(5, system().getInt("pointTotal"));

		// A balance of 2, below the stored 5, changes neither the counter nor pointTotal, so only
		// a rise over the stored total counts.
		AppConnect.getInstance(app()).setPoints(2);
		controller.pause().resume();
		assertEquals("15", coupons(controller.get()));
		assertEquals(5, system().getInt("pointTotal"));
	}

	@Test
	public void noCouponsAndTooFewPointsOffersPointsOrPurchase() throws Exception {
		// Stored before launch, so the activity reads it during creation. The start button then
		// raises a dialog naming the "more than 40" points threshold instead of starting a game.
		system().putString("fstr", "true");
		MainActivity main = launch().get();
		main.findViewById(R.id.startbutton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("大于40"));

		// Clicking a dialog button dismisses the dialog, so the start button is clicked again to
		// raise a fresh one for the neutral choice.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GameActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.startbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(PActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void startWithoutSdcardSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = launch().get();
		main.findViewById(R.id.startbutton).performClick();
		assertEquals("没有找到sdcard目录！请确认sdcard是否插入", ShadowToast.getTextOfLatestToast());
		// Only the toast appears: no activity is started when storage is missing.
		assertNull(next(main));
	}

	@Test
	public void everyStartHandsTheEmulatorTheUnpackedGameAndUsesACoupon() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric maps external storage to a temporary directory, so the paths checked below
		// are real files.
		String sdcard = Environment.getExternalStorageDirectory().toString();
		MainActivity main = launch().get();
		main.findViewById(R.id.startbutton).performClick();
		// The states folder exists as soon as the click returns, before the game intent arrives.
		assertTrue(new File(sdcard + "/gameplay/states").isDirectory());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog stays up while the game is unpacked and is dismissed once the game is
		// handed on.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertGame(game(main), sdcard);
		assertFalse(progress.isShowing());
		// One start uses one coupon: 10 becomes 9.
		assertEquals(9, system().getInt("usenumtotal"));

		main.findViewById(R.id.startbutton).performClick();
		// The second start is already unpacked, so next() is enough without waiting; the count
		// then drops from 9 to 8.
		assertGame(next(main), sdcard);
		assertEquals(8, system().getInt("usenumtotal"));
	}

	/**
	 * The emulator must be told the roms folder with a trailing slash and the rom name "kov", and
	 * kov.zip must exist there. File(parent, child) joins the two whatever the trailing slash.
	 */
	private static void assertGame(Intent intent, String sdcard) {
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertEquals(sdcard + "/gameplay/roms/data1/", intent.getStringExtra("roms"));
		assertEquals("kov", intent.getStringExtra("rom"));
		assertTrue(new File(intent.getStringExtra("roms"), "kov.zip").isFile());
	}

	@Test
	public void moreGamesAndGetCouponsOpenTheOfferWall() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.moregamebutton).performClick();
		// Both buttons go through AppConnect.showAppOffers, which starts the class the app
		// registered. Building that intent into an activity proves it names GameActivity and that
		// the activity can be created.
		assertTrue(start(next(main)).get() instanceof GameActivity);
		main.findViewById(R.id.getyouxijuanbutton).performClick();
		assertTrue(start(next(main)).get() instanceof GameActivity);
	}

	@Test
	public void featureBoxesAskForTheirPoints() throws Exception {
		MainActivity main = launch().get();
		// The two arrays pair by index: the boxes need 40, 150, 80 and 80 points.
		int[] boxes = {R.id.jihuo, R.id.quguanggao, R.id.lvbu, R.id.zuobi};
		String[] needed = {"大于40", "大于150", "大于80", "大于80"};
		for (int i = 0; i < boxes.length; i++) {
			main.findViewById(boxes[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains(needed[i]));
			// Dismiss each dialog so the next latest dialog belongs to the next box.
			dialog.dismiss();
		}
	}

	@Test
	public void exitButtonAndBackKeyCloseTheApp() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.exitbutton).performClick();
		assertTrue(main.isFinishing());

		// A second launch builds a new activity, because the first one is already finishing.
		main = launch().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void onlineSettingIsStoredAsJihuoBool() throws Exception {
		// Each launch reads "showAd" again and overwrites jihuoBool, so "false" clears a true
		// stored by the earlier launch.
		AppConnect.getInstance(app()).setConfig("showAd", "true");
		launch();
		assertTrue(system().getBool("jihuoBool"));

		AppConnect.getInstance(app()).setConfig("showAd", "false");
		launch();
		assertFalse(system().getBool("jihuoBool"));
	}
}
