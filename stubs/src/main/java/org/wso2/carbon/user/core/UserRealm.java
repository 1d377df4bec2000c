package org.wso2.carbon.user.core;

/**
 * Stand-in for the host server's user realm, which the host hands to a password callback handler.
 * The plug-ins only pass it on.
 */
public interface UserRealm {
}
