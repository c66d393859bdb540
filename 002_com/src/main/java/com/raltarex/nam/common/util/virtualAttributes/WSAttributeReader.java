/*
 * Looks up a named web-service data source and builds the request URL by appending the query's
 * text to the source's Base64-decoded base URL. It then sends a GET or POST through WSClientCommon
 * with the query's body, headers, the source's timeout, an optional Basic authorization value and
 * the caller's TLS socket factory. The query string of the built URL is parsed into name/value
 * pairs and passed alongside the URL. On Windows hosts setHandler attaches a file log handler to
 * the instance logger and closeHandler detaches it. The fh field carries that handler between the
 * two calls, so setHandler opens a new one only when none is held.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import com.raltarex.nam.common.datasources.WSClientCommon;
import com.raltarex.nam.common.datasources.WSDataSource;
import com.raltarex.nam.common.datasources.WSDataSourceManager;
import com.raltarex.nam.common.datasources.WSDataSourceProperty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * Reads information from webservice datasources
 *
 */
public class WSAttributeReader implements AttributeReader {

	private WSDataSourceManager wsDataSourceManager;
	/**
	 * Holds the handler opened by setHandler, or null when none is attached; setHandler checks
	 * this to avoid opening a second one, and closeHandler checks it before closing.
	 */
	private Handler fh = null;

	public WSAttributeReader(WSDataSourceManager wsDataSourceManager) {
		this.wsDataSourceManager = wsDataSourceManager;
	}

	private final Logger logger = Logger.getLogger(getClass().getName());

	@Override
	public List<List<Object>> fetchAttributes(String name, String query,
			final String[] inputs) throws Exception {
		return null;
	}

	@Override
	public Map<String, Object> fetchAttributes(String name,
			AttributeQuery attributeQuery, String[] fetchAttributeNames, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier)
			throws Exception {

		setHandler();
		WSDataSource wsDataSource = wsDataSourceManager.getDataSource(name);

		// An unknown data source name yields null rather than an exception, after the handler is
		// released.
		if (wsDataSource == null) {
			if (logger.isLoggable(Level.INFO))
				logger.info("data source is not configured");
			closeHandler();
			return null;
		}

		WSDataSourceProperty wsProp = wsDataSource.getDataSourceProperty();

		// The stored URL is Base64 text decoded with the platform default charset; the query text
		// is appended with no separator added, so base "/api" plus query "/users?id=5" gives
		// "/api/users?id=5".
		String baseURL = new String(Base64.decodeBase64(wsProp.getUrl()));

		String requestUrl = baseURL + attributeQuery.getQuery();

		URL url = new URL(requestUrl);

		// Because the assembled URL is parsed, query parameters from either the base URL or the
		// query text end up in this list.
		List<NameValuePair> encodedQueryParams = splitQuery(url);

		String data = attributeQuery.getWsReqBodyContent();

		String method = attributeQuery.getWsMethod();

		List<AttributeQuery.HeaderParam> headers = attributeQuery.getWsHeaders();

		int wsTimeout = wsProp.getWsTimeout();

		String encodedAuthorizationVal = "";

		// Only this auth type produces a header value; for any other type encodedAuthorizationVal
		// stays empty.
		if ("OBASICAUTH".equalsIgnoreCase(wsProp.getAuthType())) {
			String originalAuth = attributeQuery.getDataSourceUserName()
					+ ":" + attributeQuery.getDataSourcePassword();

			encodedAuthorizationVal = "Basic "
					+ new String(
							org.apache.commons.codec.binary.Base64
									.encodeBase64(originalAuth.getBytes()));
			// The regex matches every character, so the logged encoded value becomes all asterisks
			// and shows only its length.
			if (logger.isLoggable(Level.INFO))
				logger.info("Authorization Header created. Username: "
						+ attributeQuery.getDataSourceUserName()
						+ " Value: Basic "
						+ new String(Base64.encodeBase64(originalAuth
								.getBytes())).replaceAll("[\\w|\\W]", "*"));
			closeHandler();
		}

		// Method matching ignores case, so "get" takes this branch; any other method, including
		// null, reaches the exception.
		if ("GET".equalsIgnoreCase(method)) {
			return new WSClientCommon().getResponse(url, encodedQueryParams,
					data, headers, wsTimeout, encodedAuthorizationVal, sslConnectionSocketFactory,
					isOverrideHostNameVerifier);
		} else if ("POST".equalsIgnoreCase(method)) {
			return new WSClientCommon().postResponse(url, encodedQueryParams, data,
					headers, wsTimeout, encodedAuthorizationVal, sslConnectionSocketFactory,
					isOverrideHostNameVerifier);
		} else {
			throw new Exception ("Unsupported Method: " + method);
		}
	}

	public static List<NameValuePair> splitQuery(URL url)
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		String query = url.getQuery();
		if (query != null && !query.isEmpty()) {
			// Percent-escapes are decoded as UTF-8; a missing or empty query leaves the list
			// empty.
			nvpList = URLEncodedUtils.parse(query, StandardCharsets.UTF_8);
		}
		return nvpList;
	}

	private void closeHandler() {
		if (fh != null) {
			try {
				fh.close();
				logger.removeHandler(fh);
				// Resetting to null lets the next setHandler call open a fresh handler, and the
				// catch does the same even if closing failed.
				fh = null;
			} catch (Exception e) {
				e.getMessage();
				fh = null;
			}
		}
	}

	private void setHandler() {
		try {
			if (System.getProperty("os.name").toLowerCase()
					.indexOf("windows") >= 0 && fh == null) {
				String pathname = "C:\\Program Files\\Novell\\Tomcat\\logs\\stdout.log";
				fh = new FileHandler(pathname, true);
				SimpleFormatter formatter = new SimpleFormatter();
				fh.setFormatter(formatter);
				logger.addHandler(fh);
				logger.setUseParentHandlers(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
