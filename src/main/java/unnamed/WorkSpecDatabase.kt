/*
 * Thin wrappers over the platform SQLiteDatabase and SQLiteStatement. Migration code uses them to
 * run SQL, compile statements and bind values by 1-based index.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import android.database.sqlite.SQLiteStatement

/** The database handle a WorkSpec migration runs on. */
class SqlDatabase(@JvmField val db: SQLiteDatabase) {
    fun execSQL(sql: String) = db.execSQL(sql)

    fun compileStatement(sql: String) = BoundProgram(db.compileStatement(sql))

    companion object {
        // Indexed by SQLiteDatabase's CONFLICT constants; e.g. CONFLICT_REPLACE, 5, gives " OR
        // REPLACE " to follow INSERT or UPDATE.
        @JvmField
        val CONFLICT_VALUES = arrayOf("", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE ")
    }
}

class BoundProgram(@JvmField val statement: SQLiteStatement) {
    @JvmField
    val program: SQLiteProgram = statement

    fun bindNull(index: Int) = statement.bindNull(index)

    fun bindDouble(index: Int, value: Double) = statement.bindDouble(index, value)

    fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)
}
