/*
 * Lets the user pick a target for a chosen app entry (a contact, an audio file, a system setting
 * or a phone number), stores it in Globals and hands over to icChangeIconActivity. callIntent(int,
 * AppItem) copies the tapped item into selectedApp, sets Globals.identityPage and either opens a
 * picker or shows a settings dialog. onActivityResult then fills selectedApp and Globals from the
 * pick and calls callIntent(), which finishes this screen. So callIntent(int, AppItem) must run
 * before any result arrives. The screen also hosts a two-tab pager, an action-bar search that
 * broadcasts filter text, and a banner ad.
 */
package com.valtenex;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import unnamed.AppItem;
import unnamed.AppPreferences;
import unnamed.Globals;
import unnamed.TabViewPager;
import unnamed.TabsPagerAdapter;

public class icMainActivity extends AppCompatActivity
{

	/**
	 * Flipped only by handleMenuSearch; onBackPressed reads it to close the search bar instead of
	 * leaving the screen.
	 */
	public Boolean isSearchOpen = false;
	public EditText searchEdit;
	/**
	 * Assigned in onPrepareOptionsMenu; handleMenuSearch dereferences it, so search can only be
	 * toggled once the menu has been prepared.
	 */
	public MenuItem mSearchAction;
	public LinearLayout actionBarView;
	public ImageView searchIcon;

	// Declaring ViewPager and its adapter
	public TabsPagerAdapter pagerAdapter;
	public TabViewPager viewPager;
	// Declaring tab buttons
	public Button applicationButton;
	public Button shortcutButton;
	public String contactId;
	public String phoneNo;
	public String displayName;
	public AdView adView;
	public FrameLayout adContainer;
	public String adBannerId;

	// Defining OnClickListener for ApplicationTab
	public View.OnClickListener applicationTabListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Switching ViewPager to the first page
			viewPager.setCurrentItem(0);
		}
	};

	// Defining OnClickListener for shortcutTab
	public View.OnClickListener shortcutTabListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Switching ViewPager to the second page
			viewPager.setCurrentItem(1);
		}
	};
	/**
	 * Built in callIntent(int, AppItem) with the tapped item's icon and name. The name is then
	 * replaced by the picked contact, file or setting.
	 */
	public AppItem selectedApp = null;
	/**
	 * Path of the contact photo saved by loadContactPhoto, or "" when the contact has none; copied
	 * into Globals.selIconImgPath.
	 */
	public String selIconPath = "";

	/**
	 * Parses contactId as a long, so a null or non-numeric id throws NumberFormatException, which
	 * the IOException handler does not catch. A photo stream is decoded and saved through
	 * Globals.saveBitmapImage, and the saved uri's path is kept.
	 */
	public final void loadContactPhoto(String contactId)
	{
		try
		{
			Bitmap photo = null;

			InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

			if (inputStream != null)
			{
				photo = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}

			// A non-null stream means the contact has a photo; otherwise the path is reset to ""
			// so an icon from an earlier contact is not carried over.
			if (inputStream != null)
			{
				Uri uri = Globals.saveBitmapImage(photo);
				selIconPath = uri.getPath();
			}
			else
				selIconPath = "";
        } catch (IOException e)
		{
            e.printStackTrace();
        }
	}

	/**
	 * id picks the target kind: 0 contact, 1 audio file, 2 system setting, 3 and 4 phone number.
	 * Globals.identityPage is set to id + 1. Any other id leaves selectedApp built but opens
	 * nothing.
	 */
	public void callIntent(int id, AppItem obj)
	{
		selectedApp = new AppItem();
		selectedApp.appicon = obj.appicon;
		selectedApp.appname = obj.appname;
		switch (id)
		{
			case 0:
				Globals.identityPage = 1;
				Intent contactPickerIntent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
				// Request code 2 is answered by the contact branch of onActivityResult.
				startActivityForResult(contactPickerIntent, 2);
				break;
			case 1:
				Globals.identityPage = 2;
				Intent intent = new Intent();
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 4 is answered by the audio branch, which turns the file path into a
				// name.
				startActivityForResult(Intent.createChooser(intent, "Select Music"), 4);
				break;
			case 2:
				Globals.identityPage = 3;
				// For an entry ending in ".WIFI_SETTINGS", the text after the last dot is passed
				// to Globals.toTitleCase and its underscores become spaces.
				String[] settingName = new String[Globals.settingList.length];
				int i = 0;
				for (String act : Globals.settingList)
				{
					String shortActName = act.substring(act.lastIndexOf(".") + 1);
					settingName[i++] = Globals.toTitleCase(shortActName).replace("_", " ");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select Setting");
				// Dialog positions match Globals.settingList positions, so `which` selects both
				// the shown name and the stored action.
				final CharSequence[] items = settingName;
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedApp.appname = items[which].toString();
						Globals.selobj = selectedApp;
						Globals.selIconImgPath = "";
						Globals.SettingAction = Globals.settingList[which];
						callIntent();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 3:
				Globals.identityPage = 4;
				Intent mesCont = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				// Cases 3 and 4 share request code 3 and the same result handling; only
				// Globals.identityPage (4 or 5) tells them apart.
				startActivityForResult(mesCont, 3);
				break;
			case 4:
				Globals.identityPage = 5;
				Intent callCont = new Intent( Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI );
				startActivityForResult(callCont, 3);
				break;
		}
	}

	/**
	 * Toggles the search bar. Closing hides the keyboard, restores the title and rebinds the menu
	 * item. Opening inflates the search layout and broadcasts each edit as a "Search" extra on a
	 * "SearchFilter" intent.
	 */
	public void handleMenuSearch()
	{
		ActionBar action = getSupportActionBar();

		if (isSearchOpen)
		{ //test if the search is open

			Log.e("", "search open");

			mSearchAction.setVisible(true);

			// hides the keyboard
			View view = this.getCurrentFocus();
			if (view != null)
			{
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			action.setDisplayShowCustomEnabled(false);
			action.setDisplayShowTitleEnabled(true);
			mSearchAction.setIcon(getResources().getDrawable(R.drawable.btn_search_selector));

			// When tapped later, the item broadcasts an empty filter so receivers show everything,
			// then hides itself. Returning false leaves the click unconsumed, so
			// onOptionsItemSelected runs next and reopens search through handleMenuSearch.
			mSearchAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					mSearchAction.setVisible(false);
					Intent intent = new Intent();
					intent.setAction("SearchFilter");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("Search", "");
					sendBroadcast(intent);
					return false;
				}
			});

			isSearchOpen = false;
		} else
		{ //search is closed so we want to open it

			Log.e("", "search close");

			mSearchAction.setVisible(false);

			action.setDisplayShowCustomEnabled(true);
			// setCustomView with a layout id inflates a fresh view each time, so the text watcher
			// below attaches to a new EditText on every opening.
			action.setCustomView(R.layout.icsearch_bar); //set search bar layout
			action.setDisplayShowTitleEnabled(false);

			searchEdit = action.getCustomView().findViewById(R.id.edtSearch);
			searchEdit.requestFocus();

			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

			searchEdit.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// Lowercased in the default locale, so receivers need to compare against
						// lowercased text.
						String txt = searchEdit.getText().toString().toLowerCase(Locale.getDefault());

						Intent intent = new Intent();
						intent.setAction("SearchFilter");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("Search", txt);
						sendBroadcast(intent);
					}
				});

			mSearchAction.setIcon(getResources().getDrawable(R.drawable.search_close_xml));
			mSearchAction.setVisible(false);

			actionBarView = ((LinearLayout) action.getCustomView());
			searchIcon = action.getCustomView().findViewById(R.id.imageView1);
			// Tapping the bar's icon closes search through the same toggle, with isSearchOpen now
			// true.
			searchIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						actionBarView.setVisibility(-1);
						handleMenuSearch();
					}
				});
			isSearchOpen = true;
		}
	}

	/**
	 * Copies the number, contact id and display name from each row of the picked phone uri and
	 * loads that contact's photo; with several rows, the last one wins. A failure inside a row
	 * closes the cursor and rethrows to the outer catch, which only prints it, so the fields keep
	 * earlier values. A null cursor also ends up there.
	 */
	public void lookupPhoneNoAndContactId(Uri uri)
	{
		try{
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);

			while (cursor.moveToNext())
			{
				try{
				phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				displayName = cursor
						.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				loadContactPhoto(contactId);
				if(selIconPath.equals(""))
				{
					uri = Uri.parse(selIconPath);
					selIconPath = getPathFromUri(uri);
				}
				}
				catch (Throwable t)
				{
					cursor.close();
					throw t;
				}
			}
			cursor.close();
		}
		catch (Throwable t2)
		{
			t2.printStackTrace();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Results other than RESULT_OK are ignored, and this screen stays open with nothing
		// stored.
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode )
		{
			case 2:
				if( resultCode == RESULT_OK )
				{
					Uri contactData = data.getData();
					// Only the first row is read; with no row, contactId and displayName keep
					// whatever they held before.
					Cursor c =  getContentResolver().query( contactData, null, null, null, null);
					if( c.moveToFirst() )
					{
						contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
						displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					}
					c.close();
					loadContactPhoto(contactId);
					selectedApp.appname = displayName;
					Globals.selIconImgPath = selIconPath;
					Globals.selobj = selectedApp;
					Globals.ContactID = contactId;
					callIntent();
				}
				break;
			case 3:
				if(resultCode == RESULT_OK)
				{
					Uri uri = data.getData();
					// Fills phoneNo, displayName and selIconPath as side effects; those fields are
					// read on the next lines.
					lookupPhoneNoAndContactId(uri);
					selectedApp.appname = displayName;
					Globals.selobj = selectedApp;
					Globals.ContactNo = phoneNo;
					Globals.selIconImgPath = selIconPath;
					callIntent();
				}
				break;
			case 4:
				if(resultCode == RESULT_OK)
				{
					Uri uri = data.getData();
					String src = getPathFromUri(uri);
					// For "/storage/music/song.mp3", pos1 is 14 and pos2 is 19, giving "song". For
					// "/a.b/c" the dot comes before the last slash, so pos2 moves to the end and
					// the name is "c".
					int pos1 = src.lastIndexOf("/");
					int pos2 = src.lastIndexOf(".");
					// No extension after the last path separator: use the whole file name
					if (pos2 <= pos1)
						pos2 = src.length();
					String filename = src.substring(pos1 + 1, pos2);
					selectedApp.appname = filename;
					Globals.selobj = selectedApp;
					Globals.selIconImgPath = "";
					Globals.MusicPath = src;
					callIntent();

				}
				break;
		}
	}

	/**
	 * Returns the MediaStore DATA column of the first row. If the resolver gives no cursor, no row,
	 * no such column or no value (a documents provider's uri, say), the uri's own path is returned
	 * instead.
	 */
	public final String getPathFromUri(Uri contentUri)
	{
		String res = null;

		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if(cursor == null)
		{
			return contentUri.getPath();
		}
		else
		{
			int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			if (cursor.moveToFirst() && column_index >= 0)
				res = cursor.getString(column_index);
			cursor.close();
		}
		return res != null ? res : contentUri.getPath();
	}

	/**
	 * Finishes before starting icChangeIconActivity with isFromMain set to true. Anything the next
	 * screen needs must already be in Globals, because this activity's fields go away with it.
	 */
	public void callIntent()
	{
		finish();
		Intent intent = new Intent(getApplicationContext(), icChangeIconActivity.class);
		intent.putExtra("isFromMain",true);
		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// The keep-screen-on flag is cleared even when back only closes the search bar, and it is
		// not added again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (isSearchOpen)
		{
			handleMenuSearch();
			return;
		}else{
			super.onBackPressed();}
	}

	@Override
		public void onCreate(Bundle savedInstanceState)
		{

			super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.icactivity_main);

			// Banner unit id written by the splash screen after a successful fetch. It is null if
			// no fetch has succeeded yet.
			adBannerId = AppPreferences.getString(icMainActivity.this, "Ad_Banner_id", null);

			// Getting reference to the applicationButton
			applicationButton = findViewById(R.id.btnApplication);
			// Setting the OnClickLister to Application-Button
			applicationButton.setOnClickListener(applicationTabListener);

			// Getting reference to the shortcutButton
			shortcutButton = findViewById(R.id.btnShortcut);
			// Setting the OnClickLister to shortcuButton
			shortcutButton.setOnClickListener(shortcutTabListener);

			// Getting reference to ViewPager
			viewPager = findViewById(R.id.pager);
			// Creating new pagerAdapter
			pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), icMainActivity.this);
			// Setting the pagerAdapter onto viewPager
			viewPager.setAdapter(pagerAdapter);
			// Setting the ViewPager to FirstPage by default
			viewPager.setCurrentItem(0);

			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});

			adContainer = findViewById(R.id.ad_view_container);

			adView = new AdView(this);
			// The view is added and sized even without a unit id; only the load is skipped.
			adView.setAdUnitId(adBannerId);
			adContainer.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
			AdSize adSize = getAdSize();
			adView.setAdSize(adSize);
			// With no stored unit id there is no ad to load yet.
			if (adBannerId != null)
				adView.loadAd(adRequest);

			// Adding onPageChangeListener to viewPager
			viewPager.setOnPageChangeListener(new TabViewPager.PageChangeListener()
				{
					@Override
					public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
					}

					@Override
					public void onPageSelected( int position )
					{

						// Runs for swipes and for tab-button taps alike, keeping exactly one tab
						// drawn as pressed for pages 0 and 1.
						switch( position )
						{
							case 0:
								// applicationButton is pressed when page is scrolled left
								applicationButton.setBackgroundResource(R.drawable.appllication_press);
								shortcutButton.setBackgroundResource(R.drawable.shortcut_unpress);
								break;
							case 1:
								// shortcutButton is pressed when page is scrolled Right
								applicationButton.setBackgroundResource(R.drawable.appllication_unpress);
								shortcutButton.setBackgroundResource(R.drawable.shortcut_press);
								break;
						}
					}

					public void onPageScrollStateChanged( int state ) {

					}
				});
		}

	@Override
	   public void onResume() {
	       super.onResume();
	   }

	/**
	 * Converts the screen width to dp for an adaptive banner: 1080 px at density 2.75 gives 392.7,
	 * truncated to 392. The anchored size is returned for the current orientation.
	 */
	private AdSize getAdSize()
	{
		// Determine the screen width to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	   public void onPause()
	   {
			super.onPause();
	       
	   }

	@Override
	   public void onDestroy() {
		// Clears the flag that onCreate added for as long as the screen is shown.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	       super.onDestroy();
	   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);


		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Re-read each time the menu is prepared, so handleMenuSearch always works on the current
		// menu's item.
		mSearchAction = menu.findItem(R.id.action_search);

		return  super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_rateus)
		{
			// Builds the store listing address from this app's package name.
			String link = "http://play.google.com/store/apps/details?id=" + getPackageName();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			return true;
		}
		if (id == R.id.action_tellus)
		{
			// Shares a plain-text message made of the app name and the same package-based listing
			// address.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String buildMsg = "Try this awesome application ";
			buildMsg += getResources().getString(R.string.app_name);
			buildMsg += ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildMsg);
			startActivity(Intent.createChooser(shareIntent, "Share using"));

			return true;
		}
		// The search item toggles the bar but is not reported as handled; the superclass result is
		// returned.
		if(id==R.id.action_search)
		{
			handleMenuSearch();
		}

		return super.onOptionsItemSelected(item);
	}
}
