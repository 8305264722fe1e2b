/*
 * Sends form-encoded POSTs and reads the reply as UTF-8 text. Both httpPost variants run the same
 * private post, which throws on any connection error or non-200 status. They differ only in how a
 * failure is reported, as null or as a fixed marker string, and the variant taking a Context first
 * checks for an active network. encode prepares values for the body, and stateCode pulls the
 * status code out of a JSON reply.
 */
package net.bratezo.assist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form POSTs to the app server.
 */
public class NetworkHandler {
    /**
     * In ms, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    /** Returns the body, or null on any failure. */
    public static String httpPost(String url, String params) {
        try {
            return post(url, params);
        } catch (IOException e) {
            LogUtil.eLog("httpPost " + url + ": " + e);
            return null;
        }
    }

    /**
     * Returns the body, or NET_NOT_AVAILABEL without a network, NET_TIMEOUT on a timeout and
     * NET_ERR on any other failure.
     */
    public static String httpPost(String url, String params, Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Checked before any connection is opened, so no request is attempted while offline.
        if (info == null || !info.isConnected()) {
            return "NET_NOT_AVAILABEL";
        }
        try {
            return post(url, params);
        } catch (SocketTimeoutException e) {
            return "NET_TIMEOUT";
        } catch (IOException e) {
            LogUtil.eLog("httpPost " + url + ": " + e);
            return "NET_ERR";
        }
    }

    /** A value for a form body, URL-encoded in UTF-8 so that &, = and + stay inside it. */
    public static String encode(String value) {
        try {
            // e.g. "a&b c" becomes "a%26b+c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply's state.code, or null for no reply or one not JSON holding it, e.g. an error page. */
    public static Integer stateCode(String reply) {
        try {
            JSONObject json = JSON.parseObject(reply);
            JSONObject state = json == null ? null : json.getJSONObject("state");
            // e.g. {"state":{"code":0}} gives 0, and a reply without state gives null.
            return state == null ? null : state.getInteger("code");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * params is sent as it is, so callers join pairs like "a=1&b=2" and pass each value through
     * encode first.
     */
    private static String post(String url, String params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status becomes an IOException, so callers handle it like a network
                // failure.
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the non-200 throw.
            conn.disconnect();
        }
    }
}
