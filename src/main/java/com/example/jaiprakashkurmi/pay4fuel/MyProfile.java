/*
 * Shows and edits the logged-in user's profile through one server script. On creation it sends
 * offline or logged-out users elsewhere, fills three spinners from fixed arrays, and runs
 * FetchProfile, which posts the session's username, email and password with work_type
 * FETCH_PROFILE and copies the returned fields into the form. The update button reads every field
 * into string fields. It then either posts them through SaveProfile or, when an image was picked,
 * sends them with the file through uploadMultipart. The image_path text set in onActivityResult
 * decides which path is taken, and both tasks share one progressDialog field.
 */
package com.example.jaiprakashkurmi.pay4fuel;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends AppCompatActivity {
    /**
     * Fetch, save and multipart upload all go to this single endpoint, and the server tells them
     * apart by the work_type parameter.
     */
    private static final String server_url=JSONParser.SERVER + "/Apps/my_profile.php";
    /**
     * Key of the integer status in each response; 1 means success, and any other value comes with
     * an error message under "details".
     */
    private static final String SUCCESS = "success";

    private EditText name,mobile,phone,dob,address,city,state,country,zip;
    /**
     * Spinner choices. FetchProfile selects an entry by exact text match, so values stored on the
     * server must match these strings.
     */
    private String[] gen={"Male", "Female", "Other"};
    private String[] dateFormat={"dd/mm/yyyy","mm/dd/yyyy","yyyy/mm/dd","dd-mm-yyyy","mm-dd-yyyy","yyyy-mm-dd"};
    private String[] timeFormat={"12", "24"};
    private int mYear, mMonth, mDay;
    DatePickerDialog datePickerDialog;
    Spinner gender,date_format,time_format;
    ArrayAdapter<String> arrayAdapter,df,tf;
    /**
     * Created once with the activity, so the date picker opens at the date the screen was opened,
     * not at the birth date already in the field.
     */
    Calendar mCalendar=Calendar.getInstance();
    JSONParser jsonParser = new JSONParser();
    ProgressDialog progressDialog;
    private Button profile,cancel,update;
    TextView image_path;

    SessionManager sessionManager;
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Session credentials plus a snapshot of the form taken by the update click; SaveProfile and
     * uploadMultipart read these fields rather than the views.
     */
    String user_name,pass_word,e_mail,dobs,mobiles,phones,genders,names,addres,citys,states,countrys,pin,dateformat,timeformat,files,filePaths;
    public static final int GET_FROM_GALLERY = 3;
    private int PICK_IMAGE_REQUEST = 10;
    /**
     * Content Uri of the chosen image, set in onActivityResult and resolved to a file path in
     * uploadMultipart.
     */
    private Uri filePath=null;
    private Bitmap bitmap;
    Intent iData;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager= new SessionManager(getApplicationContext());
        // Connectivity is checked first, then login. Each redirect finishes and returns before
        // setContentView, so no view lookup runs for a screen that is closing.
        if(!sessionManager.checkConnection()){
            Intent i = new Intent(this,Offline.class);
            startActivity(i);
            finish();
            return;
        }
        if(!sessionManager.isLogin()) {
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            finish();
            return;
        }
        setContentView(R.layout.my_profile);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asked on entry, before any image is picked, because the multipart upload reads the image
        // from a file path.
        requestStoragePermission();
        user_name = sessionManager.getUsername();
        pass_word = sessionManager.getPassword();
        e_mail = sessionManager.getEmail();
        name=findViewById(R.id.name);
        mobile=findViewById(R.id.mobile);
        phone=findViewById(R.id.phone);
        gender=findViewById(R.id.gender);
        date_format=findViewById(R.id.date_format);
        time_format=findViewById(R.id.time_format);
        dob=findViewById(R.id.dob);
        profile=findViewById(R.id.profile_photo);
        cancel=findViewById(R.id.cancel);
        update=findViewById(R.id.update);
        image_path=findViewById(R.id.image_path);
        address=findViewById(R.id.address);
        city=findViewById(R.id.city);
        state=findViewById(R.id.state);
        country=findViewById(R.id.country);
        zip=findViewById(R.id.zip);

        arrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,gen);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(arrayAdapter);

        df=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,dateFormat);
        df.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        date_format.setAdapter(df);


        tf=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,timeFormat);
        tf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time_format.setAdapter(tf);

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(MyProfile.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Each part gets noFormat's prefix and monthOfYear is zero-based,
                                // so 5 March 1990 (monthOfYear 2) builds "" + 1990 + "-" + "0" + 3
                                // + "-" + "0" + 5 = "1990-03-05".
                                String y=noFormat(year);
                                String m=noFormat(monthOfYear+1);
                                String d=noFormat(dayOfMonth);
                                String bdate=y+year+"-"+m+(monthOfYear+1)+"-"+d+dayOfMonth;
                                dob.setText(bdate);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                names=name.getText().toString();
                mobiles=mobile.getText().toString();
                phones=phone.getText().toString();
                addres=address.getText().toString();
                citys=city.getText().toString();
                states=state.getText().toString();
                countrys=country.getText().toString();
                pin=zip.getText().toString();
                dobs=dob.getText().toString();
                genders=gender.getSelectedItem().toString();
                dateformat=date_format.getSelectedItem().toString();
                timeformat=time_format.getSelectedItem().toString();
                // Plain form saves send an empty image value; a picked image is only sent through
                // the multipart upload.
                files="";
                filePaths=image_path.getText().toString();
                Log.d("file Path",filePaths);
                // image_path holds the picked image's path, or is empty or shows the placeholder
                // when none is chosen; only a real path routes the data to uploadMultipart instead
                // of the plain form post.
                if(filePaths.trim().equals("") || filePaths.trim().equals("No File Chosen")) {
                    new SaveProfile().execute();
                }
                else
                    uploadMultipart();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Dashboard.class);
                startActivity(i);
            }
        });
        // Started last so the views and adapters it fills, including the ones used by getPosition,
        // are already set up.
        new FetchProfile().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow opens Dashboard as a new screen; this activity is not finished.
        if (id == android.R.id.home) {
            Intent i = new Intent(this,Dashboard.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the stored profile: the network request runs on the background thread and the view
     * updates are posted back to the UI thread.
     */
    class FetchProfile extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyProfile.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Fetching profile details
         */
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", user_name));
            params.add(new BasicNameValuePair("email", e_mail));
            params.add(new BasicNameValuePair("password", pass_word));
            params.add(new BasicNameValuePair("work_type", "FETCH_PROFILE"));
            // Blocking POST on the background thread, sending the session credentials and the
            // FETCH_PROFILE work type.
            final JSONObject json = jsonParser.makeHttpRequest(server_url,"POST", params);

            // Views may only be touched on the UI thread, so the parsed result is applied through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            // On success "details" is an array whose first object holds the
                            // profile; on failure it is a message string.
                            JSONArray details = json.getJSONArray("details");
                            JSONObject c = details.getJSONObject(0);
                            Log.d(" ",c.toString());
                            name.setText(c.getString("name"));
                            dob.setText(c.getString("dob"));
                            mobile.setText(c.getString("mobile"));
                            phone.setText(c.getString("phone"));
                            address.setText(c.getString("address"));
                            city.setText(c.getString("city"));
                            state.setText(c.getString("state"));
                            country.setText(c.getString("country"));
                            zip.setText(c.getString("zip"));
                            // getPosition finds the index of the stored text in each adapter's
                            // array, e.g. "Female" maps to 1 in gen and "24" to 1 in timeFormat.
                            int gend=arrayAdapter.getPosition(c.getString("gender"));
                            int dform=df.getPosition(c.getString("date_format"));
                            int tform=tf.getPosition(c.getString("time_format"));
                            gender.setSelection(gend);
                            date_format.setSelection(dform);
                            time_format.setSelection(tform);
                        } else {
                            // failed
                            Toast.makeText(getApplicationContext(),json.getString("details"),Toast.LENGTH_SHORT).show();
                            // These two messages mean the session is no longer valid, so the
                            // stored login is cleared and the user is sent back to MainActivity.
                            if(json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                Intent i = new Intent(MyProfile.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The return value is unused; onPostExecute only dismisses the dialog.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            progressDialog.dismiss();
        }
    }
    /**
     * Saves the form snapshot taken by the update click as plain POST parameters, without an image
     * file.
     */
    class SaveProfile extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the same progressDialog field that FetchProfile assigns.
            progressDialog = new ProgressDialog(MyProfile.this);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Saving profile details
         */
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", user_name));
            params.add(new BasicNameValuePair("email", e_mail));
            params.add(new BasicNameValuePair("password", pass_word));
            // SAVE_PROFILE tells the shared endpoint to store the values that follow, which were
            // read from the views on the UI thread before the task started.
            params.add(new BasicNameValuePair("work_type", "SAVE_PROFILE"));
            params.add(new BasicNameValuePair("name", names));
            params.add(new BasicNameValuePair("mobile", mobiles));
            params.add(new BasicNameValuePair("phone", phones));
            params.add(new BasicNameValuePair("dob", dobs));
            params.add(new BasicNameValuePair("gender", genders));
            params.add(new BasicNameValuePair("address", addres));
            params.add(new BasicNameValuePair("city", citys));
            params.add(new BasicNameValuePair("state", states));
            params.add(new BasicNameValuePair("country", countrys));
            params.add(new BasicNameValuePair("zip", pin));
            params.add(new BasicNameValuePair("date_format", dateformat));
            params.add(new BasicNameValuePair("time_format", timeformat));
            params.add(new BasicNameValuePair("image", files));
            final JSONObject json = jsonParser.makeHttpRequest(server_url,"POST", params);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (json.getInt(SUCCESS) == 1) {
                            Toast.makeText(getApplicationContext(), "Profile Saved Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // failed
                            Toast.makeText(getApplicationContext(),json.getString("details"),Toast.LENGTH_SHORT).show();
                            if(json.getString("details").equals("Session Timeout!") || json.getString("details").equals("Your Account is Inactive")) {
                                sessionManager.logoutUser();
                                Intent i = new Intent(MyProfile.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response missing the expected keys ends up here and is reported as an
                        // unsaved profile.
                        Toast.makeText(getApplicationContext(), "Profile not saved, please retry", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            progressDialog.dismiss();
        }

    }

    /**
     * Returns at once when read access is already granted; otherwise the system prompt is shown
     * and its result comes back under STORAGE_PERMISSION_CODE.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            //Permission already granted
            return;

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        //If permission is not granted requesting permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);

    }

    /**
     * Opens a chooser for any image content, and the pick comes back to onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results from other requests leave filePath and image_path unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            // The Uri's path is only shown as a marker that an image was chosen; the file itself
            // is resolved later from filePath.
            String path=filePath.getPath();
            image_path.setText(path);
        }
        }
    /**
     * Zero prefix for date parts: "0" for values below 10, such as 3, and "" otherwise, such as
     * 12.
     */
    public String noFormat(int no){
        if(no<10)
            return ("0");
        return ("");
    }

    public void uploadMultipart() {
        // FilePath.getPath turns the content Uri into a file path; a null result is reported below
        // before any extension check.
        String path = FilePath.getPath(this, filePath);
        // Takes the text from the last dot: "/sdcard/DCIM/a.b.PNG" gives ".PNG", which lower-cases
        // to an accepted ".png". A path with no dot gives "" and falls through to the rejection
        // message.
        String extens = path == null || path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
        Log.d("Extension ",extens);
        if (path == null) {
            Toast.makeText(this, "Please move your image to internal storage and retry", Toast.LENGTH_LONG).show();
        }
        else if (extens.toLowerCase().equals(".jpg") || extens.toLowerCase().equals(".jpeg") || extens.toLowerCase().equals(".png") || extens.toLowerCase().equals(".gif")) {
            try {
                // Random id that identifies this upload to the upload service.
                String uploadId = UUID.randomUUID().toString();
                String extension=path.substring(path.lastIndexOf("."));
                Log.d("File Extension ",extension);
                // Sends the same fields as SaveProfile plus the file as the "image" part; the
                // service shows a notification and retries a failed upload up to 2 times.
                new MultipartUploadRequest(this, uploadId, server_url)
                        .addFileToUpload(path, "image")
                        .addParameter("name", names)
                        .addParameter("gender", genders)
                        .addParameter("dob", dobs)
                        .addParameter("mobile", mobiles)
                        .addParameter("phone", phones)
                        .addParameter("address", addres)
                        .addParameter("city", citys)
                        .addParameter("state", states)
                        .addParameter("country", countrys)
                        .addParameter("zip", pin)
                        .addParameter("date_format", dateformat)
                        .addParameter("time_format", timeformat)
                        .addParameter("username", user_name)
                        .addParameter("password", pass_word)
                        .addParameter("email", e_mail)
                        .addParameter("work_type", "SAVE_PROFILE")
                        .setNotificationConfig(new UploadNotificationConfig())
                        .setMaxRetries(2)
                        .startUpload();
                // Shown as soon as startUpload returns, without waiting for the server's reply.
                // Clearing image_path makes the next update a plain form save unless another image
                // is picked.
                Toast.makeText(getApplicationContext(), "Profile Saved Successfully", Toast.LENGTH_SHORT).show();
                image_path.setText("");
            } catch (Exception exc) {
                // Any exception thrown while building or starting the request is shown as a toast.
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, "Please attach only image or pdf file and retry", Toast.LENGTH_LONG).show();
        }
    }


}
