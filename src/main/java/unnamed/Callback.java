/*
 * Declares a callback that gets either a result object or an error Response.
 */
package unnamed;

public interface Callback extends CallbackHolder {
    void onResult(Object result);

    void onError(Response error);
}
