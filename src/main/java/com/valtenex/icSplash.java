package com.valtenex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.JsonResponseHandler;
import unnamed.NetworkUtils;
import unnamed.PermissionHelper;

/**
 * Launch screen. When online it first stores ad and link settings for this package. It then checks
 * permissions and opens icMainActivity after a delay.
 */
public class icSplash extends Activity
{
   	 /**
   	  * Same four permissions that AllowPermission checks one by one; keep both lists in step.
   	  */
   	 public String[] permissions = new String[]{
             Manifest.permission.WRITE_EXTERNAL_STORAGE,
             Manifest.permission.READ_CONTACTS,
			 "com.android.launcher.permission.INSTALL_SHORTCUT",
			 "com.android.launcher.permission.UNINSTALL_SHORTCUT",
     };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.icactivity_splash_screen);
		// Offline goes straight to the permission check. Online, the check runs from the request
		// callbacks instead.
		if (NetworkUtils.isInternetOn(icSplash.this))
		{
			getappdetails();
		} else
		{
			goToMain();
		}

        
    }
    
    
    // Checks the permissions before continuing to the main screen
    public void goToMain(){
		AllowPermission();
        
    }
    
    public void AllowPermission()
    {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Below API 23, permissions are granted at install time, so there is nothing to ask at run
        // time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            //Do not need to check the permission
            onSuccess();
        }
        else
        {
            if (PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, "com.android.launcher.permission.INSTALL_SHORTCUT")
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, "com.android.launcher.permission.UNINSTALL_SHORTCUT")
                            == PackageManager.PERMISSION_GRANTED
                    )
            {
                onSuccess();
            }
            else
            {
                //We do not have this permission. Let's ask the user
                requestPermissions(permissions, 100);
            }
        }
    }
    
    
    /**
     * Re-runs the whole check after any answer, whatever the request code. A denial leads to
     * another request, so the splash only moves on once all four permissions are granted. A
     * denial that the system will not ask about again ends the splash instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (int i = 0; i < grantResults.length; i++)
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i]))
                {
                    finish();
                    return;
                }
            AllowPermission();
        }
    }

    /**
     * Opens icMainActivity after 3000 ms. This activity is not finished here.
     */
    public void onSuccess()
    {
                        new Handler().postDelayed(new Runnable() {
                         @Override
                                  public void run() {
                        
                                   // Create an Intent to start the iCN Changer listing Main.
                                     Intent MainPg = new Intent(icSplash.this, icMainActivity.class);
                                   	 /* Call iCN Changer List main activity.*/
                          		    startActivity(MainPg);
                         }
                       }, 3000L);

    }
	
	@Override
	public void onStop()
    {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
	
	@Override
	public void onDestroy()
	{
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
	}
    
    /**
     * Asks the config service for this package's settings. A failed request still continues to the
     * permission check.
     */
    public void getappdetails()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
        params.put("request_for","details");
        params.put("app_package",getPackageName());

        client.get("https://appconfig.example/api.php?", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				super.onFailure(statusCode, headers, res, t);

                goToMain();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Response", response.toString());
      
                // The response is an object keyed "0", "1", and so on. Every entry writes the same
                // preference keys, so the last entry wins. goToMain runs once after all entries,
                // parsed or not; an empty object stores nothing.
                for (int i = 0; i < response.length(); i++) {
                    try {

                        String admob_app_id = response.getJSONObject(i+"").getString("admob_app_id");
                        String admob_banner = response.getJSONObject(i+"").getString("admob_banner");
                        String admob_inter = response.getJSONObject(i+"").getString("admob_inter");
                        String admob_native = response.getJSONObject(i+"").getString("admob_native");
                        String fb_banner = response.getJSONObject(i+"").getString("fb_banner");
                        String fb_inter = response.getJSONObject(i+"").getString("fb_inter");
                        String fb_native = response.getJSONObject(i+"").getString("fb_native");
                        String startapp_id = response.getJSONObject(i+"").getString("startapp_id");
						String more_apps = response.getJSONObject(i+"").getString("more_apps");
                        String privacy_policy = response.getJSONObject(i+"").getString("privacy_policy");
						String status = response.getJSONObject(i+"").getString("status");

						AppPreferences.setString(icSplash.this, "App_id", admob_app_id);
                        AppPreferences.setString(icSplash.this, "Ad_Banner_id", admob_banner);
						AppPreferences.setString(icSplash.this, "Ad_Inter_id", admob_inter);
						AppPreferences.setString(icSplash.this, "Ad_Native_id", admob_native);
                        AppPreferences.setString(icSplash.this, "FB_Banner_id", fb_banner);
						AppPreferences.setString(icSplash.this, "FB_Inter_id", fb_inter);
						AppPreferences.setString(icSplash.this, "FB_Nattve_id", fb_native);
                        AppPreferences.setString(icSplash.this, "StartAppId", startapp_id);
						AppPreferences.setString(icSplash.this, "More_Apps", more_apps);
                        AppPreferences.setString(icSplash.this, "PrivacyPolicy", privacy_policy);
						AppPreferences.setString(icSplash.this, "Ad_Status", status);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                goToMain();
            }
        });
    }
}
