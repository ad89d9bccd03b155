/*
 * Opens the purchase screen through the main screen's unlock-all button and checks what it shows
 * and what a payment does to the stored points. It reuses MainActivityTest's static helpers for
 * launching, reading started intents and reading preferences. The PayConnect singleton's paid flag
 * outlives each test, so setUp resets it to unpaid, and AsyncTasks run inline as in the main
 * tests.
 */
package com.pridavex.data9;

import static com.pridavex.data9.MainActivityTest.app;
import static com.pridavex.data9.MainActivityTest.game;
import static com.pridavex.data9.MainActivityTest.launch;
import static com.pridavex.data9.MainActivityTest.next;
import static com.pridavex.data9.MainActivityTest.start;
import static com.pridavex.data9.MainActivityTest.system;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.wanpu.pay.PayConnect;

import fr.mydedibox.libafba.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PActivityTest {
	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PayConnect.getInstance(app()).setPaid(false);
	}

	/** The purchase screen, opened from the main screen's unlock-all button. */
	private static ActivityController<PActivity> open() throws Exception {
		MainActivity main = launch().get();
		// The click only records the intent; start() then builds and starts the PActivity it
		// names.
		main.findViewById(R.id.getkaiqibutton).performClick();
		return start(next(main));
	}

	private static String text(PActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	@Test
	public void unlockAllOpensThePurchaseScreenWithTheGoodsAndTheDeviceAsUser() throws Exception {
		// Set before opening, because the screen reads ANDROID_ID as the user id while it is
		// created.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		PActivity pay = open().get();
		assertEquals("开启全部功能", text(pay, R.id.goodsName));
		// The price of 3.0 appears both as the amount and in the details text.
		assertEquals("3.0", text(pay, R.id.amount));
		assertEquals("开启全部功能需要 $3.0", text(pay, R.id.details));
		assertEquals("SDK版本：2.2.0p", text(pay, R.id.sdkVersion));
		assertEquals("device-7", pay.userId);
	}

	@Test
	public void unpaidLeavesThePointsAndLeavingClosesThePayment() throws Exception {
		ActivityController<PActivity> controller = open();
		// Unpaid, the payment reports result -1. The screen toasts a message that starts with
		// "未支付" and leaves pointTotal at 0.
		controller.get().findViewById(R.id.submitBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未支付"));
		assertEquals(0, system().getInt("pointTotal"));
		// Takes the screen through destroy, so its teardown must complete without throwing after
		// an unpaid payment.
		controller.pause().stop().destroy();
	}

	@Test
	public void paidUnlocksEveryFeatureAndStartsWithoutCoupons() throws Exception {
		PayConnect.getInstance(app()).setPaid(true);
		open().get().findViewById(R.id.submitBtn).performClick();
		assertEquals("支付成功：3.0元", ShadowToast.getTextOfLatestToast());
		// A paid purchase stores 150 points, which meets every box's threshold, the highest being
		// 150.
		assertEquals(150, system().getInt("pointTotal"));

		// With no coupons left, the start below must still hand on the game, because the purchase
		// unlocked it.
		system().putInt("usenumtotal", 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = launch().get();
		for (int box : new int[] {R.id.jihuo, R.id.quguanggao, R.id.lvbu, R.id.zuobi}) {
			main.findViewById(box).performClick();
		}
		// None of the four boxes raised a dialog, because 150 points satisfies each of them.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.startbutton).performClick();
		// game() waits here because this is the first start in this test, so the game is unpacked
		// on another thread.
		assertEquals(Main.class.getName(), game(main).getComponent().getClassName());
	}
}
