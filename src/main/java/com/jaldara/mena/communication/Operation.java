/*
 * Holds the state of one server call as it passes through WebServices. The caller sets an
 * OperationType code and a parameter array. The sender then fills in the URL, JSON body and
 * headers, and finally the reply text or the error code, message and title. The same object is
 * then posted to listeners. Nothing here runs logic of its own: every method reads or writes one
 * field.
 */
package com.jaldara.mena.communication;

import java.util.HashMap;

public class Operation {
    /**
     * Priority values are only stored through setPriority; nothing in this class orders operations
     * by them.
     */
    public static final int PRIORITY_ONE = 100;
    public static final int PRIORITY_FIVE = 500;
    public static final int PRIORITY_TEN = 1000;
    /**
     * WebServices sets ERROR_NO_NETWORK and ERROR_COMMUNICATION_ERROR itself. parseResponse copies
     * the server's errorCode into the same field, so server codes are compared through
     * getErrorCode() too.
     */
    public static final int ERROR_NO_NETWORK =  20000;
    public static final int REGISTER_EMAIL_EXISTS =  4012;
    public static final int ERROR_COMMUNICATION_ERROR = 20003;
    public static final int ERROR_SERVER_ERROR = 20001;
    public static final int ERROR_FILE_IO_ERROR = 20004;
    public static final int ERROR_REQUEST_FAILED = 20002;
    public static final int ERROR_EMAIL_VERIFICATION_PENDING = 6003;
    public static final int PIN_VERIFICATION_FAILED = 7029;

    public static final int CAPTCHA_ALREADY_VERIFIED = 5004;
    public static final int CAPTCHA_VERIFICATION_FAILED = 5005;

    /**
     * A reply without an errorCode key is read by optInt as 0, so it counts as SUCCESS.
     */
    public static final int SUCCESS = 0;
	/**
	 * This public field is separate from errorMsg, and setError and getError use errorMsg, not
	 * this field.
	 */
	public String errorMessage;
	public static final int ERROR_LOCK_ACCOUNT = 4023;
    public static final int ERROR_INVALID_PASSWORD = 4032;


    /**
     * WebServices sets OperationComplete after a stored reply or a null reply; exception paths
     * leave the status as it was.
     */
    public EnumOperationStatus status = EnumOperationStatus.OperationScheduled;
	private int priority;
	public int operationType;
	private Object[] params;
    private String request;
	/**
	 * This field is package-private so WebServices can write it directly. It first holds the raw
	 * reply text, then the reshaped JSON text when parseResponse builds one.
	 */
	Object result;
	/**
	 * Full URL built by requestOnNewThread: server base, then the path, then locale.
	 */
	String inputURL;
	private String errorMsg;
	private int recordId;
	/**
	 * Defaults to 0, the same value as SUCCESS, until an error or a reply sets it.
	 */
	int error_code;
	int op_code;
    private String operationsString;
    private String errorTitle;

    private HashMap<String, String> headersMap;

    public enum EnumOperationStatus
    {
        OperationScheduled,
        OperationInProgress,
        OperationComplete,
    }

    /**
     * What each params index means depends on opType; for example, SIGN_UP reads params[1] for its
     * path while params[0] is the request body.
     */
    public Operation(int opType, Object[] params)
	{
		super();
		this.operationType = opType;
		this.params = params;
	}
	
	public int getPriority()
	{
		return priority;
	}
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
		
	public int getOperationType()
	{
		return operationType;
	}
	
	public void setOperationType(int opType)
	{
		this.operationType = opType;
	}
	
	public Object getResult() {
		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public void setError(String err) {
		this.errorMsg = err;
		
	}
	public String getError() {
		return errorMsg;
	}
	public void setErrorCode(int errorCode) {
		this.error_code = errorCode;
		
	}
	public int getErrorCode() {
		return error_code;
	}
	
	public void setOperationParams(Object[] params)
	{
		this.params = params;
	}
	
	public Object[] getOperationParams()
	{
		return params;
	}

	public String getOperationsString(){
        return operationsString;
    }

    public void setOperationsString(String operationsString){
        this.operationsString=operationsString;
    }

    public void setRecordId(int recordId)
    {
        this.recordId = recordId;
    }
    public int getRecordId()
    {
        return recordId;
    }
    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }
    public HashMap<String, String> getHeadersMap() {
        return headersMap;
    }

    public void setHeadersMap(HashMap<String, String> headersMap) {
        this.headersMap = headersMap;
    }
    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
