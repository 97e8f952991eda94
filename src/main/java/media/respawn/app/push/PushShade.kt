package media.respawn.app.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Removes from the tray the notifications the server reports read. */
fun keepShadeInStep(
    scope: CoroutineScope,
    display: PushNotifications,
    readByServer: Flow<Collection<String>>,
) {
    scope.launch {
        readByServer.collect { ids -> display.dismiss(ids) }
    }
}
