/*
 * Lets the user edit a locally stored nickname, birthday and avatar, then submit the name and
 * birthday through ProfileUpdateQuery. On creation the stored name and birthday are read from
 * AppUtils into fields, the views are bound and filled, and a pending avatar Uri is restored from
 * saved state. Avatar selection runs as a chain: the storage permission, then a source dialog,
 * then camera (request 1) or gallery (request 2), then cropping (request 3), after which the
 * avatar is reloaded from the path FileUtils supplies. Name edits come back as request 4, and
 * birthday edits arrive through a picker dialog. Saving and exiting both compare the fields with
 * the stored values through hasChanges, so an unchanged profile closes without sending a query.
 */
package com.nortara.tarotcard.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.api.ProfileUpdateQuery;
import com.nortara.tarotcard.me.dialog.BirthdayPickerDialog;
import com.nortara.tarotcard.me.dialog.ExitConfirmDialog;
import com.nortara.tarotcard.me.dialog.PhotoSourceDialog;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.FileUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileActivity extends StatusBarActivity implements View.OnClickListener {

    private RoundImageView avatarView;
    private TextView nameView;
    private TextView birthdayView;

    private LinearLayout avatarRow;
    private LinearLayout nameRow;
    private LinearLayout birthdayRow;
    private TextView saveButton;
    private LoadingLayout loadingLayout;

    /**
     * Years subtracted from the current year to preset the birthday picker when no birthday is
     * set, so a current year Y opens the picker at Y - 18.
     */
    private final int minAge = 18;
    /**
     * Working copy of the name. It starts as the stored name and replaces the stored one only
     * after a successful save.
     */
    private String nickname;
    /**
     * Stays null until a positive stored timestamp or a picker choice sets it, and null means
     * there is no birthday to show or send.
     */
    private Date birthday;
    /**
     * Scratch calendar shared by pickBirthday and its date listener, so the listener's set calls
     * keep the time of day already held in it.
     */
    private Calendar calendar;
    private Uri avatarUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);
        overridePendingTransition(R.anim.m, R.anim.o);

        setSystemUiMode(1);

        // Fields must be loaded before refreshViews so the views show stored values. The Uri is
        // restored afterwards because no view depends on it.
        loadUserInfo();
        initViews();
        refreshViews();
        if (savedInstanceState != null) {
            avatarUri = savedInstanceState.getParcelable("avatar_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target Uri so that request 1 can still start cropping if the activity
        // is recreated while the camera app runs.
        outState.putParcelable("avatar_uri", avatarUri);
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding after super.finish() applies the exit animation on every closing path,
        // including a successful save and the exit dialog.
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    private void loadUserInfo() {
        calendar = Calendar.getInstance();

        nickname = AppUtils.getProfileName();
        long birthdayMillis = AppUtils.getProfileBirthday();
        // A stored value of 0 or less counts as no birthday and leaves the field null.
        if (birthdayMillis > 0) {
            birthday = new Date(birthdayMillis);
        }
    }

    private void initViews() {
        AppCompatImageView closeView = (AppCompatImageView) findViewById(R.id.vv);
        // The close button goes through confirmExit, the same as the back key, so unsaved edits
        // are not dropped silently.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.this.confirmExit();
            }
        });

        avatarView = (RoundImageView) findViewById(R.id.pd);
        nameView = (TextView) findViewById(R.id.ph);
        birthdayView = (TextView) findViewById(R.id.pf);

        avatarRow = (LinearLayout) findViewById(R.id.pe);
        nameRow = (LinearLayout) findViewById(R.id.pi);
        birthdayRow = (LinearLayout) findViewById(R.id.pg);
        saveButton = (TextView) findViewById(R.id.w2);
        avatarRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        // Consumes clicks while the loading overlay is visible, so the rows and the save button
        // beneath it cannot fire during a save.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avoid clicks
            }
        });
    }

    private void refreshViews() {
        updateAvatar();
        updateName();
        updateBirthday();
    }

    private void updateAvatar() {
        // The default image is replaced only once AppUtils reports the custom avatar as finished.
        // The background is cleared and the image center-cropped to fill the round view.
        if (AppUtils.isPutCustomAvatarFinish()) {
            avatarView.setBackground(null);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarView.setImageDrawable(Drawable.createFromPath(FileUtils.getFacebookAvatarPath()));
        }
    }

    private void updateName() {
        nameView.setText(nickname);
    }

    private void updateBirthday() {
        if (birthday != null) {
            // An English locale keeps the digits and pattern as yyyy-MM-dd whatever the device
            // locale is. A null birthday leaves the view's existing text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            birthdayView.setText(format.format(birthday));
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the current Uri and name untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // photo taken
                    // The camera writes into the Uri prepared in onTakePhoto, so the returned
                    // intent is not read here.
                    if (avatarUri != null) {
                        // start crop
                        Intent intent = new Intent(ProfileActivity.this, CropImageActivity.class);
                        intent.setData(avatarUri);
                        ActivityLauncher.launch(ProfileActivity.this, intent, 3);
                    }
                    break;
                case 2: // image picked from gallery
                    // The gallery returns its content Uri in the intent, and it overwrites any
                    // earlier camera Uri.
                    avatarUri = data.getData();
                    if (avatarUri != null) {
                        // start crop
                        Intent intent = new Intent(ProfileActivity.this, CropImageActivity.class);
                        intent.setData(avatarUri);
                        ActivityLauncher.launch(ProfileActivity.this, intent, 3);
                    }
                    break;
                case 3: // image cropped
                    // The crop result intent is not read. updateAvatar reloads the image from the
                    // FileUtils path.
                    updateAvatar();
                    break;
                case 4: // name edited
                    // An empty or missing name from the editor is ignored, which keeps the
                    // previous nickname.
                    if (!TextUtils.isEmpty(data.getStringExtra("user_name"))) {
                        nickname = data.getStringExtra("user_name");
                        updateName();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 666 matches the request made in pickAvatar. Only the first result, the read permission,
        // is checked before retrying, and a denial simply does nothing.
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickAvatar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pe:
                pickAvatar();
                break;
            case R.id.pi:
                // Passes the displayed name so the editor starts from it. The edited value returns
                // under request 4.
                Intent intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("user_name", nameView.getText().toString());
                ActivityLauncher.launch(this, intent, 4);
                break;
            case R.id.pg:
                pickBirthday();
                break;
            case R.id.w2:
                saveProfile();
                break;
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    private void pickAvatar() {
        // Both storage permissions must be granted before the dialog appears. Otherwise both are
        // requested, and onRequestPermissionsResult calls this method again.
        boolean readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (readPermission && writePermission) {
            final PhotoSourceDialog dialog = new PhotoSourceDialog(this, new PhotoSourceDialog.OnPickFromGalleryListener() {
                @Override
                public void onPickFromGallery() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    ActivityLauncher.launch(ProfileActivity.this, intent, 2);
                }
            }, new PhotoSourceDialog.OnTakePhotoListener() {
                @Override
                public void onTakePhoto() {
                    // The photo file goes to the root of external storage with a per-second
                    // timestamp name, AVATAR_yyyyMMdd_HHmmss.jpg.
                    File sdCard = Environment.getExternalStorageDirectory();
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                    String fileName = "AVATAR_" + timeStampFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
                    File imgFile = new File(sdCard, fileName);
                    // When AppUtils.isAtLeastLollipop is set, the camera gets a FileProvider
                    // content Uri under the app's authority instead of a plain file Uri.
                    if (AppUtils.isAtLeastLollipop) {
                        avatarUri = FileProvider.getUriForFile(ProfileActivity.this, "com.nortara.tarotcard.fileprovider", imgFile);
                    } else {
                        avatarUri = Uri.fromFile(imgFile);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera saves the full image to avatarUri, which request 1 then passes on
                    // to cropping.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                    ActivityLauncher.launch(ProfileActivity.this, intent, 1);
                }
            });
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
        }
    }

    private void pickBirthday() {
        // With no birthday, the picker opens on today's month and day minAge years back. Otherwise
        // it opens on the current birthday.
        if (birthday == null) {
            // default to minAge years ago
            calendar.setTimeInMillis(System.currentTimeMillis());
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year - minAge);
        } else {
            calendar.setTime(birthday);
        }

        BirthdayPickerDialog pickerDialog = new BirthdayPickerDialog(this, new BirthdayPickerDialog.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                // Only year, month and day are replaced, so the calendar's time of day carries
                // into the new timestamp. The month goes straight into Calendar.MONTH, which
                // counts from 0.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // A fresh Date is created, so the field never shares state with the reused
                // calendar.
                birthday = new Date(calendar.getTimeInMillis());
                updateBirthday();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.setTitleText(getString(R.string.fr));
        pickerDialog.show();
    }

    private void saveProfile() {
        // With nothing changed, no query is sent and the screen just closes.
        if (!hasChanges()) {
            finish();
            return;
        }

        // The overlay blocks further input until the callback hides it.
        showLoading();
        ProfileUpdateQuery query = new ProfileUpdateQuery(nickname, birthday, new ProfileUpdateQuery.ProfileCallback() {
            @Override
            public void onResult(boolean success) {
                // Local storage is updated only after the query reports success. An empty name or
                // a null birthday keeps the stored value. On failure a toast shows and the screen
                // stays open with the edits intact.
                if (success) {
                    if (!TextUtils.isEmpty(nickname)) {
                        AppUtils.setProfileName(nickname);
                    }
                    if (birthday != null) {
                        AppUtils.setProfileBirthday(birthday.getTime());
                    }
                    finish();
                } else {
                    ToastUtils.showToast(getString(R.string.gy));
                }
                // Runs on both branches, so the overlay is cleared even after finish on success.
                hideLoading();
            }
        });
        query.execute();
    }

    private boolean hasChanges() {
        // Nothing counts as a change while the name is empty and no birthday is set.
        if (TextUtils.isEmpty(nickname) && birthday == null) {
            return false;
        }
        String oldName = AppUtils.getProfileName();
        long oldBirthday = AppUtils.getProfileBirthday();
        // TextUtils.equals treats two nulls as equal, so an unset name matches an unset stored
        // name.
        boolean nameChanges = !TextUtils.equals(nickname, oldName);
        // Clearing the birthday is never a change. A set date counts only when its millis differ
        // from the stored ones; for example, a stored 0 with any chosen date counts as a change.
        boolean birthdayChanges = birthday != null && birthday.getTime() != oldBirthday;
        return nameChanges || birthdayChanges;
    }

    public void confirmExit() {
        // With changes present, the dialog's first action saves, which keeps the screen open if
        // the save fails, and its second discards the edits and closes.
        if (!hasChanges()) {
            finish();
        } else {
            new ExitConfirmDialog(this, () -> {
                saveProfile();
            }, () -> {
                finish();
            }).show();
        }
    }
}
