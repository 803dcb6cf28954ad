/*
 * Shows the notifytakepicture layout in a plain Activity; the screen has no behavior of its own.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.os.Bundle;

public class NotifyTakePicture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifytakepicture);
    }
}
