package com.valrovan.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.VideoView;

import com.android.vending.billing.StandInBillingService;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.platform.EyouPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the example game as a device would, with Robolectric as the device: the stand-in server on
 * this machine, the Play store's billing service, the launcher activity (splash, permissions), the
 * game, a player who signs in on the login screen and cancels on the store's buy screen, and leaves.
 * The game prints its callbacks. Not a test of the SDK: it fails only when the game did not reach exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(18960);
		try {
			// The servers: the fusion and official hosts under the build's ln_host, the app, one player.
			server.fusion.registerApp("10086", "fusion-eyou-key");
			HostList.HOSTS.put("zh-tw", Collections.singletonList(new HostList.Host(server.url(), 5, "")));
			com.valrovan.official.common.HostList.HOSTS.put("zh-tw",
					Collections.singletonList(new com.valrovan.official.common.HostList.Host(server.url(), 5, "")));
			server.eyou.addAccount("player1", "secret12");

			// The Play store: installed, its billing service bindable, the game's product on sale.
			Application app = RuntimeEnvironment.getApplication();
			Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage(StandInBillingService.STORE_PACKAGE);
			IBinder binder = Robolectric.setupService(StandInBillingService.class).onBind(bind);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(StandInBillingService.STORE_PACKAGE, StandInBillingService.class.getName()), binder);
			PackageInfo store = new PackageInfo();
			store.packageName = StandInBillingService.STORE_PACKAGE;
			store.applicationInfo = new ApplicationInfo();
			store.applicationInfo.packageName = store.packageName;
			shadowOf(app.getPackageManager()).installPackage(store);
			StandInBillingService.addProduct("sku_499", "US$4.99", "USD");

			// The launcher: the splash clip plays to its end, the player allows storage.
			ActivityController<EyouPermissionActivity> launcher = Robolectric.buildActivity(EyouPermissionActivity.class).setup();
			Dialog splash = ShadowDialog.getLatestDialog();
			VideoView clip = (VideoView) splash.findViewById(id(app, "videoview"));
			shadowOf(clip).getOnCompletionListener().onCompletion(null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
			launcher.pause().resume();

			// The game it starts.
			final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
					shadowOf(launcher.get()).getNextStartedActivity()).setup();
			launcher.pause().stop().destroy();

			// The login screen: the player signs in.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(id(app, "edt_username")) != null);
			Thread.sleep(600);
			Dialog login = ShadowDialog.getLatestDialog();
			((EditText) login.findViewById(id(app, "edt_username"))).setText("player1");
			((EditText) login.findViewById(id(app, "edt_psw"))).setText("secret12");
			login.findViewById(id(app, "btn_login")).performClick();

			// The store's buy screen: the player cancels; Android hands its answer to the game.
			await(() -> shadowOf(game.get()).getLastIntentSenderRequest() != null);
			ShadowActivity.IntentSenderRequest buy = shadowOf(game.get()).getLastIntentSenderRequest();
			int answer = StandInBillingService.buyResultCode();
			System.out.println("store: buy screen answers result=" + answer + " RESPONSE_CODE="
					+ StandInBillingService.buyResult().getIntExtra("RESPONSE_CODE", -1)
					+ (answer == Activity.RESULT_OK ? " (paid)" : " (user cancelled: unpaid)"));
			shadowOf(game.get()).callOnActivityResult(buy.requestCode, answer, StandInBillingService.buyResult());
			await(() -> false, 20); // the SDK takes the answer

			// The player leaves.
			game.get().onBackPressed();
			await(() -> game.get().isFinishing());
			assertTrue("the example did not reach exit", game.get().isFinishing());
			game.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	private static int id(Application app, String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static void await(Callable<Boolean> done) throws Exception {
		await(done, 500);
	}

	/** Runs the main looper until done holds (at most rounds x 20 ms). */
	private static void await(Callable<Boolean> done, int rounds) throws Exception {
		for (int i = 0; i < rounds && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}
