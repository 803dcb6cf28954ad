/*
 * Holds the web service addresses the app calls, one public constant string per endpoint, with
 * nothing computed at run time. Each value is a compile-time constant, so Java copies it into
 * every class that reads it, and changing one means recompiling those callers too. All addresses
 * share one host and the path prefix wx/api/.
 */
package com.garmevan.express.util;

public class WebServiceInformation {

	/**
	 * None of the constants below is built from this base; each spells out its full address, so
	 * editing this value changes none of them.
	 */
	public static final String WebServiceBaseURL = "http://api.courier-app.example/wx/api/";
	
	/**
	 * This one uses the https scheme while most of its neighbours use http, so a change of host
	 * must keep each constant's own scheme.
	 */
	public static final String LoginURL = "https://api.courier-app.example/wx/api/user/login";
	public static final String SendValidateURL = "http://api.courier-app.example/wx/api/user/loginpre";
	public static final String UpdateSoftwareURL = "http://api.courier-app.example/wx/api/app/version";
	/**
	 * Holds exactly the same string as FinishedOrderList, so code comparing addresses cannot tell
	 * the two apart.
	 */
	public static final String OrderListURL = "http://api.courier-app.example/wx/api/order/listdata";
	public static final String OrderDetailURL = "http://api.courier-app.example/wx/api/order/view";
	public static final String AcceptOrderURL = "http://api.courier-app.example/wx/api/user/acceptorder";
	public static final String GetFeeDetailURL = "http://api.courier-app.example/wx/api/order/fee";
	public static final String DriverDetailURL = "http://api.courier-app.example/wx/api/user/myinfo";
	/**
	 * The two registration steps differ in scheme: this one is https and RegisterStep2 is http.
	 */
	public static final String RegisterStep1 = "https://api.courier-app.example/wx/api/user/registerstep1";
	public static final String RegisterStep2 = "http://api.courier-app.example/wx/api/user/registerstep2";
	public static final String UnLoginURL = "http://api.courier-app.example/wx/api/user/logout";
	public static final String RefuseOrderURL = "http://api.courier-app.example/wx/api/user/refuseorder";
	public static final String RegisterBaseURL = "http://api.courier-app.example/wx/api/user/registerbase";
	public static final String RegisterCarURL = "http://api.courier-app.example/wx/api/user/registercar";
	public static final String UploadImageURL = "http://api.courier-app.example/wx/api/image/upload";
	public static final String GetCarTypeURL = "http://api.courier-app.example/wx/api/car/list";
	public static final String CancelOrderURL = "http://api.courier-app.example/wx/api/order/cancel";
	public static final String DriverInfoURL = "http://api.courier-app.example/wx/api/user/info";
	public static final String StartWaitURL = "http://api.courier-app.example/wx/api/order/wait";
	public static final String CityListURL = "http://api.courier-app.example/wx/api/city/list";
	public static final String ArriveStartAddressURL = "http://api.courier-app.example/wx/api/order/arrive";
	public static final String StartServiceURL = "http://api.courier-app.example/wx/api/order/start";
	public static final String FinishServiceURL = "http://api.courier-app.example/wx/api/order/finish";
	/**
	 * Same order/listdata address as OrderListURL.
	 */
	public static final String FinishedOrderList = "http://api.courier-app.example/wx/api/order/listdata";
	public static final String ServerTimeURL = "http://api.courier-app.example/wx/api/app/now";

	public static final String RoundDriverURL = "http://api.courier-app.example/wx/api/driver/idle";
	/**
	 * Differs from FinishedOrderList only by the trailing 2 in its path, listdata2.
	 */
	public static final String UnFinishedOrderList = "http://api.courier-app.example/wx/api/order/listdata2";
	public static final String DriverMonthIncomeURL = "http://api.courier-app.example/wx/api/user/monthamount";
	public static final String GetPriceURL = "http://api.courier-app.example/wx/api/city/price";
	/**
	 * Like LoginURL, RegisterStep1, ImageDown and ResetPwdURL, this address uses https.
	 */
	public static final String BankAccountURL = "https://api.courier-app.example/wx/api/user/account";
	public static final String AccountRemainURL = "http://api.courier-app.example/wx/api/user/amount";
	public static final String MonthOrderNumURL = "http://api.courier-app.example/wx/api/user/monthordernum";
	public static final String GetUnFinishedOrderPrice = "http://api.courier-app.example/wx/api/order/price";
	public static final String FinishPathURL = "http://api.courier-app.example/wx/api/path/finish";
	public static final String ImageDown = "https://api.courier-app.example/wx/api/image/download";
	public static final String CommonUsePosition = "http://api.courier-app.example/wx/api/user/positions";
	public static final String StartListenURL = "http://api.courier-app.example/wx/api/user/startlisten";
	/**
	 * Despite the constant's name, the endpoint path is user/updatelocation.
	 */
	public static final String TailAfterURL = "http://api.courier-app.example/wx/api/user/updatelocation";
	public static final String StopListenURL = "http://api.courier-app.example/wx/api/user/stoplisten";
	/**
	 * This constant and the two after it share the user path and differ in their last segment:
	 * availables, deleteposition and saveposition.
	 */
	public static final String AvailableTravelSetting = "http://api.courier-app.example/wx/api/user/availables";
	public static final String DeleteTravelSetting = "http://api.courier-app.example/wx/api/user/deleteposition";
	public static final String SaveTravelSetting = "http://api.courier-app.example/wx/api/user/saveposition";
	public static final String ResetPwdURL = "https://api.courier-app.example/wx/api/user/resetpwd";

	/**
	 * Last constant and the only one under the coupon path.
	 */
	public static final String RedPacketURL = "http://api.courier-app.example/wx/api/coupon/list";
}
