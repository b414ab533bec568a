<?php
// Stands in for the Pay4Fuel web server, which can't be had here. Shared by the scripts under Apps/:
// the store is one JSON file (the path in P4F_STORE), made from seed.json beside this file on first use.

function store_path() {
    $path = getenv('P4F_STORE');
    return $path ? $path : sys_get_temp_dir() . '/pay4fuel-store.json';
}

function photo_dir() {
    return dirname(store_path()) . '/photos';
}

function load_store() {
    if (!file_exists(store_path())) {
        copy(__DIR__ . '/seed.json', store_path());
    }
    return json_decode(file_get_contents(store_path()), true);
}

function save_store($store) {
    file_put_contents(store_path(), json_encode($store, JSON_PRETTY_PRINT | JSON_UNESCAPED_SLASHES), LOCK_EX);
}

function param($name) {
    return isset($_REQUEST[$name]) ? trim($_REQUEST[$name]) : '';
}

function answer($fields) {
    header('Content-Type: application/json');
    echo json_encode($fields);
    exit;
}

function fail($details) {
    answer(['success' => 0, 'details' => $details]);
}

// The index of the customer whose username, email and password the request carries;
// answers the app's session errors where they no longer match or the account is inactive.
function customer($store) {
    foreach ($store['customers'] as $i => $c) {
        if ($c['username'] === param('username') && $c['email'] === param('email')
                && password_verify(param('password'), $c['password'])) {
            if (!$c['active']) {
                fail('Your Account is Inactive');
            }
            return $i;
        }
    }
    fail('Session Timeout!');
}

function photo_url($c) {
    return $c['image'] === '' ? '' : 'http://' . $_SERVER['HTTP_HOST'] . '/Apps/photo.php?username=' . urlencode($c['username']);
}
