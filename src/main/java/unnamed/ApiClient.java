package unnamed;

import com.loopj.android.http.AsyncHttpClient;

/** android-async-http's AsyncHttpClient under the name the app uses. */
public class ApiClient extends AsyncHttpClient
{
}
