package unnamed;

public interface LifecycleWatcher {
    void onStateChanged(LifecycleSource source, LifecyclePhase event);
}
