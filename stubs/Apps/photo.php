<?php
// Stands in for the Pay4Fuel server's photo address: serves the photo that a customer uploaded.
require __DIR__ . '/../store.php';

$store = load_store();
foreach ($store['customers'] as $c) {
    if ($c['username'] === param('username') && $c['image'] !== '') {
        $extension = pathinfo($c['image'], PATHINFO_EXTENSION);
        header('Content-Type: image/' . ($extension === 'jpg' ? 'jpeg' : $extension));
        readfile(photo_dir() . '/' . $c['image']);
        exit;
    }
}
http_response_code(404);
