package com.renrovo.variables;

import android.app.Activity;
import android.os.Bundle;

import com.renrovo.R;

/**
 * The About screen: the app's name and what it does.
 */
public class AboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
