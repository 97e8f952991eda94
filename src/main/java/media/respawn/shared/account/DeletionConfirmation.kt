/*
 * Models the fixed set of confirmation modes, each tied to the raw string it is parsed from and
 * written as.
 */
package media.respawn.shared.account

/** How account deletion must be confirmed; unknown raw values collapse to
 * [Unavailable]. */
sealed interface DeletionConfirmation {
    val raw: String

    data object Password : DeletionConfirmation { override val raw = "password" }

    data object Reauth : DeletionConfirmation { override val raw = "reauth" }

    data object ReauthEmailCode :
        DeletionConfirmation {
        override val raw = "reauth_email_code"
    }

    data object Unavailable : DeletionConfirmation { override val raw = "unavailable" }

    companion object {
        /**
         * fromRaw only searches this list, so a mode left out here could never be parsed.
         */
        val known: List<DeletionConfirmation> = listOf(
            Password,
            Reauth,
            ReauthEmailCode,
            Unavailable,
        )

        /**
         * The match is exact and case-sensitive, so "Password" or " password" also yields
         * Unavailable.
         */
        fun fromRaw(raw: String): DeletionConfirmation =
            known.firstOrNull { it.raw == raw } ?: Unavailable
    }
}
