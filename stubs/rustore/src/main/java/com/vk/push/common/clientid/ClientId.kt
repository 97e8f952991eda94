// Local stand-in for the VK push SDK's com.vk.push.common.clientid.ClientId, written from its one caller
// (the first commit's ru/rustore/sdk/pushclient/x/a_2.java, which only names the type). Not the SDK.
package com.vk.push.common.clientid

/** An identifier of a push client. No caller reads a member. */
data class ClientId(val value: String)
