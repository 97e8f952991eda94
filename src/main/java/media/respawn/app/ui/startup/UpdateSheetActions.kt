/*
 * Groups six no-argument callbacks so update sheet actions can be passed together as one value.
 */
package media.respawn.app.ui.startup

class UpdateSheetActions(
    val offerShown: () -> Unit,
    val accept: () -> Unit,
    val install: () -> Unit,
    val retry: () -> Unit,
    val openPage: () -> Unit,
    val dismiss: () -> Unit,
)
