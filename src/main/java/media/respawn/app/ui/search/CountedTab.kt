package media.respawn.app.ui.search

/** Таб с необязательным счётчиком: null — счётчик не показывается. */
data class CountedTab(val label: String, val count: String?)
