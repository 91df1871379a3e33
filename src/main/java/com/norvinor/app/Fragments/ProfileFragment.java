/*
 * Shows the signed-in user's profile details, read from LoginManager, and lets the user replace or
 * delete the profile picture. Replacing runs through a chain of steps: init checks permissions,
 * showAlertDialog opens a gallery-or-camera chooser, onActivityResult sends the pick to
 * handleGalleryResult or handleCameraResult, and these call cropImage. The crop result returns to
 * onActivityResult under SELECTED_IMG_CROP, and saveImagePhone writes it under FULL_PATH and
 * starts userImageUploadTask. Deleting asks for confirmation, then runs userImageDeleteTask, and
 * clears the local files only after the request ends without an exception. The steps share
 * FULL_PATH, the camera, crop and selected URIs, the progress dialog, and the image name stored in
 * LoginManager, which fetchUserProfileImage reads to decide what to display.
 */
package com.norvinor.app.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.SummaryReportActivity;
import com.norvinor.app.UIcomponents.FileUtil;
import com.norvinor.app.UIcomponents.PermissionUtil;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.norvinor.app.Utils.HttpJsonParser;
import com.norvinor.app.Utils.Syncing;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends Fragment {

    ShapeableImageView profile_image;
    FloatingActionButton profile_image_changes, profile_image_delete;
    TextView profile_name, profile_phone, profile_email, profile_designation, profile_companyname, profile_departmentname, profile_username;
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    HttpJsonParser parser;
    ConnectionDetector cd;
    /**
     * Status and text for userImageDeleteTask; the upload task declares its own fields of the same
     * names, which hide these.
     */
    Boolean error;
    String message = "";
    /**
     * Directory holding the local copy of the picture, rebuilt on every onCreateView. It ends with
     * a slash, so file names are appended to it directly.
     */
    static public String FULL_PATH;
    LinearLayout profile_banner,layout_username;
    private ProgressDialog pDialog;
    /**
     * Read once when the class loads; handleGalleryResult compares it with 23 to choose between a
     * FileProvider URI and a file URI.
     */
    public static int currentAndroidDeviceVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Permission request code for the API 33+ request and for the camera-only re-request in
     * handlePermissionDenied.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    private static final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;

    /**
     * Below API 33 this is a permission request code, not an activity code. SELECTED_IMG_CROP and
     * CHOOSE_PHOTO_INTENT tag the crop and chooser activity results.
     */
    public static int SELECT_PICTURE_CAMERA = 103;
    public static int SELECTED_IMG_CROP = 102;
    public static int CHOOSE_PHOTO_INTENT = 101;
    /**
     * Crop settings passed to the crop activity: a 1:1 aspect ratio and a 300 by 300 output.
     */
    private int ASPECT_X = 1, ASPECT_Y = 1, OUT_PUT_X = 300, OUT_PUT_Y = 300;
    private boolean SCALE = true;
    /**
     * selectedImageUri is the URI decoded after cropping; cropPictureUrl is the temporary file the
     * crop activity is asked to write to.
     */
    private Uri selectedImageUri = null, cropPictureUrl;
    /**
     * Set before the chooser opens so the camera has an output target. A later result with no data
     * URI is read from here.
     */
    private Uri cameraUrl = null;
    public static final int REQUEST_IMAGE = 100;
    TextView summary_report;
    Syncing syncing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Sets FLAG_SECURE on the whole activity window, which keeps the screen out of screenshots
        // and non-secure displays. Nothing in this class clears it, so it stays after this
        // fragment is replaced.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        parser = new HttpJsonParser();
        databaseHelper = new DatabaseHelper(getActivity());
        cd = new ConnectionDetector(getActivity());
        profile_image = (ShapeableImageView) view.findViewById(R.id.profile_image);
        profile_name = (TextView) view.findViewById(R.id.profile_name);
        profile_phone = (TextView) view.findViewById(R.id.profile_phone);
        profile_email = (TextView) view.findViewById(R.id.profile_email);
        profile_designation = (TextView) view.findViewById(R.id.profile_designation);
        profile_companyname = (TextView) view.findViewById(R.id.profile_companyname);
        profile_departmentname = (TextView) view.findViewById(R.id.profile_departmentname);
        profile_image_changes = (FloatingActionButton) view.findViewById(R.id.profile_image_changes);
        profile_image_delete = (FloatingActionButton) view.findViewById(R.id.profile_image_delete);
        layout_username=(LinearLayout)view.findViewById(R.id.layout_username);
        profile_banner = (LinearLayout) view.findViewById(R.id.profile_banner);
        profile_username = (TextView) view.findViewById(R.id.profile_username);
        summary_report = (TextView) view.findViewById(R.id.summary_report);
        loginManager = new LoginManager(getActivity());
        syncing = new Syncing(getActivity());
        // Must run after profile_banner has been looked up, because uiChanges colours that view.
        uiChanges();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getString(R.string.label_loading));
        pDialog.setCancelable(false);
        // Hidden by default; fetchUserProfileImage shows it only when a stored image name exists.
        profile_image_delete.setVisibility(View.GONE);
        profile_name.setText(loginManager.getFirstName() + " " + loginManager.getLastName());
        // The literal text "null" counts as missing, like null or empty. Unlike the other fields,
        // a missing username hides its whole row instead of showing "---".
        if (loginManager.getLoginId() != null && !loginManager.getLoginId().isEmpty() && !loginManager.getLoginId().equals("null")) {
            profile_username.setText(loginManager.getLoginId());
        } else {
            layout_username.setVisibility(View.GONE);
        }
        if (loginManager.getMobileNo() != null && !loginManager.getMobileNo().isEmpty() && !loginManager.getMobileNo().equals("null")) {
            profile_phone.setText(loginManager.getMobileNo());
        } else {
            profile_phone.setText("---");
        }
        if (loginManager.getEmailId() != null && !loginManager.getEmailId().isEmpty() && !loginManager.getEmailId().equals("null")) {
            profile_email.setText(loginManager.getEmailId());
        } else {
            profile_email.setText("---");
        }
        if (loginManager.getDesignation() != null && !loginManager.getDesignation().isEmpty() && !loginManager.getDesignation().equals("null")) {
            profile_designation.setText(loginManager.getDesignation());
        } else {
            profile_designation.setText("---");
        }

        summary_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary report screen opens only when ConnectionDetector reports a
                // connection.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), SummaryReportActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Set without the null/"null" check the other fields get.
        profile_companyname.setText(loginManager.getCompanyName());
        if (loginManager.getDepartmentName() != null && !loginManager.getDepartmentName().isEmpty() && !loginManager.getDepartmentName().equals("null")) {
            profile_departmentname.setText(loginManager.getDepartmentName());
        } else {
            profile_departmentname.setText("---");
        }
        // External storage root plus the app's own files folder. For a package named p this gives
        // <root>/Android/data/p/files/user_profile/. It must be assigned before
        // fetchUserProfileImage and saveImagePhone use it.
        FULL_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getActivity().getPackageName() + "/files/user_profile/";
        fetchUserProfileImage();
        profile_image_changes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the permission check that leads to the image chooser.
                init();

            }
        });

        profile_image_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete).setCancelable(false).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Connectivity is checked when the user confirms. Local files are
                                // removed later, in the task's onPostExecute.
                                if (!cd.isConnectingToInternet()) {
                                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                } else {
                                    new userImageDeleteTask().execute();
                                }
                            }
                        })
                        .setNegativeButton(R.string.label_no, null).show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.label_profile));
        // The root view has to be focusable and focused, or the key listener below would not
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press triggers at most one replacement.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    {
                        int backStackCount = getActivity().getSupportFragmentManager()
                                .getBackStackEntryCount();
                        // With an empty back stack, back returns to HomeFragment instead of
                        // leaving the activity. With entries present it returns false, so the
                        // default back handling pops the stack.
                        if (backStackCount <= 0) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frame, new HomeFragment());
                            fragmentTransaction.commit();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Picks the picture to show. Missing folder: default drawable, delete button unchanged. Empty
     * stored name: default drawable and the delete button hidden. Name stored but file missing:
     * the delete button stays visible while the default drawable is shown. Otherwise Picasso loads
     * the file through CircleTransform.
     */
    private void fetchUserProfileImage() {
        File source_file = new File(FULL_PATH);
        if (source_file.exists()) {
            String image_name = loginManager.getUserImage();
            if (!image_name.equals("")) {
                profile_image_delete.setVisibility(View.VISIBLE);
                File image_file = new File(FULL_PATH + image_name);
                if (image_file.exists()) {
                    Picasso.get()
                            .load(image_file)
                            .transform(new CircleTransform())
                            .into(profile_image);
                } else {
                    profile_image.setImageResource(R.drawable.user);
                }
            } else {
                profile_image_delete.setVisibility(View.GONE);
                profile_image.setImageResource(R.drawable.user);
            }
        } else {
            profile_image.setImageResource(R.drawable.user);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so an aborted pick or crop leaves the current
        // picture in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_PHOTO_INTENT) {
                // A camera capture with EXTRA_OUTPUT can return no data URI, so a missing URI is
                // treated as a camera result and read from the cameraUrl saved in showAlertDialog.
                if (data == null || data.getData() == null) {
                    handleCameraResult(getCameraUri());
                } else {
                    handleGalleryResult(data);
                }
            } else if (requestCode == SELECTED_IMG_CROP) {

                // This branch is also called directly from cropImage with null data when no crop
                // activity exists; in that case getCropImageUrl returns the uncropped source URI.
                Bitmap bm = null;
                try {
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getCropImageUrl());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returns before saveImagePhone, so the progress dialog is never shown for an
                    // unreadable image.
                    return;
                }
                saveImagePhone(bm);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pre-API-33 request checks only the first result, the first camera permission.
        if (requestCode == SELECT_PICTURE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAlertDialog();
            } else {
                handlePermissionDenied();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            // The camera-only re-request also uses this code, so a second result may be absent
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                showAlertDialog();
            } else {
                handlePermissionDenied();
            }
        }
    }

    /**
     * Decides whether to open the chooser now or ask for permissions first. When
     * checkMarshMellowPermission returns false, the chooser opens without any runtime check.
     */
    private void init() {
        PermissionUtil permission = new PermissionUtil();

        if (permission.checkMarshMellowPermission()) {
            // On API 33+ both camera and READ_MEDIA_IMAGES must be granted. They are requested
            // together under PERMISSION_REQUEST_CODE, and the result handler checks up to two
            // grants.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getContext(), PERMISSION_CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    showAlertDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_REQUEST_CODE);
                }
            } else {
                // Below API 33 both the camera and gallery sets are verified, but only the camera
                // set is requested, under SELECT_PICTURE_CAMERA.
                if (!permission.verifyPermissions(getActivity(), permission.getCameraPermissions()) || !permission.verifyPermissions(getActivity(), permission.getGalleryPermissions())) {
                    requestPermissions(permission.getCameraPermissions(), SELECT_PICTURE_CAMERA);
                } else {
                    showAlertDialog();
                }
            }
        } else {
            showAlertDialog();
        }

    }

    /**
     * Both branches check only the camera permission's rationale state, whichever request was
     * denied.
     */
    private void handlePermissionDenied() {
        // Check if the permission is permanently denied
        if (!shouldShowRequestPermissionRationale(PERMISSION_CAMERA)) {
            // Show a dialog explaining why the permission is needed and guiding the user to app settings
            new AlertDialog.Builder(getContext())
                    .setTitle("Permission Needed")
                    .setMessage("This permission is needed because... Please enable it in app settings.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        // Redirect to app settings to enable permission
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme URI tells the settings screen which app's details
                        // page to open.
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            // Show a dialog explaining the importance of the permission
            new AlertDialog.Builder(getContext())
                    .setTitle("Permission Needed")
                    .setMessage("This permission is needed because...")
                    .setPositiveButton("OK", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE))
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    /**
     * The gallery pick is the chooser's main intent and the camera capture is added as an extra
     * initial option, so both come back under CHOOSE_PHOTO_INTENT.
     */
    public void showAlertDialog() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // A fresh camera URI is created on each call, even if the user then picks from the
        // gallery.
        cameraUrl = FileUtil.getInstance(getActivity()).createImageUri();
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhoto.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, cameraUrl);

        Intent[] intentArray = {takePhoto};
        Intent chooser = Intent.createChooser(pickPhoto, getString(R.string.label_choose_from_gallery));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooser, CHOOSE_PHOTO_INTENT);
    }

    /**
     * Resolves the picked image to a local file when possible and crops it. If no existing file is
     * found, the URI as returned by the picker is cropped instead.
     */
    public void handleGalleryResult(Intent data) {
        try {
            File resource = null;
            // The crop destination, a temporary file in the public Pictures directory, is created
            // before the source is resolved.
            cropPictureUrl = Uri.fromFile(FileUtil.getInstance(getActivity()).createImageTempFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));


            String picturePath = FileUtil.getRealPathFromURI(getActivity(), data.getData());


            // Fallback for URIs that do not map to a path: getImageUrlWithAuthority copies the
            // image into MediaStore and returns the new URI as text. The exists check below
            // decides whether that text is usable as a file.
            if (picturePath == null) {
                picturePath = ProfileFragment.getImageUrlWithAuthority(getActivity(), data.getData());
            }
            resource = picturePath != null ? new File(picturePath) : null;
            if (resource != null && resource.exists()) {

                if (currentAndroidDeviceVersion > 23) {
                    cropImage(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", resource), cropPictureUrl);
                } else {
                    cropImage(Uri.fromFile(resource), cropPictureUrl);
                }

            } else {
                cropImage(data.getData(), cropPictureUrl);
            }
        } catch (Exception e) {
            // Any failure here, including temp file creation, is only logged and no crop starts.
            e.printStackTrace();
        }
    }

    /**
     * Only URIs with an authority are handled. The image is decoded fully into memory and inserted
     * into MediaStore, and the new URI's text is returned. The method returns null when there is
     * no authority or the stream cannot be opened. The stream is closed in the finally block on
     * every path.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                return writeToTempImageAndGetPathUri(context, bmp).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the shared media store under the title "Title" and returns the
        // URI parsed from the string MediaStore gives back.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public void handleCameraResult(Uri imageUri) {
        try {
            // The camera image already sits at cameraUrl, so only the crop destination has to be
            // created before cropping.
            cropPictureUrl = Uri.fromFile(FileUtil.getInstance(getActivity()).createImageTempFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
            cropImage(imageUri, cropPictureUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getCameraUri() {
        return cameraUrl;
    }

    public Uri getCropImageUrl() {
        // Returns whatever cropImage last recorded: the crop destination or, without a crop app,
        // the source URI.
        return selectedImageUri;
    }

    /**
     * Starts the system crop action on the picked image. When no app answers it, the source URI
     * itself is recorded as the result and the uncropped image is read back at once. Otherwise the
     * crop is fixed at a 1:1 aspect ratio and a 300 by 300 output, written to destination, and
     * destination becomes the URI read in onActivityResult.
     */
    private void cropImage(Uri data, Uri destination) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("image/*");

        // Counts the installed activities that answer the crop action; the count decides between
        // skipping, targeting one app, or offering several.
        List list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();
        if (size == 0) {
            this.selectedImageUri = data;
            // Calls the result handler directly on the UI thread, so saving happens before this
            // method returns.
            onActivityResult(SELECTED_IMG_CROP, Activity.RESULT_OK, null);

            return;
        } else {
            intent.setDataAndType(data, "image/*");

            intent.putExtra("aspectX", this.ASPECT_X);
            intent.putExtra("aspectY", this.ASPECT_Y);
            intent.putExtra("outputY", this.OUT_PUT_Y);
            intent.putExtra("outputX", this.OUT_PUT_X);
            intent.putExtra("scale", this.SCALE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
            this.selectedImageUri = destination;
            // With exactly one crop app, the intent is pinned to that component so no chooser
            // appears.
            if (size == 1) {

                Intent i = new Intent(intent);
                ResolveInfo res = (ResolveInfo) list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, SELECTED_IMG_CROP);

            } else {

                Intent i = new Intent(intent);
                // With several handlers, the ResolveInfo list (ResolveInfo is Parcelable) is
                // attached as EXTRA_INITIAL_INTENTS.
                i.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) list.toArray(new Parcelable[list.size()]));
                startActivityForResult(i, SELECTED_IMG_CROP);

            }

        }
    }

    /**
     * Saves the cropped bitmap as the only file under FULL_PATH, then uploads it or, offline, just
     * shows it. The progress dialog opened here is closed on the write-failure path, the offline
     * path, or by the upload task.
     */
    private void saveImagePhone(Bitmap imgBitmap) {
        pDialog.show();
        // The timestamp is also stored as the profile date and prefixed to the file name. For user
        // id "42" the name is "<14-digit timestamp>42.jpg", so each save gets a new name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String date = df.format(new Date());
        loginManager.setProfileDate(date);
        File file = new File(FULL_PATH);
        // The folder is created if needed, then every existing file in it is deleted, so the new
        // image is the only one left.
        file.mkdirs();
        if (file.isDirectory()) {
            String[] filelist = file.list();
            for (String file_name : filelist) {
                new File(file, file_name).delete();
            }
        }
        String image_name = loginManager.getProfileDate() + loginManager.getUserId() + ".jpg";
        File myFile = new File(file, image_name);
        // JPEG at quality 100; try-with-resources closes the stream even when compress or flush
        // fails.
        try (OutputStream fOut = new FileOutputStream(myFile)) {
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (pDialog.isShowing()) {
                pDialog.cancel();
            }
            return;
        }

        // The new name is stored only after a successful write, so fetchUserProfileImage never
        // points at a file that failed to save.
        loginManager.setUserImage(image_name);
        if (cd.isConnectingToInternet()) {
            // The task gets the user id and the full file path as its two string arguments.
            new userImageUploadTask().execute(loginManager.getUserId(), file + "/" + image_name);
        } else {
            fetchUserProfileImage();
            if (pDialog.isShowing()) {
                pDialog.cancel();
            }
        }
    }

    /**
     * Clears the local picture: updates the profile date, deletes every file in the folder, then
     * removes the folder once it is empty, so fetchUserProfileImage falls back to the default
     * image.
     */
    private void deleteImagePhone() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String date = df.format(new Date());
        loginManager.setProfileDate(date);
        File file = new File(FULL_PATH);
        String[] fList = file.list();
        for (String file_name : fList) {
            new File(file, file_name).delete();
        }
        if (file.list().length == 0) {
            file.delete();
        }
    }

    /**
     * Uploads the saved image as a POST request and reports the outcome in a toast. It refreshes
     * the displayed image unless an exception occurred.
     */
    private class userImageUploadTask extends AsyncTask<String, Void, Void> {
        boolean error;
        String message;

        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            message = "";
        }

        protected Void doInBackground(String... arg0) {
            String user_id = arg0[0];
            String file = arg0[1];

            HashMap<String, String> paramList = new HashMap<String, String>();
            paramList.put("user_id", user_id);

            try {
                String response = parser.makeHttpRequestImage(Constants.URL_PUT_USER_IMAGE, "POST", paramList, file);
                // An empty response counts as success and any other text as failure. Only an
                // exception sets error, so after a non-empty response the image is still
                // refreshed.
                if (response.isEmpty()) {
                    message = getString(R.string.success_user_image1);
                } else {
                    message = getString(R.string.error_saving_image);
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = true;
                message = getString(R.string.error_saving_image);
            }
            return null;
        }

        /**
         * Runs on the UI thread after the request, so it can update views and close the dialog
         * opened in saveImagePhone.
         */
        protected void onPostExecute(Void unused) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            if (!error) {
                fetchUserProfileImage();
            }
            if (pDialog.isShowing()) {
                pDialog.cancel();
            }
        }

    }

    /**
     * Asks the server to delete the current image file and clears the local copy afterward. It
     * writes the fragment's error and message fields.
     */
    private class userImageDeleteTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            message = "";
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> paramList = new HashMap<String, String>();
            paramList.put("mode", "delete");
            paramList.put("user_id", loginManager.getUserId());
            // Sends the currently stored image name, which must still be set; it is cleared only
            // after this request finishes.
            paramList.put("file_name", loginManager.getUserImage());

            try {
                Object obj = parser.makeHttpRequest(Constants.URL_DELETE_USER_IMAGE, "GET", paramList);
                String response = String.valueOf(obj);
                // String.valueOf turns a null result into "null", so a null or empty response
                // means success and anything else means failure.
                if (!response.equals("null") && !response.isEmpty()) {
                    message = getString(R.string.error_deleting_image);
                } else {
                    message = getString(R.string.success_user_image_delete1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
                message = getString(R.string.error_deleting_image);
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            // Local cleanup depends only on the absence of an exception, so it also runs when the
            // response text was treated as a failure.
            if (!error) {
                deleteImagePhone();
                profile_image_delete.setVisibility(View.GONE);
                loginManager.setUserImage("");
                profile_image.setImageResource(R.drawable.user);
            }
        }

    }


    private void uiChanges() {
        // Color.parseColor throws IllegalArgumentException when the stored primary colour is not a
        // form it accepts, such as "#RRGGBB".
        profile_banner.setBackgroundColor(Color.parseColor(loginManager.getPrimaryColor()));
    }
}
