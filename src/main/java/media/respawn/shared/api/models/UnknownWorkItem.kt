/*
 * Implements WorkItem with only a kind string and no other data.
 */
package media.respawn.shared.api.models

data class UnknownWorkItem(val kind: String) : WorkItem
