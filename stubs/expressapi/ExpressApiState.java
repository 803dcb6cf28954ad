/*
 * Stand-in for the courier back end (express-api.example), which can't be had here.
 * The in-memory state of ExpressApiServer, seeded from seed.json, and one answer per call of
 * WebServiceClient (keys and types as in the shared API.md). Order statusid: 9 new, 1 accepted,
 * 2 arrived, 0 waiting for the customer, 3 in service, 4 finished, 5 cancelled.
 * The update check answers from system properties expressapi.app.version, .versionname, .url and
 * .force, each defaulting to seed.json's "app" (version 3, so the app's code 3 needs no update).
 */
package expressapi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ExpressApiState {

    private static final String OPEN = "1203", CLOSED = "45";
    private static final double NEAR_KM = 10;

    /** A refused call: answered with success false and this message. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final String base;
    private final Consumer<String> log;
    private final JSONObject seed;
    private final JSONArray drivers, orders, cities, positions, availables, coupons;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();

    ExpressApiState(String base, Consumer<String> log) throws IOException {
        this.base = base;
        this.log = log;
        try (InputStream in = ExpressApiState.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            drivers = seed.getJSONArray("drivers");
            orders = seed.getJSONArray("orders");
            cities = seed.getJSONArray("cities");
            positions = seed.getJSONArray("positions");
            availables = seed.getJSONArray("availables");
            coupons = seed.getJSONArray("coupons");
            for (JSONObject o : list(orders)) {
                status(o, o.getInt("statusid"));
                if (o.has("daysago")) o.put("datefinished", time(System.currentTimeMillis() - o.getLong("daysago") * 86_400_000L));
            }
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    /** The answer to one call: a JSONObject, image bytes, or null (the server then answers 404). */
    synchronized Object call(String call, Map<String, String> p, byte[] file) {
        try {
            return answer(call, p, file, new JSONObject().put("success", true).put("message", "成功"));
        } catch (Fail | JSONException | NumberFormatException e) {
            return new JSONObject(Map.of("success", false, "message", String.valueOf(e.getMessage())));
        }
    }

    private Object answer(String call, Map<String, String> p, byte[] file, JSONObject r) throws JSONException {
        JSONObject d, o;
        switch (call) {
            case "user/login":
                d = find(drivers, "mobile", s(p, "name"));
                if (d == null || !d.getString("password").equals(s(p, "passwd"))) throw new Fail("用户名或密码错误");
                d.put("online", true).put("deviceid", s(p, "deviceid"));
                r.put("driverid", d.getInt("id")).put("loginstate", d.getInt("loginstate"));
                o = openOrder(d.getInt("id"));
                if (o != null) {
                    r.put("order", new JSONObject().put("id", o.getInt("id")).put("statusid", o.getInt("statusid"))
                            .put("waitseconds", waitSeconds(o)).put("lasttime", o.getString("lasttime"))
                            .put("kilo", (int) Math.round(o.getDouble("kilo"))).put("priceid", o.getInt("priceid"))
                            .put("longitude", String.valueOf(o.getDouble("longitude"))).put("latitude", String.valueOf(o.getDouble("latitude"))));
                }
                break;
            case "user/logout":
                driver(p).put("online", false).put("listening", false);
                break;
            case "user/startlisten":
                d = driver(p);
                if (!d.optBoolean("online")) throw new Fail("请先登录");
                if (d.getInt("loginstate") != 1) throw new Fail("您的资料尚未审核通过");
                d.put("listening", true);
                break;
            case "user/stoplisten":
                driver(p).put("listening", false);
                break;
            case "user/acceptorder":
                d = driver(p);
                o = order(p);
                if (o.getInt("statusid") != 9) throw new Fail("订单已被其他司机接走");
                if (openOrder(d.getInt("id")) != null) throw new Fail("您还有未完成的订单");
                status(o.put("driverid", d.getInt("id")), 1);
                break;
            case "user/refuseorder":
                d = driver(p);
                o = order(p);
                if (o.getInt("statusid") != 9) throw new Fail("订单已被其他司机接走");
                if (!o.has("refused")) o.put("refused", new JSONArray());
                o.getJSONArray("refused").put(d.getInt("id"));
                break;
            case "order/arrive":
                at(step(p, "1", 2), p);
                break;
            case "order/wait":
                at(step(p, "12", 0), p).put("waitstart", System.currentTimeMillis());
                break;
            case "order/start":
                o = step(p, "120", 3);
                o.put("waitseconds", waitSeconds(o)).remove("waitstart");
                break;
            case "order/finish":
                o = at(step(p, "3", 4), p);
                o.put("price", dbl(p, "price")).put("confirmprice", dbl(p, "price")).put("lastdistance", dbl(p, "path"))
                        .put("minutes", dbl(p, "minutes")).put("waitprice", dbl(p, "waitprice")).put("datefinished", time(System.currentTimeMillis()));
                d = driver(p);
                d.put("balance", d.getDouble("balance") + dbl(p, "price"));
                break;
            case "order/cancel":
                step(p, OPEN, 5).put("reason", s(p, "reason"));
                break;
            case "path/finish":
                o = step(p, OPEN, -1);
                JSONObject path = find(o.getJSONArray("paths"), "id", integer(p, "path"));
                if (path == null) throw new Fail("路径不存在");
                path.put("finished", true);
                break;
            case "user/updatelocation":
                d = at(driver(p), p).put("updatetime", time(System.currentTimeMillis()));
                if (p.containsKey("orderid")) {
                    at(step(p, OPEN, -1), p).put("kilo", dbl(p, "kilo")).put("distanceprice", dbl(p, "distanceprice"))
                            .put("minutes", dbl(p, "minutes")).put("waitprice", dbl(p, "waitprice")).put("lasttime", d.getString("updatetime"));
                }
                break;
            case "order/view":
                o = order(p);
                r.put("order", copy(o, "id", "datecreated", "price0", "price", "statusname", "paymodel", "datestart",
                        "neednow", "needcarry", "backorder", "backmoney", "moneyamount", "customerremark"));
                JSONArray paths = new JSONArray();
                for (JSONObject t : list(o.getJSONArray("paths"))) {
                    paths.put(copy(t, "id", "address", "formattedaddress", "longitude", "latitude", "linkname", "phone", "finished")
                            .put("orderindex", paths.length() + 1));
                }
                r.put("paths", paths);
                break;
            case "order/listdata":
            case "order/listdata2":
                int id = driver(p).getInt("id"), page = Math.max(1, integer(p, "page")), limit = Math.max(1, integer(p, "limit"));
                List<JSONObject> mine = new ArrayList<>();
                String statuses = call.endsWith("2") ? OPEN : CLOSED;
                for (JSONObject t : list(orders)) {
                    if (t.optInt("driverid") == id && statuses.contains("" + t.getInt("statusid"))) mine.add(t);
                }
                JSONArray rows = new JSONArray();
                for (JSONObject t : mine.subList(Math.min(mine.size(), (page - 1) * limit), Math.min(mine.size(), page * limit))) {
                    JSONArray ps = t.getJSONArray("paths");
                    rows.put(copy(t, "id", "datestart", "statusname").put("confirmprice", t.optDouble("confirmprice", 0))
                            .put("lastdistance", t.optDouble("lastdistance", 0)).put("startarea", ps.getJSONObject(0).getString("address"))
                            .put("endarea", ps.getJSONObject(ps.length() - 1).getString("address")));
                }
                r.put("total", mine.size()).put("orders", rows);
                break;
            case "user/monthordernum":
            case "user/monthamount":
                String month = time(System.currentTimeMillis()).substring(0, 7);
                int num = 0;
                double amount = 0;
                id = driver(p).getInt("id");
                for (JSONObject t : list(orders)) {
                    if (t.optInt("driverid") == id && t.getInt("statusid") == 4
                            && t.optString("datefinished").startsWith(month)) {
                        num++;
                        amount += t.getDouble("confirmprice");
                    }
                }
                r.put("num", num).put("amount", amount);
                break;
            case "user/amount":
                r.put("amount", driver(p).getDouble("balance"));
                break;
            case "user/info":
                d = driver(p);
                r.put("driver", copy(d, "id", "truename", "mobile", "adddate", "issuedate").put("carmodename", carName(d.getInt("carmode"))));
                break;
            case "user/myinfo":
                d = driver(p);
                JSONObject city = find(cities, "id", d.getInt("cityid"));
                r.put("driver", copy(d, "id", "truename", "mobile", "introducer", "carmode", "licenseplate")
                        .put("agentid", d.getInt("cityid")).put("agentname", city == null ? "" : city.getString("name"))
                        .put("carmodename", carName(d.getInt("carmode"))));
                break;
            case "user/loginpre":
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(s(p, "phone"), code);
                log.accept("SMS to " + s(p, "phone") + ": validation code " + code);
                break;
            case "user/resetpwd":
                checkCode(p);
                d = find(drivers, "mobile", s(p, "phone"));
                if (d == null) throw new Fail("手机号未注册");
                d.put("password", s(p, "password2"));
                break;
            case "user/registerstep1":
                checkCode(p);
                d = find(drivers, "mobile", s(p, "phone"));
                if (d == null) {
                    d = new JSONObject().put("id", 1 + max(drivers, "id")).put("mobile", s(p, "phone")).put("password", s(p, "password"))
                            .put("introducer", s(p, "introducer")).put("loginstate", 2).put("truename", "").put("cityid", 0).put("carmode", 0)
                            .put("licenseplate", "").put("adddate", time(System.currentTimeMillis()).substring(0, 10)).put("issuedate", "")
                            .put("jobno", "").put("balance", 0).put("listening", false).put("longitude", 0).put("latitude", 0);
                    drivers.put(d);
                }
                r.put("driverid", d.getInt("id")).put("loginstate", d.getInt("loginstate"));
                if (d.getInt("loginstate") == 3 || d.getInt("loginstate") == 4) {
                    city = find(cities, "id", d.getInt("cityid"));
                    r.put("step2", copy(d, "truename", "introducer", "licenseplate").put("carmode", "" + d.getInt("carmode"))
                            .put("verify", false).put("submitted", true).put("agentid", d.getInt("cityid"))
                            .put("carmodename", carName(d.getInt("carmode"))).put("agentname", city == null ? "" : city.getString("name")));
                }
                break;
            case "user/registerstep2":
                d = driver(p);
                if (price(find(cities, "id", integer(p, "cityid")), integer(p, "carmode"), false) == null) throw new Fail("该城市没有此车型");
                d.put("cityid", integer(p, "cityid")).put("truename", s(p, "truename")).put("carmode", integer(p, "carmode"))
                        .put("licenseplate", s(p, "licenseplate")).put("loginstate", 4);
                break;
            case "user/registercar":
                d = driver(p);
                if (find(seed.getJSONArray("cartypes"), "id", integer(p, "carmode")) == null) throw new Fail("车型不存在");
                d.put("carmode", integer(p, "carmode")).put("licenseplate", s(p, "licenseplate"));
                break;
            case "city/list":
                rows = new JSONArray();
                for (JSONObject c : list(cities)) rows.put(copy(c, "id", "name"));
                r.put("rows", rows);
                break;
            case "car/list":
                city = find(cities, "id", integer(p, "city"));
                if (city == null) throw new Fail("城市不存在");
                rows = new JSONArray();
                for (JSONObject t : list(city.getJSONArray("prices"))) {
                    rows.put(new JSONObject().put("id", "" + t.getInt("cartype")).put("name", carName(t.getInt("cartype"))));
                }
                r.put("rows", rows);
                break;
            case "city/price":
                city = null;
                for (JSONObject c : list(cities)) {
                    if (city == null || km(c, p) < km(city, p)) city = c;
                }
                r.put("prices", prices(price(city, driver(p).getInt("carmode"), true)));
                break;
            case "order/price":
                JSONObject price = null;
                for (JSONObject c : list(cities)) {
                    if (price == null) price = find(c.getJSONArray("prices"), "id", integer(p, "priceid"));
                }
                if (price == null) throw new Fail("价格不存在");
                r.put("prices", prices(price));
                break;
            case "driver/idle":
                List<JSONObject> near = new ArrayList<>();
                for (JSONObject t : list(drivers)) {
                    if (t.optBoolean("listening") && km(t, p) <= NEAR_KM) near.add(t);
                }
                near.sort((a, b) -> Double.compare(km(a, p), km(b, p)));
                rows = new JSONArray();
                for (JSONObject t : near) {
                    rows.put(copy(t, "truename", "longitude", "latitude", "mobile", "issuedate", "jobno").put("id", "" + t.getInt("id"))
                            .put("updatetime", t.optString("updatetime")).put("distance", Math.round(km(t, p) * 1000) / 1000.0));
                }
                r.put("drivers", rows);
                break;
            case "user/positions":
            case "user/availables":
                int driverId = driver(p).getInt("id");
                rows = new JSONArray();
                for (JSONObject t : list(call.endsWith("positions") ? positions : availables)) {
                    if (t.getInt("driverid") != driverId) continue;
                    JSONObject row = copy(find(positions, "positionid", t.getInt("positionid")), "title", "longitude", "latitude", "description");
                    if (t.has("id")) { // an available position is listed and deleted by its own id
                        row.put("positionid", t.getInt("id")).put("datestart", t.get("datestart")).put("dateend", t.get("dateend"));
                    } else {
                        row.put("positionid", t.getInt("positionid"));
                    }
                    rows.put(row);
                }
                r.put("positions", rows);
                break;
            case "user/saveposition":
                driverId = driver(p).getInt("id");
                JSONObject pos = find(positions, "positionid", integer(p, "posiotionid"));
                if (pos == null || pos.getInt("driverid") != driverId) {
                    pos = new JSONObject().put("driverid", driverId).put("positionid", 1 + max(positions, "positionid")).put("title", s(p, "title"))
                            .put("longitude", dbl(p, "longitude")).put("latitude", dbl(p, "latitude")).put("description", s(p, "description"));
                    positions.put(pos);
                }
                JSONObject available = new JSONObject().put("driverid", driverId).put("id", 1 + max(availables, "id"))
                        .put("positionid", pos.getInt("positionid")).put("datestart", s(p, "datedesc") + " " + s(p, "timestart"))
                        .put("dateend", s(p, "datedesc") + " " + s(p, "timeend"));
                availables.put(available);
                r.put("id", available.getInt("id")).put("positionid", pos.getInt("positionid"));
                break;
            case "user/deleteposition":
                driverId = driver(p).getInt("id");
                for (int i = 0; i < availables.length(); i++) {
                    JSONObject t = availables.getJSONObject(i);
                    if (t.getInt("driverid") == driverId && t.getInt("id") == integer(p, "id")) {
                        availables.remove(i);
                        return r;
                    }
                }
                throw new Fail("地址不存在");
            case "coupon/list":
                driverId = driver(p).getInt("id");
                rows = new JSONArray();
                for (JSONObject t : list(coupons)) {
                    if (t.getInt("driverid") == driverId) rows.put(copy(t, "title", "datebegin", "dateend", "datecreated", "datelastused", "amount0", "amountleft"));
                }
                r.put("rows", rows);
                break;
            case "app/version":
                JSONObject app = seed.getJSONObject("app");
                String url = System.getProperty("expressapi.app.url", app.getString("url"));
                r.put("appversion", Integer.parseInt(System.getProperty("expressapi.app.version", "" + app.getInt("appversion"))))
                        .put("str_version", System.getProperty("expressapi.app.versionname", app.getString("str_version")))
                        .put("url", url.isEmpty() ? base + "/download/driver.apk" : url)
                        .put("is_force", Integer.parseInt(System.getProperty("expressapi.app.force", "" + app.getInt("is_force"))))
                        .put("update_desc", app.getString("update_desc"));
                break;
            case "app/now":
                r.put("now", time(System.currentTimeMillis()));
                break;
            case "image/upload":
                driverId = driver(p).getInt("id");
                if (file == null || s(p, "imagetype").isEmpty()) throw new Fail("没有图片");
                images.put(driverId + "/" + s(p, "imagetype"), file);
                break;
            case "image/download":
                d = driver(p);
                byte[] image = images.get(d.getInt("id") + "/" + s(p, "imagetype"));
                return d.getString("password").equals(s(p, "password")) ? image : null;
            default:
                return null;
        }
        return r;
    }

    // --- lookups ---

    private JSONObject driver(Map<String, String> p) throws JSONException {
        JSONObject d = find(drivers, "id", integer(p, "driverid"));
        if (d == null) throw new Fail("司机不存在");
        return d;
    }

    private JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject o = find(orders, "id", integer(p, "orderid"));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private JSONObject status(JSONObject o, int statusid) throws JSONException {
        return o.put("statusid", statusid).put("statusname", seed.getJSONObject("statuses").getString("" + statusid));
    }

    /** The driver's own order, whose status must be one of allowed; moved to status to (-1: kept). */
    private JSONObject step(Map<String, String> p, String allowed, int to) throws JSONException {
        JSONObject o = order(p);
        if (o.optInt("driverid") != driver(p).getInt("id")) throw new Fail("不是您的订单");
        if (!allowed.contains("" + o.getInt("statusid"))) throw new Fail("订单当前状态为" + o.getString("statusname") + "，不能执行此操作");
        return to >= 0 ? status(o, to) : o;
    }

    private JSONObject openOrder(int driverId) throws JSONException {
        for (JSONObject o : list(orders)) {
            if (o.optInt("driverid") == driverId && OPEN.contains("" + o.getInt("statusid"))) return o;
        }
        return null;
    }

    private int waitSeconds(JSONObject o) {
        long start = o.optLong("waitstart", 0);
        return o.optInt("waitseconds") + (start > 0 ? (int) ((System.currentTimeMillis() - start) / 1000) : 0);
    }

    private void checkCode(Map<String, String> p) {
        if (!s(p, "ran").equals(codes.get(s(p, "phone")))) throw new Fail("验证码错误");
        codes.remove(s(p, "phone"));
    }

    private String carName(int carmode) throws JSONException {
        JSONObject t = find(seed.getJSONArray("cartypes"), "id", carmode);
        return t == null ? "" : t.getString("name");
    }

    /** The city's price for the car type, or (orFirst) its first price. */
    private static JSONObject price(JSONObject city, int cartype, boolean orFirst) throws JSONException {
        if (city == null) return null;
        JSONObject price = find(city.getJSONArray("prices"), "cartype", cartype);
        return price == null && orFirst ? city.getJSONArray("prices").getJSONObject(0) : price;
    }

    private JSONObject prices(JSONObject price) throws JSONException {
        return copy(price, "startkm", "startprice", "price", "priceunit", "freewaittime", "waitprice", "waitunit")
                .put("name", carName(price.getInt("cartype")));
    }

    // --- helpers ---

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject find(JSONArray a, String key, Object value) throws JSONException {
        for (JSONObject o : list(a)) {
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private static int max(JSONArray a, String key) throws JSONException {
        int max = 0;
        for (JSONObject o : list(a)) max = Math.max(max, o.getInt(key));
        return max;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String k : keys) to.put(k, from.get(k));
        return to;
    }

    /** Stores the sent position on the given driver or order. */
    private JSONObject at(JSONObject o, Map<String, String> p) throws JSONException {
        return o.put("longitude", dbl(p, "longitude")).put("latitude", dbl(p, "latitude"));
    }

    /** Great-circle distance in km between o's position and the sent one. */
    private double km(JSONObject o, Map<String, String> p) {
        double la1 = Math.toRadians(o.optDouble("latitude")), la2 = Math.toRadians(dbl(p, "latitude"));
        double dl = Math.toRadians(dbl(p, "longitude") - o.optDouble("longitude"));
        return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail("缺少参数" + key);
        return v;
    }

    private static int integer(Map<String, String> p, String key) {
        return (int) dbl(p, key);
    }

    private static double dbl(Map<String, String> p, String key) {
        return Double.parseDouble(s(p, key).replace(',', '.'));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
