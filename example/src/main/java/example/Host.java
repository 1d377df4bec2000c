package example;

import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;
import org.wso2.identity.connector.ad.ADPasswordCallbackHandler;
import org.wso2.identity.entitlement.pip.ad.ADAttributeFinder;

/**
 * Example that does the host server's part and no more: hands a UsernameToken to
 * ADPasswordCallbackHandler, or asks ADAttributeFinder for a subject's values, and prints the
 * answer. The providers come from <carbon.home>/repository/conf/ad.prop.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("auth")) {
			WSPasswordCallback callback = new WSPasswordCallback(args[1], args[2], null,
					WSPasswordCallback.USERNAME_TOKEN_UNKNOWN);
			try {
				new ADPasswordCallbackHandler().handle(new Callback[] { callback });
				System.out.println("Token accepted for " + args[1]);
			} catch (UnsupportedCallbackException e) {
				System.out.println("Token refused: " + e.getMessage());
			}
		} else if (args.length == 3 && args[0].equals("attributes")) {
			ADAttributeFinder finder = new ADAttributeFinder();
			finder.init(new Properties());
			System.out.println("Supported attributes: " + finder.getSupportedAttributes());
			System.out.println(args[2] + " of " + args[1] + ": "
					+ finder.getAttributeValues(args[1], null, null, null, args[2], null));
		} else {
			System.out.println("Usage: auth NAME PASSWORD | attributes SUBJECT ATTRIBUTE_ID");
		}
	}
}
