<?php
// Stands in for the Pay4Fuel server's fuel payment script: the merchant list and one merchant's station.
require __DIR__ . '/../store.php';

$store = load_store();
$c = $store['customers'][customer($store)];
if (param('work_type') === 'SEARCH_MERCHANT') {
    $details = [];
    foreach ($store['merchants'] as $m) {
        $details[] = ['merchant' => $m['merchant']];
    }
    answer(['success' => 1, 'wallet' => $c['wallet'], 'details' => $details]);
}
if (param('work_type') === 'DISPLAY_MERCHANT') {
    $details = '';
    foreach ($store['merchants'] as $m) {
        if ($m['merchant'] === param('merchantID')) {
            unset($m['merchant']);
            $details = $m;
        }
    }
    answer(['success' => 1, 'wallet' => $c['wallet'], 'details' => $details]);
}
fail('Unknown request');
