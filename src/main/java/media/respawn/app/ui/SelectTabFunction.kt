/*
 * Function object that forwards each TopLevelTab to selectTab on the navigator bound at
 * construction.
 */
package media.respawn.app.ui

import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.TopLevelTab

private class SelectTabFunction(navigator: AppNavigator) : (TopLevelTab) -> Unit by navigator::selectTab
