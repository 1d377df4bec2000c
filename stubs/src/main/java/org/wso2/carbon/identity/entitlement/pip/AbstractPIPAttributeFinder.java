package org.wso2.carbon.identity.entitlement.pip;

import java.net.URI;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the host server's base class of attribute finders: the methods its entitlement
 * engine calls on a finder.
 */
public abstract class AbstractPIPAttributeFinder {

	public abstract void init(Properties properties) throws Exception;

	public abstract Set<String> getAttributeValues(String subject, String resource, String action,
			String environment, String attributeId, URI issuer) throws Exception;

	public abstract Set<String> getSupportedAttributes();
}
