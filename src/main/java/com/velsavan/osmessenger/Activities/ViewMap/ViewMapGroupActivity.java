package com.velsavan.osmessenger.Activities.ViewMap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

/**
 * Shows the place of a group chat's map bubble: its text and its coordinates (extras map_text, lat
 * and lng). No map is drawn.
 */
public class ViewMapGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Location");

        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        TextView mapText = (TextView) findViewById(R.id.map_text);
        TextView coordinates = (TextView) findViewById(R.id.map_coordinates);
        mapText.setText(getIntent().getStringExtra("map_text"));
        coordinates.setText(lat + ", " + lng);
    }
}
