package com.jaldara.mena.response.utils;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.response.bean.CardDesignCategoryResponse;
import com.jaldara.mena.response.bean.CardDesignsResponse;
import com.jaldara.mena.response.bean.CardTypeVerificationResponse;
import com.jaldara.mena.response.bean.CyberSourceInitResponse;
import com.jaldara.mena.response.bean.DenominationResponse;
import com.jaldara.mena.response.bean.FaliurReceiptDataResponse;
import com.jaldara.mena.response.bean.GetCountriesResponse;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.GetNearbyStores;
import com.jaldara.mena.response.bean.GetStoreFeaturesResponse;
import com.jaldara.mena.response.bean.InitializeResponse;
import com.jaldara.mena.response.bean.KnetInitialize;
import com.jaldara.mena.response.bean.LoginClientResponse;
import com.jaldara.mena.response.bean.MessageDetailClientResponse;
import com.jaldara.mena.response.bean.MessageListClientResponse;
import com.jaldara.mena.response.bean.NewCardClientResponse;
import com.jaldara.mena.response.bean.PaymentOptionClientResponse;
import com.jaldara.mena.response.bean.RegistrationResponse;
import com.jaldara.mena.response.bean.TransactionHistoryResponse;
import com.jaldara.mena.response.bean.UserExistsResponse;

import com.google.gson.Gson;

public class ResponseUtil 
{
	
	/**
	 * This method will provide the response object for given operation
	 * @param operation
	 * 
	 * @return BaseRequestResponse
	 */
	
	public static synchronized BaseRequestResponse getResponse(Operation operation){
		// Static synchronized locks ResponseUtil.class, so concurrent calls run one at a time, and
		// each call builds its own Gson.
		Gson gson = new Gson();
		Class c; 
		// Maps the operation type to the class that the result text is read into. Any type not
		// listed, such as 4 or 6, returns null before getResult is touched.
		switch(operation.getOperationType()){
		
			case 1:
				c= RegistrationResponse.class;
			break;
			
			case 2:
				c= LoginClientResponse.class;
			break;			
			
			case 3:
				c= UserExistsResponse.class;
			break;
			
			case 5:
				c=InitializeResponse.class;
			break;
			
			case 10:
				c=GetNearbyStores.class;
			break;
			
			case 11:
				c=Store.class;
			break;
			
			case 12:
				c=GetStoreFeaturesResponse.class;
			break;
			
			case 31:
				c=PaymentOptionClientResponse.class;
			break;
			
			case 32:
				c=NewCardClientResponse.class;
			break;			
			
			case 33:
				c=KnetInitialize.class;
			break;
			
			case 34:
				c=CyberSourceInitResponse.class;
			break;

			case 35:
				c=CardTypeVerificationResponse.class;
			break;

			// 35 and 36 share CardTypeVerificationResponse, just as 32 and 37 share
			// NewCardClientResponse.
			case 36:
			c=CardTypeVerificationResponse.class;
			break;
			
			case 37:
				c=NewCardClientResponse.class;
			break;
			
			case 38:
				c=DenominationResponse.class;
			break;
			
			case 39:
				c=CardDesignCategoryResponse.class;
			break;
			
			case 40:
				c=CardDesignsResponse.class;
			break;	
			
			// 59 and 60 reuse the classes of 39 and 40.
			case 59:
				c=CardDesignCategoryResponse.class;
			break;
			
			case 60:
				c=CardDesignsResponse.class;
			break;
			
			case 51:
				c=FaliurReceiptDataResponse.class;
			break;
			
			case 43:
				c=GetCustomerAPIResponse.class;
			
			break;
			
			case 58:
				c = GetCountriesResponse.class;
				break;
			
			case 45:
				c = MessageListClientResponse.class;
			break;
			case 46:
				c = MessageDetailClientResponse.class;
			break;
			case 55:
				c = TransactionHistoryResponse.class;
				break;
            default:
            	return null;		
		}
		
		// getResult must not be null because toString is called on it. The value from gson.fromJson is
		// cast to BaseRequestResponse, so a class added above must be assignable to it, or a
		// ClassCastException follows.
		return (BaseRequestResponse)gson.fromJson(operation.getResult().toString(), c);
	}

}
