// Stand-in voor de Impact-launcher (geen echte launcher): alleen wat ImpactEmbedder aanroept.
package local.loader;

/** Beschrijft de draaiende Java-runtime; null als die ouder is dan Java 17. */
public final class F {
    final int feature;

    private F(int feature) {
        this.feature = feature;
    }

    public static F w() {
        int feature = Runtime.version().feature();
        return feature < 17 ? null : new F(feature);
    }
}
