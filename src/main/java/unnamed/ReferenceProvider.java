package unnamed;

/** The method a handler stands for; equal handlers report equal references. */
public interface ReferenceProvider {
    Object getReference();
}
