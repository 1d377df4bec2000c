/*
 * The keys are prefixes with the provider number appended, so provider 1's URL is read from
 * provider.url.1. The search-filter key must appear in the file exactly as spelled here.
 */
package org.wso2.identity.connector.ad;

public final class AuthConstants {

	/**
	 * The JNDI factory used for both the service-account and the user-bind contexts.
	 */
	public static String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory"; // default factory
	public static final String PROVIDER_ID = "provider.id.";
	public static final String PROVIDER_URL = "provider.url.";
	public static final String CONNECTION_USER = "connection.user.";
	public static final String CONNECTION_PASSWORD = "connection.password.";
	public static final String USE_CONNECTION_POOL = "use.pool.";
	public static final String USER_NAME_PROPERTY = "user.name.property.";
	public static final String SEARCH_FILTER = "search.filer.";
	public static final String SEARCH_BASE = "search.base.";
	public static final String USER_ATTR = "user.attributes.";
	
}
