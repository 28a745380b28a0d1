package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The app's activity base: result launchers, a coroutine scope that ends with the activity and
 * whether it is started.
 */
public class BaseActivity extends Activity implements LifecycleSource {
    private final ArrayList<ResultLauncher> launchers = new ArrayList<>();

    /** This activity's lifecycle events for the watchers registered with it. */
    public final LifecycleDispatcher dispatcher = new LifecycleDispatcher(this);

    public final CoroutineScope lifecycleScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));

    /** True between onStart and onStop. */
    public final MutableStateFlow<Boolean> started = StateFlowKt.MutableStateFlow(false);

    private final BackPressRouter backDispatcher = new BackPressRouter();

    public final BackPressRouter getBackDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch()) {
            super.onBackPressed();
        }
    }

    /** Launchers are registered before onCreate; each gets the next request code. */
    public final ResultLauncher registerResult(ResultCallback callback, ResultContract contract) {
        ResultLauncher launcher = new ResultLauncher(this, launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 0 && requestCode < launchers.size()) {
            launchers.get(requestCode).deliver(new ActivityResultData(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= 0 && requestCode < launchers.size()) {
            launchers.get(requestCode).deliverPermissions(permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher.dispatch(LifecycleEvent.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatcher.dispatch(LifecycleEvent.ON_START);
        started.setValue(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatcher.dispatch(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        dispatcher.dispatch(LifecycleEvent.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        dispatcher.dispatch(LifecycleEvent.ON_STOP);
        started.setValue(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dispatcher.dispatch(LifecycleEvent.ON_DESTROY);
        CoroutineScopeKt.cancel(lifecycleScope, null);
        super.onDestroy();
    }
}
