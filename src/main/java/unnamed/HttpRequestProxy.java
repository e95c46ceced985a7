/*
 * Sets up the HTTP client so that JsonResponseHandler parses its responses into JSONObject.
 */
package unnamed;

import android.app.Application;

public class HttpRequestProxy extends SimpleHttpClient
{
	public HttpRequestProxy(Application app)
	{
		responseHandler = new JsonResponseHandler(app);
		setResponseHandler(responseHandler);
	}

}
