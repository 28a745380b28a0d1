/*
 * Keeps each animation vector's floats in an array whose length the subclass fixes. get and set
 * index that array directly, and equality compares both class and values.
 */
package unnamed;

import java.util.Arrays;

/** An animation vector of 1 to 4 floats; equal when of the same kind with the same values. */
public abstract class VectorValue {
    private final float[] values;

    VectorValue(float... values) {
        this.values = values;
    }

    public final int size() {
        return values.length;
    }

    public final float get(int index) {
        return values[index];
    }

    public final void set(float value, int index) {
        values[index] = value;
    }

    @Override
    public final boolean equals(Object other) {
        // Comparing getClass keeps a TwoDimVector from equalling another subclass that holds the
        // same floats.
        return other != null && other.getClass() == getClass() && Arrays.equals(values, ((VectorValue) other).values);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(values);
    }
}
