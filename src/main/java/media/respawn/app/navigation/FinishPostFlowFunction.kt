/*
 * Adapts the navigator into a plain function of the publish result, so it can be passed wherever
 * an (AfterPublish) -> Unit is expected.
 */
package media.respawn.app.navigation

import media.respawn.app.ui.editor.publish.AfterPublish

/**
 * Hands the publish result to [AppNavigator.finishPostFlow].
 */
internal class FinishPostFlowFunction(
    private val navigator: AppNavigator,
) : (AfterPublish) -> Unit {

    override fun invoke(result: AfterPublish) {
        navigator.finishPostFlow(result)
    }
}
