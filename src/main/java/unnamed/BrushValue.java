package unnamed;

import android.graphics.Shader;

/** A brush that paints through a shader made for the size it fills. */
public interface BrushValue {
    Shader createShader(long packedSize);
}
