/*
 * Shows the help center screen by inflating the helpcenter layout; the activity has no behavior
 * beyond that.
 */
package com.garmevan.express.bondiexpressdriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HelpCenter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpcenter);
    }
}
