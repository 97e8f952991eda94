package media.respawn.app.ui.comments
