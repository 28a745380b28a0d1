package unnamed;

/** A text foreground: a solid colour or a brush, with its alpha. */
public interface ForegroundStyle {
    float alpha();

    long color();

    ForegroundBrush brush();
}
