/*
 * Validates WS-Security username-token passwords against each configured directory provider in
 * turn and hands every other callback kind to the inherited handler. Providers come from the
 * AuthFactory singleton under the keys provider.id.1, provider.id.2 and so on, and are tried in
 * that order until one authenticates. The first successful provider ends handling at once; if none
 * succeeds, the callback is rejected with UnsupportedCallbackException.
 */
package org.wso2.identity.connector.ad;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;
import org.wso2.carbon.registry.core.Registry;
import org.wso2.carbon.registry.core.exceptions.RegistryException;
import org.wso2.carbon.security.SecurityConfigException;
import org.wso2.carbon.security.util.ServicePasswordCallbackHandler;
import org.wso2.carbon.user.core.UserRealm;

/** 
 * overridden class of ServicePasswordCallbackHandler
 */
public class ADPasswordCallbackHandler extends ServicePasswordCallbackHandler {
	
	private static final Log log = LogFactory.getLog(ADPasswordCallbackHandler.class);

	public ADPasswordCallbackHandler() throws RegistryException,
	SecurityConfigException {
		super(null, null, null, null);
	}

	public ADPasswordCallbackHandler(String serviceId,
			String serviceLocalUser, Registry registry,
			UserRealm authorizationManager) throws RegistryException,
			SecurityConfigException {
		super(serviceId, serviceLocalUser, registry, authorizationManager);
	}

	
	
	// validates username tokens against the configured AD providers,
	// other callbacks are handled by the base class
	@Override
    public void handle(Callback[] callbacks)
            throws UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {

			// Every callback is cast to WSPasswordCallback, so any other callback type causes a
			// ClassCastException.
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];
			if(pwcb.getUsage()==WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) {
				ADAuthenticator authenticator = null;
				int count=1;
				try {
					// Lookup stops at the first missing index, so provider numbers must run from 1
					// without gaps; with none configured the loop is skipped and the check fails.
					while ((authenticator=AuthFactory.getInstance().getAuthenticator(AuthConstants.PROVIDER_ID+count)) != null) {
						// A success returns immediately, so any later callbacks and the base-class
						// handling are skipped.
						if(authenticator.authenticate(pwcb.getIdentifier(), pwcb.getPassword()))
							return;
						else
							count++;
					}							
					throw new UnsupportedCallbackException(callbacks[i], "Check Failed");
				} catch (FileNotFoundException e) {
					throw new UnsupportedCallbackException(callbacks[i], "Could not find the AD property file");
				} catch (IOException e) {
					throw new UnsupportedCallbackException(callbacks[i], "Error while parsing AD property file");
				} catch (InvalidInputDataException e) {
					throw new UnsupportedCallbackException(callbacks[i], "Invalid data provided to initialize ADAuthenticator");
				}

			
			} 

			}
		try {
			// Reached only when no callback was a username-token check; the whole array goes to
			// the base class.
			super.handle(callbacks);
		} catch (IOException e) {
			log.error(e);
			throw new UnsupportedCallbackException(null,"Authenticato check failed");
		}
    }
}
