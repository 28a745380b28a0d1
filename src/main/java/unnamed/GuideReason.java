/*
 * Lists the two reasons; GuideIntents passes the chosen constant's name as an extra.
 */
package unnamed;

/** Why the permission guide opens. */
public enum GuideReason {
    FIRST_RUN, RECHECK
}
