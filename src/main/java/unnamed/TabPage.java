/*
 * Builds a ListView for one home screen page: page 0 lists launchable apps sorted by label, and
 * any other page lists the five fixed shortcut sources. items keeps the full list and the adapter
 * keeps only the rows that pass filter, which the "SearchFilter" receiver calls with the
 * broadcast's "Search" extra. A click hands the row to icMainActivity: app rows by first writing
 * Globals, shortcut rows by their index in items. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package unnamed;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtenex.icMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A home screen page: 0 the launchable installed apps, 1 the five shortcut sources in
 * icMainActivity.callIntent's id order. Shows only the names that contain the "SearchFilter" text.
 */
public class TabPage extends Fragment
{
	/**
	 * Parallel arrays; index i is the id handed to callIntent, so their order must not change.
	 */
	private static final String[] SHORTCUT_NAMES = {"Contact", "Music", "Setting", "Message contact", "Call contact"};
	private static final int[] SHORTCUT_ICONS = {android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_media_play,
			android.R.drawable.ic_menu_preferences, android.R.drawable.sym_action_chat, android.R.drawable.sym_action_call};

	private final List<AppItem> items = new ArrayList<>();
	private ArrayAdapter<AppItem> adapter;

	private final BroadcastReceiver searchReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			filter(intent.getStringExtra("Search"));
		}
	};

	static TabPage newInstance(int page)
	{
		Bundle args = new Bundle();
		args.putInt("page", page);
		TabPage fragment = new TabPage();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final boolean apps = getArguments().getInt("page") == 0;
		// Cleared because a recreated view would otherwise append a second copy of every row.
		items.clear();
		if (apps)
			loadApps();
		else
			for (int i = 0; i < SHORTCUT_NAMES.length; i++)
			{
				AppItem item = new AppItem();
				item.appicon = getResources().getDrawable(SHORTCUT_ICONS[i]);
				item.appname = SHORTCUT_NAMES[i];
				items.add(item);
			}

		// 48 dp in pixels: at density 2.0 this is 96.
		final int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
		adapter = new ArrayAdapter<AppItem>(getActivity(), 0)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
				AppItem item = getItem(position);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set
				// before each use.
				item.appicon.setBounds(0, 0, iconSize, iconSize);
				row.setCompoundDrawables(item.appicon, null, null, null);
				row.setText(item.appname);
				return row;
			}
		};
		filter("");

		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				AppItem item = adapter.getItem(position);
				icMainActivity main = (icMainActivity) getActivity();
				// Positions shift while the list is filtered, so a shortcut is identified by its
				// index in the full list: "Message contact" stays 3 even when it is the only row
				// shown.
				if (apps)
				{
					Globals.identityPage = 0;
					Globals.selobj = item;
					Globals.selIconImgPath = "";
					main.callIntent();
				}
				else
					main.callIntent(items.indexOf(item), item);
			}
		});

		IntentFilter searchFilter = new IntentFilter("SearchFilter");
		// Lets the filter match the broadcast whether or not it carries CATEGORY_DEFAULT.
		searchFilter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(searchReceiver, searchFilter);
		return list;
	}

	@Override
	public void onDestroyView()
	{
		getActivity().unregisterReceiver(searchReceiver);
		super.onDestroyView();
	}

	private void loadApps()
	{
		PackageManager pm = getActivity().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0))
		{
			AppItem item = new AppItem();
			item.appicon = info.loadIcon(pm);
			item.appname = info.loadLabel(pm).toString();
			item.component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			items.add(item);
		}
		Collections.sort(items, new Comparator<AppItem>()
		{
			@Override
			public int compare(AppItem a, AppItem b)
			{
				// Ignores case, so "notes" sorts before "Valtenex".
				return a.appname.compareToIgnoreCase(b.appname);
			}
		});
	}

	/** Shows the items whose lowercased name contains text; an empty text shows all. */
	private void filter(String text)
	{
		adapter.clear();
		for (AppItem item : items)
			if (item.appname.toLowerCase(Locale.getDefault()).contains(text))
				adapter.add(item);
	}
}
