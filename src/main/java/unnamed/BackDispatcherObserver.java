package unnamed;

import android.window.OnBackInvokedDispatcher;

/**
 * Only on ON_CREATE does it hand the activity's OnBackInvokedDispatcher to the router. All other
 * lifecycle events are ignored.
 */
public final class BackDispatcherObserver implements LifecycleWatcher {

   public final BackPressRouter $startedDispatcher;
   public final BaseActivity $this_onBackPressed;

   public BackDispatcherObserver(BackPressRouter timerTask, BaseActivity baseActivity) {
      this.$startedDispatcher = timerTask;
      this.$this_onBackPressed = baseActivity;
   }

   @Override
   public final void onStateChanged(LifecycleSource lifecycleOwner, LifecyclePhase event) {
      if (event == LifecyclePhase.ON_CREATE) {
         OnBackInvokedDispatcher onBackInvokedDispatcher = this.$this_onBackPressed.getOnBackInvokedDispatcher();
         this.$startedDispatcher.setInvokedDispatcher(onBackInvokedDispatcher);
      }
   }
}
