package unnamed;

/** Something with a lifecycle (a LifecycleOwner). */
public interface LifecycleSource {
}
