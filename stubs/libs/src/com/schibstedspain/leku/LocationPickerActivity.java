/*
 * Stand-in for leku's LocationPickerActivity (com.schibstedspain.leku), which no registry here serves: an
 * activity that returns a place. No map is drawn: it shows the starting latitude and longitude in two
 * fields (ids android.R.id.text1 and text2) and a select button (android.R.id.button1); on select it looks
 * the point up with the platform Geocoder (in the search zone's locale) and returns RESULT_OK with
 * LATITUDE, LONGITUDE, LOCATION_ADDRESS (the address lines, joined by ", "; "" when none is known) and
 * ZIPCODE (the postal code; "" when none is known). Declared in the app's manifest by this class name.
 */
package com.schibstedspain.leku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationPickerActivity extends Activity {
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_ADDRESS = "location_address";
    public static final String ZIPCODE = "zipcode";
    public static final String GEOLOC_API_KEY = "geoloc_api_key";
    public static final String SEARCH_ZONE = "search_zone";

    private EditText latitudeField;
    private EditText longitudeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        latitudeField = field(android.R.id.text1, "Latitude", getIntent().getDoubleExtra(LATITUDE, 0.0));
        longitudeField = field(android.R.id.text2, "Longitude", getIntent().getDoubleExtra(LONGITUDE, 0.0));
        Button select = new Button(this);
        select.setId(android.R.id.button1);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlace();
            }
        });
        layout.addView(latitudeField);
        layout.addView(longitudeField);
        layout.addView(select);
        setContentView(layout);
    }

    private EditText field(int id, String hint, double value) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        field.setText(String.valueOf(value));
        return field;
    }

    private void selectPlace() {
        final double latitude;
        final double longitude;
        try {
            latitude = Double.parseDouble(latitudeField.getText().toString().trim());
            longitude = Double.parseDouble(longitudeField.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitudeField.setError("Enter a latitude and a longitude");
            return;
        }
        // The Geocoder may go to the network, so the look-up runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                String zipcode = "";
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> found = new Geocoder(LocationPickerActivity.this, searchLocale())
                                .getFromLocation(latitude, longitude, 1);
                        if (found != null && !found.isEmpty()) {
                            Address place = found.get(0);
                            StringBuilder lines = new StringBuilder();
                            for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
                                if (lines.length() > 0) {
                                    lines.append(", ");
                                }
                                lines.append(place.getAddressLine(i));
                            }
                            address = lines.toString();
                            zipcode = place.getPostalCode() != null ? place.getPostalCode() : "";
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // No address for this point: the coordinates are returned alone.
                    }
                }
                final Intent result = new Intent();
                result.putExtra(LATITUDE, latitude);
                result.putExtra(LONGITUDE, longitude);
                result.putExtra(LOCATION_ADDRESS, address);
                result.putExtra(ZIPCODE, zipcode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** "id_ID" names language and country; without a search zone the device's locale is used. */
    private Locale searchLocale() {
        String zone = getIntent().getStringExtra(SEARCH_ZONE);
        if (zone == null || zone.isEmpty()) {
            return Locale.getDefault();
        }
        String[] parts = zone.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private String geolocApiKey;
        private String searchZone;

        public Builder withLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        /** Kept in the intent; the platform Geocoder needs no key. */
        public Builder withGeolocApiKey(String apiKey) {
            this.geolocApiKey = apiKey;
            return this;
        }

        public Builder withSearchZone(String searchZone) {
            this.searchZone = searchZone;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, LocationPickerActivity.class);
            intent.putExtra(LATITUDE, latitude);
            intent.putExtra(LONGITUDE, longitude);
            intent.putExtra(GEOLOC_API_KEY, geolocApiKey);
            intent.putExtra(SEARCH_ZONE, searchZone);
            return intent;
        }
    }
}
