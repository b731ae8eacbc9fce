package com.torrira.n4getdashclockextension;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Launcher activity that only shows its layout.
 */
public class N4getDashClockMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n4get_dash_clock_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.n4get_dash_clock_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

}
