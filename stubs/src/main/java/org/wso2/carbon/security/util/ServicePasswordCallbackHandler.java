package org.wso2.carbon.security.util;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.wso2.carbon.registry.core.Registry;
import org.wso2.carbon.registry.core.exceptions.RegistryException;
import org.wso2.carbon.security.SecurityConfigException;
import org.wso2.carbon.user.core.UserRealm;

/**
 * Stand-in for the host server's password callback handler. The host's own handler resolves
 * callbacks against its user store; this stand-in holds none, so it resolves nothing.
 */
public class ServicePasswordCallbackHandler implements CallbackHandler {

	public ServicePasswordCallbackHandler(String serviceId, String serviceLocalUser,
			Registry registry, UserRealm authorizationManager)
			throws RegistryException, SecurityConfigException {
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		throw new UnsupportedCallbackException(callbacks.length > 0 ? callbacks[0] : null,
				"The host's stand-in holds no user store to resolve this callback");
	}
}
