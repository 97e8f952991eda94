/*
 * Supplies a fixed HTTPS host to code that reads HostInfoProvider, while the port comes from the
 * interface's default implementation.
 */
package ru.rustore.sdk.pushclient.j;

import com.vk.push.common.HostInfoProvider;

public final class a_2 implements HostInfoProvider {
    @Override // com.vk.push.common.HostInfoProvider
    public final String getHost() {
        return "vkpns-topics.rustore.ru";
    }

    @Override // com.vk.push.common.HostInfoProvider
    public final Integer getPort() {
        // Delegates to the interface default, so this class sets no explicit port.
        return HostInfoProvider.DefaultImpls.getPort(this);
    }

    @Override // com.vk.push.common.HostInfoProvider
    public final String getScheme() {
        return "https";
    }
}
