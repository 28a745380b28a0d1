/*
 * Holds the long text that NotificationBuilder.build copies into a big-text style.
 */
package unnamed;

/** The expanded (big text) form of a notification. */
public final class ExpandedTextStyle {
    public CharSequence bigText;
}
