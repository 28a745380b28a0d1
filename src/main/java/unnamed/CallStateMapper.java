package unnamed;

public final class CallStateMapper {
    public static String identityHex(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    public static long toMillis(Integer millis) {
        return millis.longValue();
    }
}
