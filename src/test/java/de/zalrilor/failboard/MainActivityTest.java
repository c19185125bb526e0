package de.zalrilor.failboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (int i = 0; i < 173; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView);
            assertEquals(SoundboardFragment.defaultSounds.get(i).getName(), name.getText().toString());
        }
        assertEquals("Bazinga!", ((TextView) grid.getChildAt(2).findViewById(R.id.textView)).getText().toString());
    }
}
