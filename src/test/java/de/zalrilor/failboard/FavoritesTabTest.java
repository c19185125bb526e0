/*
 * Tests the favorites tab, the pager's second page, on a fresh MainActivity from TestApp.launch,
 * which empties the static favorites list. TestApp.favorites adds favorites by long-pressing
 * Sounds cells by position, then selects the second tab and returns its grid. The tests cover the
 * empty-tab hint, playing with release of the previous player, deleting by long press, and
 * favorites read back after the activity is destroyed and started again.
 */
package de.zalrilor.failboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    /**
     * Kept so that a test can drive the same activity through pause, stop and destroy.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        controller = TestApp.launch();
        activity = controller.get();
    }

    @Test
    public void emptyFavoritesTabAsksForALongPress() {
        TestApp.favorites(activity);
        assertEquals(activity.getString(R.string.favoriten_bitte), TestApp.snackbar(activity));
    }

    @Test
    public void tapOnAFavoritePlaysItAndFreesTheLastPlayer() {
        // Favorites come from Sounds cells 3 and 0 in that order, and the first favorite plays
        // Punch, so favorites keep the order in which they were added.
        GridView grid = TestApp.favorites(activity, 3, 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SoundboardFragment2 fragment = (SoundboardFragment2) activity.getSupportFragmentManager().getFragments().get(1);
        // Device-like state checks make any call on this player throw once it is released, so a
        // stray reuse would fail the test.
        MediaPlayer first = TestApp.asOnADevice(fragment.mediaPlayer);
        assertTrue(first.isPlaying());
        assertEquals(R.raw.punch, shadowOf(first).getSourceResId());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A tap on a second favorite releases the first player, which leaves it in END, before a
        // new player starts.
        assertEquals(State.END, shadowOf(first).getState());
        MediaPlayer second = TestApp.asOnADevice(fragment.mediaPlayer);
        // Each sound lasts one second, so advancing the looper one second fires completion, and
        // the fragment releases the player.
        TestApp.playToTheEnd();
        assertEquals(State.END, shadowOf(second).getState());
        // This tap comes after the release, so it has to start a new player rather than use the
        // released one.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(fragment.mediaPlayer.isPlaying());
    }

    @Test
    public void longPressDeletesTheFavorite() {
        // Favorites from cells 0 and 1, named Never gonna and Trololo in the assertions below.
        GridView grid = TestApp.favorites(activity, 0, 1);
        assertEquals(2, grid.getChildCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // On the favorites tab the favorite button reads Löschen, and pressing it removes the
        // favorite instead of adding one.
        assertEquals("Löschen", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_favorit)).getText());
        TestApp.press(R.id.button_favorit);
        assertEquals("Never gonna aus den Favoriten gelöscht", TestApp.snackbar(activity));
        // Both fragments hold the same list object, so a deletion changes what both of them see.
        assertSame(SoundboardFragment.favorites, SoundboardFragment2.sounds);
        assertEquals(1, SoundboardFragment.favorites.size());
        assertEquals(1, grid.getChildCount());
        assertEquals("Trololo", SoundboardFragment.favorites.get(0).getName());
    }

    @Test
    public void favoritesAreKeptAcrossARestart() {
        TestApp.favorites(activity, 4, 2);
        // The next launch empties the static list, so two entries afterwards can only come from
        // the saved preferences, in the order they were added.
        controller.pause().stop().destroy();
        activity = TestApp.start();
        GridView grid = TestApp.favorites(activity);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("I am the one, the one", SoundboardFragment.favorites.get(0).getName());
        assertEquals("Bazinga!", SoundboardFragment.favorites.get(1).getName());
    }
}
