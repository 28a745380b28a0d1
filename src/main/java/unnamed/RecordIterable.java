package unnamed;

/** Marks a read-only view. */
public interface RecordIterable {
}
