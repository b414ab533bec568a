<?php
// Stands in for the Pay4Fuel server's dashboard script: fuel bought, tickets, wallet and the latest transactions.
require __DIR__ . '/../store.php';

$store = load_store();
$c = $store['customers'][customer($store)];
$fuel = 0;
foreach ($c['transactions'] as $t) {
    if ($t['status'] === 'Paid') {
        $fuel += $t['amount'];
    }
}
$tickets = 0;
foreach ($store['tickets'] as $t) {
    if ($t['username'] === $c['username']) {
        $tickets++;
    }
}
$latest = $c['transactions'];
usort($latest, function ($a, $b) { return strcmp($b['date'], $a['date']); });
$details = [];
foreach (array_slice($latest, 0, 5) as $t) {
    $details[] = ['transaction' => $t['transaction'], 'status' => $t['status'], 'amount' => $t['amount']];
}
answer(['success' => 1, 'fuel_bought' => number_format($fuel, 2, '.', ''), 'tickets' => (string) $tickets,
        'wallet' => $c['wallet'], 'details' => $details ? $details : 'Empty Transaction']);
