/*
 * Loads directory provider settings once and hands out one ADAuthenticator per provider. The
 * single instance is created lazily with double-checked locking on the volatile field. Its
 * constructor reads ad.prop from the carbon.home conf directory and builds authenticators for
 * indices 1, 2 and so on while provider.url.<i> is present, storing each under provider.id.<i>. A
 * lookup by id returns null for an unknown index, which ADPasswordCallbackHandler uses as its
 * signal to stop.
 */
package org.wso2.identity.connector.ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AuthFactory {

private static Properties properties = new Properties();
private static Map<String, ADAuthenticator> authMap = new HashMap<String, ADAuthenticator>();
private static volatile AuthFactory authFactory= null;
private static Object lock = new Object();

	
	public static AuthFactory getInstance() throws FileNotFoundException, IOException, InvalidInputDataException {
		if (authFactory==null) {			
			synchronized (lock) {
				if(authFactory == null) {
					authFactory = new AuthFactory();
				}
			}
			
		}
		return authFactory;
		
	}
	
	
	
	private AuthFactory() throws FileNotFoundException, IOException, InvalidInputDataException {
		
		// Requires the carbon.home system property; a missing file raises FileNotFoundException
		// out of getInstance.
		try (FileInputStream in = new FileInputStream(System.getProperty("carbon.home")+File.separator+"repository"+File.separator+"conf"+File.separator+"ad.prop")) {
			properties.load(in);
		}
		int i=1;
		// A gap in the numbering ends loading, so providers after it are never built.
		while(properties.getProperty(AuthConstants.PROVIDER_URL + i) != null ) {
			
			authMap.put(AuthConstants.PROVIDER_ID+i, new ADAuthenticator(
	                properties.getProperty(AuthConstants.CONNECTION_USER+i),
	                properties.getProperty(AuthConstants.CONNECTION_PASSWORD+i),
	                properties.getProperty(AuthConstants.PROVIDER_URL+i),
	                properties.getProperty(AuthConstants.USE_CONNECTION_POOL+i),
	                properties.getProperty(AuthConstants.SEARCH_FILTER+i),
	                properties.getProperty(AuthConstants.USER_NAME_PROPERTY+i),
	                properties.getProperty(AuthConstants.SEARCH_BASE+i),
	                properties.getProperty(AuthConstants.USER_ATTR+i))
			);
			
			i++;
		}
		
	}
	
	public ADAuthenticator getAuthenticator(String id) {
		
		return authMap.get(id);
		
	}
	
}
