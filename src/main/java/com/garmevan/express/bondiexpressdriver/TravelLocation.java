/*
 * Lets the driver choose a travel location in one of three ways: tapping a saved common position,
 * picking an autocomplete suggestion limited to the selected city, or typing free text that is
 * geocoded when OK is pressed. onCreate wires the views and the map search callbacks, then starts
 * two worker threads that fetch the common positions and the city list. Their results reach a
 * main-looper handler, which fills the list and the city spinner and preselects the current city.
 * currentCityName and addressPOIResult are shared between the listeners and decide what OK does.
 * The activity finishes with a result code and a "CommonPosition" or "InputPosition" extra, or
 * with RESULT_CANCEL.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.garmevan.express.bean.City;
import com.garmevan.express.bean.CustomListViewItem;
import com.garmevan.express.bean.GetCityListResponseMessage;
import com.garmevan.express.bean.GetCommonUsePositionResponseMessage;
import com.garmevan.express.bean.POIPosition;
import com.garmevan.express.bean.POIResult;
import com.garmevan.express.client.CurrentDriverInformation;
import com.garmevan.express.client.CurrentLocation;
import com.garmevan.express.client.WebServiceClient;

import java.util.ArrayList;

public class TravelLocation extends Activity {

	private static final String TAG = "TravelLocation";
	/**
	 * Message codes that tell the handler which background fetch a message comes from.
	 */
	private final static int FINISHED_GETCOMMONUSEDPOSITION = 1;
	private final static int FINISHED_GETCITY = 2;
	/**
	 * The result codes are negative: RESULT_COMMONUSELOCATION has the value of Activity.RESULT_OK
	 * (-1), and neither equals RESULT_CANCELED (0). Callers compare against these constants.
	 */
	private final static int RESULT_COMMONUSELOCATION = -1;
	/**
	 * Sent with an "InputPosition" extra holding a POIResult, whether it came from a dropdown pick
	 * or from geocoding.
	 */
	private final static int RESULT_INPUTLOCATION = -2;
	/**
	 * Returned with an empty intent by both the back button and the system back key.
	 */
	private final static int RESULT_CANCEL = -3;
	private PoiSearch poiSearch = null;
	private SuggestionSearch suggestionSearch = null;
	private SuggestionAdapter sugAdapter = null;
	/**
	 * Backing list handed to sugAdapter; the suggestion callback clears and refills it through the
	 * adapter.
	 */
	private ArrayList<POIResult> arrayListPOIResults = null;
	private ImageButton ibtnTLBack;
	private ListView lvTLLocations;
	private TextView tvTLOK;
	/**
	 * Assigned only once the common-position response holds at least one entry; the list click
	 * handler reads items from it.
	 */
	private CustomListViewItemAdapter locationAdapter = null;
	/**
	 * Rebuilt from each city list response; the spinner listener reads city names from it by
	 * position.
	 */
	private CustomListViewItemAdapter addressAdapter = null;
	private AutoCompleteTextView actvTLAddress;
	private Spinner spTLAddress;
	/**
	 * An empty value means no city is chosen. While it is empty, typing requests no suggestions
	 * and OK does not proceed.
	 */
	private String currentCityName = "";
	/**
	 * When this is null, pressing OK falls back to geocoding the raw text. Any edit of the text
	 * resets it, so a stale pick is not returned.
	 */
	private POIResult addressPOIResult = null;
	/**
	 * Bound to the main looper so results from the worker threads update views on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Geocodes the typed text after OK is pressed; its callback, not the OK handler, finishes the
	 * activity.
	 */
	private GeoCoder searcher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travellocation);

		// 保持屏幕常亮
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 解锁保持屏幕不锁定

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener(){
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}

			@Override
			public void onGetPoiResult(PoiResult poiResult) {
			}
		});
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener(){

			@Override
			public void onGetSuggestionResult(SuggestionResult res) 
			{
				// A null result, or one without suggestions, leaves the dropdown's previous
				// entries in place.
				if (res == null || res.getAllSuggestions() == null) {
					
				} else {
					sugAdapter.clear();
					for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) 
					{
						// Entries without a key or coordinates are dropped, because a returned
						// position needs both; a suggestion with a key but no pt never appears.
						if (info.key != null && info.pt != null)
						{
							POIResult pr = new POIResult();
							pr.setUid(info.uid);
							pr.setCity(info.city);
							pr.setKey(info.key);
							// A null district is stored as "" so readers of the POIResult do not
							// get null.
							pr.setDistrict(info.district==null ? "" : info.district);
							pr.setLatitude(info.pt.latitude);
							pr.setLongitude(info.pt.longitude);
							sugAdapter.add(pr);
						}
					}
					// Tells the dropdown to redraw with the replaced entries.
					sugAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		actvTLAddress = (AutoCompleteTextView)findViewById(R.id.actvTLAddress);
		actvTLAddress.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit discards the chosen result and, with a city selected, triggers a new
				// suggestion request.
				if (s.length() <= 0)
				{
					addressPOIResult = null;
				}
				else
				{
					if (currentCityName != null && currentCityName.length() > 0){
						addressPOIResult = null;
						// The request is asynchronous; its results arrive in onGetSuggestionResult
						// above.
						suggestionSearch.requestSuggestion((new SuggestionSearchOption())
								.keyword(s.toString()).city(currentCityName));
					}
					else{
						// No request is made without a city, and this toast repeats on every
						// keystroke until a city is chosen.
						Toast.makeText(TravelLocation.this, "请选择所在城市", Toast.LENGTH_LONG).show();
						addressPOIResult = null;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		arrayListPOIResults = new ArrayList<POIResult>();
		sugAdapter = new SuggestionAdapter(TravelLocation.this, 
				R.layout.customlistviewitem, arrayListPOIResults);
		actvTLAddress.setAdapter(sugAdapter);
	        
		ibtnTLBack = (ImageButton) findViewById(R.id.ibtnTLBack);
		ibtnTLBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back button: cancel with an empty intent.
				TravelLocation.this.setResult(RESULT_CANCEL, intent);
				TravelLocation.this.finish();
			}

		});
		actvTLAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only an item tapped in the dropdown is stored. Typing after it discards it.
				addressPOIResult = sugAdapter.getItem(position);
			}
		});
		spTLAddress = (Spinner) findViewById(R.id.spTLAddress);
		spTLAddress
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The item name is the city name passed to the suggestion and geocode
						// requests; the item id is not used.
						CustomListViewItem customListViewItem = (CustomListViewItem) addressAdapter
								.getItem(position);
						currentCityName = customListViewItem.getName();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						currentCityName = "";
					}
				});
		searcher = GeoCoder.newInstance();
		searcher.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){

			@Override
			public void onGetGeoCodeResult(GeoCodeResult res) {
				// On success a POIResult is built with an empty uid and district, the selected
				// city, and the address the geocoder returns as its key. It is returned with the
				// same code and extra as a dropdown pick.
				if (res != null && 
						res.error == SearchResult.ERRORNO.NO_ERROR)
				{// 获得了坐标
					addressPOIResult = new POIResult();
					addressPOIResult.setUid("");
					addressPOIResult.setCity(currentCityName);
					addressPOIResult.setDistrict("");
					addressPOIResult.setLatitude(res.getLocation().latitude);
					addressPOIResult.setLongitude(res.getLocation().longitude);
					addressPOIResult.setKey(res.getAddress());
					
					Intent intent = new Intent();
					intent.putExtra("InputPosition", addressPOIResult);
					TravelLocation.this.setResult(RESULT_INPUTLOCATION, intent);
					TravelLocation.this.finish();
				} else {
					// On failure the activity stays open, so the user can edit the text and press
					// OK again.
					Toast.makeText(TravelLocation.this, "未能找到输入的位置", Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseGeoCodeResult) {
			}
			
		});
		handler = new Handler(getMainLooper()) {

			public void handleMessage(Message msg) {
				if (msg.what == FINISHED_GETCOMMONUSEDPOSITION) {
					GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = (GetCommonUsePositionResponseMessage) msg.obj;
					// A null or empty list leaves the ListView without an adapter.
					if (getCommonUsePositionResponseMessage.getPoiPositions() != null
							&& getCommonUsePositionResponseMessage
									.getPoiPositions().size() > 0) {
						ArrayList<CustomListViewItem> arrayList = new ArrayList<CustomListViewItem>();
						for (int i = 0; i < getCommonUsePositionResponseMessage
								.getPoiPositions().size(); i++) {
							CustomListViewItem temp = new CustomListViewItem();
							// The id is the position ID as a string; the entity keeps the whole
							// POIPosition so a tap can return it.
							temp.setId(""
									+ getCommonUsePositionResponseMessage
											.getPoiPositions().get(i)
											.getPositionID());
							temp.setName(getCommonUsePositionResponseMessage
									.getPoiPositions().get(i).getTitle());
							temp.setEntity(getCommonUsePositionResponseMessage.getPoiPositions().get(i));
							arrayList.add(temp);
						}
						locationAdapter = new CustomListViewItemAdapter(TravelLocation.this, arrayList);
						lvTLLocations.setAdapter(locationAdapter);
					}
				}
				if (msg.what == FINISHED_GETCITY){
					// 设置城市列表
					GetCityListResponseMessage getCityListResponseMessage = (GetCityListResponseMessage) msg.obj;
					if (getCityListResponseMessage.getCities() != null
							&& getCityListResponseMessage.getCities().size() > 0) {
						ArrayList<CustomListViewItem> arrayList = new ArrayList<CustomListViewItem>();
						for (int i = 0; i < getCityListResponseMessage
								.getCities().size(); i++) {
							CustomListViewItem temp = new CustomListViewItem();
							temp.setId(""
									+ getCityListResponseMessage
											.getCities().get(i)
											.getId());
							temp.setName(getCityListResponseMessage
									.getCities().get(i).getName());
							arrayList.add(temp);
						}
						addressAdapter = new CustomListViewItemAdapter(TravelLocation.this, arrayList);
						spTLAddress.setAdapter(addressAdapter);
						// Exact name match against the city from CurrentLocation. Setting
						// currentCityName here makes it usable at once, without waiting for the
						// spinner's selection callback.
						for (int i = 0; i < arrayList.size(); i++) {
							if (arrayList
									.get(i)
									.getName()
									.equals(CurrentLocation.getInstance()
											.getCityName())) {
								spTLAddress.setSelection(i, true);
								currentCityName = CurrentLocation.getInstance().getCityName();
								break;
							}
						}
					}
				}
			}
		};
		lvTLLocations = (ListView) findViewById(R.id.lvTLLocations);
		lvTLLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomListViewItem customListViewItem = (CustomListViewItem) locationAdapter
						.getItem(position);
				// Entries without an entity are ignored, so the activity stays open.
				if (customListViewItem.getEntity() != null)
				{
					Intent intent = new Intent();
					POIPosition poiPosition = (POIPosition)customListViewItem.getEntity();
					intent.putExtra("CommonPosition", poiPosition);
					TravelLocation.this.setResult(RESULT_COMMONUSELOCATION, intent);
					TravelLocation.this.finish();
				}
			}
		});
		tvTLOK = (TextView) findViewById(R.id.tvTLOK);
		tvTLOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// OK needs non-empty text first and then a selected city, each with its own toast.
				if (actvTLAddress.getText() == null
						|| actvTLAddress.getText().length() <= 0) {
					Toast.makeText(TravelLocation.this, "请输入位置",
							Toast.LENGTH_SHORT).show();
				} else {
					if (currentCityName == null || currentCityName.length() <= 0) {
						Toast.makeText(TravelLocation.this, "请选择所在城市", Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent();
						// No dropdown pick since the last edit, so the raw text is geocoded within
						// the selected city and the geocode callback decides the outcome.
						if (addressPOIResult==null){
							// 应该进行异步地址和坐标转换
							String address = actvTLAddress.getText().toString();
							searcher.geocode((new GeoCodeOption())
									.city(currentCityName).address(address));
						
						}else{
							// A picked suggestion is returned as is, without geocoding.
							intent.putExtra("InputPosition", addressPOIResult);
							TravelLocation.this.setResult(RESULT_INPUTLOCATION, intent);
							TravelLocation.this.finish();
						}
					}
				}

			}

		});

		// 获得常用地址
		getCommonUsePosition();
		// The two fetches run on separate threads, so their handler messages can arrive in either
		// order.
		getCityList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The search objects created in onCreate are destroyed here, before the superclass call.
		poiSearch.destroy();
		suggestionSearch.destroy();
		searcher.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same result as the on-screen back button.
		Intent intent = new Intent();
		setResult(RESULT_CANCEL, intent);
		finish();
	}

	private void getCommonUsePosition() {
		new Thread() {
			public void run() {
				// Blocking web service call kept off the UI thread, using the driver ID from the
				// shared driver singleton.
				GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = (GetCommonUsePositionResponseMessage) WebServiceClient
						.getCommonUsePosition(CurrentDriverInformation
								.getInstance().getDriverID());
				Message message = new Message();
				message.what = FINISHED_GETCOMMONUSEDPOSITION;
				message.obj = getCommonUsePositionResponseMessage;
				// Hands the response to the main-looper handler, which fills the common-position
				// list.
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void getCityList() {
		new Thread() {
			public void run() {
				GetCityListResponseMessage getCityListResponseMessage = (GetCityListResponseMessage) WebServiceClient
						.getCityList();
				Message message = new Message();
				message.what = FINISHED_GETCITY;
				message.obj = getCityListResponseMessage;
				handler.sendMessage(message);
			}
		}.start();
	}
}
