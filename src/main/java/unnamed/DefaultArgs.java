/*
 * Holds the single DEFAULT option.
 */
package unnamed;

/** The guide's options; only the default exists. */
public enum DefaultArgs {
    DEFAULT
}
