package org.wso2.carbon.registry.core;

/**
 * Stand-in for the host server's registry, which the host hands to a password callback handler.
 * The plug-ins only pass it on.
 */
public interface Registry {
}
