// Local stand-in for the VK push SDK's com.vk.push.common.HostInfoProvider, written from its one caller
// (the first commit's ru/rustore/sdk/pushclient/j/a_2.java). Not the SDK: nothing here talks to a push host.
package com.vk.push.common;

/**
 * Where a push endpoint lives: scheme, host and an optional port. The port's default comes through
 * {@link DefaultImpls#getPort}, the form in which the caller asks for it.
 */
public interface HostInfoProvider {
    String getHost();

    String getScheme();

    /** Null: the scheme's own port. */
    default Integer getPort() {
        return DefaultImpls.getPort(this);
    }

    /** The defaults of this interface as static methods, as the caller calls them. */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        /** No port of its own: the scheme's default port applies. */
        public static Integer getPort(HostInfoProvider provider) {
            return null;
        }
    }
}
