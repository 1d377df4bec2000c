/*
 * Checks user credentials against an LDAP directory such as Active Directory and reads user
 * attributes. Every lookup first searches, bound as the service account held in rootEnvironment,
 * for the entry matching the configured filter plus the user-name attribute, and then uses that
 * entry's full distinguished name. authenticate opens a second context bound as that name with the
 * given password, so success depends on the directory accepting that bind. searchForUser performs
 * every search and throws UserNotFoundException when nothing matches; authenticate turns that into
 * false, while getUserAttributeValues passes it on.
 */
package org.wso2.identity.connector.ad;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the AD authentication. 
 */
public class ADAuthenticator  {
	
	private static final Log log = LogFactory.getLog(ADAuthenticator.class);
	
	private String connectionURL = null;
	/**
	 * Passed as the JNDI pool flag only for the per-user bind in authenticate, and stays "false"
	 * when the constructor receives null.
	 */
	private String connectionPool = "false";
	/**
	 * Every lookup wraps it as (&<filter>(<userNameAttribute>=<escaped name>)).
	 */
	private StringBuffer userSearchFilter = null;
	private String userNameAttribute = null;
	private String searchBase = null;
	/**
	 * Comma-separated attribute names, possibly null; read only by getAllAttributeTypes.
	 */
	private String userAttributes = null;
	/**
	 * Service-account environment built once in the constructor; each search opens a fresh context
	 * from it.
	 */
	private Hashtable<String, String> rootEnvironment = new Hashtable<String, String>();


	/**
	 * Every argument except connectionPool and userAttributes must be non-null, or
	 * InvalidInputDataException is thrown.
	 */
	public ADAuthenticator(String connectionName, String connectionPassword,
			String connectionURL, String connectionPool,
			String userSearchFilter, String userNameAttribute,
			String searchBase, String userAttributes) throws InvalidInputDataException {

		// set connection URL
		this.connectionURL = connectionURL;

		// connection pooling
		if (connectionPool != null) {
			this.connectionPool = connectionPool;
		}

		
		if (connectionName != null && connectionURL != null
				&& userSearchFilter != null && userNameAttribute != null
				&& searchBase != null && connectionPassword != null) {
			this.searchBase = searchBase;
			this.userNameAttribute = userNameAttribute;
			this.userSearchFilter = new StringBuffer(userSearchFilter);
			this.userAttributes = userAttributes;
		} else {
			throw new InvalidInputDataException("Invalid data provided, Connot initialize ADAuthenticator");
		}

		
		// The pool flag here is always "true", whatever connectionPool says, so service-account
		// searches use pooled connections.
		rootEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, AuthConstants.INITIAL_CONTEXT_FACTORY);
		rootEnvironment.put(Context.PROVIDER_URL, connectionURL);
		rootEnvironment.put("com.sun.jndi.ldap.connect.pool", "true");
		rootEnvironment.put(Context.SECURITY_PRINCIPAL, connectionName);
		rootEnvironment.put(Context.SECURITY_CREDENTIALS, connectionPassword);
		rootEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
		
		if (log.isDebugEnabled()) {
			// The logged settings include the connection name but not its password.
			log.debug(String.format(
					"Initializing ADAuthenticator with Connection Name : %s, "
							+ "Connection Url : %s, Connetion Pooling ; %s, "
							+ "Search Filer : %s, Username Property : %s, "
							+ "Searhc Base : %s, Supported Attributes : %s ",
					connectionName, connectionURL, connectionPool, userSearchFilter, userNameAttribute, searchBase, userAttributes));
		}
			
}

	/**
	 * Authenticates the user
	 * 
	 * @param userName
	 *            name of the user
	 * @param password
	 *            password of the user
	 * @return true if the password matches, false otherwise
	 */
	public boolean authenticate(String userName, String password) {

		String userNameWithNameSpace = null;
		DirContext dirContext = null;
		try {
			
			// A separate environment is built on each call, so the user's credentials never enter
			// rootEnvironment, which all searches share.
			Hashtable<String, String> authEnv = new Hashtable<String, String>();
			authEnv.put(Context.INITIAL_CONTEXT_FACTORY,
					AuthConstants.INITIAL_CONTEXT_FACTORY);
			authEnv.put(Context.PROVIDER_URL, connectionURL);
			authEnv.put("com.sun.jndi.ldap.connect.pool", connectionPool);
			// Resolving the name runs before any bind as the user and throws UserNotFoundException
			// if the filter matches nothing.
			userNameWithNameSpace = getNameInSpaceForUserName(userName);
			authEnv.put(Context.SECURITY_PRINCIPAL, userNameWithNameSpace);
			// A null password becomes an empty string because Hashtable rejects null values.
			authEnv.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
			// A rejected bind, whether here or in bindAsUser, surfaces as NamingException and
			// makes the method return false.
			dirContext = new InitialDirContext(authEnv);
			return bindAsUser(dirContext, userNameWithNameSpace, password);
		} catch (NamingException ex) {
			log.info(String.format("Invalid access attempt by %s", userNameWithNameSpace));
			return false;
		} catch (UserNotFoundException e) {
			log.info(String.format("User %s not found in the user store", userName));
			return false;
		} finally {
			try {
				// The user's context is closed on every path, including failed binds.
				JNDIUtil.closeContext(dirContext);
			} catch (Exception e) {
				log.error(e);
			}
		}
		
	}
	
	/**
	 * Returns true only for a non-empty password whose lookup succeeds; a failed lookup throws
	 * NamingException back to authenticate.
	 */
	private boolean bindAsUser(DirContext ctx, String userName, String password)
			throws NamingException {

		// bind by using the specified username/password; an empty password
		// would result in an unauthenticated bind
		if (password != null && password.length() > 0 && userName != null) {

			/*
			 * Perform a lookup in order to force a bind operation with JNDI
			 */
			ctx.getAttributes("", null);
			return true;
		}
		return false;
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		// Example: the name a*b(c) becomes a\2ab\28c\29, so the value matches literally instead of
		// acting as a wildcard or closing the filter early.
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * With filter (objectClass=user), attribute sAMAccountName and name bob, the query is
	 * (&(objectClass=user)(sAMAccountName=bob)). If several entries match, the loop keeps the last
	 * one; if the second search in searchForUser yields nothing, null is returned.
	 */
	protected String getNameInSpaceForUserName(String userName)
			throws NamingException, UserNotFoundException {
		StringBuffer buff = new StringBuffer();
		buff.append("(&").append(userSearchFilter).append("(")
				.append(userNameAttribute).append("=").append(escapeFilterValue(userName))
				.append("))");
		// Searches run bound as the service account, not as the user being checked.
		DirContext dirContext = new InitialDirContext(this.rootEnvironment);
		NamingEnumeration<SearchResult> answer = null;
		try {
			String name = null;
			answer = searchForUser(buff.toString(), dirContext, null);
			SearchResult userObj = null;
			while (answer.hasMoreElements()) {
				userObj = answer.next();
			}
			if (userObj != null) {
				name = userObj.getNameInNamespace();
			}
			return name;
		} finally {
			JNDIUtil.closeNamingEnumeration(answer);
			try {
				JNDIUtil.closeContext(dirContext);
			} catch (Exception e) {
				log.error(e);
			}
		}

	}

	
	/**
	 * Splits on commas without trimming, so "mail, cn" yields "mail" and " cn", and repeated names
	 * collapse in the set.
	 */
	public Set<String> getAllAttributeTypes() throws NamingException {
		
		if (userAttributes == null) {
			return new HashSet<String>();
		}
		String[] attrs = userAttributes.split(",");
		
		return new HashSet<String>(Arrays.asList(attrs));
	}
	
	/**
	 * Retrieves the multiple attributes of a given user.
	 * 
	 * @param sUserName
	 *            the user name
	 * @param saAttributes
	 *            the attributes to retrieve
	 * @return the values of the above attributes for the given user. An empty
	 *         map if none found.
	 * @throws NamingException
	 * @throws UserNotFoundException
	 */
	public Map<String, Set<String>> getUserAttributeValues(String sUserName,
			String[] saAttributes) throws NamingException,
			UserNotFoundException {
		Map<String, Set<String>> values = new HashMap<String, Set<String>>();
		StringBuffer buff = new StringBuffer();
		buff.append("(&").append(userSearchFilter).append("(")
				.append(userNameAttribute).append("=").append(escapeFilterValue(sUserName))
				.append("))");
		DirContext dirContext = new InitialDirContext(this.rootEnvironment);
		NamingEnumeration<SearchResult> answer = null;
		NamingEnumeration<?> attrs = null;
		try {
			// saAttributes restricts what the directory returns, and the same names drive the
			// lookup loop below.
			answer = searchForUser(buff.toString(), dirContext, saAttributes);

			// User exists in the user store
			while (answer.hasMoreElements()) {
				// Each matching entry is read, and when several match, a later entry's values
				// replace an earlier one's for the same attribute.
				SearchResult sr = answer.next();
				Attributes attributes = sr.getAttributes();
				if (attributes != null) {
					for (String attr : saAttributes) {
						Attribute attribute = attributes.get(attr);
						if (attribute != null) {
							Set<String> attributeValues = new HashSet<String>();
							attrs = attribute.getAll();
							while (attrs.hasMore()) {
								// Each value is cast to String, so requested attributes must come
								// back as strings.
								String value = (String) attrs.next();
								// Blank or whitespace-only values are dropped, and an attribute
								// left with no values is omitted from the map.
								if (value != null && value.trim().length() > 0) {
									attributeValues.add(value);
								}
							}
							if (!attributeValues.isEmpty()) {
								values.put(attr, attributeValues);
							}
						}
					}
				}
			}
		} finally {
			// Close the context to release the connection
			JNDIUtil.closeNamingEnumeration(attrs);
			JNDIUtil.closeNamingEnumeration(answer);
			try {
				JNDIUtil.closeContext(dirContext);
			} catch (Exception e) {
				log.error(e);
			}
		}
		return values;
	}


	protected NamingEnumeration<SearchResult> searchForUser(String searchFilter,
			DirContext dirContext, String[] returnedAtts)
					throws NamingException, UserNotFoundException {

		SearchControls searchCtls = new SearchControls();
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// This first search only tests that an entry exists and is closed at once; the second
		// search, possibly restricted to returnedAtts, goes to the caller, who must close it.
		NamingEnumeration<SearchResult> answer = dirContext.search(searchBase, searchFilter, searchCtls);

		if (!answer.hasMoreElements()) {
			throw new UserNotFoundException("User is not exist in the LDAP");
		}
		JNDIUtil.closeNamingEnumeration(answer);

		// If a set of attributes to be retrieved are specified
		if (returnedAtts != null && returnedAtts.length > 0) {
			searchCtls.setReturningAttributes(returnedAtts);
		}
		return dirContext.search(searchBase, searchFilter, searchCtls);
	}


}
