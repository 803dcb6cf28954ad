package com.garmevan.express.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {	
	
	 /** Check if this device has a camera */
	  public static boolean checkCameraHardware(Context context) {
	      // True only when the package manager reports the camera feature.
	      if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	          // this device has a camera
	          return true;
	      } else {
	          // no camera on this device
	          return false;
	      }
	  }
}
