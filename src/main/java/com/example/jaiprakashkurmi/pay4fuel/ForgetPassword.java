/*
 * Starts a PIN reset from an email address. Pressing send_link reads the email and runs
 * ResetPinClass, which posts it with work_type RESET_PIN to the forgot-password endpoint on a
 * background thread. On success, ResetPin is opened with the email passed as the extra "emailid".
 * The signup and login links open those screens, and onCreate first sends the user to Offline when
 * there is no connection.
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

public class ForgetPassword extends AppCompatActivity {

    private static final String SUCCESS = "success";
    TextView signup,login;
    Button send_link;
    EditText email;
    ProgressDialog progressDialog;
    String e_mail;
    SessionManager sessionManager;

    /**
     * Forgot-password endpoint built on the shared server root from JSONParser.
     */
    private static final String server_url= JSONParser.SERVER + "/Apps/forgot_password.php";

    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        sessionManager=new SessionManager(getApplicationContext());
        // With no connection, the Offline screen is started and this activity is finished.
        if(!sessionManager.checkConnection()) {
            Intent offline = new Intent(ForgetPassword.this, Offline.class);
            startActivity(offline);
            finish();
        }


        signup=findViewById(R.id.signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Signup.class));
            }
        });

        login=findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        send_link=findViewById(R.id.send_link);
        send_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read at click time, so the latest text is sent. e_mail is the
                // shared field the background task reads.
                email=findViewById(R.id.username);
                e_mail= email.getText().toString();
                // Each press starts a new task with its own progress dialog.
                new ResetPinClass().execute();
            }
        });
    }

    class ResetPinClass extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the activity field so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(ForgetPassword.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }


        /**
         * The blocking HTTP call runs here, off the main thread. The toast and navigation are
         * posted through runOnUiThread.
         */
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("email",e_mail));
            // work_type tells the shared endpoint which action to perform.
            params.add(new BasicNameValuePair("work_type","RESET_PIN"));


            final JSONObject json = jsonParser.makeHttpRequest(
                    server_url, "POST", params);

            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // A success value of 1 shows the server's message and moves on to PIN
                        // entry. The email goes with it so ResetPin knows which account it is for.
                        if (json.getInt(SUCCESS) == 1) {

                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ForgetPassword.this, ResetPin.class);
                            intent.putExtra("emailid",e_mail);
                            startActivity(intent);

                        }else {
                            // On failure, the server's details text is shown and the user stays on
                            // this screen to retry.
                            final String failed = json.getString("details");//Error in fetching
                            Toast.makeText(getApplicationContext(), failed, Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        // A response missing the expected keys is only logged; no message is shown
                        // to the user.
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        protected void onPostExecute(String file_url) {
            // Closes the dialog opened in onPreExecute once the background step returns.
            progressDialog.dismiss();
        }

    }
}
