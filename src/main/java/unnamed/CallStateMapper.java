package unnamed;

public final class CallStateMapper {
    public static final VectorValue negativeInfinity1d = new OneDimVector(Float.NEGATIVE_INFINITY);
    public static final VectorValue negativeInfinity2d = new TwoDimVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final VectorValue negativeInfinity3d = new ThreeDimVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final VectorValue negativeInfinity4d = new FourDimVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final VectorValue positiveInfinity1d = new OneDimVector(Float.POSITIVE_INFINITY);
    public static final VectorValue positiveInfinity2d = new TwoDimVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final VectorValue positiveInfinity3d = new ThreeDimVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final VectorValue positiveInfinity4d = new FourDimVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

    public static String identityHex(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    public static long toMillis(Integer millis) {
        return millis.longValue();
    }
}
