package media.respawn.app.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import media.respawn.shared.api.models.NotificationTarget

/** A tap on the pushed notification [id], which opens [target]. */
data class PushTap(
    val id: String,
    val target: NotificationTarget,
) {
    companion object {
        /** The tap [pushTapIntent] put in [intent]; null for any other intent. */
        fun from(intent: Intent?): PushTap? {
            if (intent?.data?.scheme != PUSH_TAP_SCHEME) return null
            val id = intent.getStringExtra(EXTRA_ID) ?: return null
            return PushTap(
                id = id,
                target = NotificationTarget(
                    intent.getStringExtra(EXTRA_KIND) ?: return null,
                    intent.getStringExtra(EXTRA_REF) ?: return null,
                    intent.getStringExtra(EXTRA_PATH) ?: return null,
                    intent.getStringExtra(EXTRA_URL) ?: return null,
                ),
            )
        }
    }
}

/**
 * The intent that opens the app's activity on [tap]. Its data URI names the notification, so the
 * pending intents of two notifications never match and neither overwrites the other's extras.
 */
fun pushTapIntent(context: Context, tap: PushTap): Intent =
    Intent(Intent.ACTION_VIEW, Uri.Builder().scheme(PUSH_TAP_SCHEME).authority("notification").appendPath(tap.id).build())
        .setClassName(context, MAIN_ACTIVITY)
        .putExtra(EXTRA_ID, tap.id)
        .putExtra(EXTRA_KIND, tap.target.kind)
        .putExtra(EXTRA_REF, tap.target.ref)
        .putExtra(EXTRA_PATH, tap.target.path)
        .putExtra(EXTRA_URL, tap.target.url)

/** The activity taps open, named so the intent does not need the class. */
private const val MAIN_ACTIVITY = "media.respawn.app.MainActivity"

private const val PUSH_TAP_SCHEME = "respawn-push"
private const val EXTRA_ID = "push.id"
private const val EXTRA_KIND = "push.target.kind"
private const val EXTRA_REF = "push.target.ref"
private const val EXTRA_PATH = "push.target.path"
private const val EXTRA_URL = "push.target.url"
