package media.respawn.app.ui.feed
