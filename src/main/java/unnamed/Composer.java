/*
 * Keeps the single restart callback most recently registered by a render call.
 */
package unnamed;

/** Stand-in for the Compose composer: no renderer here, it only keeps the last restart scope. */
public final class Composer {
    public BinaryCallback restartScope;
}
