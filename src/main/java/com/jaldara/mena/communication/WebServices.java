/*
 * Turns an Operation into an HTTPS call and reports the outcome. A public send method picks GET,
 * POST or PUT and moves the work off the main thread. requestOnNewThread then checks the network,
 * builds the URL from the server base, a path for the type and the locale, and stores the JSON
 * body and headers on the operation. send runs the call through the shared CommunicationManager,
 * and parseResponse unwraps a good reply. Results are posted through StarbucksApplication, except
 * auth failures, which go to ApiSecurity.
 */
package com.jaldara.mena.communication;

import android.os.Looper;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.common.bean.BaseRequestResponse;
import com.jaldara.mena.request.bean.DenominationRequest;
import com.jaldara.mena.request.bean.PaymentInitializeRequest;

import java.util.HashMap;

import app.util.AppLogger;
import app.util.AuthException;
import app.util.CardDataStore;
import app.util.ConnectionException;
import app.util.Encryptor;
import app.util.LocaleHelper;
import app.util.ApiException;
import app.util.RequestException;
import app.util.ServerException;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Will handle sending requests on a new worker thread if they are on the UI. Will handle the error handling.
 * Will handle basic stuff like wifi and call the relevant services methods.
 */
public class WebServices {
	/**
	 * This text is appended after each path's trailing question mark, so the language becomes the
	 * first query parameter.
	 */
	private static final String LOCALE = "locale=";
	private static WebServices webServices = null;
	/**
	 * Static and created only together with the first instance, so every request shares one
	 * CommunicationManager.
	 */
	private static CommunicationManager mCommManager;
	
	/**
	 * The first call creates both the singleton and its CommunicationManager; later calls reuse
	 * them.
	 */
	public static WebServices getInstance()	{
		if (webServices == null)	{
			webServices = new WebServices();
			mCommManager = new CommunicationManager();
		}
		return webServices;
	}
	
	private WebServices()	{}
	
	/**
	 * Sends the operation as an HTTP GET request.
	 */
	public void sendGetRequest(Operation operation) {
		// The body from getRequest is still computed for a GET, but send's GET branch passes only
		// the URL and headers.
		checkThreadSendRequest(operation, CommunicationManager.GET);
	}

    public void sendRequest(Operation operation) {
        // Sends the Gson body built by getRequest; for the types that getRequest leaves empty, the
        // body is an empty string.
        checkThreadSendRequest(operation, CommunicationManager.POST);
    }

    public void sendPutRequest(Operation operation) {
        // PUT goes through the same path as POST and differs only in the method constant.
        checkThreadSendRequest(operation, CommunicationManager.PUT);
    }

	private void checkThreadSendRequest(final Operation operation, final int requestMethod)	{
		// Network work must not run on Android's main thread, so a call from the main thread
		// starts a plain Thread. From any other thread, the request runs on the caller's thread
		// before this method returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())	{
			new Thread() {
				@Override
				public void run() {
					requestOnNewThread(operation, requestMethod);
				}
			}.start();
		} else
			requestOnNewThread(operation, requestMethod);
	}
	
	protected void requestOnNewThread(Operation operation, int requestMethod) {
		// Without a network, no URL or body is built and the operation is reported at once with
		// ERROR_NO_NETWORK and a localized message and title.
		if (noNetwork())	{
			AppLogger.logError(getClass().toString(), "WebSevices: network unavailable: operationType: " + operation.operationType);
			operation.setErrorCode(Operation.ERROR_NO_NETWORK);
			operation.setError(StarbucksApplication.appContext.getResources().getString(R.string.toast_network_failed));
			operation.setErrorTitle(StarbucksApplication.appContext.getResources().getString(R.string.error_title_network));
			handler(operation);
			return;
		}

		String serverActionPath = getRequestUrl(operation);
		// Example: a server base B with SIGN_IN and language code en gives B/user/login?locale=en.
		String url = ServerSettings.getInstance().getServerUrl() + serverActionPath + LOCALE
                + getPrefferedLanguageCode();
        // Body and headers are stored before send runs, so params[0] must already hold the type
        // that getRequest casts it to.
        operation.setRequest(getRequest(operation));
        operation.setHeadersMap(getRequestHeaders(operation));
		operation.inputURL = url;
		performRequest(operation, requestMethod);
	}
	
	public static boolean noNetwork()
	{
		// Public and static so callers can test connectivity without an instance.
		return !CommunicationManager.isNetworkAvailable();
	}
	
	private String getPrefferedLanguageCode()
	{
		return LocaleHelper.getLanguageCode();
	}
	
	private String getRequestUrl(Operation operation)
	{
		String requestUrl = null;
		// Every path ends in a question mark so the locale can be appended directly; a type with
		// no case here leaves requestUrl null.
		switch(operation.operationType) {

		case OperationType.SIGN_UP:
			// SIGN_UP takes its path segment from params[1] as a String, while params[0] remains
			// the body for getRequest.
			requestUrl=	"/user/register/"+(String)operation.getOperationParams()[1]+"?";
			break;
		case OperationType.SIGN_IN:
			requestUrl= "/user/login?";
			break;
		case OperationType.USER_EXISTS:
			requestUrl= "/user/exists?";
			break;
		case OperationType.TOPUP:
			requestUrl = "/cards/transaction?";
			break;
		case OperationType.FORGOT_PASSWORD:
			requestUrl= "/user/forgotPassword?";
			break;
        case OperationType.INIT:
            requestUrl= "/user/initialize?";
            break;
        case OperationType.UPDATE:
            // UPDATE reads params[2], so the array needs at least three entries.
            requestUrl= "/user/update/"+(String)operation.getOperationParams()[2]+"?";
            break;
        case OperationType.DEVICE_UPDATE:
            requestUrl= "/device/update?";
            break;
			case OperationType.LOG_OUT:
				requestUrl= "/user/logout?";
				break;
			case OperationType.VERIFY_PASSWORD:
				requestUrl= "/user/verify?";
				break;
        case OperationType.DEACTIVATE:
            requestUrl= "/user/suspend?";
            break;
        case OperationType.DEACTIVATE_CARD:
            requestUrl= "/cards/deactivate?";
            break;
		case OperationType.GET_INBOX_MESSAGE_LIST:
			requestUrl = "/inbox/messages?";
			break;
		case OperationType.GET_INBOX_DETAILED_MESSAGE:
			requestUrl = "/inbox/messages/detail?";
			break;
        case OperationType.CREATE_FAILUR_RECEIPT:
            requestUrl = "/pay/knet/failureReceiptData?";
            break;
        case OperationType.USER:
            requestUrl = "/user/get?";
            break;
        case OperationType.NEARBY_STORES:
            requestUrl= "/store/nearby?";
            break;
        case OperationType.STORE_DETAILS:
            // STORE_DETAILS builds no body, so params[0] is the Integer id itself; for example, 42
            // gives /store/42?.
            requestUrl= "/store/"+((Integer)operation.getOperationParams()[0]).intValue()+"?";
            break;
        case OperationType.GET_STORES_FEATURES_LIST:
          	requestUrl= "/store/"+(String)operation.getOperationParams()[0]+"/features?";
            break;
        case OperationType.GET_PAY_WITH_OPTIONS:
            requestUrl= "/settings/paymentoptions?";
            break;
        case OperationType.GET_CARD_DETAILS:
            requestUrl= "/cards/getdetails?";
            break;
        case OperationType.GET_CARD_VERIFICATION_TYPE:
            requestUrl= "/cards/existing/getverificationtype?";
            break;
        case OperationType.VERIFY_CARD:
            requestUrl= "/cards/existing/verify?";
            break;
        case OperationType.GET_DENOMINATION:
            // The path is built from the request's country code and category id; for example, KW
            // and 3 give /settings/denomination/KW/3?.
            DenominationRequest denominationRequest = (DenominationRequest) operation.getOperationParams()[0];
            requestUrl= "/settings/denomination/"+denominationRequest.getCountryCode()+
                    "/"+denominationRequest.getCategoryId()+"?";
            break;
        case OperationType.GET_CARD_DESIGN_CATEGORIES:
            requestUrl= "/designs/egift/"+(String)operation.getOperationParams()[0]+"/all?";
            break;
        case OperationType.GET_CARD_DESIGNS:
            requestUrl= "/designs/egift/"+((Integer)operation.getOperationParams()[0]).intValue()+"?";
            break;
        case OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES:
            requestUrl= "/designs/digitalcard/"+(String)operation.getOperationParams()[0]+"/all?";
            break;
        case OperationType.GET_DIGITAL_CARD_DESIGNS:
            requestUrl= "/designs/digitalcard/"+((Integer)operation.getOperationParams()[0]).intValue()+"?";
            break;
        case OperationType.TRANSFER_BALANCE:
            requestUrl= "/cards/transfer?";
            break;
        case OperationType.CREATE_NEW_CARD:
            requestUrl= "/cards/create?";
            break;
        case OperationType.CREATE_GIFT_CARD:
            requestUrl= "/cards/egift?";
            break;
        case OperationType.TRASACTION_HISTORY:
            requestUrl= "/cards/history?";
            break;
        case OperationType.SET_MINIMUM_BALANCE:
            requestUrl= "/user/set/minimumbalance?";
            break;
        case OperationType.INITIALIZE_PAYMENT_KNET:
        case OperationType.INITIALIZE_PAYMENT_CYBERSOURCE:
            PaymentInitializeRequest request = (PaymentInitializeRequest)operation.getOperationParams()[0];
            // Reload is checked first, then e-gift, then new card, so if several are set the
            // earlier one wins; if none is set, the path stays null.
            if(request.getReloadCard()!=null) {
                requestUrl = "/pay/initialize/reload?";
            }else if(request.getSendEGift()!=null) {
                requestUrl = "/pay/initialize/egift?";
            }else if(request.getGetNewCard()!=null) {
                requestUrl = "/pay/initialize/newcard?";
            }
            break;
		case OperationType.SIGN_IN_RESEND_EMAIL:
			requestUrl = "/user/resendVerificationEmail?";
			break;
		case OperationType.CYBERSOURCE_FAILURE_UPDATE:
			requestUrl = "/pay/cs/ackFailureData?";
			break;
        case OperationType.GET_COUNTRIES:
            requestUrl = "/settings/countries?";
            break;
		}
		return requestUrl;
	}

    private HashMap<String, String> getRequestHeaders(Operation operation) {
        HashMap<String, String> headerMap = new HashMap<>();
        // Headers are built for every type except INIT, which returns the empty map before any
        // token is read.
        boolean isSignIn = false;

        switch (operation.operationType) {
            case OperationType.SIGN_IN:
                isSignIn = true;
                break;
            case OperationType.INIT:
                // Initialization is sent without any headers
                return headerMap;
        }

        // The token is fetched from ApiSecurity on every request, so a token replaced there is
        // used by the next send.
        String authToken = ApiSecurity.getInstance().getAuthToken();
        headerMap.put("AuthKey", authToken);

        String encryptedEmail = null;
        // SIGN_IN forces the email header even when remember-me is off.
        boolean isRemeberMeSet = CardDataStore.isRemembered() || isSignIn;
        if (isRemeberMeSet) {
            String userName = CardDataStore.getStoredEmail();
            if (userName != null) {
                // The email bytes use the platform default charset before they are encrypted.
                byte[] data = String.valueOf(userName).getBytes();
                encryptedEmail = Encryptor.getInstance().encrypt(data);
            }
        }

        // The key is always present; its value is null when remember-me is off for a non-sign-in
        // request or when no email is stored.
        headerMap.put("emailAddress", encryptedEmail);
        // Only the key names are logged, not the token or the email.
        AppLogger.logDebug("headerMap", headerMap.keySet()+"");

        return headerMap;
    }

    private String getRequest(Operation operation)
	{
        String param = "";

		// The listed types send no JSON body and get an empty string; every other type serializes
		// params[0], which must be a BaseRequestResponse.
		switch(operation.operationType){
		case OperationType.STORE_DETAILS:
		case OperationType.GET_STORES_FEATURES_LIST:
        case OperationType.GET_DENOMINATION:
        case OperationType.GET_CARD_DESIGN_CATEGORIES:
        case OperationType.GET_CARD_DESIGNS:
		case OperationType.GET_COUNTRIES:
		case OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES:
		case OperationType.GET_DIGITAL_CARD_DESIGNS:
			break;
		default:
			BaseRequestResponse baseRequest = (BaseRequestResponse) operation.getOperationParams()[0];
			// Gson serializes the runtime class of the object, so the fields of a subclass are
			// included.
			param = new Gson().toJson(baseRequest);
			break;
        }
		
		return param;
	}
	
	private void performRequest(Operation operation, int requestMethod)	{
		send(operation, requestMethod);
	}
	
	/**
	 * On success the raw text goes to result with code 0, then parseResponse runs. Other outcomes
	 * report through the handler, postEvent or ApiSecurity.
	 */
	private void send(Operation operation, int requestMethod) {
		String inputString = null;
		try	{
            switch (requestMethod) {
                case CommunicationManager.GET:
                    inputString = mCommManager.httpsGet(operation.inputURL, operation.getHeadersMap(), CommunicationManager.SERVER_ALSHAYA);
                    break;

                case CommunicationManager.POST:
                    // The body bytes are decoded again as UTF-8; since Android's default charset
                    // is UTF-8, the text comes out unchanged.
                    String inputJson = new String(operation.getRequest().getBytes(), "UTF-8");
                    AppLogger.logDebug(getClass().toString(), inputJson);
                    inputString = mCommManager.httpsPost(operation.inputURL, inputJson,
                            operation.getHeadersMap(), CommunicationManager.SERVER_ALSHAYA, CommunicationManager.REQUEST_METHOD_POST);
                    AppLogger.logDebug(getClass().toString(),"Url: " + operation.inputURL + " Body: " + inputJson + " Response: "+inputString);
                    break;
                case CommunicationManager.PUT:
                    String putJson = new String(operation.getRequest().getBytes(), "UTF-8");
                    AppLogger.logDebug(getClass().toString(), putJson);
                    // PUT reuses httpsPost and passes REQUEST_METHOD_PUT to choose the verb.
                    inputString = mCommManager.httpsPost(operation.inputURL, putJson,
                            operation.getHeadersMap(), CommunicationManager.SERVER_ALSHAYA, CommunicationManager.REQUEST_METHOD_PUT);
                    AppLogger.logDebug(getClass().toString(),"Url: " + operation.inputURL + " Body: " + putJson + " Response: "+inputString);
                    break;

            }
			// A null reply is reported like a failed connection, and the operation is marked
			// complete only after the handler has posted it.
			if (inputString == null)	{
                operation.setErrorCode(Operation.ERROR_COMMUNICATION_ERROR);
                operation.setError(StarbucksApplication.appContext.getResources().getString(R.string.toast_server_unnable_to_connect));
                operation.setErrorTitle(StarbucksApplication.appContext.getResources().getString(R.string.error_title_server));
                handler(operation);
                operation.status = Operation.EnumOperationStatus.OperationComplete;
                return;
            }
			// The raw text is stored and the code reset to 0, so parseResponse starts from a clean
			// error state.
			operation.result = inputString;
			operation.error_code =0;
			operation.status = Operation.EnumOperationStatus.OperationComplete;
		} catch (AuthException e) {
            // An auth failure posts nothing here; the operation and method are passed to
            // ApiSecurity.init instead.
            ApiSecurity.getInstance().init(operation, requestMethod);
            return;
        } catch (ServerException e) {
            // Server, request, connection and API exceptions share one path: a generic title, the
            // exception's message, and postEvent with 19 instead of handler. The error code keeps
            // whatever value it had.
            operation.setErrorTitle(StarbucksApplication.appContext.getString(R.string.toast_title_error));
            operation.setError(e.getMessage());
            StarbucksApplication.postEvent(1, 19, operation);
            return;
        } catch (RequestException e) {
            operation.setErrorTitle(StarbucksApplication.appContext.getString(R.string.toast_title_error));
            operation.setError(e.getMessage());
            StarbucksApplication.postEvent(1, 19, operation);
            return;
        } catch (ConnectionException e) {
            operation.setErrorTitle(StarbucksApplication.appContext.getString(R.string.toast_title_error));
            operation.setError(e.getMessage());
            StarbucksApplication.postEvent(1, 19, operation);
            return;
        } catch (ApiException e) {
            operation.setErrorTitle(StarbucksApplication.appContext.getString(R.string.toast_title_error));
            operation.setError(e.getMessage());
            StarbucksApplication.postEvent(1, 19, operation);
            return;
        } catch (Exception e) {
            // Any other exception, including an unsupported charset, is reported like a null reply
            // but leaves the status unchanged.
            operation.setErrorCode(Operation.ERROR_COMMUNICATION_ERROR);
            operation.setError(StarbucksApplication.appContext.getResources().getString(R.string.toast_server_unnable_to_connect));
            operation.setErrorTitle(StarbucksApplication.appContext.getResources().getString(R.string.error_title_server));
            handler(operation);
            return;
        }
		
		// Every catch and the null branch return, so only a stored reply reaches this point, with
		// error_code just set to 0.
		if(operation.error_code == 0)
			parseResponse(operation);
	}

	/**
	 * Reads the error fields first, then replaces result with the reply's response field, reshaped
	 * according to the operation type.
	 */
	void parseResponse(Operation operation) {
        try {
            String response = (String)operation.result;
            JSONObject object = new JSONObject(response);

                // optInt and optString return 0 and empty text for a missing key, so these calls
                // never throw.
                operation.setErrorCode(object.optInt("errorCode"));
                operation.setError(object.optString("errorMessage"));
                operation.setErrorTitle(object.optString("errorTitle"));

			JSONObject finalObject = null;
			// For list types, the response array is wrapped under a named key; for example,
			// GET_COUNTRIES with response [a, b] sets result to {"countryList":[a, b]}.
			switch (operation.operationType) {
				case OperationType.GET_PAY_WITH_OPTIONS:
					JSONArray paymentOptions = object.getJSONArray("response");
					JSONObject paymentOptionsObject = new JSONObject();
					paymentOptionsObject.put("paymentOptions", paymentOptions);
					finalObject = paymentOptionsObject;
					break;
				case OperationType.TRASACTION_HISTORY:
					String responseText= object.getString("response");
					// getString returns a JSON null response as the text null; history then leaves
					// finalObject null and keeps the raw reply as result.
					if(!"null".equals(responseText)) {
						JSONArray transactions = object.getJSONArray("response");
						JSONObject transactionsObject = new JSONObject();
						transactionsObject.put("transactionList", transactions);
						finalObject = transactionsObject;
					}
					break;
				case OperationType.GET_STORES_FEATURES_LIST:
					JSONArray features = object.getJSONArray("response");
					JSONObject featuresObject = new JSONObject();
					featuresObject.put("features", features);
					finalObject = featuresObject;
					break;
				case OperationType.GET_CARD_DESIGN_CATEGORIES:
					JSONArray designCategories = object.getJSONArray("response");
					JSONObject designCategoriesObject = new JSONObject();
					designCategoriesObject.put("designCategories", designCategories);
					finalObject = designCategoriesObject;
					break;
				case OperationType.GET_COUNTRIES:
					JSONArray countries = object.getJSONArray("response");
					JSONObject countriesObject = new JSONObject();
					countriesObject.put("countryList", countries);
					finalObject = countriesObject;
					break;
				case OperationType.GET_DIGITAL_CARD_DESIGN_CATEGORIES:
					JSONArray digitalDesignCategories = object.getJSONArray("response");
					JSONObject digitalDesignCategoriesObject = new JSONObject();
					digitalDesignCategoriesObject.put("designCategories", digitalDesignCategories);
					finalObject = digitalDesignCategoriesObject;
					break;
				default:
					// Other types expect an object. optJSONObject returns null when response is
					// missing, null or not an object, and result then stays the raw text.
					finalObject = object.optJSONObject("response");
					break;
			}
            if (finalObject != null) {
                operation.setResult(finalObject.toString());
            }
			handler(operation);
		} catch (Exception e) {
			// Invalid JSON, or a list type without an array (an error reply), still reaches the
			// handler with the error fields read so far and the raw text as result.
			handler(operation);
		}
	}
	/**
	 * Every handler call in this class goes through postEvent with 1 and 0.
	 */
	private void handler(Operation operation) {        // Initiate handling of the operation.
		// Runs on whichever thread performed the request, which is the worker thread when the send
		// was started from the main thread.
		StarbucksApplication.postEvent(1, 0, operation);
	}
}
