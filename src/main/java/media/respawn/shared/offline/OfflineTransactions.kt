/*
 * Abstracts running a suspend block inside a single database write transaction.
 */
package media.respawn.shared.offline

interface OfflineTransactions {
    suspend fun write(block: suspend () -> Unit)
}
