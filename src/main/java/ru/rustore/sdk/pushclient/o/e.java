/*
 * Suspending contract receiving a task result provider plus a registration state, continuation
 * first.
 */
package ru.rustore.sdk.pushclient.o;

import kotlin.coroutines.Continuation;

import ru.rustore.sdk.core.tasks.Task;

public interface e {
    Object a(Continuation continuation, Task.TaskResultProvider taskResultProvider, ru.rustore.sdk.pushclient.s.a_2 registrationState);
}
