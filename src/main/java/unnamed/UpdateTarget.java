/*
 * Takes an Update and applies its value; what applying means is left to each implementer.
 */
package unnamed;

public interface UpdateTarget {
    void applyUpdate(Update update);
}
