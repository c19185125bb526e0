/*
 * Checks the first screen and that the sound grid is never filled twice. The first test reads the
 * tab titles, the search view and all 173 adapter rows, comparing them in order with
 * SoundboardFragment.defaultSounds. The second recreates the activity as a rotation does,
 * searches, and leaves through the rating dialog. It then starts the app again and expects the
 * full 173 items and a tap that plays the right sound.
 */
package de.zalrilor.failboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTabsSearchAndAllSounds() {
        MainActivity activity = TestApp.start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sounds", tabs.getTabAt(0).getText());
        assertEquals("Favoriten", tabs.getTabAt(1).getText());
        assertNotNull(activity.findViewById(R.id.searchView));
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(173, grid.getAdapter().getCount());
        // getView with a null view builds each row afresh, so every adapter position is checked,
        // not only the cells laid out on screen.
        for (int i = 0; i < 173; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView);
            assertEquals(SoundboardFragment.defaultSounds.get(i).getName(), name.getText().toString());
        }
        // The laid-out child 2 is also Bazinga!, so the visible cells start at the list's first
        // item.
        assertEquals("Bazinga!", ((TextView) grid.getChildAt(2).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void gridShowsEachSoundOnceAfterTurningAndOpeningAgain() throws Exception {
        // recreate destroys the activity and builds it again from saved state. A count still at
        // 173 shows the grid was not filled a second time.
        ActivityController<MainActivity> controller = TestApp.launch().recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(173, ((GridView) controller.get().findViewById(R.id.gridView)).getAdapter().getCount());
        // The search replaces SoundboardFragment.sounds with a filtered list. The count after the
        // restart shows the full list is back.
        TestApp.search(controller.get(), "SPARTA");
        // The negative button of the rating dialog finishes the activity.
        TestApp.back(controller.get()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        controller.pause().stop().destroy();
        MainActivity activity = TestApp.start();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(173, grid.getAdapter().getCount());
        // Cell 3 has to play Punch, so the tap reads the full list and not the last filtered one.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        SoundboardFragment fragment = (SoundboardFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(R.raw.punch, shadowOf(fragment.mediaPlayer).getSourceResId());
    }
}
