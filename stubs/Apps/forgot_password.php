<?php
// Stands in for the Pay4Fuel server's password script. RESET_PIN makes a PIN for a known e-mail and
// writes it to this server's log, where the real one e-mails it; RESET_PASSWORD checks it and sets the password.
require __DIR__ . '/../store.php';

$store = load_store();
foreach ($store['customers'] as $i => $c) {
    if (strcasecmp($c['email'], param('email')) !== 0) {
        continue;
    }
    if (param('work_type') === 'RESET_PIN') {
        $store['customers'][$i]['pin'] = (string) random_int(100000, 999999);
        save_store($store);
        error_log('Reset PIN for ' . $c['email'] . ': ' . $store['customers'][$i]['pin']);
        answer(['success' => 1, 'details' => 'A reset PIN has been sent to your e-mail']);
    }
    if (param('work_type') === 'RESET_PASSWORD') {
        if ($c['pin'] === '' || !hash_equals($c['pin'], param('pin'))) {
            fail('Invalid PIN');
        }
        if (param('password') === '') {
            fail('Please enter a new password');
        }
        $store['customers'][$i]['pin'] = '';
        $store['customers'][$i]['password'] = password_hash(param('password'), PASSWORD_DEFAULT);
        save_store($store);
        answer(['success' => 1, 'details' => 'Password changed successfully']);
    }
    fail('Unknown request');
}
fail('Email is not registered');
