/*
 * Process-wide singleton that holds the store screens' search state. This includes two store
 * result lists, the last query, the selected store and the latest device location.
 * requestNearbyStores and requestStoreDetail only build Operation objects, which callers read
 * through the getters. scheduleSearch marks the search operation as scheduled, and clearResults
 * resets all of this. After registerForLocationEvents, eventNotify receives events and saves the
 * current location. The many one-line methods near the end are alternative names that delegate to
 * the core methods.
 */
package app.util;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.request.bean.GetNearestStoreRequest;
import com.jaldara.mena.response.bean.GetNearestStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Singleton holding location-based data: cached and nearby stores, the
 * selected store and the current location. It listens to location events.
 *
 */
public class LocationStore implements EventHandler
{
	/**
	 * Created lazily by the synchronized getInstance, so only one instance is ever handed out.
	 */
	private static LocationStore instance = null;
	
	private final String logTag = this.getClass().getSimpleName();

	private Operation			searchOperation;
	private Operation			storeDetailOperation;

	private ArrayList<GetNearestStore> cachedStores;
	private ArrayList<GetNearestStore> nearbyStores;
	private String lastQuery;
	private Store selectedStore;
	
	private Location currentLocation;
	
	private LocationStore()
	{
		// Private empty constructor for Singleton class
	}
	
	public static synchronized LocationStore getInstance()
	{
		if(instance == null)
			instance = new LocationStore();
		
		return instance;
	}
	
	public int getCachedStoreCount() 
	{ 
		if (cachedStores == null)
			return 0;
		return cachedStores.size(); 
	}
	public ArrayList<GetNearestStore> getCachedStores() 
	{ 
		return cachedStores; 
	}
	/**
	 * Copies the entries into a new list, so later changes to the caller's list do not show here.
	 * A null argument yields an empty list, not null.
	 */
	public void setCachedStores(ArrayList<GetNearestStore> storeList)
	{
		cachedStores = new ArrayList<GetNearestStore>();
		if (storeList != null)
			for (GetNearestStore store : storeList)
				cachedStores.add(store);
	}
	
	public int getNearbyStoreCount() 
	{
		if(nearbyStores == null)
			return 0;
		return nearbyStores.size(); 
	}
	
	public ArrayList<GetNearestStore> getNearbyStores() 
	{ 
		return nearbyStores; 
	}
	
	public void setNearbyStores(ArrayList<GetNearestStore> storeList) 
	{ 
		nearbyStores = new ArrayList<GetNearestStore>();
		if (storeList != null)
			for (GetNearestStore store : storeList)
				nearbyStores.add(store);
	}
	
	public String getLastQuery()
	{
		return lastQuery;
	}
	
	public void setLastQuery(String query)
	{
		lastQuery = query;
	}

	public Operation getSearchOperation()
	{
		return searchOperation;
	}
  
	/**
	 * Builds the search request with radius 5, offset 0 and limit 50 and wraps it as operation
	 * type 10. Concatenating a null Double gives the text null. Nothing is sent here.
	 */
	public void requestNearbyStores(Double latitude, Double longitude)
	{
		GetNearestStoreRequest request = new GetNearestStoreRequest();
		request.setLatitude("" + latitude);
	    request.setLongitude("" + longitude);
	    request.setRadius("5");
	    request.setOffset("0");
	    request.setLimit("50");
	    request.setFeatureCodes(buildFeatureCodes());
	    searchOperation = new Operation(10, new Object[] { request });
	}
	
	/**
	 * Rewrites the feature codes on the existing request and wraps it in a new Operation. Without
	 * a prior requestNearbyStores, or after clearResults, it returns false.
	 */
	public boolean updateFeatureCodes()
	{		
		if(searchOperation != null)
		{
			GetNearestStoreRequest request = (GetNearestStoreRequest)searchOperation.getOperationParams()[0];	    
		    request.setFeatureCodes(buildFeatureCodes());
		    searchOperation = new Operation(10, new Object[] { request });
		    
		    return true;
		}
		
		return false;
	}
	
	/**
	 * Joins the session's selected feature codes with commas, so ["A","B"] becomes "A,B" and an
	 * empty selection gives "".
	 */
	private String buildFeatureCodes()
	{
		ArrayList<String> selectedFilters = SessionInfo.getFeatureCodes();
		String codesString = "";
		if(selectedFilters.size() > 0)
		{
			codesString = selectedFilters.get(0);
			
			for(int i = 1; i < selectedFilters.size(); i++)
			{
				codesString += "," + selectedFilters.get(i); 
			}
		}
		
		return codesString;
	}
	
	public Operation getStoreDetailOperation()
	{
		return storeDetailOperation;
	}
  
	public void requestStoreDetail(int storeId)
	{	    
	    // Only records the store id in a type-11 operation for callers to pick up.
	    storeDetailOperation = new Operation(11, new Object[] { storeId });
	}
  
	public Store getSelectedStore() 
	{ 
		return selectedStore; 
	}
	public void setSelectedStore(Store store) 
	{ 
		selectedStore = store; 
	}
	
	public Location getCurrentLocation() { return currentLocation; }
	public void setCurrentLocation(Location currentLoc) { currentLocation = currentLoc; }
	
	private boolean refreshNeeded = true;
	
	public boolean isRefreshNeeded() { return refreshNeeded; }
	public void setRefreshNeeded(boolean needRefresh) { refreshNeeded = needRefresh; }
	
	/**
	 * Uses only the first match. It returns null when no geocoder is present, nothing matches, the
	 * match lacks coordinates, or the lookup throws IOException.
	 */
	public LatLng geocodeAddress(String address)
	{
		LatLng loc = null;
		if (Geocoder.isPresent())
		{
			Geocoder coder = new Geocoder(StarbucksApplication.appContext);
			List<Address> addressList;
			try 
			{
				addressList = coder.getFromLocationName(address, 1);
				if (addressList.size() > 0)
				{
					Address location = addressList.get(0);
					if (location.hasLatitude() && location.hasLongitude())
					{
						loc = new LatLng(location.getLatitude(), location.getLongitude());
					}
				}
			} 
			catch (IOException e) {}
		}
		
		return loc;
	}
	
	/**
	 * Prefers the locality and falls back to the country name. The result stays null on an
	 * IOException or when no address is found.
	 */
	public String reverseGeocodeCity(double latitude, double longitude)
	{
		String cityName = null;
		
		Geocoder gcd = new Geocoder(StarbucksApplication.appContext, Locale.getDefault());
		List<Address> addresses;
		try 
		{
			addresses = gcd.getFromLocation(latitude, longitude, 1);
			if (addresses != null)
			{
				if (addresses.size() > 0) 
				{
					StringBuilder sb = new StringBuilder();
					// If we are able to get the city, then grab that, 
					// otherwise we'll put the country in the address string
					if(addresses.get(0).getLocality() != null)
						sb.append(addresses.get(0).getLocality());
					else
						sb.append(addresses.get(0).getCountryName());
					cityName = sb.toString();
				}
			}
		} 
		catch (IOException e) {}
		
		return cityName;
	}
	
	/**
	 * After this, the getters return null, the counts are 0, and updateFeatureCodes returns false.
	 * A store-details request a transport error left unfinished goes too, so a new stores screen
	 * does not keep its spinner on for it.
	 */
	public void clearResults()
	{
		searchOperation = null;
		storeDetailOperation = null;
		cachedStores = null;
		nearbyStores = null;
		
		refreshNeeded = true;
	}

	/**
	 * Unlike clearResults, this leaves empty lists, so the getters return lists of size 0 rather
	 * than null, and the operations are kept.
	 */
	public void initEmptyResults()
	{
		cachedStores = new ArrayList<GetNearestStore>();
		nearbyStores = new ArrayList<GetNearestStore>();
		
		refreshNeeded = true;
	}
	
	/**
	 * Requires a search operation built by requestNearbyStores; otherwise the status write throws
	 * NullPointerException. It also empties both lists.
	 */
	public void scheduleSearch()
	{
		searchOperation.status = Operation.EnumOperationStatus.OperationScheduled;
		cachedStores = new ArrayList<GetNearestStore>();
		nearbyStores = new ArrayList<GetNearestStore>();
		
		refreshNeeded = true;
	}
	
	/**
	 * Drops only the lists; the operations and the refresh flag stay as they are.
	 */
	public void clearLists()
	{
		cachedStores = null;
		nearbyStores = null;
	}
	
	@Override
	public int eventNotify(int eventType, Object eventData) 
	{
		// Event type 4 returns 2 after saving any non-null location; every other event type
		// returns 3.
		int result = 3;
		
		switch (eventType) 
		{		
			// Location Found event
			case 4:
				// Grab the location object and save it in this store
				Location location = (Location) eventData;			
				if(location != null)
					setCurrentLocation(location);
							
				result = 2;
				break;
		}		
		
		return result; 
	}
	
	// The names the store screens use: featured stores are the cached list, the others the nearby
	// list.

	public String getSearchQuery() { return getLastQuery(); }
	public void setSearchQuery(String query) { setLastQuery(query); }
	public LatLng getCoordinatesFor(String address) { return geocodeAddress(address); }
	public String getLocationName(double latitude, double longitude) { return reverseGeocodeCity(latitude, longitude); }
	public ArrayList<GetNearestStore> getFeaturedStores() { return getCachedStores(); }
	public int getFeaturedStoresCount() { return getCachedStoreCount(); }
	public void setFeaturedStores(ArrayList<GetNearestStore> storeList) { setCachedStores(storeList); }
	public ArrayList<GetNearestStore> getNonFeaturedStores() { return getNearbyStores(); }
	public int getNonFeaturedStoresCount() { return getNearbyStoreCount(); }
	public void setNonFeaturedStores(ArrayList<GetNearestStore> storeList) { setNearbyStores(storeList); }
	public Operation getNearbyStoresOperation() { return getSearchOperation(); }
	public Operation getStoreDetailsOperation() { return getStoreDetailOperation(); }
	public void setStoreDetailsId(int storeId) { requestStoreDetail(storeId); }
	public void setSearchLocation(Double latitude, Double longitude) { requestNearbyStores(latitude, longitude); }
	public boolean resetNearbyStoresRequest() { return updateFeatureCodes(); }
	public void restartNearbyStoresOperation() { scheduleSearch(); }
	/**
	 * True from requestNearbyStores until clearResults clears the search operation.
	 */
	public boolean hasSearchLocation() { return searchOperation != null; }
	public boolean isReadyForRequest() { return isRefreshNeeded(); }
	public void setReadyForRequest(boolean ready) { setRefreshNeeded(ready); }
	public Location getLastKnownLocation() { return getCurrentLocation(); }
	public void clearNearbyStores() { clearLists(); }

	/** The first (nearest) featured store, or null while none is known. */
	public GetNearestStore getNearestStore() { return getCachedStoreCount() > 0 ? cachedStores.get(0) : null; }

	/**
	 * Adds this object as an observer on event queue 6 with value 1000, which is how eventNotify
	 * gets called.
	 */
	public void registerForLocationEvents()
	{
		EventBus eventBus = EventBus.getInstance();			
		ObserverList eventQueue = eventBus.getOrCreate(6);
		eventQueue.addObserver(this, 1000);
	}
}
