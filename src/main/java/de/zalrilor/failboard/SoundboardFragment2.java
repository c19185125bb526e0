/*
 * Shows the favourite sounds in a grid backed by the same list object as
 * SoundboardFragment.favorites. A tap plays a sound through one MediaPlayer. A long press opens a
 * small dialog at the tapped cell to set the sound as a tone, share it, or remove it from the
 * list. Setting a tone and sharing both copy the raw resource to sound.mp3 on external storage
 * first. Permission requests go out with codes 1 (tone) and 113 (share), and
 * onRequestPermissionsResult continues the matching flow. selectedPosition, dialogParams and
 * toneType carry state from the long press to the later callbacks, and onPause saves the whole
 * list as JSON.
 */
package de.zalrilor.failboard;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SoundboardFragment2 extends Fragment {

    /**
     * Index of the long-pressed item. The tone dialog, sharing and setAsRingtone read it later,
     * possibly after a permission round trip, so it indexes whatever the list holds at that
     * moment.
     */
    int selectedPosition;
    /**
     * Static so that the static refreshGrid can reach the grid and adapter without an instance;
     * both point to the views from the most recent onCreateView.
     */
    static GridView gridView;
    static ItemListAdapter adapter;
    /**
     * The same ArrayList instance as SoundboardFragment.favorites, not a copy, so adds and
     * removals made by either fragment are seen by both.
     */
    static ArrayList<FailItem> sounds = SoundboardFragment.favorites;
    /**
     * Window attributes from the last long-press dialog, reused to place the tone-type dialog at
     * the same spot; null until the first long press.
     */
    WindowManager.LayoutParams dialogParams;
    /**
     * 1 selects ringtone, 2 notification and 3 alarm; any other value falls to the ringtone branch
     * in setAsRingtone.
     */
    int toneType;
    /**
     * The player currently referenced, or null. stopPlayback and the completion listener both
     * release it and set this field back to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Anchor view for every snackbar this fragment shows.
     */
    LinearLayout rootLayout;
    private AdView adView;

    // Create the view & inflate layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_fragment2, container, false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout2);

        // Mobile Ads is initialised before the banner request is built and loaded into adView2.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        adView = rootView.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Re-reads the shared reference on each view creation so the adapter wraps the list object
        // that SoundboardFragment currently holds.
        sounds = SoundboardFragment.favorites;
        gridView = rootView.findViewById(R.id.gridView2);
        adapter = new ItemListAdapter(getActivity(),sounds);
        try {
            gridView.setAdapter(adapter);
            gridView.setVerticalScrollBarEnabled(false);
        }
        catch (Exception e) { e.printStackTrace(); }

        // The click position indexes sounds directly, so the adapter must show items in list
        // order. Stopping first keeps at most one sound playing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                stopPlayback();

                playSound(sounds.get(position).getValue());
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // get real X, Y of the view
                int[] location = new int[2];
                // Screen coordinates of the pressed cell. With TOP|LEFT gravity the dialog's x and
                // y count from the screen's top-left corner, so a cell at x=300, y=500 places the
                // dialog at 225, 500.
                view.getLocationOnScreen(location);
                final int x = location[0] ;
                final int y = location[1];
                // Kept in a field because the tone-type dialog and the permission callbacks run
                // after this handler returns.
                selectedPosition = position;
                // Open dialog
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.customdialog);
                // Move dialog to long clicked position
                dialogParams = dialog.getWindow().getAttributes();
                dialogParams.gravity = Gravity.TOP | Gravity.LEFT;
                dialogParams.x = x - 75;
                dialogParams.y = y;
                dialog.getWindow().setAttributes(dialogParams);
                dialog.show();

                // ### Dialog buttons ###
                Button button_ringtone = (Button) dialog.findViewById(R.id.button_klingelton);
                Button button_share = (Button) dialog.findViewById(R.id.button_teilen);
                // The dialog layout is shared, so this third button is relabelled below to act as
                // delete here.
                Button button_delete = (Button) dialog.findViewById(R.id.button_favorit);


                // Set as ringtone
                button_ringtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        //Permission set as Ringtone
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            if (!hasWritePermission()) {
                                requestWritePermission();
                            } else if (!(Settings.System.canWrite(getActivity()))) {
                                // Sends the user to this app's write-settings page. Nothing in
                                // this class reopens the dialog on return, so the user must
                                // long-press again.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            else {
                                showToneTypeDialog();
                            }
                        }
                        else {
                            showToneTypeDialog();
                        }
                    }
                });

                // Share sound
                button_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Writing sound.mp3 needs storage permission. Request code 113 makes
                        // onRequestPermissionsResult call shareSelectedSound once it is granted.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED))
                        {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
                        }
                        else
                        {
                            shareSelectedSound();
                        }
                    }
                });

                // Delete sound from favorites
                button_delete.setText(getResources().getString(R.string.loeschen));
                button_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Show snackbar & remove selected sound from list
                        Snackbar.make(rootLayout, sounds.get(position).getName()+" "+getResources().getString(R.string.favorit_loeschen), Snackbar.LENGTH_LONG).show();
                        // The list is shared with SoundboardFragment.favorites, so the removal
                        // shows there too. It is persisted only when onPause() runs.
                        sounds.remove(position);
                        // Redraws the grid so later taps and long presses index the shortened
                        // list.
                        refreshGrid();
                    }
                });
                // Returning true consumes the long press, so no click is also delivered for it.
                return true;
            }
        });

        return rootView;
    }

    // Permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Snackbar snackbar = null;
        // The codes match requestWritePermission (1) and the share button (113). An empty
        // grantResults, as when the request is cancelled, counts as a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //if user grants permission, check the write settings permission too
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getActivity())) {
                            Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToSettings);
                        } else {
                            showToneTypeDialog();
                        }
                    }
                } else {
                    //if user denies permission, display Snackbar error.
                    try {
                        // If the snackbar cannot be made, for example with no usable view, the
                        // catch shows the same text as a toast.
                        snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.permission), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    catch (Exception e) { Toast.makeText(getActivity(), getResources().getString(R.string.permission), Toast.LENGTH_LONG).show(); }
                }
                break;
            case 113:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareSelectedSound();
                } else {
                    //if user denies permission, display Snackbar error.
                    try {
                        snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.permission), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    catch (Exception e) { Toast.makeText(getActivity(), getResources().getString(R.string.permission), Toast.LENGTH_LONG).show(); }
                }
                break;
        }
    }

    /**
     * Static so it can be called without an instance. It invalidates the cells, notifies the
     * adapter and sets it again to force a full rebuild. Any exception, such as a null grid before
     * the first onCreateView, is swallowed, so callers may use it at any time.
     */
    public static void refreshGrid()
    {
        try {
            gridView.invalidateViews();
            adapter.notifyDataSetChanged();
            gridView.setAdapter(adapter);
        }
        catch (Exception e) { }
    }

    private boolean hasWritePermission() {
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestWritePermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    // ToneType dialog box
    private void showToneTypeDialog()
    {
        // Create dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.customdialog_tonetype);
        // Move dialog to long clicked position
        if (dialogParams != null ) { dialog.getWindow().setAttributes(dialogParams); }
        dialog.show();

        // ### Dialog buttons ###
        Button button_klingelton = (Button) dialog.findViewById(R.id.button_tonetype_klingelton);
        Button button_benachrichtigung = (Button) dialog.findViewById(R.id.button_tonetype_benachrichtigung);
        Button button_alarm = (Button) dialog.findViewById(R.id.button_tonetype_alarm);

        button_klingelton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Set before setAsRingtone runs because that method reads the field, not a
                // parameter.
                toneType = 1;
                // Set as ringtone
                setAsRingtone(sounds.get(selectedPosition).getValue());
            }
        });

        button_benachrichtigung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toneType = 2;
                // Set as Notification
                setAsRingtone(sounds.get(selectedPosition).getValue());
            }
        });

        button_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toneType = 3;
                // Set as Alarm
                setAsRingtone(sounds.get(selectedPosition).getValue());
            }
        });
    }

    private void shareSelectedSound()
    {
        // Uses the position stored at the long press, which still applies after the permission
        // round trip with code 113.
        shareSound(sounds.get(selectedPosition).getValue());
    }

    //###############
    //### Methods ###
    //###############

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // When the tab becomes visible with an empty list, prompts the user to add favourites.
            // If rootLayout is still null, Snackbar.make throws and the toast is used.
            if ((sounds != null) && (sounds.size() <= 0))
            {
                try { Snackbar.make(rootLayout, getResources().getString(R.string.favoriten_bitte), Snackbar.LENGTH_LONG).show(); }
                catch (Exception e) { Toast.makeText(getActivity(), getResources().getString(R.string.favoriten_bitte), Toast.LENGTH_LONG).show(); }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the grid so favourites added through the shared list while this tab was not
        // resumed appear.
        refreshGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop sound
        stopPlayback();

        // Serialises the whole shared list with Gson and stores it under "Key" in the private
        // "favs" preferences. This saves additions from the other fragment as well as removals
        // made here.
        String PREFS_FAVORITES = "favs";
        String KEY_FAVORITES = "Key";
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_FAVORITES, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(sounds);
        SharedPreferences.Editor editor = settings.edit();
        // The first commit writes the removal on its own. The second commit then stores the new
        // JSON, so the key ends up holding only the current list.
        editor.remove(KEY_FAVORITES).commit();
        editor.putString(KEY_FAVORITES, jsonFavorites);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop sound
        stopPlayback();
    }

    // Stop playing sound
    private void stopPlayback()
    {
        // Stop sound
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            try {
                mediaPlayer.reset();
                mediaPlayer.prepare();
                mediaPlayer.stop();
            }
            catch (Exception e) {e.printStackTrace();}
            finally { mediaPlayer.release(); mediaPlayer = null; }
        }
    }

    private void setAsRingtone(int sound)
    {
        // ### Write to file
        // setAsRingtone and shareSound both write the same sound.mp3 at the external storage
        // root, each overwriting the last copy. If the copy fails, nothing is set.
        try (InputStream in = getResources().openRawResource(sound);
             FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sound.mp3")))
        {
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream. A
            // 2500-byte resource is written as 1024, 1024 and 452 bytes.
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) { out.write(buff, 0, read); }
        }
        catch (IOException e) { e.printStackTrace(); return; }

        // ### Send file to system as ringtone/alarm/notification
        File k = new File(Environment.getExternalStorageDirectory() + "/" + "sound.mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sounds.get(selectedPosition).getName()+" - EpicFail Soundboard by Example Studio");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // The entry is flagged as ringtone, notification and alarm alike, so one media row serves
        // whichever slot toneType picks.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // Deletes any existing media row for this path before inserting, so repeating the action
        // doesn't pile up rows. A null result from insert ends the method with no tone set and no
        // message.
        getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + k.getAbsolutePath() + "\"", null);
        Uri newUri = getActivity().getContentResolver().insert(uri, values);
        if (newUri == null) return;

        // Chooses the system default slot from toneType and confirms with the item's name plus a
        // slot-specific text.
        switch (toneType)
        {
            case 1:
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                try { Snackbar.make(rootLayout, sounds.get(selectedPosition).getName() + " " + getResources().getString(R.string.klingelton_set), Snackbar.LENGTH_LONG).show(); }
                catch (Exception e) { Toast.makeText(getActivity(), sounds.get(selectedPosition).getName()+" "+getResources().getString(R.string.klingelton_set), Toast.LENGTH_LONG).show(); }
                break;
            case 2:
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                try { Snackbar.make(rootLayout, sounds.get(selectedPosition).getName() + " " + getResources().getString(R.string.benachrichtigung_set), Snackbar.LENGTH_LONG).show(); }
                catch (Exception e) { Toast.makeText(getActivity(), sounds.get(selectedPosition).getName()+" "+getResources().getString(R.string.benachrichtigung_set), Toast.LENGTH_LONG).show(); }
                break;
            case 3:
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
                try { Snackbar.make(rootLayout, sounds.get(selectedPosition).getName() + " " + getResources().getString(R.string.alarm_set), Snackbar.LENGTH_LONG).show(); }
                catch (Exception e) { Toast.makeText(getActivity(), sounds.get(selectedPosition).getName()+" "+getResources().getString(R.string.alarm_set), Toast.LENGTH_LONG).show(); }
                break;

            default:
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                try { Snackbar.make(rootLayout, sounds.get(selectedPosition).getName() + " " + getResources().getString(R.string.klingelton_set), Snackbar.LENGTH_LONG).show(); }
                catch (Exception e) { Toast.makeText(getActivity(), sounds.get(selectedPosition).getName()+" "+getResources().getString(R.string.klingelton_set), Toast.LENGTH_LONG).show(); }
                break;
        }
    }

    private void playSound(int sound)
    {
        //Play sound
        mediaPlayer = MediaPlayer.create(getActivity() , sound);
        mediaPlayer.start();

        // Release mediaplayer after sound
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Release mediaplayer
                try
                {
                    mp.reset();
                    mp.prepare();
                    mp.stop();
                }
                catch (Exception e) {e.printStackTrace();}
                finally { mp.release(); mediaPlayer = null; }
            }
        });
    }

    private void shareSound(int sound)
    {
        // ### Write to file
        try (InputStream in = getResources().openRawResource(sound);
             FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sound.mp3")))
        {
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) { out.write(buff, 0, read); }
        }
        catch (IOException e) { e.printStackTrace(); return; }

        // Shares the copy as an audio stream. FileProvider turns the file into a content URI under
        // the given authority, and getUriForFile throws if no provider with that authority covers
        // the path.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        File file = new File(Environment.getExternalStorageDirectory() + "/" + "sound.mp3");

        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "de.zalrilor.failboard.provider", file));
        // The chooser lets the user pick the target app each time, even if a default app is set
        // for this type.
        Intent sendIntent = Intent.createChooser(share, getResources().getString(R.string.share_audio));
        startActivity(sendIntent);
    }
}
