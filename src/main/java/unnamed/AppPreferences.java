/*
 * Reads and writes string settings in one private SharedPreferences file named "AppPreferences",
 * fetched by name from the given context on each call. setString uses apply, so later reads in the
 * process see the value at once while the disk write finishes in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings of the app, kept in its SharedPreferences. */
public class AppPreferences
{
	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue)
	{
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).apply();
	}
}
