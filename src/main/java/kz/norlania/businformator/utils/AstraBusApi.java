package kz.norlania.businformator.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kz.norlania.businformator.AstanaBusApplication;

import org.osmdroid.util.GeoPoint;

import se.simbio.encryption.Encryption;

public class AstraBusApi {
	public static final String TAG = AstraBusApi.class.getSimpleName();

	public static final String KEY_ROUTES_ID = "routeIds";

	public static final String NEED_NOTIFICATION_URL = "http://crm.transit.example/send/setnots.php";
	
	public static short MAX_ROUTES_ON_MAP = 5;
	public static short BUS_TIMER_INTERVAL = 4000;
	public static short ROUTES_STATISTIC_TIMER_INTERVAL = 10000;

	public final static LatLng DEFAULT_CITY_LOCATION = new LatLng(51.1666667, 71.43333329);
	public final static GeoPoint DEFAULT_CITY_LOCATION_OSM = new GeoPoint(51.1576, 71.435165);
	public final static GeoPoint DEFAULT_CAMERA_POSITION = new GeoPoint(51.297118, 71.198858);
	public final static LatLng LOVER_LEFT_POINT = new LatLng(51.005247, 70.919715);
	public final static LatLng UPPER_RIGHT_POINT = new LatLng(51.286102, 71.721717);

	public final static int PURPLE = 14827875;
	public final static int BLUE = 16542794;
	public final static int GREEN = 6077723;
	public final static int PINK = 5982972;
	public final static int ORANGE = 231406;
	public final static int ONE = 24676337;
	public final static int TWO = 16767578;
	public final static int TREE = 6273287;
	public final static int FOUR = 16730203;
	public final static int FIVE = 5361919;

	public static final int SCHEDULE_INDEX = 1;
	public static final int NEWS_INDEX = 2;
	public static final int TRANSPORT_INDEX = 3;
	public static final int CONTACT_CENTR_INDEX = 4;
	public static final int COMPALAINTS_INDEX = 5;
	public static final int PAYMENT_INDEX = 6;
	public static final int ABOUT_INDEX = 7;
	public static final int COMPALAINTS_INFO_INDEX = 8;

	static String serverUrl = "api.transit.example";
	static String packageName = "com.norlania.businformatorDraft";
	static String packageVersion = "20";
	static String city = "astana";
	public static boolean useAnswers = true;
	public static final String API_SERVER_URL = "http://" + serverUrl + "/" + city + "/?n=" + packageName + "&v=" +
            packageVersion + "&city=" + city + "&";
	public static String ADV_LINK_BROWSER = "https://play.google.com/store/apps/details?id=kz.astanataxi.client";
	public static String ADV_LINK_MARKET = "market://details?id=kz.astanataxi.client";
	public static String RUN_TAXI_APP_LINK = "kz.astanataxi.client";

	public static String MAIN_URL = getUrl();
	public static String BUS_POSITIONS_URL_NEW = MAIN_URL + "buscoordinates";
	public static String BUS_EDGES = MAIN_URL + "edges?locale=";
	public static String PAYMENT_RESULT_URL = "https://payments.transit.example/paybox/onPayment";
	public static String PAYMENT_BASE_URL = "https://payments.transit.example/";
	public static String PAYMENT_PLACES = MAIN_URL + "get-astraplat?locale=";
	public static final String BUS_STOP_INFO_URL = MAIN_URL + "transit-time?stopid=";
	public static final String SHOW_ADV_URL = MAIN_URL + "show-adv";

	public static final String SEND_COMPLAINTS_URL = getNewUrl() + "complain/store";
	public static final String GET_COMPLAINTS_URL = getNewUrl() + "complain/getComplaints";
	public static final String REGISTER_COMPLAINTS_URL = MAIN_URL + "register-ingoing";
	public static final String COMPLAINTS_STATUS_URL = MAIN_URL + "get-request-status?device_id=";


	public static final int MY_SOCKET_TIMEOUT_MS = 60000;

	public static final String SELECTED_TRANSPORT_PAGE_KEY = "SelectedTransportInfo";
	public static final String SELECTED_BUS_STOP_KEY = "SelectedBusStop";
	public static final String SELECTED_ROUTES_KEY = "SelectedRoutes";


	public static final  boolean IS_FREE = true;

	public static String getUrl(){
		byte[] iv = new byte[16];
		Encryption encryption = Encryption.getDefault(getMyHash(), "YOUR_SALT", iv);
		return encryption.decryptOrNull("");
	}
	public static String getSecretKey(){
		byte[] iv = new byte[16];
		Encryption encryption = Encryption.getDefault(getMyHash(), "YOUR_SALT", iv);
		return encryption.decryptOrNull("");
	}

	public static String getNewUrl(){
		byte[] iv = new byte[16];
		Encryption encryption = Encryption.getDefault(getMyHash(), "YOUR_SALT", iv);
		return encryption.decryptOrNull("");
	}

	// Base64 SHA digest of the app's signing certificate, used as the decryption key
	private static String getMyHash() {
		String appHash = "";
		try {
			PackageInfo info = AstanaBusApplication.getInstance().getPackageManager().getPackageInfo("kz.norlania.businformator", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				appHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		return appHash;
	}
}
