/*
 * Renders a support-ticket conversation as list rows. Each position is read from parallel lists
 * (sender, receiver, status, message, date, seen flag, chat type), and the chat type picks one of
 * three row layouts. The adapter is backed by the sender list, so the row count follows that list
 * and every other list must have at least as many entries. The Status field is carried across
 * getView calls and records the last status label shown, so a label appears only when it differs
 * from the one rendered before it.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter{
    /**
     * The Activity supplies the LayoutInflater that builds every row.
     */
    private final Activity context;
    private ArrayList<String> sender=new ArrayList<String>();
    private ArrayList<String> receiver=new ArrayList<String>();
    private ArrayList<String> ticket_status=new ArrayList<String>();
    private ArrayList<String> msgs=new ArrayList<String>();
    private ArrayList<String> date=new ArrayList<String>();
    private ArrayList<Integer> seen_time=new ArrayList<Integer>();
    private ArrayList<Integer> chat_type=new ArrayList<Integer>();
    /**
     * Last ticket status shown by any row. It starts as a single space rather than empty, so an
     * empty first status still counts as a change.
     */
    String Status=" ";
    /**
     * Codes compared against chat_type entries: 2 selects the admin layouts and 1 the user layout.
     * Any other value falls through to a blank status row.
     */
    int user=1,admin=2;
    SessionManager sessionManager;
    String username;

    public CustomListAdapter(Activity context, ArrayList<String> sender,
                             ArrayList<String> receiver,ArrayList<String> ticket_status,
                             ArrayList<String> msgs,ArrayList<String> date,
                             ArrayList<Integer> seen_time,ArrayList<Integer> chat_type) {
        // The sender list is given to ArrayAdapter as its item list, so getCount is sender.size().
        super(context, R.layout.ticket_chat_reply, sender);
        this.context = context;
        this.seen_time=seen_time;
        this.sender=sender;
        this.receiver=receiver;
        this.ticket_status=ticket_status;
        this.msgs=msgs;
        this.date=date;
        this.chat_type=chat_type;
        this.sessionManager = new SessionManager(context);
        // The logged-in username is read once from the session when the adapter is built.
        this.username=sessionManager.getUsername();

    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        String TicketStatus=ticket_status.get(position);
        String Message=msgs.get(position);
        View rowView;
        // The Integer from chat_type is unboxed to compare with admin.
        if(admin == chat_type.get(position)){
            // An admin entry with an empty message is a pure status change, so only the status
            // layout is inflated.
            if(Message.equals("")) {
                rowView = inflater.inflate(R.layout.ticket_status, null, true);
                TextView nameTextField = rowView.findViewById(R.id.status_change);
                // A repeat of the last shown status is blanked. For statuses Open, Open, Closed
                // rendered in order, the rows show Open, blank, Closed.
                if(Status.equals(TicketStatus)){
                    nameTextField.setText("");
                }else {
                    nameTextField.setVisibility(View.VISIBLE);
                    nameTextField.setText(TicketStatus);
                    Status=TicketStatus;
                }
            }else {
                rowView = inflater.inflate(R.layout.ticket_chat_reply, null, true);
                TextView nameTextField = rowView.findViewById(R.id.name);
                TextView infoTextField = rowView.findViewById(R.id.message_body);
                ImageView imageView = rowView.findViewById(R.id.avatar);
                TextView receive_time=rowView.findViewById(R.id.receive_time);
                nameTextField.setText(sender.get(position));
                infoTextField.setText(msgs.get(position));
                receive_time.setText(date.get(position));
                imageView.setImageResource(R.drawable.ic_account_circle);

                // On an admin reply, the inline status label is made visible only when the status
                // is non-empty and differs from the last one shown. Status is then updated so the
                // next row can compare against it.
                if(!TicketStatus.equals("") ){
                    if(!Status.equals(TicketStatus)){
                        TextView statusTextField = rowView.findViewById(R.id.status_change);
                        statusTextField.setVisibility(View.VISIBLE);
                        statusTextField.setText(ticket_status.get(position));
                        Status=TicketStatus;
                    }
                }
            }
        }else if(chat_type.get(position).equals(user)){
            Log.d("Admin " ,String.valueOf(seen_time.get(position)));
            rowView = inflater.inflate(R.layout.ticket_chat, null, true);
            TextView infoTextField = rowView.findViewById(R.id.message_body);
            TextView send_time=rowView.findViewById(R.id.send_time);
            ImageView imageView = rowView.findViewById(R.id.seen);
            infoTextField.setText(msgs.get(position));
            send_time.setText(date.get(position));
            // A seen value of 1 shows the seen icon. Any other value makes it INVISIBLE, so it
            // still takes its space in the row.
            if(seen_time.get(position)==1){
                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }else {
            // Unknown chat types produce an empty status row, so every position still returns a
            // view.
            rowView = inflater.inflate(R.layout.ticket_status, null, true);
            TextView nameTextField = rowView.findViewById(R.id.status_change);
            nameTextField.setText("");
        }
        return rowView;
    };
}
