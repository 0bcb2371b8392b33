/*
 * Tracks a single process-wide active request. Each request carries a request code, an identifying
 * UUID and an optional intent, and activate makes it the active one, replacing any earlier
 * request.
 */
package app.util;

import android.content.Intent;

import java.util.UUID;

public class IntentRequest
{
	private static IntentRequest activeRequest;
	

	public static IntentRequest getActive()
	{
		return activeRequest;
	}

	/**
	 * The return value is true when a previous request was active and has now been replaced.
	 */
	private static synchronized boolean setActive(IntentRequest req)
	{
		IntentRequest prev = getActive();
		activeRequest = req;
		//return if previous already ongoing
		return (prev != null);
	}

	
	
	
	private Intent requestIntent;
	private UUID requestId;
	private int requestCode;

	

	public IntentRequest(int requestCode)
	{
		// Without a given identifier, a fresh random UUID is used.
		this(requestCode,UUID.randomUUID());
	}
	
	public IntentRequest(int requestCode, UUID requestId)
	{
		this.requestId = requestId;
		this.requestCode = requestCode;
	}
	


	public Intent getRequestIntent()
	{
		return requestIntent;
	}

	public UUID getRequestId()
	{
		return requestId;
	}

	public int getRequestCode()
	{
		return requestCode;
	}

	public void setRequestIntent(Intent intent)
	{
		this.requestIntent = intent;
	}

	// returns true if was already previous request (which is now replaced)
	public boolean activate()
	{
		return setActive(this);
	}


}
