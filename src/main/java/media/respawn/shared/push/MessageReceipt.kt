/*
 * A sealed receipt type; its only case is ReadById.
 */
package media.respawn.shared.push

sealed interface MessageReceipt {
    data object ReadById : MessageReceipt
}
