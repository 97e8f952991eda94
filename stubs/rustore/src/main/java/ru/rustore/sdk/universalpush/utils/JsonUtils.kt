// Local stand-in for the RuStore universal push SDK's JSON helper
// ru.rustore.sdk.universalpush.utils.getStringOrNull, written from its caller: the first commit's
// universalpush/domain/mapper/UniversalNotificationMapper.kt. Not the SDK.
package ru.rustore.sdk.universalpush.utils

import org.json.JSONObject

/** The value of [name] as a string; null when the key is absent or JSON null. */
internal fun JSONObject.getStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null
