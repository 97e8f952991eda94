package media.respawn.app.ui.search

/** Таб с необязательным счётчиком: null — счётчик не показывается. */
internal data class CountedTab(val label: String, val count: String?)
