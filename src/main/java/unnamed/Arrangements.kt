package unnamed

// PolicyKind's library interfaces (equality policy, arrangement, foreground style) and their helpers.
// EquivalencePolicy and WorkSpecMigration are markers: PolicyKind's isEqual and migrateWorkSpecs do not override.
interface EquivalencePolicy

interface WorkSpecMigration

interface OwnerHandle

interface LayoutDensity

enum class LayoutDir { Ltr, Rtl }

interface HorizontalArranger {
    fun spacing(): Float
    fun arrangeHorizontally(density: LayoutDensity, totalSize: Int, sizes: IntArray, layoutDirection: LayoutDir, outPositions: IntArray)
}

interface VerticalArranger {
    fun spacing(): Float
    fun arrangeVertically(totalSize: Int, density: LayoutDensity, sizes: IntArray, outPositions: IntArray)
}

object ColorDefaults {
    /** Color.Unspecified in its packed form. */
    const val unspecified = 16L
}

object ArrangementMath {
    @JvmStatic
    fun placeCenter(totalSize: Int, sizes: IntArray, out: IntArray, reverse: Boolean) {
        var current = (totalSize - sizes.sum()).toFloat() / 2
        for (i in order(sizes, reverse)) {
            out[i] = Math.round(current)
            current += sizes[i].toFloat()
        }
    }

    @JvmStatic
    fun placeSpaceEvenly(totalSize: Int, sizes: IntArray, out: IntArray, reverse: Boolean) {
        val gap = (totalSize - sizes.sum()).toFloat() / (sizes.size + 1)
        var current = gap
        for (i in order(sizes, reverse)) {
            out[i] = Math.round(current)
            current += sizes[i].toFloat() + gap
        }
    }

    private fun order(sizes: IntArray, reverse: Boolean) = if (reverse) sizes.indices.reversed() else sizes.indices
}

class ObjectBuffer(size: Int)

class ScratchState

class ReservedHelper
