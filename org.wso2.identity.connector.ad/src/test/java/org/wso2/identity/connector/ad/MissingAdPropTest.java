/*
 * A valid login must be refused with the missing-file message when carbon.home holds no ad.prop.
 */
package org.wso2.identity.connector.ad;

import org.junit.jupiter.api.Test;

public class MissingAdPropTest {

	@Test
	public void refusesWithoutTheAdPropertyFile() throws Exception {
		TestDirectory.useAdProp(null);
		ADPasswordCallbackHandlerTest.assertRefused("alice", "alice-secret", "Could not find the AD property file");
	}
}
