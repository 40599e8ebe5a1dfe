// Stand-in for AndroidX AppCompat's ActionBar: the members the app calls, on the platform action bar.
package androidx.appcompat.app;

import android.view.View;

public class ActionBar
{
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar)
	{
		this.bar = bar;
	}

	public void setDisplayShowCustomEnabled(boolean enabled)
	{
		bar.setDisplayShowCustomEnabled(enabled);
	}

	public void setDisplayShowTitleEnabled(boolean enabled)
	{
		bar.setDisplayShowTitleEnabled(enabled);
	}

	public void setCustomView(int resId)
	{
		bar.setCustomView(resId);
	}

	public View getCustomView()
	{
		return bar.getCustomView();
	}
}
