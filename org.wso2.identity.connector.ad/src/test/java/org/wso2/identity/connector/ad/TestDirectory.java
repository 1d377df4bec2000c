package org.wso2.identity.connector.ad;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Starts the directory stand-in from stubs/ad.ldif on a free port, and writes the sample ad.prop,
 * pointed at that port, into a temporary carbon.home.
 */
public final class TestDirectory {

	public static final String SAMPLE_AD_PROP = "../org.wso2.identity.connector.ad/repository/conf/ad.prop";
	/** Connections the directory takes at once; a login that leaves one open fills it up. */
	public static final int MAX_CONNECTIONS = 4;

	public static InMemoryDirectoryServer start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		config.setMaxConnections(MAX_CONNECTIONS);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "../stubs/ad.ldif");
		server.startListening();
		String sample = new String(Files.readAllBytes(Paths.get(SAMPLE_AD_PROP)), "UTF-8");
		useAdProp(sample.replace("localhost:10389", "localhost:" + server.getListenPort()));
		return server;
	}

	/**
	 * Points carbon.home at a new folder; a null adProp leaves repository/conf/ad.prop out.
	 */
	public static void useAdProp(String adProp) throws Exception {
		Path home = Files.createTempDirectory("carbon-home");
		if (adProp != null) {
			Path conf = Files.createDirectories(home.resolve("repository").resolve("conf"));
			Files.write(conf.resolve("ad.prop"), adProp.getBytes("UTF-8"));
		}
		System.setProperty("carbon.home", home.toString());
	}
}
