package unnamed;

/** One record of a table, seen at the table's version. */
public final class RecordCursor {
    public final RecordTable table;
    public final int group;
    public final int version;

    public RecordCursor(RecordTable table, int group, int version) {
        this.table = table;
        this.group = group;
        this.version = version;
    }
}
