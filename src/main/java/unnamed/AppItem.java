package unnamed;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/** One row of a home screen page; component is the activity that launches an installed app. */
public class AppItem
{
	public Drawable appicon;
	public String appname;
	public ComponentName component;
}
