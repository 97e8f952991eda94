/*
 * Lists the tag categories of an editor taxonomy, each pairing a localized title resource with the
 * matching list in tagsByKind. The of method picks that list with a when over this, with one
 * branch per constant. A new constant therefore needs its own branch there.
 */
package media.respawn.app.ui.editor.publish

import androidx.annotation.StringRes
import media.respawn.app.R
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.api.models.EditorTaxonomy

/**
 * Категория тега общего taxonomy-набора. Названия совпадают с полями
 * `tagsByKind`, UI-title берётся из строк локализации.
 */
internal enum class TagKind(@param:StringRes val title: Int) {
    Topic(R.string.publish_tags_topic),
    Platform(R.string.publish_tags_platform),
    Franchise(R.string.publish_tags_franchise),
    Company(R.string.publish_tags_company),
    Person(R.string.publish_tags_person),
    Technology(R.string.publish_tags_technology),
    ;

    /** Теги этой категории из таксономии. */
    fun of(taxonomy: EditorTaxonomy): List<EditorTag> = when (this) {
        // Returns the taxonomy's list as it is, with no filtering or sorting, so an empty category
        // gives an empty list.
        Topic -> taxonomy.tagsByKind.topic
        Platform -> taxonomy.tagsByKind.platform
        Franchise -> taxonomy.tagsByKind.franchise
        Company -> taxonomy.tagsByKind.company
        Person -> taxonomy.tagsByKind.person
        Technology -> taxonomy.tagsByKind.technology
    }
}
