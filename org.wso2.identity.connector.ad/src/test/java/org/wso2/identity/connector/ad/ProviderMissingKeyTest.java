/*
 * A login must be refused when the second provider lacks its search base.
 */
package org.wso2.identity.connector.ad;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class ProviderMissingKeyTest {

	@Test
	public void refusesWhenAProviderLacksARequiredKey() throws Exception {
		String sample = new String(Files.readAllBytes(Paths.get(TestDirectory.SAMPLE_AD_PROP)), "UTF-8");
		// (?m) makes ^ and $ match at each line, so only the search.base.2 line is blanked.
		TestDirectory.useAdProp(sample.replaceAll("(?m)^search\\.base\\.2=.*$", ""));
		ADPasswordCallbackHandlerTest.assertRefused("alice", "alice-secret",
				"Invalid data provided to initialize ADAuthenticator");
	}
}
