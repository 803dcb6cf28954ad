/*
 * Reports the phone's connectivity and GPS state and switches mobile data, Wi-Fi and GPS. The
 * constructor fetches the ConnectivityManager once and keeps the context. The connection checks
 * read that manager; the GPS and Wi-Fi methods fetch their own system services from the context on
 * each call. The toggle methods report failures only through printed stack traces, except
 * toggleWIFI, which returns WifiManager's result.
 */
package com.garmevan.express.client;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class NetworkServiceClient {
    private ConnectivityManager connManager = null;
    private Context context = null;

    public NetworkServiceClient(Context context) {
        this.context = context;
        this.connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /*checks if the phone is connected to net*/
    public boolean isNetworkConnected() {
        // With no active network the platform returns null, and the method reports that as false
        // instead of failing.
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        return networkinfo != null ? networkinfo.isConnected() : false;
    }

    /*checks if the phone is connected to wi-fi net*/
    public boolean isWifiConnected() {
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null ? wifi.isConnected() : false;
    }

    /*checks whether the phone is connected to GPRS or 3G&4G*/
    public boolean isMobileConnected() {
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null ? mobile.isConnected() : false;
    }

    /**
     * This is true when the GPS location provider is switched on in settings, whether or not a
     * position fix exists.
     */
    public boolean isOpenGPS() {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 设置mobile is enable or disable
     *
     * @param enabled true 开启，false 关闭
     */
    public void toggleMobile(boolean enabled) {
        try {
            // The method is looked up by name and a single boolean parameter on the manager's
            // runtime class. Any lookup, access or invocation failure lands in the catch below and
            // is swallowed, so callers cannot tell whether the switch happened.
            Class managerClass = connManager.getClass();
            Class[] argTypes = new Class[1];
            argTypes[0] = Boolean.TYPE;
            Method method = managerClass.getMethod("setMobileDataEnabled", argTypes);
            method.invoke(connManager, new Object[]{Boolean.valueOf(enabled)});
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("移动数据设置错误: " + e.toString());
        }
    }

    /**
     * 设置WIFI 的 enable or disable
     */
    public boolean toggleWIFI(boolean state) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns WifiManager's own success flag, so false means the request was refused, not that
        // Wi-Fi is now off.
        return wm.setWifiEnabled(state);
    }

    /**
     * The enabled flag is never read: the same broadcast is sent for both values.
     */
    public void toggleGPS(boolean enabled) {
        // Builds an explicit broadcast aimed at a class in the system settings package, with a
        // fixed category and data URI, and sends it through a PendingIntent.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
