package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.parseCssColor
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnFilterChip
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.CellColor
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.MergeDirection
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.TableCell
import media.respawn.shared.authoring.post.addTableColumn
import media.respawn.shared.authoring.post.addTableRow
import media.respawn.shared.authoring.post.deleteTableColumn
import media.respawn.shared.authoring.post.deleteTableRow
import media.respawn.shared.authoring.post.enclosingCell
import media.respawn.shared.authoring.post.mergeTableCells
import media.respawn.shared.authoring.post.setCellColor
import media.respawn.shared.authoring.post.splitTableCell
import media.respawn.shared.authoring.post.toggleHeaderCell
import media.respawn.shared.authoring.post.toggleHeaderColumn
import media.respawn.shared.authoring.post.toggleHeaderRow

/** Resolve every cell's `(row, column)`, accounting for rowspans. */
fun gridOf(table: EditorBlock.Table): List<GridCell> {
    // Which grid columns are already claimed in each row, including by earlier rows' rowspans.
    val occupied = mutableMapOf<Int, MutableSet<Int>>()
    val grid = mutableListOf<GridCell>()
    table.rows.forEachIndexed { r, row ->
        var col = 0
        row.cells.forEach { cell ->
            val taken = occupied.getOrPut(r) { mutableSetOf() }
            // Skips columns claimed by rowspans from rows above. For example, if row 0 is [A
            // rowspan 2][B] and row 1 is [C], then C lands in column 1, not 0.
            while (col in taken) col++
            for (rr in r until r + cell.rowspan) {
                val span = occupied.getOrPut(rr) { mutableSetOf() }
                // Claims the cell's columns in every row it covers, so later cells in those rows
                // step past it.
                for (cc in col until col + cell.colspan) span.add(cc)
            }
            grid.add(GridCell(cell, r, col))
            col += cell.colspan
        }
    }
    return grid
}

@Composable
fun TableBlockEditor(block: EditorBlock.Table, context: PostBlockContext) {
    // The grid is rebuilt only when a different block instance arrives.
    val grid = remember(block) { gridOf(block) }
    val focused = context.body.focused
    // The grid cell holding the caret, which the table tools act on.
    val selected =
        focused
            ?.takeIf { context.document.block(it) != null }
            ?.let { context.document.enclosingCell(it) }
            ?.let { id -> grid.firstOrNull { it.cell.id == id }?.cell }

    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // The grid scrolls sideways when it runs wider than the viewport.
        Box(modifier = Modifier.horizontalScroll(rememberScrollState())) {
            TableGrid(grid, context)
        }
        // The tools are hidden in read-only mode, even when a cell holds the caret.
        if (selected != null && !context.readOnly) TableTools(selected, context)
    }
}

/** Width of a column with no recorded width. */
private val DEFAULT_COLUMN = 120.dp

/** Narrowest a recorded column width is clamped to. */
private val MIN_COLUMN = 48.dp

/** Horizontal and vertical padding inside a cell. */
private val CELL_PADDING_H = 10.dp
private val CELL_PADDING_V = 6.dp

/** Side of a drawn swatch, and the touch target it sits in. */
private val SWATCH = 32.dp
private val SWATCH_TARGET = 48.dp

/**
 * A grid laid out on the widths recorded for its columns. Columns with no recorded width each
 * get [DEFAULT_COLUMN].
 */
@Composable
private fun TableGrid(grid: List<GridCell>, context: PostBlockContext) {
    val shape = MaterialTheme.shapes.medium
    // Requires a non-empty grid; maxOf throws on an empty list.
    val cols = grid.maxOf { it.column + it.cell.colspan }
    val rows = grid.maxOf { it.row + it.cell.rowspan }

    // The first width recorded for each column, clamped to MIN_COLUMN; DEFAULT_COLUMN otherwise.
    val recorded = remember(grid) {
        val byColumn = arrayOfNulls<Int>(cols)
        grid.forEach { spanned ->
            spanned.cell.columnWidths?.forEachIndexed { i, width ->
                val column = spanned.column + i
                // Widths are laid out from the cell's own starting column. The first cell in grid
                // order, which is row-major, wins for each column. For example, a cell at column 1
                // with widths [100, 80] fills columns 1 and 2 unless an earlier cell already did.
                if (byColumn[column] == null) byColumn[column] = width
            }
        }
        // A recorded 30 becomes 48.dp. A column nobody recorded gets 120.dp.
        List(cols) { column -> byColumn[column]?.dp?.coerceAtLeast(MIN_COLUMN) ?: DEFAULT_COLUMN }
    }

    // Measure and place every cell on the recorded column widths; declared columns are the
    // widest any one row needs.
    val measurePolicy = remember(recorded, cols, grid, rows) {
        MeasurePolicy { measurables, constraints ->
            val widths = recorded.map { it.roundToPx() }
            val xs = IntArray(cols + 1)
            // Prefix sums of the column widths in pixels. For example, 120.dp and 48.dp at density
            // 2 give xs = [0, 240, 336].
            widths.forEachIndexed { i, wPx -> xs[i + 1] = xs[i] + wPx }

            // Measure every cell at its own span width to learn its natural height, then rows
            // take the tallest single-row cell; a tall rowspan cell only stretches its last row
            // (by the shortfall), so a short `[a rowspan2][b rowspan2]` pair doesn't balloon both.
            val cellWidth = grid.map { xs[it.column + it.cell.colspan] - xs[it.column] }
            // Each measurable is read at the same index as grid, which holds because the Layout
            // content emits exactly one Column per grid entry, in grid order. Reordering either
            // one misplaces cells.
            val naturalHeight = measurables.mapIndexed { i, m -> m.maxIntrinsicHeight(cellWidth[i]) }
            val rowHeight = IntArray(rows)
            grid.forEachIndexed { i, g ->
                if (g.cell.rowspan == 1) rowHeight[g.row] = maxOf(rowHeight[g.row], naturalHeight[i])
            }
            grid.forEachIndexed { i, g ->
                if (g.cell.rowspan > 1) {
                    val last = g.row + g.cell.rowspan - 1
                    // Sums the heights the spanned rows already have. For example, a rowspan-2
                    // cell with a natural height of 100 over rows of 30 and 40 needs 30 more, so
                    // the last row becomes 70. Cells are handled in grid order, so a later rowspan
                    // cell sees what earlier ones added.
                    val above = (g.row..last).sumOf { rowHeight[it] }
                    val need = naturalHeight[i] - above
                    if (need > 0) rowHeight[last] += need
                }
            }
            val ys = IntArray(rows + 1)
            for (r in 0 until rows) ys[r + 1] = ys[r] + rowHeight[r]

            val placeables = measurables.mapIndexed { i, m ->
                val g = grid[i]
                // Fixed constraints make every cell fill its whole slot, so its fill and border
                // cover every row it spans.
                m.measure(Constraints.fixed(cellWidth[i], ys[g.row + g.cell.rowspan] - ys[g.row]))
            }
            // The size comes from column widths and row heights alone. Incoming constraints are
            // not consulted, and the horizontal scroll parent supplies an unbounded width.
            layout(xs.last(), ys.last()) {
                placeables.forEachIndexed { i, p -> p.place(xs[grid[i].column], ys[grid[i].row]) }
            }
        }
    }

    Layout(
        modifier = Modifier.clip(shape).border(1.dp, RespawnTheme.colors.dividerStrong, shape),
        measurePolicy = measurePolicy,
        content = {
            grid.forEach { spanned ->
                val fill = cellFill(spanned.cell, context.cache)
                val ink = when {
                    // Pick the ink the fill needs rather than deferring to the enclosing surface.
                    fill == null -> Color.Unspecified
                    // A luminance below 0.5 counts as a dark fill and gets the light ink.
                    fill.luminance() < DARK_LUMINANCE -> OnDarkCell
                    else -> OnLightCell
                }
                // An explicit fill takes precedence over header shading.
                Column(
                    modifier = Modifier
                        .background(
                            fill
                                ?: if (spanned.cell.header) RespawnTheme.colors.subtle else Color.Transparent,
                        )
                        .border(width = 0.5.dp, color = RespawnTheme.colors.dividerStrong)
                        .padding(horizontal = CELL_PADDING_H, vertical = CELL_PADDING_V),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Give every block inside a cell the cell's own weight plus the ink its
                    // fill needs, so a paragraph reads the same as cell text.
                    CompositionLocalProvider(
                        LocalCellText provides TextStyle(
                            color = ink,
                            fontWeight = if (spanned.cell.header) FontWeight.SemiBold else null,
                        ),
                    ) {
                        spanned.cell.blocks.forEach { cellBlock ->
                            context.cellBlock(cellBlock, context)
                        }
                    }
                }
            }
        },
    )
}

/**
 * The colour a cell is drawn on, or `null` for a cell that is not filled. The stored value is
 * resolved through the cache's cell colours first; otherwise it is kept only if it is one of the
 * [CellColor] values.
 */
private fun cellFill(cell: TableCell, cache: BodyDisplayCache): Color? {
    val stored = cell.backgroundColor ?: return null
    // The cache's mapping is tried first. A raw stored value is kept only if it equals some
    // CellColor value, and anything else draws no fill.
    val css = cache.cellColors[stored]
        ?: stored.takeIf { name -> CellColor.entries.any { it.value == name } }
    return css?.let { parseCssColor(it) }
}

/**
 * Structural controls for the cell holding the caret.
 */
@Composable
private fun TableTools(cell: TableCell, context: PostBlockContext) {
    val cellId = cell.id
    val document = context.document

    var colourOpen by rememberSaveable { mutableStateOf(false) }

    // Set when the last structural edit was refused.
    var atLimit by rememberSaveable { mutableStateOf(false) }

    // Run one structural edit and record whether it was refused.
    val apply: (((EditorDocument, NodeIds) -> DocumentEdit?) -> Unit) =
        remember(context) { { edit -> atLimit = !context.body.edit(edit) } }

    // The tools wrap onto further lines when they run wider than the editor.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        ToolButton(
            stringResource(R.string.editor_blocks_table_add_row),
            onClick = { apply { d, ids -> d.addTableRow(cellId, after = true, ids) } },
            modifier = Modifier.testTag(TABLE_ADD_ROW_TAG),
            leadingIcon = RespawnIcons.plus,
        )
        ToolButton(
            stringResource(R.string.editor_blocks_table_add_column),
            onClick = { apply { d, ids -> d.addTableColumn(cellId, after = true, ids) } },
            modifier = Modifier.testTag(TABLE_ADD_COLUMN_TAG),
            leadingIcon = RespawnIcons.plus,
        )
        ToolButton(
            stringResource(R.string.editor_blocks_table_header),
            onClick = { apply { d, _ -> d.toggleHeaderRow(cellId) } },
            modifier = Modifier.testTag(TABLE_HEADER_TAG),
        )
        ToolButton(
            stringResource(R.string.editor_blocks_table_header_column),
            onClick = { apply { d, _ -> d.toggleHeaderColumn(cellId) } },
            modifier = Modifier.testTag(TABLE_HEADER_COLUMN_TAG),
        )
        // Toggles the header flag of this cell alone.
        ToolButton(
            stringResource(R.string.editor_blocks_table_header_cell),
            onClick = { apply { d, _ -> d.toggleHeaderCell(cellId) } },
            modifier = Modifier.testTag(TABLE_HEADER_CELL_TAG),
        )

        // A merge button is enabled only when that merge would apply.
        MergeDirection.entries.forEach { direction ->
            ToolButton(
                stringResource(direction.label),
                onClick = { apply { d, _ -> d.mergeTableCells(cellId, direction) } },
                modifier = Modifier.testTag(direction.tag),
                enabled = document.mergeTableCells(cellId, direction) != null,
            )
        }

        // Only a cell spanning more than one row or column has anything to split.
        ToolButton(
            stringResource(R.string.editor_blocks_table_split),
            onClick = { apply { d, ids -> d.splitTableCell(cellId, ids) } },
            modifier = Modifier.testTag(TABLE_SPLIT_TAG),
            enabled = cell.colspan > 1 || cell.rowspan > 1,
        )

        RespawnFilterChip(
            label = stringResource(R.string.editor_blocks_table_fill),
            selected = colourOpen,
            onSelectedChange = { colourOpen = it },
            modifier = Modifier.testTag(TABLE_FILL_TAG),
        )

        ToolButton(
            stringResource(R.string.editor_blocks_table_delete_row),
            onClick = { apply { d, ids -> d.deleteTableRow(cellId, ids) } },
            modifier = Modifier.testTag(TABLE_DELETE_ROW_TAG),
            leadingIcon = RespawnIcons.trash,
        )
        ToolButton(
            stringResource(R.string.editor_blocks_table_delete_column),
            onClick = { apply { d, ids -> d.deleteTableColumn(cellId, ids) } },
            modifier = Modifier.testTag(TABLE_DELETE_COLUMN_TAG),
            leadingIcon = RespawnIcons.trash,
        )
    }

    if (atLimit) {
        Text(
            text = stringResource(R.string.editor_blocks_table_limit),
            style = MaterialTheme.typography.bodySmall,
            color = RespawnTheme.colors.danger,
        )
    }

    if (colourOpen) {
        // A null backgroundColor matches any entry whose value is null. A value known only through
        // the cache selects nothing.
        val applied = CellColor.entries.firstOrNull { it.value == cell.backgroundColor }
        Swatches(
            selected = applied,
            onSelect = { colour -> apply { d, _ -> d.setCellColor(cellId, colour) } },
        )
    }
}

/**
 * One swatch per [CellColor], as a radio group; the selected one also shows a check mark.
 * Each drawn circle sits in its own larger touch target.
 */
@Composable
private fun Swatches(selected: CellColor?, onSelect: (CellColor) -> Unit) {
    val colors = RespawnTheme.colors
    // selectableGroup plus Role.RadioButton exposes the swatches to accessibility as one radio
    // group.
    FlowRow(modifier = Modifier.selectableGroup()) {
        CellColor.entries.forEach { colour ->
            val label = colourName(colour)
            val chosen = colour == selected
            // An entry with no value is drawn in the card colour.
            val fill = colour.value?.let { parseCssColor(it) } ?: colors.card
            Box(
                modifier =
                    Modifier
                        .size(SWATCH_TARGET)
                        .selectable(
                            selected = chosen,
                            interactionSource = null,
                            // Unbounded ripple sized to the touch target.
                            indication = ripple(bounded = false, radius = SWATCH_TARGET / 2),
                            role = Role.RadioButton,
                            onClick = { onSelect(colour) },
                        ).semantics { contentDescription = label }
                        .testTag(tableSwatchTag(colour)),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(SWATCH)
                            .clip(CircleShape)
                            .background(fill)
                            .border(
                                width = if (chosen) 2.dp else 1.dp,
                                color = if (chosen) colors.primary else colors.dividerStrong,
                                shape = CircleShape,
                            ),
                )
                if (chosen) {
                    // The check mark is always white, whatever the fill under it.
                    Icon(RespawnIcons.check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
                } else if (colour === CellColor.NONE) {
                    // Marks the "no fill" swatch.
                    Icon(RespawnIcons.close, contentDescription = null, modifier = Modifier.size(16.dp), tint = colors.textMuted)
                }
            }
        }
    }
}

/** String resource labelling a merge direction. */
private val MergeDirection.label: Int
  get() = when (this) {
    MergeDirection.RIGHT -> R.string.editor_blocks_table_merge_right
    MergeDirection.DOWN -> R.string.editor_blocks_table_merge_down
}

private val MergeDirection.tag: String
  get() = when (this) {
    MergeDirection.RIGHT -> TABLE_MERGE_RIGHT_TAG
    MergeDirection.DOWN -> TABLE_MERGE_DOWN_TAG
}

@Composable
private fun colourName(colour: CellColor): String =
    stringResource(
        when (colour) {
            CellColor.NONE -> R.string.editor_blocks_color_none
            CellColor.GRAY -> R.string.editor_blocks_color_gray
            CellColor.BLUE -> R.string.editor_blocks_color_blue
            CellColor.INDIGO -> R.string.editor_blocks_color_indigo
            CellColor.PURPLE -> R.string.editor_blocks_color_purple
            CellColor.GREEN -> R.string.editor_blocks_color_green
            CellColor.AMBER -> R.string.editor_blocks_color_amber
            CellColor.RED -> R.string.editor_blocks_color_red
            CellColor.CYAN -> R.string.editor_blocks_color_cyan
        },
    )

/** Text colour on dark and on light cell fills, picked by luminance. */
private const val DARK_LUMINANCE = 0.5f
/**
 * The inks are fixed colours rather than theme colours because the fills they sit on come from
 * fixed CSS values.
 */
private val OnDarkCell = Color(0xFFF3F4F6)
private val OnLightCell = Color(0xFF0E0D12)

/** Text style for blocks composed inside a cell: the ink its fill needs and, for header cells, the weight. */
val LocalCellText = staticCompositionLocalOf { TextStyle() }

/** Test tags of the table tools. */
const val TABLE_HEADER_CELL_TAG = "table-header-cell"
const val TABLE_HEADER_TAG = "table-header"
const val TABLE_HEADER_COLUMN_TAG = "table-header-column"
const val TABLE_FILL_TAG = "table-fill"
const val TABLE_ADD_ROW_TAG = "table-add-row"
const val TABLE_ADD_COLUMN_TAG = "table-add-column"
const val TABLE_DELETE_ROW_TAG = "table-delete-row"
const val TABLE_DELETE_COLUMN_TAG = "table-delete-column"
const val TABLE_MERGE_RIGHT_TAG = "table-merge-right"
const val TABLE_MERGE_DOWN_TAG = "table-merge-down"
const val TABLE_SPLIT_TAG = "table-split"
/**
 * For example, GRAY gives "table-swatch-gray".
 */
fun tableSwatchTag(color: CellColor): String = "table-swatch-${color.name.lowercase()}"

@Composable
private fun ToolButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
) {
    RespawnButton(
        text = label,
        onClick = onClick,
        modifier = modifier,
        variant = ButtonVariant.Outlined,
        size = ButtonSize.Small,
        leadingIcon = leadingIcon,
        enabled = enabled,
    )
}
