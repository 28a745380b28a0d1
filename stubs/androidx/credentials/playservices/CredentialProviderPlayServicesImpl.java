package androidx.credentials.playservices;

import android.content.Context;

import unnamed.Callback;
import unnamed.CallbackHolder;
import unnamed.CredentialResult;
import unnamed.OemCredentialProvider;
import unnamed.Response;

/**
 * Stand-in for androidx.credentials' Play services provider (credentials is not used): there are no
 * Play services here, so it is never available; its two result lambdas hand a result or an error to
 * the request's callback.
 */
public final class CredentialProviderPlayServicesImpl implements OemCredentialProvider {
    /**
     * The context is ignored here, while the androidx class keeps it to reach Play services.
     */
    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return false;
    }

    public static void deliverResult(CallbackHolder callback, CredentialResult result) {
        ((Callback) callback).onResult(result);
    }

    public static void deliverError(CallbackHolder callback, Exception error) {
        ((Callback) callback).onError(new Response(error));
    }
}
