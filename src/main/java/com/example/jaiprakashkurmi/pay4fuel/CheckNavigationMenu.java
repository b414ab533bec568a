package com.example.jaiprakashkurmi.pay4fuel;

public class CheckNavigationMenu {

    // The screen that a drawer or options menu item opens; null for any other item.
    public Class checkMenu(int id) {
        if (id == R.id.nav_dashboard) {
            return Dashboard.class;
        } else if (id == R.id.nav_fuel_payment) {
            return FuelPayment.class;
        } else if (id == R.id.nav_add_money) {
            return AddMoney.class;
        } else if (id == R.id.nav_statement_report) {
            return StatementReport.class;
        } else if (id == R.id.nav_tickets) {
            return TicketList.class;
        } else if (id == R.id.nav_my_profile) {
            return MyProfile.class;
        } else if (id == R.id.logout) {
            return MainActivity.class;
        }
        return null;
    }
}
