/*
 * Checks whether the web service described by a WSDataSourceProperty can be reached by opening a
 * plain TCP socket to its host and port; no HTTP request is sent. The property's URL is held
 * Base64-encoded and is decoded before it is parsed. Every failure comes back as a generic
 * Exception with a short message.
 */
package com.raltarex.nam.common.datasources;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * DataSource for a Web Service, described by a {@link WSDataSourceProperty}.
 */
public class WSDataSource {
    /**
     * The property is held by reference, and getUrl reads from it on each call, so later changes
     * to the property are seen here.
     */
    private WSDataSourceProperty dataSourceProperty;

    CloseableHttpClient httpClient = null;
    CloseableHttpResponse response = null;

    public WSDataSource(WSDataSourceProperty dataSourceProperty){
        this.dataSourceProperty = dataSourceProperty;
    }
    private void initialize() throws IOException{
        dataSourceProperty.getUrl();
    }
    public WSDataSourceProperty getDataSourceProperty(){
        return dataSourceProperty;
    }

    public String getUrl(){
        return dataSourceProperty.getUrl();
    }

    public void getConnection() throws IOException {
    }

    public void shutDown(){
    }

    /**
     * For Host Availability check
     * @return
     * @throws Exception
     */
    public boolean hostAvailabilityCheck() throws Exception {
        String dsUrl;
        String dsHost;
        URL dsJavaNetURL;
        int dsPort;
        String dsProtocol;
        Base64.Decoder decoder = Base64.getDecoder();
        // The socket is created outside the try block so that finally can close it on every path,
        // including failures.
        Socket socket = new Socket();
        boolean dsSocketConnectSuccess = false;
        InetSocketAddress dsInetAddr;
        try {
            // If the stored text is not valid Base64, decode throws IllegalArgumentException, and
            // the last catch rewraps it with its message.
            dsUrl = new String(decoder.decode(dataSourceProperty.getUrl()),"UTF-8");
            if(dsUrl.isEmpty()) throw new Exception(" Empty URL is Not Valid.");
            // Convert the configured URL to java.net.URL
            dsJavaNetURL = new URL(dsUrl);
            dsHost = dsJavaNetURL.getHost();
            dsPort = dsJavaNetURL.getPort();
            dsProtocol = dsJavaNetURL.getProtocol();
            if(dsHost.isEmpty()) throw new Exception("Host Name is empty.");
            if(dsPort == 0) throw new Exception("Port number 0 is Invalid.");
            if(dsPort == -1){
                if(dsProtocol.equalsIgnoreCase("https")){
                    dsPort = 443;
                } else if (dsProtocol.equalsIgnoreCase("http")){
                    dsPort = 80;
                }
            }
            System.out.println("Socket connection details: url: "+dsJavaNetURL+" port: "+dsPort+" host: "+dsHost);
            dsInetAddr = new InetSocketAddress(dsHost,dsPort);

            // Waits at most 10000 ms. The call either completes the connection or throws; a
            // timeout throws SocketTimeoutException.
            socket.connect(dsInetAddr,10000);

            if(socket.isConnected()){
                dsSocketConnectSuccess = true;
            }
            return dsSocketConnectSuccess;
        } catch (UnsupportedEncodingException e) {
            throw new Exception("Not Valid URL Encoding.");
        } catch (MalformedURLException e) {
            throw new Exception("URL could not be parsed.");
        } catch (UnknownHostException e) {
            throw new Exception("Unknown Host");
        } catch (SocketTimeoutException e) {
            throw new Exception("Socket connect timed out");
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            // Runs whether connect succeeded or threw. An IOException raised by close itself
            // propagates to the caller.
            socket.close();
        }
    }
}
