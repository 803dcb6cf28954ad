/*
 * Wraps each server call the driver app makes behind one static method. Each method puts its
 * arguments into a HashMap, hands it to JsonServiceClient for a GET, a POST, an image upload or an
 * image download, and copies the returned success flag and message into a typed response bean.
 * Where the call returns data, that data is parsed only after the server reports success, and a
 * JSONException turns the bean's success flag off and puts the exception text in its message. No
 * state is shared between methods, so any call can be made in any order; what links them is the
 * ids they pass on, such as the driver id that login and registration return. All methods but the
 * image download hand back their bean typed as BaseMessage, so callers cast to the concrete
 * response type to read the parsed fields.
 */
package com.garmevan.express.client;

import android.graphics.Bitmap;

import com.garmevan.express.bean.AcceptOrderResponseMessage;
import com.garmevan.express.bean.ArriveStartAddressResponseMessage;
import com.garmevan.express.bean.BaseMessage;
import com.garmevan.express.bean.BriefOrderDetail;
import com.garmevan.express.bean.CancelOrderResponseMessage;
import com.garmevan.express.bean.CarType;
import com.garmevan.express.bean.City;
import com.garmevan.express.bean.DeletePositionResponseMessage;
import com.garmevan.express.bean.DriverDetail;
import com.garmevan.express.bean.FinishPathResponseMessage;
import com.garmevan.express.bean.FinishServiceResponseMessage;
import com.garmevan.express.bean.GetAccountRemainResponseMessage;
import com.garmevan.express.bean.GetCarTypeResponseMessage;
import com.garmevan.express.bean.GetCityListResponseMessage;
import com.garmevan.express.bean.GetCommonUsePositionResponseMessage;
import com.garmevan.express.bean.GetDriverDetailResponseMessage;
import com.garmevan.express.bean.GetDriverInformationResponseMessage;
import com.garmevan.express.bean.GetFunihsedOrderListResponseMessage;
import com.garmevan.express.bean.GetMonthIncomeResponseMessage;
import com.garmevan.express.bean.GetMonthOrderNumberResponseMesssage;
import com.garmevan.express.bean.GetPricesResponseMessage;
import com.garmevan.express.bean.GetRedPacketListResponseMessage;
import com.garmevan.express.bean.GetServerDateTimeResponseMessage;
import com.garmevan.express.bean.GetUnFinishedOrderListResponseMessage;
import com.garmevan.express.bean.GetUnFinishedOrderPriceResponseMessage;
import com.garmevan.express.bean.HttpResponseMessage;
import com.garmevan.express.bean.LoginOutResponseMessage;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.NearDriver;
import com.garmevan.express.bean.NearDriverResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.POIPosition;
import com.garmevan.express.bean.PathDetail;
import com.garmevan.express.bean.RedPacketDetail;
import com.garmevan.express.bean.RefuseOrderResponseMessage;
import com.garmevan.express.bean.RegisterCarResponseMessage;
import com.garmevan.express.bean.RegisterInformation;
import com.garmevan.express.bean.RegisterResponseMessage;
import com.garmevan.express.bean.ResetPasswordResponseMessage;
import com.garmevan.express.bean.SavePositionResponseMessage;
import com.garmevan.express.bean.SendValidateResponseMessage;
import com.garmevan.express.bean.StartListenOrderResponseMessage;
import com.garmevan.express.bean.StartServiceResponseMessage;
import com.garmevan.express.bean.StartWaitCustomerResponseMessage;
import com.garmevan.express.bean.StopListenOrderResponseMessage;
import com.garmevan.express.bean.UpdateDriverLocationResponseMessage;
import com.garmevan.express.bean.UpdateSoftwareResponseMessage;
import com.garmevan.express.bean.UploadImageResponseMessage;
import com.garmevan.express.util.FormateUtil;
import com.garmevan.express.util.JsonServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods and no fields. Every result comes back as a value and nothing
 * is cached, so repeating a call always goes to the server again.
 */
public class WebServiceClient {

    /**
     * Logs a driver in with name, password and device id, and returns a LoginResponseMessage. On
     * success the entity must carry driverid and loginstate. If it also holds an order object, ten
     * more fields are read from it so the caller can resume that order: its id, state, wait
     * seconds, last location time, kilometres, coordinates and price id. Without an order object,
     * those fields keep the bean's defaults.
     */
    public static BaseMessage userLogin(String userName, String password, String deviceID) {
        LoginResponseMessage lrm = new LoginResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", userName);
        params.put("passwd", password);
        params.put("deviceid", deviceID);

        // Credentials travel in a POST body built from the map, not in a query string. The
        // response's success flag decides whether the entity is read at all.
        HttpResponseMessage hrm = JsonServiceClient.httpPostRequest("https://express-api.example/wx/api/user/login",
                params);
        lrm.setSuccess(hrm.getSuccess());
        lrm.setMessage(hrm.getMessage());
        // The entity is touched only on success, so a failed login returns just the server's flag
        // and message, and none of the id fields are set.
        if (hrm.getSuccess()) {
            try {
                lrm.setDriverID(hrm.getEntity().getInt("driverid"));
                lrm.setLoginState(hrm.getEntity().getInt("loginstate"));
                // has() keeps a missing order from becoming an error: a driver with no open order
                // still logs in with success true. Once the order object is present, every key
                // read from it is required.
                if (hrm.getEntity().has("order")) {
                    JSONObject jsonObject = hrm.getEntity().getJSONObject("order");
                    lrm.setOrderID(jsonObject.getInt("id"));
                    lrm.setStateID(jsonObject.getInt("statusid"));
                    lrm.setStateName(jsonObject.getString("statusid"));
                    lrm.setWaitSeconds(jsonObject.getInt("waitseconds"));
                    lrm.setLastUpdateLocationTime(jsonObject.getString("lasttime"));
                    lrm.setKilo(jsonObject.getInt("kilo"));
                    lrm.setLongitude(jsonObject.getString("longitude"));
                    lrm.setLatitude(jsonObject.getString("latitude"));
                    lrm.setPriceID(jsonObject.getInt("priceid"));
                }
            } catch (JSONException e) {
                // Any missing or mistyped key turns the whole login into a failure, even though
                // the server said success. Fields assigned before the bad key stay set, but the
                // driver id is forced to -1, so callers can test it as a second failure signal.
                // Example: driverid 57 is read, then loginstate is missing, and the result is
                // success false, the exception text as message, and driver id -1.
                lrm.setSuccess(false);
                lrm.setMessage(e.getMessage());
                lrm.setDriverID(-1);
            }
        }
        return lrm;
    }

    /**
     * Logs the driver out with a GET that sends only driverid. The reply carries nothing but the
     * flag and the message.
     */
    public static BaseMessage userUnLogin(int driverID) {
        LoginOutResponseMessage loginOutResponseMessage = new LoginOutResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/logout",
                params);
        loginOutResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        loginOutResponseMessage.setMessage(httpResponseMessage.getMessage());
        return loginOutResponseMessage;
    }

    /**
     * Fetches one order by id and fills an OrderDetailResponseMessage with its header fields and,
     * when present, its ordered list of stops. Money values are read as doubles, except the amount
     * to collect back, which is kept as a string.
     */
    public static BaseMessage getOrderDetail(int orderID) {
        OrderDetailResponseMessage odrm = new OrderDetailResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderid", orderID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/order/view",
                params);
        odrm.setSuccess(httpResponseMessage.getSuccess());
        odrm.setMessage(httpResponseMessage.getMessage());
        // success alone is not enough: an entity without an order object returns success true with
        // no fields filled, so callers must not assume an id was set. has() runs only after
        // success is confirmed.
        if (odrm.getSuccess() && httpResponseMessage.getEntity().has("order")) {
            try {
                JSONObject jsonObject = httpResponseMessage.getEntity().getJSONObject("order");
                odrm.setId(jsonObject.getInt("id"));
                odrm.setCreateDateTime(jsonObject.getString("datecreated"));
                odrm.setExpectPrice(jsonObject.getDouble("price0"));
                odrm.setPrice(jsonObject.getDouble("price"));
                odrm.setState(jsonObject.getString("statusname"));
                odrm.setPayType(jsonObject.getInt("paymodel"));
                odrm.setExecuteDateTime(jsonObject.getString("datestart"));
                odrm.setIsNeedNow(jsonObject.getInt("neednow"));
                // 是否需要搬运
                odrm.setNeedCarry(jsonObject.getBoolean("needcarry"));
                // 是否需要回单
                odrm.setBackOrder(jsonObject.getBoolean("backorder"));
                // 是否需要回款
                odrm.setBackMoney(jsonObject.getBoolean("backmoney"));
                // 回款金额
                odrm.setBackMoneyAmount(jsonObject.getString("moneyamount"));
                odrm.setRemark(jsonObject.getString("customerremark"));
                // paths is optional. When it is absent, setPaths is never called and the bean
                // keeps whatever default it has. When it is present, every element must carry all
                // eight keys.
                if (httpResponseMessage.getEntity().has("paths")) {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("paths");
                    ArrayList<PathDetail> list = new ArrayList<>();
                    // Elements are added in array order, and orderindex is stored in each
                    // PathDetail as given, without sorting. A server array of indexes 2, 1 stays
                    // in that order in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        PathDetail pd = new PathDetail();
                        pd.setId(temp.getInt("id"));
                        pd.setIndex(temp.getInt("orderindex"));
                        pd.setAddress(temp.getString("address"));
                        pd.setFormattedAddress(temp.getString("formattedaddress"));
                        pd.setLongitude(temp.getDouble("longitude"));
                        pd.setLatitude(temp.getDouble("latitude"));
                        pd.setLinkName(temp.getString("linkname"));
                        pd.setPhone(temp.getString("phone"));
                        list.add(pd);
                    }
                    odrm.setPaths(list);
                }

            } catch (JSONException e) {
                // One bad stop fails the whole order. The header fields already set remain set,
                // but the paths list is never assigned, because setPaths runs only after the loop
                // finishes.
                e.printStackTrace();
                odrm.setSuccess(false);
                odrm.setMessage(e.getMessage());
            }
        }
        return odrm;
    }

    /**
     * Asks the server for idle drivers near a point, sending the raw double coordinates without
     * the formatting used by the order-state calls. Each returned driver becomes a NearDriver.
     */
    public static BaseMessage getNearDrivers(double longitude, double latitude) {
        NearDriverResponseMessage ndrm = new NearDriverResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/driver/idle",
                params);
        ndrm.setSuccess(httpResponseMessage.getSuccess());
        ndrm.setMessage(httpResponseMessage.getMessage());
        // The list is built only on success. If drivers is absent, setDrivers is never called and
        // the result is success true with the bean's default list.
        if (ndrm.getSuccess()) {
            List<NearDriver> list = new ArrayList<NearDriver>();
            if (httpResponseMessage.getEntity().has("drivers")) {
                try {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("drivers");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NearDriver nd = new NearDriver();
                        JSONObject temp = jsonArray.getJSONObject(i);
                        // On Android, getString turns a numeric JSON value into its text, so the
                        // id is accepted whether the server sends a number or a string. For
                        // example, 42 becomes "42".
                        nd.setId(temp.getString("id"));
                        nd.setDriverName(temp.getString("truename"));
                        nd.setLongitude(temp.getDouble("longitude"));
                        nd.setLatitude(temp.getDouble("latitude"));
                        nd.setUpdateTime(temp.getString("updatetime"));
                        nd.setDistance(temp.getDouble("distance"));
                        nd.setMobile(temp.getString("mobile"));
                        nd.setIssueDate(temp.getString("issuedate"));
                        nd.setJobNo(temp.getString("jobno"));
                        list.add(nd);
                    }
                    // The list is attached only after every element parses, so callers never see a
                    // half-filled list on success.
                    ndrm.setDrivers(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ndrm.setSuccess(false);
                    ndrm.setMessage(e.getMessage());
                    // On a parse error the driver list is set explicitly to null, so a failed call
                    // has null drivers, while a success with no drivers key leaves the default
                    // list.
                    ndrm.setDrivers(null);
                }
            }
        }
        return ndrm;
    }

    /**
     * Tells the server this driver is now listening for new orders. Only driverid is sent, and
     * only the flag and the message come back.
     */
    public static BaseMessage startListenOrder(int driverID) {
        StartListenOrderResponseMessage slorm = new StartListenOrderResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/startlisten",
                params);
        slorm.setSuccess(httpResponseMessage.getSuccess());
        slorm.setMessage(httpResponseMessage.getMessage());
        return slorm;
    }

    /**
     * Counterpart of startListenOrder with the same single parameter. The server alone keeps the
     * listening state; nothing is stored here.
     */
    public static BaseMessage stopListenOrder(int driverID) {
        StopListenOrderResponseMessage slorm = new StopListenOrderResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/stoplisten",
                params);
        slorm.setSuccess(httpResponseMessage.getSuccess());
        slorm.setMessage(httpResponseMessage.getMessage());
        return slorm;
    }

    /**
     * Accepts an order for a driver with a POST of both ids. Whether the acceptance held is known
     * only from the returned success flag and message.
     */
    public static BaseMessage acceptOrder(int driverID, int orderID) {
        AcceptOrderResponseMessage aorm = new AcceptOrderResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/acceptorder",
                params);
        aorm.setSuccess(httpResponseMessage.getSuccess());
        aorm.setMessage(httpResponseMessage.getMessage());
        return aorm;
    }

    /**
     * Refuses an order with the same two ids and the same reply handling as acceptOrder.
     */
    public static BaseMessage refuseOrder(int driverID, int orderID) {
        RefuseOrderResponseMessage rorm = new RefuseOrderResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/refuseorder",
                params);
        rorm.setSuccess(httpResponseMessage.getSuccess());
        rorm.setMessage(httpResponseMessage.getMessage());
        return rorm;
    }

    /**
     * Reports that the driver has reached the pickup point of an order, together with the driver's
     * current position.
     */
    public static BaseMessage arriveStartAddress(int driverID, int orderID, double longitude, double latitude) {
        ArriveStartAddressResponseMessage asarm = new ArriveStartAddressResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        // Coordinates go through FormateUtil.formatFloatNumber, so the server gets the helper's
        // formatted value rather than the raw double. The two wait and arrive calls and the finish
        // and location calls do the same. getPrices, getNearDrivers and savePosition send raw
        // doubles.
        params.put("longitude", FormateUtil.formatFloatNumber(longitude));
        params.put("latitude", FormateUtil.formatFloatNumber(latitude));
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/order/arrive",
                params);
        asarm.setSuccess(httpResponseMessage.getSuccess());
        asarm.setMessage(httpResponseMessage.getMessage());
        return asarm;
    }

    /**
     * Marks the start of waiting for the customer at the current position. Parameters and
     * formatting match arriveStartAddress.
     */
    public static BaseMessage startWaitCustomer(int driverID, int orderID, double longitude, double latitude) {
        StartWaitCustomerResponseMessage swcrm = new StartWaitCustomerResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        params.put("longitude", FormateUtil.formatFloatNumber(longitude));
        params.put("latitude", FormateUtil.formatFloatNumber(latitude));
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/order/wait",
                params);
        swcrm.setSuccess(httpResponseMessage.getSuccess());
        swcrm.setMessage(httpResponseMessage.getMessage());
        return swcrm;
    }

    /**
     * Starts the service leg of an order. It sends only the two ids, with no position.
     */
    public static BaseMessage startService(int driverID, int orderID) {
        StartServiceResponseMessage swcrm = new StartServiceResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/order/start",
                params);
        swcrm.setSuccess(httpResponseMessage.getSuccess());
        swcrm.setMessage(httpResponseMessage.getMessage());
        return swcrm;
    }

    /**
     * Marks one stop of an order done. The stop id goes under the key path, so the server tells
     * stops apart by the id that getOrderDetail read into each PathDetail.
     */
    public static BaseMessage finishPath(int driverID, int orderID, int pathID) {
        FinishPathResponseMessage fsrm = new FinishPathResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        params.put("path", pathID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/path/finish",
                params);
        fsrm.setSuccess(httpResponseMessage.getSuccess());
        fsrm.setMessage(httpResponseMessage.getMessage());
        return fsrm;
    }

    /**
     * Closes an order and reports the final figures to the server, with the final position.
     * Nothing is calculated here: the caller supplies the fare, distance, wait minutes and wait
     * charge already worked out.
     */
    public static BaseMessage finishService(int driverID, int orderID, double pay, double distance,
                                            double longitude, double latitude, double minutes, double waitPrice) {
        FinishServiceResponseMessage finishServiceResponseMessage = new FinishServiceResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        // The fare is sent under price and the distance under path. Both doubles go as given, with
        // no formatting.
        params.put("price", pay);
        params.put("path", distance);
        // Only the coordinates are formatted. minutes and waitPrice go as raw doubles, so a value
        // such as 2.5 minutes reaches the server as it is.
        params.put("longitude", FormateUtil.formatFloatNumber(longitude));
        params.put("latitude", FormateUtil.formatFloatNumber(latitude));
        params.put("minutes", minutes);
        params.put("waitprice", waitPrice);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/order/finish",
                params);
        finishServiceResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        finishServiceResponseMessage.setMessage(httpResponseMessage.getMessage());
        return finishServiceResponseMessage;
    }

    /**
     * Cancels an order with a free-text reason. A null reason is still put in the map, and how it
     * is encoded is left to JsonServiceClient.
     */
    public static BaseMessage cancelOrder(int driverID, int orderID, String reason) {
        CancelOrderResponseMessage cancelOrderResponseMessage = new CancelOrderResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("orderid", orderID);
        params.put("reason", reason);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/order/cancel",
                params);
        cancelOrderResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        cancelOrderResponseMessage.setMessage(httpResponseMessage.getMessage());
        return cancelOrderResponseMessage;
    }

    /**
     * Fetches the price rules that apply at a location for a driver: start distance and start
     * price, the price beyond it with its unit, free wait time, the wait price with its unit, and
     * the vehicle type name.
     */
    public static BaseMessage getPrices(int driverid, double latitude, double longitude) {

        GetPricesResponseMessage getPricesResponseMessage = new GetPricesResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("driverid", driverid);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/city/price",
                params);
        // Unlike the other parsers, the try also covers copying the flag and the message. Only the
        // JSON reads inside it can throw, so the result is the same.
        try {
            getPricesResponseMessage.setSuccess(httpResponseMessage.getSuccess());
            getPricesResponseMessage.setMessage(httpResponseMessage.getMessage());
            // Prices are read only when the server succeeds and sends a prices object. A success
            // without one returns success true with every price field left at its default.
            if (httpResponseMessage.getSuccess() && httpResponseMessage.getEntity().has("prices")) {
                JSONObject jsonObject = httpResponseMessage.getEntity().getJSONObject("prices");
                getPricesResponseMessage.setStartKM(jsonObject.getDouble("startkm"));
                getPricesResponseMessage.setStartPrice(jsonObject.getDouble("startprice"));
                // The per-distance price beyond the start distance arrives under price and is
                // stored as the exceed price, while priceunit is stored separately as its unit.
                getPricesResponseMessage.setExceedPrice(jsonObject.getDouble("price"));
                getPricesResponseMessage.setPriceUnit(jsonObject.getDouble("priceunit"));
                getPricesResponseMessage.setFreeWaitTime(jsonObject.getInt("freewaittime"));
                getPricesResponseMessage.setWaitPrice(jsonObject.getDouble("waitprice"));
                getPricesResponseMessage.setWaitUnit(jsonObject.getInt("waitunit"));
                getPricesResponseMessage.setCarTypeName(jsonObject.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getPricesResponseMessage.setSuccess(false);
            getPricesResponseMessage.setMessage(e.getMessage());
        }
        return getPricesResponseMessage;
    }

    /**
     * Reports the driver's position. While an order is open, it also reports the distance and
     * charges so far.
     */
    public static BaseMessage updateDriverLocation(int driverID, int orderID, double latitude, double longitude,
                                                   double kilo, double distancePrice, double waitTime, double waitPrice) {
        UpdateDriverLocationResponseMessage updateDriverLocationResponseMessage = new UpdateDriverLocationResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        // The order fields are sent only for a positive order id. Example: orderID 0 sends
        // driverid, longitude and latitude, 3 keys. orderID 12 adds orderid, kilo, distanceprice,
        // minutes and waitprice, 8 keys. A negative id is treated the same as 0.
        if (orderID > 0) {
            // 有订单时才传
            params.put("orderid", orderID);
            params.put("kilo", kilo);
            params.put("distanceprice", distancePrice);
            params.put("minutes", waitTime);
            params.put("waitprice", waitPrice);
        }
        // Coordinates are added after the order block. Their position in the map doesn't matter,
        // because HashMap keeps no insertion order.
        params.put("longitude", FormateUtil.formatFloatNumber(longitude));
        params.put("latitude", FormateUtil.formatFloatNumber(latitude));
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/updatelocation",
                params);
        updateDriverLocationResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        updateDriverLocationResponseMessage.setMessage(httpResponseMessage.getMessage());
        return updateDriverLocationResponseMessage;
    }

    /**
     * Reads a driver's profile summary: id, name, mobile, two dates and the vehicle model name.
     * All six keys are required once a driver object is present.
     */
    public static BaseMessage getDriverInformation(int driverID) {
        GetDriverInformationResponseMessage getDriverInformationResponseMessage = new GetDriverInformationResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/info",
                params);
        getDriverInformationResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getDriverInformationResponseMessage.setMessage(httpResponseMessage.getMessage());
        // An absent driver object with success true returns an empty profile rather than an error.
        if (httpResponseMessage.getSuccess() && httpResponseMessage.getEntity().has("driver")) {
            try {
                JSONObject jsonObject = httpResponseMessage.getEntity().getJSONObject("driver");
                getDriverInformationResponseMessage.setId(jsonObject.getInt("id"));
                getDriverInformationResponseMessage.setDriverName(jsonObject.getString("truename"));
                getDriverInformationResponseMessage.setMobile(jsonObject.getString("mobile"));
                getDriverInformationResponseMessage.setAddDate(jsonObject.getString("adddate"));
                getDriverInformationResponseMessage.setIssueDate(jsonObject.getString("issuedate"));
                getDriverInformationResponseMessage.setCarModeName(jsonObject.getString("carmodename"));
            } catch (JSONException e) {
                e.printStackTrace();
                getDriverInformationResponseMessage.setSuccess(false);
                getDriverInformationResponseMessage.setMessage(e.getMessage());
            }
        }
        return getDriverInformationResponseMessage;
    }

    /**
     * Returns how many orders the driver has this month, read from the num field of the entity.
     */
    public static BaseMessage getMonthOrderNumber(int driverID) {
        GetMonthOrderNumberResponseMesssage getMonthOrderNumberResponseMesssage = new GetMonthOrderNumberResponseMesssage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/monthordernum",
                params);
        getMonthOrderNumberResponseMesssage.setSuccess(httpResponseMessage.getSuccess());
        getMonthOrderNumberResponseMesssage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                // There is no has() check, so a success without num throws and becomes success
                // false. A missing count is never reported as zero.
                getMonthOrderNumberResponseMesssage.setCount(httpResponseMessage.getEntity().getInt("num"));
            } catch (JSONException e) {
                e.printStackTrace();
                getMonthOrderNumberResponseMesssage.setSuccess(false);
                getMonthOrderNumberResponseMesssage.setMessage(e.getMessage());
            }
        }
        return getMonthOrderNumberResponseMesssage;
    }

    /**
     * Reads this month's income as a double from amount. The missing-key handling is the same as
     * getMonthOrderNumber.
     */
    public static BaseMessage getMonthIncome(int driverID) {
        GetMonthIncomeResponseMessage getMonthIncomeResponseMessage = new GetMonthIncomeResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/monthamount",
                params);
        getMonthIncomeResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getMonthIncomeResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                getMonthIncomeResponseMessage.setAmount(httpResponseMessage.getEntity().getDouble("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
                getMonthIncomeResponseMessage.setSuccess(false);
                getMonthIncomeResponseMessage.setMessage(e.getMessage());
            }
        }
        return getMonthIncomeResponseMessage;
    }

    /**
     * Reads the account balance, parsed exactly like getMonthIncome but from a different endpoint.
     */
    public static BaseMessage getAccountRemain(int driverID) {
        GetAccountRemainResponseMessage getAccountRemainResponseMessage = new GetAccountRemainResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/amount",
                params);
        getAccountRemainResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getAccountRemainResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                getAccountRemainResponseMessage.setAmount(httpResponseMessage.getEntity().getDouble("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
                getAccountRemainResponseMessage.setSuccess(false);
                getAccountRemainResponseMessage.setMessage(e.getMessage());
            }
        }
        return getAccountRemainResponseMessage;
    }

    /**
     * Asks the server to send a validation code to a mobile number. The code is not returned here;
     * the user types it back into resetPassword or registration.
     */
    public static BaseMessage sendValidateMessage(String mobile) {
        SendValidateResponseMessage sendValidateResponseMessage = new SendValidateResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", mobile);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/loginpre",
                params);
        sendValidateResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        sendValidateResponseMessage.setMessage(httpResponseMessage.getMessage());
        return sendValidateResponseMessage;
    }

    /**
     * Resets the password using the mobile number, the validation code sent under ran and the new
     * password sent under password2. Like login and registration step one, it posts over HTTPS.
     */
    public static BaseMessage resetPassword(String mobile, String validateCode, String password) {
        ResetPasswordResponseMessage resetPasswordResponseMessage = new ResetPasswordResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("ran", validateCode);
        params.put("password2", password);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("https://express-api.example/wx/api/user/resetpwd",
                params);
        resetPasswordResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        resetPasswordResponseMessage.setMessage(httpResponseMessage.getMessage());
        return resetPasswordResponseMessage;
    }

    /**
     * Lists the vehicle types available in a city as CarType items with string id and name.
     */
    public static BaseMessage getCarType(int city) {
        GetCarTypeResponseMessage getCarTypeResponseMessage = new GetCarTypeResponseMessage();
        HashMap<String, Object> param = new HashMap<>();
        param.put("city", city);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/car/list",
                param);
        getCarTypeResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getCarTypeResponseMessage.setMessage(httpResponseMessage.getMessage());
        // The rows check is in the condition, so a success without rows leaves car types unset.
        // getCityList has no such check and fails on a missing rows.
        if (httpResponseMessage.getSuccess() && httpResponseMessage.getEntity().has("rows")) {
            try {
                ArrayList<CarType> list = new ArrayList<CarType>();
                JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CarType carType = new CarType();
                    JSONObject temp = jsonArray.getJSONObject(i);
                    // getString also accepts a numeric id and stores its text, so CarType ids are
                    // strings even when the server sends numbers.
                    carType.setId(temp.getString("id"));
                    carType.setName(temp.getString("name"));
                    list.add(carType);
                }
                getCarTypeResponseMessage.setCarTypes(list);
            } catch (JSONException e) {
                e.printStackTrace();
                getCarTypeResponseMessage.setSuccess(false);
                getCarTypeResponseMessage.setMessage(e.getMessage());
            }
        }
        return getCarTypeResponseMessage;
    }

    /**
     * First registration step: phone, validation code, password and introducer. On success the
     * entity must carry driverid and loginstate. The state decides whether the earlier second-step
     * details are also returned.
     */
    public static BaseMessage registerDriverBaseInformation(String phone, String validateCode, String password, String introducer) {
        RegisterResponseMessage registerResponseMessage = new RegisterResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("ran", validateCode);
        params.put("password", password);
        params.put("introducer", introducer);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("https://express-api.example/wx/api/user/registerstep1",
                params);
        registerResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        registerResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                // The register state is read from the loginstate key, which is the same key login
                // uses.
                registerResponseMessage.setDriverID(httpResponseMessage.getEntity().getInt("driverid"));
                registerResponseMessage.setRegisterState(httpResponseMessage.getEntity().getInt("loginstate"));
                // Only states 3 and 4 look for a step2 object. Example: state 4 with step2 present
                // gives filled RegisterInformation. State 4 without it, or state 2, gives null.
                if (registerResponseMessage.getRegisterState() == 3 || registerResponseMessage.getRegisterState() == 4) {
                    if (httpResponseMessage.getEntity().has("step2")) {
                        JSONObject registerInfo = httpResponseMessage.getEntity().getJSONObject("step2");
                        RegisterInformation ri = new RegisterInformation();
                        ri.setCarModel(registerInfo.getString("carmode"));
                        ri.setIsVerify(registerInfo.getBoolean("verify"));
                        ri.setIsSumbit(registerInfo.getBoolean("submitted"));
                        ri.setCityID(registerInfo.getInt("agentid"));
                        ri.setRealName(registerInfo.getString("truename"));
                        ri.setIntroducer(registerInfo.getString("introducer"));
                        ri.setLicensePlate(registerInfo.getString("licenseplate"));
                        ri.setCarModeName(registerInfo.getString("carmodename"));
                        ri.setCityName(registerInfo.getString("agentname"));
                        // note uses optString, so a missing note doesn't fail registration, while
                        // every other step2 key is required.
                        ri.setNote(registerInfo.optString("note"));
                        registerResponseMessage.setRegisterInformation(ri);
                    } else {
                        registerResponseMessage.setRegisterInformation(null);
                    }
                } else {
                    // The information is set to null explicitly in both fallback branches, so
                    // callers can test it for null instead of relying on the bean's default.
                    registerResponseMessage.setRegisterInformation(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                registerResponseMessage.setSuccess(false);
                registerResponseMessage.setMessage(e.getMessage());
            }
        }
        return registerResponseMessage;
    }

    /**
     * Lists the cities as City items with an int id and a name. No parameters are needed.
     */
    public static BaseMessage getCityList() {
        GetCityListResponseMessage getCityListResponseMessage = new GetCityListResponseMessage();
        // null is passed instead of an empty map. The other calls that need no parameters do the
        // same, so JsonServiceClient is expected to accept null here.
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/city/list",
                null);
        getCityListResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getCityListResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            ArrayList<City> list = new ArrayList<City>();
            try {
                // rows is read without has(), so a success that lacks rows becomes a failure
                // carrying the exception text.
                JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    City city = new City();
                    JSONObject temp = jsonArray.getJSONObject(i);
                    city.setId(temp.getInt("id"));
                    city.setName(temp.getString("name"));
                    list.add(city);
                }
                getCityListResponseMessage.setCities(list);
            } catch (JSONException e) {
                e.printStackTrace();
                getCityListResponseMessage.setSuccess(false);
                getCityListResponseMessage.setMessage(e.getMessage());
            }
        }
        return getCityListResponseMessage;
    }

    /**
     * Fetches one page of the driver's finished orders, sending page and limit as given. The
     * server's total count is returned beside the page so the caller can tell when to stop paging.
     */
    public static BaseMessage getFinishedOrderList(int driverID, int currentPage, int pageSize) {
        GetFunihsedOrderListResponseMessage getFunihsedOrderListResponseMessage = new GetFunihsedOrderListResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("page", currentPage);
        params.put("limit", pageSize);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/order/listdata",
                params);
        getFunihsedOrderListResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getFunihsedOrderListResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                // total is required whenever the server succeeds. It is read before the orders, so
                // a missing total fails the call even if orders are present.
                getFunihsedOrderListResponseMessage.setTotal(httpResponseMessage.getEntity().getInt("total"));
                // orders is optional. An empty last page without the key still succeeds, with the
                // total set and the list left unset.
                if (httpResponseMessage.getEntity().has("orders")) {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("orders");
                    ArrayList<BriefOrderDetail> arrayList = new ArrayList<BriefOrderDetail>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BriefOrderDetail briefOrderDetail = new BriefOrderDetail();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        briefOrderDetail.setId(jsonObject.getInt("id"));
                        briefOrderDetail.setStartTime(jsonObject.getString("datestart"));
                        briefOrderDetail.setStartAddress(jsonObject.getString("startarea"));
                        briefOrderDetail.setEndAddress(jsonObject.getString("endarea"));
                        briefOrderDetail.setOrderStatus(jsonObject.getString("statusname"));
                        // 这里取的是实际费用
                        briefOrderDetail.setPrice(jsonObject.getDouble("confirmprice"));
                        briefOrderDetail.setDistance(jsonObject.getDouble("lastdistance"));
                        // needNow is set to 1 for every row, because these list rows carry no such
                        // field. Any later branch on it sees every listed order as an immediate
                        // one.
                        briefOrderDetail.setNeedNow(1);
                        arrayList.add(briefOrderDetail);
                    }
                    getFunihsedOrderListResponseMessage.setBriefOrderDetails(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getFunihsedOrderListResponseMessage.setSuccess(false);
                getFunihsedOrderListResponseMessage.setMessage(e.getMessage());
            }
        }
        return getFunihsedOrderListResponseMessage;
    }

    /**
     * Same paging and parsing as getFinishedOrderList, but against the unfinished-orders endpoint,
     * filling its own response type.
     */
    public static BaseMessage getUnFinishedOrderList(int driverID, int currentPage, int pageSize) {
        GetUnFinishedOrderListResponseMessage getUnFinishedOrderListResponseMessage = new GetUnFinishedOrderListResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("page", currentPage);
        params.put("limit", pageSize);
        // The rows hold the same keys as the finished list, so the loop below mirrors that parser
        // field for field, including the fixed needNow of 1.
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/order/listdata2",
                params);
        getUnFinishedOrderListResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getUnFinishedOrderListResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                getUnFinishedOrderListResponseMessage.setTotal(httpResponseMessage.getEntity().getInt("total"));
                if (httpResponseMessage.getEntity().has("orders")) {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("orders");
                    ArrayList<BriefOrderDetail> arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BriefOrderDetail briefOrderDetail = new BriefOrderDetail();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        briefOrderDetail.setId(jsonObject.getInt("id"));
                        briefOrderDetail.setStartTime(jsonObject.getString("datestart"));
                        briefOrderDetail.setStartAddress(jsonObject.getString("startarea"));
                        briefOrderDetail.setEndAddress(jsonObject.getString("endarea"));
                        briefOrderDetail.setOrderStatus(jsonObject.getString("statusname"));
                        // 这里取的是实际费用
                        briefOrderDetail.setPrice(jsonObject.getDouble("confirmprice"));
                        briefOrderDetail.setDistance(jsonObject.getDouble("lastdistance"));
                        briefOrderDetail.setNeedNow(1);
                        arrayList.add(briefOrderDetail);
                    }
                    getUnFinishedOrderListResponseMessage.setBriefOrderDetails(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getUnFinishedOrderListResponseMessage.setSuccess(false);
                getUnFinishedOrderListResponseMessage.setMessage(e.getMessage());
            }
        }
        return getUnFinishedOrderListResponseMessage;
    }

    /**
     * Uploads an image file named by fileName together with driverid and imagetype. Reading the
     * file and building the request are done by JsonServiceClient.
     */
    public static BaseMessage uploadImage(int driverID, String imageType, String fileName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("imagetype", imageType);
        // The file name and the text fields go to a separate helper, not to httpPostRequest, so
        // the file is sent beside the map rather than inside it.
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostImageAndTextRequest("http://express-api.example/wx/api/image/upload",
                fileName, params);
        // The response bean is created after the upload returns. Only the flag and the message are
        // copied, and no image id comes back.
        UploadImageResponseMessage uploadImageResponseMessage = new UploadImageResponseMessage();
        uploadImageResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        uploadImageResponseMessage.setMessage(httpResponseMessage.getMessage());
        return uploadImageResponseMessage;
    }

    /**
     * Registers a vehicle with its type id under carmode and its licence plate. Only the flag and
     * the message are returned.
     */
    public static BaseMessage registerCar(int driverID, int carType, String licensePlate) {
        RegisterCarResponseMessage registerCarResponseMessage = new RegisterCarResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("carmode", carType);
        params.put("licenseplate", licensePlate);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/registercar",
                params);
        registerCarResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        registerCarResponseMessage.setMessage(httpResponseMessage.getMessage());
        return registerCarResponseMessage;
    }

    /**
     * Second registration step: real name, vehicle type, city and plate for a driver id from step
     * one. It reuses RegisterCarResponseMessage, so the reply is read the same way as registerCar.
     */
    public static BaseMessage registerStep2(int driverID, String realName, int carType, int cityID, String licensePlate) {
        RegisterCarResponseMessage registerCarResponseMessage = new RegisterCarResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cityid", cityID);
        params.put("truename", realName);
        params.put("driverid", driverID);
        params.put("carmode", carType);
        params.put("licenseplate", licensePlate);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/registerstep2",
                params);
        registerCarResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        registerCarResponseMessage.setMessage(httpResponseMessage.getMessage());
        return registerCarResponseMessage;
    }

    /**
     * 下载图片
     */
    public static Bitmap downloadImage(int driverID, String password, String imageType) {
        // Unlike the other methods, this returns the helper's Bitmap directly and no success or
        // message bean. Callers learn of a failure only from what httpDownloadImage returns.
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        params.put("password", password);
        params.put("imagetype", imageType);
        // The password is part of the request, so each download is authorised per call rather than
        // by any stored session.
        return JsonServiceClient.httpDownloadImage("https://express-api.example/wx/api/image/download", params);
    }

    /**
     * Reads the driver's full registration details into a DriverDetail, which is attached to the
     * response only after all nine keys parse.
     */
    public static BaseMessage getDriverDetail(int driverID) {
        GetDriverDetailResponseMessage getDriverDetailResponseMessage = new GetDriverDetailResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/myinfo",
                params);
        getDriverDetailResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getDriverDetailResponseMessage.setMessage(httpResponseMessage.getMessage());
        // With success true but no driver object, getDriverDetail stays unset on the response, so
        // callers must handle a missing detail on a successful reply.
        if (httpResponseMessage.getSuccess() && httpResponseMessage.getEntity().has("driver")) {
            try {
                JSONObject jsonObject = httpResponseMessage.getEntity().getJSONObject("driver");
                DriverDetail driverDetail = new DriverDetail();
                driverDetail.setDriverID(jsonObject.getInt("id"));
                driverDetail.setRealName(jsonObject.getString("truename"));
                driverDetail.setPhone(jsonObject.getString("mobile"));
                driverDetail.setIntroducer(jsonObject.getString("introducer"));
                driverDetail.setCityID(jsonObject.getInt("agentid"));
                driverDetail.setCityName(jsonObject.getString("agentname"));
                driverDetail.setCarMode(jsonObject.getInt("carmode"));
                driverDetail.setCarModeName(jsonObject.getString("carmodename"));
                driverDetail.setLicensePlate(jsonObject.getString("licenseplate"));
                getDriverDetailResponseMessage.setDriverDetail(driverDetail);
            } catch (JSONException e) {
                e.printStackTrace();
                getDriverDetailResponseMessage.setSuccess(false);
                getDriverDetailResponseMessage.setMessage(e.getMessage());
            }
        }
        return getDriverDetailResponseMessage;
    }

    /**
     * Fetches price rules by price id instead of by location. The parsing is field for field the
     * same as getPrices, into its own response type.
     */
    public static BaseMessage getUnFinishedOrderPrice(int priceID) {
        GetUnFinishedOrderPriceResponseMessage getUnFinishedOrderPriceResponseMessage = new GetUnFinishedOrderPriceResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("priceid", priceID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/order/price",
                params);
        getUnFinishedOrderPriceResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getUnFinishedOrderPriceResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess() && httpResponseMessage.getEntity().has("prices")) {
            try {
                JSONObject jsonObject = httpResponseMessage.getEntity().getJSONObject("prices");
                getUnFinishedOrderPriceResponseMessage.setStartKM(jsonObject.getDouble("startkm"));
                getUnFinishedOrderPriceResponseMessage.setStartPrice(jsonObject.getDouble("startprice"));
                getUnFinishedOrderPriceResponseMessage.setExceedPrice(jsonObject.getDouble("price"));
                getUnFinishedOrderPriceResponseMessage.setPriceUnit(jsonObject.getDouble("priceunit"));
                getUnFinishedOrderPriceResponseMessage.setFreeWaitTime(jsonObject.getInt("freewaittime"));
                getUnFinishedOrderPriceResponseMessage.setWaitPrice(jsonObject.getDouble("waitprice"));
                getUnFinishedOrderPriceResponseMessage.setWaitUnit(jsonObject.getInt("waitunit"));
                getUnFinishedOrderPriceResponseMessage.setCarTypeName(jsonObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
                getUnFinishedOrderPriceResponseMessage.setSuccess(false);
                getUnFinishedOrderPriceResponseMessage.setMessage(e.getMessage());
            }
        }
        return getUnFinishedOrderPriceResponseMessage;
    }

    /**
     * Checks for a newer app build for an app type and platform. It returns the version number,
     * the download URL, a force flag, a version name and a description.
     */
    public static BaseMessage updateSoftware(String appType, String platform) {
        UpdateSoftwareResponseMessage updateSoftwareResponseMessage = new UpdateSoftwareResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("apptype", appType);
        params.put("platform", platform);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/app/version",
                params);
        updateSoftwareResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        updateSoftwareResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                // All five keys are required. If one is missing the check fails, so a reply
                // missing only the description is not treated as a valid update.
                updateSoftwareResponseMessage.setAppVersion(httpResponseMessage.getEntity().getInt("appversion"));
                updateSoftwareResponseMessage.setUrl(httpResponseMessage.getEntity().getString("url"));
                // is_force is stored as an int, not a boolean. Its meaning is left to the caller.
                updateSoftwareResponseMessage.setForce(httpResponseMessage.getEntity().getInt("is_force"));
                updateSoftwareResponseMessage.setVersionName(httpResponseMessage.getEntity().getString("str_version"));
                updateSoftwareResponseMessage.setUpdateDescription(httpResponseMessage.getEntity().getString("update_desc"));
            } catch (JSONException e) {
                e.printStackTrace();
                updateSoftwareResponseMessage.setSuccess(false);
                updateSoftwareResponseMessage.setMessage(e.getMessage());
            }
        }
        return updateSoftwareResponseMessage;
    }

    /**
     * 获取服务器日期、时间
     */
    public static BaseMessage getServerDateTime() {
        GetServerDateTimeResponseMessage getServerDateTimeResponseMessage = new GetServerDateTimeResponseMessage();
        // Sends no parameters. The server time comes back as the string in now and is stored
        // without parsing.
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/app/now",
                null);
        getServerDateTimeResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getServerDateTimeResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                getServerDateTimeResponseMessage.setServerDatetime(httpResponseMessage.getEntity().getString("now"));
            } catch (JSONException e) {
                e.printStackTrace();
                getServerDateTimeResponseMessage.setSuccess(false);
                getServerDateTimeResponseMessage.setMessage(e.getMessage());
            }
        }
        return getServerDateTimeResponseMessage;
    }

    /**
     * 获取常用地址
     */
    public static BaseMessage getCommonUsePosition(int driverID) {
        // Lists the driver's saved positions as POIPosition items with id, title, coordinates and
        // description.
        GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = new GetCommonUsePositionResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/positions",
                params);
        // The message is copied before the success flag, unlike most methods. The two setters are
        // independent, so the order has no effect.
        getCommonUsePositionResponseMessage.setMessage(httpResponseMessage.getMessage());
        getCommonUsePositionResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        if (httpResponseMessage.getSuccess()) {
            ArrayList<POIPosition> arrayList = new ArrayList<>();
            // A success without positions leaves the list unset even though an empty one was
            // created. The list is attached only when the key is present and every element parses.
            if (httpResponseMessage.getEntity().has("positions")) {
                try {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("positions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        POIPosition temp = new POIPosition();
                        temp.setPositionID(obj.getInt("positionid"));
                        temp.setTitle(obj.getString("title"));
                        temp.setLongitude(obj.getDouble("longitude"));
                        temp.setLatitude(obj.getDouble("latitude"));
                        temp.setDescription(obj.getString("description"));
                        arrayList.add(temp);
                    }
                    getCommonUsePositionResponseMessage.setPoiPositions(arrayList);
                } catch (JSONException e) {
                    // A parse failure here is not printed to the stack trace. It only changes the
                    // message and the success flag.
                    getCommonUsePositionResponseMessage.setMessage(e.getMessage());
                    getCommonUsePositionResponseMessage.setSuccess(false);
                }
            }
        }
        return getCommonUsePositionResponseMessage;
    }

    /**
     * 获得指定司机可用地址
     */
    public static BaseMessage getAvailablePosition(int driverID) {
        // Lists the driver's available positions. Each one is parsed like getCommonUsePosition,
        // plus start and end dates, into the same response type.
        GetCommonUsePositionResponseMessage getCommonUsePositionResponseMessage = new GetCommonUsePositionResponseMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/user/availables",
                params);
        getCommonUsePositionResponseMessage.setMessage(httpResponseMessage.getMessage());
        getCommonUsePositionResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        if (httpResponseMessage.getSuccess()) {
            ArrayList<POIPosition> arrayList = new ArrayList<POIPosition>();
            if (httpResponseMessage.getEntity().has("positions")) {
                try {
                    JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("positions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        POIPosition temp = new POIPosition();
                        temp.setPositionID(obj.getInt("positionid"));
                        temp.setTitle(obj.getString("title"));
                        temp.setLongitude(obj.getDouble("longitude"));
                        temp.setLatitude(obj.getDouble("latitude"));
                        temp.setDescription(obj.getString("description"));
                        // dateend and datestart are required here. A row from the common-positions
                        // endpoint without them would fail this parser.
                        temp.setDateEnd(obj.getString("dateend"));
                        temp.setDateStart(obj.getString("datestart"));
                        arrayList.add(temp);
                    }
                    getCommonUsePositionResponseMessage.setPoiPositions(arrayList);
                } catch (JSONException e) {
                    getCommonUsePositionResponseMessage.setMessage(e.getMessage());
                    getCommonUsePositionResponseMessage.setSuccess(false);
                }
            }
        }
        return getCommonUsePositionResponseMessage;
    }

    /**
     * 保存单个可用地址
     */
    public static BaseMessage savePosition(int driverID, int positionID, double longitude, double latitude,
                                           String title, String description, String dateDesc, String timeStart, String timeEnd) {
        // Creates or updates one available position together with its date description and time
        // window. The map is built before the response bean exists, and the bean is filled only
        // from the reply.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("driverid", driverID);
        params.put("posiotionid", positionID);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("title", title);
        params.put("description", description);
        params.put("datedesc", dateDesc);
        params.put("timestart", timeStart);
        params.put("timeend", timeEnd);
        // Coordinates go unformatted, unlike the order-state calls. Timestart and timeend are
        // passed as the caller's strings, with no checking here.
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/saveposition",
                params);
        SavePositionResponseMessage savePositionResponseMessage = new SavePositionResponseMessage();
        savePositionResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        savePositionResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                // The server answers with both a record id and a position id, and both are
                // required. A success that lacks either becomes a failure, even though the save
                // may already have happened on the server.
                savePositionResponseMessage.setId(httpResponseMessage.getEntity().getInt("id"));
                savePositionResponseMessage.setPositionID(httpResponseMessage.getEntity().getInt("positionid"));
            } catch (JSONException e) {
                e.printStackTrace();
                savePositionResponseMessage.setSuccess(false);
                savePositionResponseMessage.setMessage(e.getMessage());
            }
        }
        return savePositionResponseMessage;
    }

    /**
     * 删除可用地址
     */
    public static BaseMessage deletePosition(int driverID, int positionID) {
        // Deletes an available position. The positionID argument is sent under the key id, so
        // callers pass the record id returned by savePosition or listed by the position calls.
        DeletePositionResponseMessage deletePositionResponseMessage = new DeletePositionResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("driverid", driverID);
        params.put("id", positionID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpPostRequest("http://express-api.example/wx/api/user/deleteposition",
                params);
        deletePositionResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        deletePositionResponseMessage.setMessage(httpResponseMessage.getMessage());
        return deletePositionResponseMessage;
    }

    /**
     * 获取红包列表
     */
    public static BaseMessage getRedPacketList(int driverID) {
        // Lists the driver's red packets with their title, four dates, original amount and
        // remaining amount.
        GetRedPacketListResponseMessage getRedPacketListResponseMessage = new GetRedPacketListResponseMessage();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("driverid", driverID);
        HttpResponseMessage httpResponseMessage = JsonServiceClient.httpGetRequest("http://express-api.example/wx/api/coupon/list",
                params);
        getRedPacketListResponseMessage.setSuccess(httpResponseMessage.getSuccess());
        getRedPacketListResponseMessage.setMessage(httpResponseMessage.getMessage());
        if (httpResponseMessage.getSuccess()) {
            try {
                ArrayList<RedPacketDetail> redPackets = new ArrayList<RedPacketDetail>();
                // rows is read without has(), so a success that lacks rows becomes success false
                // rather than an empty list.
                JSONArray jsonArray = httpResponseMessage.getEntity().getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RedPacketDetail redPacketDetail = new RedPacketDetail();
                    redPacketDetail.setTitle(jsonObject.getString("title"));
                    redPacketDetail.setDateBegin(jsonObject.getString("datebegin"));
                    redPacketDetail.setDateEnd(jsonObject.getString("dateend"));
                    redPacketDetail.setDateCreate(jsonObject.getString("datecreated"));
                    redPacketDetail.setDateUsed(jsonObject.getString("datelastused"));
                    redPacketDetail.setAmount(jsonObject.getDouble("amount0"));
                    redPacketDetail.setRemain(jsonObject.getDouble("amountleft"));
                    redPackets.add(redPacketDetail);
                }
                getRedPacketListResponseMessage.setRedPackets(redPackets);
            } catch (JSONException e) {
                e.printStackTrace();
                getRedPacketListResponseMessage.setSuccess(false);
                getRedPacketListResponseMessage.setMessage(e.getMessage());
            }
        }
        return getRedPacketListResponseMessage;
    }
}
