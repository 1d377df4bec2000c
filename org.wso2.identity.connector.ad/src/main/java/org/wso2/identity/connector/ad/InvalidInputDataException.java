/*
 * Thrown when required settings for building an authenticator are missing.
 */
package org.wso2.identity.connector.ad;

public class InvalidInputDataException extends Exception {

	private static final long serialVersionUID = -2493546419187980977L;
	
	public InvalidInputDataException(String message) {
		super(message);
	}
}
