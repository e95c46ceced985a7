/*
 * Runs one network request off the UI thread and hands the resulting JSONObject to a listener. The
 * caller sets the URL and the listener, then executes the task with a Bundle of parameters.
 * onPreExecute reports the start, doInBackground sends a POST, GET or file upload through
 * HttpRequestProxy according to requestType, and onPostExecute passes the result on through
 * onResponse. When SecretManager reports a key error, the task may renew the secret and retry
 * once. A request that throws is also retried once, with the failure recorded by
 * RequestErrorHelper.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

@SuppressLint("ParserError")
public class RequestTask extends AsyncTask {
	String requestUrl;
	Context context;
	// 0: POST, 1: GET, 2: file upload
	int requestType;
	private boolean active = true;
	NetworkTaskListener listener;
	public boolean processNetwork;
	public boolean cacheEnabled;

	public void setProcessNetwork(boolean isProcessNetwork) {

	}

	/**
	 * Both callbacks run on the UI thread, and onTaskResult can receive null.
	 */
	public interface NetworkTaskListener {
		public void onTaskStart(RequestTask t);

		public void onTaskResult(RequestTask t, JSONObject json);
	}

	/**
	 * A requestType outside 0 to 2 sends nothing: the loop breaks on its first pass and the result
	 * is null.
	 */
	public RequestTask(Context context, int requestType) {
		super();
		this.requestType = requestType;
		this.context = context;
	}

	public void setRequestUrl(String url) {
		requestUrl = url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setListener(NetworkTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) {
			this.listener.onTaskStart(this);
		}
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		// params[0] must be a Bundle, and only that element is used.
		return executeRequest((Bundle) params[0]);
	}

	/**
	 * Sends the request, retrying once after the secret key was renewed or a
	 * request failed.
	 */
	protected JSONObject executeRequest(Bundle... bundle) {
		// At most two attempts are made. The loop continues only after a successful key renewal
		// (code 2) or an exception, and breaks in every other case.
		int size = 2;
		JSONObject json = null;
		Bundle bd = bundle[0];

		// The stored secret is loaded once, before any attempt.
		SecretManager.loadSecret();
		for (int i = 0; i < size; i++) {
			try {
				if (requestType == 0) {
					json = (JSONObject) HttpRequestProxy.getInstance()
							.sendJsonPost(getRequestUrl(), bd);
					logResponse(getRequestUrl(), json);
					// Code 1 renews the secret but does not retry. If the renewal fails with
					// error_code 1001 or 1003, the default key is saved with 0 and the current
					// json is returned.
					if (SecretManager.checkKeyError(json) == 1) {
						JSONObject keyResponse = SecretManager.requestNewSecret(context);
						if (keyResponse != null
								&& (keyResponse.optBoolean("request_exception") || !keyResponse
										.optBoolean("success"))) {
							if (keyResponse.optInt("error_code") == 1001
									|| keyResponse.optInt("error_code") == 1003) {
								SecretManager
										.saveSecret(SecretManager.defaultKey,
												0L);
							}
						}
					} else if (SecretManager.checkKeyError(json) == 2) {
						// Code 2 retries when the renewal succeeds or returns null. A failed
						// renewal with 1001 or 1003 resets to the default key, and the loop then
						// ends with this json.
						JSONObject keyResponse = SecretManager.requestNewSecret(context);
						if (keyResponse == null
								|| (!keyResponse.optBoolean("request_exception") && keyResponse
										.optBoolean("success"))) {
							LogUtil2.debug("doInBackground",
									"change key successful,then redo the task!");
							continue;
						} else if (keyResponse.optInt("error_code") == 1001
								|| keyResponse.optInt("error_code") == 1003) {
							SecretManager.saveSecret(SecretManager.defaultKey,
									0L);
						}
					}
				} else if (requestType == 1) {
					// GET and upload catch their own exceptions; POST relies on the outer catch,
					// which does the same.
					try {
						json = (JSONObject) HttpRequestProxy.getInstance()
								.sendGet(getRequestUrl(), bd);
						logResponse(getRequestUrl(), json);
						if (SecretManager.checkKeyError(json) == 1) {
							JSONObject keyResponse = SecretManager.requestNewSecret(context);
							if (keyResponse != null
									&& (keyResponse.optBoolean("request_exception") || !keyResponse
											.optBoolean("success"))) {
								if (keyResponse.optInt("error_code") == 1001
										|| keyResponse.optInt("error_code") == 1003) {
									SecretManager.saveSecret(
											SecretManager.defaultKey, 0L);
								}
							}
						} else if (SecretManager.checkKeyError(json) == 2) {
							JSONObject keyResponse = SecretManager.requestNewSecret(context);
							if (keyResponse == null
									|| (!keyResponse.optBoolean("request_exception") && keyResponse
											.optBoolean("success"))) {
								LogUtil2.debug("doInBackground",
										"change key successful,then redo the task!");
								continue;
							} else if (keyResponse.optInt("error_code") == 1001
									|| keyResponse.optInt("error_code") == 1003) {
								SecretManager.saveSecret(
										SecretManager.defaultKey, 0L);
							}
						}

					} catch (Exception e) {
						LogUtil2.info("error", "sendGetMessage exception error");
						e.printStackTrace();
						// The previous json, which is null on the first attempt, is passed in
						// together with the exception.
						json = RequestErrorHelper.markRequestFailure(e, json);
						continue;
					}
				} else if (requestType == 2) {

					try {
						json = (JSONObject) HttpRequestProxy.getInstance()
								.uploadFile(getRequestUrl(), bd);

						logResponse(getRequestUrl(), json);
						if (SecretManager.checkKeyError(json) == 1) {
							JSONObject keyResponse = SecretManager.requestNewSecret(context);
							if (keyResponse != null
									&& (keyResponse.optBoolean("request_exception") || !keyResponse
											.optBoolean("success"))) {
								if (keyResponse.optInt("error_code") == 1001
										|| keyResponse.optInt("error_code") == 1003) {
									SecretManager.saveSecret(
											SecretManager.defaultKey, 0L);
								}
							}
						} else if (SecretManager.checkKeyError(json) == 2) {
							JSONObject keyResponse = SecretManager.requestNewSecret(context);
							if (keyResponse == null
									|| (!keyResponse.optBoolean("request_exception") && keyResponse
											.optBoolean("success"))) {
								LogUtil2.debug("doInBackground",
										"change key successful,then redo the task!");
								continue;
							} else if (keyResponse.optInt("error_code") == 1001
									|| keyResponse.optInt("error_code") == 1003) {
								SecretManager.saveSecret(
										SecretManager.defaultKey, 0L);
							}
						}
					} catch (Exception e) {
						LogUtil2.info("error", "uploadFile exception error");
						e.printStackTrace();
						json = RequestErrorHelper.markRequestFailure(e, json);
						continue;
					}
				}

				// Reached when no retry was requested, so the loop ends with the latest json.
				break;

			} catch (Exception e) {
				LogUtil2.info("error", "sendPostMessage exception  error");
				e.printStackTrace();
				// After a second failure, this marked json is what the task returns.
				json = RequestErrorHelper.markRequestFailure(e, json);
				continue;
			}
		}
		return json;
	}

	private static void logResponse(String url, JSONObject jsonResponse) {
		if (jsonResponse != null) {
			LogUtil2.info("AbstractRequestProxy", "url=" + url + "\r\n"
					+ "response=" + jsonResponse.toString());
		} else {
			// A null response is logged as unavailable instead of being printed.
			LogUtil2.info("AbstractRequestProxy", "Service not avaliable.");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONObject json;
		json = (JSONObject) result;
		onResponse(json);
	}

	/**
	 * Protected, so a subclass can change how the result is delivered. Without a listener the
	 * result is dropped.
	 */
	protected void onResponse(JSONObject jsonObject) {
		if (this.listener != null) {
			this.listener.onTaskResult(this, jsonObject);

		}
	}
}
