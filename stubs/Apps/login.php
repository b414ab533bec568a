<?php
// Stands in for the Pay4Fuel server's log-in script: checks the password and the active flag.
require __DIR__ . '/../store.php';

$store = load_store();
foreach ($store['customers'] as $c) {
    if ($c['username'] === param('username') && password_verify(param('password'), $c['password'])) {
        if (!$c['active']) {
            fail('Your Account is Inactive');
        }
        answer(['success' => 1, 'details' => ['name' => $c['profile']['name'], 'email' => $c['email'], 'image' => photo_url($c)]]);
    }
}
fail('Invalid username or password');
