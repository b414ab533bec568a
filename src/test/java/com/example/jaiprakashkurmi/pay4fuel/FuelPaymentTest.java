/*
 * Tests the fuel payment screen, the QR scanner and add money, each against a fresh seed store
 * with ravi's session stored in setUp. A merchant reaches FuelPayment in one of two ways: as a
 * pick from the search field's suggestions, or as the QRCODE extra of its launching intent.
 * P4FQRScanner produces that extra by decoding a camera photo. The photos are drawn in memory from
 * ZXing matrices, so the scanner decodes real pixels rather than a prepared result.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Fuel payment, the QR scan and add money. */
@RunWith(RobolectricTestRunner.class)
public class FuelPaymentTest {
    /**
     * Shadow of the application used to pop started activities and services in launch order.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Stub.reset();
        Stub.storeRaviSession();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * The station table's first row holds the label in cell 0 and the station name in cell 1.
     */
    private static String station(FuelPayment payment) {
        TableRow row = (TableRow) ((TableLayout) payment.findViewById(R.id.display_fuel_station)).getChildAt(0);
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void merchantsAreListedAndAChosenOneShowsItsStation() throws Exception {
        FuelPayment payment = Robolectric.setupActivity(FuelPayment.class);
        Stub.idle();
        // The wallet shows the same seeded balance that the dashboard shows as current balance.
        assertEquals("1500.00", ((TextView) payment.findViewById(R.id.wallet)).getText().toString());
        AutoCompleteTextView search = payment.findViewById(R.id.search_fuel_station);
        assertEquals(3, search.getAdapter().getCount());
        assertEquals("P4M-100021", search.getAdapter().getItem(1));
        // Typing filters the list: the one suggestion left for "P4M-10002" is the second merchant.
        search.setText("P4M-10002");
        // Filtering publishes through the looper once its own work is done, so this polls up to
        // 500 times, 10 ms apart (about five seconds), idling each time. It stops as soon as one
        // suggestion remains.
        for (int i = 0; i < 500 && search.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            Stub.idle();
        }
        // The list that the view drops down shows its adapter, as this one does.
        ListView dropDown = new ListView(payment);
        dropDown.setAdapter(search.getAdapter());
        // Position 0 of the filtered adapter is the one remaining merchant, which the listener
        // reads through the parent list's adapter.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        Stub.idle();
        // Looking up the merchant must not send the stored password in any request.
        assertFalse(Stub.requests.toString(), Stub.requests.toString().contains("password="));
        assertEquals("City Petroleum", station(payment));
        assertEquals(5, ((TableLayout) payment.findViewById(R.id.display_fuel_station)).getChildCount());

        // Both links only start activities, so each one is checked by popping its intent.
        payment.findViewById(R.id.add_money_link).performClick();
        assertEquals(AddMoney.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        payment.findViewById(R.id.qrscan).performClick();
        assertEquals(P4FQRScanner.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedCodeSelectsItsMerchant() {
        // Builds the same intent that the scanner sends: FuelPayment with the merchant code in the
        // QRCODE extra.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), FuelPayment.class).putExtra("QRCODE", "P4M-100034");
        FuelPayment payment = Robolectric.buildActivity(FuelPayment.class, scanned).setup().get();
        Stub.idle();
        assertEquals("P4M-100034", ((TextView) payment.findViewById(R.id.search_fuel_station)).getText().toString());
        assertEquals("Green Energy Station", station(payment));
    }

    /**
     * Draws a 200 by 200 black-and-white bitmap with row-major pixels (index y*200+x). A null text
     * gives an empty BitMatrix, whose bits are all clear, so the photo is plain white and contains
     * no code.
     */
    private static Bitmap photo(String qrText) throws Exception {
        int size = 200;
        int[] pixels = new int[size * size];
        BitMatrix matrix = qrText == null ? new BitMatrix(size) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * The scanner launches the camera for a result as soon as it starts. That intent is popped
     * from the application queue as well, so later reads see only what the scanner starts after
     * the result. The bitmap is delivered in the "data" extra, and the scanner must finish whether
     * or not it decodes a code.
     */
    private Activity scan(Bitmap photo) {
        Activity scanner = Robolectric.setupActivity(P4FQRScanner.class);
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.getNextStartedActivity().getAction());
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    @Test
    public void aPhotoOfAMerchantsQrCodeOpensFuelPayment() throws Exception {
        scan(photo("P4M-100016"));
        Intent payment = app.getNextStartedActivity();
        assertEquals(FuelPayment.class.getName(), payment.getComponent().getClassName());
        assertEquals("P4M-100016", payment.getStringExtra("QRCODE"));

        // For a photo without a code, nothing is started and only a toast explains why.
        scan(photo(null));
        assertNull(app.getNextStartedActivity());
        assertEquals("No QR code found in the photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMoneyShowsTheTransferTabsBanks() {
        AddMoney addMoney = Robolectric.setupActivity(AddMoney.class);
        Spinner banks = addMoney.findViewById(R.id.banks);
        // The bank spinner holds exactly two fixed entries, checked in order.
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals("XXXX XXXXX", banks.getAdapter().getItem(0));
        assertEquals("ABCDE FGHIJLK", banks.getAdapter().getItem(1));
    }
}
