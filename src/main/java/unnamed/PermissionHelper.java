package unnamed;

import android.content.Context;
import android.os.Process;

public class PermissionHelper
{
	/** This app's grant state of the permission: PackageManager.PERMISSION_GRANTED or _DENIED. */
	public static int checkPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
