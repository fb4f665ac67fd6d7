package com.bramelia.android.GroceryNinja;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.bramelia.android.GroceryNinja.database.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupAndSmsTest extends AppFixture {

	private Store acme;

	private ItemViewListActivity openItems() {
		return start(ItemViewListActivity.class, new Intent().putExtra("store_id", acme.getId()));
	}

	/** Lays out the app's data folder where a device has it, under ANDROID_DATA. */
	private void deviceDataFolder() throws Exception {
		acme = currentStore("Acme", "");
		File device = new File(Environment.getDataDirectory(), "data/com.bramelia.android.GroceryNinja");
		device.getParentFile().mkdirs();
		Files.deleteIfExists(device.toPath());
		Files.createSymbolicLink(device.toPath(), app.getDatabasePath("groceryNinja.db").getParentFile().getParentFile().toPath());
		assertTrue(db.databaseExists());
	}

	@Test
	public void restoreBringsBackTheListAsItWasAtTheBackup() throws Exception {
		deviceDataFolder();
		addToList(acme, "Milk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ItemViewListActivity items = openItems();
		shadowOf(items).clickMenuItem(R.id.menu_backup);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backed up to:"));

		((EditText) items.findViewById(R.id.select_text)).setText("tea");
		items.findViewById(R.id.add_now).performClick();
		click(items.getListView(), 0);
		assertEquals(List.of("Tea"), onList());

		shadowOf(items).clickMenuItem(R.id.menu_restore);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restored from:"));
		assertEquals(List.of("Milk"), onList());
		assertEquals(1, items.getListView().getCount());
	}

	@Test
	public void withoutACardOrABackupTheUserReadsWhy() throws Exception {
		deviceDataFolder();
		addToList(acme, "Milk");
		ItemViewListActivity items = openItems();
		shadowOf(items).clickMenuItem(R.id.menu_backup);
		assertEquals("SD Card is not found.", ShadowToast.getTextOfLatestToast());
		assertFalse(db.getBackupDbPath().exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		shadowOf(items).clickMenuItem(R.id.menu_restore);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No backup was found at:"));
		assertEquals(List.of("Milk"), onList());

		// A backup that cannot be read is reported, and the list stays usable.
		assertTrue(db.getBackupDbPath().mkdirs());
		shadowOf(items).clickMenuItem(R.id.menu_restore);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
		assertEquals(List.of("Milk"), onList());
	}

	/** A text as a GSM network delivers it: one SMS-DELIVER PDU, its text in UCS-2. */
	private void receiveText(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// No service centre; SMS-DELIVER; sender 1234; protocol 0; UCS-2; time stamp; length.
		byte[] head = { 0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00, (byte) body.length };
		pdu.write(head, 0, head.length);
		pdu.write(body, 0, body.length);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		idle();
	}

	@Test
	public void aListTextedWhileTheItemScreenIsOpenIsConfirmedOntoTheList() {
		acme = currentStore("Acme", "");
		setPreference(R.string.gn_receivesms_key, true);
		ItemViewListActivity items = openItems();
		receiveText("Grocery Ninja\nmilk\ntea");
		ConfirmationViewListActivity confirm = startNext(items, ConfirmationViewListActivity.class);
		assertEquals(2, confirm.getListView().getCount());
		confirm.findViewById(R.id.confirm).performClick();
		assertEquals(List.of("Milk", "Tea"), onList());
		assertTrue(db.getSmsEntries().isEmpty());
	}

	@Test
	public void aListTextedBeforeTheItemScreenOpensIsOfferedThere() {
		acme = currentStore("Acme", "");
		setPreference(R.string.gn_receivesms_key, true);
		receiveText("Grocery Ninja\nbread");
		assertEquals("Bread", ((ConfirmItem) startNext(openItems(), ConfirmationViewListActivity.class).getListView().getItemAtPosition(0)).name);
	}

	@Test
	public void otherTextsAndTextsWithTheSettingOffAddNothing() {
		acme = currentStore("Acme", "");
		receiveText("Grocery Ninja\nmilk");
		setPreference(R.string.gn_receivesms_key, true);
		receiveText("See you at six\nmilk");
		assertTrue(db.getSmsEntries().isEmpty());
		assertNull(shadowOf(openItems()).getNextStartedActivity());
	}
}
