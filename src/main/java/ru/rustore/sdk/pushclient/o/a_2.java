/*
 * Suspending contract that receives a Unit task's result provider and resumes the continuation.
 */
package ru.rustore.sdk.pushclient.o;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.rustore.sdk.core.tasks.Task;

public interface a_2 {
    Object a(Task<Unit>.TaskResultProvider taskResultProvider, Continuation<? super Unit> continuation);
}
