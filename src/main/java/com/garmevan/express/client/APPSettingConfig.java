/*
 * Holds the shared string constants the client classes use: speech model and license file names,
 * keys for values stored through DBAdapter, a date-time pattern, dotted action names and image
 * file names. The settings keys tie the classes together. CurrentDriverInformation,
 * CurrentDriverPrices and CurrentOrder each save and read their fields under these keys. Changing
 * a key's text leaves values already stored under the old text out of reach.
 */
package com.garmevan.express.client;

public class APPSettingConfig {
    public static final String TTS_DIR_NAME = "GarmevanTTS";
    /**
     * One of only two non-final fields here, along with BaiduMap_APIKey. It starts empty, so any
     * code that builds file paths from it must run after it has been assigned.
     */
    public static String TTSDirPath = "";
    public static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    public static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    public static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    public static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    public static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    public static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    public static final String LICENSE_FILE_NAME = "temp_license";
    public static final String TTSAPPID = "YOUR_TTS_APP_ID";
    public static final String TTSAPIKEY = "YOUR_TTS_API_KEY";
    public static final String TTSSECRETKEY = "YOUR_TTS_SECRET_KEY";
    /**
     * Also non-final and empty at class load, so it has to be assigned at runtime before anything
     * reads it.
     */
    public static String BaiduMap_APIKey = "";
    /**
     * Many of the keys from here down are passed to DBAdapter.selectAPPSetting and saveAPPSetting.
     * CurrentDriverInformation uses the driver and login keys, CurrentDriverPrices the price and
     * wait keys, and CurrentOrder uses ORDERWAITTIME, FINISHEDPATH, RUNDISTANCE and ORDERDETAIL.
     */
    public static final String DRIVERID = "DriverID";
    public static final String LOGINUSERNAME = "UserName";
    public static final String LOGINPASSWORD = "Password";
    public static final String LASTLOGINTIME = "LastLoginTime";
    /**
     * CurrentDriverInformation uses this pattern both to write LASTLOGINTIME and to parse it back.
     * If it changes, times stored earlier fail to parse, and lastLoginTime is then left null.
     */
    public static final String DATETIMEFORMATE = "yyyy-MM-dd HH:mm:ss";
    public static final String DRIVERNAME = "DriverName";
    public static final String DRIVERMOBILE = "Mobile";
    public static final String ADDDATE = "AddDate";
    public static final String ISSUEDATE = "IssueDate";
    public static final String EXCEEDPRICE = "ExceedPrice";
    public static final String STARTKM = "StartKM";
    public static final String STARTPRICE = "StartPrice";
    public static final String PRICEUNIT = "PriceUnit";
    public static final String FREEWAITTIME = "FreeWaitTime";
    public static final String WAITPRICE = "WaitPrice";
    public static final String WAITUNIT = "WaitUnit";
    public static final String ORDERWAITTIME = "OrderWaitTime";
    public static final String FINISHEDPATH = "FinishedPath";
    public static final String RUNDISTANCE = "RunDistance";
    public static final String ORDERDETAIL = "OrderDetail";
    public static final String SHAREAPPSETTING = "ShareAppSetting";
    public static final String ISFIRSTRUN = "IsFirstRun";


    public static final String CURRENTCITY = "CurrentCity";
    public static final String DEVICEID = "DeviceID";
    public static final String CARMODELNAME = "CarModelName";


    /**
     * Unlike the settings keys above, these action values carry the application package as a
     * prefix.
     */
    public static final String ASSIGNEDORDER = "com.garmevan.express.bondiexpressdriver.assignedoder";

    public static final String CANCELORDER = "com.garmevan.express.bondiexpressdriver.cancelorder";

    public static final String GETREALTIMEORDER = "com.garmevan.express.bondiexpressdriver.getrealtimeorder";


    public static final String GETYUYUEORDER = "com.garmevan.express.bondiexpressdriver.getyuyueorder";

    public static final String YUYUEORDERREMIND = "com.garmevan.express.bondiexpressdriver.yuyueorderremind";


    public static final String LOCATIONCHANGED = "com.garmevan.express.bondiexpressdriver.locationchanged";

    public static final String NOTICE = "com.garmevan.express.bondiexpressdriver.notice";


    public static final String APPVERSION = "AppVersion";

    public static final String IMG_P1 = "p1.jpg";
    public static final String IMG_P2 = "p2.jpg";
    public static final String IMG_P3 = "p3.jpg";
    public static final String IMG_P4 = "p4.jpg";
    public static final String IMG_P5 = "p5.jpg";
    public static final String IMG_P6 = "p6.jpg";

}
