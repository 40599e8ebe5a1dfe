/*
 * Shows the item that Globals points at with its icon and name, lets the user replace the icon
 * with a picked image, and broadcasts a launcher install-shortcut request for it. onCreate reads
 * Globals.selIconImgPath and Globals.selobj, so both must be set before this activity starts. A
 * successful pick replaces both the icon field and selIconImgPath. createShortcut then reads the
 * icon field, the name field's current text, and Globals.identityPage with its matching Globals
 * value to build the broadcast.
 */
package com.valtenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Globals;

/**
 * Gives the item that icMainActivity left in Globals a new name and icon, and puts it on the home
 * screen as a launcher shortcut that opens the right target for its kind (Globals.identityPage).
 */
public class icChangeIconActivity extends Activity
{
	public ImageView iconView;
	public EditText nameEdit;
	public Bitmap icon;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icactivity_change_icon);
		iconView = findViewById(R.id.imgIcon);
		nameEdit = findViewById(R.id.edtName);

		// A saved contact photo or picked image, else the item's own icon.
		String path = Globals.selIconImgPath;
		// A null path, or one that names no existing file, falls back to rasterising the item's
		// own drawable.
		if (path != null && new File(path).isFile())
			icon = BitmapFactory.decodeFile(path);
		else
			icon = toBitmap(Globals.selobj.appicon);
		iconView.setImageBitmap(icon);
		nameEdit.setText(Globals.selobj.appname);

		findViewById(R.id.btnChangeIcon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				// Request code 1 is the only one onActivityResult acts on.
				startActivityForResult(pick, 1);
			}
		});
		findViewById(R.id.btnCreateShortcut).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createShortcut();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves icon and selIconImgPath as they were.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			try
			{
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				// Saved as a new PNG so that a later onCreate loads the picked image instead of
				// the item's icon.
				Globals.selIconImgPath = Globals.saveBitmapImage(picked).getPath();
				icon = picked;
				iconView.setImageBitmap(icon);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Broadcasts the launcher's INSTALL_SHORTCUT with the edited name, the shown icon and the target. */
	public void createShortcut()
	{
		Intent target;
		// Each kind reads its own Globals value: 1 appends ContactID to the contacts Uri, and 4
		// and the default build smsto: and tel: Uris from ContactNo, so "555 0101" dials "tel:555
		// 0101".
		switch (Globals.identityPage)
		{
			case 0:
				target = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(Globals.selobj.component);
				break;
			case 1:
				target = new Intent(Intent.ACTION_VIEW,
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Globals.ContactID));
				break;
			case 2:
				target = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(Globals.MusicPath)), "audio/*");
				break;
			case 3:
				target = new Intent(Globals.SettingAction);
				break;
			case 4:
				target = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Globals.ContactNo));
				break;
			default:
				target = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Globals.ContactNo));
				break;
		}
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Takes the field's text at click time, so a rename made on this screen becomes the
		// shortcut label.
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, nameEdit.getText().toString());
		// Scaled down so that a large picked photo still fits in the broadcast.
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, 192, 192, true));
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		sendBroadcast(install);
		Toast.makeText(this, "Shortcut created", Toast.LENGTH_SHORT).show();
	}

	private static Bitmap toBitmap(Drawable drawable)
	{
		// Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
		// each side is at least one pixel.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
