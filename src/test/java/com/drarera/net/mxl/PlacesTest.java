/*
 * Robolectric tests that drive the Places screens through Host, which is started before each test
 * and stopped after it. A test launches the launcher on a drawer section, taps a row or a button,
 * then builds the activity that the previous screen recorded as started and checks its texts, the
 * intents it fires, the map's type, camera and markers, and the tracker's screen value. The
 * helpers chain: tapInPlaces launches Places and taps a row, next pops the recorded start, checks
 * its class and builds and settles it, and map pulls the GoogleMap out of a map pane.
 * MediaStoreProvider's static file is shared state: insert sets it, query and the photo test read
 * it.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.appmenu.places.MapPane;
import com.drarera.net.mxl.appmenu.places.PlaceAddNewLocationActionBarActivity;
import com.drarera.net.mxl.appmenu.places.PlaceDetailsActionBarActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Places (drawer 3): the list, a place's details, its map and the add-location wizard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTest {

    /** The server's places of the US, prominent first, as the full list holds them. */
    private static final List<String> US_PLACES = Arrays.asList("Harbor Diner", "City Art Museum", "Lakeview Hotel", "Riverside Park");

    /**
     * The tests use this context for preferences, package manager features and system services
     * whose shadow state Host.start prepares.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // Closes any activity opened through Host, destroys the services and clears the proxy
        // properties, so the next test's start begins empty.
        Host.stop();
    }

    /** The next screen that the activity starts, once it is started, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Pops the oldest recorded start; if the screen started nothing this is null and the next
        // line throws a NullPointerException, not an assertion failure.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible; the settle then lets the
        // screen's background loads post their results.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(300);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Assumes the id names a TextView in this activity; a missing view throws a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String screenHit() {
        // Reads the value the application's tracker holds under this key; tests compare it with a
        // screen path right after that screen is built.
        return ((MyDrareRa) RuntimeEnvironment.getApplication()).getTracker(MyDrareRa.TrackerName.APP_TRACKER).get("&cd");
    }

    /** The Places list, tapped on the row of the place with this name. */
    private PlaceDetailsActionBarActivity openFromPlaces(String name) throws InterruptedException {
        // tapInPlaces leaves the tap's start recorded on the launcher, and next pops it and
        // requires the details screen.
        return next(tapInPlaces(name), PlaceDetailsActionBarActivity.class);
    }

    /** The launcher on Places, once the row of the place with this name is tapped. */
    private MainActionBarActivity tapInPlaces(String name) throws InterruptedException {
        // Section 3 of the drawer is Places; launch already settles 500 ms after setup and again
        // after switching.
        MainActionBarActivity main = Host.launch(3);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.placesRecyclerView);
        // Waits up to 5000 ms, in 50 ms steps, for one row view per US place; the loop below only
        // sees laid-out child views.
        assertTrue(Host.settleUntil(() -> list.getChildCount() == US_PLACES.size(), 5000));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.placeName)).getText().toString().equals(name)) {
                // A down and an up 50 ms apart at the row's vertical centre, x = 10, form a tap; a
                // row with top 120 and height 80 gets y = 160. The loop doesn't stop at a match,
                // and a name that matches no row taps nothing, so the caller's next then fails.
                long now = SystemClock.uptimeMillis();
                float y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
            }
        }
        return main;
    }

    /** The map that the map pane shows. */
    private static GoogleMap map(MapPane mapPane) throws InterruptedException {
        // The one-element array lets the callback store the map; after the settle, null is
        // returned if the callback hasn't run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapPane.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.settle(100);
        return map[0];
    }

    private static List<String> markers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            // Keeps the part of each title before the first " - ", so "A - B" becomes "A"; a title
            // without the separator stays whole, and a null title throws.
            titles.add(marker.getTitle().split(" - ")[0]);
        }
        return titles;
    }

    @Test
    public void aPlaceOpensItsDetailsAndAMapCentredOnItOfTheChosenMapType() throws Exception {
        // commit writes synchronously, so the stored map type is in place before the details
        // screen and map pane read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("use_map_type", "2").commit();
        // With telephony reported, the phone number's click is expected to start an ACTION_CALL
        // intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        PlaceDetailsActionBarActivity details = openFromPlaces("City Art Museum");

        assertEquals("City Art Museum", text(details, R.id.placeDetailsInfoName));
        assertEquals("200 Fifth Avenue", text(details, R.id.placeDetailsInfoAddress));
        assertEquals("LAT: 40.7411 / LONG: -73.9897", text(details, R.id.placeDetailsInfoPosition));
        assertEquals("New York", text(details, R.id.placeDetailsInfoCity));
        assertEquals("Add a location in United States", text(details, R.id.placesHelpButton));
        // The details screen sends its screen hit.
        assertEquals("/Places/Details", screenHit());

        details.findViewById(R.id.placesNaviButton).performClick();
        // Each click records one start, popped in order, so the navigation intent is read before
        // the phone click adds its own.
        assertEquals("google.navigation:q=40.7411,-73.9897", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.placeDetailsInfoPhoneNumber).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+1 212 555 0111", call.getData().getSchemeSpecificPart());

        details.findViewById(R.id.placesMapButton).performClick();
        // next requires that the map button started MapPane; map then reads the map from its
        // fragment.
        GoogleMap map = map(next(details, MapPane.class));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(40.7411, camera.target.latitude, 1e-9);
        assertEquals(-73.9897, camera.target.longitude, 1e-9);
        // A delta of 0 requires the zoom to be exactly 18.
        assertEquals(18, camera.zoom, 0);
        List<String> marked = markers(map);
        // The chosen place must be the first marker; the others are compared after sorting, as a
        // set of four titles.
        assertEquals("City Art Museum", marked.get(0));
        marked.sort(null);
        assertEquals(Arrays.asList("City Art Museum", "Harbor Diner", "Lakeview Hotel", "Riverside Park"), marked);
    }

    @Test
    public void aPlacesMapTurnedSidewaysStaysCentredOnTheChosenPlace() throws Exception {
        PlaceDetailsActionBarActivity details = openFromPlaces("City Art Museum");
        details.findViewById(R.id.placesMapButton).performClick();
        // Built with its own controller, unlike next, so rotate can drive a configuration change
        // on it.
        ActivityController<MapPane> controller = Robolectric.buildActivity(MapPane.class,
                shadowOf(details).getNextStartedActivity()).setup();
        MapPane first = controller.get();
        // Markers before the turn; only those added after this index belong to the rebuilt pane.
        int before = markers(map(first)).size();

        // Turned sideways, the map pane is rebuilt from the same intent and draws its map again.
        Host.rotate(controller, "+land");
        // configurationChange recreates the activity, so the controller now holds another
        // instance.
        assertNotSame(first, controller.get());
        GoogleMap map = map(controller.get());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(40.7411, camera.target.latitude, 1e-9);
        assertEquals(-73.9897, camera.target.longitude, 1e-9);
        // The retained map keeps the first markers; the rebuild marks all four places again.
        List<String> marked = new ArrayList<>(markers(map).subList(before, map.getMarkers().size()));
        // If the rebuild added no markers, the sublist is empty and get(0) throws.
        assertEquals("City Art Museum", marked.get(0));
        marked.sort(null);
        assertEquals(Arrays.asList("City Art Museum", "Harbor Diner", "Lakeview Hotel", "Riverside Park"), marked);
    }

    @Test
    public void fromHomeTheMapCentresOnThePlaceChosenThere() throws Exception {
        // Home's rows are the prominent places shuffled, the map also gets the full list.
        // A row is chosen whose place stands elsewhere on the full list, refreshing Home until the
        // shuffle gives one.
        MainActionBarActivity main = Host.launch(0);
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.homePlacesContainer);
        View mini = main.findViewById(R.id.homeDataLoaderMiniButton);
        View chosen = null;
        // At most 10 rounds; a round after the first clicks the mini button, which reloads Home.
        for (int refresh = 0; chosen == null && refresh < 10; refresh++) {
            if (refresh > 0) {
                mini.performClick();
            }
            // Three rows and the mini button shown again mark a finished load.
            assertTrue(Host.settleUntil(() -> rows.getChildCount() == 3 && mini.getVisibility() == View.VISIBLE, 5000));
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Row i is chosen when its title differs from the full list's entry i; with rows
                // "Lakeview Hotel, Harbor Diner, City Art Museum", rows 0, 1 and 2 all differ and
                // the last one wins. If no round gives a difference, chosen stays null and the
                // next use throws.
                if (!((TextView) rows.getChildAt(i).findViewById(R.id.titleId)).getText().toString().equals(US_PLACES.get(i))) {
                    chosen = rows.getChildAt(i);
                }
            }
        }
        String name = ((TextView) chosen.findViewById(R.id.titleId)).getText().toString();
        chosen.performClick();

        PlaceDetailsActionBarActivity details = next(main, PlaceDetailsActionBarActivity.class);
        assertEquals(name, text(details, R.id.placeDetailsInfoName));
        // "LAT: 40.7411 / LONG: -73.9897" becomes ["40.7411", "-73.9897"].
        String[] position = text(details, R.id.placeDetailsInfoPosition).replace("LAT: ", "").split(" / LONG: ");
        details.findViewById(R.id.placesMapButton).performClick();
        CameraPosition camera = map(next(details, MapPane.class)).getCameraPosition();
        assertEquals(Double.parseDouble(position[0]), camera.target.latitude, 1e-9);
        assertEquals(Double.parseDouble(position[1]), camera.target.longitude, 1e-9);
    }

    /** The device's media store: a new image entry is a file that the camera app writes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can write the file that insert named; it is set only by insert and
         * outlives one test.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Names a file in the cache dir without creating it; every insert gives id 1 and the
            // same path.
            file = new File(getContext().getCacheDir(), "IMG_1.jpg");
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query gets one row whose data column holds that path; before any insert, file is
            // null and this throws.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is stored, so delete and update report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aNewLocationWithAPhotoIsSubmittedAndShowsInThePlacesList() throws Exception {
        PlaceDetailsActionBarActivity details = openFromPlaces("Harbor Diner");
        // The help button on the details screen opens the add-location wizard.
        details.findViewById(R.id.placesHelpButton).performClick();
        PlaceAddNewLocationActionBarActivity wizard = next(details, PlaceAddNewLocationActionBarActivity.class);
        // The wizard sends its screen hit.
        assertEquals("/Places/Add", screenHit());

        assertEquals("Help us find places in United States", text(wizard, R.id.addRequestMessage));
        wizard.findViewById(R.id.placesHelpStartButton).performClick();
        Host.settle(300);
        wizard.findViewById(R.id.placesHelpAtYesButton).performClick();
        Host.settle(300);
        // The types come from the server; then the device's fix is geocoded into the form.
        AutoCompleteTextView type = (AutoCompleteTextView) wizard.findViewById(R.id.placesAddType);
        assertTrue(Host.settleUntil(() -> type.getAdapter() != null, 5000));
        // The server's type list has six entries.
        assertEquals(6, type.getAdapter().getCount());
        // The fix uses the same coordinates as Host's defaults; the device geocoder returns its
        // one address for any coordinates, so the fields below match Host's defaults only when no
        // location system property overrides them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.0060);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(Host.settleUntil(() -> wizard.findViewById(R.id.placesInputContainer).getVisibility() == View.VISIBLE, 5000));
        assertEquals("1 Main Street", text(wizard, R.id.placesAddAddress));
        assertEquals("New York", text(wizard, R.id.placesAddCity));
        assertEquals("US", text(wizard, R.id.placesAddISO));
        assertEquals("40.7128", text(wizard, R.id.placesAddLat));

        // The camera writes its photo where the app asks, and gives no data back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        wizard.findViewById(R.id.placesAddPicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A 40 by 20 image written to the file insert named; the result carries null data, so a
        // preview 40 wide shows the app decoded that file.
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(wizard).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap preview = ((BitmapDrawable) ((ImageView) wizard.findViewById(R.id.placesAddPicture)).getDrawable()).getBitmap();
        assertEquals(40, preview.getWidth());

        ((TextView) wizard.findViewById(R.id.placesAddName)).setText("Corner Bakery");
        type.setText("Restaurant");
        wizard.findViewById(R.id.placesAddSubmitButton).performClick();
        assertTrue(Host.settleUntil(() -> text(wizard, R.id.loaderStatus).equals("Thank you! The place was sent."), 5000));

        MainActionBarActivity main = Host.launch(3);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.placesRecyclerView);
        // Five items means the server now lists the submitted place.
        assertTrue(Host.settleUntil(() -> list.getAdapter().getItemCount() == US_PLACES.size() + 1, 5000));
        List<String> names = new ArrayList<>();
        // Only laid-out rows are read, so an off-screen new place fails the check; the message
        // lists the names seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.placeName)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Corner Bakery"));
    }

    @Test
    public void placesOpenedOfflineSayThereIsNoInternetAndOfferARetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActionBarActivity main = Host.launch(3);
        // The result is ignored; the assertion below reports the text actually shown.
        Host.settleUntil(() -> text(main, R.id.loaderStatus).equals("No internet connection"), 3000);
        assertEquals("No internet connection", text(main, R.id.loaderStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loaderButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loaderProgress).getVisibility());
    }

    @Test
    public void leavingAPlaceBeforeItsPhotoArrivesClosesItQuietly() throws Exception {
        MainActionBarActivity main = tapInPlaces("City Art Museum");
        // create, start and resume with no settle, so the background photo load is still pending
        // when the screen is destroyed.
        ActivityController<PlaceDetailsActionBarActivity> details = Robolectric.buildActivity(PlaceDetailsActionBarActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        assertEquals("City Art Museum", text(details.get(), R.id.placeDetailsInfoName));
        // Back at once: the photo for the screen's background comes after the screen is gone.
        details.pause().stop().destroy();
        // The pending load finishes after destroy; the test passes if nothing throws while it
        // settles.
        Host.settle(1000);
    }

    @Test
    public void aPlaceTypedByHandKeepsOnlyAllowedCharactersAndItsThankYouOutlastsAPause() throws Exception {
        PlaceDetailsActionBarActivity details = openFromPlaces("Harbor Diner");
        details.findViewById(R.id.placesHelpButton).performClick();
        // Kept as a controller so the test can pause and resume the wizard later.
        ActivityController<PlaceAddNewLocationActionBarActivity> controller = Robolectric.buildActivity(
                PlaceAddNewLocationActionBarActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        PlaceAddNewLocationActionBarActivity wizard = controller.get();
        Host.settle(300);
        wizard.findViewById(R.id.placesHelpStartButton).performClick();
        Host.settle(300);
        // The no answer leads to the empty form, which the next line waits for.
        wizard.findViewById(R.id.placesHelpAtNoButton).performClick();
        Host.settle(300);
        assertTrue(Host.settleUntil(() -> wizard.findViewById(R.id.placesInputContainer).getVisibility() == View.VISIBLE, 5000));

        // Pasted text: the name keeps letters, digits and spaces, the city letters and spaces, the
        // phone digits only.
        ((TextView) wizard.findViewById(R.id.placesAddName)).setText("Corner Bakery!");
        ((TextView) wizard.findViewById(R.id.placesAddPhone)).setText("555 12-34");
        ((TextView) wizard.findViewById(R.id.placesAddAddress)).setText("2 Main Street");
        ((TextView) wizard.findViewById(R.id.placesAddCity)).setText("New York!");
        ((TextView) wizard.findViewById(R.id.placesAddType)).setText("Restaurant");
        // The filtering happens as the text is set, so these checks need no settle.
        assertEquals("Corner Bakery", text(wizard, R.id.placesAddName));
        assertEquals("5551234", text(wizard, R.id.placesAddPhone));
        assertEquals("New York", text(wizard, R.id.placesAddCity));

        wizard.findViewById(R.id.placesAddSubmitButton).performClick();
        assertTrue(Host.settleUntil(() -> text(wizard, R.id.loaderStatus).equals("Thank you! The place was sent."), 5000));
        // Another window over the wizard for a moment: the thank-you stays, the form stays hidden.
        controller.pause().resume();
        Host.settle(1000);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.loaderContainer).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.placesInputContainer).getVisibility());
        assertEquals("Thank you! The place was sent.", text(wizard, R.id.loaderStatus));
    }
}
