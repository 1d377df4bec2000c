/*
 * Gathers attribute types from each authenticator that AuthFactory returns for PROVIDER_ID plus a
 * counter, and answers a subject's attribute lookups by asking those authenticators in number
 * order. init fills the set that getSupportedAttributes returns, while getAttributeValues walks
 * the authenticators again on every call.
 */
package org.wso2.identity.entitlement.pip.ad;

import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.carbon.identity.entitlement.pip.AbstractPIPAttributeFinder;
import org.wso2.identity.connector.ad.ADAuthenticator;
import org.wso2.identity.connector.ad.AuthConstants;
import org.wso2.identity.connector.ad.AuthFactory;
import org.wso2.identity.connector.ad.UserNotFoundException;

public class ADAttributeFinder extends AbstractPIPAttributeFinder {

    private static final Log log = LogFactory.getLog(ADAttributeFinder.class);
    private Set<String> supportedAttributes = new HashSet<String>();

    public void init(Properties properties) throws Exception {
        // Replaces the set from any earlier init call, so types from authenticators that are no
        // longer present are dropped.
        supportedAttributes = new HashSet<String>();
        ADAuthenticator authenticator = null;
        int i = 1;
        // providers are numbered from 1 upwards; stop at the first missing one
        while ((authenticator = AuthFactory.getInstance().getAuthenticator(AuthConstants.PROVIDER_ID + i)) != null) {
            supportedAttributes.addAll(authenticator.getAllAttributeTypes());
            i++;
        }
    }

    public Set<String> getAttributeValues(String subject, String resource, String action, String environment,
                                          String attributeId, URI issuer) throws Exception {

        Set<String> attributeSet = new HashSet<String>();
        int i = 1;
        ADAuthenticator authenticator = null;
        // Authenticators are tried as PROVIDER_ID + 1, then + 2, and so on, and the first
        // non-empty map ends the search.
        while ((authenticator = AuthFactory.getInstance().getAuthenticator(AuthConstants.PROVIDER_ID + i)) != null) {
            try {
                Map<String, Set<String>> userAttribute = authenticator.getUserAttributeValues(subject, new String[]{attributeId});
                if (userAttribute != null && !userAttribute.isEmpty()) {
                    // If the map has no entry for attributeId, this returns null rather than an
                    // empty set.
                    attributeSet = userAttribute.get(attributeId);
                    break;
                }

            } catch (UserNotFoundException e) {
                // A subject missing from one authenticator is not an error, so the search moves on
                // to the next one.
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
            }
            i++;
        }

        // Empty when no authenticator knows the subject or none is registered.
        return attributeSet;
    }

    public Set<String> getSupportedAttributes() {
        return supportedAttributes;
    }
}
