<?php
// Stands in for the Pay4Fuel server's ticket script: a ticket's details, its chat, a reply and the message count.
require __DIR__ . '/../store.php';

$store = load_store();
$c = $store['customers'][customer($store)];
$k = null;
foreach ($store['tickets'] as $j => $t) {
    if ($t['ticket_id'] === param('ticket_id') && $t['username'] === $c['username']) {
        $k = $j;
    }
}
$ticket = $k === null ? null : $store['tickets'][$k];
switch (param('work_type')) {
    case 'TICKETS_DETAILS_ID':
        if ($ticket === null) {
            answer(['success' => 1, 'details' => 'Empty Ticket Details']);
        }
        unset($ticket['messages'], $ticket['username']);
        answer(['success' => 1, 'details' => $ticket]);
    case 'SAVE_TICKET_CHAT':
        if ($ticket === null) {
            fail('Ticket not found');
        }
        if (param('reply') === '') {
            answer(['success' => 1, 'details' => 'Please type a message']);
        }
        $store['tickets'][$k]['messages'][] = ['sender' => $c['username'], 'receiver' => $store['admin'], 'ticket_status' => '',
            'msg' => param('reply'), 'date' => date('Y-m-d H:i'), 'chat_type' => 1, 'seen_time' => 0];
        save_store($store);
        answer(['success' => 1, 'details' => '1']);
    case 'TICKET_CHAT_DETAILS':
        $messages = $ticket === null ? [] : $ticket['messages'];
        answer(['success' => 1, 'admin' => $store['admin'], 'num' => count($messages), 'details' => $messages ? $messages : '']);
    case 'CHECKED_MESSAGE':
        answer(['success' => 1, 'num' => $ticket === null ? 0 : count($ticket['messages'])]);
}
fail('Unknown request');
