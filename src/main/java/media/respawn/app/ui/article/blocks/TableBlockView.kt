package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.api.models.TableCell

private val MIN_COLUMN = 64.dp
private val MAX_COLUMN = 260.dp
private val READABLE_COLUMN = 96.dp

private val CELL_PADDING_H = 12.dp
private val CELL_PADDING_V = 8.dp

/** Cell text for colored cells is always near-white or near-black, whichever clears contrast. */
private val OnDarkCell = Color(0xFFF3F4F6)
private val OnLightCell = Color(0xFF0E0D12)

/*
 * Tables render as a data grid: all cells share the same column boundaries, so a column
 * lines up down every row.
 */

internal fun tableGridOf(table: TableBlock): TableGrid {
    // Maps each row to the columns already reserved in it by row spans from rows above, so later
    // cells in that row skip past them.
    val occupied = mutableMapOf<Int, MutableSet<Int>>()
    val cells = mutableListOf<PlacedCell>()
    var rowIndex = 0
    for (row in table.rows) {
        var column = 0
        for (cell in row.cells) {
            val taken = occupied.getOrPut(rowIndex) { mutableSetOf() }
            // For example, a cell with rowspan 2 in column 0 reserves column 0 of the next row, so
            // that row's first cell lands in column 1.
            while (column in taken) column++
            val rowSpan = cell.rowspan.coerceAtLeast(1)
            val colSpan = cell.colspan.coerceAtLeast(1)
            for (r in rowIndex until rowIndex + rowSpan) {
                val reserved = occupied.getOrPut(r) { mutableSetOf() }
                for (c in column until column + colSpan) reserved += c
            }
            cells += PlacedCell(cell, rowIndex, column, rowSpan, colSpan)
            column += colSpan
        }
        rowIndex++
    }

    // Row spans can reach past the last declared row, and the grid grows to hold them.
    val rows = maxOf(table.rows.size, cells.maxOfOrNull { it.row + it.rowSpan } ?: 0)
    val columns = cells.maxOfOrNull { it.column + it.columnSpan } ?: 0
    return TableGrid(rows, columns, cells)
}

@Composable
fun TableView(table: TableBlock, topLevel: Boolean) {
    val grid = remember(table) { tableGridOf(table) }
    // No cells means no columns, and nothing is drawn, not even the scroll hint.
    if (grid.columns == 0) return

    val gutter = if (topLevel) RespawnSpacing.gutter else 0.dp
    val colors = RespawnTheme.colors
    val scroll = rememberScrollState()

    Column {
        BoxWithConstraints {
            // The gutter padding sits inside the scrolling box, so both sides come off the width
            // the columns may fill.
            val fillWidth = maxWidth - gutter * 2

            // The grid scrolls horizontally when its columns are wider than the box.
            Box(
                Modifier.horizontalScroll(scroll).padding(horizontal = gutter),
            ) {
                TableGridLayout(grid, fillWidth)
            }

            // While the table can scroll, its right edge fades into the background.
            if (scroll.maxValue > 0) {
                // matchParentSize sizes the fade to the scrolling box without changing how that
                // box is measured.
                Box(Modifier.matchParentSize()) {
                    val bg = colors.background
                    Box(
                        Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .width(28.dp)
                            .drawBehind {
                                drawRect(
                                    Brush.horizontalGradient(
                                        listOf(bg.copy(alpha = 0f), bg),
                                    ),
                                )
                            },
                    )
                }
            }
        }

        if (scroll.maxValue > 0) {
            Row(
                Modifier.padding(start = gutter, top = RespawnSpacing.s2, end = gutter),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(
                    RespawnIcons.arrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.textMuted,
                )
                Text(
                    stringResource(R.string.article_table_scrolls),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp),
                    color = colors.textMuted,
                )
            }
        }
    }
}

/**
 * Stretches or compresses [widths] in place toward [target]. Compression never takes a
 * column below [readable], or below its own width if that is smaller.
 */
internal fun fitColumns(widths: IntArray, target: Int, readable: Int) {
    val total = widths.sum()
    // A zero total returns early, which also keeps the divisions below from dividing by zero.
    if (total == target || total == 0) return

    if (total < target) {
        // Distribute the slack by share, and let the last column take the rounding, so
        // the columns land exactly flush with the card edge.
        val slack = target - total
        var remaining = slack
        for (i in widths.indices) {
            // Each share is rounded down, so the last column takes what is left. For example,
            // [100, 300] toward 600 adds 50 and 150, giving [150, 450].
            val add = if (i == widths.lastIndex) remaining else widths[i] * slack / total
            widths[i] += add
            remaining -= add
        }
    } else {
        // Too wide: scale down, but never below the readable width; whatever still
        // does not fit scrolls.
        for (i in widths.indices) {
            // The product goes through Long so that a wide column times a large target cannot
            // overflow Int.
            val scaled = (widths[i].toLong() * target / total).toInt()
            // For example, [50, 550] toward 300 scales to [25, 275]. Column 0 stays at 50 because
            // it was already below readable, so the total is 325 and the grid scrolls.
            widths[i] = maxOf(minOf(widths[i], readable), scaled)
        }
    }
}

@Composable
private fun TableGridLayout(grid: TableGrid, fillWidth: Dp) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    val line = 1.dp
    val prose = proseText().copy(fontSize = 14.sp, lineHeight = 1.45.em)

    SubcomposeLayout(
        modifier = Modifier
            .clip(shape)
            .border(line, colors.dividerStrong, shape),
    ) { constraints ->
        val minColumnPx = MIN_COLUMN.roundToPx()
        val maxColumnPx = MAX_COLUMN.roundToPx()
        val linePx = line.roundToPx()

        // Probe: the width each cell's content wants, capped at MAX_COLUMN per
        // spanned column.
        val probes = grid.cells.mapIndexed { i, placed ->
            subcompose("probe" to i) {
                    CellContent(placed.cell, prose)
                }
                .first()
                .measure(Constraints(maxWidth = maxColumnPx * (placed.columnSpan)))
                .width
        }

        // Single-column cells size their column: the cell's colwidth hint if it has a
        // positive one, else the probe, capped at MAX_COLUMN.
        val widths = IntArray(grid.columns) { minColumnPx }
        for ((i, placed) in grid.cells.withIndex()) {
            if (placed.columnSpan != 1) continue
            // Only the first colwidth entry is used, and zero or negative hints are ignored. A
            // hint narrower than the probe makes the content wrap.
            val hint = placed.cell.colwidth?.firstOrNull()?.takeIf { it > 0 }?.dp?.roundToPx()
            widths[placed.column] = maxOf(
                widths[placed.column],
                minOf(hint ?: probes[i], maxColumnPx),
            )
        }

        // Spans are handled after single-column cells, so they only widen columns whose single
        // cells left them too narrow.
        for ((i, placed) in grid.cells.withIndex()) {
            if (placed.columnSpan == 1) continue
            val range = placed.column until placed.column + placed.columnSpan
            val wanted = probes[i] - range.sumOf { widths[it] }
            if (wanted <= 0) continue
            // A spanning cell wider than its columns shares the difference among them;
            // the +1 keeps a division that leaves a remainder from coming up a pixel short.
            for (col in range) widths[col] += wanted / placed.columnSpan + 1
        }

        // Fitting runs after the span pass so the stretch or compression sees the widths that
        // spans need.
        fitColumns(widths, fillWidth.roundToPx(), READABLE_COLUMN.roundToPx())

        // These are prefix sums with one extra entry, so colStart[c + span] - colStart[c] is the
        // width of a span.
        val colStart = IntArray(grid.columns + 1)
        for (c in 0 until grid.columns) colStart[c + 1] = colStart[c] + widths[c]

        val content = ArrayList<Placeable>(grid.cells.size)
        for ((i, placed) in grid.cells.withIndex()) {
            val cellWidth = colStart[placed.column + placed.columnSpan] - colStart[placed.column]
            content += subcompose("cell" to i) { CellContent(placed.cell, prose) }
                .first()
                .measure(Constraints.fixedWidth(cellWidth))
        }

        // Rows take the height of their tallest single-row cell; a cell spanning rows
        // that is still taller adds the difference to its last row.
        val rows = IntArray(grid.rows)
        // Single-row cells set row heights first; row-spanning cells then only add whatever those
        // rows still lack.
        for ((i, placed) in grid.cells.withIndex()) {
            if (placed.rowSpan == 1) {
                rows[placed.row] = maxOf(rows[placed.row], content[i].height)
            }
        }
        for ((i, placed) in grid.cells.withIndex()) {
            if (placed.rowSpan == 1) continue
            // Clamped to the grid's last row.
            val last = minOf(placed.row + placed.rowSpan, grid.rows) - 1
            val missing = content[i].height - (placed.row..last).sumOf { rows[it] }
            if (missing > 0) rows[last] += missing
        }
        val rowStart = IntArray(grid.rows + 1)
        for (r in 0 until grid.rows) rowStart[r + 1] = rowStart[r] + rows[r]

        val tableWidth = colStart.last()
        val tableHeight = rowStart.last()

        // Backgrounds are a separate layer under the content, sized to the whole cell
        // including its row and column spans.
        val paintCells = ArrayList<Placeable>(grid.cells.size)
        // Each background is measured to the full spanned cell, so its dividers reach the cell's
        // far edges.
        for ((i, placed) in grid.cells.withIndex()) {
            val cellWidth = colStart[placed.column + placed.columnSpan] - colStart[placed.column]
            val cellHeight = rowStart[minOf(placed.row + placed.rowSpan, grid.rows)] - rowStart[placed.row]
            paintCells += subcompose("background" to i) {
                CellBackground(
                    placed.cell,
                    drawEnd = placed.column + placed.columnSpan < grid.columns,
                    drawBottom = placed.row + placed.rowSpan < grid.rows,
                    line = linePx,
                )
            }.first().measure(Constraints.fixed(cellWidth, cellHeight))
        }

        // Floored at the incoming minimum width.
        layout(maxOf(tableWidth, constraints.minWidth), tableHeight) {
            // The background is placed before the content, so the content draws on top of it.
            for ((i, placed) in grid.cells.withIndex()) {
                paintCells[i].place(colStart[placed.column], rowStart[placed.row])
                content[i].place(colStart[placed.column], rowStart[placed.row])
            }
        }
    }
}

@Composable
private fun CellBackground(cell: TableCell, drawEnd: Boolean, drawBottom: Boolean, line: Int) {
    val colors = RespawnTheme.colors
    // An explicit cell color overrides the header shading.
    val fill = cellColor(cell) ?: if (cell.header) colors.subtle else Color.Transparent
    val rule = colors.dividerStrong

    Box(
        Modifier
            .background(fill)
            .drawBehind {
                // Both dividers are drawn inside the cell's bounds, along its right and bottom
                // edges.
                val stroke = line.toFloat()
                if (drawEnd) {
                    drawRect(
                        rule,
                        topLeft = Offset(size.width - stroke, 0f),
                        size = Size(stroke, size.height),
                    )
                }
                if (drawBottom) {
                    drawRect(
                        rule,
                        topLeft = Offset(0f, size.height - stroke),
                        size = Size(size.width, stroke),
                    )
                }
            },
    )
}

/**
 * Renders a cell's blocks, with a foreground that contrasts with the cell's own
 * background color, if it has one.
 */
@Composable
private fun CellContent(cell: TableCell, style: TextStyle) {
    val tint = cellColor(cell)
    val color = when {
        tint == null -> style.color
        // Pick a foreground that contrasts with the cell's fill.
        tint.luminance() < 0.5f -> OnDarkCell
        else -> OnLightCell
    }

    Box(Modifier.padding(horizontal = CELL_PADDING_H, vertical = CELL_PADDING_V)) {
        BlockFlow(
            cell.blocks,
            style.copy(color = color, fontWeight = if (cell.header) FontWeight.W600 else style.fontWeight),
        )
    }
}

private fun cellColor(cell: TableCell): Color? = cell.safeBackgroundColor?.let(::parseCssColor)
