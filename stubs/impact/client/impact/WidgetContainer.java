// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

public final class WidgetContainer {
    final int[] itemIds;
    final int[] quantities;

    WidgetContainer(int[] itemIds, int[] quantities) {
        this.itemIds = itemIds;
        this.quantities = quantities;
    }
}
