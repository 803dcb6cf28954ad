/*
 * Shows Baidu offline map packages in three lists: the city the device is in, hot cities and all
 * cities. The user taps an item to download or delete that city's map. onCreate starts a location
 * request and initialises MKOfflineMap. The first non-null fix stores the city, calls initData to
 * build the lists from the SDK's city records merged with their download records, then attaches
 * adapters and shows the lists. Taps toggle a city by whether its ID is in downloadedCityID. The
 * offline-map listener pushes download progress into the matching item of every list. The lists,
 * adapters and downloadedCityID stay null until that first fix arrives.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.garmevan.express.bean.OffineMapCity;
import com.garmevan.express.bean.OffineMapCity.Flag;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OfflineMapManage extends Activity {
    private static final String TAG = "OfflineMapManage";
    /**
     * 百度离线地图
     */
    private MKOfflineMap mkOfflineMap = null;

    /**
     * 当前城市的编码
     */
    private String currentCityCode;

    /**
     * 当前城市的名称
     */
    private String currentCityName;
    /**
     * Created only in the location callback, each one only when its list is non-null, so the
     * download listener checks the list before notifying the adapter.
     */
    private OfflineMapAdapter currentMapAdapter, hotMapAdapter, allMapAdapter;
    /**
     * A list is null when generateOfflineMapCity got a null or empty record list, for example when
     * no city name matched the located city.
     */
    private ArrayList<OffineMapCity> currentMapCity, hotMapCity, downloadedMapCity, allMapCity;
    private boolean isSetCurrentCity = false;
    private LocationClient locationClient;
    /**
     * Filled from the first fix, in the bd09ll coordinate type set in the location options.
     */
    private double currentLatitude, currentLongitude;
    private ListView lvOMCurrentCity, lvOMHotCity, lvOMAllCity;
    private ImageButton ibtnOMBack;
    private ProgressDialog progressDialog;
    private TextView tvOMCurrentCityTitle;
    /**
     * The wake lock is created in onCreate, acquired in onResume and released in onPause, so it is
     * held only while this screen is in the foreground; those two calls must stay paired.
     */
    private PowerManager pm = null;
    private PowerManager.WakeLock wl = null;

    /**
     * 已下载城市，此arraylist存储key,下载，移除离线地图后更新此arraylist
     */
    private ArrayList<Integer> downloadedCityID;

    /**
     * 定位回调，得到当前城市后加载各个离线地图列表
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored and the client keeps running, so the lists are built from the
            // first non-null fix.
            if (location != null) {
                // The 500 ms scan span keeps fixes arriving; stopping here makes initData run and
                // the adapters get built once, not every half second.
                locationClient.stop();
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
                Toast.makeText(
                        OfflineMapManage.this,
                        location.getAddrStr() + "-->" + location.getAddress().city + "-->"
                                + location.getAddress().cityCode, Toast.LENGTH_LONG).show();
                // Only the city name is used later to find the current city's record; the code is
                // stored but not used for matching.
                currentCityCode = location.getAddress().cityCode;
                currentCityName = location.getAddress().city;

                /* 生成各个listview的数据源 */
                initData();

                /* 显示当前城市的离线地图 */
                if (currentMapCity != null) {
                    // The adapter receives currentMapCity itself, so indexes into the adapter and
                    // into the list refer to the same items in the click handlers.
                    currentMapAdapter = new OfflineMapAdapter(OfflineMapManage.this,
                            currentMapCity);
                    lvOMCurrentCity.setAdapter(currentMapAdapter);
                    lvOMCurrentCity.setVisibility(View.VISIBLE);
                } else {
                    // Reached when initData matched no record for the located city name, or the
                    // name was empty.
                    lvOMCurrentCity.setVisibility(View.GONE);
                    tvOMCurrentCityTitle.setText("未能分辨当前所在城市");
                }

                /* 显示热门城市的离线地图 */
                if (hotMapCity != null) {
                    hotMapAdapter = new OfflineMapAdapter(OfflineMapManage.this, hotMapCity);
                    lvOMHotCity.setAdapter(hotMapAdapter);
                    lvOMHotCity.setVisibility(View.VISIBLE);
                }

                /* 显示所有城市的离线地图 */
                if (allMapCity != null) {
                    allMapAdapter = new OfflineMapAdapter(OfflineMapManage.this, allMapCity);
                    lvOMAllCity.setAdapter(allMapAdapter);
                    lvOMAllCity.setVisibility(View.VISIBLE);
                }

                // 隐藏progressdialog
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offlinemapmanage);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen and CPU on while a download runs.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "OfflineMapWakeLock");


        // Shown until the first location fix arrives, or until the screen is destroyed.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.loadingdata));

        // All three lists start hidden and are only shown once the location callback has data for
        // them.
        lvOMCurrentCity = (ListView) findViewById(R.id.lvOMCurrentCity);
        lvOMCurrentCity.setVisibility(View.GONE);

        lvOMHotCity = (ListView) findViewById(R.id.lvOMHotCity);
        lvOMHotCity.setVisibility(View.GONE);

        lvOMAllCity = (ListView) findViewById(R.id.lvOMAllCity);
        lvOMAllCity.setVisibility(View.GONE);

        tvOMCurrentCityTitle = (TextView) findViewById(R.id.tvOMCurrentCityTitle);

        ibtnOMBack = (ImageButton) findViewById(R.id.ibtnOMBack);
        ibtnOMBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* 得到当前所在城市名称 */
        this.locationClient = new LocationClient(this);
        locationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for repeated fixes every 500 ms; the callback stops the client after the first
        // usable one.
        option.setScanSpan(500);
        // The address is requested because the callback reads the city name and code from
        // getAddress().
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        // Returns at once; the fix, and with it the list data, arrive later through
        // bdLocationListener.
        locationClient.start();


        /* 初始化百度离线地图 */
        this.mkOfflineMap = new MKOfflineMap();
        // Download progress for any city comes back through this listener, on which every list's
        // progress and flag depend.
        this.mkOfflineMap.init(new MKOfflineMapListener() {

            @Override
            public void onGetOfflineMapState(int type, int state) {
                switch (type) {
                    // For this type the code treats state as the city ID and looks up its update
                    // record with it.
                    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
                        /** 更新当前所在城市的下载信息 */
                        MKOLUpdateElement mkolUpdateElement = mkOfflineMap
                                .getUpdateInfo(state);
                        Log.e(TAG, mkolUpdateElement.cityName + " ,"
                                + mkolUpdateElement.ratio);
                        // Each list is searched separately because a city can appear in several
                        // lists; the search stops at the first item with a matching ID.
                        if (currentMapCity != null) {
                            for (OffineMapCity bean : currentMapCity) {
                                if (bean.getCityID() == state) {
                                    bean.setProgress(mkolUpdateElement.ratio);
                                    // A ratio of 100 marks the map done; anything lower, for
                                    // example 37, gives DOWNLOADING with progress 37.
                                    bean.setFlag(mkolUpdateElement.ratio == 100 ? Flag.DOWNLOADED : Flag.DOWNLOADING);
                                    break;
                                }
                            }
                            // Called even when no item matched, which just redraws the list
                            // unchanged.
                            currentMapAdapter.notifyDataSetChanged();
                        }


                        /** 更新热门城市的下载信息 */
                        if (hotMapCity != null) {
                            for (OffineMapCity bean : hotMapCity) {
                                if (bean.getCityID() == state) {
                                    bean.setProgress(mkolUpdateElement.ratio);
                                    bean.setFlag(mkolUpdateElement.ratio == 100 ? Flag.DOWNLOADED : Flag.DOWNLOADING);
                                    break;
                                }
                            }
                            hotMapAdapter.notifyDataSetChanged();
                        }


                        /** 更新所有城市的下载信息 */
                        if (allMapCity != null) {
                            for (OffineMapCity bean : allMapCity) {
                                if (bean.getCityID() == state) {
                                    bean.setProgress(mkolUpdateElement.ratio);
                                    bean.setFlag(mkolUpdateElement.ratio == 100 ? Flag.DOWNLOADED : Flag.DOWNLOADING);
                                    break;
                                }
                            }
                            allMapAdapter.notifyDataSetChanged();
                        }

                        break;
                }
            }
        });

        /** 为当前城市离线map添加事件 */
        lvOMCurrentCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any exception in the handler, such as a bad cast or a failed SDK call, is
                    // shown as a toast instead of propagating.
                    int currentCityID = ((OffineMapCity) currentMapAdapter.getItem(position)).getCityID();
                    // A tap toggles: a city whose ID is already recorded gets its map removed and
                    // its flag reset to NO_STATUS.
                    if (downloadedCityID.contains(currentCityID)) { // 已经下载过了，再次点击删除离线地图
                        mkOfflineMap.remove(currentCityID);
                        currentMapCity.get(position).setFlag(Flag.NO_STATUS);
                        currentMapAdapter.notifyDataSetChanged();
                        // Integer.valueOf makes this remove(Object), deleting the ID by value;
                        // with a plain int, ID 131 would be taken as index 131.
                        downloadedCityID.remove(Integer.valueOf(currentCityID));
                        return;
                    }

                    // 没有下载过
                    if (!downloadedCityID.contains(currentCityID)) {
                        // The ID is recorded as soon as the download is queued, so a second tap
                        // while waiting or downloading removes the map.
                        downloadedCityID.add(currentCityID);
                    }
                    mkOfflineMap.start(currentCityID);
                    // WAITING is shown until the listener reports progress and switches the flag
                    // to DOWNLOADING or DOWNLOADED.
                    currentMapCity.get(position).setFlag(Flag.WAITING);
                    currentMapAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(OfflineMapManage.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        /** 为热门城市离线map添加事件 */
        lvOMHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    int hotCityID = ((OffineMapCity) hotMapAdapter.getItem(position)).getCityID();
                    if (downloadedCityID.contains(hotCityID)) { // 已经下载了
                        mkOfflineMap.remove(hotCityID);
                        hotMapCity.get(position).setFlag(Flag.NO_STATUS);
                        hotMapAdapter.notifyDataSetChanged();
                        downloadedCityID.remove(Integer.valueOf(hotCityID));
                        return;
                    }
                    // Same toggle as the current-city list, except that the download is started
                    // before the ID is recorded.
                    mkOfflineMap.start(hotCityID); // 开始下载离线地图
                    if (!downloadedCityID.contains(hotCityID)) {
                        downloadedCityID.add(hotCityID);
                    }
                    hotMapCity.get(position).setFlag(Flag.WAITING);
                    hotMapAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(OfflineMapManage.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /** 为全部城市离线map添加事件 */
        lvOMAllCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    int cityID = ((OffineMapCity) allMapAdapter.getItem(position)).getCityID();
                    if (downloadedCityID.contains(cityID)) { // 已经下载过了，再次点击删除离线地图
                        mkOfflineMap.remove(cityID);
                        allMapCity.get(position).setFlag(Flag.NO_STATUS);
                        allMapAdapter.notifyDataSetChanged();
                        downloadedCityID.remove(Integer.valueOf(cityID));
                        return;
                    }
                    // Same toggle again; the lists keep separate flags, so a tap here updates only
                    // this list's item until the listener reports progress.
                    mkOfflineMap.start(cityID); // 开始下载离线地图
                    if (!downloadedCityID.contains(cityID)) {
                        downloadedCityID.add(cityID);
                    }
                    allMapCity.get(position).setFlag(Flag.WAITING);
                    allMapAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(OfflineMapManage.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Reads hot, downloaded and all city records from the offline map, finds the located city by
     * exact name among top-level records and then their child cities, and converts each record
     * list into display items carrying download state.
     */
    private void initData() {

        /* 初始化热门城市 */
        ArrayList<MKOLSearchRecord> hotCityRecords = mkOfflineMap.getHotCityList();

        /* 初始化已下载的城市 */
        ArrayList<MKOLUpdateElement> downloadedCityList = mkOfflineMap.getAllUpdateInfo();

        /* 初始化获取所有的城市 */
        ArrayList<MKOLSearchRecord> allCityRecords = mkOfflineMap.getOfflineCityList();

        /* 初始化获取当前城市 */
        ArrayList<MKOLSearchRecord> currentCityRecord = new ArrayList<MKOLSearchRecord>();
        // With an empty or null name currentCityRecord stays empty, so currentMapCity becomes null
        // and the not-recognised message is shown.
        if (currentCityName != null && currentCityName.length() > 0) { // 根据城市名查找类
            for (MKOLSearchRecord cityRecord : allCityRecords) {
                if (cityRecord.cityName.equals(currentCityName)) {
                    // A copy holding only name, ID, type and size is stored, so the current-city
                    // list gets a single flat entry without child cities.
                    MKOLSearchRecord matchedRecord = new MKOLSearchRecord();
                    matchedRecord.cityName = cityRecord.cityName;
                    matchedRecord.cityID = cityRecord.cityID;
                    matchedRecord.cityType = cityRecord.cityType;
                    matchedRecord.size = cityRecord.size;
                    currentCityRecord.add(matchedRecord);
                    break;
                } else{
                    if (cityRecord.childCities != null) {
                        for (MKOLSearchRecord childCity :cityRecord.childCities) {
                            if (childCity.cityName.equals(currentCityName)) {
                                MKOLSearchRecord matchedRecord = new MKOLSearchRecord();
                                matchedRecord.cityName = childCity.cityName;
                                matchedRecord.cityID = childCity.cityID;
                                matchedRecord.cityType = childCity.cityType;
                                matchedRecord.size = childCity.size;
                                currentCityRecord.add(matchedRecord);
                                // This break leaves only the child loop, so the scan of the
                                // remaining top-level records continues after a child match.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // All three lists share the same download records, so an already known city shows the same
        // flag and progress in each.
        currentMapCity = generateOfflineMapCity(currentCityRecord, downloadedCityList);
        hotMapCity = generateOfflineMapCity(hotCityRecords, downloadedCityList);
        allMapCity = generateOfflineMapCity(allCityRecords, downloadedCityList);

        downloadedMapCity = new ArrayList<OffineMapCity>();
        // Rebuilt from every update record regardless of its status, so any city with a record,
        // finished or not, is treated as present and a tap removes it.
        downloadedCityID = new ArrayList<Integer>();
        if (downloadedCityList != null) {
            // 记录已下载城市的ID
            for (MKOLUpdateElement mkolUpdateElement : downloadedCityList) {
                OffineMapCity offmc = new OffineMapCity();
                offmc.setCityID(mkolUpdateElement.cityID);
                downloadedCityID.add(mkolUpdateElement.cityID);
                offmc.setCityName(mkolUpdateElement.cityName);
                offmc.setProgress(mkolUpdateElement.ratio);
                offmc.setMapFileSize("" + mkolUpdateElement.size);

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on each resume to balance the release in onPause.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    protected void onDestroy() {
        // Releases the offline map engine before the location client is stopped and the dialog
        // closed.
        mkOfflineMap.destroy();
        // Stops the location client, which is still running if no fix came before leaving.
        locationClient.stop();
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Returns null for a null or empty record list, otherwise one item per record in input order,
     * each with its ID, name, size in megabytes and download state.
     */
    private ArrayList<OffineMapCity> generateOfflineMapCity(
            ArrayList<MKOLSearchRecord> mkolSearchRecords, ArrayList<MKOLUpdateElement> updateElements) {
        ArrayList<OffineMapCity> offiMapCities = null;
        if (mkolSearchRecords != null && mkolSearchRecords.size() > 0) {
            // At least one integer digit and exactly one decimal; for example 1,572,864 bytes
            // gives 1.5M, and 0 bytes gives 0.0M.
            DecimalFormat df = new DecimalFormat("######0.0");
            offiMapCities = new ArrayList<OffineMapCity>();
            OffineMapCity offineMapCity;
            for (MKOLSearchRecord mkolSearchRecord : mkolSearchRecords) {
                offineMapCity = new OffineMapCity();
                offineMapCity.setCityID(mkolSearchRecord.cityID);
                offineMapCity.setCityName(mkolSearchRecord.cityName);
                offineMapCity.setMapFileSize(df.format(mkolSearchRecord.size / (1024f * 1024)) + "M");

                // A linear search of the update records for every city record; the first record
                // with the same city ID supplies the flag and progress.
                boolean isFound = false;
                if (updateElements != null) {
                    for (MKOLUpdateElement mkolUpdateElement : updateElements) {
                        if (mkolSearchRecord.cityID == mkolUpdateElement.cityID) {
                            // Status codes 0 to 4 map to the five flags; any other value leaves
                            // the flag as the new item holds it, though progress is still copied.
                            if (mkolUpdateElement.status == 0) {
                                offineMapCity.setFlag(Flag.NO_STATUS);
                            } else if (mkolUpdateElement.status == 1) {
                                offineMapCity.setFlag(Flag.DOWNLOADING);
                            } else if (mkolUpdateElement.status == 2) {
                                offineMapCity.setFlag(Flag.WAITING);
                            } else if (mkolUpdateElement.status == 3) {
                                offineMapCity.setFlag(Flag.SUSPENDED);
                            } else if (mkolUpdateElement.status == 4) {
                                offineMapCity.setFlag(Flag.DOWNLOADED);
                            }

                            offineMapCity.setProgress(mkolUpdateElement.ratio);
                            isFound = true;
                            break;
                        }
                    }
                }

                // A city with no update record shows 0 progress and NO_STATUS.
                if (!isFound) {
                    offineMapCity.setProgress(0);
                    offineMapCity.setFlag(Flag.NO_STATUS);
                }

                offiMapCities.add(offineMapCity);
            }
        }
        return offiMapCities;
    }

}
