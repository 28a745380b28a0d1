package unnamed;

public final class Preconditions {
    public static void checkArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void unreachable() {
        throw new IllegalStateException("Unreachable");
    }
}
