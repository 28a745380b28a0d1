/*
 * Final subclass of ContextWrapper2 that only hands a ContextHolder to the parent constructor.
 */
package unnamed;

public final class BridgeWrapper extends ContextWrapper2 {

    public BridgeWrapper(ContextHolder contextHolder) {
        super(contextHolder);
    }
}
