/*
 * Checks that clearPrivateState on a QuizEnvironment moves its owner. Before the call, session
 * returns the same object for the same quiz id, and the current owner is restorable. After it,
 * that old owner is no longer restorable, and session returns a new object. The environment is
 * built over interfaces whose methods all throw, so the test passes only if none of them is
 * called.
 */
package media.respawn.app.ui.quiz

import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.ParticipationSource
import media.respawn.shared.quiz.QuizSource
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizEnvironmentTest {
    @Test
    fun signOutMovesTheOwnerSoOldProgressIsNotRestoredAndSessionsAreNew() = runTest {
        val environment = environment()
        val owner = environment.owner.value
        val before = environment.session("quiz-1")
        // Asking twice for the same quiz id returns the same session object.
        assertSame(before, environment.session("quiz-1"))
        assertTrue(environment.restorable(owner))

        environment.clearPrivateState()

        assertFalse(environment.restorable(owner))
        assertNotSame(before, environment.session("quiz-1"))
    }

    /**
     * Participation's flag starts false, and both the environment and Participation use the test's
     * backgroundScope, which is cancelled when runTest ends.
     */
    private fun TestScope.environment(): QuizEnvironment {
        val participation = Participation(unasked(), ContractViolations { _, _, _, _ -> }, MutableStateFlow(false), backgroundScope)
        return QuizEnvironment(unasked(), participation, backgroundScope) { _, _ -> }
    }

    /**
     * Every method of the returned proxy throws an error naming itself, so any call fails the
     * test.
     */
    private inline fun <reified T> unasked(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("${method.name} not asked")
        } as T
}
