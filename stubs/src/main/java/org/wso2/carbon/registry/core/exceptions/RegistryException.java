package org.wso2.carbon.registry.core.exceptions;

/**
 * Stand-in for the host server's registry exception.
 */
public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;
}
