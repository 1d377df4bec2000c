package org.wso2.identity.connector.ad;

/**
 * Exception class to indicate no users found.
 */
public class UserNotFoundException extends Exception {

	private static final long serialVersionUID = 6420164054636036647L;
	
	/**
	 * Raised by searchForUser when the filter matches no entry.
	 */
	public UserNotFoundException(String msg) {
		super(msg);
	}
	


}
