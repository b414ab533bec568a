<?php
// Stands in for the Pay4Fuel server's ticket list script: the customer's tickets.
require __DIR__ . '/../store.php';

$store = load_store();
$c = $store['customers'][customer($store)];
$details = [];
foreach ($store['tickets'] as $t) {
    if ($t['username'] === $c['username']) {
        $details[] = ['ticket_id' => $t['ticket_id'], 'subject' => $t['subject'], 'open_status' => $t['open_status']];
    }
}
answer(['success' => 1, 'details' => $details]);
