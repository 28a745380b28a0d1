/*
 * Collects the title, text, color, intent, style and flags in fields. build then copies them onto
 * a Notification.Builder for the channel and merges the stored flags into the result.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** A notification being put together field by field, built with Notification.Builder. */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /** Holds the small icon and the flags. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public ExpandedTextStyle style;
    public int color;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Texts are cut to 5120 characters. */
    public static CharSequence limitLength(CharSequence text) {
        // Null passes through unchanged; a 6000-character text comes back as its first 5120
        // characters.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public void setFlag(int flag, boolean on) {
        // Touches only the given bits: with flags 0b0011, clearing 0b0010 leaves 0b0001.
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public Notification build() {
        // The small icon is read from the holder notification's icon field, so it must be set
        // there before build.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(color)
                .setContentIntent(contentIntent);
        if (style != null) {
            // Only the style's big text is carried over, wrapped in a BigTextStyle.
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        // The OR keeps any flags the builder set itself and adds the stored ones on top.
        built.flags |= notification.flags;
        return built;
    }
}
