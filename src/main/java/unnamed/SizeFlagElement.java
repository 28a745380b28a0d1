/*
 * Holds a weight and a fill flag: create builds a WeightNode carrying both values, and update
 * copies them onto an existing node. equals and hashCode use both fields, so elements with the
 * same values compare equal.
 */
package unnamed;

public final class SizeFlagElement extends NodeElement {

   public final float weight;
   public final boolean fill;

   public SizeFlagElement(float weight, boolean fill) {
      this.weight = weight;
      this.fill = fill;
   }

   @Override
   public final ElementNode create() {
      WeightNode node = new WeightNode();
      node.weight = this.weight;
      node.fill = this.fill;
      return node;
   }

   @Override
   public final void update(ElementNode node) {
      // update assumes the node came from create; any other node type throws ClassCastException.
      WeightNode come = (WeightNode) node;
      come.weight = this.weight;
      come.fill = this.fill;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else {
         SizeFlagElement col;
         if (obj instanceof SizeFlagElement) {
            col = (SizeFlagElement) obj;
         } else {
            col = null;
         }

         return col == null ? false : this.weight == col.weight
               && this.fill == col.fill;
      }
   }

   @Override
   public final int hashCode() {
      return (Float.hashCode(this.weight) * 31)
            + Boolean.hashCode(this.fill);
   }
}
