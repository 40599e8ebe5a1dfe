package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the home screen hands to icChangeIconActivity, and helpers both use. */
public class Globals
{
	/** 0 app, 1 contact, 2 music, 3 setting, 4 message contact, 5 call contact. */
	public static int identityPage;
	public static AppItem selobj;
	public static String selIconImgPath;
	public static String SettingAction;
	public static String ContactID;
	public static String ContactNo;
	public static String MusicPath;

	public static final String[] settingList = {
			Settings.ACTION_WIFI_SETTINGS,
			Settings.ACTION_BLUETOOTH_SETTINGS,
			Settings.ACTION_DISPLAY_SETTINGS,
			Settings.ACTION_SOUND_SETTINGS,
			Settings.ACTION_LOCATION_SOURCE_SETTINGS,
	};

	/** Upper-cases the first letter of each word and lower-cases the rest: "WIFI_SETTINGS" gives "Wifi_Settings". */
	public static String toTitleCase(String text)
	{
		StringBuilder out = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray())
		{
			out.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = !Character.isLetterOrDigit(c);
		}
		return out.toString();
	}

	/** Saves the bitmap as a new PNG file in the app's folder on external storage; returns its file Uri. */
	public static Uri saveBitmapImage(Bitmap bitmap) throws IOException
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valtenex/files");
		dir.mkdirs();
		File file = new File(dir, "icon_" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}
}
