/*
 * On an FCM token refresh, fetches the current token and, if it is non-empty, stores it and
 * reports it to the backend from an AsyncTask. The background step first saves the token in
 * AppPrefs. Then, only for a signed-in user, it builds a RegistrationRequest holding the encrypted
 * account email and the device details and sends it as a DEVICE_UPDATE operation through
 * WebServices. A signed-out user therefore still has the token stored, but nothing is sent.
 */
package com.jaldara.mena.fcm;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.CustomerRequest;
import com.jaldara.mena.request.bean.DeviceDetails;
import com.jaldara.mena.request.bean.RegistrationRequest;
import com.jaldara.mena.response.bean.LoginClientResponse;

import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.CardDataStore;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.UserProfileDao;

public class InstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * Simple class name, used as a prefix on the debug log of the token.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Called when token is refreshed
     */
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        AppLogger.log(Log.DEBUG, logTag + "FCM Token : " + token);

        // TextUtils.isEmpty covers both null and "", so no background task starts when no token is
        // available.
        if (!TextUtils.isEmpty(token))
            sendTokenInBackground(token);
    }

    /**
     * Stores the new token and sends it to the backend off the main thread.
     *
     * @param token The new token.
     */
    private void sendTokenInBackground(String token) {
        // The anonymous task captures token. The store and the network send run in doInBackground,
        // off the main thread, and its "" result is handed to onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                registerToken();
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                onRegistered(s);
            }

            protected void onRegistered(String s) {}

            protected String registerToken(Void... na) {
                // Stored before the send and whatever the sign-in state, because
                // sendRegistrationIdToBackend may return early. The token is not passed to the
                // send; the request takes its device token from DeviceInfo.
                AppPrefs.setFcmRegistrationId(token);
                sendRegistrationIdToBackend();
                return "";
            }
        }.execute(null, null, null);
    }

    /**
     * Builds the registration request from the encrypted account email and device details, then
     * sends it as DEVICE_UPDATE. Any exception is logged and swallowed, so a failed send is not
     * retried here.
     */
    private void sendRegistrationIdToBackend(){
        try {
            if(!CardDataStore.isSignedIn()){
                AppLogger.log("GetFCMRegistrationId", "sendRegistrationIdToBackend(): Not signed in, FCM id won't be sent.");
                return;
            }
            RegistrationRequest request = new RegistrationRequest();

            CustomerRequest customerRequest = new CustomerRequest();
            LoginClientResponse response = UserProfileDao.getUserProfile();
            // With no stored profile the email stays unset. Otherwise the address is turned into
            // bytes with the platform default charset and encrypted before it goes into the
            // request. A profile whose email is null throws here and ends in the catch below.
            if (response != null) customerRequest.setEmailAddress(Encryptor.getInstance().encrypt(response.getEmailAddress().getBytes()));
            DeviceDetails deviceDetails = buildDeviceDetails();
            request.setCustomerDetails(customerRequest);
            request.setDeviceInfo(deviceDetails);
            // The request travels as the single element of the operation's argument array.
            Operation operation = new Operation(OperationType.DEVICE_UPDATE, new Object[]{ request });
            WebServices.getInstance().sendRequest(operation);
        }catch (Exception ex){
            AppLogger
                    .logError("SignInFragment", "GetFCMRegistrationId.sendRegistrationIdToBackend() :- " + ex.toString());
        }
    }
    /**
     * Collects app and device fields from DeviceInfo. deviceToken is filled from
     * getFcmRegistrationId(), the FCM token that registerToken saved.
     */
    private DeviceDetails buildDeviceDetails(){
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setAppVersion(DeviceInfo.getAppVersion(StarbucksApplication.appContext));
        deviceDetails.setDeviceModel(DeviceInfo.getDeviceModel());
        deviceDetails.setOsVersion(DeviceInfo.getOsVersion());
        deviceDetails.setLanguageCode(DeviceInfo.getLocale());
        deviceDetails.setAppPlatformId(DeviceInfo.getAppPlatformId());
        deviceDetails.setDeviceToken(DeviceInfo.getFcmRegistrationId());
        deviceDetails.setHardwareDeviceId(DeviceInfo.getEncryptedDeviceId());

        return deviceDetails;
    }
}
