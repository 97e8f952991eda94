/*
 * Checks the username field of ProfileEditor and the statusOf mapping. The editor waits 300 ms
 * after typing before asking the source. The test types two names, moves virtual time past the
 * pause and expects one check, for the last name. The profile's own name shows Current with no
 * request. statusOf turns a check reply into a status and keeps the rules hint only for an invalid
 * name. FakeMe serves a fixed profile named owner and records every name it is asked to check.
 */
package media.respawn.shared.profile

import android.app.Application
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.SignInMethods
import media.respawn.shared.api.models.UpdateMyProfileRequest
import media.respawn.shared.api.models.UsernameCheck
import media.respawn.shared.api.models.UsernameRules
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: kotlinx.coroutines may load android.os.Build, which initialises only inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsernameCheckTest {
    /**
     * Length bounds of 3 and 20, a pattern and a hint; only the hint is asserted on.
     */
    private val rules = UsernameRules(3, 20, "^[a-z0-9_]+$", "Латиница, цифры и _")

    @Test
    fun onlyTheLastNameTypedIsCheckedAfterThePauseAndTheOwnNameIsNeverAsked() = runTest {
        // Every name is reported taken, so which names were checked shows only in source.checked.
        val source = FakeMe { name -> UsernameCheck(name, available = false, reason = "taken", rules = rules) }
        // The editor runs on backgroundScope, so its 300 ms pause is measured on the test's
        // virtual clock.
        val editor = ProfileEditor(MyProfiles(source, ContractViolations { _, _, _, _ -> }) {}, backgroundScope, 300.milliseconds)
        editor.start()
        runCurrent()
        // Once start has loaded the profile, the field shows the current name.
        assertEquals(UsernameStatus.Current, editor.state.value.username)

        editor.setUsername("neo")
        runCurrent()
        editor.setUsername("neon")
        runCurrent()
        // neon typed within the pause replaces neo, and the status is Checking before any request
        // is made.
        assertEquals(UsernameStatus.Checking, editor.state.value.username)
        // 301 ms is just past the 300 ms pause, so the pending check for neon runs now.
        advanceTimeBy(301.milliseconds)
        runCurrent()

        // The reason taken maps to Taken with no hint.
        assertEquals(UsernameStatus.Unavailable(UsernameProblem.Taken, null), editor.state.value.username)
        // Going back to the profile's own name, owner, shows Current without a request, so checked
        // still holds only neon.
        editor.setUsername("owner")
        runCurrent()
        assertEquals(UsernameStatus.Current, editor.state.value.username)
        assertEquals(listOf("neon"), source.checked)
    }

    @Test
    fun onlyAnInvalidNameKeepsTheRulesHint() {
        // available true gives Available; the reason invalid keeps the rules hint; any other
        // reason, such as banned_word, maps to Other with no hint.
        assertEquals(UsernameStatus.Available, statusOf(UsernameCheck("neo", true, null, rules)))
        assertEquals(
            UsernameStatus.Unavailable(UsernameProblem.Invalid, rules.hint),
            statusOf(UsernameCheck("n!", false, "invalid", rules)),
        )
        assertEquals(
            UsernameStatus.Unavailable(UsernameProblem.Other, null),
            statusOf(UsernameCheck("admin", false, "banned_word", rules)),
        )
    }

    /**
     * Only profile and checkUsername are used by these tests; every other method throws.
     */
    private class FakeMe(private val answer: (String) -> UsernameCheck) : MyProfileSource {
        val checked = mutableListOf<String>()
        private val me = MyProfile(
            id = "u1", username = "owner", name = "Владелец", bio = null, avatar = null,
            email = "owner@app.example", emailVerified = true, signIn = SignInMethods(true, emptyList()),
            path = "/u/owner", url = "https://app.example/u/owner", registeredAt = Instant.parse("2024-01-01T00:00:00Z"),
            deletionConfirmation = "password",
        )

        override suspend fun profile(): ApiResult<MyProfile> = ApiResult.Success(me)
        override suspend fun update(request: UpdateMyProfileRequest): ApiResult<MyProfile> = error("not asked")
        override suspend fun checkUsername(username: String): ApiResult<UsernameCheck> {
            checked += username
            return ApiResult.Success(answer(username))
        }
        override suspend fun putAvatar(file: UploadFile<AvatarType>, onProgress: UploadProgress): RawUpload<MyProfile> = error("not asked")
        override suspend fun deleteAvatar(): ApiResult<MyProfile> = error("not asked")
    }
}
