<?php
// Stands in for the Pay4Fuel server's profile script: reads and saves the profile, and stores an uploaded photo.
require __DIR__ . '/../store.php';

$store = load_store();
$i = customer($store);
if (param('work_type') === 'FETCH_PROFILE') {
    answer(['success' => 1, 'details' => [$store['customers'][$i]['profile']]]);
}
if (param('work_type') === 'SAVE_PROFILE') {
    foreach (array_keys($store['customers'][$i]['profile']) as $field) {
        $store['customers'][$i]['profile'][$field] = param($field);
    }
    if (isset($_FILES['image']) && $_FILES['image']['error'] === UPLOAD_ERR_OK) {
        $extension = strtolower(pathinfo($_FILES['image']['name'], PATHINFO_EXTENSION));
        if (!in_array($extension, ['jpg', 'jpeg', 'png', 'gif'])) {
            fail('Please attach only image file');
        }
        @mkdir(photo_dir());
        $file = $store['customers'][$i]['username'] . '.' . $extension;
        move_uploaded_file($_FILES['image']['tmp_name'], photo_dir() . '/' . $file);
        $store['customers'][$i]['image'] = $file;
    }
    save_store($store);
    answer(['success' => 1, 'details' => 'Profile Saved Successfully']);
}
fail('Unknown request');
