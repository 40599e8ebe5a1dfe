// Stand-in for AndroidX AppCompat's AppCompatActivity (AndroidX isn't served here): the platform
// Activity with its action bar and FragmentManager under the support names.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity
{
	public ActionBar getSupportActionBar()
	{
		return getActionBar() == null ? null : new ActionBar(getActionBar());
	}

	public FragmentManager getSupportFragmentManager()
	{
		return getFragmentManager();
	}
}
