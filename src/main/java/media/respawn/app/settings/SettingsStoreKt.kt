/*
 * Converts theme modes and prose sizes to and from their stored preference values; an unknown
 * stored value throws rather than falling back to a default.
 */
@file:JvmName("SettingsStoreKt")

package media.respawn.app.settings

import media.respawn.app.ui.theme.ProseSize
import media.respawn.app.ui.theme.ThemeMode

/**
 * These strings are what gets persisted, so renaming one leaves previously saved values unmatched
 * by themeModeOf.
 */
internal val ThemeMode.storageId: String
    get() = when (this) {
        ThemeMode.System -> "system"
        ThemeMode.Light -> "light"
        ThemeMode.Dark -> "dark"
    }

/**
 * Linear scan over all entries, so "dark" yields Dark; an unmatched string throws
 * IllegalStateException, which fails the settings flow in SettingsStore.
 */
internal fun themeModeOf(storageId: String): ThemeMode = ThemeMode.entries.firstOrNull { it.storageId == storageId }
    ?: error("Unknown stored theme mode: '$storageId'")

/**
 * Matches by step value, not ordinal, so steps must stay unique across entries.
 */
internal fun proseSizeOf(step: Int): ProseSize = ProseSize.entries.firstOrNull { it.step == step }
    ?: error("Unknown stored prose size step: $step")
