/*
 * Lets the user change their display name and profile picture. onCreate finds the views, shows the
 * stored picture and the name from SessionManager, and the update button saves a trimmed name of 1
 * to 25 characters and then closes the screen. Changing the picture is a chain of activity
 * results: a dialog starts either the camera, which writes Test.jpg, or a gallery pick. Either
 * result is passed to the system crop action, which writes MyProfilePic.png. The crop result
 * triggers compressImage, which produces the final picture through ImageFileManager, deletes the
 * two intermediate files and reloads the image. filePath is shared across these steps and is kept
 * in the saved instance state when the screen is recreated.
 */
package com.garterel.intrachat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garterel.intrachat.Utils.HideKeyBoardMain;
import com.garterel.intrachat.Utils.IntraTextView;
import com.garterel.intrachat.Utils.ImageFileManager;
import com.garterel.intrachat.Utils.SessionManager;
import com.garterel.intrachat.Utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class SettingActivity extends AppCompatActivity {
    private TextView mProName;
    private EditText mName;
    private IntraTextView btn_update;

    private Context context;
    private CircleImageView mProfilePic;
    /**
     * The three request codes tell onActivityResult which step of the picture chain has returned.
     */
    private Integer PHOTO_PICK = 111;
    private Integer PHOTO_CROP = 888;
    private Integer PHOTO_CLICK = 555;
    /**
     * Holds different values at different steps: the camera output URI string, then the absolute
     * path of the cropped file, then the path of the final picture.
     */
    private String filePath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;

        setIds();

        setRegs();

        // Runs before filePath is restored from the saved state, so a restored camera path
        // overwrites the final-picture path that setProfileImage may have just set.
        setProfileImage();

        // The camera's file, if the camera was open when this screen was recreated.
        if (savedInstanceState != null) filePath = savedInstanceState.getString("filePath");

        // The stored name is shown both in the header and in the edit field, so the user edits the
        // current value.
        mProName.setText(SessionManager.getUserName(this));
        mName.setText(SessionManager.getUserName(this));

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String name = mName.getText().toString().trim();

                    // The check runs on the trimmed text, so "  Bob  " is saved as "Bob" and input
                    // of only spaces gets the empty-name message.
                    if(name.equals("")){
                        Toast.makeText(context, "Please Enter User Name.", Toast.LENGTH_SHORT).show();
                    } else if(name.length() > 25){
                        Toast.makeText(context, "User Name valid up to 25 character.", Toast.LENGTH_SHORT).show();
                    } else{
                        SessionManager.saveUserName(context, name);
                        mProName.setText(name);
                        // The screen closes only after a successful save, so invalid input leaves
                        // it open for correction.
                        finish();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the camera output path survives if the activity
        // is recreated while the camera is open.
        outState.putString("filePath", filePath);
    }

    /**
     * Set All Ids here ...
     */
    private void setIds() {
        try{
            mProfilePic = (CircleImageView) findViewById(R.id.civ_profole_img);
            mProName = (TextView) findViewById(R.id.txt_pro_name);
            mName = (EditText) findViewById(R.id.edttxt_name);
            btn_update = (IntraTextView) findViewById(R.id.btn_update);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set All Reg here....
     */
    private void setRegs() {
        try{
            // The watcher runs validateName after every edit of the name field.
            mName.addTextChangedListener(new MyTextWatcher(mName));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On Back Click i call here....
     *
     * @param view
     */
    public void onBackClick(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * I override this function here
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Profile Image click i call here....
     * @param view
     */
    public void onProfileImageClick(View view) {
        try {
            // The keyboard is hidden first so it does not stay over the picture dialog.
            hideKeyBoard();
            imageSelect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide Key board here....
     */
    private void hideKeyBoard() {
        try{
            HideKeyBoardMain.hideKeyboardActivity(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Validate User Name...
     */
    private boolean validateName() {
        // The watcher discards the result and uses only the side effect: an empty trimmed name
        // moves focus back to the field.
        if (mName.getText().toString().trim().isEmpty()) {
            requestFocus(mName);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request For EditText Focus...
     *
     * @param view
     */
    private void requestFocus(View view){
        // The keyboard mode is changed only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dispatches on the watched view's id, so the watcher reacts only when it is attached
            // to edttxt_name.
            switch (view.getId()) {
                case R.id.edttxt_name:
                    validateName();
                    break;
            }
        }
    }

    /**
     * Image Select here..
     */
    private void imageSelect() {
        try {
            // The dialog is built in code from two stacked buttons, Camera and Photo Library, plus
            // a Cancel button.
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle("Pick Photo From");
            dialog.setCancelable(true);

            Button btn_tpic = new Button(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(20, 30, 20, 10);
            btn_tpic.setLayoutParams(params1);
            btn_tpic.setBackgroundColor(getResources().getColor(R.color.second_theme_color));
            btn_tpic.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_tpic.setText("Camera");
            btn_tpic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ImageFileManager imageFileManager = new ImageFileManager();
                        // The camera writes Test.jpg into the profile picture folder, and
                        // compressImage deletes it once the final picture is made.
                        File file = new File(imageFileManager.makeDir(context, "IntraChat/My Profile Picture"), "Test.jpg");
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        // The camera output path is kept here, and in the saved instance state,
                        // because the capture result is handled without a data URI. performCrop
                        // falls back to this path when it gets an empty URI.
                        filePath = Uri.fromFile(file).toString();
                        startActivityForResult(cameraIntent, PHOTO_CLICK);

                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            Button btn_existing = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 30, 20, 10);
            btn_existing.setLayoutParams(params);
            btn_existing.setBackgroundColor(getResources().getColor(R.color.second_theme_color));
            btn_existing.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_existing.setText("Photo Library");
            btn_existing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gallery result returns the picked image's URI in the intent data, and
                    // that URI is sent straight to the crop step.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, PHOTO_PICK);
                    dialog.dismiss();
                }
            });

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(btn_tpic);
            layout.addView(btn_existing);
            dialog.setView(layout);
            dialog.setButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera result passes an empty URI on purpose, so performCrop uses the saved filePath
        // instead.
        if (requestCode == PHOTO_CLICK && resultCode == RESULT_OK) {
            try {
                Uri mImg = Uri.parse("");
                performCrop(mImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO_PICK && resultCode == RESULT_OK) {
            try {
                // If the gallery returns no intent data, getData throws and the catch only prints
                // it, so no crop starts.
                performCrop(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO_CROP && resultCode == RESULT_OK) {
            try {

                // The crop writes its output to the file named in EXTRA_OUTPUT and returns no
                // data, so only the file is read here.
                compressImage();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The superclass is called after every result, including cancelled ones that match no
        // branch.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void compressImage() {
        try{
            File f;
            ImageFileManager imageFileManager = new ImageFileManager();
            // MyProfilePic.png is the crop output named in performCrop.
            File file = new File(imageFileManager.makeDir(context, "IntraChat/My Profile Picture"), "MyProfilePic.png");

            f = new File(file.getAbsolutePath());
            // If the crop produced no file, nothing is compressed or deleted and the current
            // picture stays.
            if (f.exists() == true) {
                filePath = f.getAbsolutePath();
                Log.e("filePath", ">> " + filePath);

                // ImageFileManager compresses the cropped file, and the result is expected as
                // MyProfilePicFinal.png, which setProfileImage reads next.
                String newPath = imageFileManager.compressImage(context, filePath, imageFileManager.getFilenameUser(this));
                Log.e("newPath", ">> " + newPath);

                // The intermediate files are deleted only after compression, because compressImage
                // reads the cropped file first.
                imageFileManager.deleteFile(context, "IntraChat/My Profile Picture/MyProfilePic.png");

                imageFileManager.deleteFile(context, "IntraChat/My Profile Picture/Test.jpg");

                // Reloads the view from MyProfilePicFinal.png, which the compression step is
                // expected to have written.
                setProfileImage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setProfileImage() {
        try{
            File file;
            ImageFileManager imageFileManager = new ImageFileManager();
            // When no final picture exists, the default avatar tinted with a fixed color is shown
            // instead.
            file = new File(imageFileManager.makeDir(context, "IntraChat/My Profile Picture"), "MyProfilePicFinal.png");
            if (file.exists()) {
                filePath = file.getAbsolutePath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills in the image size and returns no pixels. With
                // inSampleSize fixed at 1, the second decode loads the whole image, so a 1024 by
                // 1024 crop decodes at 1024 by 1024.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                int scale = 1;
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                mProfilePic.setImageBitmap(bitmap);

            } else {
                // A fixed color is used because this screen has no per-user color map like the one
                // ChatAdapter uses.
                int mColorCode = Color.parseColor("#1EB8D6");
                Drawable sourceDrawable = getResources().getDrawable(R.drawable.usersample);
                Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                Bitmap mFinalBitmap = Util.changeImageColorDark(sourceBitmap, mColorCode);
                mProfilePic.setImageBitmap(mFinalBitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void performCrop(Uri selectedImage) {
        try {

            // An empty URI string, as the camera branch sends, or the text "null" switches the
            // crop source to filePath.
            if (selectedImage.toString().trim().equals(null) || selectedImage.toString().trim().equals("") || selectedImage.toString().trim().equals("null")) {
                selectedImage = Uri.parse(filePath);
            }

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(selectedImage, "image/*");

            // set crop properties
            cropIntent.putExtra("crop", "true");

            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int deviceWidth = displayMetrics.widthPixels;

            // indicate output X and Y
            cropIntent.putExtra("outputX", 1024);
            cropIntent.putExtra("outputY", 1024);

            ImageFileManager imageFileManager = new ImageFileManager();
            // The crop output goes to MyProfilePic.png, the file compressImage looks for when the
            // crop result arrives.
            File file = new File(imageFileManager.makeDir(context, "IntraChat/My Profile Picture"), "MyProfilePic.png");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

            // With return-data set to false, the cropped image is only written to the output file
            // and is not put into the result intent.
            cropIntent.putExtra("return-data", false);

            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PHOTO_CROP);
        } catch (Exception e) {
            // Any failure here, including no app that handles the crop intent, ends with the
            // unsupported-crop toast, and the picture stays unchanged.
            e.printStackTrace();
            // respond to users whose devices do not support the crop action
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
