/*
 * Shows the logged-in customer's dashboard. onCreate first redirects away when the device is
 * offline or no session exists. It then wires the toolbar and navigation drawer, fills the
 * drawer's profile header, adds a header row to the mini-statement table and starts
 * showDashboardDetails. That task posts the stored username, email and password to the dashboard
 * endpoint on a background thread and hands the JSON to the UI thread. There it fills the three
 * totals and appends one table row per transaction, or a single message row. Menu and drawer
 * selections are mapped to activity classes by CheckNavigationMenu.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    JSONParser jsonParser = new JSONParser();
    CheckNavigationMenu cnm;
    private ProgressDialog progressDialog;
    /**
     * Dashboard endpoint built on the shared server root from JSONParser.
     */
    private static final String dashboard_url = JSONParser.SERVER + "/Apps/dashboard.php";
    /**
     * JSON key whose integer value 1 marks a successful response.
     */
    private static final String SUCCESS = "success";

    Toolbar toolbar;

    TextView total_fuel_buy,total_tickets,current_balance;
    TableLayout mini_statement_table;

    //Profile DP
    ImageView customer_dp;
    TextView customer_name,customer_email;
    //Session manager class
    SessionManager sessionManager;
    String user_name,pass_word,e_mail;


    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        sessionManager=new SessionManager(getApplicationContext());

        // The return stops onCreate before any views are bound or any request is started.
        if(!sessionManager.checkConnection()) {
            Intent offline = new Intent(Dashboard.this, Offline.class);
            startActivity(offline);
            finish();
            return;
        }
        // Without a login, the session is cleared and the login screen replaces this one.
        if(!sessionManager.isLogin()){
            sessionManager.logoutUser();
            startActivity(new Intent(Dashboard.this, MainActivity.class));
            finish();
            return;
        }


        //Toolbar and Navigation Menu Match
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cnm = new CheckNavigationMenu();
        // DrawerFunc must run after setSupportActionBar, because it calls getSupportActionBar to
        // set the title, and after sessionManager exists, because it fills the profile header.
        DrawerFunc();

        // These stored credentials are the values posted in the dashboard request.
        user_name = sessionManager.getUsername();
        pass_word=sessionManager.getPassword();
        e_mail=sessionManager.getEmail();


        //Cast field
        total_fuel_buy=findViewById(R.id.total_fuel_buy);
        total_tickets=findViewById(R.id.total_tickets);
        current_balance=findViewById(R.id.current_balance);
        mini_statement_table=findViewById(R.id.mini_statement_table);

        // View ids used in the table: the header row is 1 and its cells are 10, 20 and 30.
        // Transaction rows and cells take ids from 101 upward, and the empty-statement row uses
        // 100 with its cell 101.
        TableRow thead = new TableRow(this);
        thead.setId(1);
        thead.setBackgroundColor(Color.WHITE);
        thead.setPadding(5, 5, 5, 5);
        TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        thead.setLayoutParams(parms);

        TextView transactionTH = new TextView(this);
        transactionTH.setId(10);
        transactionTH.setText("Transaction");
        transactionTH.setTextSize(14);
        thead.addView(transactionTH);

        TextView typeTH = new TextView(this);
        typeTH.setId(20);
        typeTH.setText("Type");
        typeTH.setTextSize(14);
        thead.addView(typeTH);

        TextView amountTH = new TextView(this);
        amountTH.setId(30);
        amountTH.setText("Amount");
        amountTH.setTextSize(14);
        thead.addView(amountTH);


        // add table headerrow to table
        mini_statement_table.addView(thead,parms);

        // Started last, so every field the UI-thread callback writes into is already bound.
        new showDashboardDetails().execute();

    }



    public void DrawerFunc(){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setTitle("Dashboard");

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(Dashboard.this);
        View headerView=navigationView.getHeaderView(0);

        // These views live in the navigation header, not the activity layout, so they are looked
        // up through headerView.
        customer_dp=headerView.findViewById(R.id.customer_profile_pic);
        customer_name=headerView.findViewById(R.id.customer_name_view);
        customer_email=headerView.findViewById(R.id.customer_email_view);
        sessionManager.set_profile(customer_dp,customer_email,customer_name);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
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

        // A null class means the item id is not mapped, so nothing is launched and the item goes
        // to the default handling.
        Class redirect = cnm.checkMenu(id);

        if (redirect !=null){
            // The session is cleared before the redirect starts. For logout only, finish removes
            // the dashboard so Back cannot return to it.
            if(id==R.id.logout){
                sessionManager.logoutUser();
            }
            Intent intent = new Intent(getApplicationContext(), redirect);
            startActivity(intent);
            if(id==R.id.logout){
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Drawer items launch their mapped activity. The drawer is closed and the item reported
        // handled in every case, even when no class is mapped.
        Class redirect = cnm.checkMenu(id);

        if (redirect !=null){
            Intent intent = new Intent(getApplicationContext(), redirect);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    class showDashboardDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is kept in an activity field so onPostExecute can dismiss it. Because it
            // is cancelable, the user can also dismiss it by hand.
            progressDialog = new ProgressDialog(Dashboard.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }


        /**
         * Runs off the main thread, so the blocking HTTP call is made here. All view updates are
         * posted back through runOnUiThread.
         */
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("username",user_name));
            params.add(new BasicNameValuePair("email",e_mail));
            params.add(new BasicNameValuePair("password",pass_word));


            final JSONObject json = jsonParser.makeHttpRequest(
                    dashboard_url, "POST", params);

            runOnUiThread(new Runnable() {

                @SuppressLint("ResourceType")
                public void run() {

                    try {
                        // getInt and getString throw JSONException when a key is missing. The
                        // catch below then leaves the totals and the table as they were.
                        if (json.getInt(SUCCESS) == 1) {

                            String fuel_bought = json.getString("fuel_bought");
                            String tickets = json.getString("tickets");
                            String wallet = json.getString("wallet");
                            total_fuel_buy.setText(fuel_bought);
                            total_tickets.setText(tickets);
                            current_balance.setText(wallet);

                            // When details is an array, getString returns its JSON text, so this
                            // test matches only the literal no-transactions message.
                            if(!json.getString("details").equals("Empty Transaction")){

                                JSONArray details= json.getJSONArray("details");

                                // The counter gives four ids to each transaction: the row, then
                                // its three cells. The first row gets 101 with cells 102 to 104,
                                // and the second row gets 105 with cells 106 to 108.
                                int no=100;
                                for(int i=0;i<details.length();i++){

                                    JSONObject product=details.getJSONObject(i);

                                    TableRow tr = new TableRow(Dashboard.this);
                                    tr.setId(++no);
                                    tr.setBackgroundColor(Color.WHITE);
                                    tr.setPadding(5, 5, 5, 5);
                                    TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                    // A one-pixel top margin separates consecutive white rows.
                                    parms.setMargins(0, 1, 0, 0);
                                    tr.setLayoutParams(parms);

                                    TextView transactiontd = new TextView(Dashboard.this);
                                    transactiontd.setId(++no);
                                    String trans=product.getString("transaction");
                                    // The transaction text is parsed as HTML, so markup from the
                                    // server shows as styled text.
                                    transactiontd.setText(Html.fromHtml(trans));
                                    transactiontd.setTextSize(10);
                                    tr.addView(transactiontd);

                                    TextView typeTD = new TextView(Dashboard.this);
                                    typeTD.setId(++no);
                                    typeTD.setText(product.getString("status"));
                                    typeTD.setTextSize(10);
                                    tr.addView(typeTD);

                                    TextView amountTD = new TextView(Dashboard.this);
                                    amountTD.setId(++no);
                                    amountTD.setText(product.getString("amount"));
                                    amountTD.setTextSize(10);
                                    tr.addView(amountTD);

                                // add table row
                                    mini_statement_table.addView(tr,parms);
                                    }

                            }else {

                                // With no transactions, one row shows the server's message in the
                                // first column.
                                TableRow tr = new TableRow(Dashboard.this);
                                tr.setId(100);
                                tr.setBackgroundColor(Color.WHITE);
                                tr.setPadding(5, 5, 5, 5);
                                TableLayout.LayoutParams parms = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                tr.setLayoutParams(parms);

                                TextView transactiontd = new TextView(Dashboard.this);
                                transactiontd.setId(101);
                                transactiontd.setText(json.getString("details"));
                                transactiontd.setTextSize(10);
                                tr.addView(transactiontd);
                                mini_statement_table.addView(tr,new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                            }


                        }else {
                            // On failure, details carries the server's error text, which is shown
                            // as a toast.
                            final String failed = json.getString("details");//Error in fetching
                            Toast.makeText(getApplicationContext(), failed, Toast.LENGTH_SHORT).show();
                            // Only these two exact messages end the session and open the login
                            // screen. Other failures leave the dashboard as it is.
                            if(failed.equals("Session Timeout!") || failed.equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                Intent logout = new Intent(Dashboard.this, MainActivity.class);
                                startActivity(logout);
                            }
                        }
                    }catch (JSONException e){
                        // A malformed response is only logged, so the table keeps just its header
                        // row.
                        e.printStackTrace();
                    }
                }
            });
            // The result is not used; onPostExecute only closes the progress dialog.
            return null;
        }


        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
        }

    }

}
