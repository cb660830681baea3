/*
 * Gathers the app's static helpers: service endpoint strings built from a base address, localized
 * error texts, locale matching, HTTP calls that return parsed JSON, socket reachability probes,
 * SQLite table deletes, and small checks on passwords, URLs, files and bitmaps. Each network
 * helper creates a fresh client, sends form-encoded fields, reads the whole body as lines joined
 * with newlines, and parses it. getJson first passes the body through Security2.decrypt with Key,
 * while SendJsonObject encrypts its outgoing payload instead. Each SQLite helper opens a
 * NewsSqlHelper, acts on one table and closes it, overwriting the shared static newsSqlHelper and
 * sqLiteDatabase fields.
 */
package com.jaltavik.nuntio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except dialog is static, so callers use the class directly without creating an
 * instance.
 */
public class Database {

	/**
	 * Index into SERVERS used when no switcher index has been saved yet; it must stay below
	 * SERVERS.length or the lookup in ServerSwitcher throws.
	 */
	static int DefaultServer = 0;
	// The system property nuntio.server points the app at another news server, such as the stand-in.
	static String ServiceUrlBase = System.getProperty("nuntio.server", "http://radio-service.example");
	/**
	 * Reads the same property and default as ServiceUrlBase, so both start equal; only this field
	 * is reassigned later, by ServerSwitcher.
	 */
	static String ServiceUrlSwitcher = System.getProperty("nuntio.server", "http://radio-service.example");
	/**
	 * Captures ServiceUrlSwitcher's value at class load; with one entry, (n + 1) % 1 is 0 for
	 * every n, so switching lands on the same server.
	 */
	static String SERVERS[] = { ServiceUrlSwitcher};

	/**
	 * These endpoint strings are fixed once at class load from ServiceUrlBase and are never
	 * rebuilt afterwards.
	 */
	static String LoginUrl = ServiceUrlBase + "/Android_login.php";
	static String LoginForgot = ServiceUrlBase + "/Android_forgot.php";
	static String LoginForgotValidation = ServiceUrlBase + "/Android_forgot_validation.php";
	static String SigninUrl = ServiceUrlBase + "/Android_sign_in.php";
	static String AcivationUrl = ServiceUrlBase + "/Android_Account_Activation.php";

	/***
	 * Urls_v1
	 */
	static String CountriesURL = ServiceUrlBase + "/Android_country.php";
	static String RegionsURL = ServiceUrlBase + "/Android_region.php";
	static String StationURLByRegion = ServiceUrlBase + "/Android_Station_by_region.php";
	static String StationsURL = ServiceUrlBase + "/Android_Station_by_country.php";
	static String StationsURL_byGenre = ServiceUrlBase + "/Android_Station_By_Genre.php";

	/***
	 * Urls_v2
	 */
	static String CountriesURL2 = ServiceUrlSwitcher + "/Android_country.php";
	static String RegionsURL2 = ServiceUrlSwitcher + "/Android_region.php";
	static String StationURLByRegion2 = ServiceUrlSwitcher + "/Android_Station_by_region.php";
	static String StationURLByCity2 = ServiceUrlSwitcher + "/Android_Station_by_city.php";
	static String StationsURL2 = ServiceUrlSwitcher + "/Android_Station_by_country.php";
	static String StationsURL_web_news = ServiceUrlSwitcher + "/Android_Station_by_web_news.php";
	static String StationsURL_byGenre2 = ServiceUrlSwitcher + "/Android_Station_By_Genre.php";
	static String StationsSearch2 = ServiceUrlSwitcher + "/Android_Search_Station.php";

	static String CitiesURL = ServiceUrlSwitcher + "/Android_city.php";

	static String Station_IcyData = ServiceUrlBase + "/Android_Icy_Data.php";

	static String AllGenre = ServiceUrlBase + "/Android_All_Genre.php";
	/**
	 * Ends with a slash so that callers can append a logo file name directly.
	 */
	static String StationsLogoUrl = ServiceUrlBase + "/Radio_logo/";
	static String StationsFavouriteUrl = ServiceUrlBase
			+ "/Android_favourite_stations.php";

	static String BookmarksUrl = ServiceUrlBase + "/Android_down_bookmarks.php";

	static String StationsSynchroUrl = ServiceUrlBase + "/Android_Synchro.php";
	static String StationsSynchroBookMarkUrl = ServiceUrlBase + "/Android_Synchro_BookMark.php";

	static String StationsSearch = ServiceUrlBase + "/Android_Search_Station.php";
	static String StationsSearchCountryCode = ServiceUrlBase + "/Android_Search_Station_CountryCode.php";
	static String StationOfTheDay = ServiceUrlBase + "/Android_station_day.php";

	/**
	 * Absolute address, independent of both base fields, so server switching never changes it.
	 */
	static String CountryInfo = "http://ip-api.com/json/";

	/**
	 * The character set CheckSpecialChar searches a password for; characters outside it, such as
	 * '_' or '!', do not count.
	 */
	static char cs[] =
	{ '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '-', '[', ']', ';',',', '/', '{', '}', '|', ':', '<', '>', '?', '~' };

	// Encyption Key
	static final String Key = "<ENCRYPTION_KEY>";
	// Link Encyption Key
	static final String KeyLink = "<LINK_ENC_KEY__>";

	ProgressDialog dialog = null;

	final static long DEFAULT_USER_ID = -1;
	/**
	 * Numeric default kept alongside DEFAULT_USER_ID for callers.
	 */
	final static int DEFAULT_RES = 0;

	/**
	 * The Error fields stay blank until InitDatabaseErrors loads them from string resources.
	 */
	static String Error01 = "";
	static String Error02 = "";
	static String Error03 = "";
	static String Error04 = "";
	static String Error05 = "";
	static String Error06 = "";
	static String Error07 = "";
	static String Error08 = "";
	static String Error09 = "";
	static String Error10 = "";
	static String Error11 = "";
	static String Error12 = "";
	static String Error13 = "";
	static String Error14 = "";
	static String Error15 = "";
	static String Error16 = "";
	static String Error17 = "";
	static String Error18 = "";
	static String Error19 = "";
	static String Error20 = "";
	static String Error21 = "";
	static String Error22 = "";
	static String Error23 = "";
	static String Error24 = "";
	static String Error25 = "";

	/**
	 * The Context's resources must define Database_Error1 through Database_Error25; every call
	 * overwrites all 25 fields with the texts for the current locale.
	 */
	public static void InitDatabaseErrors(Context context) {
		Error01 = context.getResources().getString(R.string.Database_Error1);
		Error02 = context.getResources().getString(R.string.Database_Error2);
		Error03 = context.getResources().getString(R.string.Database_Error3);
		Error04 = context.getResources().getString(R.string.Database_Error4);
		Error05 = context.getResources().getString(R.string.Database_Error5);
		Error06 = context.getResources().getString(R.string.Database_Error6);
		Error07 = context.getResources().getString(R.string.Database_Error7);
		Error08 = context.getResources().getString(R.string.Database_Error8);
		Error09 = context.getResources().getString(R.string.Database_Error9);
		Error10 = context.getResources().getString(R.string.Database_Error10);
		Error11 = context.getResources().getString(R.string.Database_Error11);
		Error12 = context.getResources().getString(R.string.Database_Error12);
		Error13 = context.getResources().getString(R.string.Database_Error13);
		Error14 = context.getResources().getString(R.string.Database_Error14);
		Error15 = context.getResources().getString(R.string.Database_Error15);
		Error16 = context.getResources().getString(R.string.Database_Error16);
		Error17 = context.getResources().getString(R.string.Database_Error17);
		Error18 = context.getResources().getString(R.string.Database_Error18);
		Error19 = context.getResources().getString(R.string.Database_Error19);
		Error20 = context.getResources().getString(R.string.Database_Error20);
		Error21 = context.getResources().getString(R.string.Database_Error21);
		Error22 = context.getResources().getString(R.string.Database_Error22);
		Error23 = context.getResources().getString(R.string.Database_Error23);
		Error24 = context.getResources().getString(R.string.Database_Error24);
		Error25 = context.getResources().getString(R.string.Database_Error25);

	}

	
	/**
	 * True on API level 19 or higher, false on anything older.
	 */
	public static boolean checkAndroidVersion() {

		  if (Build.VERSION.SDK_INT >= 19) {
		    return true;
		  }
		      return false;
		  }
	
	/**
	 * Reads the saved index from the private "ServerSwitcher" preferences, advances it by one
	 * modulo SERVERS.length, stores it, then rebinds ServiceUrlSwitcher and six derived URLs.
	 * Example: saved 0 with one server gives (0 + 1) % 1 = 0. A stored index outside SERVERS would
	 * throw at the first log line, before anything is saved.
	 */
	static void ServerSwitcher(Context c) {

		SharedPreferences prefs = c.getSharedPreferences("ServerSwitcher", Context.MODE_PRIVATE);

		int ServerSwitcherNumber = prefs.getInt("ServerSwitcherNumber", DefaultServer); // 0 is the default value
		Log.e("ServerSwitcher CURRENT", "" + ServerSwitcherNumber + " " + SERVERS[ServerSwitcherNumber]);
		int newServerSwitcherNumber = (ServerSwitcherNumber + 1) % SERVERS.length;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ServerSwitcherNumber", (newServerSwitcherNumber)); // value to store
		// commit writes synchronously, so the advanced index is on disk before the URLs change and
		// the next call reads it.
		editor.commit();
		Log.e("ServerSwitcher CHANGE TO-->", "" + newServerSwitcherNumber + " " + SERVERS[newServerSwitcherNumber]);

		/***
		 * Change ServiceUrlSwitcher and the URLs built on it
		 */
		ServiceUrlSwitcher = SERVERS[newServerSwitcherNumber];
		// Only these six strings are reassigned; StationURLByCity2, StationsURL_web_news and
		// CitiesURL keep the value built at class load.
		CountriesURL2 = ServiceUrlSwitcher + "/Android_country.php";
		RegionsURL2 = ServiceUrlSwitcher + "/Android_region.php";
		StationURLByRegion2 = ServiceUrlSwitcher + "/Android_Station_by_region.php";
		StationsURL2 = ServiceUrlSwitcher + "/Android_Station_by_country.php";
		StationsURL_byGenre2 = ServiceUrlSwitcher + "/Android_Station_By_Genre.php";
		StationsSearch2 = ServiceUrlSwitcher + "/Android_Search_Station.php";

	}

	/**
	 * Removes the whole cache directory, the directory itself included, and discards any
	 * exception.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) { }
	}

	/**
	 * Deletes depth-first: children are removed before their parent, and the first failure returns
	 * false at once, leaving the remaining entries in place. A plain file skips the loop and is
	 * deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Searched in order by IndexLanguage, so for a shared two-letter prefix the earlier tag wins:
	 * "zh" maps to "zh-CN", never "zh-TW".
	 */
	static final String[] Languages = new String[] {
		
	"en-US", "de-DE", "en-US", "fr-FR", "it-IT",		
	"nl-NL", "sv-SE", "zh-CN", "zh-TW", "pt-PT",
	"ja-JP", "ru-RU", "da-DK", "fi-FI", "cs-CZ",
	"pl-PL", "ko-KR", "ar-SA", "el-GR", "tr-TR",
	"hu-HU", "es-ES" };		

	/**
	 * Matches on the first two characters only, so the input needs at least two characters or
	 * substring throws. Example: "de-AT" gives prefix "de", which returns "de-DE"; a prefix with
	 * no entry returns "".
	 */
	static String IndexLanguage(String language) {
		
		String languagePrefix = language.substring(0,2);
		Log.e("IndexLanguage", "" + languagePrefix );
		
		for (String string : Languages) {
			
			String avilableLanguage = string.substring(0,2);
			
			Log.e("IndexLanguage GetAvilableIso", "" + avilableLanguage );
			
			if (languagePrefix.equals(avilableLanguage)) {
				
				Log.e("IndexLanguage RETURNED", "" + string );
				return string;
			}			
		}
		return "";
	}

	/**
	 * Locale.toString uses underscores, so "fr_CA" becomes "fr-CA"; an exact entry such as "it-IT"
	 * is returned unchanged. "fr-CA" is not listed, so its prefix gives "fr-FR", and a language
	 * with no listed prefix falls back to "en-US".
	 */
	public static String GetCurrentAvailableLanguage() {

		String CurrentLanguage = Locale.getDefault().toString();

		CurrentLanguage = CurrentLanguage.replace("_", "-");

		if (!(Arrays.asList(Languages).contains(CurrentLanguage))) {

				if (!IndexLanguage(CurrentLanguage).isEmpty()) {

					// Calls IndexLanguage a second time; it returns the same tag as the check
					// above.
					CurrentLanguage = IndexLanguage(CurrentLanguage);

				} else {

					CurrentLanguage = "en-US";
				}

		}
		return CurrentLanguage;
	}

	/**
	 * Builds a new Typeface from the bundled asset on every call; nothing is cached.
	 */
	static Typeface GetFont(Context M_Context) {

		return Typeface.createFromAsset(M_Context.getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");

	}

	/**
	 * Integer.getInteger returns 80 when the nuntio.port property is absent or not a number.
	 */
	static int PORT = Integer.getInteger("nuntio.port", 80);

	/**
	 * POSTs three form fields: the caller's key with its trimmed value, the default locale string
	 * as "language", and the page number as "Page". Network failures propagate as IOException; a
	 * read or parse failure returns null. The body is read whatever the status code, decrypted
	 * with Key, then parsed.
	 */
	static JSONObject getJson(String url, String KeyName, String KeyValue,
			int page) throws ClientProtocolException, IOException {

		InputStream is = null;
		String json = "";
		JSONObject jObj = null;

		String language = Locale.getDefault().toString();

		Log.i("getJson","Starting..." + language);

		BasicHttpParams responseParameters = new BasicHttpParams();

		// HTTP POST params
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the read timeouts are 30 seconds, in milliseconds.
		int timeoutConnection = 30000;
		int timeoutSocket = 30000;

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		// The capacity of 1 is only an initial size; the list grows to three entries.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(KeyName, KeyValue
				.trim()));
		nameValuePairs.add(new BasicNameValuePair("language", language));
		nameValuePairs.add(new BasicNameValuePair("Page", page + ""));

		// Url Encoding the POST parameters
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		// Making HTTP request
		HttpResponse response = httpClient.execute(httppost);
		// The status is only logged; a non-200 body still goes on to decryption and parsing.
		final String StatusCode = "" + response.getStatusLine().getStatusCode();
		Log.e("STATUS", ""+StatusCode);

		// Assigns empty parameters to the response after the request has already run, so the
		// request is not affected.
		response.setParams(responseParameters);
		HttpEntity httpEntity = response.getEntity();
		is = httpEntity.getContent();
		Log.i("getJson", "Got Response...");

		// Read and store the result line by line then return the entire string.

		try {

			// readLine drops each line terminator and the loop appends "\n", so the text always
			// ends with a newline, even when the body did not.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			Log.e("JSON", json);

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
			is.close();

			// writing exception to log
			return null;
		}

		// Parse the string to a JSON Object

		try {

			// NEW Decryption

			json = Security2.decrypt(json,Key);

			// Logs the decrypted text that is about to be parsed.
			Log.e("Decryptor BEFORE", json);

			// The text must be a JSON object; an array, an empty body or leftover cipher text
			// throws JSONException and the method returns null.
			jObj = new JSONObject(json);

		} catch (JSONException e) {

			Log.e("JSON Parser", "Error parsing data " + e.toString());

			return null;
		}
	 
		return jObj;
	}

	
	/**
	 * POSTs only the language field with 20-second timeouts and parses the body as plain JSON,
	 * without decryption, returning its SERVER_MESSAGE value. Example: {"SERVER_MESSAGE":"down"}
	 * returns "down". A read error, bad JSON or a missing key returns "", and network failures
	 * propagate.
	 */
	static String CheckMaintenance(String url) throws ClientProtocolException, IOException {

		InputStream is = null;
		String json = "";
		JSONObject jObj = null;

		String language = Locale.getDefault().toString();

		Log.i("getJson CheckMaintenance","Starting..." + language);

		BasicHttpParams responseParameters = new BasicHttpParams();

		// HTTP POST params
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		int timeoutSocket = 20000;

		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("language", language));

		// Url Encoding the POST parameters
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		// Making HTTP request
		HttpResponse response = httpClient.execute(httppost); 
		final String StatusCode = "" + response.getStatusLine().getStatusCode();
		Log.e("STATUS", ""+StatusCode);

		response.setParams(responseParameters);
		HttpEntity httpEntity = response.getEntity();
		is = httpEntity.getContent();
		Log.i("getJson", "Got Response...");

		// Read and store the result line by line then return the entire string.

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			Log.e("JSON", json);

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
			is.close();
			// writing exception to log
			return "";
		}

		// Parse the string to a JSON Object

		try {

			jObj = new JSONObject(json);

			// getString throws JSONException when the key is absent, which the catch below turns
			// into "".
			String msg = jObj.getString("SERVER_MESSAGE");
			Log.e("JSON Message", msg);
			
			return msg;

		} catch (JSONException e) {

			Log.e("JSON Parser 2", "Error parsing data " + e.toString());

			return "";
		}
	
	}
	
	/**
	 * Sends a POST with no body and no timeouts, then parses the reply as plain JSON. Any failure,
	 * whether in the request, the read or the parse, returns null instead of throwing.
	 */
	static JSONObject getJsonCountry(String url) {

		InputStream is = null;
		String json = "";
		JSONObject jObj = null;

		try {

			// defaultHttpClient
			Log.i("getJson", "Starting...");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (Exception e) {

			Log.i("login", e.getMessage());
			return null;
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			Log.e("JSON", json);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
			// writing exception to log
			return null;
		}

		// Parse the string to a JSON Object
		try {

			// No decryption step here, unlike getJson; the body must already be plain JSON.
			jObj = new JSONObject(json);

		} catch (JSONException e) {

			Log.e("JSON Parser", "Error parsing data " + e.toString());

			return null;
		}

		return jObj;
	}

	/**
	 * Serializes data, encrypts it with Key through Security2.encrypt, and sends it as a single
	 * form field named KeyName. The reply is parsed as plain JSON without decryption. Every
	 * failure returns null, including a null data argument, because data is first used inside the
	 * try.
	 */
	static JSONObject SendJsonObject(String url, String KeyName, JSONObject data) {

		InputStream is = null;
		String json = "";
		JSONObject jObj = null;

		try {

			// defaultHttpClient
			Log.i("getJson", "Starting...");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Logs only the field count of the payload before encryption.
			Log.i("DataToSend BEFORE", data.length() + " fields");
			// ENCRYPT DATA USING KEY
			String Encrypted = Security2.encrypt(data.toString(), Key);
			Log.i("DataToSend AFTER", "" + Encrypted);
			nameValuePairs.add(new BasicNameValuePair(KeyName, Encrypted+ ""));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (Exception e) {

			Log.i("login", "errrror");
			return null;
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			Log.e("JSON", json);
		} catch (Exception e) {
			// writing exception to log
			return null;
		}

		// Parse the string to a JSON Object
		try {

			jObj = new JSONObject(json);
			Log.e("JSON", "" + jObj.toString());

		} catch (JSONException e) {

			Log.e("JSON Parser", "Error parsing data " + e.toString());

			return null;
		}

		return jObj;
	}

	/**
	 * Sends a GET to an image-search endpoint and returns the parsed reply, or null on any
	 * failure. A null query makes URLEncoder.encode throw, which the inner catch turns into null.
	 * The finally block disconnects on every path, early returns included.
	 */
	static JSONObject getJsonGoogleImage(String Query) {
		HttpURLConnection conn = null;

		try {

			InputStream in;

			try {

				Log.e("getJsonGoogleImage", "" + Query);

				// Only logs; execution continues for any query.
				if ((Query == "") || (Query == null)) {

					Log.e("DataToSend", "DataToSend..." + Query);
				}

				Log.i("getJsonnnnn", "Starting..." + Query);
				// The '+' in "+cover" is appended after encoding, so the server reads it as a
				// space and adds the word to the query: "abc def" becomes "abc+def+cover".
				String URL = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="
						+ URLEncoder.encode(Query, "UTF-8")
						+ "+cover&imgsz=small|medium";

				Log.e("getJson URL", URL);
				java.net.URL url = new URL(URL);
				conn = (HttpURLConnection) url.openConnection();
				// Sets only a 3-second connect timeout; no read timeout is set.
				conn.setConnectTimeout(3000);
				in = conn.getInputStream();

			} catch (Exception e) {

				return null;
			}

			String json = "";

			try {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "utf-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				in.close();
				json = sb.toString();
				Log.e("JSON", json);
			} catch (Exception e) {

				// writing exception to log
				return null;
			}

			try {

				JSONObject jsonObj = new JSONObject(json);
				return jsonObj;

			} catch (JSONException e) {
			}

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached only when the body is not a valid JSON object.
		return null;
	}

	/**
	 * Returns true whenever an active network info object exists; whether that network is actually
	 * connected is not checked.
	 */
	static boolean isNetworkAvailable(final ConnectivityManager connectivityManager) {

		final NetworkInfo activeNetworkInfo = connectivityManager

		.getActiveNetworkInfo();
		Log.i("activeNetworkInfo", "" +  activeNetworkInfo);

		return activeNetworkInfo != null;

	}

	static boolean IsStationAlive(String stationURL) throws MalformedURLException {

		int port;
		URL url = new URL(stationURL);

		if (url.getPort() == -1) {

			 port = url.getDefaultPort();

		} else {
		
			 port = url.getPort();

		}

		boolean exists = false;
		SocketAddress sockaddr;
		Socket sock = null;
		String IP;

		try {
			sock = new Socket();
			Log.i("IsServerAlive", "starting");

			String host = url.getHost();
			IP = InetAddress.getByName(host).getHostAddress();

			Log.i("IsServerAlive", IP +":" + port);

			sockaddr = new InetSocketAddress(IP, port);
			int timeoutMs = 10000; // 10 seconds
			sock.connect(sockaddr, timeoutMs);
		
			exists = true;

			Log.i("exists", "" + exists);

		} catch (Exception e) {

			exists = false;

			Log.i("exists", "" + exists);

		} finally {

			// Closes the probe socket after both success and failure; errors on close are ignored.
			try { sock.close(); } catch (IOException e) { }

		}
		
		return exists;
	}
	
	/**
	 * The same probe as IsStationAlive, but the caller supplies the port, the timeout is 5
	 * seconds, and a malformed URL returns false instead of throwing.
	 */
	static boolean IsServerAlive(String stationURL, int port) {

		URL url;
		boolean exists = false;
		SocketAddress sockaddr;
		Socket sock = null;
		String IP;

		try {
			sock = new Socket();
			Log.i("IsServerAlive", "starting");
			url = new URL(stationURL);
			String host = url.getHost();
			IP = InetAddress.getByName(host).getHostAddress();

			Log.i("IsServerAlive", IP +":" + port);

			sockaddr = new InetSocketAddress(IP, port);
			int timeoutMs = 5000; // 5 seconds
			sock.connect(sockaddr, timeoutMs);
			exists = true;

			Log.i("exists", "" + exists);

		} catch (Exception e) {

			exists = false;

			Log.i("exists", "" + exists);

		} finally {

			try { sock.close(); } catch (IOException e) { }

		}
		
		return exists;
	}

	/**
	 * Resolves the name inside the app's private files directory; getFileStreamPath rejects names
	 * that contain a path separator.
	 */
	static boolean CheckFileExist(Context M_Context, String FileName) {

		File file = M_Context.getFileStreamPath(FileName);
		if (file.exists()) {

			return true;

		} else {

			return false;

		}

	}

	/**
	 * Overwritten by every table helper below and closed before each one returns, so these fields
	 * only ever refer to the most recent, already closed database.
	 */
	static NewsSqlHelper newsSqlHelper;

	static SQLiteDatabase sqLiteDatabase;

	/**
	 * Deletes every row of mynews, the same table ClearDatabaseTable_favourite empties.
	 */
	static void ClearDatabaseGenres(Context M_Context) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase(); // Opening database
		sqLiteDatabase.delete("mynews", null, null);
		sqLiteDatabase.close();
		Log.i("genres ", "Cleared");

	}

	/**
	 * Builds the clause by concatenation, e.g. id 5 gives "id=5"; when no row matches, nothing is
	 * deleted.
	 */
	static void RemoveFromFavourites(Context M_Context, int FavouriteId) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("mynews", "id=" + FavouriteId, null);
		sqLiteDatabase.close();

		Log.i("RemoveFromFavourites", "removed");
	}
	
	/**
	 * The same id-based delete, applied to the recent table.
	 */
	static void RemoveFromRecent(Context M_Context, int FavouriteId) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("recent", "id=" + FavouriteId, null);
		sqLiteDatabase.close();

		Log.i("RemoveFromFavourites", "removed");
	}
	
	/**
	 * The same id-based delete, applied to the bookmark table.
	 */
	static void RemoveFromBookmark(Context M_Context, int FavouriteId) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("bookmark", "id=" + FavouriteId, null);
		sqLiteDatabase.close();

		Log.i("RemoveFromFavourites", "removed");
	}

	/**
	 * The same id-based delete, applied to the saves table.
	 */
	static void RemoveFromSaves(Context M_Context, int FavouriteId) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("saves", "id=" + FavouriteId, null);
		sqLiteDatabase.close();

		Log.i("RemoveFromFavourites", "removed");
	}
	
	static void ClearDatabaseTable_favourite(Context M_Context) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("mynews", null, null);
		sqLiteDatabase.close();

		Log.i("ClearDatabaseTable_favourite", "Cleared");
	}
	
	static void ClearDatabaseTable_recent(Context M_Context) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("recent", null, null);
		sqLiteDatabase.close();

		Log.i("ClearDatabaseTable_recent", "Cleared");
	}

	static void ClearDatabaseTable_bookmarks(Context M_Context) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("bookmark", null, null);
		sqLiteDatabase.close();

		Log.i("ClearDatabaseTable_bookmark", "Cleared");
	}
	
	static void ClearDatabaseTable_saves(Context M_Context) {

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database
		sqLiteDatabase.delete("saves", null, null);
		sqLiteDatabase.close();

		Log.i("ClearDatabaseTable_saves", "Cleared");
	}

	/**
	 * Reads every row of mynews and takes column 0 of each as the id, so it relies on the first
	 * column holding an integer. An empty table returns an empty list, and the cursor is closed
	 * before the database.
	 */
	static List<Integer> LoadIDFavouriteStation(Context M_Context) {
		Log.i("LoadIDFavouriteStation", "CALLED");

		newsSqlHelper = new NewsSqlHelper(M_Context);

		sqLiteDatabase = newsSqlHelper.getWritableDatabase();// Opening database

		// Read All the records from table

		Cursor cursor = sqLiteDatabase.query("mynews", null, null, null, null, null, null);

		List<Integer> ids = new ArrayList<Integer>();

		while (cursor.moveToNext()) {

			final int id = cursor.getInt(0);

			Log.i("LoadIDFavouriteStation", id +" ");

			ids.add(id);

		}

		cursor.close();
		sqLiteDatabase.close();

		return ids;

	}

	public static boolean isValidURL(String urlStr) {
		URL url;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			return false;
		}
		try {
			url.toURI();
		} catch (URISyntaxException e) {
			return false;
		}
		return true;
	}

	// Returns the HTTP status code of the link
	public static int getResponseCode(String link) throws MalformedURLException,
			IOException {
		// Stays 0 only if connect throws, in which case the exception propagates instead of being
		// returned.
		int code = 0;
		Log.i("getResponseCode LINK", "" + link);
		HttpURLConnection connLoad = (HttpURLConnection) new URL(link)
				.openConnection();
		// No timeouts are set; getResponseCode returns -1 when the reply is not valid HTTP, and
		// the second call reuses the status already read.
		connLoad.connect();
		Log.i("getResponseCode", "" + connLoad.getResponseCode());
		code = connLoad.getResponseCode();
		connLoad.disconnect();
		return code;
	}

	/**
	 * Returns true at the first character found in cs: "abc#1" stops at '#'. "abc_1" and the empty
	 * string return false, and a null password throws.
	 */
	public static boolean CheckSpecialChar(String Password) {

		for (int i = 0; i < Password.length(); i++) {

			for (int j = 0; j < cs.length; j++) {

				if (Password.charAt(i) == cs[j]){

					return true;

				}
			}

		}

		return false;

	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. Any failure, a null bitmap
	 * included, returns null.
	 */
	public static byte[] Bitmap2Array(Bitmap bitmap) {

		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos); // could also be saved as JPEG
			return bos.toByteArray();

		} catch (Exception e) {

			return null;

		} catch (ExceptionInInitializerError e) {

			return null;

		}

	}

	/**
	 * Sends a GET with a 10-second connect timeout and reads the body in the platform's default
	 * charset. A bad URL, a failed connection or a read error returns "-1"; a non-2xx status makes
	 * getInputStream throw, which also ends in "-1". A real body of "-1" comes back as "-1\n", so
	 * it stays distinct.
	 */
	static public String FileParser(String FileURL) {

		HttpURLConnection conn;
		Log.e("FileParser : ", "" + FileURL);

		try {

			URL url = new URL(FileURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			// getResponseCode sends the request here, so connection failures are caught by the
			// handlers below.
			Log.e("getResponseCode : ", "" + conn.getResponseCode());

		} catch (MalformedURLException e1) {

			return "-1";
		} catch (IOException e1) {
			return "-1";
		}

		BufferedReader reader = null;

		try {

			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String str = sb.toString();
			conn.disconnect();
			return str;

		} catch (Exception error) {

			// Closes the reader after a failed read; the same close then runs again below.
			try {

				if (reader != null) {
					reader.close();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		try {

			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a read failure, since a successful read returns from inside the try.
		return "-1";

	}

}
