/*
 * Runs ADPasswordCallbackHandler against an in-memory LDAP directory that starts once for the
 * class. TestDirectory also writes an ad.prop aimed at the directory's port into a fresh
 * carbon.home. Each test sends a UsernameToken callback through handle, and a refusal arrives as
 * an UnsupportedCallbackException whose message assertRefused checks.
 */
package org.wso2.identity.connector.ad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class ADPasswordCallbackHandlerTest {

	private static InMemoryDirectoryServer directory;

	@BeforeAll
	public static void startDirectory() throws Exception {
		directory = TestDirectory.start();
	}

	@AfterAll
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	/**
	 * Wraps the name and password in a USERNAME_TOKEN_UNKNOWN callback, the kind the handler
	 * checks against the directory; returning normally means the token was accepted.
	 */
	static void handle(String name, String password) throws Exception {
		new ADPasswordCallbackHandler().handle(new Callback[] {
				new WSPasswordCallback(name, password, null, WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) });
	}

	/**
	 * The other test classes of this package call this too, so every refusal is checked by its
	 * exact message.
	 */
	static void assertRefused(String name, String password, String message) {
		assertEquals(message, assertThrows(UnsupportedCallbackException.class,
				() -> handle(name, password)).getMessage());
	}

	@Test
	public void acceptsOnlyTheRightPasswordOfAKnownUser() throws Exception {
		handle("alice", "alice-secret");
		assertRefused("alice", "bob-secret", "Check Failed");
		// An empty password must be refused as well, not accepted.
		assertRefused("alice", "", "Check Failed");
		assertRefused("nobody", "alice-secret", "Check Failed");
	}

	@Test
	public void releasesTheConnectionsOfEachLogin() throws Exception {
		// Runs MAX_CONNECTIONS + 1 logins, here 5, against a directory that takes 4 connections at
		// once; a login that left its connection open would make a later one fail.
		for (int i = 0; i <= TestDirectory.MAX_CONNECTIONS; i++) {
			handle("alice", "alice-secret");
		}
	}

	@Test
	public void triesTheProvidersInOrder() throws Exception {
		AuthFactory factory = AuthFactory.getInstance();
		// getAuthenticator returns null for an id that has no provider in ad.prop.
		assertNotNull(factory.getAuthenticator("provider.id.2"));
		assertNull(factory.getAuthenticator("provider.id.3"));
		// carol stands only in the second provider's search base
		handle("carol", "carol-secret");
	}

	@Test
	public void filterCharactersInTheNameMatchNoOtherUser() {
		// '*' is an LDAP filter wildcard, so the name must not be able to match "alice" and pass
		// with her password.
		assertRefused("ali*", "alice-secret", "Check Failed");
	}

	@Test
	public void otherCallbacksGoToTheBaseClass() {
		// A USERNAME_TOKEN callback asks for a password instead of checking one, so the handler
		// passes it to ServicePasswordCallbackHandler, which refuses with the first callback and
		// its own message.
		WSPasswordCallback callback = new WSPasswordCallback("alice", WSPasswordCallback.USERNAME_TOKEN);
		UnsupportedCallbackException e = assertThrows(UnsupportedCallbackException.class,
				() -> new ADPasswordCallbackHandler().handle(new Callback[] { callback }));
		assertSame(callback, e.getCallback());
		assertEquals("The host's stand-in holds no user store to resolve this callback", e.getMessage());
	}
}
