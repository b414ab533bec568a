/*
 * Add Money screen: onCreate sends the user to Offline when there is no network and to the login
 * screen when no session is stored, then shows the add_money layout with a TransferTab fragment.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AddMoney extends AppCompatActivity {
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getApplicationContext());
        if (!sessionManager.checkConnection()) {
            startActivity(new Intent(AddMoney.this, Offline.class));
            finish();
        }
        if (!sessionManager.isLogin()) {
            startActivity(new Intent(AddMoney.this, MainActivity.class));
            finish();
        }

        setContentView(R.layout.add_money);
        getSupportActionBar().setTitle("Add Money");
        if (savedInstanceState == null) {
            // Added only on a first creation, because after a rotation the fragment manager
            // restores the TransferTab it already holds and adding again would stack a second one.
            getSupportFragmentManager().beginTransaction().add(R.id.transfer_tab, new TransferTab()).commit();
        }
    }
}
