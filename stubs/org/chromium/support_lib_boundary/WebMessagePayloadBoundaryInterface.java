// Stand-in for the Chromium support-library boundary interface of the same name (androidx.webkit is not used).
package org.chromium.support_lib_boundary;

public interface WebMessagePayloadBoundaryInterface extends FeatureFlagHolderBoundaryInterface {
    int TYPE_STRING = 0;
    int TYPE_ARRAY_BUFFER = 1;

    int getType();

    String getAsString();

    byte[] getAsArrayBuffer();
}
