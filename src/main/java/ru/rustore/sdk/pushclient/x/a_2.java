/*
 * Suspending operations mostly keyed by a string value: one pairs it with a client ID and yields a
 * Kotlin Result of y.a_2, another yields a Result of Unit.
 */
package ru.rustore.sdk.pushclient.x;

import com.vk.push.common.clientid.ClientId;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface a_2 {
    Object a(String value, ClientId clientId, Continuation<? super Result<ru.rustore.sdk.pushclient.y.a_2>> continuation);

    Object a(String value, Continuation<? super Result<Unit>> continuation);

    Object a(String value, _e__ continuation);

    Object a(Continuation<? super ru.rustore.sdk.pushclient.y.a_2> continuation);

    Object a(_a_________________ continuation);
}
