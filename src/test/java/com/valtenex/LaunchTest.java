/*
 * Tests the splash's start sequence against ConfigServer. Online, it stores the fetched banner id
 * and ad status, then asks for four permissions; a denial that may be asked again leads to a new
 * request, and a full grant opens icMainActivity at 3 seconds. Offline, it asks at once, and a
 * denial that may not be asked again finishes the splash. An empty reply, a two-row reply and a
 * failed request each still lead to one prompt. awaitPermissionRequest and answer are shared with
 * Launch.
 */
package com.valtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import appconfig.ConfigServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/**
	 * The extra key the prompt intent carries the requested names under; the reply repeats them
	 * under it.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	@Test
	public void onlineStoresSettingsThenOpensHomeOnlyWhenAllAreGranted() throws Exception
	{
		ConfigServer.start();
		try
		{
			icSplash splash = Robolectric.buildActivity(icSplash.class).setup().get();
			ShadowActivity.PermissionsRequest asked = awaitPermissionRequest(splash);
			assertEquals("ca-app-pub-0000000000000000/2222222222", AppPreferences.getString(splash, "Ad_Banner_id", null));
			assertEquals("1", AppPreferences.getString(splash, "Ad_Status", null));
			assertEquals(4, asked.requestedPermissions.length);

			for (String name : asked.requestedPermissions)
				shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
			answer(splash, false);
			assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());

			answer(splash, true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
			// At 2900 ms the next started intent has no component yet; another 100 ms reaches the
			// home screen.
			assertNull(shadowOf(splash).getNextStartedActivity().getComponent());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(icMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} finally
		{
			ConfigServer.stop();
		}
	}

	@Test
	public void offlineAsksAtOnceAndADenialThatMayNotBeAskedAgainEndsTheSplash()
	{
		Context app = RuntimeEnvironment.getApplication();
		// No active network makes the splash treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Created only, so the request checked below is made during creation.
		icSplash splash = Robolectric.buildActivity(icSplash.class).create().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertNotNull(asked);
		answer(splash, false);
		// The same request object means no second prompt was made.
		assertSame(asked, shadowOf(splash).getLastRequestedPermission());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void anEmptyReplyOrOneWithTwoRowsAsksOnce() throws Exception
	{
		Path given = ConfigServer.dir;
		JSONArray rows = new JSONArray(Files.readString(given.resolve("com.valtenex.json")));
		// Serves a temporary folder so each reply can be written to it; the original folder is
		// restored in finally.
		ConfigServer.dir = Files.createTempDirectory("config");
		ConfigServer.start();
		try
		{
			// An empty array, then the original rows with a copy of row 0 added.
			for (JSONArray reply : new JSONArray[]{new JSONArray(), rows.put(rows.get(0))})
			{
				Files.writeString(ConfigServer.dir.resolve("com.valtenex.json"), reply.toString());
				icSplash splash = Robolectric.buildActivity(icSplash.class).setup().get();
				assertNotNull(awaitPermissionRequest(splash));
				// Exactly one prompt was queued.
				assertNotNull(shadowOf(splash).getNextStartedActivityForResult());
				assertNull(shadowOf(splash).getNextStartedActivityForResult());
			}
		} finally
		{
			ConfigServer.stop();
			ConfigServer.dir = given;
		}
	}

	@Test
	public void failedRequestStillAsks() throws Exception
	{
		// No ConfigServer is running here, so the fetch fails and no banner id is stored.
		icSplash splash = Robolectric.buildActivity(icSplash.class).setup().get();
		assertNotNull(awaitPermissionRequest(splash));
		assertNull(AppPreferences.getString(splash, "Ad_Banner_id", null));
	}

	static ShadowActivity.PermissionsRequest awaitPermissionRequest(Activity splash) throws InterruptedException
	{
		// Polls for up to 20 seconds, idling the main looper so posted callbacks run; returns null
		// if no request arrives.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(splash).getLastRequestedPermission() == null && System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return shadowOf(splash).getLastRequestedPermission();
	}

	/** Answers the open permission prompt as the system does, allowing or denying all it asks. */
	static void answer(Activity splash, boolean allow)
	{
		// Takes the prompt from the for-result queue, so each call consumes one prompt.
		Intent prompt = shadowOf(splash).getNextStartedActivityForResult().intent;
		String[] names = prompt.getStringArrayExtra(NAMES);
		if (allow)
			shadowOf(splash.getApplication()).grantPermissions(names);
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		shadowOf(splash).receiveResult(prompt, Activity.RESULT_OK,
				new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}
}
