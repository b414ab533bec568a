/*
 * Lists the logged-in customer's support tickets and opens TicketDetails for the one tapped.
 * onCreate leaves for Offline without a network or for the login screen without a session;
 * otherwise it reads the stored username, password and email and starts FetchTickets. That task
 * posts them to ticket_list.php, and on success 1 each entry of the details array adds its
 * ticket_id to ticket_ids and a display row to ticket_rows, which back the list. On failure the
 * server's message is shown, and a session timeout or inactive account clears the session and
 * opens the login screen.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketList extends AppCompatActivity {

    private static final String SUCCESS = "success";
    private static final String server_url = JSONParser.SERVER + "/Apps/ticket_list.php";
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog progressDialog;
    String user_name, pass_word, e_mail;
    SessionManager sessionManager;
    ListView tickets;
    ArrayList<String> ticket_ids = new ArrayList<>();
    ArrayList<String> ticket_rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getApplicationContext());
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(TicketList.this, Offline.class));
            finish();
            // Returning stops onCreate, so neither the layout nor the ticket request follows the
            // redirect to Offline.
            return;
        }
        if (!sessionManager.isLogin()) {
            // Clears any leftover keys before sending the user to log in.
            sessionManager.logoutUser();
            startActivity(new Intent(TicketList.this, MainActivity.class));
            finish();
            // Returning here is what keeps a visit without a session from ever reaching the ticket
            // request.
            return;
        }

        setContentView(R.layout.ticket_list);
        getSupportActionBar().setTitle("Tickets");

        user_name = sessionManager.getUsername();
        pass_word = sessionManager.getPassword();
        e_mail = sessionManager.getEmail();

        tickets = findViewById(R.id.tickets);
        // The adapter holds ticket_rows itself, so rows appended later appear once
        // notifyDataSetChanged is called.
        tickets.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ticket_rows));
        tickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TicketList.this, TicketDetails.class);
                // ticket_ids and ticket_rows are filled in step, so the tapped position indexes
                // the matching ticket id.
                intent.putExtra("id", ticket_ids.get(position));
                startActivity(intent);
            }
        });

        new FetchTickets().execute();
    }

    /**
     * Runs once per screen creation; rows are appended to the lists, not replaced, so a second run
     * on the same screen would repeat them.
     */
    class FetchTickets extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TicketList.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> details = new ArrayList<NameValuePair>();
            details.add(new BasicNameValuePair("username", user_name));
            details.add(new BasicNameValuePair("email", e_mail));
            details.add(new BasicNameValuePair("password", pass_word));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", details);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            JSONArray list = json.getJSONArray("details");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject c = list.getJSONObject(i);
                                // For example, ticket_id 42, subject "Card declined" and
                                // open_status "Open" add 42 to ticket_ids and the row "#42 Card
                                // declined (Open)" to ticket_rows.
                                ticket_ids.add(c.getString("ticket_id"));
                                ticket_rows.add("#" + c.getString("ticket_id") + " " + c.getString("subject") + " (" + c.getString("open_status") + ")");
                            }
                            ((ArrayAdapter) tickets.getAdapter()).notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            // Only these two exact messages end the session; any other failure
                            // keeps it and leaves the list empty.
                            if (json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                startActivity(new Intent(TicketList.this, MainActivity.class));
                            }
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
