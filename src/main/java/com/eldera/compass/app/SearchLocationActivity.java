/*
 * Reads the two coordinate fields and passes their text to BaseActivity's search when the go
 * button is tapped.
 */
package com.eldera.compass.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for a latitude and a longitude and returns them to the caller.
 */
public class SearchLocationActivity extends BaseActivity {
    private EditText latitudeEdit, longitudeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        latitudeEdit = (EditText) findViewById(R.id.latitude_edit_text);
        longitudeEdit = (EditText) findViewById(R.id.longitude_edit_text);
        Button goBtn = (Button) findViewById(R.id.go_btn);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only trimmed text is passed, unparsed; an empty field arrives as an empty
                // string, and no check of the values is made here.
                search(latitudeEdit.getText().toString().trim(), longitudeEdit.getText().toString().trim());
            }
        });
    }
}
