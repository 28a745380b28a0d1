/*
 * Hands the activity's back-invocation dispatcher to the router when the watched lifecycle reports
 * ON_CREATE, and ignores every other event. The router and activity are fixed at construction, so
 * the router gets the dispatcher only once the activity has been created.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackDispatcherObserver implements LifecycleWatcher {

   public final BackPressRouter router;
   public final BaseActivity activity;

   public BackDispatcherObserver(BackPressRouter router, BaseActivity activity) {
      this.router = router;
      this.activity = activity;
   }

   @Override
   public final void onStateChanged(LifecycleSource lifecycleOwner, LifecycleEvent event) {
      if (event == LifecycleEvent.ON_CREATE) {
         OnBackInvokedDispatcher onBackInvokedDispatcher = this.activity.getOnBackInvokedDispatcher();
         this.router.setInvokedDispatcher(onBackInvokedDispatcher);
      }
   }
}
