/*
 * Tests the share button of the long-press dialog on both tabs. Sharing needs the storage
 * permission. When it is granted, the app starts a chooser around an audio SEND intent, and the
 * stream URI of the app's FileProvider reads back the raw sound's exact bytes. Without the
 * permission, the activity requests it with a code that differs per tab. The result callback then
 * either shows the permission snackbar or shares.
 */
package de.zalrilor.failboard;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    MainActivity activity;
    GridView sounds;

    /**
     * FileProvider keeps the roots it read in a static cache, which outlives the test whose
     * external storage folder it holds: each test starts with it empty, as a new process does.
     */
    @Before
    public void start() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library names this private field
        // differently.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = TestApp.start();
        sounds = activity.findViewById(R.id.gridView);
    }

    /** The chooser started last offers this raw sound's bytes to the app that takes it. */
    void assertShared(int raw) throws Exception {
        // Reads intents started through the activity itself, where the chooser was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Sound teilen", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.zalrilor.failboard.provider", uri.getAuthority());
        // Opening the URI goes through the provider's mapping to a file, so this checks that the
        // URI points at a file holding the raw sound.
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(activity.getResources().openRawResource(raw).readAllBytes(), shared.readAllBytes());
        }
    }

    @Test
    public void soundsTabSharesTheSound() throws Exception {
        // With the grant made before the press, the dialog shares at once and no permission
        // request is made.
        TestApp.grantStorage(activity);
        // Sounds cell 1 is Trololo.
        TestApp.longPress(sounds, 1, R.id.button_teilen);
        assertShared(R.raw.trololo);
    }

    @Test
    public void soundsTabAsksForStorageAndDeniedSaysSo() {
        TestApp.longPress(sounds, 1, R.id.button_teilen);
        // The Sounds tab requests with code 112, while the favorites tab uses 113.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The callback is invoked directly, as the system would after the user answered the
        // prompt.
        activity.onRequestPermissionsResult(112, TestApp.STORAGE, new int[]{PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission), TestApp.snackbar(activity));
    }

    @Test
    public void favoritesTabAsksForStorageThenShares() throws Exception {
        TestApp.longPress(TestApp.favorites(activity, 3), 0, R.id.button_teilen);
        assertEquals(113, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant has to be in place before the callback, which then shares without asking
        // again.
        TestApp.grantStorage(activity);
        activity.onRequestPermissionsResult(113, TestApp.STORAGE, new int[]{PERMISSION_GRANTED});
        // The favorite made from Sounds cell 3 is Punch.
        assertShared(R.raw.punch);
    }
}
