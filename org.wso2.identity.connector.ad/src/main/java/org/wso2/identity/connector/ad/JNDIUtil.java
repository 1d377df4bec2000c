package org.wso2.identity.connector.ad;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Closes the JNDI objects that ADAuthenticator opens.
 */
public class JNDIUtil {

	private static final Log log = LogFactory.getLog(JNDIUtil.class);

	/**
	 * Closes the enumeration; null is ignored and a failure to close is only logged.
	 */
	public static void closeNamingEnumeration(NamingEnumeration<?> namingEnumeration) {
		if (namingEnumeration != null) {
			try {
				namingEnumeration.close();
			} catch (NamingException e) {
				log.error("Error while closing the naming enumeration", e);
			}
		}
	}

	public static void closeContext(DirContext dirContext) throws NamingException {
		if (dirContext != null) {
			dirContext.close();
		}
	}
}
