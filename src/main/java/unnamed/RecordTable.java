package unnamed;

/** Records of five ints each; slot 3 of a record holds the step to the next one. */
public class RecordTable {
    public int[] data;
    public int modCount;
    public boolean frozen;

    public RecordTable(int[] data) {
        this.data = data;
    }
}
