/*
 * Runs Principal under Robolectric and checks the launch screen and its loaded cheer clips,
 * picking a song through a chooser and a MediaStore query, falling back to the bundled track, the
 * saved voice, cheers played from sensor readings, and teardown at stop. Each test builds the
 * activity with launch(), which keeps the controller so the test can later pause, stop or destroy
 * it. Results are read through the shadows of the activity's mp and soundPool fields and from the
 * default SharedPreferences. A test that wants the gravity sensor adds it before launching, so the
 * activity can register for it.
 */
package com.jalvidor.gogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.ads.AdView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Drives Principal as a user and a phone would, with Robolectric as the phone. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * Raw clip ids of one voice; plays() sums SoundPool playbacks over these, so a cheer of either
     * voice is counted whichever of its six clips is picked.
     */
    private static final int[] FEMALE = {R.raw.femenino1, R.raw.femenino2, R.raw.femenino3,
            R.raw.femenino4, R.raw.femenino5, R.raw.femenino6};
    private static final int[] MALE = {R.raw.masculino1, R.raw.masculino2, R.raw.masculino3,
            R.raw.masculino4, R.raw.masculino5, R.raw.masculino6};
    /**
     * The one value MediaProvider puts in every row it returns; the tests expect it saved under
     * "cancion" and played, parsed as a Uri, at the next launch.
     */
    private static final String SONG = "/storage/emulated/0/Music/tema.mp3";
    /**
     * One second in nanoseconds, the unit of sensor event timestamps, so 5 * SECOND + 100 is 100
     * ns after the 5 s mark.
     */
    private static final long SECOND = 1_000_000_000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager =
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * The accelerometer is added in setUp for every test, while gravity is added only by the tests
     * that need it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);

    /** The phone's part: every track decodes, and the device has an accelerometer. */
    @Before
    public void setUp() {
        // Every source reports a 60,000 ms track with no preparation delay, so any Uri or resource
        // is accepted as playable unless a test registers an exception for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60_000, 0));
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /**
     * Set by launch(); a second launch in the same test replaces it, after the first activity has
     * been destroyed.
     */
    private ActivityController<Principal> controller;

    private Principal launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // listeners and music are already in place when it returns.
        controller = Robolectric.buildActivity(Principal.class).setup();
        return controller.get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asserts playback first, so every check of the source also proves the music is running.
     */
    private static ShadowMediaPlayer player(Principal activity) {
        assertTrue(activity.mp.isPlaying());
        return shadowOf(activity.mp);
    }

    /**
     * Counts plays recorded per resource id; after one male cheer, MALE gives 1 and FEMALE gives
     * 0.
     */
    private static int plays(Principal activity, int[] clips) {
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        int plays = 0;
        for (int clip : clips) {
            plays += pool.getResourcePlaybacks(clip).size();
        }
        return plays;
    }

    /**
     * Builds one event and hands it to the listeners registered with the shadow sensor manager.
     */
    private void send(Sensor sensor, long timestamp, float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(timestamp).setValues(new float[] {x, y, z}).build());
    }

    /** Accelerometer readings at right angles to the gravity that the tests send, (0, 0, 9.8). */
    private void tilt(long... timestamps) {
        for (long timestamp : timestamps) {
            // The dot product of (0, 9.8, 0) with (0, 0, 9.8) is 0, so this reading is
            // perpendicular to gravity.
            send(accelerometer, timestamp, 0, 9.8f, 0);
        }
    }

    /** Accelerometer readings along that gravity. */
    private void rest(long... timestamps) {
        for (long timestamp : timestamps) {
            send(accelerometer, timestamp, 0, 0, 9.8f);
        }
    }

    @Test
    public void launchShowsScreenLoadsCheersAndPlaysBundledMusic() {
        Principal activity = launch();

        assertTrue(activity.findViewById(R.id.btnCambiaMusica).isShown());
        assertTrue(activity.findViewById(R.id.btnMusicaDefecto).isShown());
        assertTrue(((RadioButton) activity.findViewById(R.id.btnFemenino1)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.btnMasculino2)).isChecked());
        Set<Integer> clips = new HashSet<>();
        // Twelve positive ids that fit into a set of size 12 show that each clip was loaded on its
        // own.
        for (int id : new int[] {activity.idfemenino1, activity.idfemenino2, activity.idfemenino3,
                activity.idfemenino4, activity.idfemenino5, activity.idfemenino6, activity.idmasculino1,
                activity.idmasculino2, activity.idmasculino3, activity.idmasculino4, activity.idmasculino5,
                activity.idmasculino6}) {
            assertTrue(id > 0);
            clips.add(id);
        }
        assertEquals(12, clips.size());
        assertEquals(R.raw.musiqueta, player(activity).getSourceResId());
        ViewGroup main = activity.findViewById(R.id.LLPpal);
        // The ad banner is expected as the last child of the main layout.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Answers a MediaStore query with one row, as the phone's media provider does; for track
     * "empty" with no row, and for track "no-data" without the data column.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment picks the answer: "empty", "no-data" or any other id.
            String track = uri.getLastPathSegment();
            // For "no-data" the only column is "title", so a lookup of the data column fails;
            // otherwise the columns are whatever projection the caller asked for.
            MatrixCursor cursor = new MatrixCursor(track.equals("no-data") ? new String[] {"title"} : projection);
            if (!track.equals("empty")) {
                // The row holds one value, so this works only for a one-column projection;
                // MatrixCursor rejects a row whose length differs from the column count.
                cursor.addRow(new Object[] {SONG});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedTrackIsSavedPlayedAndPlaysAtNextLaunch() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Principal activity = launch();
        activity.findViewById(R.id.btnCambiaMusica).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/mp3", pick.getType());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));

        Uri picked = Uri.parse("content://media/external/audio/media/7");
        // Pausing and stopping first mimics the chooser covering the activity; music must still be
        // playing once the result arrives.
        controller.pause().stop();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(SONG, prefs().getString("cancion", null));
        // Straight after the pick the player uses the content Uri itself, while the saved value is
        // the data column; the next launch plays that saved path.
        assertEquals(picked, player(activity).getSourceUri());
        controller.destroy();

        assertEquals(Uri.parse(SONG), player(launch()).getSourceUri());
    }

    @Test
    public void pickWithoutDataRowOrColumnSavesUriPath() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Principal activity = launch();
        activity.findViewById(R.id.btnCambiaMusica).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;

        for (String track : new String[] {"empty", "no-data"}) {
            Uri picked = Uri.parse("content://media/external/audio/media/" + track);
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            // For ".../media/empty" the saved value is the Uri path "/external/audio/media/empty",
            // whether the row or the column is missing.
            assertEquals(picked.getPath(), prefs().getString("cancion", null));
            assertEquals(picked, player(activity).getSourceUri());
        }
    }

    @Test
    public void unplayablePickedOrSavedTrackFallsBackToBundledMusic() {
        Uri gone = Uri.parse("file:///sdcard/Music/borrado.mp3");
        // Fails both the file Uri given by the pick and the bare path "/sdcard/Music/borrado.mp3"
        // that is saved and read back at the next launch.
        for (Uri source : new Uri[] {gone, Uri.parse(gone.getPath())}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(context, source), new IOException());
        }
        Principal activity = launch();
        activity.findViewById(R.id.btnCambiaMusica).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gone));
        // The path is saved even though it cannot be played.
        assertEquals(gone.getPath(), prefs().getString("cancion", null));
        assertEquals(R.raw.musiqueta, player(activity).getSourceResId());
        controller.destroy();

        assertEquals(R.raw.musiqueta, player(launch()).getSourceResId());
    }

    @Test
    public void pickWithoutProviderSavesUriPathAndCancelledPickChangesNothing() {
        Principal activity = launch();
        activity.findViewById(R.id.btnCambiaMusica).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaPlayer playing = activity.mp;

        // A cancelled result with no data must leave the saved song unset and keep the same
        // MediaPlayer instance.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().contains("cancion"));
        assertSame(playing, activity.mp);

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Music/otro.mp3")));
        assertEquals("/sdcard/Music/otro.mp3", prefs().getString("cancion", null));
    }

    @Test
    public void defaultMusicForgetsSavedSongAndPlaysBundledTrack() {
        // commit() writes synchronously, so the activity reads the song at launch.
        prefs().edit().putString("cancion", SONG).commit();
        Principal activity = launch();
        MediaPlayer saved = activity.mp;

        activity.findViewById(R.id.btnMusicaDefecto).performClick();

        assertFalse(saved.isPlaying());
        // The saved song is expected to be overwritten with an empty string, not removed.
        assertEquals("", prefs().getString("cancion", null));
        assertEquals(R.raw.musiqueta, player(activity).getSourceResId());
    }

    @Test
    public void voiceChoiceIsSavedAndRestoredAtNextLaunch() {
        Principal activity = launch();
        RadioButton male = activity.findViewById(R.id.btnMasculino2);
        male.performClick();
        assertTrue(prefs().getBoolean("masculino", false));
        activity.findViewById(R.id.btnFemenino1).performClick();
        assertFalse(prefs().getBoolean("masculino", true));
        male.performClick();
        // Selecting male last leaves "masculino" true for the relaunch to read.
        controller.pause().stop().destroy();

        assertTrue(((RadioButton) launch().findViewById(R.id.btnMasculino2)).isChecked());
    }

    @Test
    public void tiltPlaysOneCheerOfCheckedVoice() {
        shadowOf(sensorManager).addSensor(gravity);
        Principal activity = launch();
        assertTrue(shadowOf(sensorManager).hasListener(activity, accelerometer));
        assertTrue(shadowOf(sensorManager).hasListener(activity, gravity));

        // Gravity straight along z, so the tilt readings below are perpendicular to it.
        send(gravity, 5 * SECOND, 0, 0, 9.8f);
        // A single tilted reading plays nothing; the second, 100 ns later, plays one cheer of the
        // checked voice.
        tilt(5 * SECOND);
        assertEquals(0, plays(activity, FEMALE));
        tilt(5 * SECOND + 100);
        assertEquals(1, plays(activity, FEMALE));
        assertEquals(0, plays(activity, MALE));
    }

    @Test
    public void heldTiltPlaysOnceCooldownIgnoresAndRestReArms() {
        shadowOf(sensorManager).addSensor(gravity);
        Principal activity = launch();
        activity.findViewById(R.id.btnMasculino2).performClick();
        send(gravity, 5 * SECOND, 0, 0, 9.8f);
        tilt(5 * SECOND, 5 * SECOND + 100);
        assertEquals(1, plays(activity, MALE));

        // Within 2 s of the cheer, rest and tilt alike are ignored; held on past them, the tilt
        // plays no more.
        rest(6 * SECOND, 6 * SECOND + 100);
        tilt(6 * SECOND + 200, 7 * SECOND + 100, 7 * SECOND + 200);
        assertEquals(1, plays(activity, MALE));

        // 8 s is more than 2 s after the cheer at 5 s, so this rest counts and re-arms; two tilted
        // readings then play a second cheer.
        rest(8 * SECOND, 8 * SECOND + 100);
        tilt(8 * SECOND + 200, 8 * SECOND + 300);
        assertEquals(2, plays(activity, MALE));
        assertEquals(0, plays(activity, FEMALE));
    }

    @Test
    public void withoutGravitySensorDiagonalIsGravityAndZeroReadingCountsAsNeither() {
        Principal activity = launch();
        // With no gravity sensor, this diagonal reading is taken as gravity; (1, -1, 0) dotted
        // with (2, 2, 2) is 0, so it counts as tilted.
        send(accelerometer, 5 * SECOND, 2, 2, 2);
        send(accelerometer, 5 * SECOND + 100, 1, -1, 0);
        // An all-zero reading counts as neither tilt nor rest, so it does not break the pair of
        // tilted readings around it.
        send(accelerometer, 5 * SECOND + 200, 0, 0, 0);
        assertEquals(0, plays(activity, FEMALE));
        send(accelerometer, 5 * SECOND + 300, 1, -1, 0);
        assertEquals(1, plays(activity, FEMALE));
    }

    @Test
    public void stopRemovesSensorListenersAndReleasesMusic() {
        shadowOf(sensorManager).addSensor(gravity);
        Principal activity = launch();
        ShadowMediaPlayer music = player(activity);

        controller.pause().stop();

        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // END is the state a released player reaches, so the music was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        assertNull(activity.mp);
    }
}
