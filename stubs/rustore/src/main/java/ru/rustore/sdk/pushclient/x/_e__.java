// Local stand-in for an obfuscated type of the RuStore push client, ru.rustore.sdk.pushclient.x._e__,
// written from its caller in the first commit (ru/rustore/sdk/pushclient/x/a_2.java, where it is the
// parameter named "continuation" of a suspending call). Not the SDK.
package ru.rustore.sdk.pushclient.x;

import kotlin.coroutines.Continuation;

/** A continuation of one of x.a_2's suspending calls; no caller reads a member. */
public interface _e__ extends Continuation<Object> {
}
