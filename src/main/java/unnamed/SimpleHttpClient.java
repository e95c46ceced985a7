/*
 * Wraps one Apache DefaultHttpClient, set up with a thread-safe connection manager, 30-second
 * timeouts, redirects and authentication off and a browser-compatible hostname verifier, and sends
 * GET, form POST, JSON POST and multipart upload requests through it. Each send method adds
 * optional Cookie and gzip headers and passes its request to execute, which applies the shared
 * responseHandler. sendGet, buildGetUrl and sendJsonPost sign the query (and JSON body) with
 * CryptoUtils.signWithJni and put sign in the URL, while sendPost and uploadFile use getParamsList
 * or getParamsSign, which add private_key, sort the keys and MD5 the joined pairs. The context
 * field must be set before cookies are enabled.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galravo.enjoystudy.base.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpClient {

	/**
	 * Null by default, in which case execute returns the raw HttpResponse cast to the caller's
	 * type.
	 */
	protected ResponseHandler<?> responseHandler = null;

	/**
	 * Only filled by setInstance; getInstance returns null until then.
	 */
	private static SimpleHttpClient instance = null;

	private boolean cookieEnabled;

	private boolean gzipEnabled;

	/**
	 * Each send method casts this to MyApplication when cookieEnabled is true, so it must be set
	 * to that application first.
	 */
	public Context context;

	public static void setInstance(SimpleHttpClient client) {
		instance = client;
	}

	public static SimpleHttpClient getInstance() {
		return instance;
	}

	protected HttpClient httpClient = null;

	/**
	 * If any setup step throws, the error is only logged and httpClient stays null, so execute
	 * builds one later through createHttpClient.
	 */
	public SimpleHttpClient(String userAgent) {
		cookieEnabled = false;
		gzipEnabled = false;
		LogUtil2.debug("SimpleHttpClient", "Init HttpClient...");
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpConnectionParams.setSocketBufferSize(params, 16384);
			HttpClientParams.setRedirecting(params, false);
			HttpClientParams.setAuthenticating(params, false);
			if (userAgent != null) {
				HttpProtocolParams.setUserAgent(params, userAgent);
			}
			SchemeRegistry registry = new SchemeRegistry();
			PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
			Scheme scheme = new Scheme("http", plainsocketfactory, 80);
			registry.register(scheme);
			X509HostnameVerifier x509hostnameverifier = null;
			SSLSocketFactory socketfacatory = SSLSocketFactory.getSocketFactory();
			x509hostnameverifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			socketfacatory.setHostnameVerifier(x509hostnameverifier);
			// This also changes the default verifier of HttpsURLConnection for the whole process,
			// not only for this client.
			HttpsURLConnection.setDefaultHostnameVerifier(x509hostnameverifier);
			scheme = new Scheme("https", socketfacatory, 443);
			registry.register(scheme);

			// The thread-safe manager lets one client serve requests from several threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
			// This writes the same http.useragent parameter that setUserAgent wrote above, so the
			// system http.agent value replaces any userAgent argument.
			httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
		} catch (Exception e) {
			LogUtil2.debug("SimpleHttpClient", "Init HttpClient...");
		}
	}

	public SimpleHttpClient() {
		this(null);
	}

	public void setCookieEnabled(boolean enabled) {
		cookieEnabled = enabled;
	}

	public void setGzipEnabled(boolean enabled) {
		gzipEnabled = enabled;
	}

	public void setContext(Application application) {
		context = application;
	}

	/**
	 * Repeats the constructor's setup without the http.agent override, stores the new client in
	 * httpClient and returns that field.
	 */
	HttpClient createHttpClient(String userAgent) {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpConnectionParams.setSocketBufferSize(params, 16384);
			HttpClientParams.setRedirecting(params, false);
			HttpClientParams.setAuthenticating(params, false);
			if (userAgent != null) {
				HttpProtocolParams.setUserAgent(params, userAgent);
			}
			SchemeRegistry registry = new SchemeRegistry();
			PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
			Scheme scheme = new Scheme("http", plainsocketfactory, 80);
			registry.register(scheme);
			X509HostnameVerifier x509hostnameverifier = null;
			SSLSocketFactory socketfacatory = SSLSocketFactory.getSocketFactory();
			x509hostnameverifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			socketfacatory.setHostnameVerifier(x509hostnameverifier);
			HttpsURLConnection.setDefaultHostnameVerifier(x509hostnameverifier);
			scheme = new Scheme("https", socketfacatory, 443);
			registry.register(scheme);

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			LogUtil2.debug("SimpleHttpClient", "Init HttpClient...");
		}
		return httpClient;
	}

	/**
	 * A null httpClient is built lazily on first use; with no response handler the raw
	 * HttpResponse is returned through an unchecked cast.
	 */
	public <T> T execute(HttpUriRequest request,
			ResponseHandler<T> responseHandler) throws IOException {
		LogUtil2.debug("SimpleHttpClient", "HttpClient execute request...");
		T t = null;
		if (httpClient != null) {
			if (responseHandler == null) {
				t = (T) httpClient.execute(request);
			} else {
				t = httpClient.execute(request, responseHandler);
			}
		} else {
			httpClient = createHttpClient(null);
			t = httpClient.execute(request, responseHandler);
		}
		return t;
	}

	/**
	 * Joins every key with its String value in key-set order (null or non-String values become
	 * empty), drops the trailing &, signs that string and appends it: {a=1, b=x} gives uri?a=1&b=x
	 * followed by &sign= and the signature of a=1&b=x. Values are not URL-encoded, and an empty
	 * bundle makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public <T> T sendGet(String uri, Bundle paramsMap) throws IOException {
		LogUtil2.debug("SimpleHttpClient", "sendGetMessage, uri------");
		StringBuffer params = new StringBuffer();
		Set<String> keys = paramsMap.keySet();
		for (String key : keys) {
			String value = paramsMap.getString(key);
			if (value == null) {
				value = "";
			}
			params.append(key).append("=").append(value);
			params.append("&");
		}
		String temp = params.toString().substring(0,
				params.toString().length() - 1);
		String s = CryptoUtils.signWithJni(temp);
		String myURL = uri + "?" + temp + "&sign=" + s;
		LogUtil2.debug("SimpleHttpClient", "" + myURL);
		HttpGet httpGet = new HttpGet(myURL);
		if (cookieEnabled) {
			httpGet.addHeader("Cookie", PrefsUtils.getCookie((MyApplication) context));

		}
		if (gzipEnabled) {
			httpGet.addHeader("Accept-Encoding", "gzip");
		}
		HttpParams httpParams = new BasicHttpParams();
		httpGet.setParams(httpParams);
		
		return execute(httpGet, this.getResponseHandler());
	}

	/**
	 * Only a non-empty bundle gets a form body. getParamsList adds private_key to the caller's
	 * bundle, so later use of that bundle sees the extra key; it is called again for the log line,
	 * which recomputes the list and logs null for a null bundle.
	 */
	public <T> T sendPost(String uri, Bundle params) throws IOException {

		HttpPost httpPost = new HttpPost(uri);
		if (cookieEnabled) {
			httpPost.addHeader("Cookie", PrefsUtils.getCookie((MyApplication) context));

		}
		if (gzipEnabled) {
			httpPost.addHeader("Accept-Encoding", "gzip");
		}
		if (params != null && !params.isEmpty()) {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					getParamsList(params), "utf-8");
			httpPost.setEntity(formEntity);
		}
		LogUtil2.debug(
				"SimpleHttpClient",
				"sendPostMessage, uri: " + uri + " params after sort: "
						+ String.valueOf(getParamsList(params)));

		return execute(httpPost, this.getResponseHandler());
	}

	/**
	 * Keeps only Boolean, Integer, Double, String and Long values; anything else, including null,
	 * is left out without notice.
	 */
	private void putTypedValue(Bundle bundle, String string, Object val) {
		if (val instanceof Boolean) {
			bundle.putBoolean(string, (Boolean) val);
		} else if (val instanceof Integer) {
			bundle.putInt(string, (Integer) val);
		} else if (val instanceof Double) {
			bundle.putDouble(string, (Double) val);
		} else if (val instanceof String) {
			bundle.putString(string, (String) val);
		} else if (val instanceof Long) {
			bundle.putLong(string, (Long) val);
		}

	}

	/**
	 * Splits keys three ways: json_prefix keys go into body with the prefix removed and their type
	 * kept, a json_post_body key supplies a raw body string, and all others go into the query
	 * through getString, so non-String ones are dropped by putTypedValue. A non-empty body
	 * replaces the raw string. The signature covers query then body: {json_prefixid:5, page:"2"}
	 * gives body {"id":5}, query page=2, and signs page=2{"id":5}.
	 */
	@SuppressLint("NewApi")
	public <T> T sendJsonPost(String uri, Bundle params) throws IOException {

		Bundle base = new Bundle();
		Bundle body = new Bundle();
		String postBody = "";
		for (String key : params.keySet()) {
			if (key.startsWith("json_prefix")) {
				putTypedValue(body,
						key.substring("json_prefix".length()),
						getTypedValue(params, key));
			} else if (key.startsWith("json_post_body")) {
				postBody = params.getString(key);
			} else {
				putTypedValue(base, key, params.getString(key));
			}

		}
		StringBuffer sb = new StringBuffer();
		for (String key : base.keySet()) {
			String value = base.getString(key);
			if (value == null) {
				value = "";
			}
			sb.append(key).append("=").append(value);
			sb.append("&");
		}
		String url = "";
		// With no query keys url stays empty and the final URL becomes uri?&sign= followed by the
		// signature.
		if (sb.length() > 0) {
			url = sb.toString().substring(0, sb.toString().length() - 1);

		}

		if ((body != null) && !body.isEmpty()) {
			JSONObject json = new JSONObject();
			Set<String> keys = body.keySet();
			for (String key : keys) {
				try {
					json.put(key, body.get(key));
				} catch (JSONException e) {
				}
			}
			postBody = json.toString();
		}
		String sign = CryptoUtils.signWithJni(url + postBody);

		String myURL = uri + "?" + url + "&sign=" + sign;
		HttpPost httpPost = new HttpPost(myURL);

		// The body is sent as UTF-8 JSON even when it is empty.
		StringEntity s = new StringEntity(postBody, "utf-8");
		s.setContentType("application/json");

		httpPost.setEntity(s);

		if (cookieEnabled) {
			httpPost.addHeader("Cookie", PrefsUtils.getCookie((MyApplication) context));
		}
		if (gzipEnabled) {
			httpPost.addHeader("Accept-Encoding", "gzip");
		}

		LogUtil2.debug("SimpleHttpClient", "sendPostMessage, uri: " + myURL
				+ ",json=" + postBody);

		return execute(httpPost, this.getResponseHandler());
	}

	/**
	 * Returns the boxed value for the same five types putTypedValue accepts and null for any
	 * other, so such json_prefix values never reach the body.
	 */
	public Object getTypedValue(Bundle params, String key) {
		Object obj = params.get(key);

		Object ret = null;
		if (obj instanceof Integer) {
			ret = params.getInt(key);
		} else if (obj instanceof Boolean) {
			ret = params.getBoolean(key);
		} else if (obj instanceof Double) {
			ret = params.getDouble(key);
		} else if (obj instanceof String) {
			ret = params.getString(key);
		} else if (obj instanceof Long) {
			ret = params.getLong(key);
		}

		return ret;
	}

	/**
	 * Keys starting with StoragePaths.filePrefix become file parts named by the rest of the key,
	 * read from a path when the value is a String and from a byte array otherwise; all other keys
	 * become UTF-8 text parts. A null or empty bundle sends nothing and returns null.
	 */
	public <T> T uploadFile(String uri, Bundle params) throws IOException {
		Object result = null;
		LogUtil2.debug("SimpleHttpClient", "uploadFile, uri: " + uri + " params: "
				+ params);

		HttpPost httpPost = new HttpPost(uri);
		if (cookieEnabled) {
			httpPost.addHeader("Cookie", PrefsUtils.getCookie((MyApplication) context));
		}
		if (gzipEnabled) {
			httpPost.addHeader("Accept-Encoding", "gzip");
		}
		httpPost.addHeader("Charset", "UTF-8");
		if (params != null && !params.isEmpty()) {
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			Iterator itr = params.keySet().iterator();
			while (itr.hasNext()) {
				String key = (String) itr.next();
				if (key.startsWith(StoragePaths.filePrefix)) {
					String name = key.substring(StoragePaths.filePrefix.length());
					Object file = params.get(key);
					if (file instanceof String) {
						reqEntity.addPart(
								name,
								new FileBody(new File(params.getString(key))));
					} else {
						// Any non-String file value must be a byte[], or this cast throws
						// ClassCastException.
						InputStream in = new ByteArrayInputStream((byte[]) file);
						reqEntity.addPart(name, new InputStreamBody(in, name));
					}
				} else {
					reqEntity.addPart(key, new StringBody(params.getString(key),
							Charset.forName("UTF-8")));
				}
			}
			// The sign part is computed over a copy holding only the non-file keys, so the
			// private_key that getParamsSign adds lands in that copy and is never sent; these
			// values must be Strings for the cast below.
			Bundle newPara = new Bundle();
			itr = params.keySet().iterator();
			while (itr.hasNext()) {
				String key = (String) itr.next();
				if (!key.startsWith(StoragePaths.filePrefix)) {
					newPara.putString(key, (String) params.get(key));
				}
			}
			reqEntity.addPart(
					"sign",
					new StringBody(getParamsSign(newPara), Charset
							.forName("UTF-8")));
			httpPost.setEntity(reqEntity);
			result = execute(httpPost, this.getResponseHandler());
		}
		return (T) (result);
	}

	/**
	 * Adds private_key to the given bundle, sorts all key names in natural String order and
	 * MD5-hashes the pairs joined with &, writing null values as empty: keys b=2 and a=1 plus
	 * private_key sort to a, b, private_key, giving a=1&b=2&private_key= followed by the key. A
	 * null bundle returns null.
	 */
	public static List<NameValuePair> getParamsList(Bundle paramsMap) {
		List<NameValuePair> params = null;
		if (paramsMap == null) { // 传递的参数集合为空则不需要处理参数
			return null;
		}

		paramsMap.putString("private_key", SecretManager.currentKey);
		LogUtil2.debug("SimpleHttpClient", "getParamsList private_key added");
		int len = paramsMap.size();
		String[] parms = new String[len];
		int i = 0;
		for (String key : paramsMap.keySet()) {
			parms[i++] = key;
		}
		Arrays.sort(parms); // 将参数名进行排序

		StringBuffer sb = new StringBuffer();
		for (i = 0; i < parms.length; i++) // 遍历所有的参数
		{
			String value = paramsMap.getString(parms[i]);
			if (value == null) {
				value = "";
			}
			sb.append(parms[i]).append("=").append(value); // 生成类型为：a=bbb的参数字符串
			if (i != parms.length - 1) {
				sb.append("&"); // 对于不是最后一个参数，则需要加上一个&
			}
		}
		LogUtil2.debug("SimpleHttpClient", "sign string built");
		String sign = CryptoUtils.md5(sb.toString());
		
		params = new ArrayList<NameValuePair>();
		// The returned pairs follow the bundle's key-set order, leave out private_key and end with
		// sign; only the hashed string is sorted.
		for (String key : paramsMap.keySet()) {
			//调用后台接口时，不添加'private_key'参数
			if(!key.equals("private_key"))
				params.add(new BasicNameValuePair(key, paramsMap.getString(key)));
		}
		params.add(new BasicNameValuePair("sign", sign));

		return params;
	}

	/**
	 * Computes the same sorted MD5 over the pairs plus private_key as getParamsList but returns
	 * only the signature, again adding private_key to the passed bundle.
	 */
	public static String getParamsSign(Bundle paramsMap) {

		if (paramsMap == null) { // 传递的参数集合为空则不需要处理参数
			return null;
		}

		paramsMap.putString("private_key", SecretManager.currentKey);
		LogUtil2.debug("SimpleHttpClient", "getParamsSign private_key added");
		int len = paramsMap.size();
		String[] parms = new String[len];
		int i = 0;
		for (String key : paramsMap.keySet()) {
			parms[i++] = key;
		}
		Arrays.sort(parms); // 将参数名进行排序

		StringBuffer sb = new StringBuffer();
		for (i = 0; i < parms.length; i++) // 遍历所有的参数
		{
			String value = paramsMap.getString(parms[i]);
			if (value == null) {
				value = "";
			}
			if (value != null) {
				sb.append(parms[i]).append("=").append(paramsMap.getString(parms[i])); // 生成类型为：a=bbb的参数字符串
				if (i != parms.length - 1) {
					sb.append("&"); // 对于不是最后一个参数，则需要加上一个&
				}
			}
		}
		LogUtil2.debug("SimpleHttpClient", "sign string built");
		String sign = CryptoUtils.md5(sb.toString());

		return sign;
	}

	/**
	 * Unchecked cast: the caller's T must match what the stored handler produces.
	 */
	public <T> ResponseHandler<T> getResponseHandler() {
		return (ResponseHandler<T>) responseHandler;
	}

	public void setResponseHandler(ResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Builds the same signed URL as sendGet without sending it, with the same behaviour on an
	 * empty bundle.
	 */
	public static String buildGetUrl(String uri, Bundle paramsMap) {
		StringBuffer params = new StringBuffer();
		Set<String> keys = paramsMap.keySet();
		for (String key : keys) {
			String value = paramsMap.getString(key);
			if (value == null) {
				value = "";
			}
			params.append(key).append("=").append(value);
			params.append("&");
		}
		String temp = params.toString().substring(0,
				params.toString().length() - 1);
		String s = CryptoUtils.signWithJni(temp);
		String myURL = uri + "?" + temp + "&sign=" + s;

		return myURL;

	}

	/**
	 * Returns an empty string for a null or empty bundle; otherwise each value from Bundle.get
	 * goes into one JSON object, and a key that JSONObject rejects is skipped.
	 */
	public static String toJsonBody(Bundle paramsMap) {
		String postBody = "";
		if (paramsMap == null || paramsMap.isEmpty()) {
			return postBody;
		}
		JSONObject json = new JSONObject();
		Set<String> keys = paramsMap.keySet();
		for (String key : keys) {
			try {
				json.put(key, paramsMap.get(key));
			} catch (JSONException e) {

			}
		}
		postBody = json.toString();

		return postBody;
	}

}
