/*
 * Shows a Google map with a live local/UTC clock, a compass, a scale readout and a
 * reverse-geocoded address for the point at the map's center. The map arrives through getMapAsync
 * in onMapReady, which stores mMap and registers the camera-idle listener. Each idle event stores
 * the camera target in targetLocation, starts an address lookup through getAddress and
 * GetAddressTask, and recomputes the scale in calcDistance. onResume starts the compass, the
 * one-second timer and the location listeners, and onPause stops all three. The share and SMS
 * buttons build a maps link from the camera target, and a picked search place moves the camera and
 * sets the address label directly.
 */
package com.ralretro.allgpstools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.PinkiePie;
import com.ralretro.allgpstools.utils.AppManager;
import com.ralretro.allgpstools.utils.Compass;
import com.ralretro.allgpstools.utils.UnitConverter;
import com.ralretro.allgpstools.widgets.GridView;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {
    /**
     * Matched in onActivityResult to recognise the place-search result; the location permission
     * request uses 777 instead.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 666;

    /**
     * Reverse-geocodes params[0] as latitude and params[1] as longitude off the UI thread and
     * shows the joined text, or a fixed message, in lblAddress. It is started only from
     * getAddress, and it uses the geocoder created in onCreateView.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {
            String errorMessage = "Sorry no results found";
            // Connectivity is checked first so that no geocoder call is made offline; this message
            // reaches the label through onPostExecute like any other result.
            if (!isOnline()) return "No Internet Connection";

            List<Address> addresses = null;
            try {
                // Asks for at most one result, so only the best match is used.
                addresses = geocoder.getFromLocation(params[0], params[1], 1);
                if (addresses.isEmpty()) return errorMessage;
                Address address = addresses.get(0);
                String line1 = address.getAddressLine(0);
                String line2 = address.getAdminArea();
                String line3 = address.getLocality();
                String line4 = address.getCountryName();
                String line5 = address.getPostalCode();

                String result = "";

                // Non-empty parts are joined with ", " and "Unnamed Road" is dropped. The trailing
                // ", " is cut below. For example, "Main St 1", null, "Springfield", "USA", ""
                // becomes "Main St 1, Springfield, USA".
                if (line1 != null && line1.length() > 0 && !line1.contentEquals("Unnamed Road")) result += line1 + ", ";
                if (line2 != null && line2.length() > 0) result += line2 + ", ";
                if (line3 != null && line3.length() > 0) result += line3 + ", ";
                if (line4 != null && line4.length() > 0) result += line4 + ", ";
                if (line5 != null && line5.length() > 0) result += line5 + ", ";

                if (result.length() > 0) {
                    // Removes the ", " that was appended after the last non-empty part.
                    result = result.substring(0, result.length() - 2);
                    return result;
                } else {
                    return errorMessage;
                }

            } catch (IOException e1) {
                e1.printStackTrace();

                return errorMessage;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            // This runs on the UI thread and re-enables lookups even when the result is an error
            // text. A camera stop that came while this task ran is looked up now.
            loadAddress = true;
            if (lblAddress != null) {
                lblAddress.setText(address);
            }
            if (addressPending) {
                addressPending = false;
                getAddress();
            }
        }
    }

    private TextView localTimeTextView;
    private TextView gmtTimeTextView;
    private TextView dateTextView;
    private TextView txtDistance;

    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Uses the same pattern as localFormat but is fixed to UTC, so a local 14:05:00 on a device in
     * UTC+2 shows here as 12:05:00.
     */
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    private final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");

    private GridView gridView;
    private RelativeLayout layAddress;
    private TextView lblAddress;
    private ImageButton btnArrow;
    private Geocoder geocoder;

    /**
     * X position of the address panel in its collapsed state. It is computed once after the first
     * layout and reused each time the arrow collapses the panel.
     */
    float addressX = 0;

    private GoogleMap mMap;
    private LocationManager locationManager;
    /**
     * Set to false when the permission dialog is denied. The next requestLocationUpdates call then
     * returns without asking again and sets it back to true, so only the call after that asks
     * again.
     */
    private boolean locationPermisiionAllowed = true;

    private Location currentLocation;
    private LatLng targetLocation;
    private Compass compass;

    /**
     * Lets the location listeners center the map on the first fix only; later fixes just replace
     * currentLocation. Nothing in this class sets it back to false.
     */
    private boolean isMapCentered = false;

    private Handler handler;
    /**
     * Refreshes the clock and then reposts itself every 1000 ms on handler until stopTimer removes
     * it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    private boolean fromPlace = false;

    /**
     * The network and GPS listeners run the same logic, so whichever provider delivers the first
     * fix is the one that centers the map.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null && !isMapCentered) {
                isMapCentered = true;
                centerMap();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * True while no GetAddressTask is running. It is cleared when a task starts and set again in
     * onPostExecute.
     */
    private boolean loadAddress = true;
    /**
     * Records that an idle event arrived while a lookup was running, so onPostExecute can start
     * one more lookup.
     */
    private boolean addressPending = false;

    /**
     * Called every second by timerRunnable, and it reads the current instant once so that all
     * three labels show the same moment.
     */
    private void updateTimes() {
        DateTime now = new DateTime();

        localTimeTextView.setText(now.toString(localFormat));
        gmtTimeTextView.setText(now.toString(gmtFormat));
        dateTextView.setText(now.toString(dateFormat));
    }

    private void startTimer() {
        // A new Handler is created on each resume, on the thread that calls onResume, and the
        // first post shows the time at once instead of after one second.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        // handler is assigned only in startTimer, so this relies on onResume having run before
        // onPause.
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_fragment, container, false);
        try {
            // A failure to initialise the maps library is only logged, and view setup continues.
            MapsInitializer.initialize(this.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        localTimeTextView = (TextView) root.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = (TextView) root.findViewById(R.id.gmtTimeTextView);
        dateTextView = (TextView) root.findViewById(R.id.dateTextView);
        txtDistance = (TextView) root.findViewById(R.id.txtDistance);

        gridView = (GridView) root.findViewById(R.id.gridView);
        layAddress = (RelativeLayout) root.findViewById(R.id.layAddress);
        lblAddress = (TextView) root.findViewById(R.id.lblAddress);
        btnArrow = (ImageButton) root.findViewById(R.id.btnArrow);
        // Waits for the first layout so the widths are known, then removes itself so that later
        // layouts don't shift the panel again. For example, a panel at x 0 with width 600 and an
        // arrow width of 80 moves to 0 - 600 + 80 + 10 = -510, leaving 90 px on screen.
        btnArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, and older versions need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                addressX = layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10;
                layAddress.setX(addressX);
            }
        });
        btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinkiePie.DianePie();
                // The selected state of the arrow stands for the expanded panel. Expanding slides
                // the panel right by its width, minus the arrow width, minus the value pxFromDp
                // returns for 72. Collapsing returns it to addressX, and both moves take 500 ms.
                btnArrow.setSelected(!btnArrow.isSelected());
                if (btnArrow.isSelected()) {
                    layAddress.animate().x(layAddress.getX() + layAddress.getWidth() - btnArrow.getWidth() - AppManager.getInstance().pxFromDp(72)).setDuration(500);
                } else {
                    layAddress.animate().x(addressX).setDuration(500);
                }
            }
        });

        root.findViewById(R.id.smsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mMap != null) {
                        CameraPosition cameraPosition = mMap.getCameraPosition();
                        LatLng target = cameraPosition.target;
                        // Uses the map center, not the device location; "%f" gives six decimals,
                        // so a latitude of 52.52 becomes "52.520000".
                        String sLat = String.format(Locale.US, "%f", target.latitude).replace(",", ".");
                        String sLng = String.format(Locale.US, "%f", target.longitude).replace(",", ".");

                        String textMessage = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", sLat, sLng);

                        // If no app handles this SMS view intent, startActivity throws and a toast
                        // is shown instead.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("sms_body", textMessage);
                        try {
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        root.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mMap != null) {
                        CameraPosition cameraPosition = mMap.getCameraPosition();
                        LatLng target = cameraPosition.target;
                        String sLat = String.format(Locale.US, "%f", target.latitude).replace(",", ".");
                        String sLng = String.format(Locale.US, "%f", target.longitude).replace(",", ".");

                        String textMessage = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", sLat, sLng);

                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, textMessage);
                        // The chooser lets the user pick any app that accepts text/plain.
                        startActivity(Intent.createChooser(i, "Share Location"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        root.findViewById(R.id.gridButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinkiePie.DianePie();
                gridView.toggleShowOnlyTarget();
                // Sends NVApplication.SHOW_AD as a local broadcast after the grid is toggled; the
                // map mode and my-location buttons send it in the same way.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
        root.findViewById(R.id.mapModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinkiePie.DianePie();
                changeMapType();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
        root.findViewById(R.id.myLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinkiePie.DianePie();
                centerMap();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        compass = new Compass(getActivity());
        // The compass drives this image and is started and stopped in onResume and onPause.
        compass.setArrowImageView((ImageView) root.findViewById(R.id.compassImageView));

        geocoder = new Geocoder(this.getActivity(), Locale.getDefault());
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, and mMap stays null until then, which is why the button
        // handlers check it.
        mapFragment.getMapAsync(this);
        return root;
    }

    @Override
    public void onPause() {
        stopTimer();
        compass.stop();
        cancelLocationUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        compass.start();

        startTimer();

        // Obtained before requestLocationUpdates, which uses it; cancelLocationUpdates in onPause
        // also relies on it being set here.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
    }

    /**
     * The scale is one fifth of the visible width, measured east to west along the latitude of the
     * visible region's center. For example, with a visible width of 3000 m, kmT is 600 and the
     * metric label reads "600 m". Any exception, such as mMap still being null, is only logged.
     */
    private void calcDistance() {
        try {
            VisibleRegion vr = mMap.getProjection().getVisibleRegion();

            double left = vr.latLngBounds.southwest.longitude;
            double top = vr.latLngBounds.northeast.latitude;
            double right = vr.latLngBounds.northeast.longitude;
            double bottom = vr.latLngBounds.southwest.latitude;

            Location locL = new Location("left");
            locL.setLatitude(vr.latLngBounds.getCenter().latitude);
            locL.setLongitude(left);

            Location locR = new Location("right");
            locR.setLatitude(vr.latLngBounds.getCenter().latitude);
            locR.setLongitude(right);

            // Width of the visible map divided into five parts
            float kmT = locL.distanceTo(locR) / 5f;

            // In imperial units, miles are shown when meterToMiles gives at least 1 whole mile,
            // and feet are shown otherwise.
            if (!AppManager.getInstance().isMetric) {
                double res = UnitConverter.meterToMiles(kmT);
                if ((int) res > 0) {
                    txtDistance.setText(String.format("%s miles", stringDistance(res)));
                } else {
                    res = UnitConverter.meterToFeet(kmT);
                    txtDistance.setText(String.format("%d feet", (int) res));
                }
            } else {
                // Exactly 1000 m still shows as "1000 m", and only values above 1000 switch to the
                // km format.
                if (kmT <= 1000) {
                    txtDistance.setText(String.format("%d m", (int) kmT));
                } else {
                    double res = UnitConverter.meterToKm(kmT);
                    txtDistance.setText(String.format("%s km", stringDistance(res)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most two fraction digits, rounds up and uses no grouping, with the default locale's
     * separators. For example, 1.231 becomes "1.24" and 12345.6 stays "12345.6".
     */
    private String stringDistance(double d) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.UP);
        formatter.setGroupingUsed(false);

        return formatter.format(d);
    }

    /**
     * If neither fine nor coarse location permission is held, it requests fine location with code
     * 777 and returns, and the answer arrives in onRequestPermissionsResult. Otherwise it
     * registers each enabled provider (network at 1000 ms/10 m, GPS at 1000 ms/50 m), seeds
     * currentLocation and turns on the map's my-location layer.
     */
    private void requestLocationUpdates() {
        if (!locationPermisiionAllowed) {
            locationPermisiionAllowed = true;
            return;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 777);
            return;
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 1000, 10, networkLocationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 50, gpsLocationListener);
            }
            // Overwrites currentLocation even with null when GPS has no cached fix; centerMap then
            // falls back to the map's own location.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without either permission nothing was registered by requestLocationUpdates, so there is
     * nothing to remove.
     */
    private void cancelLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeUpdates(gpsLocationListener);
    }

    /**
     * Moves the camera to the current fix at zoom 16. If there is no fix and the map has none
     * either, the null dereference is caught and the camera stays where it is, and the same
     * happens before the map is ready.
     */
    private void centerMap() {
        try {
            if (currentLocation == null) {
                currentLocation = mMap.getMyLocation();
            }

            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles through normal, hybrid, satellite, terrain and back to normal, saving each choice
     * through AppManager so that onMapReady restores it. Any other type is left unchanged but is
     * still saved.
     */
    private void changeMapType() {
        if (mMap == null)
            return;

        int currentType = mMap.getMapType();
        switch (currentType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                AppManager.getInstance().mapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                AppManager.getInstance().mapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                AppManager.getInstance().mapType = GoogleMap.MAP_TYPE_NORMAL;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                AppManager.getInstance().mapType = GoogleMap.MAP_TYPE_TERRAIN;
                break;
        }

        AppManager.getInstance().save();
    }

    private void getAddress() {
        // fromPlace skips exactly one lookup, the one for the idle event after a place is picked,
        // so the place's own address stays on the label. loadAddress allows only one geocoding
        // task at a time: an idle event that arrives while a task runs is looked up when it ends.
        if (!fromPlace) {
            if (loadAddress) {
                loadAddress = false;
                // Passes the center read at the last idle event; the loadAddress flag keeps this
                // to one task at a time, even on the parallel executor.
                new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetLocation.latitude, targetLocation.longitude);
            } else {
                // Only a flag is kept, not the coordinates, so the follow-up lookup reads the
                // latest targetLocation. Several idle events during one task lead to a single
                // extra lookup.
                addressPending = true;
            }
        } else {
            fromPlace = false;
        }
    }

    @Override
    public void onCameraIdle() {
        try {
            // The camera target is the map center, and it is both the address point and the point
            // the share buttons use.
            targetLocation = mMap.getCameraPosition().target;

            getAddress();
            calcDistance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("MapTag", "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("MapTag", "Camera movement canceled.");
    }

    /**
     * Logs the reason for a camera move, and any other reason value logs nothing.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("MapTag", "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("MapTag", "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("MapTag", "The app moved the camera.");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Only the idle listener is registered here, and it drives the address lookups and scale
        // updates.
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // Turn off google default My Location
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Reapplies the map type last saved by changeMapType.
        mMap.setMapType(AppManager.getInstance().mapType);

        // Without permission, the my-location layer stays off until requestLocationUpdates turns
        // it on after a grant.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the request code is not. A grant re-runs
        // requestLocationUpdates, and a denial makes its next call return early.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // success!
            locationPermisiionAllowed = true;
            requestLocationUpdates();
        } else {
            // failed
            locationPermisiionAllowed = false;
        }
    }

    /**
     * Opens the full-screen place autocomplete, and its result is handled in onActivityResult. Any
     * exception while building the intent shows a toast.
     */
    public void clickSearch() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Place search not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                    // Set before the camera moves, so that getAddress skips the lookup for the
                    // idle event that ends this animation and keeps the place's own address on the
                    // label. The zoom level is kept as it is.
                    fromPlace = true;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), mMap.getCameraPosition().zoom));
                    lblAddress.setText(place.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showAd() {
    }

    /**
     * Returns true only when both the GPS and the network provider report disabled. An exception
     * from either check counts as disabled.
     */
    public boolean checkLocationServiceAvailability(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            return true;
        }
        return false;
    }

    /**
     * Builds a "LAT: … LNG: …" line from the map center and adds the label text, unless the label
     * holds exactly the "Sorry no results found" message.
     */
    private String shareInfo() {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        String res = "LAT: " + target.latitude + " LNG: " + target.longitude + "\n";
        if (!lblAddress.getText().toString().contentEquals("Sorry no results found")) {
            res += lblAddress.getText();
        }
        return res;
    }

    /**
     * Called from GetAddressTask on its worker thread. It returns true when an active network
     * exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
