/*
 * Runs ADAttributeFinder against the in-memory directory, calling init only after
 * TestDirectory.start has written ad.prop into carbon.home. Each query asks for one attribute of
 * one subject and compares the whole value set.
 */
package org.wso2.identity.entitlement.pip.ad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.wso2.identity.connector.ad.TestDirectory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class ADAttributeFinderTest {

	private static InMemoryDirectoryServer directory;
	private static ADAttributeFinder finder = new ADAttributeFinder();

	@BeforeAll
	public static void startDirectory() throws Exception {
		directory = TestDirectory.start();
		finder.init(new Properties());
	}

	@AfterAll
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	static Set<String> values(String subject, String attributeId) throws Exception {
		return finder.getAttributeValues(subject, null, null, null, attributeId, null);
	}

	@Test
	public void supportsEveryProvidersAttributes() {
		// Expects the attribute ids of all configured providers together; Set equality ignores
		// their order.
		assertEquals(Set.of("mail", "memberOf", "department"), finder.getSupportedAttributes());
	}

	@Test
	public void returnsEveryValueOfAMultiValuedAttributeButBlankOnes() throws Exception {
		// Expects both group DNs and nothing else, so blank values must be left out.
		assertEquals(Set.of("cn=Sales,ou=Groups,dc=example,dc=com", "cn=Managers,ou=Groups,dc=example,dc=com"),
				values("alice", "memberOf"));
	}

	@Test
	public void movesOnToTheNextProviderAndEndsEmpty() throws Exception {
		assertEquals(Set.of("carol@example.com"), values("carol", "mail"));
		// An unknown subject yields an empty set, not null or an exception.
		assertEquals(Set.of(), values("nobody", "mail"));
		// bob is in the first provider but has no department: no provider has a value
		assertEquals(Set.of(), values("bob", "department"));
	}
}
