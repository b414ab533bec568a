/*
 * Shown when there is no connection. Its refresh button re-checks connectivity and, once
 * connected, restarts at MainActivity and closes this screen; otherwise the tap does nothing.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Offline extends AppCompatActivity {
    SessionManager sessionManager;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);

        sessionManager= new SessionManager(getApplicationContext());
        Button refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap re-checks, so the user can retry as often as needed.
                if(sessionManager.checkConnection()) {
                    Intent i = new Intent(Offline.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }
}
