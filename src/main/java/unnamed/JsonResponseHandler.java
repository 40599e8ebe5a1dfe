package unnamed;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * android-async-http's JsonHttpResponseHandler under the name the app uses. A failure with no
 * text body (no connection, an empty error reply) also ends in onFailure(int, Header[], String,
 * Throwable), the form the app overrides.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler
{
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
	{
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}
}
