/*
 * Renews the server session for an operation the server refused, then resends that operation. init
 * keeps the operation and its method code and sends an INIT request; eventNotify takes the INIT
 * result from event bus channel 1, stores the session key and server time, and resends the kept
 * operation with its method code. getAuthToken builds encrypted tokens from that stored key and
 * time.
 */
package com.jaldara.mena.communication;

import android.util.Base64;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.request.bean.InitializeRequest;
import com.jaldara.mena.response.bean.InitializeResponse;
import com.jaldara.mena.response.utils.ResponseUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStore;

import app.util.CardDataStore;
import app.util.DeviceInfo;
import app.util.Encryptor;
import app.util.EventBus;
import app.util.EventHandler;

public class ApiSecurity implements EventHandler {

	/**
	 * Created on the first getInstance call, and creating it subscribes it to event bus channel 1.
	 */
	private static ApiSecurity apiSecurity;

	public static ApiSecurity getInstance() {
		if (apiSecurity == null) {
			apiSecurity = new ApiSecurity();
		}

		return apiSecurity;
	}

	private ApiSecurity() {
		initListeners();
	}

	/**
	 * The operation waiting for a new session and the method code to resend it with; each init
	 * overwrites both.
	 */
	private Operation previousOperation;
	private int previousMethod;
	/**
	 * Set only while the stored operation is being resent, so a refusal reported during that send
	 * is seen by init as a repeat.
	 */
	private Operation resentOperation;

	/**
	 * Only one operation is held; a second init before the response replaces the first, which is
	 * then never resent. requestMethod is WebServices' method code, used again for the resend. An
	 * operation refused again while it is being resent fails instead of starting another
	 * handshake.
	 */
	public void init(Operation previousOperation, int requestMethod) {
		if (previousOperation == resentOperation) {
			previousOperation.setErrorCode(Operation.ERROR_COMMUNICATION_ERROR);
			previousOperation.setError(StarbucksApplication.appContext.getString(R.string.error_updating_session));
			previousOperation.setErrorTitle(StarbucksApplication.appContext.getString(R.string.error_title_server));
			StarbucksApplication.postEvent(1, 0, previousOperation);
			return;
		}
		this.previousOperation = previousOperation;
		this.previousMethod = requestMethod;

		String encryptedDeviceId = DeviceInfo.getEncryptedDeviceId();

		InitializeRequest request = new InitializeRequest(encryptedDeviceId);

		Operation operation = new Operation(OperationType.INIT, new Object[]{request});

		WebServices.getInstance().sendRequest(operation);
	}

	@Override
	public int eventNotify(int eventId, Object eventData) {

		switch (eventId) {

			// Event 0 carries a finished Operation; only INIT results are acted on, and other
			// types fall through.
			case 0:
				Operation operation = (Operation) eventData;

				switch (operation.getOperationType()) {

					case OperationType.INIT:
						// A failed initialize fails the stored operation with its error, so the
						// screen waiting for that operation hears of it.
						if (operation.getErrorCode() != Operation.SUCCESS) {
							previousOperation.setErrorCode(operation.getErrorCode());
							previousOperation.setError(operation.getError());
							previousOperation.setErrorTitle(operation.getErrorTitle());
							StarbucksApplication.postEvent(1, 0, previousOperation);
							break;
						}
						InitializeResponse initializeResponse = (InitializeResponse) ResponseUtil.getResponse(operation);

						// Saved before the resend so that getAuthToken reads the new key and
						// server time from then on.
						saveServerToken(initializeResponse);

						// The stored operation goes out again with the method it was sent with.
						resentOperation = previousOperation;
						if (previousMethod == CommunicationManager.GET) {
							WebServices.getInstance().sendGetRequest(previousOperation);
						} else if (previousMethod == CommunicationManager.PUT) {
							WebServices.getInstance().sendPutRequest(previousOperation);
						} else {
							WebServices.getInstance().sendRequest(previousOperation);
						}
						// Cleared once the send call returns; a refusal that arrives after this
						// point is handled as a fresh init.
						resentOperation = null;
						break;
				}

				break;
		}

		return 3;
	}

	private void saveServerToken(InitializeResponse initializeResponse) {
		CardDataStore.setSessionKey(Encryptor.getInstance().encryptString(initializeResponse.getRandomKey()));

		CardDataStore.setServerTimestamp(initializeResponse.getCurrentServerTimestamp());

		CardDataStore.setLocalSyncTime(System.currentTimeMillis());
	}

	public String getAuthToken() {
		String sessionKey = CardDataStore.getSessionKey();
		
		// Without a saved session key no token can be made, so callers get null.
		if (sessionKey == null)
			return null;
		
		String encodedIMSI = DeviceInfo.getEncryptedDeviceId();
		
		long serverTimestamp = CardDataStore.getServerTimestamp();
		long localSyncedTimestamp = CardDataStore.getLocalSyncTime();
		long now = System.currentTimeMillis();
		
		// Estimates the current server time by adding the local time elapsed since the sync:
		// server 1,000,000 synced at local 500,000 with now at 502,000 gives 1,002,000.
		long timestamp = serverTimestamp + (now - localSyncedTimestamp);
		
		String  timeStampWithOffset = timestamp + "";
		
		byte[] byteTimeStampWithOffset = null;
		
		try {
			byteTimeStampWithOffset = timeStampWithOffset.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		byte[] imsiBasedDeviceId = null;
		
		try {
			imsiBasedDeviceId =  encodedIMSI.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			
		}
		
		byte[] key = sessionKey.getBytes();
		
		// deviceId|sessionKey|timestamp
		int totalLength = imsiBasedDeviceId.length + 1 + key.length + 1 + byteTimeStampWithOffset.length;
		
		// For a 3-byte id, a 2-byte key and a 4-byte timestamp the array holds 11 bytes, with
		// pipes at 3 and 6, the key at 4-5 and the timestamp at 7-10.
		byte byteToBeEncrypted[] = new byte[totalLength];
		
		for (int i = 0; i < imsiBasedDeviceId.length; i++) {
			byteToBeEncrypted[i] = imsiBasedDeviceId[i];
		}
		
		byte[] pipe = "|".getBytes();
		
		byteToBeEncrypted[imsiBasedDeviceId.length] = pipe[0];
		
		int j = 1;
		
		// j runs from 1 to key.length while i runs from 0, so key[i] lands at index idLength + 1 +
		// i, right after the first pipe.
		for (int i = 0;j <= key.length;) {
			byteToBeEncrypted[imsiBasedDeviceId.length + j] = key[i];
			j++;
			i++;
		}
		
		int last = imsiBasedDeviceId.length + 1 + key.length;
		byteToBeEncrypted[last] = pipe[0];
		
		int m = 1;
		for (int i = 0;i < byteTimeStampWithOffset.length;i++) {
			byteToBeEncrypted[last + m] = byteTimeStampWithOffset[i];
			m++;
		}
		
		String stringToBeEncrypted = null;
		
		try {
			stringToBeEncrypted = new String(byteToBeEncrypted,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		String encryptedToken = Encryptor.getInstance().encryptBytes(stringToBeEncrypted.getBytes());
		
		// Line breaks are stripped from the encrypted output so the token is one unbroken string.
		String authToken = encryptedToken.replace("\r\n", "").replace("\r", "").replace("\n", "");
		
		return authToken;
	}

	/**
	 * Loads a BKS keystore from the raw resource, Base64-encodes the key under its first alias and
	 * returns it; any exception, including a missing key, yields null.
	 */
	private String getServerPublicKey(int id, String pwd) {
		KeyStore keyStore;

		try {
			keyStore = KeyStore.getInstance("BKS");

			InputStream is = StarbucksApplication.appContext.getResources().openRawResource(id);

			keyStore.load(is, pwd.toCharArray());

			String alias = keyStore.aliases().nextElement();
			Key key = keyStore.getKey(alias, pwd.toCharArray());

			String pk = new String(Base64.encode(key.getEncoded(), Base64.DEFAULT), "UTF-8");
			is.close();

			return pk;

		} catch (Exception e) {
		}

		return null;
	}

	public void initListeners() {
		// Registering on channel 1 is how INIT results reach eventNotify.
		EventBus.getInstance().getOrCreate(1).addObserver(this, 1000);

	}

	public void deinitListeners() {
		EventBus.getInstance().getOrCreate(1).removeObserver(this);
	}

	public void close() {
		deinitListeners();
	}
}
