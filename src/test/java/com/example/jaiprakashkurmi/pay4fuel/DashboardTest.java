/*
 * Drives the Dashboard and StatementReport activities under Robolectric against the stub server
 * that Stub starts, and checks the views each one fills from the server's replies. Each test calls
 * Stub.reset first, so the store starts from the seed and the request log is empty. It then stores
 * a session, starts an activity and calls Stub.idle, which lets the background results posted to
 * the UI thread reach the views before the assertions run. Launched screens are read back in order
 * from the application shadow's queue of started intents.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard, navigation, session end and the statement report. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Shadow of the application whose getNextStartedActivity pops launched intents one at a time
     * in launch order, so each assertion on it consumes exactly one intent.
     */
    private ShadowApplication app;
    /**
     * Built over the same application context the activities use, so isLogin sees what Dashboard
     * clears on logout or for an inactive account.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Must come before any activity starts: it reseeds the store, clears the request log, and
        // installs the executor and proxy selector that make background work synchronous and
        // record every http address.
        Stub.reset();
        app = shadowOf(RuntimeEnvironment.getApplication());
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /**
     * Row counts every child of the table, so row 1 is the second child and the first row after
     * the table's first one.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void dashboardShowsTheTotalsAndTheLatestTransactions() {
        Stub.storeRaviSession();
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        // setupActivity runs create through resume, and idling the main looper then delivers what
        // the background tasks posted back.
        Stub.idle();
        assertEquals("1250.50", text(dashboard, R.id.total_fuel_buy));
        assertEquals("2", text(dashboard, R.id.total_tickets));
        assertEquals("1500.00", text(dashboard, R.id.current_balance));
        TableLayout table = dashboard.findViewById(R.id.mini_statement_table);
        // With ravi's seed data the mini statement holds four child rows, and the first
        // transaction's label and amount sit at row 1.
        assertEquals(4, table.getChildCount());
        assertEquals("Paid to P4M-100021", cell(table, 1, 0));
        assertEquals("750.50", cell(table, 1, 2));
        // The failure message prints the recorded addresses, so a failing run shows which request
        // carried a password parameter.
        assertFalse(Stub.requests.toString(), Stub.requests.toString().contains("password="));

        // For a second customer the test expects only two rows, the second reading "Empty
        // Transaction".
        Stub.storeSession("arjun", "arjun@example.com", "arjun@123", "Arjun Rao");
        // The table is fetched before idling because its rows are only added once the looper runs
        // the posted results.
        table = Robolectric.setupActivity(Dashboard.class).findViewById(R.id.mini_statement_table);
        Stub.idle();
        assertEquals(2, table.getChildCount());
        assertEquals("Empty Transaction", cell(table, 1, 0));
    }

    @Test
    public void anInactiveAccountIsLoggedOut() {
        // For this session the test expects an inactive-account reply: a toast, a cleared session
        // and a jump back to MainActivity.
        Stub.storeSession("meena", "meena@example.com", "meena@123", "Meena Shah");
        Robolectric.setupActivity(Dashboard.class);
        Stub.idle();
        assertEquals("Your Account is Inactive", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLogin());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensEachScreenAndLogoutEndsTheSession() {
        Stub.storeRaviSession();
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        Stub.idle();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        assertEquals("Ravi Kumar", ((TextView) nav.getHeaderView(0).findViewById(R.id.customer_name_view)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.customer_email_view)).getText().toString());
        ImageView picture = nav.getHeaderView(0).findViewById(R.id.customer_profile_pic);
        // With no photo stored, the header image is created from ic_account_circle; ProfileTest
        // checks the opposite after an upload.
        assertEquals(R.drawable.ic_account_circle, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A LinkedHashMap keeps insertion order, so menu items are tapped in the same order as
        // their intents are popped. Each action must start exactly one activity, or later
        // assertions read the wrong intent.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_dashboard, Dashboard.class);
        screens.put(R.id.nav_fuel_payment, FuelPayment.class);
        screens.put(R.id.nav_add_money, AddMoney.class);
        screens.put(R.id.nav_statement_report, StatementReport.class);
        screens.put(R.id.nav_tickets, TicketList.class);
        screens.put(R.id.nav_my_profile, MyProfile.class);
        Menu menu = nav.getMenu();
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            menu.performIdentifierAction(screen.getKey(), 0);
            assertEquals(screen.getValue().getName(), app.getNextStartedActivity().getComponent().getClassName());
        }

        // Logout comes through the options menu, so it is clicked on the activity shadow rather
        // than on the drawer's menu.
        shadowOf(dashboard).clickMenuItem(R.id.logout);
        assertFalse(session.isLogin());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theReportSearchPicksDatesAndARowShowsItsDetails() {
        Stub.storeRaviSession();
        StatementReport report = Robolectric.setupActivity(StatementReport.class);
        report.findViewById(R.id.search_rep).performClick();
        Stub.idle();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        EditText from = search.findViewById(R.id.from_date);
        from.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 0, 15) is 15 January, which the field shows
        // in month/day/year form as 01/15/2026.
        picker.updateDate(2026, 0, 15);
        // Pressing the positive button by hand fires the date-set listener that writes into the
        // from field.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("01/15/2026", from.getText().toString());
        search.findViewById(R.id.to_date).performClick();
        // Only checks that the to field also opens a picker; no date is chosen for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // Report rows carry the transaction id as their tag, so the row for statement 1002 is
        // found from the content root.
        report.findViewById(android.R.id.content).findViewWithTag("1002").performClick();
        Stub.idle();
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        // The AlertDialog title lives under the appcompat library's alertTitle id.
        TextView title = details.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Transaction Statement #1002", title.getText().toString());
    }
}
