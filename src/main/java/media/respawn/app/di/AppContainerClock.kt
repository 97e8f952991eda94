/*
 * Clock function returning the current wall-clock time in epoch milliseconds.
 */
package media.respawn.app.di

internal object AppContainerClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
