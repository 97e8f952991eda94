// Local stand-in for the RuStore SDK core's ru.rustore.sdk.core.tasks.Task, written from its callers:
// the app's media/respawn/app/push/UniversalPushSdk.kt (addOnSuccessListener / addOnFailureListener,
// chained) and the first commit's ru/rustore/sdk/pushclient/o/{a_2,e}.java (the inner type
// Task<T>.TaskResultProvider). Not the SDK.
package ru.rustore.sdk.core.tasks

/**
 * The outcome of one asynchronous call: a result or a failure, set once through a [TaskResultProvider].
 *
 * A listener added before the outcome is called when it is set, on the thread that sets it; one added
 * after is called at once, on the thread that adds it. Each listener is called once.
 */
class Task<T> {
    private val lock = Any()
    private var outcome: Result<T>? = null
    private val successListeners = mutableListOf<OnSuccessListener<T>>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    /** Sets this task's outcome; only the first outcome set counts. */
    inner class TaskResultProvider {
        fun setTaskSuccessResult(result: T) = complete(Result.success(result))

        fun setTaskErrorResult(throwable: Throwable) = complete(Result.failure(throwable))
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        val done = synchronized(lock) { outcome.also { if (it == null) successListeners += listener } }
        done?.onSuccess { listener.onSuccess(it) }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        val done = synchronized(lock) { outcome.also { if (it == null) failureListeners += listener } }
        done?.onFailure { listener.onFailure(it) }
        return this
    }

    private fun complete(result: Result<T>) {
        val (onSuccess, onFailure) = synchronized(lock) {
            if (outcome != null) return
            outcome = result
            val listeners = successListeners.toList() to failureListeners.toList()
            successListeners.clear()
            failureListeners.clear()
            listeners
        }
        result.fold(
            onSuccess = { value -> onSuccess.forEach { it.onSuccess(value) } },
            onFailure = { error -> onFailure.forEach { it.onFailure(error) } },
        )
    }

    internal companion object {
        /** A task whose outcome [work] sets; a throw from [work] fails the task. */
        fun <T> run(work: (Task<T>.TaskResultProvider) -> Unit): Task<T> {
            val task = Task<T>()
            val provider = task.TaskResultProvider()
            try {
                work(provider)
            } catch (e: Throwable) {
                provider.setTaskErrorResult(e)
            }
            return task
        }
    }
}

/** Called with a task's result. */
fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

/** Called with a task's failure. */
fun interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}
