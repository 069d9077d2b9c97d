/*
 * Talks to the game's HTTP server for the shop, purchases, check-in and asset downloads. Every
 * request method builds the same four form fields (application, version, device ID, action) plus
 * its own extras. It posts them as a URL-encoded form through the one HttpPost created in the
 * constructor and hands the reply text to parseJsonResponse. That parser keeps the decoded object
 * in the job field, runs any action-specific handler such as writing an XML file, and returns an
 * Object that each caller casts to its own expected type. The two PNG downloaders stream binary
 * bodies to internal storage and fall back to the parser only when the body is not an image.
 * Network and encoding exceptions are printed and turned into zero, false or null rather than
 * thrown.
 */
package com.valnovia.marimo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but only the non-transient state is written, which is the loader screen reference.
 * The HTTP objects and the last parsed reply are filled only by the constructor, and
 * deserialization does not run that constructor.
 */
public class Networking implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Default endpoint: the constructor uses it whenever the marimo.server system property is not
	 * set, and serverURL then holds it.
	 */
	static final String ProductionServer = "https://apps2.game-server.example/action.php";
    static final String ReleaseServer = "";
    static final String DebugServer = "http://192.168.1.109/android/action.php";
    /**
     * Static, so it is shared by all instances and each new Networking overwrites it. An existing
     * instance keeps posting to the URL its own HttpPost was built with.
     */
    static String serverURL;
    transient HttpClient httpclient;
    /**
     * The single POST target reused by every request method. Each call replaces its entity before
     * executing, so requests on one instance must not run at the same time.
     */
    transient HttpPost httppost;
    /**
     * The last reply decoded by parseJsonResponse. RclientPullXML reads it from here instead of
     * taking a parameter, so it must run right after the parse sets it.
     */
    transient JSONObject job;
    /**
     * Used for both the connect timeout and the socket read timeout, so connecting may wait up to
     * 10 s and each wait for data up to another 10 s.
     */
    static final int timeout = 10000;		//milliseconds
    /**
     * Optional; while it is null, status text from the downloads is dropped.
     */
    ScreenShopLoadingScreen mScreenShopLoadingScreen = null;
    
    //debug var
    static boolean DebugMode = GameEngine.DebugMode;
    
    //constructor
    public Networking() {
    	//set server
        serverURL = System.getProperty("marimo.server", Networking.ProductionServer);
        httpclient = new DefaultHttpClient();
        // The URL is fixed at construction; changing the property later affects only instances
        // created afterwards.
        httppost = new HttpPost(serverURL);
    }
    
    /**
     * Sets an instance of the loader screen so that the status text may be updated
     * @param mloader instance of the loader
     */
    public void setLoaderScreen(ScreenShopLoadingScreen mloader) {
    	// Kept by reference; downloads started after this call report their progress to it.
    	mScreenShopLoadingScreen = mloader;
    }
    
    /**
     * Updates the LoaderScreen status text, if available
     * @param statusText new text
     */
    private void updateLoaderText(String statusText) {
    	// Lets the download methods call this unconditionally whether or not a loader was
    	// registered.
    	if (mScreenShopLoadingScreen != null) {
    		mScreenShopLoadingScreen.enableStatusText(statusText);
    	}
    }
    
    /**
     * Returns true if there is a network connection, false otherwise
     * @return boolean status
     */
    public static boolean isOnline() {
        // Requires GameEngine.mActivity to be set, since the system service is fetched from it.
        ConnectivityManager cm =
            (ConnectivityManager)GameEngine.mActivity.getSystemService
            (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Both checks are needed: getActiveNetworkInfo returns null when there is no active
        // network, and an active network may still be connecting.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * Retreives the credit balance
     * @return Integer balance amount
     */
    public int clientPullCreditBalance() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullCreditBalance begin");}
    	// Stays 0 on any caught failure, so a caller cannot tell a zero balance from a failed
    	// request.
    	int returnVal = 0;
    	try
    	{	
			// The 2 is only an initial capacity; the list grows to hold all four fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPullCreditBalance"));

            // Fresh parameters for each call: HTTP/1.1 with the 10 s connect and read timeouts,
            // applied to the local client built below.
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            // This local client shadows the field of the same name and is the one that carries the
            // timeouts.
            HttpClient httpclient = new DefaultHttpClient(params);
			// Replaces the shared HttpPost's body with this request's form, discarding whatever
			// the previous call set.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			// The whole reply is read into one string, with line breaks dropped, before parsing.
			String responseString = inputStreamToString(response.getEntity().getContent());
			
			// For a passing RclientPullCreditBalance reply the parser returns an Integer; e.g.
			// {"status":"pass","action":"RclientPullCreditBalance","balance":"25"} gives 25.
			Object result = parseJsonResponse(responseString);
			try {
				// A null result fails on unboxing and a JSONObject result fails the cast; both
				// land in the empty catch and leave 0.
				returnVal = (Integer) result;
			}
			catch (Exception ex) {
				//If the above fails return zero
			}
    	}
    	catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullCreditBalance end");}
        return returnVal;
}
    
    /**
     * Retreives the shop promotion
     * @return JSONObject of the promotion, or null on failure
     */
    public JSONObject clientPullShopPromo() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullShopPromoDate begin");}
        // A passing RclientPullShopPromo reply comes back as the whole reply object; a reply the
        // parser maps to nothing leaves this null.
        JSONObject returnVal = null;
        try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPullShopPromo"));

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			
			// The cast assumes the parser returned a JSONObject or null, which holds for the promo
			// action.
			returnVal = (JSONObject) parseJsonResponse(responseString);
    	}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullShopPromoDate end");}
        return returnVal;
    }
        
    /**
     * Downloads the catalog from the remote server
     * @param catagoryType type of catalog to download
     * @return JSONObject of values, or null on failure
     */
    public JSONObject clientPullCatagoryList(int catagoryType) {
      	//status text
    	updateLoaderText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_catalog));
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullCatagoryList begin");}
    	//return status var
       	JSONObject returnVal = null;
       	// The parsed reply is kept apart from returnVal so it is handed out only if the HTTP
       	// status check below also passes.
       	JSONObject result = null;
       	boolean success = false;
    	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPullCatagoryList"));
			// The type is sent as its decimal text, e.g. 3 becomes "3".
			nameValuePairs.add(new BasicNameValuePair("catagoryType",Integer.toString(catagoryType)));

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			//parsing returns the list only when the server passed it
			result = (JSONObject) parseJsonResponse(responseString);
			// Checked after parsing, so a non-200 reply still runs the parser and its
			// account-disabled check but yields null. Example: a 500 carrying valid passing JSON
			// still returns null.
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				success = true;
			}
    	}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullCatagoryList end");}
        if (success) {
        	returnVal = result;
        }
        return returnVal;
    }
    
    /**
     * Downloads xml file
     * @param sku name used for the file name
     */
    public boolean clientPullXML(String sku) {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullXML begin");}
    	// The status text is the localized prefix followed by the sku and " ...".
    	updateLoaderText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_item)+sku+" ...");
       	boolean returnValue = false;
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPullXML"));
			nameValuePairs.add(new BasicNameValuePair("sku",sku));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			// The saved file name comes from the sku field of the reply, not from this method's
			// argument, so the server's answer decides which <sku>.xml is written.
			String responseString = inputStreamToString(response.getEntity().getContent());
			// true only when the server passed the file and it was written
			returnValue = parseJsonResponse(responseString) != null;
    	}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullXML end");}
        return returnValue;
    }
    
    /**
     * Requests to buy an item
     * @param sku cat_item name
     * @return True if purchase was successful, False if not. 
     */
    public boolean clientBuyItem(String sku) {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyItem begin");}
       	// Stays false unless the HTTP status is 200 and the reply's status field contains "pass".
       	boolean returnVal = false;
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientBuyItem"));
			nameValuePairs.add(new BasicNameValuePair("sku",sku));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			
			// The parser returns buy replies whatever their status, so the test below sees both
			// passing and failing answers.
			JSONObject result = (JSONObject) parseJsonResponse(responseString);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// Uses contains rather than equals, so any status text holding "pass" counts as
				// success. optString gives an empty string when the field is missing, which counts
				// as failure.
				if (result.optString("status").contains("pass")) {
					returnVal = true;
				}
				else {
					returnVal = false;
					// The server's explanation is only logged in debug mode and never returned to
					// the caller.
					if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyItem: "+result.optString("status_info"));}
				}
			}
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyItem end");}
        return returnVal;
}
    
    /**
     * Request to buy a cure from the server
     * @return true if purchase was successful
     */
    public boolean clientBuyCure() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyCure begin");}
       	boolean returnVal = false;
       	// Fixed sku sent with the request; clientBuySpecial sends the same value and differs only
       	// in the action name.
       	String sku = "9000";
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientBuyCure"));
			nameValuePairs.add(new BasicNameValuePair("sku",sku));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			
			JSONObject result = (JSONObject) parseJsonResponse(responseString);
			int statusCode = response.getStatusLine().getStatusCode();
			// Same two-part success rule as clientBuyItem: HTTP 200 and a status containing
			// "pass"; any other status code leaves false.
			if (statusCode == 200) {
				if (result.optString("status").contains("pass")) {
					returnVal = true;
				}
				else {
					returnVal = false;
					if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyCure: "+result.optString("status_info"));}
				}
			}
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientBuyCure end");}
        return returnVal;
	}
    
    /**
     * Request to buy a special from the server
     * @return true if purchase was successful
     */
    public boolean clientBuySpecial() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientBuySpecial begin");}
       	boolean returnVal = false;
       	String sku = "9000";
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			// The action name is the only field that distinguishes this request from
			// clientBuyCure.
			nameValuePairs.add(new BasicNameValuePair("action","clientBuySpecial"));
			nameValuePairs.add(new BasicNameValuePair("sku",sku));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			
			JSONObject result = (JSONObject) parseJsonResponse(responseString);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				if (result.optString("status").contains("pass")) {
					returnVal = true;
				}
				else {
					returnVal = false;
					if (DebugMode) {Log.d(this.getClass().getName(),"clientBuySpecial: "+result.optString("status_info"));}
				}
			}
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientBuySpecial end");}
        return returnVal;
	}
    
    /**
     * Push the IAP signedData and Signature to the server
     * @param signedData signedData string
     * @param signature signature string
     * @return True if push was successful, False if not. 
     */
    public boolean clientPushIAP(String signedData, String signature) {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPushIAP begin");}
       	boolean returnVal = false;
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPushIAP"));
			// The purchase data and its signature go out unchanged as two separate form fields.
			nameValuePairs.add(new BasicNameValuePair("signedData",signedData));
			nameValuePairs.add(new BasicNameValuePair("signature",signature));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			// In debug mode the raw reply is logged before parsing, which shows what the server
			// answered even when parsing fails.
			if (DebugMode) {Log.d(this.getClass().getName(),responseString);}
			JSONObject result = (JSONObject) parseJsonResponse(responseString);
			int statusCode = response.getStatusLine().getStatusCode();
			// Success needs HTTP 200 and a status containing "pass"; otherwise the caller gets
			// false.
			if (statusCode == 200) {
				if (result.optString("status").contains("pass")) {
					returnVal = true;
				}
				else {
					returnVal = false;
					if (DebugMode) {Log.d(this.getClass().getName(),"clientPushIAP: "+result.optString("status_info"));}
				}
			}
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPushIAP end");}
        return returnVal;
	}
    
    /**
     * Checks in with the server
     * @return JSON Object, or null on failure
     */
    public JSONObject clientCheckIn() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientCheckIn begin");}
    	JSONObject returnVal = null;
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientCheckIn"));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String responseString = inputStreamToString(response.getEntity().getContent());
			if (DebugMode) {Log.d(this.getClass().getName(),responseString);}
			// A passing RclientCheckIn reply is returned whole, and the caller reads whatever
			// fields it needs from it.
			returnVal = (JSONObject) parseJsonResponse(responseString);
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientCheckIn end");}
        return returnVal;
	}
    
    /**
     * Pushes the SJ cross promotion event to the server
     */
    public void clientPushCrossPromoSJ() {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPushCrossPromoSJ begin");}
       	// Nothing is returned and failures are only printed, so the caller gets no signal whether
       	// the event reached the server.
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPushCrossPromoSJ"));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			httpclient.execute(httppost);
			//we don't care about the response
   		}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPushCrossPromoSJ end");}
    }
    
    /**
     * Downloads image for furniture 
     * @param sku name used for the file name
     * @return True if image download successful
     */
    public boolean clientPullPNG(String sku) {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNG begin");}
    	// The status text is the localized prefix followed by the sku and " ...".
    	updateLoaderText(GameEngine.mActivity.getResources().getString(R.string.loadingStatus_downloading_image)+sku+" ...");
       	boolean returnValue = false;
       	// Declared outside the try so the finally block can close whichever streams were actually
       	// opened.
       	BufferedInputStream bis = null;
       	BufferedOutputStream bos = null;
       	try
    	{	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			// shopThumb is tested first, so a sku containing both shopThumb and LampOn uses the
			// thumbnail action; any other sku uses the plain clientPullPNG action.
			if (sku.contains("shopThumb")) {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGshopThumb");}
				nameValuePairs.add(new BasicNameValuePair("action","clientPullPNGshopThumb"));
			} else if (sku.contains("LampOn")) {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGLampOn");}
				nameValuePairs.add(new BasicNameValuePair("action","clientPullPNGLampOn"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("action","clientPullPNG"));
			}
			// The sku is sent in all three cases, after the action field.
			nameValuePairs.add(new BasicNameValuePair("sku",sku));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			//write binary data to internal storage
			String fname = sku+".png";
			bis = new BufferedInputStream(response.getEntity().getContent());
			// Mode 0 is MODE_PRIVATE: the file is created or truncated in the app's internal
			// storage before anything is known about the body.
			bos = new BufferedOutputStream(GameEngine.mActivity.openFileOutput(fname, 0));
			//test PNG signature
			int inByte = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until 8 bytes are
			// in or the stream ends with -1. Bytes past sigLen stay zero when the body is shorter
			// than 8.
			byte[] sigbuf = new byte[8];//fixed size array
			//read sigbuf sizeof(sigbuf) bytes, or all of a shorter body
			int sigLen = 0;
			while (sigLen < 8 && (inByte = bis.read(sigbuf, sigLen, 8 - sigLen)) > 0) sigLen += inByte;
			//examine the sigbuf array
			boolean isPNG = PNGDecoder.checkSignatureExt(sigbuf);
			// Both branches copy the whole body to the file the same way and differ only in what
			// follows. Example: a 3-byte body leaves sigLen at 3 and writes exactly those 3 bytes.
			if (isPNG) {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNG PNG Signature Pass");}
				//write the buffer into the file
				bos.write(sigbuf, 0, sigLen);
				//continue writing out rest of the file
				while (!((inByte = bis.read())==-1)) {
					// Byte-by-byte copy; the buffered streams keep this from turning into one
					// system call per byte.
					bos.write(inByte);
				}
				//close streams
				bis.close();
				bos.close();
				// Set only after both streams closed without error, so the finally block keeps the
				// file.
				returnValue = true;
			}
			else {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNG PNG Signature Fail");}
				//not png, assume it's a text message
				//dump data to file & parse
				//write the buffer into the file
				bos.write(sigbuf, 0, sigLen);
				//continue writing out rest of the file
				while (!((inByte = bis.read())==-1)) {
					bos.write(inByte);
				}
				//close streams
				bis.close();
				bos.close();
				//redirect the file output to the parser
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNG redirecting file to parser");}
				// The non-image body is read back and the file removed. The text then goes to the
				// parser only for its side effects, such as queuing the account-disabled screen.
				// The parse result is discarded, so returnValue stays false.
				FileInputStream fis = GameEngine.mActivity.openFileInput(fname);
				String output = inputStreamToString(fis);
				fis.close();
				//delete file
				GameEngine.mActivity.deleteFile(fname);
				//parse
				parseJsonResponse(output);
			}
    	}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
    	finally {
    		// Runs on every path, including an exception thrown partway through the copy.
    		try {
    			if (bis != null) bis.close();
    			if (bos != null) bos.close();
    		} catch (IOException e) {e.printStackTrace();}
    		// a broken download is not kept, so the next load asks again
    		if (!returnValue) GameEngine.mActivity.deleteFile(sku+".png");
    	}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNG end");}
        return returnValue;
}
    
    /**
     * Downloads specific filenaming image for furniture 
     * @param fName used for the file name and to query server
     * @return True if image download successful
     */
    public boolean clientPullPNGfName(String fName) {
      	//Log begin
    	if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGfName begin");}
       	boolean returnValue = false;
       	BufferedInputStream bis = null;
       	BufferedOutputStream bos = null;
       	try
    	{	
			// Capacity 5 matches the five fields added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("application","marimo"));
			nameValuePairs.add(new BasicNameValuePair("version","1"));
			nameValuePairs.add(new BasicNameValuePair("deviceID", GameEngine.deviceID.toString()));
			nameValuePairs.add(new BasicNameValuePair("action","clientPullPNGfName"));
			// The same string is both the query value and the local file name, so no .png suffix
			// is added, unlike clientPullPNG.
			nameValuePairs.add(new BasicNameValuePair("fName",fName));

			HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            final int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(params);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			//write binary data to internal storage
			bis = new BufferedInputStream(response.getEntity().getContent());
			// The file is created or truncated under fName exactly as given.
			bos = new BufferedOutputStream(GameEngine.mActivity.openFileOutput(fName, 0));
			//test PNG signature
			int inByte = 0;
			byte[] sigbuf = new byte[8];//fixed size array
			//read sigbuf sizeof(sigbuf) bytes, or all of a shorter body
			int sigLen = 0;
			while (sigLen < 8 && (inByte = bis.read(sigbuf, sigLen, 8 - sigLen)) > 0) sigLen += inByte;
			//examine the sigbuf array
			boolean isPNG = PNGDecoder.checkSignatureExt(sigbuf);
			// The same signature test and copy as clientPullPNG; only the file name and action
			// differ.
			if (isPNG) {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGfName PNG Signature Pass");}
				//write the buffer into the file
				bos.write(sigbuf, 0, sigLen);
				//continue writing out rest of the file
				while (!((inByte = bis.read())==-1)) {
					bos.write(inByte);
				}
				//close streams
				bis.close();
				bos.close();
				returnValue = true;
			}
			else {
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGfName PNG Signature Fail");}
				//not png, assume it's a text message
				//dump data to file & parse
				//write the buffer into the file
				bos.write(sigbuf, 0, sigLen);
				//continue writing out rest of the file
				while (!((inByte = bis.read())==-1)) {
					bos.write(inByte);
				}
				//close streams
				bis.close();
				bos.close();
				//redirect the file output to the parser
				if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGfName redirecting file to parser");}
				FileInputStream fis = GameEngine.mActivity.openFileInput(fName);
				String output = inputStreamToString(fis);
				fis.close();
				//delete file
				GameEngine.mActivity.deleteFile(fName);
				//parse
				parseJsonResponse(output);
			}
    	}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
    	catch (ClientProtocolException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
    	finally {
    		try {
    			if (bis != null) bis.close();
    			if (bos != null) bos.close();
    		} catch (IOException e) {e.printStackTrace();}
    		// Any unsuccessful outcome removes the file, so a partial or text body is not left
    		// under the requested name.
    		if (!returnValue) GameEngine.mActivity.deleteFile(fName);
    	}
        // Log about end
        if (DebugMode) {Log.d(this.getClass().getName(),"clientPullPNGfName end");}
        return returnValue;
}
    
    /**
     * Joins the lines of the stream without their terminators, so "a", newline, "b" becomes "ab",
     * and decodes with the platform default charset. It does not close the stream, which stays the
     * caller's to close. An IOException partway through is printed and the text read so far is
     * returned.
     */
    private String inputStreamToString(InputStream is) {
    	BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder responseStrBuilder = new StringBuilder();
       	String line;
		try {
			while((line =  r.readLine()) != null) {
				responseStrBuilder.append(line);
			}
		} catch (IOException e) {e.printStackTrace();}
      return responseStrBuilder.toString();
    }
    
    /**
     * Posts the toast through runOnUiThread so it can be requested from a non-UI thread; the text
     * is captured through the final parameter.
     */
    private void postAToast(final String extString) {
    	GameEngine.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				Toast.makeText(GameEngine.mActivity, extString, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Decodes a reply and maps it to what the caller expects. A passing RclientPullXML reply
     * returns the object only if the file write succeeds, and a passing RclientPullCreditBalance
     * reply returns the balance as an Integer. Other listed passing actions return the object
     * itself, and buy replies return it whatever their status. Other replies give null, except
     * that in debug mode a "fail" status also returns the object.
     */
    private Object parseJsonResponse(String responseString) {
    	Object returnVal = null;
    	if (DebugMode) {Log.d(this.getClass().getName(),"parseJsonResponse begin");}
    	try {
			// Stored in the field before dispatch because RclientPullXML reads it from there.
			job = new JSONObject(responseString);
		if (job == null) {
			if (DebugMode) {Log.d(this.getClass().getName(),"null JSON object");}
		} else {
			//check status
			if (job.getString("status").equals("pass")) {
				
				// Each action is tested with its own if; since action is one string, at most one
				// of these matches.
				if (job.getString("action").equals("RclientPullXML")) {
					if (RclientPullXML()) returnVal = job;
				}
				
				if (job.getString("action").equals("RclientPullCatagoryList")) {
					returnVal = RclientPullCatagoryList(job);
				}
				
				if (job.getString("action").equals("RclientPullCreditBalance")) {
					returnVal = RclientPullCreditBalance(job);
				}
				if (job.getString("action").equals("RclientPullShopPromo")) {
					returnVal = job;
				}
				if (job.getString("action").equals("RclientPushIAP")) {
					returnVal = job;
				}
				if (job.getString("action").equals("RclientCheckIn")) {
					returnVal = job;
				}
			}
			else {
				if (DebugMode) {
					if (job.getString("status").equals("fail")) {
						//server reported a failure
						Log.d(this.getClass().getName(),job.optString("status_info"));
						returnVal = job;
					}
				}
			}
			// Outside the pass check, so buy callers receive failing replies too and judge the
			// status themselves.
			if (job.getString("action").equals("RclientBuyItem")) {
				returnVal = job;
			}
			if (job.getString("action").equals("RclientBuyCure")) {
				returnVal = job;
			}
			if (job.getString("action").equals("RclientBuySpecial")) {
				returnVal = job;
			}
		}
		
		} catch (JSONException e) {
			// Reached for text that is not a JSON object, or for a reply missing its status or
			// action field.
			e.printStackTrace();
			if (DebugMode) {Log.d(this.getClass().getName(),"parseJsonResponse failed: "+responseString);}
			//check for account ban
			if (responseString.contains("Your account has been disabled")) {
				ScreenAccountDisabled mScreenAccountDisabled = new ScreenAccountDisabled();
				GameEngine.GEOQueueADD(mScreenAccountDisabled);
			}
		}
		//Log end
		if (DebugMode) {Log.d(this.getClass().getName(),"parseJsonResponse end");}

    	return returnVal;
    }

	/**
	 * Writes the reply's xmlContents to <sku>.xml in private storage, replacing any earlier file.
	 * A missing sku makes getString throw and the method return false. A missing xmlContents
	 * becomes an empty string through optString, so an empty file is written and true returned.
	 */
	private boolean RclientPullXML() {
		FileOutputStream outputStream = null;
		try {
			//get and write file
			Log.d("xml",job.optString("xmlContents"));
			String fname = job.getString("sku")+".xml";
			outputStream = GameEngine.mActivity.openFileOutput(fname,Context.MODE_PRIVATE);
			// getBytes encodes with the platform default charset.
			outputStream.write(job.optString("xmlContents").getBytes());
			// Closed here so a failing close is caught as an IOException and reported as false;
			// the finally close covers the earlier exits.
			outputStream.close();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
		return false;
	}
	/**
	 * Passes the reply through unchanged; clientPullCatagoryList still applies its HTTP status
	 * check before handing it out.
	 */
	private JSONObject RclientPullCatagoryList(JSONObject job) {
		return job;
	}
	/**
	 * The balance field is read as text and parsed as a decimal int, e.g. "120" gives 120.
	 */
	private int RclientPullCreditBalance(JSONObject job) {
		return Integer.parseInt(job.optString("balance"));
	}
}
