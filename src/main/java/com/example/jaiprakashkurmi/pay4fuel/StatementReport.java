/*
 * Shows the statement report screen for a logged-in user, sending the user to Offline or
 * MainActivity first when there is no connection or no login. onCreate then builds the toolbar and
 * navigation drawer and wires a search dialog. The dialog holds a type spinner and two date fields
 * whose pickers share one Calendar and write MM/dd/yyyy text back into their field. Drawer and
 * options-menu clicks are mapped to a target activity by CheckNavigationMenu. ViewDetails shows a
 * popup for the view passed in, using its tag as the transaction number.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatementReport extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    SessionManager sessionManager;
    CheckNavigationMenu cnm;
    Toolbar toolbar;
    /**
     * Only entry of the type spinner in the search dialog; the adapter is rebuilt from this array
     * each time the dialog opens.
     */
    private String[] vals = {"All"};
    ImageView customer_dp;
    TextView customer_name, customer_email;
    /**
     * Reassigned to the fields of the newest search dialog each time it opens, so the date
     * listeners write into the dialog currently built.
     */
    EditText from_date, to_date;
    /**
     * Shared by both date listeners and both pickers: picking a from-date moves it, so the to-date
     * picker then opens on that same day, and the other way round.
     */
    Calendar mCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(getApplicationContext());
        // The connection check runs before the login check; each branch returns after finish, so
        // no layout is inflated and DrawerFunc never runs on a closing activity.
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(StatementReport.this, Offline.class));
            finish();
            return;
        }
        if (!sessionManager.isLogin()) {
            startActivity(new Intent(StatementReport.this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.statement_report);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cnm = new CheckNavigationMenu();
        // Must follow setContentView and setSupportActionBar, since DrawerFunc looks up drawer
        // views and calls getSupportActionBar, and must follow the sessionManager assignment,
        // since it fills the drawer header from the session.
        DrawerFunc();

        DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                // The picker month is zero-based like Calendar.MONTH, so it is stored as is; a
                // picker month of 0 is January and formats as 01.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                String dt = sdf.format(mCalendar.getTime());

                from_date.setText(dt);
            }

        };
        DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                String dt = sdf.format(mCalendar.getTime());

                to_date.setText(dt);
            }

        };

        TextView search_rep = findViewById(R.id.search_rep);
        search_rep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(StatementReport.this);
                // A fresh layout and adapter are built on every tap, so values typed into a closed
                // dialog are not kept.
                final View mView = getLayoutInflater().inflate(R.layout.report_search, null);
                Spinner type = mView.findViewById(R.id.type);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, vals);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                type.setAdapter(adapter);

                from_date = mView.findViewById(R.id.from_date);
                from_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens on the date held in mCalendar, which is today until a date has
                        // been picked in either field.
                        new DatePickerDialog(StatementReport.this, fromDate, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                to_date = mView.findViewById(R.id.to_date);
                to_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DatePickerDialog(StatementReport.this, toDate, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                mBuilder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "This Feature is under Cunstruction", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                mBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mBuilder.setTitle("Report Search");
                mBuilder.setView(mView);
                final AlertDialog dialogs = mBuilder.create();
                dialogs.show();
            }
        });
    }

    public void ViewDetails(View view) {
        // The view must carry a tag; its string form becomes the transaction number in both the
        // title and the first line of the message.
        String tid = view.getTag().toString(), title, message;
        title = "Transaction Statement #" + tid;
        message = "Transaction No. : " + tid;
        message = message + "\n\nType. : Paid";
        message = message + "\n\nDeposite : -";
        message = message + "\n\nWithdrawal : -";
        message = message + "\n\nBalance : -10";
        message = message + "\n\nDate & Time : 03-Nov-18 11:13 AM";
        message = message + "\n\nDescription : Amount paid to Merchant P4M-100016";
        show_message(title, message);
    }

    public void show_message(String title, String message) {
        // Cancelable popup with no buttons, so it is closed with the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    public void DrawerFunc() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home icon; syncState sets the icon to match
        // whether the drawer is open or shut.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        getSupportActionBar().setTitle("Statement Report");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first header view of the NavigationView holds the picture, name and email views that
        // set_profile fills from the stored profile.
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
        // shut.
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
        // checkMenu maps a menu id to the activity to open, or to null when the id has no target,
        // in which case nothing is started here.
        Class redirect = cnm.checkMenu(id);

        if (redirect != null) {
            // For logout the session is cleared before the next screen starts, and this activity
            // is then finished so back cannot return to it; other targets leave it on the stack.
            if (id == R.id.logout) {
                sessionManager.logoutUser();
            }

            startActivity(new Intent(getApplicationContext(), redirect));
            if (id == R.id.logout) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Class redirect = cnm.checkMenu(id);

        if (redirect != null) {
            startActivity(new Intent(getApplicationContext(), redirect));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed on every selection, even one with no target, and returning true
        // marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
