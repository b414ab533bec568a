/*
 * Login screen and launcher. On creation it leaves for Offline when there is no network, or for
 * Dashboard when a session is already stored. The login button copies the typed username and
 * password into fields and runs LoginClass, which posts them to login.php through JSONParser on a
 * background thread. On success 1 the reply's details object supplies email, name and image, which
 * are saved with SessionManager before Dashboard opens; otherwise the server's details text is
 * shown as a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String SUCCESS = "success";
    private static final String server_url = JSONParser.SERVER + "/Apps/login.php";
    EditText username, password;
    TextView signup, forget_password;
    Button login;
    ProgressDialog progressDialog;
    String user_name, pass_word;
    SessionManager sessionManager;

    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        sessionManager = new SessionManager(getApplicationContext());
        // The network is checked before the session, so with no connection the user goes to
        // Offline even when a session is stored.
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(MainActivity.this, Offline.class));
            finish();
        } else if (sessionManager.isLogin()) {
            startActivity(new Intent(MainActivity.this, Dashboard.class));
            finish();
        }

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        signup = findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Signup.class));
            }
        });

        forget_password = findViewById(R.id.forget_password);
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgetPassword.class));
            }
        });

        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the UI thread at click time, so the background task works from plain
                // strings rather than from the views.
                user_name = username.getText().toString();
                pass_word = password.getText().toString();
                new LoginClass().execute();
            }
        });
    }

    /**
     * Runs one login attempt per click: a progress dialog shows in onPreExecute, the request runs
     * in doInBackground, and onPostExecute dismisses the dialog.
     */
    class LoginClass extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", user_name));
            params.add(new BasicNameValuePair("password", pass_word));

            // Not null: JSONParser returns a success 0 object with the error text in details on
            // failure, which the else branch below then shows as a toast.
            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", params);

            // The reply is handled on the UI thread because handling it writes the session, starts
            // Dashboard and shows toasts.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            JSONObject details = json.getJSONObject("details");
                            // The password is kept as typed, because later screens such as the
                            // ticket list send the stored username, email and password with their
                            // requests.
                            sessionManager.createLoginSession(user_name, details.getString("email"), pass_word,
                                    details.getString("name"), details.getString("image"));
                            startActivity(new Intent(MainActivity.this, Dashboard.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply missing an expected key, such as success 1 with no details
                        // object, ends up here and leaves the user on this screen with no message.
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
        }
    }
}
