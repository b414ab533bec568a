/*
 * Account creation screen. The signup button runs SignupClass, which reads the name, username,
 * email, mobile and password fields on the background thread and posts them to signup.php through
 * JSONParser. The server's details text is shown as a toast, and on success 1 the login screen
 * opens and this one finishes; no session is stored, so the new customer logs in as a separate
 * step.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {

    private static final String SUCCESS = "success";
    private static final String server_url = JSONParser.SERVER + "/Apps/signup.php";
    EditText name, username, email, mobile, password;
    Button signup;
    ProgressDialog progressDialog;
    SessionManager sessionManager;

    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        sessionManager = new SessionManager(getApplicationContext());
        // Unlike the logged-in screens, only the network is checked here, since signing up needs
        // no session.
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(Signup.this, Offline.class));
            finish();
        }

        name = findViewById(R.id.name);
        username = findViewById(R.id.username);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);

        signup = findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SignupClass().execute();
            }
        });
    }

    /**
     * Each click starts a new task, because an AsyncTask instance can be executed only once.
     */
    class SignupClass extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Signup.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", name.getText().toString()));
            params.add(new BasicNameValuePair("username", username.getText().toString()));
            params.add(new BasicNameValuePair("email", email.getText().toString()));
            params.add(new BasicNameValuePair("mobile", mobile.getText().toString()));
            params.add(new BasicNameValuePair("password", password.getText().toString()));

            // A failed request returns success 0 with the exception text as details, so network
            // errors reach the same toast as server refusals such as a taken username.
            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", params);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Shown whether or not signup succeeded, so the user sees either the
                        // server's confirmation or its reason for refusing.
                        Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                        if (json.getInt(SUCCESS) == 1) {
                            // The user goes back to MainActivity to log in with the new
                            // credentials.
                            startActivity(new Intent(Signup.this, MainActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Dismisses the dialog once doInBackground returns; handling of the reply was posted to
         * the UI thread separately.
         */
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
        }
    }
}
