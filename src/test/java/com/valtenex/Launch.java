/*
 * Prints the app's start-up path instead of asserting it. With ConfigServer running, it launches
 * the package's launcher activity, grants every permission asked for through LaunchTest's helpers,
 * and lets 3 seconds pass on the main looper. It then builds the activity the splash started and
 * prints the tab labels, the Applications page rows and the banner unit id. The finally block
 * stops the server even when a step throws.
 */
package com.valtenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import appconfig.ConfigServer;

import java.time.Duration;

import unnamed.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start command (mvn -q test -Dtest=Launch): Robolectric as the host, a user who allows all. */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		ConfigServer.start();
		try
		{
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valtenex");
			Activity splash = startActivity(launcher);
			ShadowActivity.PermissionsRequest request = LaunchTest.awaitPermissionRequest(splash);
			System.out.println("Asked for: " + String.join(", ", request.requestedPermissions));
			LaunchTest.answer(splash, true);
			// 3 seconds is where the splash's delayed hand-off fires; LaunchTest shows that 2.9
			// seconds is too early.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			icMainActivity home = (icMainActivity) startActivity(shadowOf(splash).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idle();
			for (Button tab : new Button[]{home.applicationButton, home.shortcutButton})
				System.out.println("Tab button: " + tab.getText());
			ListView page = (ListView) home.viewPager.getChildAt(0);
			for (int i = 0; i < page.getCount(); i++)
				System.out.println("Applications page row: " + ((AppItem) page.getItemAtPosition(i)).appname);
			System.out.println("Banner unit id: " + home.adView.getAdUnitId());
		} finally
		{
			ConfigServer.stop();
		}
	}

	private static Activity startActivity(Intent intent) throws ClassNotFoundException
	{
		// Loads the class named in the intent's component; asSubclass fails at once if it is not
		// an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
