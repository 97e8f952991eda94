/*
 * Pulls notification fields out of a push data map. Two extension functions each read a JSON
 * string stored under its own fixed key and build a UniversalNotification from it.
 * removeNotification returns a copy of the map without either key, so the remaining entries can be
 * handled as plain data.
 */
package ru.rustore.sdk.universalpush.domain.mapper

import org.json.JSONObject
import ru.rustore.sdk.universalpush.domain.model.UniversalNotification
import ru.rustore.sdk.universalpush.utils.getStringOrNull

internal object UniversalNotificationMapper {
    /**
     * Returns null when the key is absent, and a present but malformed JSON string makes the
     * JSONObject constructor throw. The snake_case JSON names such as channel_id and click_action
     * map onto the camelCase properties.
     */
    fun Map<String, String>.toUniversalAndroidNotification(): UniversalNotification? =
        this["android-notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"]?.let { notification ->
            val notificationJson = JSONObject(notification)
            UniversalNotification(
                title = notificationJson.getStringOrNull("title"),
                body = notificationJson.getStringOrNull("body"),
                icon = notificationJson.getStringOrNull("icon"),
                color = notificationJson.getStringOrNull("color"),
                image = notificationJson.getStringOrNull("image"),
                channelId = notificationJson.getStringOrNull("channel_id"),
                clickAction = notificationJson.getStringOrNull("click_action")
            )
        }

    /**
     * Same field mapping as the function above, but read from the other key.
     */
    fun Map<String, String>.toUniversalNotification(): UniversalNotification? =
        this["notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"]?.let { notification ->
            val notificationJson = JSONObject(notification)
            UniversalNotification(
                title = notificationJson.getStringOrNull("title"),
                body = notificationJson.getStringOrNull("body"),
                icon = notificationJson.getStringOrNull("icon"),
                color = notificationJson.getStringOrNull("color"),
                image = notificationJson.getStringOrNull("image"),
                channelId = notificationJson.getStringOrNull("channel_id"),
                clickAction = notificationJson.getStringOrNull("click_action")
            )
        }

    /**
     * Works on a mutable copy, so the caller's map is left unchanged, and a key that is not
     * present is simply skipped by remove.
     */
    fun Map<String, String>.removeNotification(): Map<String, String> = this.toMutableMap().apply {
        remove("notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f")
        remove("android-notification-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f")
    }
}
