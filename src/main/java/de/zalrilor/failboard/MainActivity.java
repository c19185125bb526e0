/*
 * Sets up the main screen: a two-tab bar kept in step with a ViewPager, and a search field. Typing
 * in the field filters the sound list through SoundboardFragment's static adapter and jumps to the
 * first page. The Back key is intercepted to ask for a store rating until a stored preference flag
 * shows the user chose to rate. The store listing is opened only through the Play Store app.
 * Permission results are passed on to every fragment, so each one sees the outcome.
 */
package de.zalrilor.failboard;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.SearchView;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;

    /**
     * Builds a market: URI for this app's own package and looks for a resolving activity from the
     * com.android.vending package. If none resolves, the method returns without starting anything
     * and without telling the caller.
     */
    public static void openRatingPage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Open the store page only through the Play Store app, if it is installed
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // NEW_TASK is needed because the caller passes the application context, and
                // starting an activity from a non-activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting the component makes the intent explicit, so no chooser appears even when
                // other apps can handle market: links.
                intent.setComponent(componentName);
                context.startActivity(intent);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // The hardware volume keys adjust playback volume while this activity is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab order fixes the page positions: Sounds is position 0 and favourites is position 1.
        // onQueryTextChange relies on this when it jumps to page 0.
        TabLayout.Tab soundsTab = tabLayout.newTab();
        soundsTab.setText("Sounds");
        tabLayout.addTab(soundsTab);
        TabLayout.Tab favoritesTab = tabLayout.newTab();
        favoritesTab.setText(getResources().getString(R.string.favoriten));
        tabLayout.addTab(favoritesTab);
        // Fill gravity: the tabs share the bar width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        SearchView searchView = findViewById(R.id.searchView);
        // Expanding the field here gives it focus, which the delayed clearFocus takes away after
        // 300 ms.
        searchView.setIconified(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.clearFocus();
            }
        }, 300L);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.clearFocus();
                    }
                }, 300L);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is asynchronous: filter() returns at once and the adapter publishes
                // the matches later. Any exception from the page switch is swallowed, and
                // returning false leaves SearchView's own handling in place.
                SoundboardFragment.adapter.getFilter().filter(newText);
                try {
                    if (MainActivity.this.viewPager.getCurrentItem() != 0) {
                        MainActivity.this.viewPager.setCurrentItem(0);
                        return false;
                    }
                    return false;
                } catch (Exception unused) {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        this.viewPager = findViewById(R.id.pager);
        // The tab count is read after both tabs were added, so the pager adapter is created for 2
        // pages.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        this.viewPager.setAdapter(tabPagerAdapter);
        // The page listener moves the tab indicator on swipes, and the tab listener below moves
        // the pager on taps, keeping the two in step in either direction.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key asks for a rating until the user has chosen to rate
        if (getSharedPreferences("myPrefs", MODE_PRIVATE).getInt("someValue", 0) == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(R.string.pls_rate));
            dialog.setIcon(R.drawable.rate_star_big_off);
            dialog.setMessage(getResources().getString(R.string.rate_msg));
            // The flag is stored after the rating page is requested, even if no store app opened
            // it. commit() writes synchronously.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    MainActivity.openRatingPage(MainActivity.this.getApplicationContext());
                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("myPrefs", MODE_PRIVATE).edit();
                    editor.putInt("someValue", 1);
                    editor.commit();
                }
            });
            // Cancel only dismisses the dialog. The flag stays 0, so the next Back press shows the
            // dialog again.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.abbort), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            // While the flag is 0, the negative button is the only way Back leaves the activity.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    MainActivity.this.finish();
                }
            });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the callback on, unchanged, to every fragment the support manager holds. The null
        // check guards against getFragments() giving no list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
