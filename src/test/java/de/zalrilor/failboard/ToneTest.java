/*
 * Tests setting a sound as ringtone, notification or alarm tone. Before each test
 * MediaStoreProvider is registered under the media authority, so the app's media inserts land in
 * an in-memory SQLite table that the test can query. The flow first needs the storage permission,
 * requested with code 2 from Sounds and 1 from favorites. It also needs the write-settings
 * permission, and without it the app opens the system settings screen for the package. With both
 * granted, a tone-type dialog sets the tone, and assertTone checks the copied file, the single
 * media row and the system's default tone URI.
 */
package de.zalrilor.failboard;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {
    MainActivity activity;
    GridView sounds;

    @Before
    public void start() {
        // Registered before the app starts, so every resolver call to the media authority reaches
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = TestApp.start();
        sounds = activity.findViewById(R.id.gridView);
    }

    /** The default tone of this type is the sound.mp3 row made of this sound, and the only one. */
    void assertTone(int type, String name, int raw) throws Exception {
        // Reads the system setting for this tone type, which the app set to the URI of its media
        // row.
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        // The sound is copied to sound.mp3 in external storage, and every tone that is set reuses
        // this file name.
        File file = new File(Environment.getExternalStorageDirectory(), "sound.mp3");
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertArrayEquals(activity.getResources().openRawResource(raw).readAllBytes(), bytes);
        // This goes to the provider's getType, which reads the row's mime_type column.
        assertEquals("audio/mp3", activity.getContentResolver().getType(tone));
        try (Cursor row = activity.getContentResolver().query(tone, null, null, null, null)) {
            // The tone URI ends in a row id, so the provider's query returns that row alone.
            row.moveToFirst();
            assertEquals(file.getAbsolutePath(), row.getString(row.getColumnIndex("_data")));
            assertEquals(name + " - EpicFail Soundboard by Example Studio", row.getString(row.getColumnIndex("title")));
            assertEquals(bytes.length, row.getLong(row.getColumnIndex("_size")));
            assertEquals("Failboard", row.getString(row.getColumnIndex("artist")));
            // The bitwise AND of the three flags is 1 only if each flag is 1. For example, 1 & 1 &
            // 0 gives 0.
            assertEquals(1, row.getInt(row.getColumnIndex("is_ringtone")) & row.getInt(row.getColumnIndex("is_notification")) & row.getInt(row.getColumnIndex("is_alarm")));
            assertEquals(0, row.getInt(row.getColumnIndex("is_music")));
        }
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one row, even after several tones were set, so setting a tone again leaves a
            // single row in the table.
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void soundsTabAsksForStorageAndGrantedShowsToneDialog() {
        TestApp.longPress(sounds, 0, R.id.button_klingelton);
        // The Sounds tab requests with code 2, while the favorites tab uses 1.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestApp.grantStorage(activity);
        activity.onRequestPermissionsResult(2, TestApp.STORAGE, new int[]{PERMISSION_GRANTED});
        // The alarm button can only be found once the tone-type dialog has opened after the grant.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_tonetype_alarm));
    }

    @Test
    public void favoritesTabAsksForStorageAndDeniedSaysSo() {
        TestApp.longPress(TestApp.favorites(activity, 0), 0, R.id.button_klingelton);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, TestApp.STORAGE, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission), TestApp.snackbar(activity));
    }

    @Test
    public void withoutWriteSettingsOpensTheSystemScreen() {
        TestApp.grantStorage(activity);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for WRITE_SETTINGS makes the app see that permission as missing, even
        // though storage was granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        TestApp.longPress(sounds, 0, R.id.button_klingelton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The data names the app's package, so the settings screen opens for this app.
        assertEquals("package:de.zalrilor.failboard", intent.getDataString());
    }

    @Test
    public void soundsTabSetsEachToneType() throws Exception {
        TestApp.grantStorage(activity);
        // The four arrays run in parallel: pass i long-presses cell i and presses button i, then
        // expects type i, message i and raw sound i. For example, i = 1 sets Trololo as the
        // notification tone.
        int[] buttons = {R.id.button_tonetype_klingelton, R.id.button_tonetype_benachrichtigung, R.id.button_tonetype_alarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] said = {R.string.klingelton_set, R.string.benachrichtigung_set, R.string.alarm_set};
        int[] raws = {R.raw.nevergonna, R.raw.trololo, R.raw.bazinga};
        for (int i = 0; i < 3; i++) {
            TestApp.longPress(sounds, i, R.id.button_klingelton);
            TestApp.press(buttons[i]);
            String name = SoundboardFragment.defaultSounds.get(i).getName();
            // Each pass replaces the file and its row, so only the type set in this pass is
            // checked.
            assertTone(types[i], name, raws[i]);
            // The snackbar text is the sound's name, a space and the message for that type.
            assertEquals(name + " " + activity.getString(said[i]), TestApp.snackbar(activity));
        }
    }

    @Test
    public void favoritesTabSetsATone() throws Exception {
        TestApp.grantStorage(activity);
        GridView favorites = TestApp.favorites(activity, 3);
        TestApp.longPress(favorites, 0, R.id.button_klingelton);
        // The same favorite is set first as ringtone and then as alarm. The final check still
        // finds one row, the alarm type and Punch's bytes.
        TestApp.press(R.id.button_tonetype_klingelton);
        TestApp.longPress(favorites, 0, R.id.button_klingelton);
        TestApp.press(R.id.button_tonetype_alarm);
        assertTone(RingtoneManager.TYPE_ALARM, "Punch", R.raw.punch);
        assertEquals("Punch als Alarmton gesetzt", TestApp.snackbar(activity));
    }
}
