/*
 * Sends a request body as an HTTP POST to one shared host URL and returns the reply, either read
 * fully into a string or as the open response stream. A single static instance holds the URL and a
 * timeout, used for both connecting and reading. getInstance(url) creates that instance on the
 * first call and afterwards only repoints it, so everyone sharing it sees the last URL set. Both
 * request methods build the connection the same way: encode the body with the platform default
 * charset, set a text/xml content type and an explicit length, write the body, then read the
 * reply. Any failure is logged and becomes a null return.
 */
package com.ralreno.oncon.update.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnection implements HttpApi {

    /**
     * Null until setHost is called, and each request method checks it before opening anything.
     */
    private String urlString = null;//地址	
    /**
     * Milliseconds, applied as both the connect timeout and the read timeout of every request.
     */
    private int timeout = 3000;//连接超时

    /**
     * Shared through the static getInstance methods; after clearInstance the next getInstance(url)
     * builds a fresh one.
     */
    private static HttpConnection instance;
    
    private HttpConnection(String url){
        setHost(url);
    }
    /**
     * Posts params and returns the whole reply with its line breaks removed, because readLine
     * strips them and the lines are appended back to back; a reply of lines "a" and "b" comes back
     * as "ab".
     */
    @Override
    public String getString(String params) {
        HttpURLConnection uc = null;
        BufferedReader in = null;
        try {
            // The bare Exception goes straight to the generic catch below, so a missing host is
            // logged and the method returns null.
            if(urlString ==null) {throw new Exception();}
            byte[] out= params.getBytes();//转化为byte
            URL url = new URL(urlString);
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(timeout);
            uc.setReadTimeout(timeout);
            uc.setDoOutput(true);
            uc.setRequestMethod("POST");//设置POST模型
            uc.setRequestProperty("Content-Type", "text/xml");//xml格式
            // The length is the byte count of the encoded body, not its character count, so
            // multi-byte characters are sized correctly.
            uc.setRequestProperty("Content-length", String.valueOf(out.length));
            uc.connect();
            DataOutputStream dot = new DataOutputStream(uc.getOutputStream());//往服务器发送
            dot.write(out);//写入
            dot.flush();
            // The body is written and closed before getInputStream, which is where the reply is
            // first read.
            dot.close();
            in = new BufferedReader(new InputStreamReader(uc.getInputStream()), 8192);//读取缓存
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            return response.toString();
        } catch (MalformedURLException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }catch(Exception e){
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("com.ralreno.chewutong", e.getMessage(), e);
                }
            }
            if(uc != null) {
                uc.disconnect();
            }
        }
        return null;
    }
    @Override
    public void setHost(String url) {
        urlString = url;
        
    }
    @Override
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }
    /**
     * Sends the same request as getString but returns the live response stream unread. On success
     * the connection stays open and the caller owns the stream. Unlike getString, this method is
     * synchronized.
     */
    @Override
    public synchronized InputStream getInputStream(String params)  {
        HttpURLConnection uc = null;
        try {
            if(urlString ==null) {throw new Exception();}
            byte[] out= params.getBytes();//转化为byte
            URL url = new URL(urlString);
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(timeout);
            uc.setReadTimeout(timeout);
            uc.setDoOutput(true);
            uc.setRequestMethod("POST");//设置POST模型
            uc.setRequestProperty("Content-Type", "text/xml");//xml格式
            uc.setRequestProperty("Content-length", String.valueOf(out.length));
            uc.connect();
            DataOutputStream dot = new DataOutputStream(uc.getOutputStream());//往服务器发送
            dot.write(out);//写入
            dot.flush();
            dot.close();
            return uc.getInputStream();
        } catch (MalformedURLException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }catch(Exception e){
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        // Reached only after an exception, because the success path has already returned inside
        // the try.
        if(uc != null) {
            uc.disconnect();
        }
        return null;
    }
    /**
     * A later call with a different url changes the host for every holder of the shared instance.
     */
    public static HttpConnection getInstance(String url) {
        if (instance == null) {
            instance = new HttpConnection(url);
        } else {
            instance.setHost(url);            
        }
        return instance;
    }
    public static void clearInstance() {
        if (instance != null) {            
            instance = null;
        }
    }
    /**
     * Returns null until getInstance(url) has run, and again after clearInstance.
     */
    public static HttpConnection getInstance() {
        return instance;
    }
}
