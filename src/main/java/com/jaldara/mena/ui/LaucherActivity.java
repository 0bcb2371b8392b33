/*
 * Launcher screen that decides where the app starts. It reads an optional deep-link host from the
 * incoming intent and, on first launch, picks a default locale from the text direction of a string
 * resource. It then resets stored session data and either forwards straight to HomeActivity or
 * waits for the OK button. While no card data is stored, it listens on event channel 1 and
 * requests operation 58, whose country names are stored as one comma-joined string. With
 * fine-location permission, it also resolves the GPS fix to an address, which AddressHandler
 * writes to preferences.
 */
package com.jaldara.mena.ui;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.jaldara.mena.R;
import com.jaldara.mena.communication.AppLocation;
import com.jaldara.mena.communication.LocationAddress;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.response.bean.GetCountriesResponse;
import com.jaldara.mena.response.utils.ResponseUtil;
import com.jaldara.mena.ui.components.CustomButton;

import java.text.Bidi;

import util.AppInitializer;
import app.util.AppPrefs;
import app.util.CardDataStore;
import app.util.DeviceInfo;
import app.util.LoadingView;
import app.util.LocaleHelper;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.PermissionUtils;

public class LaucherActivity extends BaseActivityWithoutDrawer implements
		View.OnClickListener, EventHandler {

	/**
	 * Deep-link host from the launching intent; openHome forwards it as the "path" extra when it
	 * is non-empty, so it must be set before any openHome call.
	 */
	private String dataHost;
	private GetCountriesResponse countriesResponse;
	private AppLocation appLocation;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieving Data from Deep link URL
		Uri data = this.getIntent().getData();
		if (data != null) {
			dataHost = data.getHost();
			// Eg: host = tagmanager.c.com.starbucks.mena

			if (dataHost == null || !dataHost.equalsIgnoreCase("tagmanager.c.com.starbucks.mena")) {
				// Reached when the host is missing or differs from the expected tag-manager host:
				// the launcher UI is skipped and home opens at once, still carrying a non-empty
				// host as the path extra.
				openHome();
				return;
				
			}

			else {
				setContentView(R.layout.launcher);
				TagManager tagManager = TagManager
						.getInstance(getApplicationContext());
				DataLayer dataLayer = tagManager.getDataLayer();

				if (getIntent() != null && getIntent().getData() != null) {
					// The matching host is pushed to the Tag Manager data layer under the key
					// gtm.url.
					dataLayer.push(DataLayer.mapOf("gtm.url", getIntent()
							.getData().getHost()));
				}

			}
		} else {
			setContentView(R.layout.launcher);
		}

		boolean isFirstLaunch = AppPrefs.isFirstLaunch();
		if (isFirstLaunch) {

			String defaultLocale;
			
			// Bidi with a left-to-right default inspects the localized hello_world string: a
			// left-to-right base picks en-US, otherwise ar-KW, so the first locale follows
			// whichever resource translation the device resolved.
			Bidi  bidi  =  new  Bidi(this.getString(R.string.hello_world),  Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);  

// to test if the string is rtl or ltr 
		if (bidi.baseIsLeftToRight() )    
			
				 defaultLocale = "en-US";
		else 
			defaultLocale = "ar-KW";
		
			LocaleHelper.setLocale(defaultLocale);
		}

		// Since laucher is the first activity, will ensure that a proper cleanup is performed
		clearStoredSession();
		setContentView(R.layout.launcher);

		AppInitializer.setup(getApplicationContext(), true);

		CustomButton btnOk = (CustomButton) findViewById(R.id.ok_button);
		btnOk.setOnClickListener(this);
		AppPrefs.setAppPaused(true);
		
		// On later launches home opens here, but onCreate keeps running, so the country request
		// and location lookup below are still started.
		if (!isFirstLaunch) {
			openHome();
		}

		// Countries are fetched only while no card data is stored, and only when the encrypted
		// device id is non-empty.
		if (!CardDataStore.hasCardData()) {
			// setup required data before 1st launch
			registerEventListeners();
			String deviceId = DeviceInfo.getEncryptedDeviceId();
			if (deviceId.length() > 0) {
				requestCountries();
			}
		}
		
		
if (PermissionUtils.hasPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)){
			appLocation = new AppLocation(this);
			// Only the GPS provider's fix is used; a null fix leaves the stored country untouched
			// because AddressHandler is never called.
			Location user_location = appLocation.getLocation(LocationManager.GPS_PROVIDER);
			
			if (user_location != null) {
				double latitude = user_location.getLatitude();
				double longitude = user_location.getLongitude();
				LocationAddress locationAddress = new LocationAddress();
				// The lookup reports back through AddressHandler, which stores the resolved
				// address or clears the country.
				locationAddress.getAddressFromLocation(latitude, longitude,getApplicationContext(), new AddressHandler());
			}
		}
		
		
	} // end onCreate

	/**
	 * When a saved locale exists, it is passed back to saveLocale and the active locale is set to
	 * null before the parent clears the session; with no saved locale, only the parent's cleanup
	 * runs.
	 */
	@Override
	protected void clearStoredSession() {

		// store the current locale
		String currentLocale = LocaleHelper.getSavedLocale();
		if (currentLocale != null) {
			// set the compensation locale
			LocaleHelper.saveLocale(currentLocale);
			// clear the sticky locale
			LocaleHelper.setLocale(null);
		}

		super.clearStoredSession();
	} // end clearStoredSession

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.ok_button:
			// Clearing the first-launch flag makes every later start skip this screen and go
			// straight home.
			AppPrefs.setFirstLaunch(false);
			openHome();
			break;
		}
	} // end onClick

	/**
	 * Finishes the launcher after starting HomeActivity so it leaves the back stack; a non-empty
	 * deep-link host adds the path and fromCustomUrl extras.
	 */
	private void openHome() {
		Intent intent = new Intent(this, HomeActivity.class);

		if (dataHost != null && dataHost.length() > 0) {

			intent.putExtra("path", dataHost);
			intent.putExtra("fromCustomUrl", true);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public int eventNotify(int what, Object object) {
		// The object must be an Operation. Type 58, the request sent by requestCountries, returns
		// 2 and stores names only when the error code is 0, so a failed reply keeps the previous
		// list; any other type returns 3.
		Operation oper = (Operation) object;

		int errorCode = 0;
		switch (oper.getOperationType()) {

		// countries list received
		case 58: {
			// hide is tried on this activity cast to LoadingView; any exception, including a
			// failed cast, is swallowed so the reply is still processed.
			try {
				((LoadingView) this).hide();
			} catch (Exception e) {
			}

			errorCode = oper.getErrorCode();
			if (errorCode == 0) {
				countriesResponse = (GetCountriesResponse) ResponseUtil.getResponse(oper);
				AppPrefs.setUserCountry(joinCountryNames(countriesResponse));
			} // end no error
			return 2;
		}

		} // end switch statement
		return 3;
	} // end eventNotify

	public void registerEventListeners() {
		EventBus.getInstance().getOrCreate(1)
				.addObserver(this, 1000);
	}

	public void requestCountries() {
		Operation sendOper = new Operation(
				58, null);
		WebServices.getInstance().sendGetRequest(sendOper);
	} // end requestCountries

	/**
	 * Appends each name followed by a comma, keeping a trailing comma: names A and B give "A,B,",
	 * and an empty array gives "".
	 */
	private String joinCountryNames(GetCountriesResponse countriesResponse) {
		String ret = "";
		String[] countries = countriesResponse.getCountryNames();
		for (int i = 0; i < countries.length; i++) {
			ret += countries[i] + ",";
		}
		return ret;
	} // end joinCountryNames
	
	

	// receives the address resolved from latitude and longitude
	private class AddressHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// what 1 carries the resolved address under the bundle key "address" and stores it as
			// the country; any other code stores null.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				String locality = bundle.getString("address");
				AppPrefs.setCountry(locality);
				break;
			default:
				AppPrefs.setCountry(null);
			}

		}
	}
	
	

} // end class LaucherActivity
