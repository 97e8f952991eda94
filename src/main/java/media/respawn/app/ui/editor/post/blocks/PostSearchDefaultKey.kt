package media.respawn.app.ui.editor.post.blocks

/** Тип содержимого по умолчанию для любого элемента списка — `null`. */
val PostSearchDefaultContentType: (Any?) -> Any? = { null }
