package unnamed;

import android.app.FragmentManager;
import android.content.Context;

/** The home screen's pages: 0 Applications, 1 Shortcuts. */
public class TabsPagerAdapter
{
	private final FragmentManager fragmentManager;

	public TabsPagerAdapter(FragmentManager fragmentManager, Context context)
	{
		this.fragmentManager = fragmentManager;
	}

	/** Puts page position into the view with id containerId. */
	void show(int containerId, int position)
	{
		fragmentManager.beginTransaction().replace(containerId, TabPage.newInstance(position)).commit();
	}
}
