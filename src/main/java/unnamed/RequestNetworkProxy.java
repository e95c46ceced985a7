/*
 * Sends one request at a time through a RequestTask that calls back into this object, then turns
 * the JSON reply into a Message for the caller's Handler. requestGet and requestPost store url,
 * parameters, result bean, handler and request type in fields before starting the task, and
 * onTaskResult reads those same fields when it builds the reply. Several reply codes map to bare
 * messages with their own what values; any other reply becomes what 0, carrying the bound bean,
 * the rebuilt URL, the parameters and the raw JSON. With caching on, a stored reply for the same
 * url is replayed through onTaskResult, and the fromCache flag keeps that replay from being
 * written back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class RequestNetworkProxy implements RequestTask.NetworkTaskListener {

	/**
	 * When true, onTaskStart makes sure requestParam is not null and turns off network processing
	 * on the task field.
	 */
	private boolean isNeedAttachedAuthId = true;
	private Context context;
	private RequestTask task;
	/**
	 * Set by both execute methods and never cleared here, so after the first request every new one
	 * first runs cancelRequest on the previous task.
	 */
	private boolean taskRunning;
	protected BaseResult baseResult;
	protected Bundle requestParam;
	protected String url;
	protected Handler handler;
	protected int requestType;
	protected boolean isNeedLoading=true;

	/**
	 * Read by loadFromCache and onTaskResult; only executePost also copies it onto the task.
	 */
	private boolean cacheEnabled;
	// set while a cached response is replayed, so that it is not stored again
	private boolean fromCache;

	public RequestNetworkProxy(Context context) {
		this.context = context;

		isNeedAttachedAuthId = true;

	}

	public void setNeedAttachedAuthId(boolean isNeedAttachedAuthId) {
		this.isNeedAttachedAuthId = isNeedAttachedAuthId;
	}

	public void setCacheEnabled(boolean cacheEnabled) { this.cacheEnabled = cacheEnabled; }
	public void setUseCache(boolean useCache) { setCacheEnabled(useCache); }
	public void setShowLoading(boolean showLoading) { isNeedLoading = showLoading; }
	public void setShowProgress(boolean showProgress) { setShowLoading(showProgress); }

	// Despite its name, this POSTs: json_prefix values go in a JSON body, other String values in the query.
	public void requestGet(String url, int flag, Bundle requestParam,
			BaseResult baseResult, Handler handler) {
			if (url != null) {
				this.handler = handler;
				this.url = url;
				this.baseResult = baseResult;
				this.requestParam = requestParam;
				this.requestType = flag;
				executeGet(this);
			}
			// Runs after the task has started and even when url was null, so with caching on the
			// handler can get a what-0 message from the cache as well as one from the network,
			// keyed by whatever url the field holds.
			loadFromCache();
	}

	/**
	 * Reads the string stored under url and, when it is non-empty, feeds it through onTaskResult
	 * with a null task; fromCache is set first so the reply is not stored again, and a stored
	 * string that is not valid JSON is only printed.
	 */
	private void loadFromCache() {
		if (cacheEnabled) {
			try {
				String json = CacheUtils.getStringSafe(context, url);
				if (!TextUtils.isEmpty(json)) {
					// use cache
					fromCache = true;
					onTaskResult(null, new JSONObject(json));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Despite its name, this sends a GET of the bundle's String values; other types go out empty.
	public void requestPost(String url, int flag, Bundle requestParam,
			BaseResult baseResult, Handler handler) {
			if (url != null) {
				this.handler = handler;
				this.url = url;
				this.baseResult = baseResult;
				this.requestParam = requestParam;
				this.requestType = flag;
				executePost(this);
			}
			loadFromCache();
	}

	protected Bundle getRequestParam() {
		return requestParam;
	}

	protected String getUrl() {
		return this.url;
	}

	private final void executeGet(RequestTask.NetworkTaskListener listener) {
		if (taskRunning)
			cancelRequest();

		taskRunning = true;

		Bundle paramsObjects = getRequestParam();

		task = new RequestTask(context, 0);
		task.setRequestUrl(url);
		task.setListener(listener);
		task.execute(paramsObjects);
	}

	private final void executePost(RequestTask.NetworkTaskListener requestProxyCallBack) {
		if (taskRunning)
			cancelRequest();

		taskRunning = true;

		task = new RequestTask(context, 1);
		task.setListener(requestProxyCallBack);

		Bundle paramsObjects = getRequestParam();

		task.setRequestUrl(url);
		task.cacheEnabled = cacheEnabled;
		task.execute(paramsObjects);
	}

	public void cancelRequest() {
		if (task != null) {
			if (!task.isCancelled()) {
				LogUtil2.debug("request", "cancelRequest");
				task.cancel(true);
			}
		}
		task = null;
	}

	@Override
	public void onTaskStart(RequestTask requestTask) {
		if (isNeedAttachedAuthId) {
			if (context instanceof BaseActivity) {
			}
			if (requestParam == null) {
				requestParam = new Bundle();
			}

			task.setProcessNetwork(false);

		}
	}

	/**
	 * Checks run in a fixed order and the first match wins: text containing "not json format"
	 * sends what 5, error_code 1000 sends 6, error_code 1002 sends 7 with the data string as obj,
	 * success 2 or 3 sends 2 or 3, status 1006 sends 4 and status 1007 sends 8. optInt gives 0 for
	 * a missing key, so absent fields fall through to the what-0 path; a null object sends what 1.
	 */
	@Override
	public void onTaskResult(RequestTask requestTask, JSONObject jsonObject) {
		if (handler != null) {
			Message message = null;
			if (jsonObject != null) {
				try {
					//不是json格式
					if (jsonObject.toString().contains("not json format")) { // 不是json格式处理
						message = handler.obtainMessage(5, null);
						handler.sendMessage(message);
						return;
					}

					if (jsonObject.optInt("error_code") == 1000) {
						message = handler.obtainMessage(6, null);
						handler.sendMessage(message);
						return;
					}

					if (jsonObject.optInt("error_code") == 1002) {
						message = handler.obtainMessage(7, null);
						message.obj = jsonObject.optString("data");
						handler.sendMessage(message);
						return;
					}

					if (jsonObject.has("success")) {
						int status = jsonObject.optInt("success");
						if (status == 2) {
							message = handler.obtainMessage(2, null);
							handler.sendMessage(message);
							return;
						}
						if (status == 3) {
							message = handler.obtainMessage(3, null);
							handler.sendMessage(message);
							return;
						}

					}
					if (jsonObject.optInt("status") == 1006) {
						message = handler.obtainMessage(4, null);
						handler.sendMessage(message);
						return;
					}
					if (jsonObject.optInt("status") == 1007) {
						message = handler.obtainMessage(8, null);
						handler.sendMessage(message);
						return;
					}

					// The handler reads vo_value (only when a bean was given), json_url,
					// json_bundle, json_result and requestUrl, which holds the request type rather
					// than a URL.
					message = handler.obtainMessage(0, null);

					Bundle bundle = new Bundle();

					if (baseResult != null) {
						initBeans(jsonObject, baseResult);
						bundle.putSerializable("vo_value", baseResult);
					}
					bundle.putString("json_url", this.buildRequestUrl());
					bundle.putBundle("json_bundle", this.requestParam);
					bundle.putString("json_result", jsonObject.toString());

					// cache the result unless it was just read from the cache
					if (cacheEnabled) {
						if (!fromCache) {
							CacheUtils.putStringSilently(context, this.url,
									jsonObject.toString());
						} else {
							// Clearing the flag after a replay lets the next network reply be
							// stored again.
							fromCache = false;
						}
					}
					bundle.putInt("requestUrl", this.requestType);

					message.setData(bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				message = handler.obtainMessage(1, null);
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Acts only when the reply has an errMsg key, binding that object into the baseResult field
	 * rather than the object argument; any exception from binding is logged and dropped.
	 */
	private void initBeans(JSONObject allJo, Object object)
			throws JSONException {
		if (allJo.has("errMsg")) {
			try {
				JSONObject jsonObject = allJo.optJSONObject("errMsg");
				BeanBinder.bind(jsonObject, baseResult);
			} catch (Exception e) {
				LogUtil2.error("RequestNetworkProxy.initBeans", e.getMessage());
			}
		}
	}

	// 构造request的,可用来判断api接口的正确性
	public String buildRequestUrl() {
		StringBuilder sb = new StringBuilder(getUrl());
		if (this.getRequestParam() == null
				|| this.getRequestParam().size() == 0) {
			return sb.toString();
		} else {
			if (!getUrl().contains("?")) {
				sb.append("?");
			} else {
				sb.append("&");
			}
			Set<String> keys = this.getRequestParam().keySet();
			for (String key : keys) {
				sb.append(key + "=" + this.getRequestParam().get(key) + "&");
			}
		}
		// Drops the & left after the last pair.
		return sb.substring(0, sb.length() - 1);
	}

}
