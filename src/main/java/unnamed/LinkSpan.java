package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Only stores its link; the span itself never reads it.
 */
public final class LinkSpan extends ClickableSpan {

   public final LinkTarget link;

   public LinkSpan(LinkTarget link) {
      this.link = link;
   }

   @Override
   public final void onClick(View view) {
      // The span takes no action on click.
   }
}
