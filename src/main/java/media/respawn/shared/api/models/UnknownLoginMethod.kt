/*
 * LoginMethod holding only a kind string; carries no Serializable annotation.
 */
package media.respawn.shared.api.models

data class UnknownLoginMethod(val kind: String) : LoginMethod
