/*
 * Tracks one shipment's position on a Google map. The launcher passes an order item as JSON, and
 * while the screen is resumed a handler loop re-requests the map every 15 seconds. Each onMapReady
 * asks TaskManager for the shipment's current location. It then clears the map, updates the date
 * label and title, and places one marker whose icon and zoom depend on the returned pin type.
 * onResume starts the loop and onPause removes the pending run, so no refresh happens in the
 * background.
 */
package com.jaldavan.cnwmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.go.GeoMapLocationData;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Codes compared against PushPinType to choose the marker icon; only AIRPLANE also changes the
     * zoom.
     */
    private static final String DELIVERED = "D";
    private static final String PICKUP = "P";
    private static final String AIRPLANE = "A";
    private static final String VEHICLE = "G";

    public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";

    private OrderItemData _data;
    private TextView _tvDate;
    private boolean isFirstTimeTimer = true;

    private Float zoom = null;

    Handler handler = new Handler();

    /**
     * Self-rescheduling, because refreshMap posts this same runnable again each time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshMap();
        }
    };

    public static void startActivity(final Context context, final Object extraData) {

        Intent intent = new Intent(context, MapActivity.class);

        if (extraData != null)
            intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraData).toString());

        context.startActivity(intent);
    }

    public <T> T getIntentExtraData(Class<?> cls) {

        Intent intent = this.getIntent();

        return new Gson().fromJson(intent.getStringExtra(EXTRA_DATA_KEY), (Type) cls);

    }

    private void refreshMap() {
        // getMapAsync calls back onMapReady, which starts a new location request, so every cycle
        // costs one network call.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The chain repeats every 15000 ms and stops only when onPause removes the pending post.
        handler.postDelayed(runnable, 15000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes immediately on resume instead of waiting a full interval first.
        runnable.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // _data must be present, because onMapReady reads its ShipmentGUID and MasterTextLabel.
        _data = getIntentExtraData(OrderItemData.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Extends the toolbar under the status bar. For example, a 56 px toolbar with a 24 px
            // status bar becomes 80 px tall with 24 px of top padding.
            int height = toolbar.getLayoutParams().height + getStatusBarHeight();

            toolbar.getLayoutParams().height = height;
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        _tvDate = findViewById(R.id.tvDate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        TaskManager.GetGeoLocation(getApplicationContext(), _data.ShipmentGUID, new Callback<GeoMapLocationData>() {
            @Override
            public void call(GeoMapLocationData data) {

                // Clearing first keeps exactly one marker per refresh; because it runs before the
                // success check, a failed response leaves the map empty.
                googleMap.clear();

                if (data.DisplayDateTime != null)
                    _tvDate.setText(data.DisplayDateTime);

                // The server's shipment number is the preferred title; a null or empty one falls
                // back to the label from the launch payload.
                if (data.ShipmentNumber != null && !data.ShipmentNumber.isEmpty())
                    restoreActionBar(data.ShipmentNumber);
                else
                    restoreActionBar(_data.MasterTextLabel);

                // A null success flag counts as a failure: the error text is toasted and no marker
                // is drawn.
                if (data.IsSuccessful == null || !data.IsSuccessful) {
                    Toast.makeText(getApplicationContext(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }

                BitmapDescriptor bitmapDescriptor;

                // The close default zoom of 16 applies to every pin except airplanes, which use 4
                // for a far wider view.
                float _zoom = 16.f;

                // Pickup and delivered share the house icon, and any unlisted code gets the
                // generic pin.
                switch (data.PushPinType) {
                    case VEHICLE:
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_pin);
                        break;
                    case PICKUP:
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.house_pin);
                        break;
                    case DELIVERED:
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.house_pin);
                        break;
                    case AIRPLANE:
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.plane_pin);
                        _zoom =  4.f;
                        break;
                    default:

                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin);

                        break;

                }

                // The camera jumps without animation to the same point where the marker is placed.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.Latitude, data.Longitude), _zoom));

                googleMap.addMarker(new MarkerOptions().icon(bitmapDescriptor).position(new LatLng(data.Latitude, data.Longitude)));
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
