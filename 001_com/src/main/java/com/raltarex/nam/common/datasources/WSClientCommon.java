package com.raltarex.nam.common.datasources;

import com.raltarex.nam.common.util.virtualAttributes.AttributeQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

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
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * This class was developed to do Rest API/HTTP client Communication.
 * This class will do:
 * GET request call
 * Get Request and Response Data
 * Set Request Headers & Body
 */
public class WSClientCommon {
    private final static Logger logger = Logger.getLogger(WSClientCommon.class.getName());

    Map<String, Object> responseResults = new HashMap<String, Object>();

    public static SSLConnectionSocketFactory getSSLConnectionSocketFactory(){
        SSLContextBuilder builder = new SSLContextBuilder();
        SSLConnectionSocketFactory sslsf = null;
        try {
            builder.loadTrustMaterial(null, new TrustStrategy() {
                @Override
                public boolean isTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    return true;
                }
            }).useTLS();

            sslsf = new SSLConnectionSocketFactory(builder.build(), new X509HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }

                @Override
                public void verify(String s, SSLSocket sslSocket) throws IOException {

                }

                @Override
                public void verify(String s, X509Certificate x509Certificate) throws SSLException {

                }

                @Override
                public void verify(String s, String[] strs, String[] strs1) throws SSLException {

                }
            });
        }catch(NoSuchAlgorithmException ex){
            logger.severe(ex.getMessage());
        }catch(KeyManagementException ex) {
            logger.severe(ex.getMessage());
        }catch(KeyStoreException ex){
            logger.severe(ex.getMessage());
        }
        return sslsf;
    }

    /**
     * Get call to web service
     * @param url
     * @param encodedQueryParams
     * @param data
     * @param headers
     * @param timeout
     * @param encodedAuthorizationVal
     * @param sslConnectionSocketFactory
     * @param isOverrideHostNameVerifier
     * @return
     * @throws IllegalArgumentException
     * @throws Exception
     */
    public Map<String, Object> getResponse(URL url, List<NameValuePair> encodedQueryParams, String data, List<AttributeQuery.HeaderParam> headers, int timeout,
                                           String encodedAuthorizationVal, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception{

        //URI Creation
        try {
            URIBuilder uriB = new URIBuilder().setScheme(url.getProtocol()).setHost(url.getHost()).setPort(url.getPort()).setPath(url.getPath());
            if (!encodedQueryParams.isEmpty()) {
                uriB.setParameters(encodedQueryParams);
            }
            URI uri = uriB.build();

            HttpGet request = new HttpGet(uri.toString());

            if(logger.isLoggable(Level.INFO)){
                logger.info(String.format("GET: %s",request.getURI()));
            }

            //Setting Headers from the List<HeaderParam>
            if(headers!=null && !headers.isEmpty()){
                boolean authHeaderAdded = false;
                for (AttributeQuery.HeaderParam header : headers) {
                    if (header != null && !header.getHeaderName().isEmpty()) {
                        if ((!"".equals(encodedAuthorizationVal)) && ("AUTHORIZATION".equalsIgnoreCase(header.getHeaderName()))) {
                            request.addHeader(header.getHeaderName(), encodedAuthorizationVal);
                            authHeaderAdded = true;
                            continue;
                        }
                        request.addHeader(header.getHeaderName(), header.getHeaderValue());
                    }
                }
                if (!authHeaderAdded && !encodedAuthorizationVal.trim().isEmpty()){
                    request.addHeader("Authorization", encodedAuthorizationVal);
                }
            }
            readRequestHeaders(request);
            return makeResponse(request, null, timeout, false, sslConnectionSocketFactory, isOverrideHostNameVerifier);

        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Exception while executing Request URL. " + e.getMessage());
        } catch (Exception e){
            throw new Exception("Exception while executing Request. " + e.getMessage());
        }
    }

    /**
     * Post call to web services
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
     * @throws IllegalArgumentException
     * @throws Exception
     */
    public Map<String,Object> postResponse(URL url, List<NameValuePair> encodedQueryParams, String data,List<AttributeQuery.HeaderParam> headers, int timeout,
                                           String encodedAuthorizationVal, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception{
    try{
        URIBuilder uriB = new URIBuilder().setScheme(url.getProtocol()).setHost(url.getHost()).setPort(url.getPort()).setPath(url.getPath());
        if (!encodedQueryParams.isEmpty()) {
            uriB.setParameters(encodedQueryParams);
        }
        URI uri = uriB.build();

        HttpPost request = new HttpPost(uri);

        //Setting Headers from the List<HeaderParam>
        if(headers!=null && !headers.isEmpty()){
            boolean authHeaderAdded = false;
            for (AttributeQuery.HeaderParam header : headers) {
                if (header != null && !header.getHeaderName().isEmpty()) {
                    if (!"".equals(encodedAuthorizationVal) && "AUTHORIZATION".equalsIgnoreCase(header.getHeaderName())) {
                        request.addHeader(header.getHeaderName(), encodedAuthorizationVal);
                        authHeaderAdded = true;
                        continue;
                    }
                    request.addHeader(header.getHeaderName(), header.getHeaderValue());
                }
            }
            if (!authHeaderAdded && !encodedAuthorizationVal.trim().isEmpty()){
                request.addHeader("Authorization", encodedAuthorizationVal);
            }
        }

        if(logger.isLoggable(Level.INFO)){
            logger.info(String.format("POST: %s",request.getURI()));
        }
        readRequestHeaders(request);
        return makeResponse(request, data, timeout, false, sslConnectionSocketFactory, isOverrideHostNameVerifier);

    } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Exception while executing Request URL. " + e.getMessage());
    } catch (Exception e){
        throw new Exception(e.getMessage());
    }
    }

    private static boolean makeResponse(HttpUriRequest request) {

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        boolean resVal = false;

        try{
            httpClient = HttpClients.custom().setSSLSocketFactory(getSSLConnectionSocketFactory()).build();

            response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            response.getEntity().getContent();
            if(responseCode==200) {
                resVal= true;
            } else{
                resVal=false;
            }
        } catch (MalformedURLException ex){
            resVal = false;
            logger.severe(ex.getMessage());
        } catch (IOException ex){
            resVal = false;
            logger.severe(ex.getMessage());
        } catch (Exception ex){
            resVal = false;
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
        return resVal;
    }

    private Map<String, Object> makeResponse(HttpUriRequest request, String data, int timeout,boolean isRecursion, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception {
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        responseResults.put("requestURL", request.getURI());

        try {
            if(logger.isLoggable(Level.INFO)) {
                logger.info("Pass IDP Trust root to get stored Certificates details: "+ (!isOverrideHostNameVerifier) );
            }
            if(isOverrideHostNameVerifier){
                httpClient = HttpClients.custom().setDefaultRequestConfig(config).setSSLSocketFactory(getSSLConnectionSocketFactory()).build();
            } else {
                httpClient = HttpClients.custom().setDefaultRequestConfig(config).setSSLSocketFactory(sslConnectionSocketFactory).build();
            }

            if (data != null) {
                HttpEntity entity = new StringEntity(data, "application/json", "UTF-8");
                if (request instanceof HttpPost) {
                    ((HttpPost) request).setEntity(entity);
                    responseResults.put("requestBody", data);
                    if(logger.isLoggable(Level.INFO)) {
                        logger.info("Body Content appended to Request Entity.");
                    }
                }
            } else{
                responseResults.put("requestBody","");
            }
            response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            String reasonPhrase = response.getStatusLine().getReasonPhrase();

            if(logger.isLoggable(Level.INFO)) {
                logger.info("Web Service call executed. Status Code: "+statusCode+(reasonPhrase.trim().isEmpty()?"":" - "+reasonPhrase));
            }

            responseResults.put("statusCode", statusCode);
            responseResults.put("reasonPhrase", reasonPhrase);
            InputStream is = response.getEntity().getContent();
            readResponse(is, statusCode);
            readResponseHeaders(response);
        } catch (MalformedURLException ex){
            logger.severe(ex.getMessage());
            throw new MalformedURLException(ex.getMessage());
        } catch (SSLHandshakeException ex){
            logger.severe(ex.getMessage());
            throw new SSLHandshakeException(ex.getMessage());
        } catch (IOException ex){
            logger.severe(ex.getMessage());
            throw new IOException(ex.getMessage());
        } catch (Exception ex){
            logger.severe(ex.getMessage());
            throw new Exception(ex.getMessage());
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
        return responseResults;
    }

    private void readRequestHeaders(HttpUriRequest request){
        try {
            StringBuilder reqHeaders = new StringBuilder();
            boolean separatorFlag = false;
            for (Header header : request.getAllHeaders()) {
                if(separatorFlag){
                    reqHeaders.append("@#@");
                }
                reqHeaders.append(header.getName());
                reqHeaders.append(":");
                reqHeaders.append(header.getValue());
                separatorFlag = true;
            }
            responseResults.put("requestHeaders", reqHeaders.toString());
        } catch (Exception ex){
            logger.severe(ex.getMessage());
        }
    }

    private String readResponse(InputStream is, int statusCode) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();

            //Storing the all the response
            responseResults.put("Response_As_Is", sb.toString());

            if(logger.isLoggable(Level.INFO) && statusCode!=200) {
                logger.info("Response Content: " + sb);
            } else if(logger.isLoggable(Level.INFO) && statusCode==200){
                logger.info("Response Content: Received.");
            }
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        return sb.toString();
    }

    private void readResponseHeaders(CloseableHttpResponse response){
        Map<String, String> resHeaders = new HashMap<>();
        for (Header header : response.getAllHeaders()) {
            resHeaders.put(header.getName(),header.getValue());
        }
        if(logger.isLoggable(Level.INFO)) {
            logger.info("Response Headers: Received. Headers length: "+resHeaders.size());
        }
        responseResults.put("responseHeaders", resHeaders);
    }
}
