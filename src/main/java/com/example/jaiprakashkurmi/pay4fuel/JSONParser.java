/*
 * Sends name/value pairs to a server script and returns its reply as a JSONObject. The pairs are
 * URL-encoded in UTF-8 and joined with '&', then written as a form-encoded POST body, or appended
 * after '?' for any other method. The reply is read whole, from the error stream when the status
 * is 400 or above, and parsed. An I/O or parse failure comes back as an object with success 0 and
 * the exception text in details, the same shape the screens read from a normal reply.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    // Scheme, host and port of the web server; every screen's URL starts with it.
    static final String SERVER = System.getProperty("pay4fuel.server", "http://203.0.113.10");

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Both name and value are encoded, so for example name "a b" and value "x&y"
                // become a+b=x%26y, and an '&' inside a value cannot split a pair.
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }

            HttpURLConnection connection;
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }

            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Map<String, Object> failed = new HashMap<String, Object>();
            failed.put("success", 0);
            failed.put("details", e.toString());
            return new JSONObject(failed);
        }
    }
}
