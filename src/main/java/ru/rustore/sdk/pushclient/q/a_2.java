/*
 * Maps app info, a long value and subscription parameters to one result.
 */
package ru.rustore.sdk.pushclient.q;

import com.vk.push.common.AppInfo;

import ru.rustore.sdk.pushclient.m.j;

public interface a_2 {
    ru.rustore.sdk.pushclient.p.a_2 a(AppInfo appInfo, long value, j subscriptionParams);
}
