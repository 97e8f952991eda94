package media.respawn.shared.account

import media.respawn.shared.auth.ReauthToken

/**
 * The proof of identity handed to account deletion: a password, a completed
 * reauth [ReauthToken], or a reauth token plus an emailed confirmation code.
 */
sealed interface DeletionProof {
    /** Proof via password. [toString] keeps the password out of logs. */
    class Password(val password: String) : DeletionProof {
        /**
         * Overridden toString applies to every subtype, so no proof's contents, password, token or
         * code, appear in string output.
         */
        override fun toString(): String = "DeletionProof.Password"
    }

    /** Proof via a completed reauth. */
    class Reauth(val token: ReauthToken) : DeletionProof {
        override fun toString(): String = "DeletionProof.Reauth"
    }

    /**
     * Proof via a completed reauth plus the emailed deletion-confirmation
     * [code].
     */
    class ReauthWithCode(val token: ReauthToken, val code: String) : DeletionProof {
        override fun toString(): String = "DeletionProof.ReauthWithCode"
    }

    companion object {
        /**
         * Exactly six digits across the whole string: "004213" passes, while "12345", "1234567"
         * and " 004213" fail.
         */
        private val EMAIL_CODE = Regex("""^\d{6}$""")

        /** True when [code] is a well-formed emailed confirmation code
         * (exactly six digits). */
        fun isEmailCode(code: String): Boolean = EMAIL_CODE.matches(code)
    }
}
