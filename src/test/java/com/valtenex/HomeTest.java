/*
 * Robolectric tests that drive the home screen and the change-icon screen the way a user would,
 * then check the launcher install-shortcut broadcast that each flow ends in. Rows serves fake rows
 * under the contacts and media authorities, so the pickers' results resolve to known names,
 * numbers and a 40-pixel photo. The helpers chain together: pick opens the Shortcuts tab, clicks a
 * row and answers its picker; changeIcon follows home's hand-off to icChangeIconActivity; shortcut
 * presses create and returns the latest broadcast. Shortcut targets are compared as toUri(0)
 * strings because Intent has no value equality.
 */
package com.valtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppItem;
import unnamed.AppPreferences;
import unnamed.Globals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/** The contacts and media providers that the pickers' results point into: one row per Uri. */
	public static class Rows extends ContentProvider
	{
		/**
		 * Shared by both registered authorities and by every test; each value alternates column
		 * name and value, so {"_id", "7", "display_name", "Ann"} becomes one row with columns _id
		 * and display_name.
		 */
		static final Map<Uri, Object[]> ROWS = new HashMap<>(); // column, value, column, value, ...

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			Object[] row = ROWS.get(uri);
			// A Uri with no stored row gets a null cursor; projection, selection and order are
			// ignored.
			if (row == null)
				return null;
			// Half the array length gives the column count; a trailing unpaired element would be
			// dropped.
			String[] columns = new String[row.length / 2];
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				columns[i] = (String) row[2 * i];
				values[i] = row[2 * i + 1];
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(values);
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * Contact 7 and data row 31 are the picker results the tests send back; their rows are stored
	 * in providers().
	 */
	private static final Uri CONTACT = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
	private static final Uri PHONE = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "31");

	@Before
	public void providers()
	{
		// One provider class serves both authorities, so contacts and media queries read the same
		// ROWS map.
		Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
		Robolectric.setupContentProvider(Rows.class, "media");
		Rows.ROWS.put(CONTACT, new Object[]{"_id", "7", "display_name", "Ann"});
		// The photo row holds a 40 by 40 PNG, which the contact test reads back as the icon's
		// width.
		Rows.ROWS.put(Uri.withAppendedPath(CONTACT, "photo"), new Object[]{"data15", png(40)});
		// A phone data row for contact 8: data1 is the number used by the message and call tests.
		Rows.ROWS.put(PHONE, new Object[]{"data1", "555 0101", "contact_id", "8", "display_name", "Bob"});
	}

	@Test
	public void tabButtonsSwitchPagesAndBackgrounds()
	{
		icMainActivity home = home();
		home.shortcutButton.performClick();
		// Fragment transactions commit asynchronously on the main looper, so the new page exists
		// only after idling.
		idle();
		assertEquals("Contact", row(home, 0).appname);
		// Each tab press swaps both buttons' backgrounds, putting the pressed art on the chosen
		// tab.
		assertEquals(R.drawable.shortcut_press, shadowOf(home.shortcutButton.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.appllication_unpress, shadowOf(home.applicationButton.getBackground()).getCreatedFromResId());
		home.applicationButton.performClick();
		idle();
		assertEquals("Valtenex", row(home, 0).appname);
		assertEquals(R.drawable.shortcut_unpress, shadowOf(home.shortcutButton.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.appllication_press, shadowOf(home.applicationButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void rateUsOpensTheStorePage()
	{
		icMainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.action_rateus);
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.valtenex", rate.getDataString());
	}

	@Test
	public void tellAFriendSharesNameAndLink()
	{
		icMainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.action_tellus);
		// The started activity is a chooser; the share intent rides inside it under EXTRA_INTENT.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Valtenex") && text.endsWith("details?id=com.valtenex"));
	}

	@Test
	public void bannerCarriesTheStoredUnitId()
	{
		// A new home reads the stored id when it is created, so the first one, built before
		// setString, has none.
		assertNull(home().adView.getAdUnitId());
		AppPreferences.setString(RuntimeEnvironment.getApplication(), "Ad_Banner_id", "unit-42");
		assertEquals("unit-42", home().adView.getAdUnitId());
	}

	@Test
	public void chosenAppBecomesALauncherShortcut()
	{
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = notes.getPackageName();
		info.activityInfo.name = notes.getClassName();
		info.activityInfo.nonLocalizedLabel = "Notes";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		// Registers one extra launcher activity so the Applications page has a known row.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		icMainActivity home = home();
		// Rows sort by label ignoring case, so "Notes" comes before "Valtenex".
		assertEquals("Notes", row(home, 0).appname);
		// Clicks position 0 of the ListView directly; no row view is needed.
		page(home).performItemClick(null, 0, 0);
		assertEquals(0, Globals.identityPage);
		Intent install = shortcut(home);
		assertEquals("Notes", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(notes).toUri(0),
				target(install));
	}

	@Test
	public void contactShortcutKeepsThePhotoAndViewsTheContact()
	{
		icChangeIconActivity change = changeIcon(pick(0, new Intent().setData(CONTACT)));
		// 40 is the width of the photo stored for contact 7, so the saved contact photo became the
		// icon.
		assertEquals(40, change.icon.getWidth());
		change.findViewById(R.id.btnCreateShortcut).performClick();
		Intent install = lastBroadcast();
		assertEquals("Ann", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new Intent(Intent.ACTION_VIEW, CONTACT).toUri(0), target(install));
	}

	@Test
	public void musicShortcutPlaysTheFile()
	{
		Uri song = Uri.parse("content://media/external/audio/media/5");
		Rows.ROWS.put(song, new Object[]{"_data", "/sdcard/Music/Blue.Moon.mp3"});
		Intent install = shortcut(pick(1, new Intent().setData(song)));
		// The expected label is the file's name less ".mp3", with its inner dot kept.
		assertEquals("Blue.Moon", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/Blue.Moon.mp3"), "audio/*")
				.toUri(0), target(install));
		// A documents provider's row has no file path: the uri's own path stands in.
		Uri document = Uri.parse("content://media/document/audio%3A9");
		Rows.ROWS.put(document, new Object[]{"_display_name", "Blue.Moon.mp3"});
		assertEquals("audio:9", shortcut(pick(1, new Intent().setData(document))).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void settingShortcutOpensTheChosenSetting()
	{
		// Row 2 (Setting) opens a list dialog, not a picker, so nothing is answered.
		icMainActivity home = pick(2, null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Wifi Settings", dialog.getItems()[0].toString());
		// Item 1 follows Globals.settingList, where Bluetooth is second.
		dialog.clickOnItem(1);
		Intent install = shortcut(home);
		assertEquals("Bluetooth Settings", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new Intent("android.settings.BLUETOOTH_SETTINGS").toUri(0), target(install));
	}

	@Test
	public void messageAndCallShortcutsUseThePickedNumber()
	{
		// Rows 3 and 4 both take the number from PHONE's data1 column.
		Intent message = shortcut(pick(3, new Intent().setData(PHONE)));
		assertEquals("Bob", message.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555 0101")).toUri(0), target(message));
		Intent call = shortcut(pick(4, new Intent().setData(PHONE)));
		assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555 0101")).toUri(0), target(call));
	}

	@Test
	public void cancelledPickerStaysHome()
	{
		icMainActivity home = pick(0, null);
		// A cancelled picker leaves home running, and the queued intent shows that the picker was
		// ACTION_PICK.
		assertFalse(home.isFinishing());
		assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void searchNarrowsThePageAndEmptyTextRestoresIt()
	{
		icMainActivity home = home();
		home.shortcutButton.performClick();
		idle();
		shadowOf(home).clickMenuItem(R.id.action_search);
		home.searchEdit.setText("CONT");
		idle();
		// "CONT" leaves Contact, Message contact and Call contact; position 1 is Message contact,
		// hence identity page 4.
		assertEquals(3, page(home).getCount());
		page(home).performItemClick(null, 1, 1);
		assertEquals(4, Globals.identityPage);
		home.searchEdit.setText("");
		idle();
		assertEquals(5, page(home).getCount());
		// Back closes the open search.
		home.onBackPressed();
		assertFalse(home.isSearchOpen);
	}

	@Test
	public void renamedItemTakesThePickedImageAndACancelledPickChangesNothing() throws Exception
	{
		icChangeIconActivity change = changeIcon(pick(3, new Intent().setData(PHONE)));
		// Kept to check that a cancelled pick leaves the same icon.
		Bitmap before = change.icon;
		change.findViewById(R.id.btnChangeIcon).performClick();
		Intent image = shadowOf(change).getNextStartedActivityForResult().intent;
		assertEquals("image/*", image.getType());
		shadowOf(change).receiveResult(image, Activity.RESULT_CANCELED, null);
		assertEquals(before, change.icon);

		// A 30-pixel PNG on disk, offered as a file Uri that the content resolver opens.
		File picked = File.createTempFile("picked", ".png");
		java.nio.file.Files.write(picked.toPath(), png(30));
		change.findViewById(R.id.btnChangeIcon).performClick();
		shadowOf(change).receiveResult(image, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(30, change.icon.getWidth());
		// Typed after the icon change to show that the edited text, not the item name, becomes the
		// label.
		change.nameEdit.setText("Bob's phone");
		change.findViewById(R.id.btnCreateShortcut).performClick();
		Intent install = lastBroadcast();
		assertEquals("Bob's phone", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	private static icMainActivity home()
	{
		// setup() runs create, start and resume before the looper is idled.
		icMainActivity home = Robolectric.buildActivity(icMainActivity.class).setup().get();
		idle();
		return home;
	}

	/** Chooses a row of the Shortcuts page and answers its picker: RESULT_OK with result, or cancelled. */
	private static icMainActivity pick(int row, Intent result)
	{
		icMainActivity home = home();
		home.shortcutButton.performClick();
		idle();
		page(home).performItemClick(null, row, row);
		// Row 2 starts no activity for a result, so only the other rows get a reply; a null result
		// is sent as RESULT_CANCELED.
		if (row != 2)
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
					result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		return home;
	}

	/** The change-icon screen that home handed over to; home is gone. */
	private static icChangeIconActivity changeIcon(icMainActivity home)
	{
		// Home must hand over and finish; the isFromMain extra marks the hand-off intent.
		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isFromMain", false));
		return Robolectric.buildActivity(icChangeIconActivity.class, next).setup().get();
	}

	/** Creates the shortcut on the change-icon screen and returns the launcher broadcast. */
	private static Intent shortcut(icMainActivity home)
	{
		changeIcon(home).findViewById(R.id.btnCreateShortcut).performClick();
		return lastBroadcast();
	}

	private static Intent lastBroadcast()
	{
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Broadcasts pile up over a test, so the latest one is the one just sent.
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		return install;
	}

	private static String target(Intent install)
	{
		return ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0);
	}

	private static ListView page(icMainActivity home)
	{
		// The pager's first child is the current TabPage's ListView.
		return (ListView) home.viewPager.getChildAt(0);
	}

	private static AppItem row(icMainActivity home, int position)
	{
		return (AppItem) page(home).getItemAtPosition(position);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png(int size)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank square PNG of the given side length.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
