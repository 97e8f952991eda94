/*
 * Exposes newIdempotencyKey as a () -> String, calling it again on each invocation.
 */
package media.respawn.app.di

import media.respawn.shared.comments.newIdempotencyKey

private object IdempotencyKeySupplier : () -> String {
    override fun invoke(): String = newIdempotencyKey()
}
