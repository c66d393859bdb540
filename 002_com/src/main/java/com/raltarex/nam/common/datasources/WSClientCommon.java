/*
 * Sends GET or POST requests with Apache HttpClient and collects request and response details into
 * a map that is returned to the caller. getResponse and postResponse build the URI and headers,
 * then hand the request to the instance makeResponse. That method picks the TLS socket factory,
 * applies timeouts, attaches a JSON body for POST, executes the request and fills the map through
 * readResponse and readResponseHeaders. setHandler and closeHandler open and close a
 * java.util.logging file handler around groups of log calls, sharing the fh field and a static
 * logger.
 */
package com.raltarex.nam.common.datasources;

import com.raltarex.nam.common.util.virtualAttributes.AttributeQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class WSClientCommon {

    private Handler fh = null;
    private static final Logger logger = Logger.getLogger(WSClientCommon.class.getName());

    /**
     * Keys written are requestURL, requestBody, requestHeaders, statusCode, reasonPhrase,
     * Response_As_Is and responseHeaders; nothing is removed, so one instance returns the same map
     * on every call, with earlier values kept until overwritten.
     */
    Map<String, Object> responseResults = new HashMap<String, Object>();

    public WSClientCommon() {
        setHandler();
    }

    // SSL Trust of the JVM's trust store, with host name verification
    public static SSLConnectionSocketFactory getSSLConnectionSocketFactory() {
        SSLContextBuilder builder = new SSLContextBuilder();
        SSLConnectionSocketFactory sslsf = null;
        try {

            // A null key store makes the builder use the JVM's default trust managers; no client
            // key material is loaded.
            builder.loadTrustMaterial((KeyStore) null).useTLS();

            sslsf = new SSLConnectionSocketFactory(builder.build());

        } catch (NoSuchAlgorithmException ex) {
            logger.severe(ex.getMessage());
        } catch (KeyManagementException ex) {
            logger.severe(ex.getMessage());
        } catch (KeyStoreException ex) {
            logger.severe(ex.getMessage());
        }
        // Failures are only logged, so the caller gets null rather than an exception.
        return sslsf;
    }

    /**
     *
     * @param url
     * @param encodedQueryParams
     * @param data
     * @param headers
     * @param timeout
     * @param encodedAuthorizationVal
     * @param sslConnectionSocketFactory
     * @param isOverrideHostNameVerifier
     * @return
     * @throws Exception
     */
    public Map<String, Object> getResponse(URL url, List<NameValuePair> encodedQueryParams, String data, final List<AttributeQuery.HeaderParam> headers, final int timeout, final String encodedAuthorizationVal, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception {
        try {
            // Only the scheme, host, port and path are copied, so any query string, fragment or
            // user info in url is dropped; getPort gives -1 when no port is set, and URIBuilder
            // then leaves the port out.
            URIBuilder uriB = new URIBuilder().setScheme(url.getProtocol()).setHost(url.getHost()).setPort(url.getPort()).setPath(url.getPath());
            // encodedQueryParams must not be null; a non-empty list becomes the query string.
            if (!encodedQueryParams.isEmpty()) {
                uriB.setParameters(encodedQueryParams);
            }

            URI uri = uriB.build();
            HttpGet request = new HttpGet(uri.toString());

            if (logger.isLoggable(Level.INFO)) {
                logger.info(String.format("GET: %s", request.getURI()));
            }

            // On a second call through the same instance fh is already null, because the previous
            // call closed it, so the GET line above reaches only the parent handlers.
            closeHandler();

            boolean authHeaderAdded = false;
            // A listed header named Authorization in any case gets encodedAuthorizationVal instead
            // of its own value unless that value is the empty string. For example, Accept: json
            // and authorization: x with Basic abc yield Accept: json and authorization: Basic abc,
            // and nothing more is added below.
            if (headers != null && !headers.isEmpty()) {
                for (AttributeQuery.HeaderParam header : headers) {
                    if (header != null && !header.getHeaderName().isEmpty()) {
                        if (!"".equals(encodedAuthorizationVal) && "AUTHORIZATION".equalsIgnoreCase(header.getHeaderName())) {
                            request.addHeader(header.getHeaderName(), encodedAuthorizationVal);
                            authHeaderAdded = true;
                        } else {
                            request.addHeader(header.getHeaderName(), header.getHeaderValue());
                        }
                    }
                }
            }
                // Adds Authorization only when no listed header took the encoded value and that
                // value is not blank. encodedAuthorizationVal must not be null, since trim would
                // throw and the failure is rewrapped below.
                if (!authHeaderAdded) {
                    if (!encodedAuthorizationVal.trim().isEmpty()) {
                        request.addHeader("Authorization", encodedAuthorizationVal);
                    }

                }

            readRequestHeaders(request);
            // A null body is passed, so data has no effect on a GET.
            return makeResponse(request, null, timeout, false, sslConnectionSocketFactory, isOverrideHostNameVerifier);
        } catch (IllegalArgumentException e) {
            // The IllegalArgumentException type is kept with a prefix. Any other failure,
            // including SSLHandshakeException or IOException from makeResponse, becomes a plain
            // Exception carrying only the message.
            throw new IllegalArgumentException("Exception while executing Request URL. " + e.getMessage());
        } catch (Exception e) {
            throw new Exception("Exception while executing Request. " + e.getMessage());
        }
    }

    /**
     *
     * @param url
     * @param encodedQueryParams
     * @param data
     * @param headers
     * @param timeout
     * @param encodedAuthorizationVal
     * @param sslConnectionSocketFactory
     * @param isOverrideHostNameVerifier
     * @return
     * @throws Exception
     *
     */
    public Map<String, Object> postResponse(URL url, List<NameValuePair> encodedQueryParams, String data, final List<AttributeQuery.HeaderParam> headers, final int timeout, final String encodedAuthorizationVal, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception {
        try {
            URIBuilder uriB = new URIBuilder().setScheme(url.getProtocol()).setHost(url.getHost()).setPort(url.getPort()).setPath(url.getPath());
            if (!encodedQueryParams.isEmpty()) {
                uriB.setParameters(encodedQueryParams);
            }

            URI uri = uriB.build();
            HttpPost request = new HttpPost(uri);
            boolean authHeaderAdded = false;
            if (headers != null && !headers.isEmpty()) {
                for (AttributeQuery.HeaderParam header : headers) {
                    if (header != null && !header.getHeaderName().isEmpty()) {
                        if (!"".equals(encodedAuthorizationVal) && "AUTHORIZATION".equalsIgnoreCase(header.getHeaderName())) {
                            request.addHeader(header.getHeaderName(), encodedAuthorizationVal);
                            authHeaderAdded = true;
                        } else {
                            request.addHeader(header.getHeaderName(), header.getHeaderValue());
                        }
                    }
                }
            }
                if (!authHeaderAdded) {
                    if (!encodedAuthorizationVal.trim().isEmpty()) {
                        request.addHeader("Authorization", encodedAuthorizationVal);
                    }

                }

            if (logger.isLoggable(Level.INFO)) {
                logger.info(String.format("POST: %s", request.getURI()));
            }
            readRequestHeaders(request);
            // Unlike getResponse, the handler is closed only after the POST line is logged and the
            // request headers are read.
            closeHandler();
            return makeResponse(request, data, timeout, false, sslConnectionSocketFactory, isOverrideHostNameVerifier);

        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Exception while executing Request URL. " + e.getMessage());
        } catch (Exception e) {
            // No prefix is added here, and the original type and cause are not kept.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns true only for status 200. It uses the JVM-trust factory with no timeouts, never
     * reads the body, and logs any failure, returning false; a response without an entity also
     * ends in the generic catch.
     */
    private static boolean makeResponse(HttpUriRequest request) {

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {

            httpClient = HttpClients.custom().setSSLSocketFactory(getSSLConnectionSocketFactory()).build();

            response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            response.getEntity().getContent();
            if (responseCode == 200) {
                return true;
            }

        } catch (MalformedURLException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (Exception ex) {
            logger.severe(ex.getMessage());
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException ex) {
                logger.severe(ex.getMessage());
            }
        }
        return false;
    }

    private Map<String, Object> makeResponse(HttpUriRequest request, String data, int timeout, boolean isRecursion, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception {

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        setHandler();

        // The same value in milliseconds bounds connecting, leasing a pooled connection and
        // waiting for data; HttpClient treats 0 as no limit.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
        responseResults.put("requestURL", request.getURI());
        try {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Pass IDP Trust root to get stored Certificates details: " + !isOverrideHostNameVerifier);
            }

            // When the flag is true, the caller's factory is ignored and the JVM-trust factory is
            // used.
            if (isOverrideHostNameVerifier) {
                httpClient = HttpClients.custom().setDefaultRequestConfig(config).setSSLSocketFactory(getSSLConnectionSocketFactory()).build();
            } else {
                httpClient = HttpClients.custom().setDefaultRequestConfig(config).setSSLSocketFactory(sslConnectionSocketFactory).build();
            }

            // A body is attached only to an HttpPost. For any other request with non-null data,
            // nothing is attached and requestBody keeps whatever an earlier call stored.
            if (data != null) {
                HttpEntity entity = new StringEntity(data, "application/json", "UTF-8");

                if (request instanceof HttpPost) {
                    ((HttpPost) request).setEntity(entity);
                    responseResults.put("requestBody", data);
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("Body Content appended to Request Entity.");
                    }
                }
            } else {
                responseResults.put("requestBody", "");
            }

            response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            String reasonPhrase = response.getStatusLine().getReasonPhrase();

            if (logger.isLoggable(Level.INFO)) {
                logger.info("Web Service call executed. " + "Status Code: " + statusCode + (reasonPhrase.trim().isEmpty() ? "" : " - " + reasonPhrase));
            }

            responseResults.put("statusCode", statusCode);
            responseResults.put("reasonPhrase", reasonPhrase);
            // The handler is reopened by readResponse and readResponseHeaders, and each closes it
            // again.
            closeHandler();
            // readResponse closes this stream; its returned string is dropped because the body is
            // already in the map.
            InputStream is = response.getEntity().getContent();
            readResponse(is, statusCode);
            readResponseHeaders(response);

        } catch (MalformedURLException ex) {
            setHandler();
            logger.severe(ex.getMessage());
            closeHandler();
            throw new MalformedURLException(ex.getMessage());
        } catch (SSLHandshakeException ex) {
            setHandler();
            logger.severe(ex.getMessage());
            closeHandler();
            throw new SSLHandshakeException(ex.getMessage());
        } catch (IOException ex) {
            setHandler();
            logger.severe(ex.getMessage());
            closeHandler();
            throw new IOException(ex.getMessage());
        } catch (Exception ex) {
            setHandler();
            logger.severe(ex.getMessage());
            closeHandler();
            throw new Exception(ex.getMessage());
        }
        finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException ex) {
                logger.severe(ex.getMessage());
            }
        }
        return responseResults;
    }

    private void readRequestHeaders(HttpUriRequest request) {
        try {
            StringBuilder reqHeaders = new StringBuilder();
            boolean separatorFlag = false;
            for (Header header : request.getAllHeaders()) {
                if (separatorFlag) {
                    reqHeaders.append("@#@");
                }
                reqHeaders.append(header.getName()).append(":").append(header.getValue());
                separatorFlag = true;
            }
            responseResults.put("requestHeaders", reqHeaders.toString());
        } catch (Exception ex) {
            setHandler();
            logger.severe(ex.getMessage());
            closeHandler();
        }

    }

    /**
     * readLine drops line terminators, so a body of a, newline, b is stored as ab. The full body
     * is logged only for a status other than 200. On IOException the handler stays open here and
     * makeResponse's catch closes it.
     */
    private String readResponse(InputStream is, int statusCode) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        setHandler();
        try {
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();

            responseResults.put("Response_As_Is", sb.toString());

            if (logger.isLoggable(Level.INFO) && statusCode != 200) {
                logger.info("Response Content: " + sb);
            } else if (logger.isLoggable(Level.INFO) && statusCode == 200) {
                logger.info("Response Content: " + "Received.");
            }
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
            throw ex;
        }
        closeHandler();
        return sb.toString();
    }

    /**
     * Names are HashMap keys, so for a repeated header such as two Set-Cookie lines only the last
     * value is kept, and lookups are case-sensitive.
     */
    private void readResponseHeaders(CloseableHttpResponse response) {
        Map<String, String> resHeaders = new HashMap<String, String>();
        setHandler();
        for (Header header : response.getAllHeaders()) {
            resHeaders.put(header.getName(), header.getValue());
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info("Response Headers: " + "Received. Headers length: " + resHeaders.size());
        }

        responseResults.put("responseHeaders", resHeaders);
        closeHandler();

    }

    /**
     * fh is nulled even when closing fails, so setHandler can open a new handler later.
     */
    private void closeHandler() {

        if (fh != null) {
            try {
                fh.close();
                logger.removeHandler(fh);
                fh = null;

            } catch (Exception e) {
                e.getMessage();
                fh = null;

            }
        }
    }

    /**
     * Acts only when os.name contains windows in any case and no handler is open; otherwise
     * records go to the parent handlers alone.
     */
    private void setHandler() {

        try {
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 && fh == null) {

                String pathname = "C:\\Program Files\\Novell\\Tomcat\\logs\\stdout.log";
                // The second argument opens the file in append mode, so earlier content is kept.
                fh = new FileHandler(pathname, true);
                SimpleFormatter formatter = new SimpleFormatter();
                fh.setFormatter(formatter);
                // The handler joins the static logger shared by every instance, and records still
                // also go to the parent handlers.
                logger.addHandler(fh);
                logger.setUseParentHandlers(true);

            }
        } catch (IOException e) {
            // On failure fh stays null and logging continues without the file.
            e.printStackTrace();
        }
    }

}
