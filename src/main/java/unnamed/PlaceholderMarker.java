package unnamed;

/** Holds room in the text for an inline placeholder; this app places no content there. */
public final class PlaceholderMarker {
    public void commit() {
    }
}
