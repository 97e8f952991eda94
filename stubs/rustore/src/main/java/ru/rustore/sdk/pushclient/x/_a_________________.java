// Local stand-in for an obfuscated type of the RuStore push client, ru.rustore.sdk.pushclient.x._a_________________,
// written from its caller in the first commit (ru/rustore/sdk/pushclient/x/a_2.java, where it is the
// parameter named "continuation" of a suspending call). Not the SDK.
package ru.rustore.sdk.pushclient.x;

import kotlin.coroutines.Continuation;

/** A continuation of one of x.a_2's suspending calls; no caller reads a member. */
public interface _a_________________ extends Continuation<Object> {
}
