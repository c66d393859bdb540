/*
 * Opens HTTP or HTTPS connections and hands them back to the caller. The two shorter sendRequest
 * overloads fill in default timeouts and content type and pass down to the full one, which sets
 * headers, timeouts and an optional UTF-8 body and sends the request. invokeExtURL only prepares
 * an HTTPS connection for JSON and leaves sending to the caller. Failures are printed, not thrown,
 * so callers can get null or a partly set up connection.
 */
package com.raltarex.nam.common.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestUtil {
	
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so 60000 is one minute.
	 */
	public final static int TIMEOUT = 60000;
	
	public static HttpURLConnection sendRequest(String urlStr, String jsessionId, 
			String authHeader, String method, String data) {
		return sendRequest(urlStr, jsessionId, authHeader, method, data, TIMEOUT, TIMEOUT);
	}
	
	public static HttpURLConnection sendRequest(String urlStr, String jsessionId, 
			String authHeader, String method, 
			String data,
			int connectionTimeout,
			int readTimeout) {
		String contentType = "application/octet-stream;charset=UTF-8";
		return sendRequest(urlStr, jsessionId, authHeader, method, data, contentType, connectionTimeout, readTimeout);
	}
	
	public static HttpURLConnection sendRequest(String urlStr, String jsessionId, 
			String authHeader, 
			String method, 
			String data, 
			String contentType,
			int connectionTimeout,
			int readTimeout) {
		
		HttpURLConnection conn = null;
		try {
			URL url=null;
			url = new URL(urlStr);
			// Only a URL starting with "http:" takes the plain path; every other URL is cast to
			// HttpsURLConnection, and a cast that fails lands in the catch below with null
			// returned.
			if (urlStr.startsWith("http:"))
				conn = (HttpURLConnection)url.openConnection();
			else {
				conn = (HttpsURLConnection)url.openConnection();
				((HttpsURLConnection)conn).setSSLSocketFactory(getTrustingSocketFactory());
			}
			
			conn.setRequestMethod(method);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setRequestProperty("Content-Type", contentType);
			if (jsessionId != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + jsessionId);
			}
			
			if (authHeader != null) {
				conn.setRequestProperty("Authorization", authHeader);
			}
			
			// A timeout of zero or less leaves the connection's own default in place.
			if (connectionTimeout > 0) {
				conn.setConnectTimeout(connectionTimeout);
			}
			
			if (readTimeout > 0) {
				conn.setReadTimeout(readTimeout);
			}
			
			//Write the string data to the output stream
			conn.setDoOutput(true);
			if (data != null) {
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes("UTF-8"));
				os.flush();
			}
			
			//send request
			conn.connect();

			// Asking for the response code sends the request and waits for the reply, so the
			// returned connection has already been answered.
			System.out.println("Response "+ conn.getResponseCode()+ " obtained for "+urlStr);

		} catch (SocketTimeoutException ste) {
			System.out.println("Failed to connect to "+urlStr);
			ste.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return conn;
	}
	/**
	 * Configures but does not send: the caller writes any body and reads the response. Redirects
	 * are not followed, and a URL that does not open an HTTPS connection fails the cast and yields
	 * null.
	 */
	public static HttpsURLConnection invokeExtURL(String urlStr, String method, String authHeaderValue) {
		HttpsURLConnection httpsURLConnection = null;
		try {
			httpsURLConnection = (HttpsURLConnection) new URL(urlStr).openConnection();
			httpsURLConnection.setDoInput(true);
			
			// Create the SSL context for use with HttpsURLConnection
			httpsURLConnection.setSSLSocketFactory(getTrustingSocketFactory());
			
			// Create the hostname verifier
			HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			
			httpsURLConnection.setHostnameVerifier(hostnameVerifier);
			
			httpsURLConnection.setAllowUserInteraction(false);
	        httpsURLConnection.setInstanceFollowRedirects(false);
	        httpsURLConnection.setRequestMethod(method);
	        httpsURLConnection.setDoOutput(true);
	        if (authHeaderValue != null)
	        	httpsURLConnection.setRequestProperty("Authorization", authHeaderValue);
	        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
			
		} catch (Exception e) {
			System.out.println("Failed to connect to "+urlStr);
			e.printStackTrace();
		}
		return httpsURLConnection;
	}
	
	private static SSLSocketFactory getTrustingSocketFactory() {

		SSLSocketFactory socketFactory = null;
		
		// A null key store makes the factory use the JVM's default trust store, and no key
		// managers are given, so no client certificate is offered; on failure null is returned,
		// and passing it to setSSLSocketFactory throws, which the callers' catch blocks absorb.
		try {
			// The trust managers of the JVM's trust store
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return socketFactory;
	}


}
