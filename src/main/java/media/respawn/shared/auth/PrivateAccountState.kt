package media.respawn.shared.auth

/**
 * State that belongs to the signed-in account and goes with its session: [AuthRepository] clears
 * every one when the session ends.
 */
fun interface PrivateAccountState {
    suspend fun clear()
}
