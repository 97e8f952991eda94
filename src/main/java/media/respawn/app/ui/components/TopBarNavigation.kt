/*
 * Bundles a top bar navigation icon, its accessibility description and its click handler.
 */
package media.respawn.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class TopBarNavigation(val icon: ImageVector, val contentDescription: String, val onClick: () -> Unit)
