/*
 * Carries the Bundle of a credential result.
 */
package unnamed;

import android.os.Bundle;

public final class CredentialResult {
    public final Bundle data;

    public CredentialResult(Bundle data) {
        this.data = data;
    }
}
