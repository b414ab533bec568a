/*
 * Keeps the logged-in user's session in a private SharedPreferences file named Pay4FuelSession,
 * and offers a network check and the drawer-header filler. createLoginSession writes the login
 * flag and five strings in one commit; the getters read them back with "" when absent, and isLogin
 * defaults to false. logoutUser clears the file, so isLogin turns false and every getter returns
 * its empty default. Every instance opens the same file, so a session written by one screen is
 * seen by the others.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SessionManager {
    private static final String PREF_NAME = "Pay4FuelSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";

    Context context;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String username, String email, String password, String name, String image) {
        // commit() writes synchronously before returning, so a screen started right after login
        // already reads the new values.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_USERNAME, username)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_NAME, name)
                .putString(KEY_IMAGE, image)
                .commit();
    }

    public boolean isLogin() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, "");
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public String getName() {
        return pref.getString(KEY_NAME, "");
    }

    public void logoutUser() {
        // clear() drops every key in the file, not only the ones this class names.
        pref.edit().clear().commit();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // Fills the drawer header with the customer's photo, e-mail and name.
    // The photo is fetched off the UI thread and replaces ic_account_circle once it has loaded.
    public void set_profile(final ImageView customer_dp, TextView customer_email, TextView customer_name) {
        customer_name.setText(getName());
        customer_email.setText(getEmail());
        // The placeholder goes in first, so a pending or failed download leaves it showing rather
        // than an earlier photo.
        customer_dp.setImageResource(R.drawable.ic_account_circle);
        final String image = pref.getString(KEY_IMAGE, "");
        // An empty image value, as after logout, skips the download entirely.
        if (!image.equals("")) {
            new AsyncTask<String, String, Bitmap>() {
                protected Bitmap doInBackground(String... args) {
                    try {
                        // The stored image value is opened directly as a full URL.
                        InputStream in = new URL(image).openStream();
                        Bitmap photo = BitmapFactory.decodeStream(in);
                        in.close();
                        return photo;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // Runs on the UI thread; a null bitmap, from a failed download or data
                // BitmapFactory cannot decode, leaves the placeholder in place.
                protected void onPostExecute(Bitmap photo) {
                    if (photo != null) {
                        customer_dp.setImageBitmap(photo);
                    }
                }
            }.execute();
        }
    }
}
