/*
 * Exercises ProfileActivity and the screens around it: EditNameActivity for the name,
 * BirthdayPickerDialog for the date, ExitConfirmDialog on leaving with changes, and a photo-source
 * dialog that leads to the camera and then to CropImageActivity. Results from started activities
 * are passed back by hand through receiveResult, because separately built activities are not
 * linked. The saved profile is then checked both in AppUtils and in a freshly hosted MeFragment.
 */
package com.nortara.tarotcard.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.me.dialog.BirthdayPickerDialog;
import com.nortara.tarotcard.me.dialog.ExitConfirmDialog;
import com.nortara.tarotcard.me.menu.MeFragment;
import com.nortara.tarotcard.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The profile: name and birthday edited, saved to the backend stand-in, and shown with the sign on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Before
    public void storedProfile() {
        // Name and birthday are reset before every test, so a save in one test cannot carry its
        // values into the next, and each test starts from an unchanged profile.
        AppUtils.setProfileName("Ada");
        AppUtils.setProfileBirthday(0L);
    }

    /** Edits the name through EditNameActivity, as the name row does. */
    private static void editName(ProfileActivity profile, String name) {
        // Clicking the name row must start EditNameActivity with the current name as user_name,
        // and that same intent is then used to build the edit screen.
        profile.findViewById(R.id.pi).performClick();
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals("Ada", editIntent.getStringExtra("user_name"));
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.o3)).setText(name);
        edit.findViewById(R.id.w2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Delivers the edit screen's result intent to the profile as the system would; without
        // this call the profile never receives the new name.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    @Test
    public void savedProfileShowsWithItsSignOnTheMeTab() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        editName(profile, "Mira");
        profile.findViewById(R.id.pg).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof BirthdayPickerDialog);
        ((DatePicker) picker.findViewById(R.id.birthday_picker)).updateDate(1990, 0, 5);
        picker.findViewById(R.id.birthday_ok).performClick();
        assertEquals("1990-01-05", ((TextView) profile.findViewById(R.id.pf)).getText().toString());

        // The profile finishes only after the work of this click completes, so isFinishing is
        // polled before the stored profile is read.
        profile.findViewById(R.id.w2).performClick();
        TestSupport.until(profile::isFinishing);
        assertEquals("Mira", AppUtils.getProfileName());
        // The stored birthday is a millisecond time; formatting it back as yyyy-MM-dd checks that
        // the picked day survived the save.
        assertEquals("1990-01-05", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(AppUtils.getProfileBirthday())));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
        assertEquals("Mira", ((TextView) host.findViewById(R.id.n8)).getText().toString());
        // 5 January falls in the Capricorn range that starts in December
        assertEquals("Capricorn  |  1990-01-05", ((TextView) host.findViewById(R.id.n6)).getText().toString());
    }

    @Test
    public void closingAsksOnlyWhenSomethingChanged() {
        ProfileActivity unchanged = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With nothing edited, the close view finishes the screen at once, and no dialog is shown.
        unchanged.findViewById(R.id.vv).performClick();
        assertTrue(unchanged.isFinishing());

        ProfileActivity changed = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        editName(changed, "Mira");
        // After an edit, back is held until the dialog is answered. Choosing to leave discards the
        // change, so the stored name stays Ada.
        changed.onBackPressed();
        assertFalse(changed.isFinishing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ExitConfirmDialog);
        confirm.findViewById(R.id.exit_confirm_leave).performClick();
        assertTrue(changed.isFinishing());
        assertEquals("Ada", AppUtils.getProfileName());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedGoesOnToTheCrop() {
        // Storage permissions are granted up front, so the camera choice is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.get().findViewById(R.id.pe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_source_camera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating the activity between the camera start and its result checks that the pending
        // photo URI outlives the old instance: the crop intent must carry the very URI that was
        // sent as EXTRA_OUTPUT.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());
    }
}
