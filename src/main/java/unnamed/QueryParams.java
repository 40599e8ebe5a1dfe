package unnamed;

import com.loopj.android.http.RequestParams;

/** android-async-http's RequestParams under the name the app uses. */
public class QueryParams extends RequestParams
{
}
