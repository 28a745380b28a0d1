package unnamed;

public interface BinaryCallback {
    Object invoke(Object first, Object second);
}
