/*
 * Checks the map screen under Robolectric by driving MainActivity through its lifecycle and
 * judging MapFragment by its views, its GoogleMap and the shadowed location, sensor, geocoder,
 * connectivity and toast services. Every test calls launch first, which builds a fresh activity,
 * finds the fragment, captures its map and drains the main looper. click and moveCamera also drain
 * the looper, so handlers have finished before each assertion.
 */
package com.ralretro.allgpstools;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralretro.allgpstools.utils.AppManager;
import com.ralretro.allgpstools.widgets.GridView;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single location shadow is used by every launch in a test, so the providers and last-known
     * fixes set before launch are what the fragment finds.
     */
    private final ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapFragment fragment;
    private GoogleMap map;

    private void launch() {
        launch(Robolectric.buildActivity(MainActivity.class));
    }

    private void launch(ActivityController<MainActivity> newController) {
        controller = newController.setup();
        activity = controller.get();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Here animateCamera jumps straight to the target and calls the fragment's camera-idle
     * listener inline; idle then finishes any work that handler posted, such as the address
     * lookup.
     */
    private void moveCamera(double latitude, double longitude, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        idle();
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time matters: getMyLocation on this GoogleMap picks the fix with the largest time
        // among the enabled providers.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void startShowsMapFragmentWithItsViews() {
        launch();
        assertTrue(app instanceof NVApplication);
        assertTrue(fragment.isResumed());
        assertNotNull(map);
        // isShown needs the view and all its ancestors to be visible, so this also checks that
        // none of these views starts out hidden.
        for (int id : new int[]{R.id.gridView, R.id.lblAddress, R.id.btnArrow, R.id.txtDistance, R.id.compassImageView,
                R.id.smsButton, R.id.shareButton, R.id.gridButton, R.id.mapModeButton, R.id.myLocationButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void clockShowsLocalUtcAndDateEverySecondWhileResumed() {
        // The Joda default zone is pinned to UTC+5 and restored in finally, so later tests keep
        // their own. Local time must equal UTC plus five hours, and LocalTime wraps past midnight,
        // so 21:30:00 UTC reads 02:30:00 local. The UTC reading may trail the real clock by one
        // second when a second ticks over between the fragment's update and this check.
        DateTimeZone defaultZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(5));
        try {
            launch();
            LocalTime local = LocalTime.parse(text(R.id.localTimeTextView));
            LocalTime utc = LocalTime.parse(text(R.id.gmtTimeTextView));
            assertEquals(utc.plusHours(5), local);
            long late = Duration.between(utc, LocalTime.parse(new DateTime(DateTimeZone.UTC).toString("HH:mm:ss"))).getSeconds();
            assertTrue(late == 0 || late == 1);
            assertEquals(new DateTime().toString("dd.MM.yyyy"), text(R.id.dateTextView));

            TextView localTime = activity.findViewById(R.id.localTimeTextView);
            localTime.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(text(R.id.localTimeTextView).isEmpty());

            // After pause, three seconds pass and the blanked text stays empty, so the ticking has
            // stopped.
            controller.pause();
            localTime.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("", text(R.id.localTimeTextView));
        } finally {
            DateTimeZone.setDefault(defaultZone);
        }
    }

    @Test
    public void mapReadySetsControlsAndTheLocationLayerOnlyWithPermission() {
        launch();
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertFalse(map.getUiSettings().isRotateGesturesEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
        assertFalse(map.isMyLocationEnabled());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        launch();
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void grantedLocationStartsUpdatesAndTheFirstFixCentresTheMap() {
        locationManager.setProviderEnabled(GPS_PROVIDER, true);
        locationManager.setProviderEnabled(NETWORK_PROVIDER, true);
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locationManager.getLocationUpdateListeners(NETWORK_PROVIDER).size());
        assertEquals(1, locationManager.getLocationUpdateListeners(GPS_PROVIDER).size());

        locationManager.simulateLocation(location(NETWORK_PROVIDER, 48.85837, 2.294481));
        idle();
        assertCamera(48.85837, 2.294481, 16);
        // A later fix at (10, 20) leaves the camera where the first fix put it, so only the first
        // fix centres the map. Pause then removes every listener.
        locationManager.simulateLocation(location(GPS_PROVIDER, 10, 20));
        idle();
        assertCamera(48.85837, 2.294481, 16);

        controller.pause();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationIsNotAskedAgainOnTheNextResume() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        controller.pause().resume();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void myLocationButtonCentresOnTheNewestKnownLocation() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        locationManager.setProviderEnabled(NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(NETWORK_PROVIDER, location(NETWORK_PROVIDER, 40.7, -74.0));
        launch();
        moveCamera(1, 2, 5);
        click(R.id.myLocationButton);
        assertCamera(40.7, -74.0, 16);
    }

    @Test
    public void mapTypeButtonCyclesAndTheChoiceSurvivesARestart() {
        launch();
        // The clicks go from normal to hybrid, satellite, terrain and normal, and the fifth wraps
        // back to hybrid.
        int[] cycle = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID};
        for (int type : cycle) {
            click(R.id.mapModeButton);
            assertEquals(type, map.getMapType());
        }

        // Resetting the in-memory value and rerunning the application's onCreate reloads
        // AppManager from preferences. Hybrid after the relaunch therefore proves the last click
        // was saved and not just held in memory.
        AppManager.getInstance().mapType = GoogleMap.MAP_TYPE_NORMAL;
        app.onCreate();
        launch();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void gridButtonTogglesTargetOnly() {
        launch();
        GridView gridView = activity.findViewById(R.id.gridView);
        click(R.id.gridButton);
        assertTrue(gridView.getShowOnlyTarget());
        click(R.id.gridButton);
        assertFalse(gridView.getShowOnlyTarget());
    }

    @Test
    public void cameraStopShowsTheAddressOrWhyNot() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launch();
        Geocoder geocoder = ReflectionHelpers.getField(fragment, "geocoder");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unnamed Road");
        address.setLocality("Springfield");
        address.setCountryName("USA");
        shadowOf(geocoder).setFromLocation(List.of(address));
        moveCamera(39.8, -89.6, 16);
        assertEquals("Springfield, USA", text(R.id.lblAddress));

        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        moveCamera(0, -150, 16);
        assertEquals("Sorry no results found", text(R.id.lblAddress));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        moveCamera(39.8, -89.6, 16);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    @Test
    public void cameraStopShowsAFifthOfTheMapWidth() {
        launch();
        moveCamera(0, 0, 16);
        assertEquals("152 m", text(R.id.txtDistance));
        moveCamera(0, 0, 12);
        assertEquals("2.45 km", text(R.id.txtDistance));

        AppManager.getInstance().isMetric = false;
        moveCamera(0, 0, 16);
        assertEquals("501 feet", text(R.id.txtDistance));
        moveCamera(0, 0, 12);
        assertEquals("1.52 miles", text(R.id.txtDistance));
    }

    @Test
    public void shareAndSmsSendTheMapCentreLink() {
        launch();
        moveCamera(48.85837, 2.294481, 16);
        String link = "http://www.google.com/maps/place/48.858370,2.294481";

        click(R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.smsButton);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(link, sms.getStringExtra("sms_body"));

        // From here on, startActivity fails for any intent no activity resolves, so the next SMS
        // click must end in the fragment's toast.
        shadowOf(app).checkActivities(true);
        click(R.id.smsButton);
        assertEquals("SMS application not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressPanelShowsOnlyItsArrowUntilOpened() {
        launch();
        View panel = activity.findViewById(R.id.layAddress);
        ImageButton arrow = activity.findViewById(R.id.btnArrow);
        float closed = -panel.getWidth() + arrow.getWidth() + 10;
        assertEquals(closed, panel.getX(), 0);

        click(R.id.btnArrow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(arrow.isSelected());
        assertEquals(closed + panel.getWidth() - arrow.getWidth() - AppManager.getInstance().pxFromDp(72), panel.getX(), 0.01);

        click(R.id.btnArrow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(arrow.isSelected());
        assertEquals(closed, panel.getX(), 0.01);
    }

    @Test
    public void compassTurnsWithTheHeadingOnlyWhileResumed() {
        // The sensors are added before launch so that the default-sensor lookups made while the
        // screen is set up can find them.
        ActivityController<MainActivity> newController = Robolectric.buildActivity(MainActivity.class);
        ShadowSensorManager sensorManager = shadowOf(newController.get().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.addSensor(accelerometer);
        sensorManager.addSensor(magnetometer);
        launch(newController);
        View compass = activity.findViewById(R.id.compassImageView);

        // Lying flat and facing east: north is to the device's left.
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        assertEquals(-90, compass.getRotation(), 0.01);

        controller.pause();
        // This field puts north straight ahead and would give rotation 0, so the unchanged -90
        // shows the compass stopped listening on pause.
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 20, -40}).build());
        assertEquals(-90, compass.getRotation(), 0.01);
    }

    @Test
    public void pickedPlaceMovesTheCameraAndKeepsItsAddress() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Held, so that no permission request is pending when the picker's result comes back.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        launch();
        moveCamera(0, 0, 12);
        Geocoder geocoder = ReflectionHelpers.getField(fragment, "geocoder");
        Address address = new Address(Locale.US);
        address.setLocality("Elsewhere");
        shadowOf(geocoder).setFromLocation(List.of(address));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(activity).getAction(), picker.intent.getAction());

        Intent picked = new Intent().putExtra("latitude", 51.5).putExtra("longitude", -0.12).putExtra("address", "London");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idle();
        assertCamera(51.5, -0.12, 12);
        assertEquals("London", text(R.id.lblAddress));

        moveCamera(51.6, -0.12, 12);
        assertEquals("Elsewhere", text(R.id.lblAddress));
    }

    @Test
    public void locationServiceCheckIsTrueOnlyWithBothProvidersOff() {
        launch();
        locationManager.setProviderEnabled(GPS_PROVIDER, false);
        locationManager.setProviderEnabled(NETWORK_PROVIDER, false);
        assertTrue(fragment.checkLocationServiceAvailability(activity));
        locationManager.setProviderEnabled(GPS_PROVIDER, true);
        assertFalse(fragment.checkLocationServiceAvailability(activity));
    }
}
