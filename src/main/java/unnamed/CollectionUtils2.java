package unnamed;

public final class CollectionUtils2 {

    public static float coerceIn(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }
}
