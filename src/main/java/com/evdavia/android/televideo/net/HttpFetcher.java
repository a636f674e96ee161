/*
 * Downloads a URL on a new thread and reports back through a Handler. execute stores the URL and
 * handler, then starts a thread running run. run calls download and sends one message whose obj is
 * either the body bytes or the thrown exception. The instance keeps the last Last-Modified header
 * and body between calls. A later fetch on the same object then sends a conditional request, and a
 * not-modified reply hands back the earlier bytes.
 */
package com.evdavia.android.televideo.net;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetch a web page.
 */
public final class HttpFetcher implements Runnable {
    
    
    private Handler handler = null;
    private String url = null;
    /**
     * Used for both the connect and the read timeout.
     */
    private int timeoutMillis = 10000;
    private boolean started = false;
    private String postData = null;
    private String lastModified = null;
    /**
     * Body of the previous request on this instance. A not-modified answer hands it on again.
     */
    private byte[] lastBody = null;
    
    
    /**
     * Clears postData, so every request started here is a GET; returns this so the caller can keep
     * the instance and its cached validator and body.
     */
    public final HttpFetcher execute(String url, Handler handler) {
        this.url = url;
        this.postData = null;
        this.handler = handler;
        
        new Thread(this).start();
        
        return this;
    }
    
    
    @Override
    public final void run() {
        // Obtaining from the handler binds the message to it, so sendMessage delivers on that
        // handler's thread.
        Message response = Message.obtain(handler);
        
        try {
            response.obj = download();
        } catch (Exception e) {
            // Failures arrive in the same field, so the receiver must check whether obj is an
            // Exception or a byte array.
            response.obj = e;
        }
        
        handler.sendMessage(response);
    }
    
    
    private byte[] download() throws Exception {
        URL locator;
        BufferedInputStream downloadStream;
        HttpURLConnection connection = null;
        byte[] buffer = new byte[512];
        ByteArrayOutputStream baos;
        byte[] ret = null;
        Exception error = null;
        
        try {
            locator = new URL(url);
            connection = (HttpURLConnection)locator.openConnection();
            connection.setDoInput(true);
            
            if (this.postData == null) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body length need not
                // be known in advance.
                connection.setChunkedStreamingMode(0);
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes());
                out.flush();
                out.close();
            }
            
            // set http headers
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
        
            // getResponseCode sends the request. A 304 returns the cached body, which is null if
            // nothing was cached on this instance yet.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return lastBody;
            }
            // Stored as sent for the next If-Modified-Since; null when the server omits it, which
            // stops conditional requests.
            lastModified = connection.getHeaderField("last-modified");
            
            downloadStream = new BufferedInputStream(connection.getInputStream());
            baos = new ByteArrayOutputStream();
            
            int len;
            while ((len = downloadStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            
            // Caches the body for reuse after a later not-modified answer.
            ret = lastBody = baos.toByteArray();
            
            baos.close();
            downloadStream.close();
        } catch (Exception e) {
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        // Rethrown only after the finally block has disconnected, so the connection is released on
        // failure too.
        if (error != null) {
            throw error;
        }
        
        return ret;
    }
}
