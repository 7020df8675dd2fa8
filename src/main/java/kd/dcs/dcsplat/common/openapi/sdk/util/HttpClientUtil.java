/*
 * Sends HTTP POST and GET requests and returns the response body as a string. The post overloads
 * fill in defaults and end in the six-argument post, which sets the caller's headers and encodes
 * the body as JSON, raw text or a URL-encoded form; get turns its parameter map into a query
 * string. Both choose an HTTPS or plain client by the URL scheme through createClient, which
 * builds a new client object per call but draws pooled connections from the single manager cm.
 * Failures while sending or reading are rethrown as APIException. Timeouts come from system
 * properties unless passed explicitly.
 */
package kd.dcs.dcsplat.common.openapi.sdk.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import kd.bos.openapi.common.util.IOUtil;
import kd.dcs.dcsplat.common.openapi.sdk.exception.APIException;
import kd.dcs.dcsplat.common.openapi.sdk.response.result.ResultCode;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {
	private static final Logger log = LoggerFactory.getLogger(HttpClientUtil.class);
	/**
	 * Timeouts in milliseconds, read once at class load from -Dhttpclient.connectionTimeout and
	 * -Dhttpclient.readTimeout; they default to 10000 and 20000 when unset or not an integer.
	 */
	private static int DEFAULT_CONNECTION_TIMEOUT = Integer.getInteger("httpclient.connectionTimeout", 10000);
	private static int DEFAULT_READ_TIMEOUT = Integer.getInteger("httpclient.readTimeout", 20000);
	/**
	 * Shared by every pooled client; it is null here and is filled by the static block at the end
	 * of the class.
	 */
	private static PoolingHttpClientConnectionManager cm = null;

	public HttpClientUtil() {
	}

	public static String post(String url, Map<String, String> header, Map<String, Object> bodyMap) throws APIException {
		return post(url, header, bodyMap, true, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	public static String post(String url, Map<String, String> header, Object bodyObject) throws APIException {
		return post(url, header, bodyObject, true, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * The String is sent verbatim with Content-Type application/json, and it is not checked to be
	 * valid JSON.
	 */
	public static String post(String url, Map<String, String> header, String jsonString) throws APIException {
		return post(url, header, jsonString, true);
	}

	/**
	 * The text goes out as given without the JSON Content-Type, so any XML content type has to
	 * come from the header map.
	 */
	public static String postByXml(String url, Map<String, String> header, String xmlString) throws APIException {
		return post(url, header, xmlString, false);
	}

	public static String post(String url, Map<String, String> header, String requestString, boolean isBodyJson)
			throws APIException {
		return post(url, header, requestString, isBodyJson, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	public static String post(String url, Map<String, String> header, Map<String, Object> body, boolean isBodyJson)
			throws APIException {
		return post(url, header, body, isBodyJson, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * An empty map is passed because the full post iterates header with no null check; passing
	 * null through another overload ends in a NullPointerException inside the try, reported as an
	 * APIException.
	 */
	public static String post(String url, Map<String, Object> body) throws APIException {
		Map<String, String> header = new HashMap<>();
		return post(url, header, body, true, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * Both scheme branches ask for a pooled client without a retry handler. The url is parsed
	 * before the try, so a malformed url throws IllegalArgumentException unwrapped.
	 */
	public static String post(String url, Map<String, String> header, Object body, boolean isBodyJson,
			int connectionTimeout, int readTimeout) throws APIException {
		String data = "";
		HttpClient client = null;
		HttpPost post = new HttpPost(url);
		URI uri = post.getURI();
		if ("https".equalsIgnoreCase(uri.getScheme())) {
			client = createClient(true, false, true);
		} else {
			client = createClient(true, false, false);
		}
		post.setConfig(getRequestConfig(connectionTimeout, readTimeout));

		try {
			Iterator<Map.Entry<String, String>> headerIterator = header.entrySet().iterator();

			while (headerIterator.hasNext()) {
				Map.Entry<String, String> entry = headerIterator.next();
				// setHeader replaces an earlier header of the same name, so each key in the map is
				// sent once.
				post.setHeader(entry.getKey(), entry.getValue());
			}

			if (body != null) {
				HttpEntity entity = null;
				List<NameValuePair> paramsList;
				Iterator<Map.Entry<String, String>> paramsIterator;
				// Here a String body is sent as is, and any other object, a Map included, is
				// serialized with fastjson; the Content-Type set afterwards overrides one the
				// caller put in header.
				if (isBodyJson) {
					if (body instanceof String) {
						entity = new StringEntity((String) body, "UTF-8");
					} else {
						entity = new StringEntity(JSON.toJSONString(body), "UTF-8");
					}

					post.setHeader("Content-Type", "application/json");
				} else if (body instanceof String) {
					entity = new StringEntity((String) body, "UTF-8");
				} else {
					// Only String or Map bodies can be sent when isBodyJson is false. This
					// exception is caught below and rewrapped, so the caller sees
					// "BUSINESS_ERROR_CODE_EXCEPTION:Exception
					// errorBUSINESS_ERROR_CODE_EXCEPTION:cannot support body dataType".
					if (!(body instanceof Map)) {
						throw APIException.of(ResultCode.BUSINESS_ERROR_CODE_EXCEPTION,
								"cannot support body dataType");
					}

					// Values are read as String, so a map holding other value types fails with
					// ClassCastException, also reported as an APIException; pairs follow the map's
					// iteration order.
					Map<String, String> bodyParams = (Map) body;
					paramsList = new ArrayList<>(16);
					paramsIterator = bodyParams.entrySet().iterator();

					while (paramsIterator.hasNext()) {
						Map.Entry<String, String> entryParams = paramsIterator.next();
						paramsList.add(
								new BasicNameValuePair(entryParams.getKey(), entryParams.getValue()));
					}

					entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
				}

				post.setEntity(entity);
			}

			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			// Compressed responses are rejected rather than decoded, and like every exception in
			// the try this one reaches the catch and leaves with code 500301, not 500104.
			Header resHeader = resEntity.getContentEncoding();
			if (resHeader != null && ("gzip".equalsIgnoreCase(resHeader.getValue())
					|| "x-gzip".equalsIgnoreCase(resHeader.getValue()))) {
				log.error("cannot support gzip or x-gzip header!");
				throw APIException.of(ResultCode.BUSINESS_FAILURE_EXCEPTION, "cannot support gzip or x-gzip header!");
			}

			// Uses the charset named in the response Content-Type if there is one and UTF-8
			// otherwise; reading the whole entity consumes its stream.
			data = EntityUtils.toString(resEntity, "UTF-8");
		} catch (Exception e) {
			log.error("Exception error", e);
			// The cause is not attached, so only the original message text survives, appended
			// directly after "Exception error".
			throw APIException.of(ResultCode.BUSINESS_ERROR_CODE_EXCEPTION, "Exception error" + e.getMessage());
		} finally {
			// Runs on success and on failure, so the connection goes back to the shared pool.
			post.releaseConnection();
		}

		return data;
	}

	public static String get(String url) throws APIException {
		// No headers and no parameters, so the url is requested exactly as given.
		return get(url, null, null, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	public static String get(String url, Map<String, String> header, Map<String, Object> params) throws APIException {
		return get(url, header, params, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * Unlike post, the client is created inside the try, so failures there are wrapped too, and
	 * the body is decoded with the platform default charset.
	 */
	public static String get(String url, Map<String, String> header, Map<String, Object> body, int connectionTimeout,
			int readTimeout) throws APIException {
		BufferedReader in = null;
		String strBody = "";

		String result;
		try {
			HttpClient client = null;
			HttpEntity entity;
			// Parameters become a form-encoded query string in the map's iteration order, so {q="a
			// b", n=2} gives "q=a+b&n=2" or the reverse. A null value throws NullPointerException
			// at toString, which is reported as an APIException.
			if (body != null && !body.isEmpty()) {
				List<NameValuePair> paramsList = new ArrayList<>(16);
				Iterator<Map.Entry<String, Object>> bodyIterator = body.entrySet().iterator();

				while (bodyIterator.hasNext()) {
					Map.Entry<String, Object> entryParams = bodyIterator.next();
					paramsList.add(new BasicNameValuePair(entryParams.getKey(),
							entryParams.getValue().toString()));
				}

				entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
				strBody = EntityUtils.toString(entity);
			}

			String destUrl = "";
			if (StringUtils.isEmpty(strBody)) {
				destUrl = url;
			} else {
				destUrl = url + "?" + strBody;
			}

			// URI.create throws IllegalArgumentException for characters not allowed in a URI, such
			// as a raw space in url, and the catch wraps it.
			URI uri = URI.create(destUrl);
			HttpGet request = new HttpGet(uri);
			request.setConfig(getRequestConfig(connectionTimeout, readTimeout));
			if (header != null && !header.isEmpty()) {
				Iterator<Map.Entry<String, String>> headerIterator = header.entrySet().iterator();

				while (headerIterator.hasNext()) {
					Map.Entry<String, String> entry = headerIterator.next();
					request.setHeader(entry.getKey(), entry.getValue());
				}
			}

			if ("https".equalsIgnoreCase(uri.getScheme())) {
				client = createClient(true, false, true);
			} else {
				client = createClient(true, false, false);
			}

			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder stringBuilder = new StringBuilder();
			String line = "";
			String nl = System.getProperty("line.separator");

			// Lines are rejoined with the platform line separator, so a body of "a", CRLF, "b"
			// comes back as "a", separator, "b", separator, and any non-empty body ends with a
			// separator.
			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append(nl);
			}

			result = stringBuilder.toString();
		} catch (Exception e) {
			log.error("IOException error", e);
			// Every failure in the try leaves with code 500104, message
			// "BUSINESS_FAILURE_EXCEPTION:IOException error" and the original exception as cause.
			throw APIException.of(ResultCode.BUSINESS_FAILURE_EXCEPTION, "IOException error", e);
		} finally {
			// Runs whether or not reading succeeded; in is still null when the failure came before
			// the response.
			IOUtil.closeQuietly(in);
		}

		return result;
	}

	/**
	 * readTimeout limits both the wait for data on the socket and the wait to lease a connection
	 * from the pool, all in milliseconds.
	 */
	private static RequestConfig getRequestConfig(int connectionTimeout, int readTimeout) {
		return RequestConfig.custom().setConnectTimeout(connectionTimeout)
				.setSocketTimeout(readTimeout).setConnectionRequestTimeout(readTimeout)
				.setCookieSpec("compatibility").build();
	}

	private static HttpClient createHttpClient() {
		return HttpClients.createDefault();
	}

	/**
	 * Each call builds a new client, and with isPooled the client uses cm, so all pooled clients
	 * together hold at most 1000 connections. Every caller in this class passes isPooled true and
	 * isRetry false.
	 */
	public static HttpClient createClient(boolean isPooled, boolean isRetry, boolean isSchemaHttps) {
		HttpClient httpClient = null;
		HttpRequestRetryHandler handler = null;
		if (isRetry) {
			handler = new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception, int retryTimes, HttpContext context) {
					// retryTimes is the execution count, so counts 1 and 2 may retry and the third
					// failure stops.
					if (retryTimes > 2) {
						return false;
					} else if (!(exception instanceof UnknownHostException)
							&& !(exception instanceof ConnectTimeoutException)
							&& exception instanceof SSLException && !(exception instanceof NoHttpResponseException)) {
						// Only an SSLException that is none of the three excluded types gets here;
						// any other IOException takes the else and is retried.
						HttpClientContext clientContext = HttpClientContext.adapt(context);
						HttpRequest request = clientContext.getRequest();
						// only requests without a body are retried
						boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
						return idempotent;
					} else {
						return true;
					}
				}
			};
		}

		if (isSchemaHttps) {
			try {
				SSLConnectionSocketFactory scsf = SSLConnectionSocketFactory.getSocketFactory();
				if (isRetry & handler != null) {
					if (isPooled) {
						httpClient = HttpClients.custom().setConnectionManager(cm).setSSLSocketFactory(scsf)
								.setRetryHandler(handler).build();
					} else {
						httpClient = HttpClients.custom().setSSLSocketFactory(scsf).setRetryHandler(handler).build();
					}
				} else if (isPooled) {
					httpClient = HttpClients.custom().setConnectionManager(cm).setSSLSocketFactory(scsf).build();
				} else {
					httpClient = HttpClients.custom().setSSLSocketFactory(scsf).build();
				}

				return httpClient;
			} catch (Exception e) {
				log.error("error", e);
				throw APIException.of(ResultCode.BUSINESS_FAILURE_EXCEPTION, "IOException error", e);
			}
		} else {
			// With isRetry false the handler is null, and HttpClientBuilder then falls back to its
			// default retry handler, in this branch and in the HTTPS one.
			if (isPooled) {
				httpClient = HttpClients.custom().setConnectionManager(cm).setRetryHandler(handler).build();
			} else {
				httpClient = HttpClients.custom().setRetryHandler(handler).build();
			}

			return httpClient;
		}
	}

	static {
		// Static initializers run in textual order, so this block must stay after the cm field;
		// placed above it, the "= null" initializer would run later and clear the manager.
		cm = new PoolingHttpClientConnectionManager();
		// 1000 connections in total and up to 1000 to any single host and port, so one route may
		// take the whole pool.
		cm.setMaxTotal(1000);
		cm.setDefaultMaxPerRoute(1000);
	}
}
