/*
 * Tests the Sounds tab, the pager's first page, on a fresh activity for each test. Taps go through
 * the grid's click listener to SoundboardFragment, which holds one MediaPlayer in its mediaPlayer
 * field. A new tap releases the running player first, a finished sound releases its own player,
 * and pause or stop halts playback. Search filtering runs on another thread and replaces
 * SoundboardFragment.sounds, which is why TestApp.search waits for that list to change. The
 * long-press dialog adds each name as a favorite only once.
 */
package de.zalrilor.failboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
public class SoundsTabTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GridView grid;
    SoundboardFragment fragment;

    @Before
    public void start() {
        controller = TestApp.launch();
        activity = controller.get();
        grid = activity.findViewById(R.id.gridView);
        // Index 0 of the support fragment manager holds the sounds page, as the cast expects.
        fragment = (SoundboardFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The position doubles as the item id, just as the tests pass it.
     */
    void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void tapStopsTheRunningSoundAndPlaysTheTappedOne() {
        tap(0);
        // Device-like state checks make the first player throw if it is used after release.
        MediaPlayer first = TestApp.asOnADevice(fragment.mediaPlayer);
        assertTrue(first.isPlaying());
        assertEquals(R.raw.nevergonna, shadowOf(first).getSourceResId());
        tap(1);
        // END is the state a player is in after release.
        assertEquals(State.END, shadowOf(first).getState());
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(R.raw.trololo, shadowOf(fragment.mediaPlayer).getSourceResId());
    }

    @Test
    public void finishedSoundFreesItsPlayerAndTheNextTapPlays() {
        tap(0);
        MediaPlayer player = TestApp.asOnADevice(fragment.mediaPlayer);
        // The one-second run fires completion, and the fragment releases the player itself.
        TestApp.playToTheEnd();
        assertEquals(State.END, shadowOf(player).getState());
        // The player is already released, so this tap needs a new player to play.
        tap(1);
        assertTrue(fragment.mediaPlayer.isPlaying());
    }

    @Test
    public void playbackStopsWhenTheFragmentPausesOrStops() {
        tap(0);
        // Kept in a local variable so that the check reads the player that was playing when the
        // pause came.
        MediaPlayer player = fragment.mediaPlayer;
        controller.pause();
        assertFalse(player.isPlaying());
        // The activity is only paused, so a tap still starts a new player before stop is tested.
        tap(1);
        player = fragment.mediaPlayer;
        controller.stop();
        assertFalse(player.isPlaying());
    }

    @Test
    public void searchFiltersTheFullListIgnoringCase() throws Exception {
        // The lower-case query matches only the sound named in capitals, so matching ignores case.
        TestApp.search(activity, "sparta");
        assertEquals(1, grid.getAdapter().getCount());
        // PUNCH matches Punch and Falcon Punch. They keep the order of the full list, with Punch
        // first.
        TestApp.search(activity, "PUNCH");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Punch", SoundboardFragment.sounds.get(0).getName());
        assertEquals("Falcon Punch", SoundboardFragment.sounds.get(1).getName());
        // Position 1 of the filtered grid plays Falcon Punch, so taps index the filtered list.
        tap(1);
        assertEquals(R.raw.falconpunch, shadowOf(fragment.mediaPlayer).getSourceResId());
        // An empty query restores all 173 sounds.
        TestApp.search(activity, "");
        assertEquals(173, grid.getAdapter().getCount());
    }

    @Test
    public void searchWhileFavoritesShowMovesBackToSounds() throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        // With the pager on the favorites page, a search moves it to page 0, and the selected tab
        // follows.
        pager.setCurrentItem(1);
        TestApp.search(activity, "punch");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void favoriteIsAddedOnceByName() {
        // Sounds cell 2 is Bazinga!.
        TestApp.longPress(grid, 2, R.id.button_favorit);
        assertEquals("Bazinga! als Favorit gespeichert", TestApp.snackbar(activity));
        assertEquals(1, SoundboardFragment.favorites.size());
        // The favorites grid already shows the new entry even though its tab was never selected.
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView2)).getAdapter().getCount());
        // A second long press on the same cell opens a new dialog, and its three button labels are
        // checked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        assertEquals("Klingelton", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_klingelton)).getText());
        assertEquals("Teilen", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_teilen)).getText());
        assertEquals("Favorit", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_favorit)).getText());
        TestApp.press(R.id.button_favorit);
        // A name that is already a favorite only brings this snackbar, and the list size stays 1.
        assertEquals("Bazinga! ist schon ein Favorit", TestApp.snackbar(activity));
        assertEquals(1, SoundboardFragment.favorites.size());
    }
}
