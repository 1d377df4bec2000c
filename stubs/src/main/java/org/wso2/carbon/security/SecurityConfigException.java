package org.wso2.carbon.security;

/**
 * Stand-in for the host server's security configuration exception.
 */
public class SecurityConfigException extends Exception {

	private static final long serialVersionUID = 1L;
}
