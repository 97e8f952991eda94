package media.respawn.shared.analytics

/**
 * `sign_in_method`: the wire code of a sign-in method, always a vetted
 * [MachineCode].
 */
@JvmInline
value class SignInMethod(
    val code: MachineCode,
) {
    /**
     * Constants go through known(), so a bad literal throws when the companion initializes.
     * Dynamic input goes through provider().
     */
    companion object {
        /** Email and password. */
        val EMAIL: SignInMethod = SignInMethod(MachineCode.known("email"))

        /** Email link (magic link). */
        val EMAIL_LINK: SignInMethod = SignInMethod(MachineCode.known("email_link"))

        /**
         * A provider's code, canonicalized fail-closed: anything off the
         * machine-code shape is [MachineCode.UNRECOGNIZED] — never leaked raw.
         */
        fun provider(raw: String): SignInMethod = SignInMethod(MachineCode.of(raw))
    }
}
