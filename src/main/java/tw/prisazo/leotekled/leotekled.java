package tw.prisazo.leotekled;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tw.prisazo.leotekled.analyzer.TextRecognitionActivity;

/**
 * The activity also implements SensorEventListener, but its own two callbacks are empty; the
 * orientation readings that matter go to acc_listener.
 */
public class leotekled extends Activity implements SensorEventListener {

    private LocationManager mLocationManager;
    /**
     * Shared static formatter for the timestamp that SaveNote writes as the second line of every
     * note; SimpleDateFormat is not thread-safe, so it belongs on the UI thread only.
     */
    public final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss");
    /**
     * Gives year-month-day, underscore, hour-minute-second stamps. ChkReg and AskAuthorizing keep
     * only the first eight characters as a day key, SaveZip puts the full stamp into zip names,
     * and showURL appends it to image links.
     */
    public final static SimpleDateFormat Zip_DATE_TIME = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public String format; // scan format
    public int map_type = 0;  // 0=google / 1=Baidu
    /**
     * Name of the single preferences file behind every persisted value here. The constant
     * Valid_Date and the literal "ValidDate" are the same key, as are Valid_1st and "Valid1st", so
     * both spellings reach one entry.
     */
    public static final String SETTING_PREF = "SETTING_LedLight";
    /**
     * Intent action of an external barcode scanner; scanQR launches it with request code 11 and
     * btnTAG with 12, and onActivityResult reads the SCAN_RESULT extra from the reply.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String WATT = "Watt";
    public static final String ENGR = "Engr";
    public static final String USER = "User";
    public static final String PHONEX = "Phone";
    public static final String PIDX = "PIDX";
    public static final String LAMPSN = "LampSN";
    public static final String XDB = "XDB";
    public static final String HOST = "HOST";
    public static final String SN = "Sn";
    public static final String Valid_Date = "ValidDate";
    public static final String Valid_1st = "Valid1st";
    public static final String LATX = "LatX";
    public static final String LONX = "LonX";
    public static final String VALID_CNT = "Valid_Cnt";
    public static final String LINENUMBER = "lineNumber";
    /**
     * Re-fetched with getSharedPreferences right before almost every write, so its value between
     * uses does not matter.
     */
    public SharedPreferences settings;
    public String contents = "";
    String PID = "LeotekLED";
    String xDBname = "ledlight";
    String ValidDate = "";
    String Valid1stDate = "";
    int Valid1st = 0;
    /**
     * Credits granted by a successful registration. ChkReg spends one whenever the app starts on a
     * day other than the stored ValidDate, and when the count reaches 0 it asks the server again;
     * with 7, the seventh new day triggers a request.
     */
    int Valid1stSet =7;        //authorizingCount
    String CopyDate = "";
    String imei = "";
    String myMAC = "";
    String myID = "";
    String User = "";
    String Watt = "100";
    String Engr = "Jordan";
    String LampSN = "070";
    String EngrX = "";
    String xDate = "";
    String zipPath = "";
    String bkPath = "";
    String jpgPath = "";
    String jpgRelPath = "";
    String txtFile = "";
    String tmpGPS = "";
    String lineNumber = "";
    /**
     * Set to 0 before each queued upload, to 1 by Ftp_Upload after a file has been sent and
     * deleted, and to 2 when btnCamera01 goes back to the map.
     */
    public int yesCMD = 0;    //同意傳檔
    char A1;               // TW97 base
    String strSN = "B6733BA4401";
    String strLatLon = "";
    String strAddr = "";
    /**
     * Base name shared by the current job's files: the note is GPS_SN + ".txt" and each photo is
     * GPS_SN + "-" + slot + ".jpg" in jpgPath. btnCamera04 takes it from strSN, and ReadNote takes
     * it from the note's file name.
     */
    String GPS_SN; //for Pole NO
    String GPS_Addr = "";
    String GPS_LatLon = "";
    /**
     * Accuracy in metres, kept as text. The reset value "99.0" from ShowOperation(0) is rated over
     * 50 m by Chk_Acc, so the Photo step is refused until a real fix replaces it.
     */
    String GPS_Acc = "99.0"; // save accuracy, for upload
    String GPS_Alt = "0.0 m";
    String Phone = "";
    int inxOCR;
    String OCRvalue;
    String App_Name = "Lantern GPS Management-";
    String AppName = "Lantern GPS Management-";
    public String picFile = "";
    /**
     * One flag per photo slot, set to 1 by onActivityResult or ReadNote. Only indices 0 to 6 are
     * ever touched, and ChkFinish and SaveZip look only at the first cntBTN.
     */
    int[] photoTaken = {0, 0, 0, 0, 0, 0, 0, 0};
    String prjName = "Jordan";
    /**
     * Captions for the seven photo buttons in mode 1, filled in by prjBTN; ShowOperation(1) hides
     * every button from the second on whose caption is empty.
     */
    String[] BtnTitle = {"HPS", "Fuse", "Cover", "LED", "Pole No.", "", ""};
    int Upload_Inx = 0;
    int Upload_DB = 0;
    public boolean GPSok = false;
    boolean AddrOK = false;    //is used for address control
    boolean sysValid = false;
    /**
     * FTP client used by uploadFile and by MyTransferListener.completed, which aborts its current
     * transfer when Uploading is 2; Ftp_Upload creates its own local client.
     */
    FTPClient client = null;
    String xRCV;
    /**
     * Callback handed over by the WebView file chooser. openFileChooser stores it,
     * onActivityResult case 10 answers it once and clears it, so a second result finds null and
     * returns.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int GALLERY = 0;
    private static final int MENU_MODIFY = 0;
    private static final int MENU_QRCODE = 1;
    private static final int MENU_ABOUT = 2;
    private static final int MENU_EXIT = 3;
    /**
     * Number of consecutive fixes whose grid value (or rounded latitude) differs from the last
     * accepted one; showLocation reloads the map only when it reaches 3, which damps jitter
     * between fixes.
     */
    int SNerr = 0;
    /**
     * 0 until the first fix that matches the accepted grid value triggers a map load; btnCamera01
     * and a three-fix change reset it to 0.
     */
    int GPS1st = 0;
    int AddrOKcnt = 0;
    boolean WebBusy = false;
    int OPinx = 0;  // Operator inx
    String WebURL = null;
    String FTP_HOST = "203.0.113.10";
    String FTP_USER = "FTP_USER_PLACEHOLDER";
    String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";
    String UploadDB = "http://www.portal.example/ledweb/DBUpload.ashx?PID=LedLight&imei=";
    String UploadURI = "http://www.portal.example/ledweb/QRUpload.aspx?";
    String Reg_URL = "http://www.portal.example/MxWeb/MxRegID.ashx?PID=LeotekLED&imei=";
    String RegURL = "http://www.portal.example/MxWeb/MxRegID.ashx?PID=LeotekLED&imei=";
    String ledNumber = "http://www.portal.example/ledweb/ledNumber.ashx?URL=";
    String ledNumberTN = "http://www.portal.example/leotek/led_Number.ashx?URL=";
    Location currentLocation;
    String Host = "www.portal.example";
    int cntBTN = 6;           // 拍照按鈕數 (依專案設定)
    /**
     * ChkReg moves backupInx through 1 to backupMax; with 7, the day after folder 7 reuses folder
     * 1, and newBackupPath first deletes the zips left in it.
     */
    int backupMax = 7;      // 資料夾建制天數, 最大之後Inx恢復到1
    int backupInx = 0;        //資料夾目前編號, 若有不同日期 此值 + 1
    int AutoLoad = 0;        // 判別網頁開啟預設不自動 = 0
    double altX = 0f;
    /**
     * Start-up position shown until loadSettings puts back the saved one and a fix replaces it.
     */
    double latX = 25.00404171;
    double lonX = 121.54061094;
    private SensorManager sensorManager;
    /**
     * Working TM easting and northing shared by ConvertSN, TMtoSN and ChkA1. Each step subtracts
     * the part it has used, and a value of 0 in either means the position is outside the grid.
     */
    long X0, Y0;
    /**
     * Latitude times 10000, truncated to a long; showLocation compares these when the position is
     * outside the grid, so any change in the fourth decimal counts as movement.
     */
    long latXnew, latXold;
    /**
     * Grid value that ignores the tens and units digits; showLocation compares SNnew with SNold to
     * decide whether the pole cell has really changed.
     */
    long SNnew, SNold;

    /**
     * Set to 1 by acc_listener when the tilt test passes; SaveFile then rotates a landscape bitmap
     * by 90 degrees.
     */
    int phonedirect = 0;
    private SensorEventListener acc_listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For the orientation sensor, values[1] is pitch and values[2] roll, in degrees; pitch
            // -80 with roll 3 gives 1, pitch 2 gives 0, and pitch 60 with roll 40 gives 0.
            if ((Math.abs(event.values[1]) >= 5) && (Math.abs(event.values[2]) <= 10)) phonedirect = 1;
            else phonedirect = 0;
        }
    };

    int screenWidth;
    int screenHeight;
    int xHeight = 0;
    String basePath = "";   //儲存資料的基本路徑
    /**
     * Recomputed for every photo in SaveFile from phonedirect and the bitmap's shape.
     */
    boolean needRotation = false;
    String myVerName = "1.0.0";

    TextView mTV001;
    TextView TValt;
    ImageView imageView;
    EditText etAddr;
    EditText etSN;
    EditText etTAG;
    EditText etNumber;
    EditText etLampSN;
    Bitmap bm = null;
    EditText etWatt;
    Button button01;
    Button button02;
    Button button03;
    Button button04;
    Button button05;
    Button button06;
    Button button07;
    Button button08;
    Button button09;
    Button scanQR;
    Button btnLED;
    Button btnAddr;
    TableRow tblNext;
    Button btnTAG;
    TextView mTextView01;
    TextView mTextView02;
    TextView txtGPSacc;
    TextView txtGPSacc1;
    TextView mTextViewSN;
    TextView textView5;
    WebView WebView;
    WebView myBrowser;
    /**
     * Tells HttpAsyncTask.onPostExecute how to read the reply: 1 is registration, 2 and 3 are
     * number lookups for a scanned tag. It is set just before each request, so when requests
     * overlap the last value set applies to all replies.
     */
    int webInx = 0;
    /**
     * 1 while the web view shows a local page or the network check failed. MyLocationListener only
     * reverse-geocodes when it is 0, which getURL sets after it finds a network.
     */
    int weberr = 0;
    int selinx = 0;
    /**
     * Set to 1 by SaveZip when a file meant for the zip is missing or empty.
     */
    int fileOK = 0;
    String[] sel_type;
    /**
     * Remembers which Input_List variant is open, because the item click handler runs later and
     * has to know which field to fill.
     */
    int sel_op = 0;
    File tmpFile;
    Uri uri;
    int uploadCount = 0;
    /**
     * Count of zips sent in the current batch; both FtpTask.onPostExecute and
     * MyTransferListener.completed compare it with totalFiles to detect the end.
     */
    int uploadOK = 0;
    int totalFiles = 0;
    long uploadSize = 0L;
    /**
     * 1 while a batch is running, 0 when it ends; MyTransferListener.completed aborts the current
     * transfer when it finds 2.
     */
    int Uploading = 0;
    String[] Sel_List;             //Files List
    String Sel_Path;
    private LocationListener gpsListener = null;
    private LocationListener networkListener = null;

    /**
     * Finds the wlan0 interface and returns its hardware address as lowercase hex with no
     * separators, so six bytes become twelve digits. It returns "" when the interface is missing,
     * has no address, or enumeration throws.
     */
    public static String getMacAddr() {
        try {//取得 MAC  Address
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02x keeps leading zeros and prints a negative byte unsigned, so the
                        // byte -1 becomes "ff" and the byte 10 becomes "0a".
                        res1.append(String.format("%02x", b));
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, which onCreate uses in place of the IMEI when none
     * can be read; a null context or an empty value gives "".
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        if (context == null) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return "";
    }

    /**
     * Request code for TextRecognitionActivity; 21 is kept apart from the codes 0 to 13 that
     * onActivityResult dispatches in its switch.
     */
    static int NEW_TEXT_RECOGNITION_REQUEST_CODE = 21;

    /**
     * Binds the widgets and gives them their mode 0 look: note fields, scan buttons and the
     * next-row table hidden, photo buttons sized in pixels. It must run before loadSettings, which
     * writes into etLampSN, etWatt and the coordinate views found here.
     */
    void initView() {

        etLampSN = findViewById(R.id.etLampSN);
        etWatt = findViewById(R.id.etWatt);
        etTAG = findViewById(R.id.etTAG);
        etNumber = findViewById(R.id.etNumber);
        etSN = findViewById(R.id.etSN);
        tblNext = findViewById(R.id.tblNext);
        imageView = findViewById(R.id.imageView1);
        etAddr = findViewById(R.id.editText1);

        etWatt.setTextColor(Color.BLUE);
        etTAG.setTextColor(Color.BLUE);
        etNumber.setVisibility(View.GONE);
        etTAG.setVisibility(View.GONE);

        mTextView01 = findViewById(R.id.TextView1);
        mTextView02 = findViewById(R.id.TextView2);
        txtGPSacc = findViewById(R.id.txtGPSacc);
        TValt = findViewById(R.id.TextView3);
        TValt.setVisibility(View.VISIBLE);

        mTextViewSN = findViewById(R.id.TextViewSN);
        mTextViewSN.setVisibility(View.VISIBLE);

        mTextView01.setTextSize(20);
        mTextView02.setTextSize(20);
        TValt.setTextSize(18);
        mTextViewSN.setTextSize(18);

        // Shows the field defaults until loadSettings puts back the saved lamp SN and watt.
        etLampSN.setText(LampSN.toString());
        etWatt.setText(Watt.toString());

        button01 = findViewById(R.id.btn01);
        button01.getLayoutParams().width = 200;
        button01.setTextSize(11);

        button02 = findViewById(R.id.btn02);
        button02.setTextSize(11);

        button03 = findViewById(R.id.btn03);
        button03.setTextSize(11);
        button03.setVisibility(View.VISIBLE);

        button04 = findViewById(R.id.btn04);
        button04.setTextSize(11);
        button04.getLayoutParams().width = 250;
        button04.setVisibility(View.VISIBLE);

        button05 = findViewById(R.id.btn05);
        button06 = findViewById(R.id.btn06);
        button07 = findViewById(R.id.btn07);
        button08 = findViewById(R.id.btn08);
        button09 = findViewById(R.id.btn09);
        button05.setTextColor(Color.BLUE);
        button06.setTextColor(Color.BLUE);
        button07.setTextColor(Color.BLUE);
        button08.setTextColor(Color.BLUE);
        button09.setTextColor(Color.BLUE);
        tblNext.setVisibility(View.GONE);

        scanQR = findViewById(R.id.scanQR);
        btnLED = findViewById(R.id.btnLED);
        btnAddr = findViewById(R.id.btnAddr);
        btnAddr.setVisibility(View.GONE);

        scanQR.setTextSize(18);
        scanQR.setVisibility(View.INVISIBLE);
        btnTAG = findViewById(R.id.btnTAG);
        btnTAG.setVisibility(View.GONE);
        etTAG.setVisibility(View.GONE);
        etNumber.setVisibility(View.GONE);
        etLampSN.setVisibility(View.GONE);
        btnLED.setVisibility(View.GONE);
        btnLED.setTextSize(14);
        etWatt.setVisibility(View.GONE);

        // These WebView settings apply to every page loaded later: local pages from res/raw,
        // server pages and the map.
        myBrowser = findViewById(R.id.mybrowser);
        WebSettings webSettings = myBrowser.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate builds the screen, loads the saved state, creates the folders, starts location
        // and sensor listeners, works out the device id and runs the authorization check before
        // showing the start page.
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.main);

        Display display = getWindowManager().getDefaultDisplay();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Orientation readings feed phonedirect through acc_listener; the listener stays
        // registered until onDestroy.
        sensorManager.registerListener(acc_listener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);

        // 25 pixels are taken off the height before the comparison; xHeight becomes 1 only when
        // the remaining height is still greater than the width.
        screenHeight = display.getHeight() - 25;
        screenWidth = display.getWidth();
        if (screenHeight > screenWidth) {
            xHeight = 1;
        }
        // Order matters: initView binds the widgets loadSettings fills, and loadSettings supplies
        // xDBname and backupInx, which setPath needs to build the project folders.
        initView();

        // Read Parameter
        loadSettings();

        // App-specific external storage. tmpFile is the one camera output that every photo slot
        // overwrites; SaveFile then copies it under the slot's own name, and setPath below creates
        // its _MuseJPG folder before any photo can be taken.
        basePath = getExternalFilesDir(null).toString();
        tmpFile = new File(basePath + "/_MuseJPG/ledlight.jpg");

        try {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With the GPS provider off, a dialog offers the location settings; the listeners are
            // registered anyway, so the network provider can still deliver fixes.
            if (!mLocationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {
                  buildAlertMessageNoGps();     //Request GPS enable
             }
            registerLocationListener(1);
        } catch(Exception e) {
            MessageBox("No GPS !", 0);
            TValt.setText("NO GPS !");
        }

        // 取得版本號
        try {
            // The version name goes into the title after the project prefix.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVerName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The title prefix depends on the project database; only the GAM database that shows the
        // district button gets btnAddr made visible here.
        if(xDBname.toString().toLowerCase().equals("leotekmom")) {
            App_Name = "MOM-";
        } else if(xDBname.toString().toLowerCase().equals("leotekmpwh")) {
            App_Name = "MPWH-";
        } else if(xDBname.toString().toLowerCase().equals("leotekgam")) {
            App_Name = "GAM-";
            btnAddr.setVisibility(View.VISIBLE);
        } else if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
            App_Name = "GAM-";
        }
        // The title reads "<Authorizing>" until ChkReg or the registration reply puts in the
        // result.
        AppName = App_Name + myVerName.toString() + "<Authorizing>";

        setTitle(AppName);

        // AutoLoad is 0 by default, so the start page is shown and weberr is set to 1, which keeps
        // reverse geocoding off until getURL finds a network.
        if (AutoLoad == 1) {
            getURL();
        } else {
            weberr = 1;
            showStartPage();
        }

        setPath();
// 抓 Mac Address
        myMAC = getMacAddr();
        myID = getAndroidId(this);  // replace imei without permission
        // Devices without telephony, or where getDeviceId throws (for example when the permission
        // is missing), use the Android ID as the device id in URLs and zip names.
        TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE));

        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
            imei = myID;   //IMEI error use Android ID replace
        }else {
            try {
                imei = telephonyManager.getDeviceId();
            }catch (Exception e) {
                imei = myID;                           // IMEI error use Android ID replace
            }
        }

        try {
            // An empty IMEI also falls back to the Android ID. UploadDB gets the id appended once
            // here, and ChkReg then decides whether to ask the server.
            if(TextUtils.isEmpty(imei)) { imei = myID; }
            RegURL = Reg_URL.toString() + imei + "&Phone=" + lineNumber + "&UID=" + User;
            UploadDB = UploadDB.toString() + imei;
            ChkReg(); //Ask server for Authorizing
        } catch (Exception err) {
            MessageBox("Err =" + err.toString(), 0);
        }
        setTitle(AppName);

        // Shows how many zips in zipPath are waiting for upload.
        totalFiles = getZipFileCnt(zipPath);
        button03.setText("Upload(" + totalFiles + ")");
        button03.setTextSize(10);

        showStartPage();

            // With no saved user the name is set to "User1" and three dialogs are shown. show()
            // returns at once, so they stack: the user-name box (prefilled "User1") is on top,
            // then project, then phone.
            if (User.equals("")) {
                // 以使用者無資訊 建立預設名稱
                User = "User1";
                InputBox(2);
                InputBox(10);
                InputBox(0);
            } else {

                // A known user gets the map URL for the saved position, from the provider chosen
                // by map_type, and chkNotYet offers to resume any job left in jpgPath.
                if (map_type == 0) WebURL = "http://maps.portal.example/leotekweb/map.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                else WebURL = "http://bdmap.example/MapDoc/BD_MAP.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                    textView5.setText(WebURL.toString());
                    if (AutoLoad == 1) {
                        getURL();
                    } else {
                        weberr = 1;
                    }
                    chkNotYet();       //尚有資料 未完成
                }
    }

//     ======== 測試網頁連線 ==========
    public static boolean isNetwork(Context context) {
        /** 取得網路狀況的服務 **/
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active network, and otherwise
        // the active network's isAvailable.
        if (cManager == null) {
            return false;
        }
        NetworkInfo netinfo = cManager.getActiveNetworkInfo();
        if (netinfo == null) {
            return false;
        }
        return netinfo.isAvailable();
    }

    //      ======== 設定所需的路徑 ==============
    void setPath() {
        // Creates _MuseSYS, _MuseJPG and _MuseZIP under basePath, then the project folders:
        // zipPath, jpgPath and bkPath (zipPath plus backupInx). With xDBname "ledlight" and
        // backupInx 3, zipPath ends in _MuseZIP/ledlight/ and bkPath in _MuseZIP/ledlight/3/. It
        // runs again after a registration reply changes xDBname.
        try {
            jpgPath = basePath + "/_MuseSYS/";
            File txtfolder = new File(jpgPath.toString());
            boolean exists = true;
            // mkdirs returns false when it fails; a folder that already exists keeps exists true
            // and is left alone.
            if (!txtfolder.isDirectory()) {
                exists = txtfolder.mkdirs();
            }
            if (!exists) {
                MessageBox("SD Card Error(0) !", 0);
                // finish() only asks for the activity to close; the remaining steps of this method
                // still run.
                finish();
            }
        jpgPath = basePath + "/_MuseJPG/";
        txtfolder = new File(jpgPath.toString());
        exists = true;
         if (!txtfolder.isDirectory()) {
            exists = txtfolder.mkdirs();
        }
        if (!exists) {
            MessageBox("SD Card Error(0) !", 0);
        }
        zipPath = basePath + "/_MuseZIP/";
        txtfolder = new File(zipPath.toString());
        exists = true;
        if (!txtfolder.isDirectory()) {
            exists = txtfolder.mkdirs();
        }
        if (!exists) {
            MessageBox("SD Card Error(1) !", 0);
            finish();
        }
            // Without a project name the paths stay at the root folders and jpgRelPath keeps its
            // previous value; prjBTN is not called.
            if (xDBname.equals("")) {
            Toast.makeText(getBaseContext(), "No DB Name(DB)", Toast.LENGTH_LONG).show();
        } else {
            // prjBTN sets cntBTN and the captions before any photo mode can start.
            prjBTN(xDBname.toString().toLowerCase());
            zipPath = basePath + "/_MuseZIP/" + xDBname.toString() + "/";
            jpgPath = basePath + "/_MuseJPG/" + xDBname.toString() + "/";
            txtfolder = new File(zipPath.toString());
            exists = true;
            if (!txtfolder.isDirectory()) {
                exists = txtfolder.mkdirs();
            }
            if (!exists) {
                MessageBox("SD Card Error(2) !", 0);
                finish();
            }
            bkPath = zipPath.toString() + String.valueOf(backupInx) + "/";
            txtfolder = new File(bkPath);
            exists = true;
            if (!txtfolder.isDirectory()) {
                exists = txtfolder.mkdirs();
            }
            if (!exists) {
                MessageBox("SD Card Error(2) !", 0);
                finish();
            }
            txtfolder = new File(jpgPath.toString());
            exists = true;
            if (!txtfolder.isDirectory()) {
                exists = txtfolder.mkdirs();
            }
            if (!exists) {
                Log.e("ledlight", "Create dir in sdcard failed");
            }
            // jpgPath relative to getExternalFilesDir; SaveFile, ChgFile and SelFile join it to
            // that folder to rebuild full paths.
            jpgRelPath = "/_MuseJPG/" + xDBname.toString() + "/";
        }
            totalFiles = getZipFileCnt(zipPath);
            button03.setText("Upload(" + totalFiles + ")");
            button03.setTextSize(10);
        } catch (Exception err) {
            MessageBox("Err!" + err.toString(), 0);
        }
    }
//  依專案 設定按鈕標題與個數
void prjBTN(String dbName){
        if(dbName.toString().equals("leotekmpwh")) {
            BtnTitle[0] = "HPS"; BtnTitle[1] = "Fuse"; BtnTitle[2] = "Cover"; BtnTitle[3] = "LED"; BtnTitle[4] = "Pole No."; BtnTitle[5] = ""; BtnTitle[6] = "";
            cntBTN = 5; prjName = "MPWH";
        }else if (dbName.toString().equals("leotekgam"))  {
            BtnTitle[0] = "Photo"; BtnTitle[1] = ""; BtnTitle[2] = ""; BtnTitle[3] = ""; BtnTitle[4] = "";  BtnTitle[5] = ""; BtnTitle[6] = "";
            cntBTN = 1; prjName = "GAM";
        }else if (dbName.toString().equals("ledlightgam")) {
            BtnTitle[0] = "Photo"; BtnTitle[1] = ""; BtnTitle[2] = ""; BtnTitle[3] = ""; BtnTitle[4] = "";  BtnTitle[5] = ""; BtnTitle[6] = "";
            cntBTN = 1; prjName = "GAM";
        }else if (dbName.toString().equals("leotekmom")) {
            BtnTitle[0] = "Old Unit"; BtnTitle[1] = "LED Label"; BtnTitle[2] = "Installed LED"; BtnTitle[3] = ""; BtnTitle[4] = "";
            BtnTitle[5] = ""; BtnTitle[6] = ""; cntBTN = 3; prjName = "MOM";
        } else {
            BtnTitle[0] = "HPS"; BtnTitle[1] = "Fuse"; BtnTitle[2] = "Cover"; BtnTitle[3] = "LED"; BtnTitle[4] = "Pole No.";
            BtnTitle[5] = ""; BtnTitle[6] = ""; cntBTN = 5; prjName = Engr.toString();
        }
}

    /**
     * Points bkPath at zipPath plus inx, creates it if needed and deletes the .zip files left
     * there from the previous cycle, so a reused folder holds only the new day's copies.
     */
    void newBackupPath(int inx) {
        bkPath = zipPath.toString() + String.valueOf(inx) + "/";
        File Filefolder = new File(bkPath.toString());
        if (!Filefolder.isDirectory()) {
            Filefolder.mkdirs();
        }
        killFiles(bkPath.toString(), 0);  //刪除 現存資料
    }

    //    檢查資料夾內 有沒有尚未完成資料
    void chkNotYet() {
        // Scans jpgPath for a .txt note, stores its name in txtFile and asks whether to resume
        // (InputBox 7), then returns, so only the first note found is offered. A note stays in
        // jpgPath until SaveZip zips and deletes it, so one left over means an unfinished job.
        File[] files = new File(jpgPath).listFiles();
        for (File file : files) {
            if (!file.getName().endsWith(".txt")) {
            } else {
                try {
                    txtFile = file.getName().toString();
                    InputBox(7);
                    return;
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "delete error" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // ChkReg System Regular Authorizing
    void ChkReg() {
        // Runs once from onCreate. It first moves to the next backup folder when the day has
        // changed, then checks authorization: today equal to ValidDate means authorized; otherwise
        // one Valid1st credit is spent, and the server is asked when none remain. Valid1st 3 on a
        // new day becomes 2, authorized and saved; Valid1st 1 becomes 0 and calls
        // AskAuthorizing(0).
        int iInx = 0;
        //check backupInx
        String bkDate;
        Date date = new Date();
        xDate = Zip_DATE_TIME.format(date);
        xDate = xDate.substring(0, 8);
        try {
        bkDate = xDate.toString();
        // CopyDate holds the day of the last change of folder; backupInx 7 with backupMax 7 wraps
        // to 1, and the new index is saved before newBackupPath empties that folder.
        if (!bkDate.equals(CopyDate.toString())) {
            CopyDate = xDate.toString();
            backupInx = backupInx + 1;
            if (backupInx > backupMax) {
                backupInx = 1;
            }
            settings = getSharedPreferences(SETTING_PREF, 0);
            settings.edit()
                    .putString("CopyDate", CopyDate)
                    .putInt("backupInx", backupInx)
                    .commit();
            newBackupPath(backupInx);
        }

            if (xDate.equals(ValidDate.toString())) {
                // Valid Date
                isAuthorized(xDate,0);
            } else {
                // Invalid Date
                if (Valid1st > 0) {
                    // 註冊後有剩餘次數 , 剩餘次數內 可正常運作
                    iInx = Valid1st - 1;
                    Valid1st = iInx;
                    if (iInx == 0) {
                        Toast.makeText(getApplicationContext(), "<Authorizing>", Toast.LENGTH_LONG).show();
                        AskAuthorizing(0);
                    } else {
                        isAuthorized(xDate,0);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "<Authorizing>", Toast.LENGTH_LONG).show();
                    AskAuthorizing(0);
                }
            }
        }catch(Exception err) {
            // Any failure during the check shows the offline page instead of stopping start-up.
            ErrPage();
        }
    }

     /**
      * Marks the session authorized, shows it in the title and stores sDate as ValidDate, so later
      * starts on the same day skip the credit check. Inx 0 saves Valid1st and ValidDate; Inx 1
      * also records Valid1stDate; other values save nothing.
      */
     void isAuthorized(String sDate,int Inx){
     sysValid = true;
         AppName = App_Name + myVerName.toString() + "<Authorized>";
          setTitle(AppName);
          ValidDate = sDate;
         settings = getSharedPreferences(SETTING_PREF, 0);
          if(Inx==0){
             settings.edit()
                     .putInt("Valid1st", Valid1st)
                     .putString("ValidDate", ValidDate.toString())
                     .commit();
          }else if(Inx==1){
              Valid1stDate=sDate;
              settings.edit()
                      .putInt("Valid1st", Valid1st)
                      .putString("ValidDate", ValidDate.toString())
                      .putString("Valid1stDate", Valid1stDate.toString())
                      .commit();
          }
  }

/**
 * Clears the stored ValidDate and sends the registration request; the reply, handled with webInx
 * 1, grants or revokes access. With Inx 1, used after a batch upload, nothing is sent when
 * Valid1stDate already equals today's day key.
 */
void AskAuthorizing(int Inx){
    Date date = new Date();
    xDate = Zip_DATE_TIME.format(date);
    xDate = xDate.substring(0, 8);
    if(Inx==1&&xDate.equals(Valid1stDate.toString())){
        return;
    }
    Toast.makeText(getApplicationContext(), "<Authorizing>", Toast.LENGTH_LONG).show();
    settings = getSharedPreferences(SETTING_PREF, 0);
    settings.edit()
            .putString("ValidDate", "")
            .commit();
    webInx = 1;
    isConnected();
    // RegURL is rebuilt here, so any phone or user edits made since start-up are sent.
    RegURL = Reg_URL + imei + "&Phone=" + lineNumber + "&UID=" + User;
    new HttpAsyncTask().execute(RegURL);
}

    /**
     * For the GAM and MOM databases the button opens the lamp-type list (Input_List 0) instead of
     * scanning, and for MPWH it does nothing. All other projects launch the scanner with request
     * 11, whose reply fills the lamp SN and watt.
     */
    public void scanQR(View view) {
        if (xDBname.toString().toLowerCase().equals("leotekgam")) {
            Input_List(0);
        } else if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
            Input_List(0);
        } else if (xDBname.toString().toLowerCase().equals("leotekmpwh")) {
        } else if (xDBname.toString().toLowerCase().equals("leotekmom")) {
            Input_List(0);
        } else {
            try {
                Intent intent = new Intent(ACTION_SCAN);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException e) {
                MessageBox("Please install QRCode Tools", 0);
            }
        }
    }

    /**
     * The tag scan (request 12) runs for every project except the three names tested here;
     * onActivityResult case 12 parses the scanned text into the number field.
     */
    public void btnTAG(View view) {
        if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
        } else if (xDBname.toString().toLowerCase().equals("leotekmpwh")) {
        } else if (xDBname.toString().toLowerCase().equals("leotekmom")) {
        } else {
            try {
                Intent intent = new Intent(ACTION_SCAN);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, 12);
            } catch (ActivityNotFoundException e) {
                MessageBox("請安裝QuickMark", 0);
            }
        }
    }

    /**
     * GAM databases open the LED list that fills watt (Input_List 1), MPWH and MOM the other LED
     * list (Input_List 2); other projects do nothing.
     */
    public void btnLED(View view) {
        if( xDBname.toString().toLowerCase().equals("leotekgam")) {
            Input_List(1);
        } else if(xDBname.toString().toLowerCase().equals("ledlightgam")) {
            Input_List(1);
        } else if(xDBname.toString().toLowerCase().equals("leotekmpwh")) {
            Input_List(2);
        } else if(xDBname.toString().toLowerCase().equals("leotekmom")) {
            Input_List(2);
        }
    }

    /**
     * GAM databases get the district list, which puts a district name in front of the address;
     * MPWH and MOM get the LED-type list instead.
     */
    public void btnAddr(View view) {
        if( xDBname.toString().toLowerCase().equals("leotekgam")) {
            Input_List(3);
        } else if(xDBname.toString().toLowerCase().equals("ledlightgam")) {
            Input_List(3);
        } else if(xDBname.toString().toLowerCase().equals("leotekmpwh")) {
            Input_List(2);
        } else if(xDBname.toString().toLowerCase().equals("leotekmom")) {
            // LED 編號
            Input_List(2);
        }
    }
    /**
     * True only when an active network reports it is connected; AskAuthorizing and the tag lookups
     * call it but send the request whatever it returns.
     */
    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocking HTTP GET that returns the body on status 200, "Err=" plus the code on any other
     * status, and "" when the request throws. It has to run off the UI thread, as in
     * HttpAsyncTask; a result such as "Err=404" is not JSON, so onPostExecute fails to parse it
     * and shows ErrPage.
     */
    public static String GET(String url) {
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
                    if(httpResponse.getStatusLine().getStatusCode() == 200)
                result = EntityUtils.toString(httpResponse.getEntity());
	    else  result = "Err=" +  httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) { Log.d("InputStream", e.getLocalizedMessage()); }
        return result;
    }

    /**
     * All four items are in group 0 with ids MENU_MODIFY to MENU_EXIT, which onOptionsItemSelected
     * switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_MODIFY, 0, "Modify").setShortcut('0', 'm').setIcon(R.drawable.file_edit);
        menu.add(0, MENU_QRCODE, 0, "QRcode").setShortcut('1', 'r').setIcon(R.drawable.file_edit);
        menu.add(0, MENU_ABOUT, 0, "About").setShortcut('2', 'a').setIcon(R.drawable.icon);
        menu.add(0, MENU_EXIT, 0, "Exit").setShortcut('3', 'q').setIcon(R.drawable.exit);
        return true;
    }

    /**
     * Modify stacks the phone, project and user dialogs with the user box on top; QRcode shows the
     * start page; About shows the profile and also wipes stored authorization; Exit closes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getGroupId() == 0) {
            switch (item.getItemId()) {
                case MENU_MODIFY:
                    InputBox(2);
                    InputBox(10);
                    InputBox(0);
                    return true;
                case MENU_QRCODE:
                    showStartPage();
                    return true;
                case MENU_ABOUT:
                    //==重新註冊
                    settings = getSharedPreferences(SETTING_PREF, 0);
                    settings.edit()
                            .putString("ValidDate", "")
                            .putInt("Valid1st", 0)
                            .commit();
                    String prjdata = "Project=" + prjName.toString()
                            + "\nName=" + User.toString()
                            + "\nArea=" + Engr.toString()
                            + "\nPhone=" + lineNumber.toString()
                            + "\nimei=" + imei
                            + "\nmac=" + myMAC;
                    String msgAuthorize = "<Unauthorized>\n";
                    if(sysValid) msgAuthorize = "<Authorized>\n";
                    prjdata = msgAuthorize.toString()
                            + "The main purpose of the App help upload the construction photos to the server while upgrade the " +
                            "lightpole apparatus." + "\n"
                            + prjdata.toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Lantern GPS Management - " + myVerName.toString());
                    builder.setMessage(prjdata.toString());
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    Valid1st = 0;       // 刪除註冊次數
                    return true;
                case MENU_EXIT:
                    finish();
                    return true;
                default:
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Synchronous FTP upload of one file with progress sent to MyTransferListener, into the
     * xDBname folder on the server. A connect failure is shown, and the isConnected check then
     * reports "not connect"; the connection is closed at the end either way. The batch path in
     * InputBox(1) uses FtpTask and Ftp_Upload instead.
     */
    public void uploadFile(File fileName) {
        client = new FTPClient();
        try {
            client.connect(FTP_HOST, 21);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "err=" + e.toString(), Toast.LENGTH_LONG).show();
        }
        try {
            if (client.isConnected()) {
                client.login(FTP_USER, FTP_PASS);
                if (client.isAuthenticated()) {
                    client.setType(FTPClient.TYPE_BINARY);
                    try {
                        mkdirs(client, xDBname.toString() + "/");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The upload goes into whatever folder mkdirs left current, so the file ends
                    // up under xDBname/.
                    client.upload(fileName, new MyTransferListener());
                    client.logout();
                } else {
                    Toast.makeText(getBaseContext(), "not isAuthenticated", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getBaseContext(), "not connect", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "IOException" + e.toString(), Toast.LENGTH_LONG).show();
        } catch (FTPIllegalReplyException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "FTPIllegal" + e.toString(), Toast.LENGTH_LONG).show();
        } catch (FTPException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "err=" + e.toString(), Toast.LENGTH_LONG).show();
        } catch (FTPAbortedException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "FTPAborted" + e.toString(), Toast.LENGTH_LONG).show();
        } catch (FTPDataTransferException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "FTPDataTransfer" + e.toString(), Toast.LENGTH_LONG).show();
        }
        try {
            // disconnect(true) sends QUIT before closing; a failure here is only shown.
            client.disconnect(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "err=" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks each '/'-separated part of dirPath: isDirExist tries to enter it, and if that fails
     * the folder is created and then entered. Either way the client ends inside the last part,
     * which is where the next upload lands. "ledlight/" yields one part, "ledlight"; "a//b/" is
     * first reduced to "a/b/" and yields "a" then "b".
     */
    private void mkdirs(FTPClient ftpClient, String dirPath) throws Exception {
        if (dirPath == null) {
            return;
        }
        if (dirPath == "") {
            return;
        }
        dirPath = dirPath.replace("//", "/");
        String[] pathList = dirPath.split("/");
        for (int i = 0; i < pathList.length; i++) {
            String folder = pathList[i] + "/";
            boolean exist = isDirExist(ftpClient, folder);
            if (!exist) {
                ftpClient.createDirectory(folder);
                ftpClient.changeDirectory(folder);
            }
        }
    }

    /**
     * Tests for a remote folder by entering it, so on success the client's current folder has
     * changed. Any exception, including a dropped connection, is read as "missing".
     */
    private static boolean isDirExist(FTPClient ftpClient, String dirPath) {
        boolean flag;
        try {
            ftpClient.changeDirectory(dirPath);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Deletes the files in Path whose names end with the suffix chosen by Inx: 0 is .zip, 1 is
     * .txt, 2 is .jpg. Path must end with '/' because each file is rebuilt as Path plus its name;
     * subfolders such as the backup folders are not entered.
     */
    void killFiles(String Path, int Inx) {
        String stype = "";
        File[] files = new File(Path).listFiles();
        switch (Inx) {
            case 0:
                stype = ".zip";
                break;
            case 1:
                stype = ".txt";
                break;
            case 2:
                stype = ".jpg";
                break;
        }

        for (File file : files) {
            if (!file.getName().endsWith(stype)) {
            } else {
                try {
                    new File(Path + file.getName()).delete();
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "delete error" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds an inline page with two links: the server's zip upload form with DB, PID and User,
     * and the project's work-log page for User. Clearing the WebViewClient first means a tapped
     * link is handed to the system rather than loaded in place.
     */
    void XUpload() {
        String strLink = UploadURI + "DB=" + xDBname.toString() + "&PID=" + PID.toString() + "&User=" + User.toString();
        String mLink = "http://" + Host + "/ledweb/" + xDBname.toString() + ".asp?User=" + User.toString();
        myBrowser.setWebViewClient(null);
        myBrowser.setBackgroundColor(Color.LTGRAY);
        String mHead = "<html><head>";
        mHead = mHead + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" />";
        mHead = mHead + "</head>";
        mHead = mHead + "<BODY style=\"height:100%;\" topMargin=0 background=\"file:///android_res/raw/bgnb1.jpg\" >";
        mHead = mHead + "<TABLE border=0 width=\"100%\">";
        mHead = mHead + "<TBODY>";
        mHead = mHead + "<br><br><br><br><font size=5>";
        mHead = mHead + "<TR><center><a href=\"" + strLink + "\">上傳照片壓縮檔</a></center><br></TR>";
        mHead = mHead + "<TR><center><a href=\"" + mLink + "\">施工日誌記錄</a></center><br></TR>";
        mHead = mHead + "</font></TBODY></TABLE>";
        mHead = mHead + "</BODY></html>";
        myBrowser.loadDataWithBaseURL("file://android_res/raw/", mHead, "text/html", "utf-8", "");
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(String msg) {
        // Uses the old text ClipboardManager; it serves both the imei copy in SettingsList and the
        // profile copy in InputBox(12).
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(msg);
        Log.e("version", "1 version");
    }

    /**
     * One dialog builder for many prompts, chosen by Inx: 0 user, 1 batch upload, 2 phone, 3
     * low-accuracy confirm, 7 resume job, 9 reauthorize, 10 project, 11 backup picker, 12 profile
     * for authorization, 14 map type. Inx 6 returns without showing anything, and any other value
     * shows an empty dialog. show() does not block, so callers that chain calls get stacked
     * dialogs with the last one on top.
     */
    void InputBox(int Inx) {
        final EditText input = new EditText(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        switch (Inx) {
            case 0:
                if (prjName.toString().equals("")) {
                    alert.setTitle("Please enter user name");
                } else {
                    alert.setTitle("Project=" + prjName.toString() + " , " + String.valueOf(backupInx) + "\nPlease enter user name:");
                }
                alert.setMessage("imei=" + imei + "\nPhone=" + lineNumber.toString() + "\nUser Name:");
                alert.setView(input);
                input.setText(User.toString());
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // An empty entry keeps the previous name; line breaks are stripped
                            // before it is saved under USER, because the name is also the first
                            // line of every note.
                            String tmp = input.getText().toString();
                            if (tmp.length() == 0) {
                                tmp = User.toString();
                            }
                            User = tmp.toString().replaceAll("(\r\n|\r|\n|\n\r)", "");
                            settings = getSharedPreferences(SETTING_PREF, 0);
                            settings.edit().putString(USER, User.toString()).commit();
                        } catch (Exception err) {
                            Toast.makeText(null, "ERR:" + err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case 1:        //BULK UPLOAD
                // totalFiles is counted again before asking, so the dialog and the end-of-batch
                // checks use the current number of zips.
                totalFiles = getZipFileCnt(zipPath);
                uploadOK = 0;
                alert.setTitle("Batch upload files");
                alert.setMessage("Files=" + totalFiles);
                // With nothing to upload, OK just puts back the idle screen and the status text
                // saved in tmpGPS.
                if (totalFiles == 0) {
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            button03.setText("Upload(0)");
                            TValt.setText(tmpGPS.toString());
                            button03.setVisibility(View.VISIBLE);
                            ShowOperation(0);

                        }
                    });
                    alert.show();
                    return;
                }
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        try {
                            // One FtpTask is started for each .zip. AsyncTask.execute runs them
                            // one after another on a single background thread, and each one
                            // deletes its zip after a successful send; uploadOK counts the
                            // successes for the completion check in onPostExecute.
                            Uploading = 1;
                            int zipInx = 0;
                            int errCnt = 0;
                            File[] files = new File(zipPath).listFiles();
                            Upload_Inx = 0;
                            Upload_DB = 0;
                            for (File file : files) {
                                if (!file.getName().endsWith(".zip")) {
                                } else {
                                    yesCMD = 0;
                                    zipInx = zipInx + 1;
                                    try {
                                        String zipFile = file.getName().toString();
                                        uploadCount = zipInx;
                                        FtpTask myTask = new FtpTask();
                                        myTask.execute(zipPath + zipFile.toString());
                                    } catch (Exception e) {
                                        errCnt = errCnt + 1;
                                        Toast.makeText(getBaseContext(), "upload error" + e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // 沒有錯誤 -- 啟動授權
                            if(errCnt==0) AskAuthorizing(1);
                        } catch (Exception err) {
                            Toast.makeText(null, "ERR:" + err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // NO counts the zips again and puts back the idle screen with the saved status
                // text.
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
                        button03.setText("Upload(" + totalFiles + ")");
                        button03.setTextSize(10);
                        TValt.setText(tmpGPS.toString());
                        button03.setVisibility(View.VISIBLE);
                        ShowOperation(0);
                    }
                });
                break;
            case 2:
                alert.setTitle("Please enter phone number");
                alert.setView(input);
                input.setText(lineNumber.toString());
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            String tmp = input.getText().toString();
                            if (tmp.length() == 0) {
                                tmp = lineNumber.toString();
                            }
                            lineNumber = tmp.toString().replaceAll("(\r\n|\r|\n|\n\r)", "");
                            settings = getSharedPreferences(SETTING_PREF, 0);
                            settings.edit().putString(LINENUMBER, lineNumber.toString()).commit();
                        } catch (Exception err) {
                            Toast.makeText(null, "ERR:" + err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Shown when accuracy is between 10 and 50 m. Yes enters photo mode and sets AddrOK,
            // which freezes the displayed fix and address; No closes the dialog and waits for a
            // better fix.
            case 3:
                alert.setTitle("Accuracy>10m：");
                alert.setMessage("continue ?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ShowOperation(1);
                        AddrOK = true;
                    }
                });
                alert.setNegativeButton("No(re-location)", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                break;
            case 6:
                return;
            // YES reloads the leftover note through ReadNote. NO deletes every .txt and .jpg in
            // jpgPath, not just the files of that job.
            case 7:
                alert.setTitle("The last assignment has not been completed.");
                alert.setMessage("Continue ?");
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ReadNote();
                    }
                });
                alert.setNegativeButton("NO(Delete Files)", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        killFiles(jpgPath.toString(), 1);
                        killFiles(jpgPath.toString(), 2);
                    }
                });
                break;
            // Reauthorize clears ValidDate and the credits and closes the activity, so the next
            // start goes through AskAuthorizing.
            case 9:
                alert.setTitle("Reauthorize:");
                alert.setPositiveButton("Reauthorize", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        settings = getSharedPreferences(SETTING_PREF, 0);
                        settings.edit().putString("ValidDate", "")
                                       .putInt("Valid1st", 0)
                                       .commit();
                        finish();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                break;
            case 10:
                alert.setTitle("Please enter project name");
                alert.setView(input);
                input.setText(Engr.toString());
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            String tmp = input.getText().toString();
                            if (tmp.length() == 0) {
                                tmp = Engr.toString();
                            }
                            Engr = tmp.toString().replaceAll("(\r\n|\r|\n|\n\r)", "");
                            settings = getSharedPreferences(SETTING_PREF, 0);
                            settings.edit().putString(ENGR, Engr.toString()).commit();
                        } catch (Exception err) {
                            Toast.makeText(null, "ERR:" + err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Yes shows a page with a download link; Cancel opens a content picker at bkPath with
            // request 13, whose result restores a backup zip into zipPath.
            case 11:
                alert.setTitle("需安裝【ES檔案瀏覽器】");
                alert.setMessage("是否下載安裝？");
                alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDownloadLink("安裝【ES檔案瀏覽器】", "https://play.google.com/store/apps/details?id=com.estrongs.android.pop&hl=zh_TW");
                    }
                });
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        Uri uri = Uri.fromFile(new File(bkPath.toString()));
                        // 指定開啟的 Uri
                        intent.setDataAndType(uri, "file/*");
                        startActivityForResult(intent, 13);
                    }
                });
                break;
            // Shows the profile in a read-only field; the button copies it to the clipboard.
            case 12:
                try {
                    alert.setTitle("Get authorization first");
                    alert.setMessage("Provide imei, phone and name");
                    alert.setView(input);
                    input.setText("Name=" + User.toString()
                            + "\nArea=" + Engr.toString()
                            + "\nPhone=" + lineNumber.toString()
                            + "\nimei=" + imei);
                    input.setFocusable(false);
                } catch (Exception err) {
                    Toast.makeText(null, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                }
                alert.setPositiveButton("Copy to clipboard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 按下確定後的動作
                        copyToClipboard(input.getText().toString());
                    }
                });
                break;
            // The choice is saved as the string "0" or "1", which loadSettings and onStop read and
            // write with the same key.
            case 14:
                alert.setTitle("Modify map type");
                alert.setMessage("Select map type please");
                alert.setPositiveButton("Google Map", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        map_type = 0;
                        settings = getSharedPreferences(SETTING_PREF, 0);
                        settings.edit().putString("map_type", String.valueOf(map_type)).commit();
                    }
                });
                alert.setNegativeButton("Baidu Map", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        map_type = 1;
                        settings = getSharedPreferences(SETTING_PREF, 0);
                        settings.edit().putString("map_type", String.valueOf(map_type)).commit();
                    }
                });
                break;
            default:
                break;
        }
        alert.show();
    }

    /**
     * Upload used by FtpTask on a background thread: connect, log in, enter xDBname/, upload, then
     * delete the local file and count it in uploadOK. Toasts go through runOnUiThread because this
     * code is not on the UI thread. The finally block closes a connection still open without
     * sending QUIT. It returns null in every case, so success shows only as a higher uploadOK and
     * the file being gone.
     */
    String Ftp_Upload(String fileName) {
        FTPClient client = new FTPClient();
        try {
            client.connect(FTP_HOST, 21);
            if (client.isConnected()) {
                client.login(FTP_USER, FTP_PASS);
                if (client.isAuthenticated()) {
                    client.setType(FTPClient.TYPE_BINARY);
                    try {
                        mkdirs(client, xDBname.toString() + "/");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File file = new File(fileName);
                    client.upload(file);
                    client.logout();
                    client.disconnect(true);
                    // Deleting the sent zip keeps getZipFileCnt equal to the number of files still
                    // waiting.
                    file.delete();
                    uploadOK = uploadOK + 1;
                    yesCMD = 1;
                } else {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), "not isAuthenticated", Toast.LENGTH_LONG).show());
                }
            } else {
                runOnUiThread(() -> Toast.makeText(getBaseContext(), "not connect", Toast.LENGTH_LONG).show());
            }
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(getBaseContext(), "IOException" + e.toString(), Toast.LENGTH_LONG).show());
        } catch (FTPIllegalReplyException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(getBaseContext(), "FTPIllegal" + e.toString(), Toast.LENGTH_LONG).show());
        } catch (FTPException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(getBaseContext(), "err=" + e.toString(), Toast.LENGTH_LONG).show());
        } catch (FTPAbortedException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(getBaseContext(), "FTPAborted" + e.toString(), Toast.LENGTH_LONG).show());
        } catch (FTPDataTransferException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(getBaseContext(), "FTPDataTransfer" + e.toString(), Toast.LENGTH_LONG).show());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (client.isConnected()) client.disconnect(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts the .zip files directly in path; a folder with a.zip, b.zip and note.txt gives 2. It
     * expects an existing folder.
     */
    int getZipFileCnt(String path) {
        int Inx = 0;
        File[] files = new File(path).listFiles();
        for (File file : files) {
            if (!file.getName().endsWith(".zip")) {
            } else {
                Inx = Inx + 1;
            }
        }
        return Inx;
    }


    /**
     * Only shows a toast; it takes no photo.
     */
    public void chkFile(View view) {
        Toast.makeText(getBaseContext(), "Camera function", Toast.LENGTH_LONG).show();
    }

    /**
     * Without authorization it shows the profile dialog; otherwise it loads the project's server
     * page for the user at the current position, with a null WebViewClient, and clears GPSok.
     */
    public void btnView(View view) {
        String  mLink = "http://" + Host + "/ledweb/" +  xDBname.toString() + ".asp?User=" + User.toString() + "&saddr=" + latX + "," + lonX;
        if (!sysValid) {
            // Invalid Date
            InputBox(12);
        } else {
            GPSok = false;  // 避免連續拍照
            myBrowser.setWebViewClient(null);
            myBrowser.loadUrl(mLink.toString());
        }
    }

    /**
     * In mode 0 this is the Map button: it resets the change counters and GPS1st so the next fix
     * reloads, returns to idle and loads the map for the current position. In mode 1 it saves the
     * note, then starts the camera writing to tmpFile; request code 0 tells onActivityResult to
     * store the shot as slot 0.
     */
    public void btnCamera01(View view) {
        switch (OPinx) {
            case 0:
                SNold = 0;
                latXnew = 0;
                yesCMD = 2;
                GPS1st = 0;
                ShowOperation(0);
                if( map_type == 0) WebURL = "http://maps.portal.example/leotekweb/map.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                else WebURL = "http://bdmap.example/MapDoc/BD_MAP.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                   textView5.setText(WebURL.toString());
                getURL();
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority string has to match a FileProvider declared for the app, or
                    // getUriForFile throws and the toast below is shown.
                    intent0.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent0, 0); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Mode 0 opens the settings list; mode 1 saves the note and takes the photo for slot 1
     * (request 1).
     */
    public void btnCamera02(View view) {
        switch (OPinx) {
            case 0:
                SettingsList();
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent1, 1); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }


    /**
     * Mode 0 starts or cancels an upload through UploadZip; mode 1 takes the photo for slot 2
     * (request 2), and a launch failure also clears AddrOK.
     */
    public void btnCamera03(View view) {
        switch (OPinx) {
            case 0:
                UploadZip();
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent2, 2); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                    AddrOK = false;
                }
                break;
        }
    }

    /**
     * Rates GPS_Acc: at most 10 m gives 0, over 50 m gives 2, anything between gives 1; text that
     * cannot be parsed keeps 99 and so gives 2. "12.5" gives 1, which asks for confirmation.
     */
    int Chk_Acc() {    // 0=OK ,1=NO, 2=Over
        int iInx = 1;
        double daAcc = 99f;
        try {
            daAcc = Double.parseDouble(GPS_Acc);
          } catch (Exception e) {}
        if (daAcc <= 10) {
            iInx = 0;
        } else if (daAcc > 50) {
            iInx = 2;
        }
        return iInx;
    }

    /**
     * Mode 0 is the Photo button. It needs authorization, then names the job after strSN, or after
     * the coordinates when strSN is "0": "25.000000,121.500000" becomes "25.000000_121.500000".
     * The address comes from the geocoder or from the typed field, and a blank one blocks. The
     * accuracy rating then decides between photo mode, a confirmation or a refusal; mode 1 takes
     * the photo for slot 3.
     */
    public void btnCamera04(View view) {
        switch (OPinx) {
            case 0:
 // 沒有位置信息,禁止拍照.
                // 註冊認可
                if ( !sysValid ) {
                   InputBox(12);
                }else {
                    GPS_SN = strSN.toString();  //for Pole NO
                    GPS_LatLon = strLatLon.toString();
                    if (GPS_SN.toString().equals("0")) {
                        GPS_SN = GPS_LatLon.toString().replace(",", "_");
                    }
                    GPS_Addr = strAddr.toString();
                    if (GPS_Addr.equals("")) {
                        GPS_Addr = etAddr.getText().toString();
                        if (GPS_Addr.equals("")) {
                            MessageBox("Address can not be blank, please enter it manually!", 0);
                        } else {
                            int iTmp = Chk_Acc();
                            if (iTmp == 1) {
                                InputBox(3);
                            } else if (iTmp == 2) {
                                MessageBox("Accuracy>50m,Inhibit taking photo!", 0);
                            } else {
                                ShowOperation(1);
                                AddrOK = true;
                            }
                        }
                    } else {
                        int iTmp = Chk_Acc();
                        if (iTmp == 1) {
                            InputBox(3);
                        } else if (iTmp == 2) {
                            MessageBox("Accuracy>50m,Inhibit taking photo!", 0);
                        } else {
                            ShowOperation(1);
                            AddrOK = true;
                        }
                    }
                }
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent3.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent3, 3); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Does nothing in mode 0; in mode 1 takes the photo for slot 4 (request 4).
     */
    public void btnCamera05(View view) {
        switch (OPinx) {
            case 0:
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent4 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent4.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent4, 4); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Does nothing in mode 0; in mode 1 takes the photo for slot 5 (request 5).
     */
    public void btnCamera06(View view) {
        switch (OPinx) {
            case 0:
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent5 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent5.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent5, 5); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Does nothing in mode 0; in mode 1 takes the photo for slot 6 (request 6).
     */
    public void btnCamera07(View view) {
        switch (OPinx) {
            case 0:
                break;
            case 1:
                SaveNote();
                try {
                    Intent intent6 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent6.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "tw.prisazo.leotekled.provider", tmpFile));
                    startActivityForResult(intent6, 6); // 照相完後, 會回到 onActivityResult
                } catch (Exception err) {
                    Toast.makeText(this, "ERR:" + err.toString(), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Finish button: acts only in photo mode and only after chkPrj accepts the number; the note is
     * saved first so the zip holds the final field values.
     */
    public void btnCamera08(View view) {
        if (OPinx != 1) return;  // 錯誤狀況
        if (chkPrj(xDBname.toString().toLowerCase())) {
        SaveNote();
        SaveZip();
        }
    }



//=============================  Check Project 特殊Project 檢查編號格式 =================================
    boolean chkPrj(String pName) {
        // Removes spaces, apostrophes and commas from the number field and checks its length for
        // the project: 10 or 11 for GAM, exactly 10 for MOM, at least 1 for MPWH. Unknown names
        // are only cleaned and always pass. One more project removes only spaces and commas and
        // needs exactly 7, so "12 34,567" becomes "1234567" and passes.
        boolean tmpInx= true;
        if(pName.toString().equals("leotekntb") ) {
            etNumber.setText(etNumber.getText().toString().replace(" ",""));
             etNumber.setText(etNumber.getText().toString().replace(",", ""));

            if (etNumber.length() == 7) {
                tmpInx = true;
            } else {
                tmpInx = false;
                MessageBox("請輸入7碼【路燈定位編號】", 0);
                etNumber.requestFocus();
            }

        } else if(pName.toString().equals("leotekgam")) {
            etNumber.setText(etNumber.getText().toString().replace(" ",""));
            etNumber.setText(etNumber.getText().toString().replace("'",""));
            etNumber.setText(etNumber.getText().toString().replace(",", ""));

            if ((etNumber.length() == 10) || (etNumber.length() == 11)) {
                tmpInx = true;
            } else {
                tmpInx = false;
                MessageBox("Please enter 10 or 11 characters", 0);
                etNumber.requestFocus();
            }

        } else if(pName.toString().equals("leotekmom")) {
            etNumber.setText(etNumber.getText().toString().replace(" ",""));
            etNumber.setText(etNumber.getText().toString().replace("'",""));
            etNumber.setText(etNumber.getText().toString().replace(",", ""));
            if (etNumber.length() == 10) {
                tmpInx = true;
            } else {
                tmpInx = false;
                MessageBox("Please enter 10 characters", 0);
                etNumber.requestFocus();
            }

        } else if(pName.toString().equals("leotekmpwh")) {
            etNumber.setText(etNumber.getText().toString().replace(" ",""));
            etNumber.setText(etNumber.getText().toString().replace("'",""));
            etNumber.setText(etNumber.getText().toString().replace(",", ""));
            if (etNumber.length() >0) {
                tmpInx = true;
            } else {
                tmpInx = false;
                MessageBox("Please enter at least one character", 0);
                etNumber.requestFocus();
            }
        } else {
            etNumber.setText(etNumber.getText().toString().replace(" ",""));
            etNumber.setText(etNumber.getText().toString().replace("'",""));
            etNumber.setText(etNumber.getText().toString().replace(",", ""));
        }
  return tmpInx;
    }

    /**
     * Without authorization it shows the profile dialog. When the button reads "Cancel" it counts
     * the zips again and returns to idle; otherwise it relabels the button "Cancel", saves the
     * current status text in tmpGPS so it can be put back later, and opens the batch dialog.
     */
    void UploadZip() {
        if (!sysValid) {
            InputBox(12);
        } else {
            if (button03.getText() == "Cancel") {
                totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
                button03.setText("Upload(" + totalFiles + ")");
                button03.setTextSize(10);
                TValt.setText(tmpGPS.toString());
                ShowOperation(0);
                return;
            }
            button03.setTextColor(Color.RED);
            button03.setText("Cancel");
            button03.setTextSize(11);
            button03.setVisibility(View.VISIBLE);
            button04.setVisibility(View.INVISIBLE);
            tmpGPS = TValt.getText().toString();
            TValt.setText(" /Uploading");
            InputBox(1);
        }
    }

    /**
     * Sets OPinx first, so every button handler follows the new mode. Mode 0 is idle: Map,
     * Settings, Upload, Photo, with all job fields and photo flags cleared and the start page
     * shown. Mode 1 is photo mode: captions come from BtnTitle, empty ones are hidden, and the
     * finish button stays disabled until ChkFinish. The finish button is button08 when there are
     * fewer than 4 slots, otherwise button09.
     */
    void ShowOperation(int xInx) {
        OPinx = xInx;
        int BTN = 0;
        switch (xInx) {
            case 0:
                tblNext.setVisibility(View.GONE);
                AddrOK = false;
                button01.setTextColor(Color.BLUE);
                button01.getLayoutParams().width = 200;
                button02.setTextColor(Color.BLUE);
                button03.setTextColor(Color.BLUE);
                button04.setTextColor(Color.BLUE);
                button05.setTextColor(Color.BLUE);
                button06.setTextColor(Color.BLUE);
                button07.setTextColor(Color.BLUE);

                if (cntBTN < 4) {
                    button08.setTextColor(Color.BLUE);
                    button08.setVisibility(View.GONE);
                } else {
                    button09.setTextColor(Color.BLUE);
                    button09.setVisibility(View.GONE);
                }
                button01.setText("Map");
                button02.setText("Settings");
                totalFiles = getZipFileCnt(zipPath);
                button03.setText("Upload(" + totalFiles + ")");
                button03.setTextSize(10);
                button04.setText("Photo");

                button01.setVisibility(View.VISIBLE);
                button02.setVisibility(View.VISIBLE);
                button03.setVisibility(View.VISIBLE);
                button04.setVisibility(View.VISIBLE);

                // Clears flags 0 to 6, so a new job starts with no photo taken.
                for (BTN = 0; BTN < 7; BTN++) {
                    photoTaken[BTN] = 0;
                }
                mTextViewSN.setVisibility(View.VISIBLE);
                // Accuracy goes back to 99.0, which Chk_Acc rates as over 50 m, so Photo is
                // refused until a fresh fix arrives.
                txtGPSacc.setText("Accuracy:\n" + "99.0" + "m");
                GPS_Acc = "99.0";
                txtGPSacc.setVisibility(View.VISIBLE);
                TValt.setVisibility(View.VISIBLE);
                TValt.setText(" /Positioning");
                etLampSN.setVisibility(View.INVISIBLE);
                etWatt.setVisibility(View.INVISIBLE);
                scanQR.setVisibility(View.INVISIBLE);
                btnTAG.setVisibility(View.GONE);
                btnLED.setVisibility(View.GONE);
                etTAG.setVisibility(View.GONE);
                etTAG.setText("");
                etTAG.setBackgroundColor(Color.WHITE);
                etNumber.setVisibility(View.GONE);
                etNumber.setText("");
                etNumber.setBackgroundColor(Color.WHITE);
                etLampSN.setBackgroundColor(Color.WHITE);
                etWatt.setBackgroundColor(Color.WHITE);
                etAddr.setText("");
                strAddr = "";
                GPS_Addr = "";
                textView5.setText("http://" + Host +  "/ledweb/_WebImg/ledlight.png");
                showStartPage();
                break;
            case 1:
                // Photo mode shows the next-row table and widens button01 to 300 pixels for the
                // longer captions.
                tblNext.setVisibility(View.VISIBLE);
                button01.setTextColor(Color.BLUE);
                button01.getLayoutParams().width = 300;
                button02.setTextColor(Color.BLUE);
                button03.setTextColor(Color.BLUE);
                button04.setTextColor(Color.BLUE);
                button01.setText(BtnTitle[0].toString());
                button02.setText(BtnTitle[1].toString());
                button03.setText(BtnTitle[2].toString());
                button03.setTextSize(11);
                button04.setText(BtnTitle[3].toString());
                button05.setText(BtnTitle[4].toString());
                button06.setText(BtnTitle[5].toString());
                button07.setText(BtnTitle[6].toString());
                button01.setVisibility(View.VISIBLE);
                button02.setVisibility(View.VISIBLE);
                button03.setVisibility(View.VISIBLE);
                button04.setVisibility(View.VISIBLE);
                if (BtnTitle[1].toString().equals("")) {
                    button02.setVisibility(View.GONE);
                }
                if (BtnTitle[2].toString().equals("")) {
                    button03.setVisibility(View.GONE);
                }
                if (BtnTitle[3].toString().equals("")) {
                    button04.setVisibility(View.GONE);
                }
                if (BtnTitle[4].toString().equals("")) {
                    button05.setVisibility(View.GONE);
                }
                if (BtnTitle[5].toString().equals("")) {
                    button06.setVisibility(View.GONE);
                }
                if (BtnTitle[6].toString().equals("")) {
                    button07.setVisibility(View.GONE);
                }
                if (cntBTN < 4) {
                    button08.setEnabled(false);
                    button08.setVisibility(View.VISIBLE);
                } else {
                    button09.setEnabled(false);
                    button09.setVisibility(View.VISIBLE);
                }
                mTextViewSN.setVisibility(View.GONE);
                TValt.setVisibility(View.GONE);
                etLampSN.setVisibility(View.VISIBLE);
                etLampSN.setBackgroundColor(Color.WHITE);
                etWatt.setVisibility(View.VISIBLE);
                etWatt.setBackgroundColor(Color.WHITE);
                scanQR.setVisibility(View.VISIBLE);

                btnTAG.setVisibility(View.VISIBLE);
                btnLED.setVisibility(View.VISIBLE);
                etTAG.setVisibility(View.VISIBLE);
                etTAG.setBackgroundColor(Color.WHITE);
                etNumber.setVisibility(View.VISIBLE);
                etNumber.setBackgroundColor(Color.WHITE);
                etLampSN.setBackgroundColor(Color.WHITE);
                etWatt.setBackgroundColor(Color.WHITE);

                // Most projects start with an empty number; "ledlightgam" relabels its buttons and
                // copies the altitude and grid text, and the default case copies the grid text
                // with commas turned into underscores.
                if (xDBname.toString().toLowerCase().equals("leotekgam")) {
                    etNumber.setText("");
                } else if (xDBname.toString().toLowerCase().equals("leotekmom")) {
                    etNumber.setText("");
                    btnTAG.setText("SerNo");
                } else if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
                    etLampSN.setText(GPS_Alt.toString());
                    scanQR.setText("海拔");
                    btnTAG.setText("地點");
                    btnLED.setText("距離");
                    btnTAG.setTextSize(18);
                    etNumber.setText(mTextViewSN.getText().toString().replace(",", "_"));
                } else if (xDBname.toString().toLowerCase().equals("leotekmpwh")) {
                    etNumber.setText("");
                } else if (xDBname.toString().toLowerCase().equals("leoteksurv")) {
                    etNumber.setText("");
                } else {
                    etNumber.setText(mTextViewSN.getText().toString().replace(",", "_"));
                }
                break;
        }
    }

    /**
     * true starts an endless 500 ms fade in and out; false stops it.
     */
    void flashTextView(final TextView textView, final boolean flag) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        if (flag) {
            textView.startAnimation(anim);
        } else {
            textView.clearAnimation();
        }
    }

    /**
     * A first press of Back (not a key repeat) opens the exit dialog instead of closing the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            show(1);
                /*** Prevent default back button ***/
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inx 1 asks whether to exit; YES stops the location updates before finishing.
     */
    public void show(int Inx) {
        switch (Inx) {
            case 1:
                new AlertDialog.Builder(this)
                        .setTitle("Exit system").setMessage("Are you sure ?")
                        .setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        removeLocationUpdates();
                                        finish();
                                    }
                                })
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                })
                        .show();
                break;
        }
    }

    /**
     * Writes the job's note to jpgPath + GPS_SN + ".txt", replacing any old one, and saves the
     * lamp SN and watt. One item per line: user, timestamp, number plus watt plus accuracy, lat
     * and lon, address, PID, SN field, Engr, lamp SN, tag. ReadNote reads them back by position,
     * so the two must change together. It runs before every camera launch, so an interrupted job
     * can be resumed.
     */
    void SaveNote() {
        Date timHead = new Date();
        GPS_Addr = etAddr.getText().toString();
        LampSN = etLampSN.getText().toString();
        Watt = etWatt.getText().toString();
        settings = getSharedPreferences(SETTING_PREF, 0);
        settings.edit().putString(LAMPSN, LampSN.toString()).putString(WATT, Watt.toString()).commit();
        try {
            FileWriter fWriter = new FileWriter(jpgPath.toString() + GPS_SN.toString() + ".txt", false);
            BufferedWriter bWriter = new BufferedWriter(fWriter);
            String xNote = User.toString() + "\r\n" + DATE_TIME_FORMAT.format(timHead) + "\r\n"
                    + etNumber.getText() + "," + Watt.toString() + "," + GPS_Acc.toString() + "\r\n"
                    + GPS_LatLon.toString() + "\r\n" + GPS_Addr.toString() + "\r\n" + PID.toString() + "\r\n"
                    + etSN.getText() + "\r\n" + Engr.toString() + "\r\n" + LampSN.toString()  + "\r\n" + etTAG.getText();
            bWriter.write(xNote.toString());
            bWriter.newLine();
            bWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores which field the text is for and opens TextRecognitionActivity with request 21;
     * onActivityResult only shows the recognized text.
     */
    void OCRmlkit(int xInx){
        inxOCR= xInx;
        Intent intentCAM = new Intent(this , TextRecognitionActivity.class);
        startActivityForResult(intentCAM, NEW_TEXT_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Resumes the job named by txtFile: switches to photo mode, takes GPS_SN from the file name
     * and reads the note by line position, skipping the timestamp line. It then marks each
     * existing GPS_SN-n.jpg as taken, shows it and turns its button red, and ChkFinish may enable
     * finish. AddrOK set to true keeps location updates from overwriting the position read back.
     */
    void ReadNote() {
        FileReader fReader;
        BufferedReader bReader;
        String strLine;
        int Inx = 0;
        try {
            ShowOperation(1);
            GPS_SN = txtFile.toString().replace(".txt", "");    //for Pole NO
            fReader = new FileReader(jpgPath.toString() + txtFile.toString());
            bReader = new BufferedReader(fReader);
            strLine = bReader.readLine();
            while ((strLine != null)) {
                switch (Inx) {
                    case 0:
                        User = strLine.toString();
                        break;
                    case 1:
                        break;
                    case 2:
                        // The third line is number, watt, accuracy: "A123,100,8.5" gives number
                        // A123, watt 100 and 8.5 m. A missing accuracy throws inside the inner try
                        // and is ignored. A line whose first comma is at position 0, such as
                        // ",100,8.5" from an empty number, goes whole into the number field.
                        if ((strLine.toString().indexOf(',')) > 0) {
                            String strArray[] = strLine.toString().split(",");
                            etNumber.setText(strArray[0].toString());
                            if (strArray.length > 1) {
                                etWatt.setText(strArray[1].toString());
                                try {
                                    GPS_Acc = strArray[2].toString();
                                    txtGPSacc.setText("Accuracy:\n" + strArray[2].toString() + "m");
                                } catch (Exception err) {
                                }
                            }
                        } else {
                            etNumber.setText(strLine.toString());
                        }
                        break;
                    case 3:
                        GPS_LatLon = strLine.toString();
                        strLatLon = GPS_LatLon.toString();
                        break;
                    case 4:
                        GPS_Addr = strLine.toString();//GPS_Addr
                        strAddr = GPS_Addr.toString();
                        break;
                    case 5:
                        PID = strLine.toString();
                        break;
                    case 6:
                        etSN.setText(strLine.toString());
                        break;
                    case 7:
                        Engr = strLine.toString();
                        break;
                    case 8:
                        etLampSN.setText(strLine.toString());
                        break;
                    case 9:
                        etTAG.setText(strLine.toString());
                        break;
                }
                Inx = Inx + 1;
                strLine = bReader.readLine();
            }
            bReader.close();
            AddrOK = true;
            etAddr.setText(GPS_Addr.toString());
            // The lamp SN and watt fields are then set from the saved LampSN and Watt, replacing
            // the values just read from the note.
            etLampSN.setText(LampSN.toString());
            etWatt.setText(Watt.toString());
            for (Inx = 0; Inx < 7; Inx++) {
                picFile = jpgPath + GPS_SN.toString() + "-" + Inx + ".jpg";
                if (new File(picFile.toString()).exists()) {
                    photoTaken[Inx] = 1;
                    txtGPSacc.setVisibility(View.GONE);
                    showURL(picFile.toString());
                    switch (Inx) {
                        case 0:
                            button01.setTextColor(Color.RED);
                            break;
                        case 1:
                            button02.setTextColor(Color.RED);
                            break;
                        case 2:
                            button03.setTextColor(Color.RED);
                            break;
                        case 3:
                            button04.setTextColor(Color.RED);
                            break;
                        case 4:
                            button05.setTextColor(Color.RED);
                            break;
                        case 5:
                            button06.setTextColor(Color.RED);
                            break;
                        case 6:
                            button07.setTextColor(Color.RED);
                            break;
                    }
                }
            }
            ChkFinish();  //Check  File OK
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies src to dst in 1 KB chunks; try-with-resources closes both streams, and an IOException
     * is shown and then rethrown to the caller.
     */
    public void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }catch (IOException err) {
            Toast.makeText(getBaseContext(), "Err=" + err.toString(), Toast.LENGTH_LONG).show();
            throw err;
	 }
 }

    /**
     * Turns the camera output at uri into the slot file GPS_SN-picFix.jpg. When the bitmap is
     * smaller than the box on both sides it is copied unchanged; otherwise it is scaled by the
     * smaller ratio, rotated 90 degrees when phonedirect is 1 and the image is landscape, and
     * saved as JPEG at quality 100. 4000 by 3000 into 800 by 800 gives ratios 0.2 and 0.267, so
     * scale 0.2 and 800 by 600.
     */
    void SaveFile(String picFix,int xWidth,int xHeight) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            needRotation = false;
                if (phonedirect == 1 && width > height) {
                    needRotation = true;
                }
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) xWidth) / width;
            float scaleHeight = ((float) xHeight) / height;
            String fileFolder = getExternalFilesDir(null).toString();
            String tmpPath = fileFolder + jpgRelPath.toString() + GPS_SN.toString() + "-" + picFix.toString() + ".jpg";
            File file = new File(fileFolder + jpgRelPath.toString(),  GPS_SN.toString() + "-" + picFix.toString() + ".jpg");
            OutputStream outputStream = null;
            // Both ratios above 1 means the image is smaller on both sides; 640 by 480 gives 1.25
            // and 1.67, so it is copied as it is.
            if (scaleWidth > 1 && scaleHeight > 1) {
                picFile = file.toString();
                // 不做照片處理
                GoCopyFile(uri.getPath(), tmpPath);
                Toast.makeText(getBaseContext(), "no change檔案copy=" + uri.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            // Using the smaller ratio for both axes keeps the aspect ratio and fits the image
            // inside the box.
            scaleWidth = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
            picFile = file.toString();
            // If the file exists, delete it.
            if (file.exists()) {
                file.delete();
            }
            matrix.postScale(scaleWidth, scaleWidth);

            if (needRotation) {
                matrix.postRotate(90f);
            }
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            try {
                outputStream = new FileOutputStream(file); //打開outputStream
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //壓縮並存檔到指定路徑
                outputStream.flush();
            } catch (Exception e) {
                Toast.makeText(this, "請重照(1)," + "err =" + e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                if (outputStream != null)
                    try {
                        outputStream.close();  //關閉outputStream
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "請重照(2)," + "err =" + e.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "請重照(3)," + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "檔案刪除失敗.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "請重照(4)," + "Err=" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same scaling as SaveFile for a picked file, but without rotation; a small image is copied
     * from fromFile instead of being decoded and scaled.
     */
    void ChgFile(String picFix,int xWidth,int xHeight,String fromFile) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            OutputStream outputStream = null;
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) xWidth) / width;
            float scaleHeight = ((float) xHeight) / height;
            String fileFolder = getExternalFilesDir(null).toString();
            String tmpPath =  fileFolder.toString() + jpgRelPath.toString() + GPS_SN.toString() + "-" + picFix.toString() + ".jpg";
            File file = new File(tmpPath);
            if (scaleWidth > 1 && scaleHeight > 1) {
                // 不做照片處理
                GoCopyFile(fromFile,tmpPath);
                Toast.makeText(getBaseContext(), "copy=" + tmpPath.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            scaleWidth = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
            picFile = tmpPath.toString();
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            try {
                outputStream = new FileOutputStream(file); //打開outputStream
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //壓縮並存檔到指定路徑
                outputStream.flush();
            } catch (Exception e) {
                Toast.makeText(this, "save err =" + e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                if (outputStream != null)
                    try {
                        outputStream.close();  //關閉outputStream
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Delete File Fail.", Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            Toast.makeText(getBaseContext(), "Err=" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables the finish button only when each of the first cntBTN slots is flagged; cntBTN 3 with
     * flags 1, 1, 0 leaves it disabled.
     */
    void ChkFinish(){   //Check  File OK
        int filesOK = 0;
        for (int Inx = 0; Inx < cntBTN; Inx++) {
            if (photoTaken[Inx] == 0) filesOK = 1;
        }
        if (filesOK == 0 ) {
            if (cntBTN < 4) {
                button08.setVisibility(View.VISIBLE);
                button08.setEnabled(true);
            } else {
                button09.setVisibility(View.VISIBLE);
                button09.setEnabled(true);
            }
        }
    }
    // The photo file is unified corresponding to the inx and the btn
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch by request code: 0 to 6 are camera shots for that slot, 10 the web file
        // chooser, 11 the lamp scan, 12 the tag scan, 13 a backup zip picked for restore, 21 text
        // recognition. All camera codes share tmpFile, so each shot is saved before the next one
        // overwrites it; only RESULT_OK replies are processed.
        switch (requestCode) {
            case 0:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        // SaveFile decodes the bitmap from this uri and replaces picFile with the
                        // saved slot path, so the preview below shows the resized file.
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("0",800,800);
                        showURL(picFile.toString());
                        button01.setTextColor(Color.RED);
                        photoTaken[0] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("1",800,800);
                        showURL(picFile.toString());
                        button02.setTextColor(Color.RED);
                        photoTaken[1] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("2",800,800);
                        showURL(picFile.toString());
                        button03.setTextColor(Color.RED);
                        photoTaken[2] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("3",800,800);
                        showURL(picFile.toString());
                        button04.setTextColor(Color.RED);
                        photoTaken[3] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 4:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("4",800,800);
                        showURL(picFile.toString());
                        button05.setTextColor(Color.RED);
                        photoTaken[4] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 5:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("5",800,800);
                        showURL(picFile.toString());
                        button06.setTextColor(Color.RED);
                        photoTaken[5] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 6:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        uri = Uri.fromFile(tmpFile);
                        picFile = uri.toString();
                        SaveFile("6",800,800);
                        showURL(picFile.toString());
                        button07.setTextColor(Color.RED);
                        photoTaken[6] = 1;
                        ChkFinish();  //Check  File OK
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Photo failed," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;

            // A null intent or a result other than OK passes null, telling the page the chooser
            // was cancelled; the callback is then cleared so it is answered only once.
            case 10:
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            // Spaces and line breaks are removed from the scanned text. Text with a dash after the
            // first character is split into lamp SN and watt ("A070-100" gives A070 and 100);
            // without a dash, text of at most 20 characters becomes the lamp SN. Changed fields
            // turn yellow, and the note is saved.
            case 11:
                if (resultCode == RESULT_OK) {
                    contents = data.getStringExtra("SCAN_RESULT");
                    format = data.getStringExtra("SCAN_RESULT_FORMAT");
                    contents = contents.replace(" ", "");
                    contents = contents.replaceAll("(\r\n|\r|\n|\n\r)", "");
                    int qr_inx = contents.indexOf('-');
                    if(  qr_inx > 0) {
                        String tmpStr[] = contents.split("-", -1);
                        etLampSN.setText(tmpStr[0].toString());
                        etWatt.setText(tmpStr[1].toString());
                        Watt = tmpStr[1].toString();
                        etLampSN.setBackgroundColor(Color.YELLOW);
                        etWatt.setBackgroundColor(Color.YELLOW);
                    } else {
                        if(contents.length() <= 20) {
                            etLampSN.setText(contents);
                            etLampSN.setBackgroundColor(Color.YELLOW);
                            etWatt.setBackgroundColor(Color.YELLOW);
                        }
                    }
                    SaveNote();
                }
                break;
            // The tag text goes into etTAG. Links with "?SID" are looked up through ledNumber
            // (webInx 2) and links with "?slsn=" through ledNumberTN (webInx 3). An "&id=" link
            // keeps what follows its last '=', cut to the last five characters when it is eight
            // long ("ABC12345" gives "12345"). Any other text becomes the number as it is.
            case 12:       //TAG IDNO
                if (resultCode == RESULT_OK) {
                    contents = data.getStringExtra("SCAN_RESULT");
                    format = data.getStringExtra("SCAN_RESULT_FORMAT");
                    contents = contents.replace(" ", "");
                    contents = contents.replaceAll("(\r\n|\r|\n|\n\r)", "");
                    etTAG.setText(contents);
                    etTAG.setBackgroundColor(Color.YELLOW);
                    etNumber.setBackgroundColor(Color.YELLOW);
                    if(contents.indexOf("?SID") > 0){
                          webInx = 2;
                         isConnected();
                         new HttpAsyncTask().execute(ledNumber.toString() + contents);
                    } else if(contents.indexOf("&id=") > 0){
                        String strArray[] = contents.split("=");
                        contents=strArray[strArray.length-1].toString();
                        if(contents.length()==8) {
                            etNumber.setText(contents.toString().substring(3,8));
                        } else {
                            etNumber.setText(contents.toString());
                        }
                    } else if(contents.indexOf("?slsn=") > 0){
                         webInx = 3;
                         isConnected();
                         new HttpAsyncTask().execute(ledNumberTN.toString() + contents);
                    } else {
                          etNumber.setText(contents.toString());
                    }
                    SaveNote();
                }
                break;
            // Restores a picked backup zip for upload again: the string is cut from where basePath
            // begins to get a file path, copied into zipPath under its own name, and the pending
            // count is refreshed. If basePath does not occur, indexOf gives -1, substring throws,
            // and the restore error is shown.
            case 13:
                picFile = "";
                if (resultCode == RESULT_OK) {
                    try {
                        int tmpInx;
                        String path = data.getDataString();
                        tmpInx = path.indexOf(basePath);
                        File selFile = new File(path);
                        path = path.substring(tmpInx, path.length());
                        picFile = selFile.getName();
                        String tmpPath = zipPath + picFile;
                        GoCopyFile(path, tmpPath);
                        totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
                        button03.setText("Upload(" + totalFiles + ")");
                        button03.setTextSize(10);
                        Toast.makeText(getBaseContext(), "Upload File=" + tmpFile, Toast.LENGTH_LONG).show();
                    } catch (Exception err) {
                        Toast.makeText(getBaseContext(), "Restore file error!," + picFile.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // The recognized text is only logged and shown; no field is changed.
        if (requestCode == NEW_TEXT_RECOGNITION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                OCRvalue = data.getStringExtra("textresult");
                Log.d("textresult",OCRvalue);
                Toast.makeText(getBaseContext(), "辯識結果: " + OCRvalue, Toast.LENGTH_LONG).show();
            }
        }
    }

void ImgView(Uri uri) {
    imageView.setImageURI(uri);
    imageView.setVisibility(View.VISIBLE);
}

/**
 * Packs a finished job. Among the first cntBTN slots the flagged count must equal cntBTN (with 6
 * slots, at least 5). Every listed file must be non-empty; Compress writes zipPath/stamp-imei.zip,
 * the sources are deleted, and the zip is copied into bkPath as stamp-imei-backupInx.zip, which
 * stays after the upload deletes the original. Then the screen returns to idle.
 */
void SaveZip() {
    Date todayNow = new Date();
    int pics=0;
    String[] files;
    int Inx = 0;
    for (Inx = 0; Inx < cntBTN; Inx++) {
        if (photoTaken[Inx] == 1) pics = pics + 1;
    }
    switch(cntBTN){
        case 1: //GAM  - Photo
            if (pics == 1) {
                files = new String[2];
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                // cntBTN + 1 covers the photos plus the note; a missing or empty file has length 0
                // and stops the method before anything is zipped or deleted.
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {        // 照片 + Txt File
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }
                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                // InputBox(6) returns at once without showing a dialog.
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;

        case 2:
            if (pics == 2) {
                files = new String[3];
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + "-1.jpg";
                files[2] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }
                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;

        case 3: // MOM
            if (pics == 3) {
                files = new String[4];
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + "-1.jpg";
                files[2] = jpgPath.toString() + GPS_SN.toString() + "-2.jpg";
                files[3] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }
                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;

        case 4:
            if (pics == 4) {
                files = new String[5];
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + "-1.jpg";
                files[2] = jpgPath.toString() + GPS_SN.toString() + "-2.jpg";
                files[3] = jpgPath.toString() + GPS_SN.toString() + "-3.jpg";
                files[4] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }

                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;
        case 5: // MPWH / 一般
            if (pics == 5) {
                files = new String[6];
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + "-1.jpg";
                files[2] = jpgPath.toString() + GPS_SN.toString() + "-2.jpg";
                files[3] = jpgPath.toString() + GPS_SN.toString() + "-3.jpg";
                files[4] = jpgPath.toString() + GPS_SN.toString() + "-4.jpg";
                files[5] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }

                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                for (Inx = 0; Inx < (cntBTN + 1); Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;
        // With six slots the -6.jpg photo is optional: the list has 8 entries when it exists and 7
        // when it does not, with the note always last, and only the first six files are checked
        // for content.
        case 6:
            if (pics >= 5) {
                // -6.jpg 可能不存在, 存在時才加入壓縮
                String fileSth = jpgPath.toString() + GPS_SN.toString() + "-6.jpg";
                boolean fileExist = false;
                if (new File(fileSth.toString()).exists()) {
                    files = new String[8];
                    fileExist = true;
                } else {
                    files = new String[7];
                    fileExist = false;
                }
                String zipName1 = zipPath.toString() + String.valueOf(backupInx) + "/" + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + "-" + String.valueOf(backupInx) + ".zip";
                String zipName2 = zipPath.toString() + Zip_DATE_TIME.format(todayNow) + "-" + imei.toString() + ".zip";
                files[0] = jpgPath.toString() + GPS_SN.toString() + "-0.jpg";
                files[1] = jpgPath.toString() + GPS_SN.toString() + "-1.jpg";
                files[2] = jpgPath.toString() + GPS_SN.toString() + "-2.jpg";
                files[3] = jpgPath.toString() + GPS_SN.toString() + "-3.jpg";
                files[4] = jpgPath.toString() + GPS_SN.toString() + "-4.jpg";
                files[5] = jpgPath.toString() + GPS_SN.toString() + "-5.jpg";
                if (!fileExist) {
                    files[6] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                } else {
                    files[6] = jpgPath.toString() + GPS_SN.toString() + "-6.jpg";
                    files[7] = jpgPath.toString() + GPS_SN.toString() + ".txt";
                }

                for (Inx = 0; Inx < 6; Inx++) {
                    File file = new File(files[Inx].toString());
                    if (file.length() <= 0) {
                        fileOK = 1;
                        MessageBox("File Err=" + files[Inx].toString(), 0);
                        return;
                    }
                }

                Compress c = new Compress(files, zipName2.toString());
                if (!c.zip()) {
                    MessageBox("Zip Err=" + zipName2.toString(), 0);
                    return;
                }
                // The loop deletes the first seven entries; when -6.jpg exists, the note is the
                // eighth and is deleted separately.
                for (Inx = 0; Inx < 7; Inx++) {
                    new File(files[Inx].toString()).delete();
                }
                if (fileExist) {
                    new File(files[7].toString()).delete();
                }
                try {
                    GoCopyFile(zipName2, zipName1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShowOperation(0);
                InputBox(6);
            } else {
                MessageBox("The number of files is incorrect.", 0);
            }
            break;
    }
}

    /**
     * Resolves a content uri to a file path through the MediaStore DATA column, decoding the
     * bitmap into bm on the way. A null uri returns ""; a failure shows a toast and also returns
     * "".
     */
    String getFile(Uri uri) {
        String filePath="";
        if (null == uri) {
            Toast.makeText(getBaseContext(), "Invalid file path," + String.valueOf(uri), Toast.LENGTH_LONG).show();
            return "" ;
        }
            try {
                bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "Failed to select file," + e.toString(), Toast.LENGTH_LONG).show();
            }
          return filePath;
    }


    /**
     * Copies or scales a picked image into the slot file for picFix, then deletes the picked
     * source; when the source already is the slot file nothing is copied. picFile ends up as the
     * slot path.
     */
    void SelFile(String picFix,Uri uri) {
        String tmpPath = "";
        if (null == uri) {
            Toast.makeText(getBaseContext(), "Invalid file path ," + picFile.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        try {

            String fromFile = getFile(uri);
            tmpPath = getExternalFilesDir(null).toString() + jpgRelPath.toString() + GPS_SN.toString() + "-" + picFix.toString() + ".jpg";
            if(fromFile.equals(tmpPath)){
               Toast.makeText(getBaseContext(),  "Same File", Toast.LENGTH_LONG).show();
            }else {
               ChgFile(picFix, 800, 800,fromFile);
               new File(fromFile.toString()).delete();
           }
            picFile = tmpPath.toString();

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Failed to select file," + e.toString(), Toast.LENGTH_LONG).show();
        }
}

    /**
     * Copies fromFile to toFile through file channels, overwriting toFile; a failure is shown and
     * then rethrown.
     */
    public void GoCopyFile(String fromFile,String toFile) throws IOException {
        File sourceFile = new File(fromFile);
        File destFile = new File(toFile);
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
            FileChannel fcin = fileInputStream.getChannel();
            FileChannel fcout = fileOutputStream.getChannel();
            long size = fcin.size();
            fcin.transferTo(0, size, fcout);
        } catch (Exception err) {
            Toast.makeText(getBaseContext(), "Failed to select file," + err.toString(), Toast.LENGTH_LONG).show();
            throw err;
        }
    }

    /**
     * Reverse-geocodes in Traditional Chinese and returns the first address line, or "" when
     * location is null, nothing is found or the lookup throws; the call blocks until the geocoder
     * answers.
     */
    public String getAddressByLocation(Location location) {
        String address = "";
        try {
            if (location != null) {
                Double longitude = location.getLongitude();
                Double latitude = location.getLatitude();
                Geocoder gcd = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) address = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

/**
 * 0 clears the client, so links go to the system. Any other value installs a chrome client whose
 * openFileChooser overloads all lead to one picker (request 10), and a client that shows a Loading
 * dialog per page, switches to ErrPage on load errors, keeps links inside the view and answers
 * HTTP auth requests.
 */
void webview_client(int a){
        myBrowser.getSettings().setDefaultFontSize(18);
        if(a==0){
            myBrowser.setWebViewClient(null);
        }else {
            myBrowser.getSettings().setJavaScriptEnabled(true);
            myBrowser.setWebChromeClient(new WebChromeClient() {
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    leotekled.this.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10);
                }
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    openFileChooser(uploadMsg);
               }
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg);
                }
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            });
            myBrowser.setWebViewClient(new WebViewClient() {
                // One progress dialog per installed client, shown on each page start and dismissed
                // when the page finishes.
                ProgressDialog d=new ProgressDialog(leotekled.this);
                public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                    d.setTitle("");
                    d.setMessage("Loading");
                    d.show();
                }
                public void onPageFinished (WebView view, String url){
                    d.dismiss();
                    super.onPageFinished(view, url);
                }
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // 網路錯誤
                    ErrPage();
                }
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    Toast.makeText(leotekled.this,"request id/pwd !",Toast.LENGTH_LONG).show();
                    handler.proceed("", "");
                }
            });
        }
}

/**
 * Sets weberr to 1, which stops reverse geocoding, and shows a local offline page with an image
 * from res/raw.
 */
void ErrPage() {
        weberr = 1;
        myBrowser.setBackgroundColor(Color.LTGRAY);
        String mHead = "<html><head>";
        mHead = mHead + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" />";
        mHead = mHead + "</head>";
        mHead = mHead + "<BODY style=\"height:100%;\" topMargin=0 >";
        mHead = mHead + "<TABLE border=0 width=\"100%\">";
        mHead = mHead + "<TBODY>";
        mHead = mHead + "<TR>";
        mHead = mHead + "</TR><TR><center><br><br><font color=\"red\">Internet disconnected<br><br>";
        mHead = mHead + "<img src=\"file:///android_res/raw/errpage.png\">";
        mHead = mHead + "<br><br>Please check the settings or try again later..</font></center>";
        mHead = mHead + "</TR></TBODY></TABLE>";
        mHead = mHead + "</BODY></html>";
        myBrowser.loadDataWithBaseURL("file://android_res/raw/", mHead, "text/html", "utf-8", "");
}

/**
 * Shows a local image at full width; the current stamp is added as a query, so a retaken photo at
 * the same path loads as a new URL.
 */
void showURL(String URL) {
        myBrowser.setWebViewClient(null);
        Date date = new Date();
        String Head = "<html><BODY style=\"height:100%;\" topMargin=0 >";
        Head = Head + "<TABLE border=0 width=\"100%\">";
        Head = Head + "<TBODY><TR>";
        Head = Head + "<img src=\"file://" + URL + "?" + Zip_DATE_TIME.format(date) + "\" width=100%>";
        Head = Head + "</TR></TBODY></TABLE></BODY>";
        Head = Head + "</html>";
        myBrowser.loadDataWithBaseURL("file://android_res/raw/", Head, "text/html", "utf-8", "");
}

// Request updates at startup
@Override
protected void onResume() {
        // Re-requesting with a listener that is still registered replaces its earlier request.
        // When either listener is null, as after onPause or after the network listener has removed
        // itself, registerLocationListener(1) creates both anew.
        if (mLocationManager != null) {//Request for the fastest GPS
            if (gpsListener != null)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, gpsListener);
            if (networkListener != null)
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, networkListener);
        }
        if ( gpsListener == null ||  networkListener == null )   registerLocationListener(1);
        super.onResume();
}

/**
 * Updates stop while the activity is hidden; onResume starts them again.
 */
@Override
protected void onPause() {
        removeLocationUpdates();
        super.onPause();
}

/**
 * Setting the fields to null is what tells onResume to register new listeners.
 */
void removeLocationUpdates(){
        if (gpsListener != null) {
            mLocationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
        if (networkListener != null) {
            mLocationManager.removeUpdates(networkListener);
            networkListener = null;
        }
}

/**
 * Creates the network listener (3 s interval) and, with inx 1, a GPS listener (5 s). Without
 * either location permission it returns after creating only the network listener object, so
 * nothing is registered and no permission is requested here. Exceptions show a GPS busy message.
 */
private void registerLocationListener(int inx) {
    try {
        networkListener = new MyLocationListener();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 3000, 0, networkListener);
        if(inx==1){
            gpsListener = new MyLocationListener();
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0,gpsListener);
        }
        Log.v("GPSTEST", "registerLocationListener");
    } catch (Exception err) {
        MessageBox("GPS busy!", 0);
        TValt.setText("NO GPS !");
    }
}

//===================================================================================
private void showLocation(Location location) {
        // Altitude is cut to three decimals: 12.34567 m becomes 12345 and then 12.345.
        double dUpZ = (long) (location.getAltitude() * 1000) / (double) 1000;
        altX = dUpZ;
        latX = location.getLatitude();
        lonX = location.getLongitude();
        mTextView01.setText("Lat:" + String.format("%8.6f", latX));
        mTextView02.setText(" / Lon:" +  String.format("%8.6f", lonX));

        GPS_Acc = String.format("%3.1f", location.getAccuracy());
        txtGPSacc.setText("Accuracy:\n" + GPS_Acc.toString() + "m");

        if(map_type==0) WebURL = "http://maps.portal.example/leotekweb/map.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
        else  WebURL = "http://bdmap.example/MapDoc/BD_MAP.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
           textView5.setText(WebURL.toString());

        // Inside the grid the map reloads on the first fix after a reset, or once three fixes in a
        // row give a changed grid value, which then becomes SNold. Outside the grid the latitude
        // at four decimals (about 11 m) is compared the same way, with the reload on the fourth
        // differing fix.
        if (ConvertSN()) {
            if (SNnew != SNold) {
                SNerr = SNerr + 1;
                if (SNerr == 3) {
                    if (AutoLoad == 1) getURL(); else weberr = 1;
                    GPS1st = 0;
                    SNold = SNnew;
                }
                // Counts above 3 are held at 5, so no further reload happens until a matching fix
                // sets SNerr back to 0.
                if (SNerr > 3) {
                    SNerr = 5;
                }
            } else {
                if(GPS1st == 0) {
                       if (AutoLoad == 1) getURL(); else weberr = 1;
                       GPS1st = 1;
                }
                SNerr = 0;
            }
        } else {
            latXnew = (long) (latX * 10000);
            if (latXold != latXnew) {
                SNerr = SNerr + 1;
                if (SNerr > 3) {
                    SNerr = 0;
                    if(map_type == 0) WebURL = "http://maps.portal.example/leotekweb/map.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                    else WebURL = "http://bdmap.example/MapDoc/BD_MAP.asp?N=" + latX + "&E=" + lonX + "&T=0&Z=17";
                    textView5.setText(WebURL.toString());
                    if (AutoLoad == 1) getURL(); else weberr = 1;
                    latXold = latXnew;
                }
            } else {
                SNerr = 0;
            }
            strLatLon = String.format("%8.6f", latX) + "," + String.format("%8.6f", lonX);
        }
 // altX = 0 表示使用Network
        TValt.setTextColor(0xFF0F6900);
        // An altitude of exactly 0 is shown as a network fix. GPS_Alt stops changing once AddrOK
        // is set, so the saved altitude belongs to the confirmed position.
        if (altX == 0) {
            TValt.setText(" /Network");
            if (!AddrOK) {     //save altitude data after Press PositonOK
                GPS_Alt = "Network";
            }
        } else {
            TValt.setText(" /Altitude:" + String.format("%5.2f", dUpZ) + " m");
            if (!AddrOK) {     //save altitude data after Press PositonOK
                GPS_Alt = String.format("%5.2f", dUpZ);
            }
        }

        // Any fix marks GPS as ready and, in idle mode, enables the Photo button.
        GPSok = true;
        if (OPinx == 0) button04.setEnabled(true);
}

//==================================================
protected boolean isBetterLocation(Location candidate, Location current) {
        // A fix more than 30 s newer wins and one more than 30 s older loses. Otherwise a more
        // accurate fix wins, a newer one that is not less accurate wins, and a newer one from the
        // same provider wins unless it is over 200 m worse. A candidate 10 s newer and 50 m worse
        // wins from the same provider and loses from another.
        if (current == null) return true; // Avoid NullPointer
        boolean isSignificantlyNewer = (candidate.getTime() - current.getTime()) > CHECK_INTERVAL;
        boolean isSignificantlyOlder = (candidate.getTime() - current.getTime()) < -CHECK_INTERVAL;
        boolean isNewer = (candidate.getTime() - current.getTime()) > 0;
        if (isSignificantlyNewer) return true;
        if (isSignificantlyOlder) return false;
        // The cast drops fractions, so a candidate 0.6 m worse counts as equally accurate.
        int accuracyDelta = (int) (candidate.getAccuracy() - current.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(candidate.getProvider(), current.getProvider());
        if (isMoreAccurate) return true;
        if (isNewer && !isLessAccurate) return true;
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) return true;
       return false;
}
private static final int CHECK_INTERVAL = 30 * 1000;  // 30 seconds
/**
 * Null-safe equality: two nulls match, and a null against a name does not.
 */
private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) return provider2 == null;
        return provider1.equals(provider2);
}

/**
 * One listener class serves both providers. A fix is taken when it is the first or
 * isBetterLocation accepts it; the display is updated unless AddrOK has frozen the position, and
 * the address is looked up only when weberr is 0 and written when it has at least 5 characters and
 * differs. After any network fix the network listener removes itself, leaving GPS running.
 */
private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.v("GPSTEST", "Got New Location of provider:" + location.getProvider());
            try {
                if (currentLocation != null) {
                    if ((isBetterLocation(location, currentLocation))) {
                        Log.v("GPSTEST", "It's a better location");
                        currentLocation = location;
                        if (!AddrOK) {
                            showLocation(location);
                            if (weberr == 0) {
                                String addTxt = getAddressByLocation(location);
                                if (addTxt.toString().length() >= 5) {
                                    if (!strAddr.equals(addTxt.toString())) {
                                        etAddr.setText(addTxt.toString());
                                        strAddr = addTxt.toString();
                                    }
                                }
                            }
                        }
                    } else {
                        Log.v("GPSTEST", "Not very good!");
                    }
                } else {
                    Log.v("GPSTEST", "It's first location");
                    currentLocation = location;
                    if (!AddrOK) {
                        showLocation(location);
                        if (weberr == 0) {
                            String addTxt = getAddressByLocation(location);
                            if (addTxt.toString().length() >= 5) {
                                if (!strAddr.equals(addTxt.toString())) {
                                    etAddr.setText(addTxt.toString());
                                    strAddr = addTxt.toString();
                                }
                            }
                        }
                    }
                }
                // 收到網路定位後, 停止網路定位監聽
                if ("network".equals(location.getProvider())) {
                    mLocationManager.removeUpdates(networkListener);
                    networkListener = null;
                }
            }catch (Exception e){
                // Any exception while handling a fix leaves the status reading "Positioning"
                // rather than stopping the listener.
                TValt.setText(" /Positioning");
            }
        }

        /**
         * Only the out-of-service and temporarily-unavailable states change the status text; the
         * others are just logged.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.v("Status", "AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.v("Status", "OUT_OF_SERVICE");
                    TValt.setText(" /GPS:OutOfService");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    TValt.setText(" /GPS:Unavailable");
                    Log.v("Status", "TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
}

    /**
     * Shows a pick list chosen by xInx and writes the choice: 0 sets the lamp SN (HPS type, or the
     * altitude label), 1 and 2 set watt from LED-type lists, and 3 puts a district name in front
     * of the address, so "Marka" with address "X" gives "Marka,X". sel_op keeps xInx for the click
     * handler.
     */
    void Input_List(int xInx) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        sel_op=xInx;
        switch (xInx) {
            case 0:
                sel_type = new String[]{"070","100","125","150","250"};
                if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
                    alert.setTitle("海拔:");
                } else {
                    alert.setTitle("HPS Type:");
                }
                break;
            case 1:
                if (xDBname.toString().toLowerCase().equals("ledlightgam")) {
                    sel_type = new String[]{"000", "005", "010","050","100"};
                    alert.setTitle("LED Type:");
                } else {
                    sel_type = new String[]{"032", "048", "080"};
                    alert.setTitle("LED Type:");
                }
                break;
            case 2:
                if( xDBname.toString().toLowerCase().equals("leotekmom")) {
                    sel_type = new String[]{"064", "080"};
                } else {
                    sel_type = new String[]{"064", "080", "096", "112","128","144"};
                }
                alert.setTitle("LED Type:");
                break;
            case 3:
                sel_type = new String[]{"Al-Jubeihah","Al-Abdali","Zahran","Marj Al-Hamam"
                        ,"Bader Al-Jadeedeh","Wadi Al-Seer","Sweilih","Tla' Al-Ali","abu nsair","Shafa badran"
                        ,"Tareq","Marka","Al-Nasr","Quiesmah","khraibit al-souq","AL-MOGABALEEN","Bader Nazzal"
                        ,"Basman","Ras al-ein","Al-yarmouk","Al-madinah","Uhod"} ;
                alert.setTitle("District Name:");
                break;
            default:
                sel_type = new String[8];
                break;
        }
        alert.setItems(sel_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (sel_op) {
                    case 0:
                        etLampSN.setText(sel_type[which]);
                        etLampSN.setBackgroundColor(Color.YELLOW);
                        break;
                    case 1:
                        etWatt.setText(sel_type[which]);
                        etWatt.setBackgroundColor(Color.YELLOW);
                        break;
                    case 2:
                        etWatt.setText(sel_type[which]);
                        etWatt.setBackgroundColor(Color.YELLOW);
                        break;
                    case 3:
                       if(etAddr.getText().length()>0){
                           etAddr.setText( sel_type[which] + "," + etAddr.getText().toString());
                           GPS_Addr = etAddr.getText().toString();
                       }else{
                           etAddr.setText( sel_type[which]);
                           GPS_Addr = etAddr.getText().toString();
                       }
                       break;
                }
            }
        });
            alert.show();
    }

//============================================
    void ChooseDate(String strMsg){
        // Offers the backup folders as fixed entries 1 to 7; the choice sets Sel_Path to that
        // folder under zipPath and lists its zips.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        Sel_List = new String[]{"1","2","3","4","5","6","7"};
        alert.setTitle(strMsg);
        alert.setItems(Sel_List, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            Sel_Path = zipPath.toString()+  Sel_List[which] + "/";
            SelList(Sel_Path.toString());
          }
        });
        alert.show();
    }

//==========================================================================
    void SelList(String Path){
        // Collects the .zip names in Path, joins them with commas and splits them again into the
        // list; tapping one copies it back into zipPath for upload again. The restore and the
        // check entries in SettingsList both lead here and behave alike.
        File[] files = new File(Path).listFiles();
        String xSel ="";
        int zipCnt =0;
        try {
            for (File file : files) {
                if (file.getName().endsWith(".zip")) {
                    String sName = file.getName().toString();
                    if (xSel.toString().length() > 0) xSel = xSel + ",";
                    xSel = xSel + sName;
                    zipCnt = zipCnt + 1;
                }
            }
        } catch (Exception e) {
        }
        if (zipCnt==0) {
            MessageBox("No File !",0);
            return;
        }
        Sel_List = xSel.split(",");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Missing file list.\nPlease select one upload:");
        alert.setItems(Sel_List, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), "Selected File=" + Sel_List[which], Toast.LENGTH_SHORT).show();
                int tmpInx ;
                String path ="";
                try {
                    path = Sel_Path +  Sel_List[which];
                    // Sel_Path is built from zipPath, which starts with basePath, so indexOf
                    // returns 0 and the substring keeps the whole path.
                    tmpInx =  path.indexOf(basePath);
                    path = path.substring(tmpInx, path.length());
                    picFile = Sel_List[which];
                    String tmpPath = zipPath + picFile;
                    GoCopyFile(path, tmpPath);
                    totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
                    button03.setText("Upload(" + totalFiles + ")");
                    button03.setTextSize(10);
                } catch (Exception err) {
                    Toast.makeText(getBaseContext(), "Resore file error !," + picFile.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.show();
    }

//=================================== Checking Pole No. ===============================
    void ChkPoleNO(String Path){ //Check Pole NO
        // The listing of Path is not used; a fixed list is offered, and a tap copies Sel_Path plus
        // the entry into zipPath using the Sel_Path that ChooseDate last set.
        String xSel ="";
        new File(Path).listFiles();

        xSel = "d1801019424,S1805003233,D1801019424,D1801019418,D1801019417";
        Sel_List = xSel.split(",");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Pole No list.\nPlease select one modify:");
        alert.setItems(Sel_List, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), "Selected File=" + Sel_List[which], Toast.LENGTH_SHORT).show();
                int tmpInx ;
                String path ="";
                try {
                    path = Sel_Path +  Sel_List[which];
                    tmpInx =  path.indexOf(basePath);
                    path = path.substring(tmpInx, path.length());
                    picFile = Sel_List[which];
                    String tmpPath = zipPath + picFile;
                    GoCopyFile(path, tmpPath);
                    totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
                    button03.setText("Upload(" + totalFiles + ")");
                    button03.setTextSize(10);
                } catch (Exception err) {
                    Toast.makeText(getBaseContext(), "Resore file error !," + picFile.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.show();
    }

    //============================================
    void SettingsList(){
        // Without a project database only the first two entries appear. Entry 0 stacks four
        // dialogs with the user-name box on top and the reauthorize prompt at the bottom. The
        // restore entry also shows today's folder and how many zips it holds.
        String[] items;
        if (xDBname.toString().toLowerCase().equals("")) {
            items = new String[]{"1.Modify user profiles", "2.Copy imei"};
        } else {
            items = new String[]{"1.Modify user profiles","2.Copy imei"
                    ,"3.Backup directory=[" + String.valueOf(backupInx) + "],\n"
                    + "  Uploaded today=" + getZipFileCnt(bkPath) + "\n"
                    + "  Select files to upload"
                    ,"4.Map type"
                    ,"5.Upload file check", "6.Pole no check"} ;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Option:");
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        InputBox(9);
                        InputBox(2);
                        InputBox(10);
                        InputBox(0);
                        break;
                    case 1:
                        copyToClipboard("imei=" + imei);
                        break;
                    case 2:
                        ChooseDate("Select restore directory" + "\nToday's Directory=" + String.valueOf(backupInx));
                        break;
                    case 3:
                        InputBox(14);
                        break;
                    case 4:
                        ChooseDate("Select check directory" + "\nToday's Directory=" + String.valueOf(backupInx));
                        break;
                    case 5:
                        ChkPoleNO("");  //Check Pole NO
                        break;
                 }
            }
        });
        alert.show();
    }

//============================================

@Override
protected void onDestroy() {
        // Releases the orientation listener registered in onCreate.
        sensorManager.unregisterListener(acc_listener);
        super.onDestroy();
}

/**
 * Saves the last position, map type and grid serial, so the next start shows them before a fix;
 * strSN may be "0" when the position was outside the grid.
 */
@Override
protected void onStop() {
        super.onStop();
        settings = getSharedPreferences(SETTING_PREF, 0);
        settings.edit()
                 .putString(LONX, String.valueOf(lonX))
                 .putString(LATX, String.valueOf(latX))
                 .putString("map_type", String.valueOf(map_type))
                 .putString(SN, strSN.toString())
                 .commit();
}

/**
 * xInx 0 gives a message with an OK button that cannot be dismissed otherwise; any other value
 * gives a dialog with no button that can be dismissed by tapping outside.
 */
void MessageBox(String xStr,int xInx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (xInx){
            case 0:
                builder.setMessage(xStr.toString())
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                break;
        }
        AlertDialog alert = builder.create();
        alert.show();
}

/**
 * Restores the persisted state and binds textView5, whose text getURL later loads. It must run
 * after initView and before setPath. Without a project database the authorization state is
 * cleared, so ChkReg asks the server. The stored Host becomes both FTP_HOST and the host of the
 * upload URLs, and a fixed text is removed from Engr.
 */
void loadSettings() {
        textView5= findViewById(R.id.TextView5);      //Map add function
        settings = getSharedPreferences(SETTING_PREF, 0);
        lonX = Double.parseDouble(settings.getString(LONX, String.valueOf(121.54061094)));
        latX = Double.parseDouble(settings.getString(LATX, String.valueOf(25.00404171)));
        strSN = settings.getString(SN, "B6733BA4401");

        // strLatLon is built from the saved coordinates, so the Photo step has a name to use
        // before any fix arrives.
        strLatLon = String.format("%8.6f", latX) + "," + String.format("%8.6f", lonX);
        mTextViewSN.setText(strSN.toString());

        mTextView01.setText("緯度:" + String.format("%8.6f", latX));
        mTextView02.setText(" / 經度:" + String.format("%8.6f", lonX));

        User = settings.getString(USER, "");
        User =User.replaceAll("(\r\n|\r|\n|\n\r)","");
        lineNumber =settings.getString(LINENUMBER, lineNumber.toString());
        lineNumber=lineNumber.replaceAll("(\r\n|\r|\n|\n\r)","");
        Engr = settings.getString(ENGR, Engr.toString());
        Engr =  Engr.replaceAll("(\r\n|\r|\n|\n\r)","");
        Engr =  Engr.replace("水銀路燈落日計畫汰換工程","");
        String Tmp = settings.getString(WATT, Watt.toString());
        Watt = Tmp.replaceAll("(\r\n|\r|\n|\n\r)","") ;

        LampSN = settings.getString(LAMPSN, LampSN.toString());
        etLampSN.setText(LampSN.toString());
        etWatt.setText(Watt.toString());
        PID = settings.getString(PIDX, "");
        backupInx = settings.getInt("backupInx", 1);
        xDBname = settings.getString(XDB, "");
        Host =  settings.getString(HOST, "www.portal.example");
        Phone = settings.getString(PHONEX, "");
        CopyDate = settings.getString("CopyDate", "");
        ValidDate = settings.getString("ValidDate", "");
        Valid1st = settings.getInt("Valid1st", 0);
        Valid1stDate = settings.getString("Valid1stDate", "");

        if(xDBname.equals("")) {
            ValidDate = "";
            Valid1st = 0 ;
        }
        Tmp=settings.getString("map_type", "0");
        if (Tmp.toString().equals("1")) map_type = 1;  // Baidu
        else map_type = 0;
// Set Host
        FTP_HOST = Host;
        UploadDB = "http://" + Host + "/ledweb/DBUpload.ashx?PID=LedLight&imei=";
        UploadURI = "http://" + Host + "/ledweb/QRUpload.aspx?";
        RegURL = "http://www.portal.example/MxWeb/MxRegID.ashx?PID=LeotekLED&imei=";
        textView5.setText("http://" +  Host + "/ledweb/_WebImg/ledlight.png");
}

/**
 * Offers to open the location settings when the GPS provider is off; Cancel just closes the
 * dialog.
 */
private void buildAlertMessageNoGps() {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage("GPS尚未開啟,是否前往設定?")
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         launchGPSOptions();
                    }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
               });
          final AlertDialog alert = builder.create();
          alert.show();
     }

/**
 * Request code 0 is the same as camera slot 0; onActivityResult only saves a photo when the result
 * is RESULT_OK.
 */
private void launchGPSOptions() {
          final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(intent, 0);
     }

/**
 * Shows the local start page with an image from res/raw; the null client sends its link to the
 * system.
 */
void showStartPage() {
         myBrowser.setWebViewClient(null);
         String Head = "<html><BODY style=\"height:100%;\" topMargin=0 >";
         Head = Head + "<TABLE border=0 width=\"100%\">" ;
         Head = Head + "<TBODY><TR>";
         Head = Head + "<font color=red>Please setup:<a href=\"http://www.portal.example/LedShare/_Update/quickmark_v513c68.rar\">QuickMark QRCode</a><br>";
         Head = Head + "<img src=\"file:///android_res/raw/ledlight.png\" width=100%>" ;
         Head = Head + "</TR></TBODY></TABLE>";
         Head = Head + "</BODY>";
         Head = Head + "</html>";
         myBrowser.loadDataWithBaseURL("file://android_res/raw/", Head, "text/html", "utf-8", "");
}

//==== 同意才可以下載檔案
void showDownloadLink(String strMsg,String free_URL) {
         // Shows a single link with strMsg as its text on the background image, at font size 25.
         myBrowser.setWebViewClient(null);
         myBrowser.getSettings().setDefaultFontSize(25);
         myBrowser.setBackgroundColor(Color.LTGRAY);
         String mHead = "<html><head>";
         mHead = mHead + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" />";
         mHead = mHead + "</head>";
         mHead = mHead + "<BODY style=\"height:100%;\" topMargin=0 background=\"file:///android_res/raw/bgnb1.jpg\" >";
         mHead = mHead + "<TABLE border=0 width=\"100%\">";
         mHead = mHead + "<TBODY>";
         mHead = mHead + "<br><br><br><br>";
         mHead = mHead + "<TR>";
         mHead = mHead + "</TR><TR><center><a href=\"" + free_URL + "\">" + strMsg + "</a></center>";
         mHead = mHead + "</TR></TBODY></TABLE>";
         mHead = mHead + "</BODY></html>";
          myBrowser.loadDataWithBaseURL("file://android_res/raw/", mHead, "text/html", "utf-8", "");
    }

/**
 * Loads whatever URL text textView5 holds, so callers set textView5 first. The network check comes
 * after loadUrl: offline swaps in ErrPage (weberr 1), online sets weberr to 0, so geocoding
 * resumes.
 */
void getURL() {
        String URL = textView5.getText().toString();
        myBrowser.getSettings().setDefaultFontSize(18);
        webview_client(1);
        myBrowser.loadUrl(URL);
        if (!isNetwork(this)) ErrPage();
        else weberr = 0;
}

// 依 X0 範圍與 Y0 區段(xX) 決定區塊字母 A1
void ChkA1(int xX) {
    // Picks the letter A1 from the easting band of X0 and the northing row xX from TMtoSN, then
    // subtracts the band base from X0. X0 260000 with row 3 falls in the band from 250000, giving
    // 'H' and X0 10000. Eastings below 90000 or above 410000 set X0 to 0; a row not listed gives
    // A1 0 but still subtracts.
    if (X0 >= 330000) {
        if (X0 > 410000) {
            X0 = 0;
            return;
        }
        switch (xX) {
            case 1:
                A1 = 'C';
                break;
            case 2:
                A1 = 'F';
                break;
            default:
                A1 = 0;
        }
        X0 = X0 - 330000;
    } else if (X0 >= 250000) {
        switch (xX) {
            case 1: A1 = 'B'; break;
            case 2: A1 = 'E'; break;
            case 3: A1 = 'H'; break;
            case 4: A1 = 'L'; break;
            case 5: A1 = 'O'; break;
            case 6: A1 = 'R'; break;
            case 7: A1 = 'U'; break;
            case 8: A1 = 'W'; break;
            default: A1 = 0;
        }
        X0 = X0 - 250000;
    } else if (X0 >= 170000) {
        switch (xX) {
            case 1: A1 = 'A'; break;
            case 2: A1 = 'D'; break;
            case 3: A1 = 'G'; break;
            case 4: A1 = 'K'; break;
            case 5: A1 = 'N'; break;
            case 6: A1 = 'Q'; break;
            case 7: A1 = 'T'; break;
            case 8: A1 = 'V'; break;
            default: A1 = 0;
        }
        X0 = X0 - 170000;
    } else if (X0 >= 90000) {
        switch (xX) {
            case 4: A1 = 'J'; break;
            case 5: A1 = 'M'; break;
            case 6: A1 = 'P'; break;
            default: A1 = 0;
        }
        X0 = X0 - 90000;
    } else {
        X0 = 0;
    }
}

//==========

public void TMtoSN() {
    // Finds the highest base from 2750000 down to 2450000, in steps of 50000, that is not above
    // Y0, calls ChkA1 with its row number 1 to 7 and leaves the rest in Y0. Y0 2712345 matches
    // 2700000 (row 2) and leaves 12345; a value outside 2450000 to 2800000 sets Y0 to 0.
    long xTmp[]= new long[7];
    xTmp[0] = 2750000;
    xTmp[1] = 2700000;
    xTmp[2] = 2650000;
    xTmp[3] = 2600000;
    xTmp[4] = 2550000;
    xTmp[5] = 2500000;
    xTmp[6] = 2450000;

    int Inx = 0;
    if (Y0 > 2800000 || Y0 < 2450000) {
        Y0 = 0;    //超出定義範圍
        return;
    }
    for (Inx = 0; Inx < 7; Inx++) {
        if (Y0 >= xTmp[Inx]) {
            ChkA1(Inx + 1);
            Y0 = Y0 - xTmp[Inx];
            break;
        }
    }
}

boolean ConvertSN() {
        // Projects the current lat/lon with LatLonToTM, shifts it by fixed offsets and builds
        // strSN from the grid parts; outside the range it shows plain lat,lon, sets strSN to "0"
        // and returns false.
        NumberFormat formatter = new DecimalFormat("00");
        long Buffer[] = LatLonToTM(lonX, latX);
        X0 = Buffer[0] - 828;
        Y0 = Buffer[1] + 207;
        TMtoSN();
        if (X0 == 0 || Y0 == 0) {
            strLatLon = String.format("%8.6f", latX) + "," + String.format("%8.6f", lonX);
            mTextViewSN.setText(strLatLon.toString());
            mTextViewSN.setTextSize(16);
            strSN = "0" ;
            return false;
        }
        // With A1 'H', X0 10456 and Y0 12345: units 6 and 5, tens 5 and 4, blocks 10400/800 = 13
        // and 12300/500 = 24, hundreds 0 and 3 as 'A' and 'D'. strSN becomes "H1324AD5465", and
        // SNnew = 10400 + 12000 + 0 + 300 = 22700, which ignores the tens and units.
        long X1 = X0 % 10;
        long Y1 = Y0 % 10;
        X0 = X0 - X1;
        Y0 = Y0 - Y1;
        long X10 = X0 % 100 / 10;
        long Y10 = Y0 % 100 / 10;
        X0 = X0 - X10 * 10;
        Y0 = Y0 - Y10 * 10;
        long X110 = X0 / 800;
        long Y110 = Y0 / 500;
        X0 = X0 - 800 * X110;
        Y0 = Y0 - 500 * Y110;
        long X11 = X0 / 100;
        long Y11 = Y0 / 100;
        SNnew = (800 * X110) + (500 * Y110) + X11 * 100 + Y11 * 100;
        // The hundreds digits become letters by adding 65, so 0 is 'A' and 7 is 'H'; the formatter
        // pads the block numbers to two digits.
        strSN = A1 + formatter.format(X110).toString() + formatter.format(Y110).toString() + (char) (X11 + 65) + (char) (Y11 + 65) + String.valueOf(X10) + String.valueOf(Y10) + String.valueOf(X1) + String.valueOf(Y1);
        strLatLon = String.format("%8.6f", latX) + "," + String.format("%8.6f", lonX);
        mTextViewSN.setText(strSN.toString());
        return true;
    }

 // set fix parameter to calculate TM
 public static long[] LatLonToTM(double xLON, double xLAT){
          // Transverse Mercator forward projection: the meridian arc S from the series A to E,
          // northing terms of second and fourth order in the longitude difference, easting terms
          // of first and third order plus the false easting dx, all scaled by k0. It returns
          // truncated metres as {easting, northing}; longitude 121 gives dLon 0, so easting is
          // exactly 250000 and northing is S.
          final double a = 6378137.0;
          final double b = 6356752.314245;
          final double n = 0.0016792203863978585;   // (a - b) / (a + b)
          final double k0 = 0.9999;
          final double dx = 250000.0;
          // Degrees are turned into radians with 3.1415926 as pi, the same value used for the
          // central-meridian constant subtracted below.
          double rada = xLAT / 180.0 * 3.1415926;
          // e is the first eccentricity of the ellipsoid with semi-axes a and b; e1sq is the
          // second eccentricity squared.
          double e = Math.pow(1.0 - Math.pow(b, 2.0) / Math.pow(a, 2.0), 0.5);
          double e1sq = Math.pow(e, 2.0) / (1.0 - Math.pow(e, 2.0));
          // N is the radius of curvature in the prime vertical at this latitude; kN scales it by
          // k0.
          double N = a / Math.pow(1.0 - Math.pow(e, 2.0) * Math.pow(Math.sin(rada), 2.0), 0.5);
          double A = (1.0 - n + (Math.pow(n, 2.0) - Math.pow(n, 3.0)) * 1.0
                  + (Math.pow(n, 4.0) - Math.pow(n, 5.0)) * 1.0) * a;
          double B = 16065.446516457718 * (1.0 - n    // 3 * a * n / 2
                  + (Math.pow(n, 2.0) - Math.pow(n, 3.0)) * 0.875
                  + (Math.pow(n, 4.0) - Math.pow(n, 5.0)) * 0.859375);
          double C = 9.5672055E07 * Math.pow(n, 2.0) / 16.0 * (1.0 - n    // 15 * a
                  + (Math.pow(n, 2.0) - Math.pow(n, 3.0)) * 0.75);
          double D = 2.23234795E08 * Math.pow(n, 3.0) / 48.0 * (1.0 - n    // 35 * a
                  + (Math.pow(n, 2.0) - Math.pow(n, 3.0)) * 0.6875);
          double E = 2.009113155E09 * Math.pow(n, 4.0) / 51.0 * (1.0 - n);    // 315 * a
          double rada2 = rada * 2.0;
          double S = (A * rada - B * Math.sin(rada2) + C * Math.sin(rada * 4.0) - D * Math.sin(rada * 6.0)
                  + E * Math.sin(8.0 * rada)) * k0;
          double kN = N * k0;
          double K2 = Math.sin(rada2) * kN / 4.0;
          double K3 = Math.sin(rada) * kN * Math.pow(Math.cos(rada), 3.0) / 24.0 * (5.0 - Math.pow(Math.tan(rada), 2.0)
                  + 9.0 * e1sq * Math.pow(Math.cos(rada), 2.0) + Math.pow(e1sq, 2.0) * 4.0 * Math.pow(Math.cos(rada), 4.0));
          double dLon = xLON / 180.0 * 3.1415926 - 2.111848358888889;    // 中央經線 121 度
          double yy = S + K2 * Math.pow(dLon, 2.0) + K3 * Math.pow(dLon, 4.0);
          double xx = Math.cos(rada) * kN * dLon + Math.pow(Math.cos(rada), 3.0) * kN / 6.0
                  * (1.0 - Math.pow(Math.tan(rada), 2.0) + e1sq * Math.pow(Math.cos(rada), 2.0)) * Math.pow(dLon, 3.0) + dx;
          return new long[] { (long)xx, (long)yy };
}

//===================================================================================
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
  }

  /**
   * Empty like onSensorChanged; readings are handled by acc_listener.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
  }
  /**
   * One task per zip. doInBackground uploads with Ftp_Upload on a background thread, and
   * onPostExecute on the UI thread returns to idle and reports the count once uploadOK reaches
   * totalFiles. A failed upload leaves uploadOK short, so no completion message appears for that
   * batch.
   */
  private class FtpTask extends AsyncTask<String, Void, String> {
       protected String doInBackground(String... zipFiles) {
            try {
                 if(isCancelled()) return null;
                 Ftp_Upload(zipFiles[0]);
            }catch (Exception e){
                runOnUiThread(() -> ErrPage());
            }
            return "";
       }
       @Override
       protected void onPostExecute(String result) {
            if (uploadOK>=totalFiles){
               ShowOperation(0);
               MessageBox("Upload completed\n(Number of files=" + uploadOK + ")", 0);
            }
       }
      @SuppressWarnings("deprecation")
       public void onProgressUpdate(File... progress) {
           if(isCancelled()) return;
      }
 }
/**
 * Progress callbacks for uploadFile's transfer. started and transferred relabel the upload button
 * and add to uploadSize; completed counts the file, and when uploadOK reaches totalFiles it
 * deletes every .zip left in zipPath and returns to idle. aborted and failed count the zips again
 * and put back the saved status text.
 */
public class MyTransferListener  implements FTPDataTransferListener {
    long percent = 0;
    @Override
    public void started() {
        button03.setText("取消");
        button03.setTextSize(11);
    }
    @Override
    public void transferred(int length) {
        // A length of exactly 65536 is added to uploadSize as 0.
        if (length == 65536) length = 0;
        button03.setText("取消");
        button03.setTextSize(11);
        uploadSize = uploadSize + length;
    }
    public void completed() {
        uploadSize = 0;
        uploadOK = uploadOK + 1;
        if (uploadOK>=totalFiles){
            Toast.makeText(getBaseContext(), "Upload Completed ...", Toast.LENGTH_LONG).show();
            totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
            button03.setText("Upload(" + totalFiles + ")");
            button03.setTextSize(10);
            TValt.setText(" /Upload Completed");
            button03.setVisibility(View.VISIBLE);
            Uploading = 0;          //結束
            killFiles(zipPath.toString(),0);
            ShowOperation(0);
            MessageBox("Upload Completed !\n(File=" + totalFiles + ")", 0);
        }else{
            // Uploading 2 asks completed to abort the current data transfer and end the batch with
            // a stopped status.
            if (Uploading==2){
               try {
                    client.abortCurrentDataTransfer(true);
               } catch (IOException e) {
                    e.printStackTrace();
               } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
               }
               Uploading=0;          //結束
               totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
               button03.setText("Upload(" + totalFiles + ")");
               button03.setTextSize(10);
               TValt.setText(" / 傳送中止");
            }
        }
    }
    @Override
    public void aborted() {
        totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
        button03.setText("Upload(" + totalFiles + ")");
        button03.setTextSize(10);
        button03.setVisibility(View.VISIBLE);
        TValt.setText(tmpGPS.toString());
        Toast.makeText(getBaseContext(), " transfer aborted , please try again...", Toast.LENGTH_SHORT).show();
    }
    public void failed() {
        totalFiles = getZipFileCnt(zipPath);  //重新計算Zip file count
        button03.setText("Upload(" + totalFiles + ")");
        button03.setTextSize(10);
        button03.setVisibility(View.VISIBLE);
        TValt.setText(tmpGPS.toString());
        System.out.println(" failed ...");
    }
}
    /**
     * Runs GET off the UI thread and reads the JSON reply on the UI thread according to webInx.
     * For registration, a Phone containing "@" authorizes: company, database name, host, today as
     * ValidDate and Valid1stDate, and Valid1stSet credits are saved, then settings and paths are
     * reloaded for that project; any other phone clears the authorization. Lookups 2 and 3 fill
     * the number and save the note.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result.toString());
                switch (webInx) {
                    case 1: // get User Profile
                        Phone = json.getString("Phone");
                        // Every '#' in the returned phone becomes 'p' before the "@" test and
                        // before it is stored.
                        Phone = Phone.replace("#", "p");
                        if(Phone.indexOf("@") >= 0) {
                           sysValid = true;
                           PID = json.getString("Company");
                           xDBname = json.getString("DBname");
                           Host = json.getString("Host");
                           ValidDate = xDate.toString();
                           Valid1stDate = xDate.toString();
                           Valid1st = Valid1stSet;
                           settings = getSharedPreferences(SETTING_PREF, 0);
                           settings.edit().putString("Phone", Phone.toString())
                                          .putString(PIDX, PID.toString())
                                          .putString(XDB, xDBname.toString())
                                          .putString(HOST, Host.toString())
                                          .putString(Valid_Date,ValidDate.toString())
                                          .putString("Valid1stDate",Valid1stDate.toString())
                                          .putInt(Valid_1st,Valid1st)
                                          .commit();
                            // The values were just committed, so loadSettings reads them back and
                            // rebuilds the host URLs, and setPath then creates the folders for the
                            // new project and runs prjBTN again.
                            prjBTN(xDBname.toString().toLowerCase());
                            loadSettings();
                            setPath();
                         } else {
                                settings = getSharedPreferences(SETTING_PREF, 0);
                                settings.edit().putString("ValidDate", "")
                                               .putInt("Valid1st", 0)
                                               .commit();
                                sysValid = false;
                         }
                        if (sysValid) {
                            if(xDBname.toString().toLowerCase().equals("leotekmom")) {
                               App_Name = "MOM-";
                            } else if(xDBname.toString().toLowerCase().equals("leotekmpwh")) {
                                App_Name = "MPWH-";
                            } else if(xDBname.toString().toLowerCase().equals("leotekgam")) {
                                App_Name = "GAM-";
                            }
                            AppName = App_Name + myVerName.toString() + "<Authorized>";
                        } else {
                            AppName = App_Name + myVerName.toString() + "<Unauthorized>";
                        }
                        setTitle(AppName);
                        break;
                    case 2: // QRcode number
                        String slsn = json.getString("rtn");
                        // A reply "rtn" such as "SLSN=12345" puts 12345 in the number field; any
                        // other reply changes nothing.
                        if(slsn.indexOf("SLSN=") >= 0) {
                            String strArray[] = slsn.split("=");
                            etNumber.setText(strArray[1].toString());
                            SaveNote();
                        }
                        break;
                    case 3: // QRcode number
                        String number = json.getString("rtn");
                        // Any reply other than "xxx" becomes the number, and the note is saved
                        // with it.
                        if(!number.equals("xxx")) {
                            etNumber.setText(number);
                            SaveNote();
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ErrPage();
            }
        }
    }

}
