package media.respawn.app.ui.video
