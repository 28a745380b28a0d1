package unnamed;

public final class DefaultsHolder {
    public static final DefaultConfig DEFAULT = new DefaultConfig();
}
