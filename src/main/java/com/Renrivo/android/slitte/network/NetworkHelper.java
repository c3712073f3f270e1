/*
 * Sends a POST request with a JSON body and reports only the HTTP status code; the response body
 * is never read. Headers come from app resources, the app version and the login token held by
 * LoginManager. It returns 0 when the device has no network and when anything throws, so callers
 * cannot tell those cases apart. The call blocks for up to the configured timeouts, so callers run
 * it off the main thread, as PushProcessorService does on an io scheduler.
 */
package com.Renrivo.android.slitte.network;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

    /**
     * start a post request with specific String
     *
     * @param url        url for request
     * @param params     parameters for the request
     * @return int Returnvalue is the HttpCode e.g. 400 or 200, 0 without network or on error
     */
    public static int POST(String url, String params) {

        // Stays 0 unless getResponseCode returns, so both the offline path and every caught
        // failure yield 0.
        int status = 0;

        if(StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {

            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            HttpURLConnection hc = null;
            try {

                Logger.i("-----> REQUEST " + url + ": " + params);
                String siteID  = SlitteApp.getAppContext().getString( R.string.site_id1 ) + "-" + SlitteApp.getAppContext().getString( R.string.site_id2 );
                int locationID = SlitteApp.getAppContext().getResources().getInteger( R.integer.locationid );
                String versionCode = String.valueOf( StaticMethods.getVersionCode( SlitteApp.getAppContext() ));
                // Combines the two site id strings joined by a dash, the location id resource and
                // the version code into the User-Agent, keeping the leading space.
                String userAgent = " chayns/"+ versionCode +" (App; "+locationID+"; "+siteID+")";

                URL url_ = new URL(url );

                // create http url connection
                hc = (HttpURLConnection) url_.openConnection();
                hc.setDoOutput(true);
                hc.setDoInput(true);
                hc.setRequestMethod("POST");
                hc.setRequestProperty( "User-Agent", userAgent );
                hc.setRequestProperty( "Accept-Encoding", "gzip,deflate" );
                hc.setRequestProperty("Content-Type", "application/json");
                hc.setRequestProperty("Connection", "Keep-Alive");

                // Authorization is sent only when a non-empty web token exists, so unauthenticated
                // requests go out without the header.
                if(!TextUtils.isEmpty(LoginManager.getInstance().getWebToken())){
                    hc.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                }

                // 120000 ms gives two minutes each for connecting and for reading, so one call can
                // block for several minutes in total.
                hc.setConnectTimeout(120000);

                hc.setReadTimeout(120000);

                // With empty params no output stream is opened and the POST is sent without a
                // body.
                if(!TextUtils.isEmpty(params)){

                    OutputStream os = hc.getOutputStream();

                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    bufferedWriter.write(params);

                    bufferedWriter.flush();
                    // The body must be fully written and closed before getResponseCode, which
                    // completes the exchange.
                    bufferedWriter.close();
                    os.close();

                }

                hc.connect();
                // Any HTTP status, including 4xx and 5xx, is returned as is; only exceptions fall
                // back to 0.
                status = hc.getResponseCode();
            } catch (Throwable t) {
                // Catching Throwable means even runtime errors only print a stack trace and never
                // reach the caller.
                t.printStackTrace();

            } finally {

                if(inputStream != null){

                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Disconnect runs on success and on failure so the connection is always released.
                if(hc != null){
                    hc.disconnect();
                }
            }
        }
        return status;
    }

}
