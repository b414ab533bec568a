/*
 * Tests the ticket list and the ticket details screen, including its chat and the reply form,
 * against a fresh seed store with ravi's session. Chat rows are read from the ListView's laid-out
 * children, because the adapter decides how a row looks while it lays them out. Time is advanced
 * with the main looper's idleFor, which runs the details screen's delayed refreshes. The proxy
 * selector installed by Stub records each request, which shows whether polling stops once the
 * screen is destroyed.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ticket list and a ticket's details and chat. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Before
    public void setUp() throws Exception {
        Stub.reset();
        Stub.storeRaviSession();
    }

    /**
     * The seed gives ravi two tickets, and each item reads as id, subject and status.
     */
    @Test
    public void theListShowsTheCustomersTicketsAndOneOpensItsDetails() {
        TicketList list = Robolectric.setupActivity(TicketList.class);
        Stub.idle();
        ListView tickets = list.findViewById(R.id.tickets);
        assertEquals(2, tickets.getAdapter().getCount());
        assertEquals("#502 Change mobile number (Closed)", tickets.getAdapter().getItem(1));
        // Clicking the second item starts TicketDetails with its id passed as the string extra
        // "id".
        shadowOf(tickets).performItemClick(1);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TicketDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("502", details.getStringExtra("id"));
    }

    // The adapter shows a status change once, in list order: read the rows as the list laid them out.
    private static View row(ListView chat, int position) {
        // getChildAt counts only laid-out children, so subtracting the first visible position maps
        // an adapter position to its view. It returns null for positions that are off screen.
        return chat.getChildAt(position - chat.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTicketItsChatAndASentReplyAreShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetails.class).putExtra("id", "501");
        ActivityController<TicketDetails> screen = Robolectric.buildActivity(TicketDetails.class, intent).setup();
        TicketDetails details = screen.get();
        // Advancing 100 ms lets the load finish without reaching the five-second refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Ticket #501 Details", text(details.getWindow().getDecorView(), R.id.view_ticket));
        // Clicking the title opens the ticket's details dialog.
        details.findViewById(R.id.view_ticket).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ListView chat = details.findViewById(R.id.ticket_chat);
        assertEquals(3, chat.getAdapter().getCount());
        View user = row(chat, 0);
        assertEquals("Any update on this?", text(user, R.id.message_body));
        // The seen mark is visible on this earlier message, and invisible on the new reply checked
        // below.
        assertEquals(View.VISIBLE, user.findViewById(R.id.seen).getVisibility());
        View admin = row(chat, 1);
        assertEquals("Support", text(admin, R.id.name));
        assertEquals("We are checking the payment.", text(admin, R.id.message_body));
        assertEquals("Open", text(admin, R.id.status_change));
        // Each status change appears on the first row that carries it, in list order.
        assertEquals("Processing", text(row(chat, 2), R.id.status_change));
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.status_change).getVisibility());

        ((EditText) details.findViewById(R.id.msg)).setText("Thank you");
        details.findViewById(R.id.sent).performClick();
        // Six seconds covers the send and at least one five-second refresh, after which the reply
        // is the fourth row and the input is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(4, chat.getAdapter().getCount());
        View reply = row(chat, 3);
        assertEquals("Thank you", text(reply, R.id.message_body));
        assertEquals(View.INVISIBLE, reply.findViewById(R.id.seen).getVisibility());
        assertEquals("", text(details.getWindow().getDecorView(), R.id.msg));
        assertFalse(Stub.requests.toString(), Stub.requests.toString().contains("password="));

        // Once the screen is gone, the five-second check for new messages stops.
        screen.pause().stop().destroy();
        // The log is cleared and then eleven seconds pass, two refresh periods, so any request
        // still scheduled would be recorded.
        Stub.requests.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // List equality compares elements, so the copy-on-write log equals an empty list only when
        // nothing was requested.
        assertEquals(Collections.emptyList(), Stub.requests);
    }
}
