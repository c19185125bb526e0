/*
 * Shows a grid of built-in sound clips. Tapping a cell plays its clip, and a long press opens a
 * small popup that can set the clip as ringtone, notification or alarm tone, share it, or add it
 * to favorites. The constructor fills the static defaultSounds list and points sounds at it; the
 * click handlers index into sounds. The long press stores the cell position in selectedIndex,
 * which the tone dialog, share and favorite paths read later, sometimes only after a permission
 * round trip through onRequestPermissionsResult. Playback uses one MediaPlayer field, and both the
 * ringtone and share paths first copy the raw resource into a single file in external storage.
 */
package de.zalrilor.failboard;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The list and grid fields are static, so every instance and other screens see the same catalog,
 * favorites and last created grid.
 */
public class SoundboardFragment extends Fragment {
    /**
     * Static so that the static refreshGrid can reach the grid; it stays null until onCreateView
     * has run once.
     */
    public static GridView gridView;
    public static ItemListAdapter adapter;
    /**
     * Replaced by the list parsed from shared preferences in onCreateView when one is stored;
     * duplicates are kept out only by the name check in isFavorite.
     */
    public static ArrayList<FailItem> favorites = new ArrayList<>();
    /**
     * The built-in catalog, whose order is the grid order, so a grid position is an index into
     * this list.
     */
    public static ArrayList<FailItem> defaultSounds = new ArrayList<>();

    /**
     * Clearing first means a later construction rebuilds the list instead of appending a second
     * copy of every entry. Each FailItem pairs a label with a raw resource id that playSound,
     * setAsRingtone and shareSound open.
     */
    public SoundboardFragment() {
        defaultSounds.clear();
        defaultSounds.add(new FailItem("Never gonna", R.raw.nevergonna));
        defaultSounds.add(new FailItem("Trololo", R.raw.trololo));
        defaultSounds.add(new FailItem("Bazinga!", R.raw.bazinga));
        defaultSounds.add(new FailItem("Punch", R.raw.punch));
        defaultSounds.add(new FailItem("I am the one, the one", R.raw.theone));
        defaultSounds.add(new FailItem("Hallelujah", R.raw.hallelujah));
        defaultSounds.add(new FailItem("Wololooo", R.raw.wololo));
        defaultSounds.add(new FailItem("RUN vine", R.raw.run_vine));
        defaultSounds.add(new FailItem("Sad Violin", R.raw.sadviolin));
        defaultSounds.add(new FailItem("This is Sparta!!", R.raw.thisissparta));
        defaultSounds.add(new FailItem("Inception", R.raw.inception));
        defaultSounds.add(new FailItem("Shooting Stars", R.raw.shooting_stars));
        defaultSounds.add(new FailItem("YEAHHHH !!!", R.raw.yeahh));
        defaultSounds.add(new FailItem("Dramatic Chipmunk", R.raw.dramatic));
        defaultSounds.add(new FailItem("Over 9000!!", R.raw.over9000));
        defaultSounds.add(new FailItem("BRUH", R.raw.bruh));
        defaultSounds.add(new FailItem("Nooooooo", R.raw.noooo));
        defaultSounds.add(new FailItem("PlayStation 1", R.raw.ps_1));
        defaultSounds.add(new FailItem("EPIC AIR HORN", R.raw.airhorn));
        defaultSounds.add(new FailItem("Rimshot", R.raw.badumtss));
        defaultSounds.add(new FailItem("Bach Toccata", R.raw.toccata));
        defaultSounds.add(new FailItem("Bomb has been defused", R.raw.defused));
        defaultSounds.add(new FailItem("Crazy Frog", R.raw.crazy_frog));
        defaultSounds.add(new FailItem("Deez NUTS VINE", R.raw.deeznuts));
        defaultSounds.add(new FailItem("Derp, Derp", R.raw.derp));
        defaultSounds.add(new FailItem("Dolphin", R.raw.dolphin));
        defaultSounds.add(new FailItem("Epic Sax Guy", R.raw.epicsaxguy));
        defaultSounds.add(new FailItem("Damnnnn!!", R.raw.damn));
        defaultSounds.add(new FailItem("Goat", R.raw.goat));
        defaultSounds.add(new FailItem("Imperial march Star Wars", R.raw.imperial_march));
        defaultSounds.add(new FailItem("Kalinka", R.raw.kalinka));
        defaultSounds.add(new FailItem("Keyboard Cat", R.raw.keyboardcat));
        defaultSounds.add(new FailItem("Watcha Say", R.raw.mmmwatchasaaayyy2));
        defaultSounds.add(new FailItem("Catch me outside", R.raw.catchme));
        defaultSounds.add(new FailItem("Choir Singing", R.raw.choir));
        defaultSounds.add(new FailItem("Oh hell noooo", R.raw.hellno));
        defaultSounds.add(new FailItem("Tetris Theme", R.raw.tetrissound));
        defaultSounds.add(new FailItem("Attack -1-", R.raw.part1));
        defaultSounds.add(new FailItem("Attack -2-", R.raw.part2));
        defaultSounds.add(new FailItem("Oh, Potato", R.raw.potato));
        defaultSounds.add(new FailItem("Supa Hot Fire", R.raw.supahotfire));
        defaultSounds.add(new FailItem("Suspense Strike", R.raw.suspense));
        defaultSounds.add(new FailItem("Turn Down for what", R.raw.turndown));
        defaultSounds.add(new FailItem("The Next Episode REMIX", R.raw.epicremix));
        defaultSounds.add(new FailItem("Watch me whip", R.raw.watchmewhip));
        defaultSounds.add(new FailItem("Epic Laughing", R.raw.zachlaugh));
        defaultSounds.add(new FailItem("Why you always lying", R.raw.whyyoulying));
        defaultSounds.add(new FailItem("Spongebob Remix", R.raw.spongebobremix));
        defaultSounds.add(new FailItem("Teamspeak 3", R.raw.teamspeak));
        defaultSounds.add(new FailItem("Nein!, Doch!, Uhh", R.raw.neindoch));
        defaultSounds.add(new FailItem("Vuvuzela", R.raw.vuvuzela));
        defaultSounds.add(new FailItem("Kamehamehaaa !", R.raw.kamehamehaa));
        defaultSounds.add(new FailItem("Hadouken", R.raw.hadouken));
        defaultSounds.add(new FailItem("Dramatic Button", R.raw.drama));
        defaultSounds.add(new FailItem("JA GEGE !!", R.raw.gege));
        defaultSounds.add(new FailItem("Lalalalala", R.raw.lalalalala));
        defaultSounds.add(new FailItem("Victory!", R.raw.victory));
        defaultSounds.add(new FailItem("Trap!", R.raw.itsatrap));
        defaultSounds.add(new FailItem("Hey listen !", R.raw.hey_listen));
        defaultSounds.add(new FailItem("Muhahahahahaha", R.raw.muhahaha));
        defaultSounds.add(new FailItem("Leroyyy Jenkinss", R.raw.leroyyy));
        defaultSounds.add(new FailItem("hahahahihihi", R.raw.hahahahihihihehehe));
        defaultSounds.add(new FailItem("Halt Stop!", R.raw.haltstop));
        defaultSounds.add(new FailItem("John Cenaaaa", R.raw.johncena));
        defaultSounds.add(new FailItem("Denied !", R.raw.wrong));
        defaultSounds.add(new FailItem("Crickets", R.raw.grille));
        defaultSounds.add(new FailItem("Dis Dis Dis", R.raw.disdisdis));
        defaultSounds.add(new FailItem("Holy Fail", R.raw.holyfail));
        defaultSounds.add(new FailItem("Wha Wha Wha -1-", R.raw.wawawa1));
        defaultSounds.add(new FailItem("Wha Wha Wha -2-", R.raw.wawawa2));
        defaultSounds.add(new FailItem("Epic Fail", R.raw.epicfail));
        defaultSounds.add(new FailItem("Clock Clock", R.raw.clokclok));
        defaultSounds.add(new FailItem("Buzzer -1-", R.raw.buzzer1));
        defaultSounds.add(new FailItem("Buzzer -2-", R.raw.buzzer2));
        defaultSounds.add(new FailItem("Booohhhhhh", R.raw.booo));
        defaultSounds.add(new FailItem("Foghorn", R.raw.foghorn));
        defaultSounds.add(new FailItem("PacMan Dieing", R.raw.pacman));
        defaultSounds.add(new FailItem("QBert Dieing", R.raw.aqbert));
        defaultSounds.add(new FailItem("Power Down", R.raw.powerdown));
        defaultSounds.add(new FailItem("Press Your Luck", R.raw.pressluck));
        defaultSounds.add(new FailItem("Wheel of Fortune", R.raw.wheel));
        defaultSounds.add(new FailItem("Epic Booohhh", R.raw.epicbooh));
        defaultSounds.add(new FailItem("Fatality", R.raw.fatality));
        defaultSounds.add(new FailItem("Metal Gear", R.raw.metalgear));
        defaultSounds.add(new FailItem("Legen... dary", R.raw.legendary));
        defaultSounds.add(new FailItem("Win Xp Error", R.raw.winxperror));
        defaultSounds.add(new FailItem("EA Games", R.raw.ea_games));
        defaultSounds.add(new FailItem("nomnomnom", R.raw.nomnom));
        defaultSounds.add(new FailItem("Finish him !!", R.raw.finishhim));
        defaultSounds.add(new FailItem("Romantic Button", R.raw.romantic));
        defaultSounds.add(new FailItem("Bird, Bird, Bird", R.raw.bird));
        defaultSounds.add(new FailItem("Tam Tam!", R.raw.tamtam));
        defaultSounds.add(new FailItem("Wakawaka", R.raw.wakawaka));
        defaultSounds.add(new FailItem("Lightsaber", R.raw.lightsaber));
        defaultSounds.add(new FailItem("Mystic Sound", R.raw.mystic));
        defaultSounds.add(new FailItem("FF7 win", R.raw.winner));
        defaultSounds.add(new FailItem("Record Scratch", R.raw.recordscratch));
        defaultSounds.add(new FailItem("Incorrect ...", R.raw.incorrect));
        defaultSounds.add(new FailItem("Nope", R.raw.nope));
        defaultSounds.add(new FailItem("Drumroll", R.raw.drumroll));
        defaultSounds.add(new FailItem("MLB", R.raw.mlb));
        defaultSounds.add(new FailItem("Extra Life", R.raw.extra_life));
        defaultSounds.add(new FailItem("Darkness my old friend", R.raw.hellodarknessmyoldfriend));
        defaultSounds.add(new FailItem("They see me rollin", R.raw.rollin));
        defaultSounds.add(new FailItem("ALARM", R.raw.alarm));
        defaultSounds.add(new FailItem("Murloc", R.raw.murloc));
        defaultSounds.add(new FailItem("You touch my tralala", R.raw.tralala));
        defaultSounds.add(new FailItem("Party Hard", R.raw.partyhard));
        defaultSounds.add(new FailItem("Oke", R.raw.okay));
        defaultSounds.add(new FailItem("Found Secret", R.raw.foundsecret));
        defaultSounds.add(new FailItem("Hey! Wake up!", R.raw.wakeup));
        defaultSounds.add(new FailItem("Fus! Ro! Dahhh!", R.raw.fusrodah));
        defaultSounds.add(new FailItem("You were banned", R.raw.you_were_banned_2));
        defaultSounds.add(new FailItem("Nelson's HA-HA", R.raw.nelson_haha));
        defaultSounds.add(new FailItem("Sitcom laugh", R.raw.sitcom_laughing));
        defaultSounds.add(new FailItem("Copacabana", R.raw.copacabana));
        defaultSounds.add(new FailItem("My Name Is Jeff", R.raw.jeff));
        defaultSounds.add(new FailItem("Elevator", R.raw.elevator));
        defaultSounds.add(new FailItem("Jeopardy", R.raw.jeopardy));
        defaultSounds.add(new FailItem("Can't touch this", R.raw.canttouchthis));
        defaultSounds.add(new FailItem("Whip", R.raw.whip));
        defaultSounds.add(new FailItem("Das war ein Befehl!", R.raw.befehl));
        defaultSounds.add(new FailItem("Hello", R.raw.hello));
        defaultSounds.add(new FailItem("And his name is ADOLF", R.raw.andhisnameisadolf));
        defaultSounds.add(new FailItem("Call of the Gigguk", R.raw.call_of_gigguk));
        defaultSounds.add(new FailItem("Nein!, Nein!, Nein!!", R.raw.neinneinnein));
        defaultSounds.add(new FailItem("Thug Life", R.raw.thughlife));
        defaultSounds.add(new FailItem("X-Files theme", R.raw.x_files));
        defaultSounds.add(new FailItem("GTA V - Wasted", R.raw.gta_wasted));
        defaultSounds.add(new FailItem("Sexy Song", R.raw.sexy_song));
        defaultSounds.add(new FailItem("Benny Hill", R.raw.benny_hill));
        defaultSounds.add(new FailItem("Deutschland !!", R.raw.deutschland));
        defaultSounds.add(new FailItem("Applause", R.raw.applause));
        defaultSounds.add(new FailItem("Woody Woodpecker", R.raw.woody));
        defaultSounds.add(new FailItem("Psycho", R.raw.psychofinal));
        defaultSounds.add(new FailItem("Laughing", R.raw.zaca));
        defaultSounds.add(new FailItem("Toasty", R.raw.toasty_1));
        defaultSounds.add(new FailItem("Guile Theme (CPS2)", R.raw.guile_heme));
        defaultSounds.add(new FailItem("Stop it Get Some Help", R.raw.stopit_gethelp));
        defaultSounds.add(new FailItem("Chewbacca", R.raw.chewbaca));
        defaultSounds.add(new FailItem("Jigsaw Piece", R.raw.jigsaw_piece));
        defaultSounds.add(new FailItem("Tcha nana nanana", R.raw.tcha_nana));
        defaultSounds.add(new FailItem("FF7 battle", R.raw.ff7_battle));
        defaultSounds.add(new FailItem("Happy Birthday!", R.raw.happy_birthday));
        defaultSounds.add(new FailItem("You got the love", R.raw.you_got_the_love));
        defaultSounds.add(new FailItem("Tumbleweed", R.raw.tubleweed));
        defaultSounds.add(new FailItem("MEEP MERP", R.raw.meep_merp));
        defaultSounds.add(new FailItem("Pardon sir", R.raw.pardon_sir));
        defaultSounds.add(new FailItem("Finished Tada!", R.raw.finished_tada));
        defaultSounds.add(new FailItem("Challenge Lose", R.raw.looser));
        defaultSounds.add(new FailItem("Nintendo Switch Click", R.raw.nintendo_switch_click));
        defaultSounds.add(new FailItem("Whoaaayeeeaaayaaai", R.raw.ahhyooaaawhoaaa));
        defaultSounds.add(new FailItem("Cuek", R.raw.cuek));
        defaultSounds.add(new FailItem("SSBM Shine", R.raw.ssbm_shine));
        defaultSounds.add(new FailItem("Omae wa mou shindeiru", R.raw.omae_wa_mou_shindeiru));
        defaultSounds.add(new FailItem("Ooh Wah Ah Ah Ah", R.raw.oohwahahahah));
        defaultSounds.add(new FailItem("Seinfeld Theme Song", R.raw.seinfeld_theme_1));
        defaultSounds.add(new FailItem("To be continued", R.raw.to_be_continued));
        defaultSounds.add(new FailItem("Donald Trump: Build a wall", R.raw.i_will_build_a_great_great_wall_on_our_southern_bo));
        defaultSounds.add(new FailItem("Rick Ross huh", R.raw.rick_ross_huh));
        defaultSounds.add(new FailItem("Do you know the way", R.raw.do_you_know));
        defaultSounds.add(new FailItem("Wilhelm Scream", R.raw.wilhelmscream));
        defaultSounds.add(new FailItem("Nico Nico nii", R.raw.niconiconiii));
        defaultSounds.add(new FailItem("Good Bad Ugly Whistle", R.raw.goodbadugly));
        defaultSounds.add(new FailItem("Excellent", R.raw.excellent));
        defaultSounds.add(new FailItem("Execute order 66", R.raw.executeorder66));
        defaultSounds.add(new FailItem("Falcon Punch", R.raw.falconpunch));
        defaultSounds.add(new FailItem("Gamecube intro", R.raw.gamecube_intro));
        defaultSounds.add(new FailItem("GG", R.raw.gg));
        defaultSounds.add(new FailItem("Pikachu", R.raw.pikachu));
        defaultSounds.add(new FailItem("R2D2", R.raw.r2d2));
        defaultSounds.add(new FailItem("Wir schaffen das!", R.raw.wirschaffendas));
        defaultSounds.add(new FailItem("You are not prepared", R.raw.youarenotprepared));
        // Makes sounds the built-in catalog again whenever a fragment is constructed, so the click
        // handlers index the same list the adapter shows.
        sounds = defaultSounds;
    }

    /**
     * Set at class load to the same list object as defaultSounds, not a copy, so the clear and
     * adds in the constructor are seen through both fields.
     */
    public static ArrayList<FailItem> sounds = defaultSounds;
    /**
     * The clip currently playing, or null; it is set to null by the completion listener in
     * playSound and by stopPlayback.
     */
    MediaPlayer mediaPlayer;
    /**
     * Position of the last long-pressed cell. The tone dialog, setAsRingtone, shareSelected and
     * isFavorite read it later, so they act on that item even after a permission dialog has come
     * and gone.
     */
    int selectedIndex;
    /**
     * 1 selects ringtone, 2 notification and 3 alarm in setAsRingtone; any other value, including
     * the initial 0, falls to the default branch and sets the ringtone.
     */
    int ringtoneType;
    /**
     * Window attributes of the last long-press popup, reused by showToneTypeDialog so the second
     * popup opens at the same spot; null until the first long press.
     */
    WindowManager.LayoutParams dialogParams;
    /**
     * Anchor view for the Snackbars shown after favorites, tone changes and denied permissions.
     */
    LinearLayout songListLayout;
    private AdView adView;

    /**
     * Invalidating the views, notifying the adapter and setting it again forces a full redraw. Any
     * exception, including a null grid before the first onCreateView, is swallowed, so other
     * screens can call this at any time.
     */
    public static void refreshGrid() {
        try {
            gridView.invalidateViews();
            adapter.notifyDataSetChanged();
            gridView.setAdapter(adapter);
        } catch (Exception ignored) {
        }
    }

    //checks if APP has permissions to write to external storage
    private boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //requests permissions to write to external storage
    private void requestWritePermission() {
        // Request code 2 routes the result to the ringtone branch of onRequestPermissionsResult;
        // the share path uses 112 instead.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View result = inflater.inflate(R.layout.fragment_tab_fragment1, container, false);
        songListLayout = (LinearLayout) result.findViewById(R.id.linearLayout);

        // The ads library is initialized before the banner found in the layout gets its first
        // request.
        MobileAds.initialize(this.getActivity(), "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) result.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //load favorites from shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("favs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When the key is absent the empty default is parsed; Gson returns null for it, and the
        // in-memory favorites list is left as it was.
        String json = prefs.getString("Key", "");
        Object stored = gson.fromJson(json, new TypeToken<ArrayList<FailItem>>() {
        }.getType());
        if (stored != null) {
            // Parses the same JSON again to get the typed list that replaces the static favorites.
            favorites = (ArrayList<FailItem>) gson.fromJson(json, new TypeToken<ArrayList<FailItem>>() {
            }.getType());
        }

        gridView = (GridView) result.findViewById(R.id.gridView);

        // The adapter is built over defaultSounds while the handlers index sounds; after
        // construction both name the same list, so grid positions and list indexes match.
        adapter = new ItemListAdapter(getActivity(), defaultSounds);
        gridView.setAdapter(adapter);
        gridView.setVerticalScrollBarEnabled(true);

        // Stopping first keeps at most one MediaPlayer alive, so repeated taps cut off the
        // previous clip instead of layering them.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            stopPlayback();
            playSound(sounds.get(position).getValue());
        });

        // Saves the position for the later callbacks, then opens the popup next to the pressed
        // cell.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            Dialog dialog;

            int[] location = new int[2];
            // Fills location with the cell's top-left corner in screen pixels, x first and y
            // second.
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.customdialog);

            dialogParams = dialog.getWindow().getAttributes();
            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner rather
            // than from its center. For example, a cell at (300, 800) gives a popup at x=225,
            // y=800, shifted 75 px to the left.
            dialogParams.gravity = Gravity.TOP | Gravity.LEFT;
            dialogParams.x = x - 75;
            dialogParams.y = y;
            dialog.getWindow().setAttributes(dialogParams);
            dialog.show();

            Button klingelton = (Button) dialog.findViewById(R.id.button_klingelton);
            Button teilen = (Button) dialog.findViewById(R.id.button_teilen);
            Button favoriten = (Button) dialog.findViewById(R.id.button_favorit);

            // On API 23 and later there are two gates. Missing storage permission is requested
            // with code 2 and resumed in onRequestPermissionsResult. Missing WRITE_SETTINGS opens
            // the system settings screen, and nothing here resumes after it, so the user must
            // long-press again. Below API 23 both are granted at install time and the tone dialog
            // opens directly.
            klingelton.setOnClickListener(v -> {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasWritePermission()) {
                        requestWritePermission();
                        return;
                    } else {
                        if (!Settings.System.canWrite(getActivity())) {
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return;
                        }
                    }
                }
                showToneTypeDialog();
            });

            // Sharing only needs storage permission; a request with code 112 is finished in
            // onRequestPermissionsResult, which then calls shareSelected.
            teilen.setOnClickListener(v -> {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Must equal the case 112 label in onRequestPermissionsResult, or a granted
                    // request would never reach shareSelected.
                    int PERMISSION_REQUEST_CODE = 112;
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_CODE);
                        return;
                    } else {
                        shareSelected();
                    }
                } else {
                    shareSelected();
                }
            });

            favoriten.setText(getResources().getString(R.string.favorit));
            favoriten.setOnClickListener(v -> {
                dialog.dismiss();
                // isFavorite reads selectedIndex, which this same long press has just set to
                // position, so it checks the item that was pressed.
                if (!isFavorite()) {
                    Snackbar.make(songListLayout, sounds.get(position).getName() + " " + getResources().getString(R.string.favorit_gespeichert), Snackbar.LENGTH_LONG).show();
                    favorites.add(sounds.get(position));
                    // Redraws the other screen's grid so the new favorite shows up there.
                    SoundboardFragment2.refreshGrid();
                } else {
                    Snackbar.make(songListLayout, sounds.get(position).getName() + " " + getResources().getString(R.string.favorit_schon_gespeichert), Snackbar.LENGTH_LONG).show();
                }
            });

            // Returning true consumes the long press, so no item click, and so no playback,
            // follows it.
            return true;
        });
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Answer to the ringtone path. An empty grantResults means the request was cancelled
            // and is handled as a denial. After storage is granted, WRITE_SETTINGS must still be
            // present before the tone dialog opens; otherwise the settings screen opens.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            showToneTypeDialog();
                        } else {
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                } else {
                    // permission denied, inform the user
                    try {
                        // Any exception from building the Snackbar, for example with no usable
                        // anchor view, falls back to a Toast with the same text.
                        Snackbar.make(songListLayout, getResources().getString(R.string.permission), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Answer to the share path; a grant goes straight on to shareSelected with the stored
            // selectedIndex.
            case 112:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    shareSelected();
                } else {
                    // permission denied, inform the user
                    try {
                        Snackbar.make(songListLayout, getResources().getString(R.string.permission), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * A second popup that chooses the tone category. Each button stores its category in
     * ringtoneType before calling setAsRingtone, because that method reads the field to choose the
     * system setting. For example, Alarm stores 3, which leads to TYPE_ALARM.
     */
    private void showToneTypeDialog() {
        Dialog toneDialog;
        toneDialog = new Dialog(getActivity());
        toneDialog.setContentView(R.layout.customdialog_tonetype);
        // Without saved attributes the dialog keeps its default placement.
        if (dialogParams != null)
            toneDialog.getWindow().setAttributes(dialogParams);
        toneDialog.show();

        Button klingelton = (Button) toneDialog.findViewById(R.id.button_tonetype_klingelton);
        Button benachrichtigung = (Button) toneDialog.findViewById(R.id.button_tonetype_benachrichtigung);
        Button alarm = (Button) toneDialog.findViewById(R.id.button_tonetype_alarm);

        klingelton.setOnClickListener(v -> {
            toneDialog.dismiss();
            ringtoneType = 1;
            setAsRingtone(sounds.get(selectedIndex).getValue());
        });

        benachrichtigung.setOnClickListener(v -> {
            toneDialog.dismiss();
            ringtoneType = 2;
            setAsRingtone(sounds.get(selectedIndex).getValue());
        });

        alarm.setOnClickListener(v -> {
            toneDialog.dismiss();
            ringtoneType = 3;
            setAsRingtone(sounds.get(selectedIndex).getValue());
        });
    }

    /**
     * Reads selectedIndex because it runs from permission callbacks, where the tapped position is
     * no longer at hand.
     */
    private void shareSelected() {
        shareSound(sounds.get(selectedIndex).getValue());
    }

    /**
     * Acts only while a player exists and is playing; a clip that finished has already released
     * itself in the completion listener.
     */
    private void stopPlayback() {
        //stop current sound playback, if there is one
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.prepare();
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reset, prepare or stop throws, so the player is always released
                // and the field cleared before the next playSound.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Copies the clip to a file, registers that file in the media store, then makes it the system
     * default for the category stored in ringtoneType.
     */
    private void setAsRingtone(final int sound) {

        // Fixed file name in the external storage root, shared with shareSound; each call
        // overwrites the previous sound. If the copy fails, nothing is set.
        try (InputStream in = getResources().openRawResource(sound);
             FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sound.mp3"))) {
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buff = new byte[1024];
            int read;

            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        // The same path the copy above wrote to.
        File k = new File(Environment.getExternalStorageDirectory() + "/sound.mp3");

        ContentValues values = new ContentValues();
        // DATA holds the file path, and SIZE is read after the copy, so it is the number of bytes
        // written.
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sounds.get(selectedIndex).getName() + " - EpicFail Soundboard by Example Studio");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // The row is marked as ringtone, notification and alarm at once, so it is valid for
        // whichever category ringtoneType picks.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Chooses the internal or external audio table from the file path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // Deleting any row for this path first makes the insert create one fresh row, so repeated
        // calls do not pile up rows for the one file.
        getActivity().getContentResolver().delete(
                uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        // newUri is null if the insert fails; then no tone is set.
        Uri newUri = getActivity().getContentResolver().insert(uri, values);
        if (newUri == null) {
            return;
        }
        Toast toast;

        // Each branch sets the matching system default, then reports it with a Snackbar and falls
        // back to a Toast if that throws.
        switch (ringtoneType) {
            case 1:
                // Writing the system default needs WRITE_SETTINGS on API 23 and later, which the
                // long-press and permission paths check before reaching here.
                RingtoneManager.setActualDefaultRingtoneUri(
                        getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                try {
                    Snackbar.make(songListLayout, sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.klingelton_set), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    toast = Toast.makeText(getActivity(), sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.klingelton_set), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case 2:
                RingtoneManager.setActualDefaultRingtoneUri(
                        getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                try {
                    Snackbar.make(songListLayout, sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.benachrichtigung_set), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    toast = Toast.makeText(getActivity(), sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.benachrichtigung_set), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case 3:
                RingtoneManager.setActualDefaultRingtoneUri(
                        getActivity(), RingtoneManager.TYPE_ALARM, newUri);
                try {
                    Snackbar.make(songListLayout, sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.alarm_set), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    toast = Toast.makeText(getActivity(), sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.alarm_set), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            // Reached for any ringtoneType other than 1 to 3 and treated as a ringtone.
            default:
                RingtoneManager.setActualDefaultRingtoneUri(
                        getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                try {
                    Snackbar.make(songListLayout, sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.klingelton_set), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    toast = Toast.makeText(getActivity(), sounds.get(selectedIndex).getName() + " " + getResources().getString(R.string.klingelton_set), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    /**
     * MediaPlayer.create prepares the resource synchronously, so start can follow at once.
     */
    private void playSound(final int sound) {
        mediaPlayer = MediaPlayer.create(getActivity(), sound);
        mediaPlayer.start();

        // On completion the player releases itself and clears the field, so stopPlayback then
        // finds nothing to stop.
        mediaPlayer.setOnCompletionListener(mp -> {
            try {
                mp.reset();
                mp.prepare();
                mp.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mp.release();
                mediaPlayer = null;
            }
        });
    }

    /**
     * Copies the clip to the shared file and hands a content URI for it to a share chooser.
     */
    private void shareSound(int sound) {

        // Same fixed file as setAsRingtone; sharing after setting a tone overwrites the file
        // that tone's MediaStore row points to. If the copy fails, nothing is shared.
        try (InputStream in = getResources().openRawResource(sound);
             FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sound.mp3"))) {
            byte[] buff = new byte[1024];
            int read;

            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        // set the type
        share.setType("audio/*");

        File f = new File(Environment.getExternalStorageDirectory() + "/sound.mp3");

        // FileProvider builds a content URI that other apps can open; the authority must name a
        // FileProvider configured with a path covering this file, or the call throws.
        Uri uri = FileProvider.getUriForFile(getActivity(),
                "de.zalrilor.failboard.provider",
                f);

        // attach the sound file to the intent
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // createChooser shows the app picker on every share instead of reusing a remembered
        // default app.
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_audio)));
    }

    /**
     * Compares names, not resource ids, and is true if any favorite has the selected sound's name;
     * an empty list gives false. For example, with favorites named "Goat" and "Punch", a selected
     * "Punch" returns true.
     */
    public boolean isFavorite() {
        boolean result = false;
        int size = favorites.size();
        for (int i = 0; i < size; i++) {
            if (favorites.get(i).getName().equals(sounds.get(selectedIndex).getName()))
                result = true;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clip when the fragment leaves the foreground.
        stopPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Usually a no-op after onPause, since the field is already null by then.
        stopPlayback();
    }
}
