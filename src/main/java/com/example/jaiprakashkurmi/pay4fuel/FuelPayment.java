/*
 * Shows a fuel payment screen to a logged-in user. It loads the merchant names from the server,
 * lets the user pick one by typing or from a scanned code, and lays out the chosen merchant's
 * details as a table. Both requests go to one endpoint with the session's username, email and
 * password plus a work_type that picks the action, and both refresh the wallet text.
 * searchMerchant runs first from onCreate and fills merchantValue, which backs the autocomplete
 * list. Picking an entry, or a QRCODE that matches one, sets selectedMerchant and starts
 * displayMerchant.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelPayment extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;

    TextView wallet,customer_name,customer_email,add_mony;
    ImageView customer_dp;

    /**
     * Credentials are copied from the session in onCreate and sent with every request.
     * selectedMerchant is written on the UI thread and read by displayMerchant's background
     * thread.
     */
    String user_name, pass_word, e_mail, selectedMerchant;

    SessionManager sessionManager;
    CheckNavigationMenu cnm;

    TableLayout fuel_station_details;
    private AutoCompleteTextView fuel_station;

    /**
     * One parser instance is shared by both tasks.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Both tasks assign this field in onPreExecute, so it holds whichever dialog was shown last,
     * and each onPostExecute dismisses that one.
     */
    private ProgressDialog progressDialog;
    /**
     * Backing list for the autocomplete adapter and the lookup list for QRCODE. searchMerchant
     * only appends to it, so names are matched by exact string equality.
     */
    ArrayList<String> merchantValue = new ArrayList<String>();

    /**
     * A single endpoint serves both tasks; the work_type parameter selects SEARCH_MERCHANT or
     * DISPLAY_MERCHANT.
     */
    private static final String server_url = JSONParser.SERVER + "/Apps/fuel_payment.php";

    //tags in JSON response
    private static final String SUCCESS = "success";

    private ImageButton qrscan;

    /**
     * Scanned merchant text passed in through the "QRCODE" extra; it stays null when the activity
     * was opened without one.
     */
    String QRCODE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(getApplicationContext());

        // The connection is checked before the login, and each branch returns after finish() so
        // that no layout or network task is set up for a screen that is closing.
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(this, Offline.class));
            finish();
            return;
        }

        if (!sessionManager.isLogin()) {
            // The session is cleared before MainActivity opens, so any leftover partial session
            // data is dropped.
            sessionManager.logoutUser();

            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.fuel_payment);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm = new CheckNavigationMenu();

        // Must run after setSupportActionBar, because DrawerFunc reads getSupportActionBar() and
        // passes the toolbar to the drawer toggle. It also needs sessionManager to be set for the
        // header profile.
        DrawerFunc();

        wallet = findViewById(R.id.wallet);

        user_name = sessionManager.getUsername();
        pass_word = sessionManager.getPassword();
        e_mail = sessionManager.getEmail();

        add_mony = findViewById(R.id.add_money_link);
        add_mony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddMoney.class));
            }
        });

        fuel_station_details = findViewById(R.id.display_fuel_station);
        fuel_station = findViewById(R.id.search_fuel_station);

        // Starts the merchant list download. Its onPostExecute runs on the main thread only after
        // onCreate returns, so QRCODE below is already set when the task checks it.
        new searchMerchant().execute();

        // The adapter wraps the same merchantValue list that searchMerchant appends to, so no
        // separate copy of the names is kept.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(),  android.R.layout.simple_dropdown_item_1line, merchantValue);
        // A threshold of 1 shows suggestions after the first typed character.
        fuel_station.setThreshold(1);
        fuel_station.setAdapter(adapter);
        fuel_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked string is used directly as the merchantID sent by displayMerchant.
                selectedMerchant = (String) parent.getItemAtPosition(position);
                new displayMerchant().execute();
            }
        });

        qrscan = findViewById(R.id.qrscan);

        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the scanner; the scanned value comes back to this screen through the
                // QRCODE extra read below.
                startActivity(new Intent(getApplicationContext(), P4FQRScanner.class));
            }
        });

        Intent results = getIntent();

        if (results != null) {
            Bundle param = results.getExtras();

            if (param != null) {
                // getString returns null when the key is absent, so QRCODE stays null and no
                // automatic selection happens.
                QRCODE = param.getString("QRCODE");
            }
        }

    }

    /**
     * Wires the navigation drawer to the toolbar, routes drawer item clicks to
     * onNavigationItemSelected, and fills the drawer header's picture, name and email from the
     * session.
     */
    public void DrawerFunc() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setTitle("Fuel Payment");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is looked up by index 0, the first header view of the navigation view.
        View headerView = navigationView.getHeaderView(0);
        customer_dp = headerView.findViewById(R.id.customer_profile_pic);
        customer_name = headerView.findViewById(R.id.customer_name_view);
        customer_email = headerView.findViewById(R.id.customer_email_view);
        sessionManager.set_profile(customer_dp, customer_email, customer_name);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_header, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // checkMenu maps a menu id to the activity to open; a null result means the item leads
        // nowhere and nothing is started.
        Class redirect = cnm.checkMenu(id);
        if (redirect != null) {
            // For logout, the session is cleared before the redirect starts, and this activity
            // then finishes so that Back cannot return to it.
            if (id == R.id.logout) {
                sessionManager.logoutUser();

            }
            startActivity(new Intent(getApplicationContext(),redirect));

            if (id == R.id.logout) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Unlike the options menu, drawer items never log out here. The drawer closes whether or
        // not a redirect was found.
        Class redirect = cnm.checkMenu(id);
        if (redirect != null) {
            startActivity(new Intent(getApplicationContext(),redirect));
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches one merchant's details by selectedMerchant and rebuilds the details table. It must
     * only start after selectedMerchant is set, either by the autocomplete pick or by the QRCODE
     * match.
     */
    class displayMerchant extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(FuelPayment.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("username", user_name));
            params.add(new BasicNameValuePair("email", e_mail));
            params.add(new BasicNameValuePair("password", pass_word));
            params.add(new BasicNameValuePair("merchantID", selectedMerchant));
            params.add(new BasicNameValuePair("work_type","DISPLAY_MERCHANT"));

            // The network call runs on the background thread, but every view change is posted to
            // the UI thread through runOnUiThread.
            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST",params);

            // The runnable is queued on the main thread before doInBackground returns, so it runs
            // ahead of onPostExecute.
            runOnUiThread(new Runnable() {
                @SuppressLint("ResourceType")
                @Override
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {

                            wallet.setText(json.getString("wallet"));

                            // The old rows are cleared before the empty check, so an empty
                            // "details" leaves the table blank and does not keep the last
                            // merchant's rows.
                            fuel_station_details.removeAllViews();


                            // The value is compared as a string before it is parsed as an object.
                            // The empty string case is skipped, and any other non-object value
                            // throws JSONException, which is caught below.
                            if (!json.getString("details").equals("")) {


                                JSONObject data = json.getJSONObject("details");

                                // A running counter gives the generated views sequential ids.
                                // Traced: tr1=1, nameH=2, name=3, tr2=4, uidH=5, tr3=6, emailH=7,
                                // email=8, tr4=9, contactH=10, contact=11, tr5=12, addressH=13,
                                // address=14. uid is given its own fixed id and does not advance
                                // the counter.
                                int no = 0;

                                TableRow tr1 = new TableRow(getApplicationContext());
                                no++;
                                tr1.setId(no);
                                tr1.setBackgroundColor(Color.WHITE);
                                tr1.setPadding(5, 5, 5, 5);
                                // One LayoutParams object is shared by all five rows. The 1-pixel
                                // bottom margin on a white row lets the table background show as a
                                // divider line between rows.
                                TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                parms.setMargins(0, 0, 0, 1);
                                tr1.setLayoutParams(parms);
                                TextView nameH = new TextView(getApplicationContext());
                                no++;
                                nameH.setId(no);
                                nameH.setText("Fuel Station");
                                nameH.setTextSize(14);
                                nameH.setTextColor(Color.BLACK);
                                tr1.addView(nameH);
                                TextView name = new TextView(getApplicationContext());
                                no++;
                                name.setId(no);
                                name.setText(data.getString("station"));
                                name.setTextSize(14);
                                name.setTextColor(Color.BLACK);
                                tr1.addView(name);
                                fuel_station_details.addView(tr1, parms);

                                TableRow tr2 = new TableRow(getApplicationContext());
                                no++;
                                tr2.setId(no);
                                tr2.setBackgroundColor(Color.WHITE);
                                tr2.setPadding(5, 5, 5, 5);
                                parms.setMargins(0, 0, 0, 1);
                                tr2.setLayoutParams(parms);
                                TextView uidH = new TextView(getApplicationContext());
                                no++;
                                uidH.setId(no);
                                uidH.setText("Fuel Station ID");
                                uidH.setTextSize(14);
                                uidH.setTextColor(Color.BLACK);
                                tr2.addView(uidH);
                                TextView uid = new TextView(getApplicationContext());
                                uid.setId(1111);
                                uid.setText(data.getString("station_id"));
                                uid.setTextSize(14);
                                uid.setTextColor(Color.BLACK);
                                tr2.addView(uid);
                                fuel_station_details.addView(tr2, parms);

                                TableRow tr3 = new TableRow(getApplicationContext());
                                no++;
                                tr3.setId(no);
                                tr3.setBackgroundColor(Color.WHITE);
                                tr3.setPadding(5, 5, 5, 5);
                                parms.setMargins(0, 0, 0, 1);
                                tr3.setLayoutParams(parms);
                                TextView emailH = new TextView(getApplicationContext());
                                no++;
                                emailH.setId(no);
                                emailH.setText("Email");
                                emailH.setTextSize(14);
                                emailH.setTextColor(Color.BLACK);
                                tr3.addView(emailH);
                                TextView email = new TextView(getApplicationContext());
                                no++;
                                email.setId(no);
                                email.setText(data.getString("email"));
                                email.setTextSize(14);
                                email.setTextColor(Color.BLACK);
                                tr3.addView(email);
                                fuel_station_details.addView(tr3, parms);

                                TableRow tr4 = new TableRow(getApplicationContext());
                                no++;
                                tr4.setId(no);
                                tr4.setBackgroundColor(Color.WHITE);
                                tr4.setPadding(5, 5, 5, 5);
                                parms.setMargins(0, 0, 0, 1);
                                tr4.setLayoutParams(parms);
                                TextView contactH = new TextView(getApplicationContext());
                                no++;
                                contactH.setId(no);
                                contactH.setText("Contact");
                                contactH.setTextSize(14);
                                contactH.setTextColor(Color.BLACK);
                                tr4.addView(contactH);
                                TextView contact = new TextView(getApplicationContext());
                                no++;
                                contact.setId(no);
                                contact.setText(data.getString("contact"));
                                contact.setTextSize(14);
                                contact.setTextColor(Color.BLACK);
                                tr4.addView(contact);
                                fuel_station_details.addView(tr4, parms);

                                TableRow tr5 = new TableRow(getApplicationContext());
                                no++;
                                tr5.setId(no);
                                tr5.setBackgroundColor(Color.WHITE);
                                tr5.setPadding(5, 5, 5, 5);
                                parms.setMargins(0, 0, 0, 1);
                                tr5.setLayoutParams(parms);
                                TextView addressH = new TextView(getApplicationContext());
                                no++;
                                addressH.setId(no);
                                addressH.setText("Address");
                                addressH.setTextSize(14);
                                addressH.setTextColor(Color.BLACK);
                                tr5.addView(addressH);
                                TextView address = new TextView(getApplicationContext());
                                no++;
                                address.setId(no);
                                // The Address row shows the "city" field of the reply.
                                address.setText(data.getString("city"));
                                address.setTextSize(14);
                                address.setTextColor(Color.BLACK);
                                tr5.addView(address);
                                fuel_station_details.addView(tr5, parms);
                            }
                        } else {

                            // On failure, "details" holds a message string that is shown to the
                            // user as is.
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();

                            // Only these two exact messages end the session. Any other failure
                            // just shows the toast and keeps the user on this screen.
                            if(json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive"))
                            {
                                sessionManager.logoutUser();

                                startActivity(new Intent(FuelPayment.this,MainActivity.class));
                            }

                        }
                    } catch (JSONException e) {
                        // A missing key or a wrong type in the reply is only logged. Any views
                        // changed before the error stay as they were.
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismisses the dialog referenced by the shared field, which displayMerchant set in
            // its own onPreExecute.
            progressDialog.dismiss();
        }
    }

    /**
     * Downloads all merchant names into merchantValue and refreshes the wallet. Its onPostExecute
     * then tries to preselect the merchant from a scanned QRCODE.
     */
    class searchMerchant extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FuelPayment.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("username", user_name));
            params.add(new BasicNameValuePair("email", e_mail));
            params.add(new BasicNameValuePair("password", pass_word));
            params.add(new BasicNameValuePair("work_type", "SEARCH_MERCHANT"));

            final JSONObject json = jsonParser.makeHttpRequest(server_url, "POST", params);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(json.getInt(SUCCESS) == 1) {

                            wallet.setText(json.getString("wallet"));

                            JSONArray jsonArray = json.getJSONArray("details");

                            // Each array entry adds its "merchant" name in server order. Nothing
                            // is cleared first, so running the task again appends duplicates.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                String name = object.getString("merchant");

                                merchantValue.add(name);

                            }
                        } else {

                            // The error path matches displayMerchant's: the server message is
                            // shown, and a session timeout or an inactive account logs out.
                            Toast.makeText(getApplicationContext(), json.getString("details"), Toast.LENGTH_SHORT).show();

                            if(json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive"))
                            {
                                sessionManager.logoutUser();

                                startActivity(new Intent(FuelPayment.this,MainActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The list-filling runnable was queued on the main thread ahead of this method, so
            // merchantValue is already filled by the time it is searched here.
            progressDialog.dismiss();
            if (QRCODE != null) {
                // indexOf uses exact, case-sensitive equality. With merchantValue ["A","B"], a
                // QRCODE of "B" gives pos 1 and selects "B", while "b" gives -1.
                int pos = merchantValue.indexOf(QRCODE);
                // The scanned text is placed in the search box even when it matches no merchant,
                // so the user can see what was read.
                fuel_station.setText(QRCODE);
                // scanned code may not match any known merchant
                if (pos >= 0) {
                    selectedMerchant = merchantValue.get(pos);
                    // Chaining the details fetch here ensures the lookup runs only after the
                    // merchant list has arrived.
                    new displayMerchant().execute();
                }
            }
        }
    }
}
