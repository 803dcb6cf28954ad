/*
 * Sends GET, form-encoded POST and multipart POST requests through HttpURLConnection and turns
 * each JSON reply into an HttpResponseMessage; one more POST decodes its reply into a Bitmap
 * instead. Every request URL passes through targetURL, so a set express.api.base property
 * redirects all calls to another host, and the GET methods first append their parameters with
 * makeURL. The JSON methods follow one pattern: check inputs, open and configure the connection,
 * write any body after connect, read the reply line by line only on HTTP 200, then require
 * top-level success and message fields. Caught URL, I/O and JSON errors come back as an
 * HttpResponseMessage with success false and the exception text as message, and finally
 * disconnects the connection on every exit.
 */
package com.garmevan.express.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garmevan.express.bean.HttpResponseMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP服务请求工具类
 */
public class JsonServiceClient {

    /**
     * 编码
     */
    private static String CharacterType = "UTF-8";

    /**
     * The URL to open: with the system property express.api.base set (e.g. http://127.0.0.1:8080),
     * its value replaces the URL's scheme://host[:port], for http and https alike.
     */
    private static URL targetURL(String url) throws MalformedURLException {
        // An unset or empty property leaves the URL untouched, so requests go to the host the
        // caller passed.
        String base = System.getProperty("express.api.base");
        // The caller URL is parsed first, so a malformed one throws MalformedURLException even
        // when a base is set; every caller catches that as a failure.
        URL own = new URL(url);
        return base == null || base.isEmpty() ? own : new URL(base + own.getFile());
    }

    /**
     * HTTP GET参数
     *
     * @param params 参数
     * @return URL字符串
     */
    private static String makeURL(String originURL, Map<String, Object> params) {
        // Stays null if encoding fails, and null is then what the method returns.
        String url = null;

        // A null map returns the URL unchanged; an empty map still passes through and leaves a
        // bare trailing '?', so /list becomes /list?.
        if (params != null) {

            StringBuilder urlString = new StringBuilder(originURL);

            // The separator is added only when the URL has no query yet, so /list?t=2 with {a=1}
            // is extended to /list?t=2&a=1.
            if (urlString.indexOf("?") < 0)
                urlString.append('?');

            try {
                // Every pair is written with a leading '&', in the map's iteration order, and the
                // replace after the loop removes the one right after a fresh '?': /list with {a=1,
                // b=x y} builds /list?&a=1&b=x+y and ends as /list?a=1&b=x+y.
                for (String name : params.keySet()) {
                    urlString.append('&');
                    urlString.append(URLEncoder.encode(name,
                            CharacterType));
                    urlString.append('=');
                    // String.valueOf turns a null value into the text null instead of failing;
                    // URLEncoder escapes spaces as '+' and reserved characters such as '&', '='
                    // and '?', so a value cannot split the query.
                    urlString.append(URLEncoder.encode(
                            String.valueOf(params.get(name)),
                            CharacterType));
                }

                // foo=1&bar=2&bop=3
                url = urlString.toString().replace("?&", "?");
            }catch (UnsupportedEncodingException ex){
                // UTF-8 is supported on every Java platform, so this branch is not expected to
                // run; if it did, url would remain null.
                ex.printStackTrace();
            }
        } else {
            url = originURL;
        }

        return url;
    }

    /**
     * HTTP GET方式访问远程服务
     *
     * @param url URL
     * @return HttpResponseMessage
     */
    public static HttpResponseMessage httpGetRequest(String url, Map<String, Object> params) {

        HttpResponseMessage httpResponseMessage = new HttpResponseMessage();
        // A null or empty URL fails before any connection is opened.
        if (url == null || url.length() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("URL为空");
            return  httpResponseMessage;
        }

        // Declared outside try so finally can disconnect it, also after the early return for an
        // empty body.
        HttpURLConnection connection = null;
        StringBuilder strBuilder = new StringBuilder("");
        try {
            // Parameters are appended before targetURL runs, so a base override keeps the query
            // string.
            URL requestURL = targetURL(makeURL(url, params));
            connection = (HttpURLConnection) requestURL.openConnection();

            connection.setDoOutput(false);
            connection.setDoInput(true);
            // No body is sent and the default GET method is kept; both timeouts are in
            // milliseconds, 20 seconds each.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);

            connection.connect();

            // Only a 200 reply is read; any other status leaves strBuilder empty, so the caller
            // gets the empty-content failure below rather than the status code.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Without an explicit charset the reader decodes with the platform default, which
                // is UTF-8 on Android.
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = "";

                // readLine strips line terminators, so lines are re-joined with a single newline
                // each; JSON parsing does not depend on them.
                while ((inputLine = bufferedReader.readLine()) != null) {

                    strBuilder.append(inputLine);
                    strBuilder.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();
            }

            String jsonString = strBuilder.toString();
            // Reached both for a non-200 status and for a 200 with an empty body.
            if (jsonString == null || jsonString.length() <= 0){
                httpResponseMessage.setSuccess(false);
                httpResponseMessage.setMessage("无任何HTTP响应内容");
                return  httpResponseMessage;
            }

            // The body must be one JSON object; an array or plain text throws JSONException and
            // ends in the failure handler.
            JSONObject jsonObject = new JSONObject(jsonString);
            // getBoolean and getString throw when success or message is missing; success may
            // already be set when message fails, but the JSONException handler then forces it back
            // to false.
            httpResponseMessage.setSuccess(jsonObject.getBoolean("success"));
            httpResponseMessage.setMessage(jsonObject.getString("message"));
            // The whole object, success and message included, is kept so callers can read their
            // own fields from it.
            httpResponseMessage.setEntity(jsonObject);

        } catch (MalformedURLException ex) {
            // All three handlers do the same: print, log under the class tag and return a failure
            // carrying the exception text.
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }finally {
            // Runs on every exit, including the returns inside try, and releases the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResponseMessage;
    }

    /**
     * HTTP GET方式访问远程服务
     *
     * @param url URL
     * @return HttpResponseMessage
     */
    public static HttpResponseMessage httpGetRequest(String url, Map<String, Object> headers, Map<String, Object> params) {

        // Same flow as the two-argument GET; the only addition is the caller's request headers.
        HttpResponseMessage httpResponseMessage = new HttpResponseMessage();
        if (url == null || url.length() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("URL为空");
            return  httpResponseMessage;
        }

        HttpURLConnection connection = null;
        StringBuilder strBuilder = new StringBuilder("");
        try {
            URL requestURL = targetURL(makeURL(url, params));
            connection = (HttpURLConnection) requestURL.openConnection();

            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);

            // Headers have to be set before connect, since HttpURLConnection rejects request
            // property changes once connected; a null map skips them.
            if (headers != null) {
                for (String name : headers.keySet()) {
                    // Each value must be non-null because toString is called on it, and the
                    // resulting NullPointerException is not among the caught types; a repeated
                    // name replaces the value set earlier on this connection.
                    connection.setRequestProperty(name, headers.get(name).toString());
                }
            }

            connection.connect();

            // As above, a non-200 status falls through to the empty-content failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = "";

                while ((inputLine = bufferedReader.readLine()) != null) {

                    strBuilder.append(inputLine);
                    strBuilder.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();
            }

            String jsonString = strBuilder.toString();
            if (jsonString == null || jsonString.length() <= 0){
                httpResponseMessage.setSuccess(false);
                httpResponseMessage.setMessage("无任何HTTP响应内容");
                return  httpResponseMessage;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            httpResponseMessage.setSuccess(jsonObject.getBoolean("success"));
            httpResponseMessage.setMessage(jsonObject.getString("message"));
            httpResponseMessage.setEntity(jsonObject);

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResponseMessage;
    }

    /**
     * HTTP Post发送消息
     *
     * @param url 路径
     * @param params 参数
     * @return HttpResponseMessage
     */
    public static HttpResponseMessage httpPostRequest(String url, Map<String, Object> params) {

        HttpResponseMessage httpResponseMessage = new HttpResponseMessage();
        if (url == null || url.length() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("URL为空");
            return  httpResponseMessage;
        }

        // A POST without parameters is refused here, so the body built below always holds at least
        // one pair.
        if (params == null || params.size() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("没有POST参数");
            return  httpResponseMessage;
        }

        HttpURLConnection connection = null;
        String data = "";
        StringBuilder strBuilder = new StringBuilder("");
        try {

            // Only the value is URL-encoded, the name is written as given; a null value throws
            // NullPointerException, which none of the handlers catch.
            for (String name : params.keySet()) {

                data += name + "="
                        + URLEncoder.encode(params.get(name).toString(), CharacterType)
                        + "&";
            }
            // Drops the trailing '&': {a=1, b=x y} builds a=1&b=x+y& and ends as a=1&b=x+y. The
            // non-empty check above keeps length-1 from going negative.
            data = data.substring(0, data.length()-1);

            // Parameters travel in the body, so the URL is used as given apart from the base
            // override.
            URL requestURL = targetURL(url);
            connection = (HttpURLConnection) requestURL.openConnection();

            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            // Set before connect, like every request property on this connection.
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // The body is written only after connect, through getOutputStream; closing that stream
            // completes the body before the status is read.
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            // getBytes uses the platform default charset; the encoded values are already ASCII, so
            // only non-ASCII names depend on it.
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();

            // Kept in a variable because the else branch reports it.
            int responseCode = connection.getResponseCode();
            if (responseCode  == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = "";

                while ((inputLine = bufferedReader.readLine()) != null) {

                    strBuilder.append(inputLine);
                    strBuilder.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();

                // Inside the 200 branch, so this check only catches a 200 with no body.
                String jsonString = strBuilder.toString();
                if (jsonString == null || jsonString.length() <= 0){
                    httpResponseMessage.setSuccess(false);
                    httpResponseMessage.setMessage("Post无任何HTTP响应内容");
                    return  httpResponseMessage;
                }

                JSONObject jsonObject = new JSONObject(jsonString);
                httpResponseMessage.setSuccess(jsonObject.getBoolean("success"));
                httpResponseMessage.setMessage(jsonObject.getString("message"));
                httpResponseMessage.setEntity(jsonObject);

            }else {
                // Unlike the GET methods, a non-200 status is reported with its code and reason
                // phrase joined without a space, e.g. 404 with Not Found gives ResponseCode:404Not
                // Found.
                httpResponseMessage.setSuccess(false);
                httpResponseMessage.setMessage("ResponseCode:" + responseCode + connection.getResponseMessage());
            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResponseMessage;
    }

    /**
     * HTTP Post发送消息
     *
     * @param url  路径
     * @param headers HTTP Header属性
     * @param params   参数
     * @return HttpResponseMessage
     */
    public static HttpResponseMessage httpPostRequest(String url, Map<String, Object> headers, Map<String, Object> params) {

        // Same checks and form body as the two-argument POST, plus caller headers.
        HttpResponseMessage httpResponseMessage = new HttpResponseMessage();
        if (url == null || url.length() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("URL为空");
            return  httpResponseMessage;
        }

        if (params == null || params.size() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("没有POST参数");
            return  httpResponseMessage;
        }

        HttpURLConnection connection = null;
        String data = "";
        StringBuilder strBuilder = new StringBuilder("");
        try {

            for (String name : params.keySet()) {

                data += name + "="
                        + URLEncoder.encode(params.get(name).toString(), CharacterType)
                        + "&";
            }
            data = data.substring(0, data.length()-1);

            URL requestURL = targetURL(url);
            connection = (HttpURLConnection) requestURL.openConnection();

            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);

            // Applied after the defaults, so a caller header named Content-Type or Connection
            // replaces them.
            if (headers != null) {
                for (String name : headers.keySet()) {
                    connection.setRequestProperty(name, headers.get(name).toString());
                }
            }

            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();

            // There is no else branch, so a non-200 status returns the object in the state it had
            // when constructed.
            if (connection.getResponseCode()  == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = "";

                while ((inputLine = bufferedReader.readLine()) != null) {

                    strBuilder.append(inputLine);
                    strBuilder.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();

                String jsonString = strBuilder.toString();
                if (jsonString == null || jsonString.length() <= 0){
                    httpResponseMessage.setSuccess(false);
                    httpResponseMessage.setMessage("Post无任何HTTP响应内容");
                    return  httpResponseMessage;
                }

                JSONObject jsonObject = new JSONObject(jsonString);
                httpResponseMessage.setSuccess(jsonObject.getBoolean("success"));
                httpResponseMessage.setMessage(jsonObject.getString("message"));
                httpResponseMessage.setEntity(jsonObject);

            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResponseMessage;
    }

    /**
     * HTTP Post发送带图片的数据
     *
     * @param url  路径
     * @param imageURI  图片在手机里的路径
     * @param params   参数
     * @return HttpResponseMessage
     */
    public static HttpResponseMessage httpPostImageAndTextRequest(String url, String imageURI,Map<String, Object> params) {

        HttpResponseMessage httpResponseMessage = new HttpResponseMessage();
        if (url == null || url.length() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("URL为空");
            return  httpResponseMessage;
        }

        if (params == null || params.size() <= 0){
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage("没有POST参数");
            return  httpResponseMessage;
        }

        // A fresh UUID per request makes it unlikely the boundary appears inside a text value or
        // the image bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FORM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";
        HttpURLConnection connection = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {

            URL requestURL = targetURL(url);
            connection = (HttpURLConnection) requestURL.openConnection();

            connection.setDoInput(true);//允许输入流
            connection.setDoOutput(true);//允许输出流
            connection.setUseCaches(false);//不允许使用缓存
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Charsert", CharacterType);
            connection.setRequestMethod("POST");
            // The boundary named here must match the one written before each part and in the
            // closing line.
            connection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + ";boundary=" + BOUNDARY);
            // The read timeout is 50 seconds here against 20 in the form POSTs.
            connection.setReadTimeout(50000);
            connection.setConnectTimeout(20000);

            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            // All text parts are assembled in memory and written in one call, before the file
            // part.
            StringBuilder dataString = new StringBuilder();
            // 传文本的数据
            for (String key : params.keySet()) {
                // Concatenating with an empty string turns a null value into the text null, so
                // text parts do not throw on null values.
                String value = params.get(key) + "";
                // Each part is the boundary with a leading --, its header lines each ending in
                // CRLF, an empty line, the value and a CRLF; key id with value 7 gives the
                // boundary line, a form-data line naming id, the type and encoding lines, a blank
                // line and 7.
                dataString.append(PREFIX);
                dataString.append(BOUNDARY);
                dataString.append(LINEND);
                dataString.append("Content-Disposition: form-data; name=\""
                        + key + "\"" + LINEND);
                dataString.append("Content-Type: text/plain; charset="
                        + CHARSET + LINEND);
                dataString.append("Content-Transfer-Encoding: 8bit" + LINEND);
                dataString.append(LINEND);// 参数头设置完以后需要两个换行，然后才是参数内容
                dataString.append(value);
                dataString.append(LINEND);
            }
            // getBytes uses the platform default charset while the parts declare UTF-8; on Android
            // the two are the same.
            dataOutputStream.write(dataString.toString().getBytes());

            // imageURI is taken as a file-system path, and only its last segment is sent as the
            // filename.
            File file = new File(imageURI);
            // 传图片的数据
            StringBuilder imageBuilder = new StringBuilder();
            imageBuilder.append(PREFIX);
            imageBuilder.append(BOUNDARY);
            imageBuilder.append(LINEND);
            // The form field name of the image part is fixed to file.
            imageBuilder
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"" + LINEND);
            imageBuilder.append("Content-Type: application/octet-stream; charset="
                    + CHARSET + LINEND);
            imageBuilder.append(LINEND);
            dataOutputStream.write(imageBuilder.toString().getBytes());
            // A missing or unreadable file throws FileNotFoundException, an IOException, after the
            // text parts but before any image bytes, and the method returns a failure with its
            // message.
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            try {
                // Copies in chunks of 1024 bytes; the inner finally closes the file even if a
                // write to the connection fails.
                while ((len = is.read(bytes)) != -1) {
                    dataOutputStream.write(bytes, 0, len);
                }
            } finally {
                is.close();
            }

            // A CRLF ends the file part before the closing delimiter.
            dataOutputStream.write(LINEND.getBytes());

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            // The closing delimiter is the boundary with -- on both sides, marking that no parts
            // follow.
            dataOutputStream.write(end_data);
            dataOutputStream.flush();
            // Closing the DataOutputStream also closes the connection stream it wraps.
            dataOutputStream.close();

            outputStream.flush();
            outputStream.close();

            // As in the header POST, a non-200 reply leaves the object as constructed.
            if (connection.getResponseCode()  == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = "";

                while ((inputLine = bufferedReader.readLine()) != null) {

                    stringBuffer.append(inputLine);
                    stringBuffer.append("\n");
                }

                bufferedReader.close();
                inputStreamReader.close();

                String jsonString = stringBuffer.toString();
                if (jsonString == null || jsonString.length() <= 0){
                    httpResponseMessage.setSuccess(false);
                    httpResponseMessage.setMessage("Post无任何HTTP响应内容");
                    return  httpResponseMessage;
                }

                JSONObject jsonObject = new JSONObject(jsonString);
                httpResponseMessage.setSuccess(jsonObject.getBoolean("success"));
                httpResponseMessage.setMessage(jsonObject.getString("message"));
                httpResponseMessage.setEntity(jsonObject);

            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("JsonServiceClient", ex.getMessage());
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }catch (Exception ex) {
            // This broad handler also turns runtime errors, such as a null imageURI reaching new
            // File, into a failure, but without the Log.e line.
            ex.printStackTrace();
            httpResponseMessage.setSuccess(false);
            httpResponseMessage.setMessage(ex.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResponseMessage;
    }

    /**
     * HTTP Post方式下载图片
     *
     * @param url  路径
     * @param params   参数
     * @return Bitmap
     */
    public static Bitmap httpDownloadImage(String url, Map<String, Object> params) {

        Bitmap bitmap = null;
        if (url == null || url.length() <= 0){
            // Returns null rather than a failure object, so callers get the same result for an
            // empty URL as for a failed download.
            return bitmap;
        }

        String data = "";
        // Without parameters no request is made at all and null is returned.
        if (params != null && params.size() > 0){

            HttpURLConnection connection = null;
            try{
                for (String name : params.keySet()) {

                    // The body is built exactly as in httpPostRequest; a null value throws
                    // NullPointerException, which is not caught here.
                    data += name + "="
                            + URLEncoder.encode(params.get(name).toString(), CharacterType)
                            + "&";
                }

                data = data.substring(0, data.length()-1);
                URL requestURL = targetURL(url);

                connection = (HttpURLConnection) requestURL.openConnection();

                // Allows 50 seconds for reading the image data.
                connection.setReadTimeout(50000);
                connection.setConnectTimeout(20000);
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);

                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data.getBytes());
                outputStream.flush();
                outputStream.close();

                // Only 404 is tested; other error statuses make getInputStream throw an
                // IOException, caught below, so those end as null too.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    InputStream is = connection.getInputStream();
                    // decodeStream returns null when the bytes are not an image, so a 200 reply
                    // carrying text also yields null.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } else{
                    bitmap = null;
                }
            } catch (MalformedURLException ex) {
                // MalformedURLException is an IOException; both handlers only print the trace and
                // leave the result null.
                ex.printStackTrace();
                bitmap = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                bitmap = null;
            }finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return bitmap;
    }
}
