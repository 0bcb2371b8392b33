package com.jaldara.mena.response.utils;

import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.common.bean.Store;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.OperationType;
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
		// listed, such as FORGOT_PASSWORD, returns null before getResult is touched.
		switch(operation.getOperationType()){
		
			case OperationType.SIGN_UP:
				c= RegistrationResponse.class;
			break;
			
			case OperationType.SIGN_IN:
				c= LoginClientResponse.class;
			break;			
			
			case OperationType.USER_EXISTS:
				c= UserExistsResponse.class;
			break;
			
			case OperationType.INIT:
				c=InitializeResponse.class;
			break;
			
			case OperationType.NEARBY_STORES:
				c=GetNearbyStores.class;
			break;
			
			case OperationType.STORE_DETAILS:
				c=Store.class;
			break;
			
			case OperationType.GET_STORES_FEATURES_LIST:
				c=GetStoreFeaturesResponse.class;
			break;
			
			case OperationType.GET_PAY_WITH_OPTIONS:
				c=PaymentOptionClientResponse.class;
			break;
			
			case OperationType.GET_CARD_DETAILS:
				c=NewCardClientResponse.class;
			break;			
			
			case OperationType.INITIALIZE_PAYMENT_KNET:
				c=KnetInitialize.class;
			break;
			
			case OperationType.INITIALIZE_PAYMENT_CYBERSOURCE:
				c=CyberSourceInitResponse.class;
			break;

			case OperationType.GET_CARD_VERIFICATION_TYPE:
				c=CardTypeVerificationResponse.class;
			break;

			// GET_CARD_VERIFICATION_TYPE and VERIFY_CARD share CardTypeVerificationResponse, just as
			// GET_CARD_DETAILS and CREATE_NEW_CARD share NewCardClientResponse.
			case OperationType.VERIFY_CARD:
			c=CardTypeVerificationResponse.class;
			break;
			
			case OperationType.CREATE_NEW_CARD:
				c=NewCardClientResponse.class;
			break;
			
			case OperationType.GET_DENOMINATION:
				c=DenominationResponse.class;
			break;
			
			case OperationType.GET_CARD_DESIGN_CATEGORIES:
				c=CardDesignCategoryResponse.class;
			break;
			
			case OperationType.GET_CARD_DESIGNS:
				c=CardDesignsResponse.class;
			break;	
			
			// The digital-card design types reuse the classes of the e-gift design types.
			case OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES:
				c=CardDesignCategoryResponse.class;
			break;
			
			case OperationType.GET_DIGITAL_CARD_DESIGNS:
				c=CardDesignsResponse.class;
			break;
			
			case OperationType.CREATE_FAILUR_RECEIPT:
				c=FaliurReceiptDataResponse.class;
			break;
			
			case OperationType.USER:
				c=GetCustomerAPIResponse.class;
			
			break;
			
			case OperationType.GET_COUNTRIES:
				c = GetCountriesResponse.class;
				break;
			
			case OperationType.GET_INBOX_MESSAGE_LIST:
				c = MessageListClientResponse.class;
			break;
			case OperationType.GET_INBOX_DETAILED_MESSAGE:
				c = MessageDetailClientResponse.class;
			break;
			case OperationType.TRASACTION_HISTORY:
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
