// Local stand-in for the VK push SDK's com.vk.push.common.AppInfo, written from its one caller (the
// first commit's ru/rustore/sdk/pushclient/q/a_2.java, which only names the type). Not the SDK.
package com.vk.push.common

/** The app a push client works for. No caller reads a member; it carries the package name. */
data class AppInfo(val packageName: String)
