<?php
// Stands in for the Pay4Fuel server's sign-up script: refuses empty fields and a taken username or e-mail.
require __DIR__ . '/../store.php';

$store = load_store();
foreach (['name', 'username', 'email', 'mobile', 'password'] as $field) {
    if (param($field) === '') {
        fail('All fields are required');
    }
}
foreach ($store['customers'] as $c) {
    if (strcasecmp($c['username'], param('username')) === 0) {
        fail('Username already exists');
    }
    if (strcasecmp($c['email'], param('email')) === 0) {
        fail('Email already registered');
    }
}
$store['customers'][] = [
    'username' => param('username'), 'email' => param('email'), 'active' => true, 'wallet' => '0.00', 'image' => '', 'pin' => '',
    'password' => password_hash(param('password'), PASSWORD_DEFAULT),
    'profile' => ['name' => param('name'), 'dob' => '', 'mobile' => param('mobile'), 'phone' => '', 'address' => '', 'city' => '',
                  'state' => '', 'country' => '', 'zip' => '', 'gender' => 'Male', 'date_format' => 'dd/mm/yyyy', 'time_format' => '12'],
    'transactions' => [],
];
save_store($store);
answer(['success' => 1, 'details' => 'Registration Successful. Please login']);
