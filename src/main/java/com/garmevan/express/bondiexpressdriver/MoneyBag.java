/*
 * Shows the moneybag screen by inflating its layout; nothing else happens in this activity.
 */
package com.garmevan.express.bondiexpressdriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MoneyBag extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneybag);
    }
}
