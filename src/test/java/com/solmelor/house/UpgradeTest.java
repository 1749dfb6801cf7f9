package com.solmelor.house;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.solmelor.house.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

import static com.solmelor.house.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The version check of the settings tab and the APK download, against the stand-in's upgrade service. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private JsonObject upgrade;

	@Before
	public void setUp() {
		upgrade = StandInServer.get().state.getAsJsonObject("upgrade");
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
	}

	/** The settings tab checks on start; the seed's newer version 1.1 marks the row (no dialog, no toast). */
	private MainActivity startAndAwaitSilentCheck() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The view is looked up before the wait so that the lambda can read it, because the check
		// finishes asynchronously.
		View mark = main.findViewById(R.id.versionUpdate_newView);
		// Waiting here means the automatic check is done before any click, so a later toast or
		// dialog can only come from the manual check.
		idleUntil(() -> mark.getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void silentCheckMarksTheSettingsRowWhenANewerVersionExists() {
		startAndAwaitSilentCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void manualCheckWhenUpToDateSaysSo() {
		MainActivity main = startAndAwaitSilentCheck();
		// Index 1 is the newer seeded version (1.1, code 2). Lowering its versionCode to 1 leaves
		// the server with nothing newer to offer.
		JsonObject latest = upgrade.getAsJsonArray("versions").get(1).getAsJsonObject();
		latest.addProperty("versionCode", 1);
		try {
			main.findViewById(R.id.setting_update_version_layout).performClick();
			// The resource string is the receiver of equals, so the wait keeps polling while no
			// toast has been shown yet.
			idleUntil(() -> main.getString(R.string.setting_about_new_version).equals(ShadowToast.getTextOfLatestToast()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restores code 2, which the other tests need in order to see version 1.1 as newer.
			latest.addProperty("versionCode", 2);
		}
	}

	@Test
	public void manualCheckWithANewerVersionDownloadsAndInstallsIt() throws Exception {
		MainActivity main = startAndAwaitSilentCheck();
		main.findViewById(R.id.setting_update_version_layout).performClick();
		// Both conditions are needed: the dialog must exist and also be on screen before its
		// button is clicked.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新,版本号 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The download runs in the background and the install intent starts only when it ends, so
		// the test waits for the intent.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("placeholder APK 仓库管理 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void failedDownloadClosesTheProgressDialog() {
		MainActivity main = startAndAwaitSilentCheck();
		main.findViewById(R.id.setting_update_version_layout).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The version is withdrawn after its address was given: the file answers 404.
		JsonObject latest = upgrade.getAsJsonArray("versions").get(1).getAsJsonObject();
		// The real id is kept so that the finally block can restore it.
		String id = latest.get("appversionid").getAsString();
		latest.addProperty("appversionid", "withdrawn");
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The test first waits for the progress dialog to appear. Otherwise the !isShowing
			// wait could pass at once on some earlier dialog.
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Dialog progress = ShadowDialog.getLatestDialog();
			idleUntil(() -> !progress.isShowing());
		} finally {
			latest.addProperty("appversionid", id);
		}
	}

	@Test
	public void badSignatureGetsTheServersError() {
		MainActivity main = startAndAwaitSilentCheck();
		// With a different key on the server, the client's signature no longer matches. The server
		// then answers with its signature error, the toast shows that error, and no offer dialog
		// opens.
		upgrade.addProperty("key", "another-secret");
		try {
			main.findViewById(R.id.setting_update_version_layout).performClick();
			idleUntil(() -> "签名校验失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restores the seed key that the client's signature matches.
			upgrade.addProperty("key", "house-upgrade-secret");
		}
	}
}
