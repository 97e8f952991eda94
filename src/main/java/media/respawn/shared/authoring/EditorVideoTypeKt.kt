package media.respawn.shared.authoring
