/*
 * Tests the profile screen: loading it, choosing a date, saving edits that survive a reload, and
 * uploading a photo through UploadService. Each test begins from a fresh seed store with ravi's
 * session. Edits are saved with the update button and then read back either by reopening the
 * screen or by reading the stub's store file. The upload is confirmed by comparing stored photo
 * bytes with the chosen file, and then by the drawer header after logging in again.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, its date picker, saving and the photo upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * TemporaryFolder gives each test new files that are deleted after it ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Stub.reset();
        Stub.storeRaviSession();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the screen and idles the looper, so the fields show the profile that the server
     * returned.
     */
    private static MyProfile open() {
        MyProfile profile = Robolectric.setupActivity(MyProfile.class);
        Stub.idle();
        return profile;
    }

    /**
     * Clicking the photo field starts a chooser for a result, and the test answers it with a file
     * Uri as the picked item.
     */
    private static void choose(MyProfile profile, File file) {
        profile.findViewById(R.id.profile_photo).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsShownEditedAndSaved() {
        MyProfile profile = open();
        assertEquals("Ravi Kumar", text(profile, R.id.name));
        assertEquals("Pune", text(profile, R.id.city));
        assertEquals("Male", ((Spinner) profile.findViewById(R.id.gender)).getSelectedItem());

        profile.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 1 is February because DatePicker months are zero-based; the field shows
        // year-month-day, so 1991-02-03.
        picker.updateDate(1991, 1, 3);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1991-02-03", text(profile, R.id.dob));
        ((EditText) profile.findViewById(R.id.city)).setText("Nagpur");
        ((Spinner) profile.findViewById(R.id.gender)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.time_format)).setSelection(1);
        // Saving goes through a background request, and idling delivers its toast.
        profile.findViewById(R.id.update).performClick();
        Stub.idle();
        assertEquals("Profile Saved Successfully", ShadowToast.getTextOfLatestToast());

        // Reopening reloads from the server, so these checks prove the edits round-tripped through
        // the store. Gender index 2 reads "Other" and time format index 1 reads "24".
        profile = open();
        assertEquals("1991-02-03", text(profile, R.id.dob));
        assertEquals("Nagpur", text(profile, R.id.city));
        assertEquals("Other", ((Spinner) profile.findViewById(R.id.gender)).getSelectedItem());
        assertEquals("24", ((Spinner) profile.findViewById(R.id.time_format)).getSelectedItem());

        // Cancel and the home arrow each start Dashboard, each popped as its own intent.
        profile.findViewById(R.id.cancel).performClick();
        assertEquals(Dashboard.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenPhotoIsUploadedWithTheFields() throws Exception {
        // A real 8 by 8 PNG, so the upload carries valid image bytes to compare later.
        File photo = folder.newFile("photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        MyProfile profile = open();
        // A file without an extension is refused as not an image.
        choose(profile, folder.newFile("photo"));
        // The save is refused before any service is started.
        profile.findViewById(R.id.update).performClick();
        assertEquals("Please attach only image or pdf file and retry", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedService());

        choose(profile, photo);
        // The chosen file's path is shown in the image path field.
        assertEquals(photo.getPath(), text(profile, R.id.image_path));
        ((EditText) profile.findViewById(R.id.city)).setText("Nashik");
        profile.findViewById(R.id.update).performClick();
        // Starting the upload clears the path field.
        assertEquals("", text(profile, R.id.image_path));

        // Services are not run on their own here, so the started upload intent is handed to
        // UploadService by hand.
        Intent upload = app.getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        JSONObject customer = null;
        // The upload finishes on UploadService's own threads. The store is polled up to 200 times,
        // 100 ms apart (about 20 seconds), until the first customer's image field is no longer
        // empty.
        for (int i = 0; i < 200; i++) {
            customer = new JSONObject(new String(Files.readAllBytes(Stub.STORE), "UTF-8")).getJSONArray("customers").getJSONObject(0);
            if (!customer.getString("image").isEmpty()) {
                break;
            }
            Thread.sleep(100);
            Stub.idle();
        }
        // City comes from the uploaded form fields; gender keeps its seeded value, since this test
        // never changes it.
        assertEquals("Nashik", customer.getJSONObject("profile").getString("city"));
        assertEquals("Male", customer.getJSONObject("profile").getString("gender"));
        // The stored file under photos/, named by the customer's image field, must match the
        // chosen file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Stub.DIR.resolve("photos").resolve(customer.getString("image"))));

        // Logged in again, the drawer header shows the uploaded photo in place of ic_account_circle.
        new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
        // Logging in through the form lets the server supply the session's image, in place of the
        // empty value that Stub.storeSession writes.
        Stub.logInAs("ravi", "ravi@123");
        NavigationView nav = Robolectric.setupActivity(Dashboard.class).findViewById(R.id.nav_view);
        ImageView picture = nav.getHeaderView(0).findViewById(R.id.customer_profile_pic);
        assertNotEquals(R.drawable.ic_account_circle, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
