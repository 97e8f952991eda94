/*
 * Builds a ProfileEnvironment around a ProfileSource that records each username it is asked for.
 * Reports, blocks and pins are built over interfaces that throw on any call. Two profiles are
 * started and fetched once each. After onPinChanged is given one author's id, only that author's
 * profile is fetched again. runCurrent advances the test scheduler so pending fetches have run
 * before each assertion.
 */
package media.respawn.app.ui.profile

import java.lang.reflect.Proxy
import kotlin.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.app.ui.blocks.BlocksEnvironment
import media.respawn.app.ui.reports.Reporter
import media.respawn.app.ui.reports.ReportsEnvironment
import media.respawn.shared.api.models.ProfileCommentPage
import media.respawn.shared.api.models.ProfilePostPage
import media.respawn.shared.api.models.ProfileTestPage
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.api.models.UserProfileStats
import media.respawn.shared.authoring.ProfilePinSource
import media.respawn.shared.authoring.ProfilePins
import media.respawn.shared.blocks.BlockSource
import media.respawn.shared.blocks.Blocks
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.profile.ProfileSource
import media.respawn.shared.reports.ReportSource
import media.respawn.shared.reports.Reports
import org.junit.Assert.assertEquals
import org.junit.Test

/** A post pinned or unpinned shows again on its author's profile, and only there. */
class ProfileEnvironmentTest {

    /**
     * Returns a JDK dynamic proxy for interface T whose every method throws an error naming
     * itself, so any call the test does not expect fails it; T has to be an interface for the
     * proxy to be built.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("${method.name} is not used here")
        } as T

    /**
     * Usernames in the order profile was called; the assertions compare this exact order, repeats
     * included.
     */
    private val fetched = mutableListOf<String>()

    /**
     * Only profile is expected to be called; it records the username and always succeeds.
     */
    private val source = object : ProfileSource {
        override suspend fun profile(username: String): ApiResult<UserProfile> {
            fetched += username
            return ApiResult.Success(profileOf(username))
        }
        // The paged reads throw, so any call to them fails the test.
        override suspend fun posts(username: String, cursor: String?): ApiResult<ProfilePostPage> = error("unused")
        override suspend fun comments(username: String, cursor: String?): ApiResult<ProfileCommentPage> = error("unused")
        override suspend fun tests(username: String, cursor: String?): ApiResult<ProfileTestPage> = error("unused")
    }

    /**
     * The id is derived from the username as id-<username>, so "id-alice" below is the id of the
     * profile fetched for "alice".
     */
    private fun profileOf(username: String) = UserProfile(
        id = "id-$username", username = username, name = null, path = "/u/$username", url = "https://app.example/u/$username",
        avatar = null, bio = null, jobTitle = null, role = "USER", roleBadge = null, registeredAt = Instant.fromEpochSeconds(0),
        stats = UserProfileStats(0, 0, 0, 0), pinnedPosts = emptyList(), viewer = null,
    )

    @Test
    fun aPinChangeRefreshesTheAuthorsProfileOnly() = runTest {
        val violations = ContractViolations { _, _, _, _ -> }
        val reports = ReportsEnvironment(
            Reports(unused<ReportSource>(), violations) { "key" },
            BlocksEnvironment(Blocks(unused<BlockSource>(), violations, backgroundScope), MutableStateFlow<Reporter?>(Reporter.Guest)),
        )
        val environment = ProfileEnvironment(source, reports, ProfilePins(unused<ProfilePinSource>()), backgroundScope)
        // Both fetches are launched in backgroundScope; runCurrent then runs them, and they are
        // recorded in start order.
        environment.profiles["alice"].start()
        environment.profiles["bob"].start()
        runCurrent()
        assertEquals(listOf("alice", "bob"), fetched)

        // Passing one author's profile id adds exactly one fetch, for that author, and none for
        // the other profile.
        environment.onPinChanged("id-alice")
        runCurrent()
        assertEquals(listOf("alice", "bob", "alice"), fetched)
    }
}
