/*
 * Shows one support ticket with its chat thread and sends replies. After the connection and login
 * checks, onCreate reads the ticket id from the intent extras, loads the ticket header with
 * TicketIdDetails and starts a Handler loop running CheckMessages. Every request is a POST to one
 * endpoint carrying the stored username, email and password plus a work_type naming the action.
 * CheckMessages compares the server's message count with numRows and, when it grew, has
 * TicketChatDetails reload the whole thread into parallel lists for CustomListAdapter. TicketReply
 * saves a message and triggers the same reload.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetails extends AppCompatActivity {
    /**
     * Single endpoint for every request in this class; the action is chosen by the work_type
     * parameter.
     */
    private static final String server_url = JSONParser.SERVER + "/Apps/ticket_details.php";
    private static final String SUCCESS = "success";
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog progressDialog;
    /**
     * TicketId comes from the "id" extra and is sent with every request; the three credentials are
     * read once from the session in onCreate.
     */
    String select_ticket_id, TicketId, e_mail, user_name, pass_word;
    /**
     * Message count last reported by the server, 0 until a reply sets it. With numRows 0 and a
     * server num of 3, a poll loads the thread and sets 3; a later num of 3 does nothing, and 4
     * reloads again.
     */
    int numRows;
    SessionManager sessionManager;
    TextView view_ticket;
    /**
     * Texts for the two info popups; they stay null until TicketIdDetails gets a ticket back.
     */
    String ticket_title, ticket_message, status_title, status_message;
    EditText msg;
    ImageButton sent;
    ListView chat;
    /**
     * Parallel lists where index i in each one describes the same chat message; they are cleared
     * together and refilled in one loop, so they share a length.
     */
    ArrayList<String> sender = new ArrayList<>();
    ArrayList<String> receiver = new ArrayList<>();
    ArrayList<String> ticket_status = new ArrayList<>();
    ArrayList<String> msgs = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();
    ArrayList<Integer> chat_type = new ArrayList<>();
    ArrayList<Integer> seen_time = new ArrayList<>();
    /**
     * Drives the polling loop on the main thread; onDestroy clears all of its callbacks.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getApplicationContext());
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(TicketDetails.this, Offline.class));
            finish();
            return;
        }
        // Unlike the connection branch, a missing login also clears the session before opening
        // MainActivity.
        if (!sessionManager.isLogin()) {
            sessionManager.logoutUser();
            startActivity(new Intent(TicketDetails.this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.ticket_details);

        user_name = sessionManager.getUsername();
        pass_word = sessionManager.getPassword();
        e_mail = sessionManager.getEmail();

        view_ticket = findViewById(R.id.view_ticket);

        getSupportActionBar().setTitle("Ticket Reply");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent results = getIntent();
        // Without extras the ticket list is opened instead and TicketId is left null.
        if (results != null) {
            Bundle param = results.getExtras();
            if (param != null) {
                TicketId = param.getString("id");
            } else {
                startActivity(new Intent(TicketDetails.this, TicketList.class));
            }
        } else {
            startActivity(new Intent(TicketDetails.this, TicketList.class));
        }
        // Loads only the ticket header; the chat thread comes from the first poll below.
        new TicketIdDetails().execute();

        sent = findViewById(R.id.sent);
        chat = findViewById(R.id.ticket_chat);

        sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input field is looked up on each click, before the task starts, because
                // TicketReply reads msg in its background step.
                msg = findViewById(R.id.msg);
                new TicketReply().execute();
            }
        });

        view_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(ticket_title, ticket_message);
            }
        });
        // This local TextView hides the ticket_status list field inside onCreate.
        TextView ticket_status = findViewById(R.id.ticket_status);
        ticket_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(status_title, status_message);
            }
        });

        // Poll the server for new chat messages every 5 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new CheckMessages().execute();
                // Posting this same Runnable again keeps the loop alive until onDestroy; the first
                // run comes 10 ms after onCreate.
                handler.postDelayed(this, 5000);
            }
        }, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop polling once the screen is gone
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button starts TicketList as a new activity without finishing this one, and the
        // call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(TicketDetails.this, TicketList.class));
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Loads the ticket header and builds the popup texts. The request runs in doInBackground, and
     * the JSON is handled inside runOnUiThread because it sets views and shows toasts.
     */
    class TicketIdDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TicketDetails.this);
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
            details.add(new BasicNameValuePair("work_type", "TICKETS_DETAILS_ID"));
            details.add(new BasicNameValuePair("ticket_id", TicketId));

            // The parsed reply's success and details fields decide the branch below.
            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", details);

            runOnUiThread(new Runnable() {
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            // details holds an object when a ticket is found but the plain string
                            // "Empty Ticket Details" when none is, so it is compared as a string
                            // before being read as an object.
                            if (!json.getString("details").equals("Empty Ticket Details")) {
                                JSONObject product = json.getJSONObject("details");
                                // Both popups share one title, e.g. ticket_id 42 gives "Ticket #42
                                // Details".
                                ticket_title = status_title = "Ticket #" + product.getString("ticket_id") + " Details";
                                status_message = "\n\nTicket ID : " + product.getString("ticket_id") + "\n\n";
                                status_message += "Ticket User : " + sessionManager.getName() + "\n\n";
                                status_message += "Ticket Email : " + e_mail + "\n\n";
                                status_message += "Ticket Priority : " + product.getString("priority") + "\n\n";
                                status_message += "Category : " + product.getString("t_category") + "\n\n";
                                status_message += "Open Time : " + product.getString("open_time") + "\n\n";
                                status_message += "Status : " + product.getString("open_status");
                                ticket_message = "\n\nSubject : " + product.getString("subject") + "\n\n";
                                ticket_message += "Message : " + product.getString("text");

                                view_ticket.setText(ticket_title);
                            } else {
                                Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            // For these two replies the session is cleared and the login screen
                            // opened; any other failure only shows its text as a toast.
                            if (json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                startActivity(new Intent(TicketDetails.this, MainActivity.class));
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

    /**
     * Saves the text in msg as a reply and shows no progress dialog. On a details value of "1" it
     * clears the input, reloads the thread and, 2 seconds later, scrolls to the end, giving the
     * reload time to set the new adapter.
     */
    class TicketReply extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> details = new ArrayList<NameValuePair>();
            details.add(new BasicNameValuePair("username", user_name));
            details.add(new BasicNameValuePair("email", e_mail));
            details.add(new BasicNameValuePair("password", pass_word));
            details.add(new BasicNameValuePair("work_type", "SAVE_TICKET_CHAT"));
            details.add(new BasicNameValuePair("ticket_id", TicketId));
            details.add(new BasicNameValuePair("reply", msg.getText().toString()));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", details);

            runOnUiThread(new Runnable() {
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            if (json.getString("details").equals("1")) {
                                msg.setText("");
                                new TicketChatDetails().execute();
                                // A local Handler, separate from the polling one, so onDestroy
                                // does not remove this delayed scroll.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // getCount() - 1 selects the last row, e.g. index 9 of 10
                                        // rows.
                                        chat.setSelection(chat.getAdapter().getCount() - 1);
                                    }
                                }, 2000);
                            } else {
                                Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            if (json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                startActivity(new Intent(TicketDetails.this, MainActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    /**
     * Reloads the full chat thread and records the server's message count in numRows, which the
     * next poll compares against.
     */
    class TicketChatDetails extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> details = new ArrayList<NameValuePair>();
            details.add(new BasicNameValuePair("username", user_name));
            details.add(new BasicNameValuePair("email", e_mail));
            details.add(new BasicNameValuePair("password", pass_word));
            details.add(new BasicNameValuePair("work_type", "TICKET_CHAT_DETAILS"));
            details.add(new BasicNameValuePair("ticket_id", TicketId));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", details);

            runOnUiThread(new Runnable() {
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    try {
                        int success = json.getInt(SUCCESS);
                        json.getString("admin");

                        if (success == 1) {
                            // numRows is updated from this reply even when details is empty.
                            numRows = json.getInt("num");

                            // An empty details string leaves the lists and the current adapter as
                            // they were.
                            if (!json.getString("details").equals("")) {
                                JSONArray product = json.getJSONArray("details");

                                // All seven lists are cleared before the loop so the reply
                                // replaces the thread instead of being appended to it.
                                sender.clear();
                                receiver.clear();
                                ticket_status.clear();
                                msgs.clear();
                                date.clear();
                                chat_type.clear();
                                seen_time.clear();
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject c = product.getJSONObject(i);

                                    sender.add(c.getString("sender"));
                                    receiver.add(c.getString("receiver"));
                                    ticket_status.add(c.getString("ticket_status"));
                                    msgs.add(c.getString("msg"));
                                    date.add(c.getString("date"));
                                    chat_type.add(c.getInt("chat_type"));
                                    seen_time.add(c.getInt("seen_time"));
                                }

                                // A new adapter is set on each reload, built over the same list
                                // objects in this argument order.
                                CustomListAdapter clAdapter = new CustomListAdapter(TicketDetails.this, sender, receiver, ticket_status, msgs, date, seen_time, chat_type);
                                chat.setAdapter(clAdapter);
                            }
                            // Scrolls to the last message after every successful reply.
                            chat.setSelection(chat.getAdapter().getCount() - 1);
                        } else {
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();
                            if (json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                startActivity(new Intent(TicketDetails.this, MainActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    /**
     * Poll run by the Handler loop: it asks only for the message count and starts
     * TicketChatDetails when that count has grown.
     */
    class CheckMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> details = new ArrayList<NameValuePair>();
            details.add(new BasicNameValuePair("username", user_name));
            details.add(new BasicNameValuePair("email", e_mail));
            details.add(new BasicNameValuePair("password", pass_word));
            details.add(new BasicNameValuePair("work_type", "CHECKED_MESSAGE"));
            details.add(new BasicNameValuePair("ticket_id", TicketId));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", details);

            runOnUiThread(new Runnable() {
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            int chk = json.getInt("num");
                            // Only a larger count starts a reload; an equal or smaller one changes
                            // nothing, numRows included.
                            if (chk > numRows) {
                                new TicketChatDetails().execute();
                                // numRows is set here as well as in TicketChatDetails, so the next
                                // poll 5 seconds later does not start a second reload for the same
                                // count.
                                numRows = chk;
                            }
                        } else {
                            // A failed poll shows no toast; only the two session replies lead to
                            // logout and the login screen.
                            if (json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                startActivity(new Intent(TicketDetails.this, MainActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }
}
