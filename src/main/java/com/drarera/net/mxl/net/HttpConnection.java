/*
 * Wraps a single URL and opens HttpURLConnection objects on it with a 30-second connect timeout
 * and a 60-second read timeout. The URL is fixed at construction, optionally with a query string
 * appended. One of the open methods must run before closeConnection. closeConnection disconnects
 * and clears both the connection and the URL, so an instance serves only one request.
 */
package com.drarera.net.mxl.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpConnection {

    protected URL url;
    protected HttpURLConnection urlConnection = null;

    /**
     * Both timeouts are in milliseconds.
     */
    private int TIMEOUT_VALUE = 30000;
    private int READ_TIMEOUT_VALUE = 60000;

    public HttpConnection(String url) {
        try {
            // A malformed string leaves url null.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            // Error: Failed to resolve URL
        }
    }

    public HttpConnection(String url, String params) {
        try {
            // params is appended after the question mark exactly as given, so it must already be
            // URL-encoded, for example "a=1&b=2".
            this.url = new URL(url + "?" + params);
        } catch (MalformedURLException e) {
            // Error: Failed to resolve URL
        }
    }

    public HttpURLConnection openConnection() throws IOException, SocketTimeoutException {
        try {
            // This only creates the connection object; the actual connect happens, and the
            // timeouts set next apply, when the caller connects or reads.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(READ_TIMEOUT_VALUE);
            return urlConnection;
        } catch (IOException e) {
            // Error: Failed to open connection
            throw new IOException(e);
        }
    }

    public HttpURLConnection openConnectionGet(String params) throws IOException, SocketTimeoutException {
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(READ_TIMEOUT_VALUE);
            return urlConnection;
        } catch (IOException e) {
            // Error: Failed to open connection
            throw new IOException(e);
        }
    }

    public HttpURLConnection openConnectionPost(int length) throws IOException, SocketTimeoutException {
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // The caller must write exactly length bytes of form-encoded body to the output
            // stream.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(length));
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(READ_TIMEOUT_VALUE);
            return urlConnection;
        } catch (IOException e) {
            // Error: Failed to open connection
            throw new IOException(e);
        }
    }

    public void closeConnection() {
        urlConnection.disconnect();
        urlConnection = null;
        url = null;
    }
}
