/*
 * Sends an ApiRequest over Apache HttpClient and turns the JSON reply into a typed ApiResponse.
 * request validates the method, then calls getRequest with buildUrl for GET or postRequest with
 * the url field and buildBody for POST, and passes the parsed JSONObject to the result class's
 * constructor through reflection. Each sender creates its own client with the createParams
 * timeouts, reads only a 200 reply, unwraps its Content-Encoding, and shuts the client down in
 * finally. Network, JSON and reflection errors end in a null result; an invalid method throws
 * instead.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端
 * 
 */
public class ApiClient {
	private static final String TAG = ApiClient.class.getName();

	/**
	 * Extra headers for GET requests only; the map passed to setHeaders is kept as is, and null
	 * means none.
	 */
	private Map<String, String> headers;

	/**
	 * Returns null when no JSON object came back, or when clazz lacks a public constructor taking
	 * a JSONObject or that constructor throws; those reflection errors are only logged.
	 */
	public <T extends ApiResponse> T request(ApiRequest request,Class<T> clazz) {
		String method = request.getMethod().trim();
		validateMethod(method);

		JSONObject responseJsonObject = null;
		if (ApiRequest.METHOD_GET.equals(method)) {
			responseJsonObject = getRequest(request.buildUrl());
		} else if (ApiRequest.METHOD_POST.equals(method)) {
			// POST sends to the raw url field, not to buildUrl.
			responseJsonObject = postRequest(request.url,request.buildBody());
		}

		if (null == responseJsonObject)
			return null;

		ApiResponse response = null;
		try {
			Constructor<?> constructor = clazz.getConstructor(JSONObject.class);
			response = (T) constructor.newInstance(responseJsonObject);
		} catch (SecurityException e) {
			Trace.logException(e);
		} catch (NoSuchMethodException e) {
			Trace.logException(e);
		} catch (IllegalArgumentException e) {
			Trace.logException(e);
		} catch (InstantiationException e) {
			Trace.logException(e);
		} catch (IllegalAccessException e) {
			Trace.logException(e);
		} catch (InvocationTargetException e) {
			Trace.logException(e);
		}

		return (T) response;
	}

	/**
	 * 上传<br />
	 * 
	 * @param params json对象
	 * @return JSONObject
	 */
	private JSONObject postRequest(String url, JSONObject params) {
		// params must not be null, as toString runs before the try.
		String content = params.toString();
		Trace.onBegin();

		HttpClient httpclient = null;
		try {

			httpclient = new DefaultHttpClient(createParams());

			HttpPost request = new HttpPost(url);

			// isCompressed is false here, so the form branch runs unless a subclass overrides it;
			// the other branch sends the whole string content=<json> compressed under a deflate
			// header.
			if(isCompressed()){
				byte[] bytes = OrphanProcessRepository.compressString("content=" + content, Charset.defaultCharset().toString());

				request.addHeader("Content-Encoding", "deflate");
		        InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(bytes), bytes.length);
		        request.setEntity(entity);
			}else{
		        List<NameValuePair> params2 = new ArrayList<NameValuePair>(1);
		        params2.add(new BasicNameValuePair("content", content));
				// The JSON travels as one UTF-8 form field, e.g. {"a":1} becomes
				// content=%7B%22a%22%3A1%7D.
				request.setEntity(new UrlEncodedFormEntity(params2,"UTF-8"));
			}
			
			HttpResponse response = httpclient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {

					InputStream is = resEntity.getContent();

					// Only deflate is unwrapped on this path; getRequest also handles gzip.
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("deflate")) {
						is = new InflaterInputStream(is);
					}

					String resultString = readStream(is);
					Trace.onStart();

					if(resultString == null){
						return null;
					}

					// A reply that is not a JSON object throws JSONException, which is caught
					// below and gives null.
					return new JSONObject(resultString);
				}

				return null;

			} else {

				Trace.onBegin();

				return null;
			}

		} catch (ClientProtocolException e) {
			Trace.onFinish();
		} catch (IOException e) {
			Trace.onFinish();
		} catch (JSONException e) {
			Trace.onFinish();
		} finally {
			// Closes the client's connections, also those of a reply that was not read.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	/**
	 * 是否需要压缩post数据
	 * @return
	 */
	public boolean isCompressed() {
		// Subclasses return true to make postRequest compress the body.
		return false;
	};

	/**
	 * Reads the whole stream as default-charset text and ends every line with a newline, so CRLF
	 * becomes LF and a reply {} yields {} plus a newline. Returns null if reading or closing
	 * fails; the stream is closed in finally either way.
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream), 8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Trace.logException(e);
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Trace.logException(e);
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * get请求<br />
	 * 
	 * @return JSONObject
	 */
	private JSONObject getRequest(String url) {

		HttpClient httpclient = null;

		try {
			// An empty or one-character URL returns null with no request sent; a null url throws
			// here and is caught below.
			if (url.length() <= 1) {
				Trace.onStop();
				return null;
			}
			Trace.onStart();

			HttpGet req = new HttpGet(url);

			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					req.addHeader(key, headers.get(key));
				}
			}

			httpclient = new DefaultHttpClient(createParams());
			HttpResponse response = httpclient.execute(req);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();

				if (resEntity != null) {

					InputStream is = resEntity.getContent();

					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// gzip and deflate replies are unwrapped; other encodings are read as is.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						Trace.onStart();
						is = new GZIPInputStream(is);
					} else if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"deflate")) {
						Trace.onStart();
						is = new InflaterInputStream(is);
					}

					String resultString = readStream(is);
					Trace.onStart();
					if(resultString == null){
						return null;
					}

					return new JSONObject(resultString);
				}
			} else {
				Trace.onBegin();
			}
		} catch (ClientProtocolException e) {
			Trace.onFinish();
		} catch (Exception e) {
			Trace.onFinish();
		} finally {
			// Closes the client's connections, also those of a reply that was not read.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Reached after a non-200 status, a 200 without an entity, or any caught exception.
		return null;
	}

	/**
	 * 
	 * 创建建连参数 <br />
	 * 
	 * @return HttpParams
	 */
	private HttpParams createParams() {

		HttpParams params = new BasicHttpParams();

		// Connect timeout is 10 s and read timeout 20 s, both in milliseconds.
		int connectionTimeout = 10000;
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		int soTimeoutTime = 20000;
		HttpConnectionParams.setSoTimeout(params, soTimeoutTime); // 20s

		// The user agent is whatever the http.agent system property holds.
		HttpProtocolParams.setUserAgent(params,
				System.getProperty("http.agent"));
		return params;
	}

	public ApiClient setHeaders(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * Passes only a method equal, after trimming, to exactly one of GET or POST; as the two
	 * constants differ, the XOR acts like OR, so "PUT" or an empty string throws RuntimeException.
	 */
	private void validateMethod(String method) {
		if (IoUtils.isEmpty(method)
				|| !(ApiRequest.METHOD_GET.equals(method.trim()) ^ ApiRequest.METHOD_POST
						.equals(method.trim()))) {
			throw new RuntimeException("验证请求方式失败[" + method + "]");
		}
	}
}
