/*
 * Sends HTTPS requests for the app and answers simple questions about the device's network. GET
 * and JSON POST/PUT calls are retried up to three times with one-second pauses. httpsPost,
 * httpsGet and httpsPostPayment each open a fresh connection per attempt and hand it to
 * handleOutput, which turns five specific status codes into typed session and account exceptions
 * and otherwise returns the body decoded as UTF-8. For server type 1, the first request lazily
 * builds a TLS context backed by CustomCertificateTrustManager unless setHttpsClient has already
 * set one, and later calls on this instance share it. The constructor reads the keystore password
 * from native code before any request runs.
 */
package com.jaldara.mena.communication;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.jni.SecurityImplNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import util.AccountLockedException;
import util.AccountSuspendedException;
import app.util.AppLogger;
import util.DeviceCountExceededException;
import util.SessionTimeoutException;
import util.UnauthorizedException;

public class CommunicationManager {
    private static final String _TAG = "CommunicationManager";
    /**
     * Milliseconds used as both connect and read timeout by every request method, so one attempt
     * can wait 60 seconds to connect and again up to 60 seconds for each blocking read.
     */
    int TIMEOUT = 60000;
    /**
     * TLS context for server type 1. It is set by setHttpsClient or created on demand in httpsPost
     * and httpsGet, then reused by later requests on this instance until setHttpsClient replaces
     * it.
     */
    private SSLContext sslContext;
    /**
     * Filled only by setHttpsClient when it is called with server type 2.
     */
    private SSLContext cyberSourceSSLContext;
    private String keyStorePass;
    /**
     * Server type codes, passed as serverType to the request methods and as the https argument to
     * setHttpsClient. With any other value, httpsPost and httpsGet leave the connection's default
     * socket factory in place.
     */
    static final int SERVER_ALSHAYA    = 1;
    static final int SERVER_CYBERSOURCE    = 2;
    public static final String REQUEST_METHOD_PUT = "PUT";
    public static final String REQUEST_METHOD_POST = "POST";
    
    public static final int TYPE_3G = 0;
    public static final int TYPE_WIFI = 1;
    
    public static final String NETWORK_NOT_CONNECTED = "NETWORK_NOT_CONNECTED";
    public static final String NETWORK_2G = "NETWORK_2G";
    public static final String NETWORK_3G = "NETWORK_3G";
    public static final String NETWORK_4G = "NETWORK_4G";
    public static final String NETWORK_WIFI = "NETWORK_Wifi";
    public static final String NETWORK_UNKNOWN = "NETWORK_UNKNOWN";
   

    /**
     * The four labels getNetworkType can return other than NETWORK_UNKNOWN; NETWORK_NOT_CONNECTED
     * is not among them.
     */
    public static final String[] networkTypes = new String[] {NETWORK_2G, NETWORK_3G,NETWORK_4G,NETWORK_WIFI };

    protected static final int GET = 1;
    protected static final int POST = 2;
    protected static final int PUT = 3;
    public static final int POST_PAYMENT = 4;

    public CommunicationManager() {
        init();
    }

    private void init() {
        // UTF-8 is a charset every Java platform must support, so the catch below is not expected
        // to run.
        byte[] storePass = SecurityImplNative.getInstance().getKeyStorePass();
        try {
            keyStorePass = new String(storePass,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Loads the BKS keystore at raw resource id keystore, unlocks it with the given password and
     * builds trust managers from its certificates. It then creates a TLS context in the field
     * chosen by https: 1 for sslContext, 2 for cyberSourceSSLContext, and anything else stores
     * nothing. Any exception is swallowed without reaching the caller.
     */
    public void setHttpsClient(int keystore, String keyStorePass, int https) {
        try {
            KeyStore ks = KeyStore.getInstance("BKS");
            Resources resources = StarbucksApplication.appContext.getResources();
            InputStream in = resources.openRawResource(keystore);
            ks.load(in, keyStorePass.toCharArray());
            in.close();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(ks);
            if (https == SERVER_ALSHAYA) {
                sslContext =   SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerFactory.getTrustManagers(),null);
            }
            if (https == SERVER_CYBERSOURCE) {
                cyberSourceSSLContext = SSLContext.getInstance("TLS");
                cyberSourceSSLContext.init(null, trustManagerFactory.getTrustManagers(), null);
            }
        }
        catch (Exception e) {
        }
    }
    
    
    /**
     * Turns a ConnectivityManager network type and a TelephonyManager subtype into one of the
     * NETWORK_ labels. For example, TYPE_MOBILE with NETWORK_TYPE_LTE gives NETWORK_4G,
     * TYPE_MOBILE with NETWORK_TYPE_EDGE gives NETWORK_2G, and TYPE_WIFI gives NETWORK_Wifi
     * whatever the subtype.
     */
    public static String getNetworkType(int networkType,int subType)
    {
        // Default for any type or subtype not matched below, such as ethernet or an unlisted
        // mobile subtype.
        String networkTypeString=NETWORK_UNKNOWN;
           
            switch (networkType)
            {
                case ConnectivityManager.TYPE_WIFI:
                    networkTypeString=NETWORK_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE:
                    // The subtype matters only for the three mobile types; WiMAX is labelled 4G
                    // without looking at it.
                    switch (subType)
                    {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkTypeString=NETWORK_2G;
                            break;
                        
                        
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA: 
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: 
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: 
                        case TelephonyManager.NETWORK_TYPE_EHRPD: 
                        case TelephonyManager.NETWORK_TYPE_HSPAP: 
                            networkTypeString=NETWORK_3G;
                            break;
                            
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkTypeString=NETWORK_4G;
                            break;  
                        // This subtype and every unlisted one leave the inner switch with the
                        // NETWORK_UNKNOWN default intact.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN: 
                    }
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    networkTypeString=NETWORK_4G;
                    break;          
            }
       
        return networkTypeString;
    }

    private void handleTrustedConnection(){
        
    }
    
    /**
     * Writes json as the body of a requestMethod request, such as REQUEST_METHOD_POST or
     * REQUEST_METHOD_PUT. It returns the first non-empty response body, or null when all three
     * attempts fail or come back empty. The five session and account exceptions from handleOutput
     * leave at once without a retry. headers may be null.
     */
    public String httpsPost(String urlString, String json, HashMap<String, String> headers,
            int serverType, String requestMethod) {
        String serverOutput = null;
        HttpsURLConnection connection = null;
        // i runs 3, 2, 1, giving three attempts; a successful attempt breaks out before the pause
        // below.
        for (int i = 3; i > 0; i--) {
            try {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection ) url.openConnection();
                connection.setRequestMethod(requestMethod);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Content-Type","application/json");
                // Caller headers are applied after the defaults, and setRequestProperty replaces
                // an existing value, so a caller can override Accept or Content-Type. Only header
                // names are logged.
                if(headers != null){
                    Iterator iterator = headers.keySet().iterator();   
                    while(iterator.hasNext()){
                        String key = (String)iterator.next(); 
                        String value = headers.get(key);
                        connection.setRequestProperty(key,value);
                        AppLogger.d(_TAG, "headers: "+"key= " + key);
                    }
                }
                // Required before getOutputStream, which otherwise rejects the call because the
                // connection does not allow output.
                connection.setDoOutput(true);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                if (serverType == SERVER_ALSHAYA) {
                    // Built once per instance with the pinning trust manager; every later type 1
                    // request reuses it.
                    if (sslContext == null) {
                        
                         TrustManager[] trustManagers = {new CustomCertificateTrustManager()};
                           sslContext =   SSLContext.getInstance("TLS");
                           sslContext.init(null, trustManagers,null);
                    }
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                }
                OutputStream out = connection.getOutputStream();
                // getBytes encodes with the platform default charset.
                out.write(json.getBytes());
                out.close();
                serverOutput= handleOutput(connection);
                // An empty or null body counts as a failed attempt and leads to another try.
                if(serverOutput !=null && serverOutput.length()>0){
                   break; 
                }
                
            } catch (UnauthorizedException e) {
                throw e;
            } catch (DeviceCountExceededException e) {
                throw e;
            } catch (SessionTimeoutException e) {
                throw e;
            } catch (AccountLockedException e) {
                throw e;
            } catch (AccountSuspendedException e) {
                throw e;
            }
            catch (Exception e) {
                // Any other failure is dropped and the next attempt starts after the pause. This
                // covers a timeout, a TLS rejection, or a 4xx/5xx status that makes getInputStream
                // throw.
                serverOutput = null; 
            }finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            try {
                // A one-second pause follows every attempt that did not break, the last one
                // included. A call whose three attempts all fail therefore takes at least three
                // seconds plus any timeouts.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) { 
            } 
        } 
        return serverOutput;
    }
    
    /**
     * Sends the request by asking for the status code and turns the session and account codes into
     * exceptions. Otherwise it reads the whole body into memory and returns it as UTF-8 text, or
     * null if getInputStream gives null. For other 4xx and 5xx statuses getInputStream throws, and
     * that IOException reaches the caller.
     */
    private String handleOutput(HttpsURLConnection connection) throws IOException {
        
         InputStream in = null;
         final int BUFFER_SIZE = 1024;
         byte byteBuffer[] = new byte[BUFFER_SIZE];   
         String returnValue = null;

        try {
            // getResponseCode connects if needed, sends any written body and blocks until the
            // status line arrives.
            int responseCode = connection.getResponseCode(); 

            // 440 gives SessionTimeoutException, 456 DeviceCountExceededException, 401
            // UnauthorizedException, 423 AccountLockedException and 455 AccountSuspendedException.
            // Any other code falls through to reading the body.
            switch (responseCode) {
            case HttpStatusCode.ERROR_SESSION_TIMEOUT:
                throw new SessionTimeoutException(StarbucksApplication.appContext.getString(R.string.error_updating_session));
            case HttpStatusCode.ERROR_DEVICE_COUNT_EXCEEDED:
                throw new DeviceCountExceededException(StarbucksApplication.appContext.getString(R.string.error_device_count_exceed));
            case HttpStatusCode.HTTP_STATUS_UNAUTHORIZED:
                throw new UnauthorizedException(StarbucksApplication.appContext.getString(R.string.error_updating_session));
            case HttpStatusCode.ERROR_ACCOUNT_LOCK_FOR_ALL_DEVICES:
                throw new AccountLockedException(StarbucksApplication.appContext.getString(R.string.error_account_lock_for_device));
            case HttpStatusCode.ERROR_ACCOUNT_SUSPENDED:
                throw new AccountSuspendedException(StarbucksApplication.appContext.getString(R.string.accountSuspended));
            }
        } 
        catch(IOException e)
        {
        	// An IOException whose message mentions an authentication challenge is reported as
        	// unauthorized, like a 401. Any other IOException here is dropped, and the method goes
        	// on to getInputStream.
        	if(e.getMessage().contains("authentication challenge"))
        	{
            	throw new UnauthorizedException(StarbucksApplication.appContext.getString(R.string.error_updating_session));
        	}
        }
        catch (DeviceCountExceededException e) {
            throw e;
        } catch (SessionTimeoutException e) {
            throw e;
        }catch (AccountLockedException e) {
            throw e;
        }catch (AccountSuspendedException e) {
            throw e;
        }
       
         in = connection.getInputStream();
         if (null != in) {
             int byteCount = 0;
             // The bytes are decoded once at the end, so a character split between reads stays whole.
             ByteArrayOutputStream str = new ByteArrayOutputStream();
             // Reads in 1024-byte chunks until end of stream, so the whole body is held in memory
             // before decoding.
             while ((byteCount = in.read(byteBuffer)) != -1) {
                 str.write(byteBuffer, 0, byteCount);
             }
             in.close();
             returnValue = str.toString("UTF-8");
         }
         return returnValue;
     }
    
   

    
    
    
    
    

 
    /**
     * Uses the same attempt loop, header rules and error handling as httpsPost, but sends a GET
     * with no body and no Content-Type. Returns the first non-empty body or null.
     */
    public String httpsGet(String urlString, HashMap<String, String> headers, int serverType ) {
        String serverOutput = null;
        HttpsURLConnection connection = null; 
        for (int i = 3; i > 0; i--) {
            try {
                // Attempts are logged as 0, 1 and 2, since i counts down from 3.
                AppLogger.d(_TAG,"CommunicationManager.httpsGet(): Communication attempt#" + (3-i));
                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "application/json");
                if (headers != null) {
                    Iterator iterator = headers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = headers.get(key);
                        connection.setRequestProperty(key, value);
                        AppLogger.d(_TAG, "headers: " + "key= " + key);
                    }
                }
               
                connection.setConnectTimeout(TIMEOUT); 
                connection.setReadTimeout(TIMEOUT);
                if (serverType == SERVER_ALSHAYA) {
                    if (sslContext == null) {

                        TrustManager[] trustManagers = { new CustomCertificateTrustManager() };
                        sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustManagers, null);
                    }
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                }
                
                // Nothing earlier opens the connection, so this call is what actually sends the
                // GET.
                serverOutput = handleOutput(connection);
                if (serverOutput != null && serverOutput.length() > 0) {
                    break;
                }
            }catch (UnauthorizedException e) {
                throw e;
            }catch (DeviceCountExceededException e) {
                throw e;
            }catch (SessionTimeoutException e) {
                throw e;
            }catch (AccountLockedException e) {
                throw e;
            }catch (AccountSuspendedException e) {
                throw e;
            }
            catch (Exception e) {
                AppLogger.d(_TAG,"CommunicationManager.httpsPost() Exception:" +e.toString());
                serverOutput = null;
            }finally {
                if (connection != null) {
                    connection.disconnect(); 
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        return serverOutput;
    }
    
    /**
     * Posts a form-encoded body in a single attempt and returns the response text, or null on any
     * failure. No socket factory is set, so the connection keeps its default one. The catch-all
     * also takes the status-mapped exceptions from handleOutput, so they end up as a null return
     * rather than reaching the caller.
     */
    public String httpsPostPayment(String urlString, String urlParameters) { 
        int retryCount = 1; 
        String serverOutput = null;
        HttpsURLConnection connection = null; 
        // With retryCount 1, this loop body runs once.
        for (int i = retryCount; i > 0; i--)
        { 
            try { 
                AppLogger.d(_TAG,"CommunicationManager.httpsPost(): Communication attempt#" + (retryCount+1)); 
                URL url = new URL(urlString); 
                connection =   (HttpsURLConnection) url.openConnection(); 
                connection.setRequestMethod("POST"); 
                connection.setRequestProperty("Accept","text/html"); 
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8"); 
                connection.setDoOutput(true); 
                connection.setConnectTimeout(TIMEOUT); 
                connection.setReadTimeout(TIMEOUT);

                OutputStream out = connection.getOutputStream();
                // urlParameters must already be form-encoded, for example "a=1&b=2"; it is written
                // as given.
                out.write(urlParameters.getBytes());
                out.close(); 
                // handle output 
                serverOutput = handleOutput(connection);
                if(serverOutput !=null && serverOutput.length()>0){
                    break; 
                }
            } 
            catch (Exception e) { 
                AppLogger.d(_TAG,"CommunicationManager.httpsPost() Exception:" +e.toString());
                serverOutput = null; 
            } finally { 
                if (connection != null) { 
                    connection.disconnect(); 
                } 
            } 
            // The pause still runs after a failed single attempt, adding a second before null is
            // returned.
            try { Thread.sleep(1000); 
            } catch (InterruptedException e) { 
            } 
        } 
        return serverOutput; 
    }
    

    /**
     * Reports whether the active network is connected or still connecting. A missing connectivity
     * service, no active network or any exception gives false.
     */
    public static boolean isNetworkAvailable()
    {
        try
        {
            
            ConnectivityManager cm = (ConnectivityManager) StarbucksApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null)
            {
                return false;
            }
            
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo == null)
            {
                return false;
            }

            // A network that is only connecting counts as available, so a request made right after
            // a true result can still fail to connect.
            return netInfo.isConnectedOrConnecting();
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
