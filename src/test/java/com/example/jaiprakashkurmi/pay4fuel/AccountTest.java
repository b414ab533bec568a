/*
 * Drives the account screens under Robolectric, with Stub supplying the server side through
 * logInAs, idle, pin and requests. Each test starts from Stub.reset() and a SessionManager over
 * the test application, so session state is read exactly as the screens write it. Started
 * activities are taken one at a time from the shadow application's queue, and each click is
 * followed by Stub.idle() before toasts, activities or the session are checked.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Log in, sign up, forgot password, reset with the PIN, offline. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ShadowApplication app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so tests do not depend on Stub state left by one another.
        Stub.reset();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Opens the same preferences file the screens use, so assertions see what MainActivity
        // stored.
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logInStoresTheSessionAndOpensDashboard() {
        MainActivity main = Stub.logInAs("ravi", "ravi@123");
        // getNextStartedActivity removes the entry it returns, so each start is checked once and
        // in order.
        assertEquals(Dashboard.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(session.isLogin());
        assertEquals("Ravi Kumar", session.getName());
        assertEquals("ravi@example.com", session.getEmail());

        // Logged in already: the launcher goes straight to Dashboard.
        assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
        assertEquals(Dashboard.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutASessionEachScreenOpensLogInAndFinishesBeforeAnyRequest() {
        for (Class<? extends Activity> screen : Arrays.asList(Dashboard.class, FuelPayment.class, StatementReport.class,
                MyProfile.class, TicketList.class, TicketDetails.class)) {
            // The screen's class name is the assertion message, so a failure names the screen that
            // did not finish.
            assertTrue(screen.getName(), Robolectric.setupActivity(screen).isFinishing());
            assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // Null here means the screen started nothing besides the login screen.
            assertNull(app.getNextStartedActivity());
        }
        // Stub.requests must still be empty after Stub.idle(), showing that no screen posted a
        // request.
        Stub.idle();
        assertEquals(Collections.emptyList(), Stub.requests);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        Stub.logInAs("ravi", "wrong");
        // The toast text is the details string of the failed reply, shown by MainActivity's else
        // branch.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
        // The session is written only on success 1, so it stays logged out.
        assertFalse(session.isLogin());
    }

    @Test
    public void newCustomerSignsUpAndLogsInButATakenUsernameIsRefused() {
        Signup signup = Robolectric.setupActivity(Signup.class);
        ((EditText) signup.findViewById(R.id.name)).setText("Kavya Iyer");
        ((EditText) signup.findViewById(R.id.username)).setText("kavya");
        ((EditText) signup.findViewById(R.id.email)).setText("kavya@example.com");
        ((EditText) signup.findViewById(R.id.mobile)).setText("9000000002");
        ((EditText) signup.findViewById(R.id.password)).setText("kavya@123");
        signup.findViewById(R.id.signup).performClick();
        Stub.idle();
        // Signup sends the user back to MainActivity rather than logging them in.
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        Stub.logInAs("kavya", "kavya@123");
        assertEquals(Dashboard.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Kavya Iyer", session.getName());
        // Clearing the session returns the test to a logged-out state before the second signup.
        session.logoutUser();

        signup = Robolectric.setupActivity(Signup.class);
        ((EditText) signup.findViewById(R.id.name)).setText("Another Ravi");
        ((EditText) signup.findViewById(R.id.username)).setText("ravi");
        ((EditText) signup.findViewById(R.id.email)).setText("another@example.com");
        ((EditText) signup.findViewById(R.id.mobile)).setText("9000000003");
        ((EditText) signup.findViewById(R.id.password)).setText("secret");
        signup.findViewById(R.id.signup).performClick();
        Stub.idle();
        assertEquals("Username already exists", ShadowToast.getTextOfLatestToast());
        // Nothing starts on refusal, because Signup navigates only on success 1.
        assertNull(app.getNextStartedActivity());
    }

    /**
     * Opens the forgot-password screen, submits the address and returns the next started activity,
     * or null when none was started.
     */
    private Intent sendPin(String email) {
        ForgetPassword forget = Robolectric.setupActivity(ForgetPassword.class);
        ((EditText) forget.findViewById(R.id.username)).setText(email);
        forget.findViewById(R.id.send_link).performClick();
        Stub.idle();
        return app.getNextStartedActivity();
    }

    @Test
    public void forgotPasswordOpensResetPinForAKnownEmailOnly() {
        Intent reset = sendPin("ravi@example.com");
        assertEquals(ResetPin.class.getName(), reset.getComponent().getClassName());
        // The address reaches ResetPin as the emailid extra that it posts along with the PIN.
        assertEquals("ravi@example.com", reset.getStringExtra("emailid"));

        // An unknown address starts nothing and shows the server's message.
        assertNull(sendPin("nobody@example.com"));
        assertEquals("Email is not registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePinFromTheEmailSetsANewPasswordAndAWrongPinIsRefused() throws Exception {
        Intent intent = sendPin("arjun@example.com");
        // Built with the intent from sendPin, so getIntent() carries the emailid extra.
        ResetPin reset = Robolectric.buildActivity(ResetPin.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.password)).setText("fresh@456");
        ((EditText) reset.findViewById(R.id.pin)).setText("000000"); // the stub makes PINs of 100000 to 999999
        reset.findViewById(R.id.reset).performClick();
        Stub.idle();
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN keeps the user on ResetPin.
        assertNull(app.getNextStartedActivity());

        ((EditText) reset.findViewById(R.id.pin)).setText(Stub.pin("arjun@example.com"));
        // Stub.pin supplies the PIN issued for this address, so this click carries the right PIN
        // and should reach the login screen.
        reset.findViewById(R.id.reset).performClick();
        Stub.idle();
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // After the reset the old password fails and leaves no session, while the new one logs in.
        Stub.logInAs("arjun", "arjun@123");
        assertFalse(session.isLogin());
        Stub.logInAs("arjun", "fresh@456");
        assertTrue(session.isLogin());
    }

    @Test
    public void withoutAConnectionOfflineOpensAndRefreshReturnsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes checkConnection return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
        Intent offline = app.getNextStartedActivity();
        assertEquals(Offline.class.getName(), offline.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(Offline.class, offline).setup().get();
        screen.findViewById(R.id.refresh).performClick();
        // While still offline, refresh starts nothing.
        assertNull(app.getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.refresh).performClick();
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // Once connected, refresh opens MainActivity and closes the Offline screen.
        assertTrue(screen.isFinishing());
    }
}
