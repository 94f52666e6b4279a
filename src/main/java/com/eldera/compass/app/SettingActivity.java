/*
 * Shows two radio groups for coordinate format and distance unit, preselected from the stored
 * preferences. Each tap stores its choice at once. onBackPressed compares the stored values with
 * those read in onCreate and reports, as boolean extras, whether each one differs.
 */
package com.eldera.compass.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.eldera.compass.model.MySharedPreferences;

/**
 * Chooses the coordinate format and the distance unit. Back stores nothing more and returns
 * RESULT_OK with which of the two changed.
 */
public class SettingActivity extends BaseActivity {
    /**
     * The radio buttons, indexed by the COORDINATE_* codes.
     */
    private static final int[] FORMAT_IDS = {R.id.format_decimal, R.id.format_dms, R.id.format_ddm,
            R.id.format_utm, R.id.format_mgrs};
    /**
     * The radio buttons, indexed by MainActivity.DonviType ordinals.
     */
    private static final int[] UNIT_IDS = {R.id.unit_km, R.id.unit_mile};

    /**
     * Values at open time; onBackPressed compares against these, so switching a choice away and
     * back again reports no change.
     */
    private int startFormat, startUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final MySharedPreferences preferences = MySharedPreferences.getInstance(this);
        startFormat = preferences.getCoordinateFormat();
        startUnit = preferences.getDistanceUnit();
        RadioGroup formatGroup = (RadioGroup) findViewById(R.id.format_group);
        RadioGroup unitGroup = (RadioGroup) findViewById(R.id.unit_group);
        // Stored codes index the arrays directly, so they must lie within 0..4 for the format and
        // 0..1 for the unit.
        formatGroup.check(FORMAT_IDS[startFormat]);
        unitGroup.check(UNIT_IDS[startUnit]);
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the position of the checked button in FORMAT_IDS; format_ddm, for
                // example, gives 2.
                preferences.putCoordinateFormat(indexOf(FORMAT_IDS, checkedId));
            }
        });
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.putDistanceUnit(indexOf(UNIT_IDS, checkedId));
            }
        });
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // An id found in neither array is stored as 0, the first button.
        return 0;
    }

    @Override
    public void onBackPressed() {
        MySharedPreferences preferences = MySharedPreferences.getInstance(this);
        Intent data = new Intent();
        // The extras and setResult come before super.onBackPressed finishes the activity, so the
        // result is in place when the caller receives it.
        data.putExtra("CHANGE_COORDINATE_FORMAT", preferences.getCoordinateFormat() != startFormat);
        data.putExtra("CHANGE_MEASURE_UNIT", preferences.getDistanceUnit() != startUnit);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
