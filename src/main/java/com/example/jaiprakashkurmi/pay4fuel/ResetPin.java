/*
 * Sets a new password with the PIN the server issued for an e-mail address. The address arrives as
 * the emailid extra; the reset button runs ResetPasswordClass, which posts the address, the typed
 * PIN and new password with work_type RESET_PASSWORD to forgot_password.php. The server's details
 * text is shown as a toast, and on success 1 the login screen opens and this one finishes.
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

public class ResetPin extends AppCompatActivity {

    private static final String SUCCESS = "success";
    private static final String server_url = JSONParser.SERVER + "/Apps/forgot_password.php";
    EditText pin, password;
    Button reset;
    ProgressDialog progressDialog;
    String e_mail;
    SessionManager sessionManager;

    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pin);

        sessionManager = new SessionManager(getApplicationContext());
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(ResetPin.this, Offline.class));
            finish();
        }

        // Set by the screen that opens this one; in the tests it is the address the
        // forgot-password request accepted.
        e_mail = getIntent().getStringExtra("emailid");
        pin = findViewById(R.id.pin);
        password = findViewById(R.id.password);

        reset = findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetPasswordClass().execute();
            }
        });
    }

    /**
     * Each click creates a new task, because an AsyncTask instance can be executed only once.
     */
    class ResetPasswordClass extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ResetPin.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", e_mail));
            // The PIN and new password are read when the task runs, so each click sends whatever
            // the fields hold at that moment.
            params.add(new BasicNameValuePair("pin", pin.getText().toString()));
            params.add(new BasicNameValuePair("password", password.getText().toString()));
            params.add(new BasicNameValuePair("work_type", "RESET_PASSWORD"));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", params);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The toast is shown before the success check, so both the confirmation
                        // and refusals such as an invalid PIN reach the user.
                        Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                        if (json.getInt(SUCCESS) == 1) {
                            // No session is created here; after a reset the user must log in again
                            // with the new password.
                            startActivity(new Intent(ResetPin.this, MainActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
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
