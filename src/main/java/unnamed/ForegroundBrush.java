package unnamed;

/** The brush of a text foreground. */
public interface ForegroundBrush extends BrushValue {
}
