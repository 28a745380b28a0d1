/*
 * Converts a mute-change value to a TimeValue. Boolean.FALSE yields a value built from EMPTY, and
 * any other input is cast to Integer and passed through CallStateMapper.toMillis.
 */
package unnamed;

public final class ToLongConverter implements MuteChangeListener {
    public static final ToLongConverter INSTANCE = new ToLongConverter();

    @Override
    public final Object convert(Object obj) {
        if (ObjectUtil.equal(obj, Boolean.FALSE)) {
            return new TimeValue(TimeValue.EMPTY);
        }
        return new TimeValue(CallStateMapper.toMillis((Integer) obj));
    }
}
