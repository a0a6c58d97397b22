// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Een widget: zijn publieke String-velden zijn de acties, zijn String[] de teksten. */
public final class Widget {
    static final Widget[] instances = new Widget[8192];

    final int id;
    WidgetContainer container;
    public String action = "";
    public String secondAction = "";
    public String[] texts = new String[0];

    Widget(int id) {
        this.id = id;
        instances[id] = this;
    }

    /** Leest "actie,tweede actie|tekst;tekst". */
    static void parse(int id, String value) {
        String[] parts = value.split("\\|", 2);
        String[] actions = parts[0].split(",", 2);
        Widget widget = new Widget(id);
        widget.action = actions[0];
        widget.secondAction = actions.length > 1 ? actions[1] : "";
        widget.texts = parts.length > 1 ? parts[1].split(";") : new String[0];
    }

    /** Leest "id:aantal,..." in de container van de widget; de client bewaart elk id als id+1. */
    static void items(int id, String value) {
        String[] entries = value.split(",");
        var container = new WidgetContainer(new int[entries.length], new int[entries.length]);
        for (int slot = 0; slot < entries.length; slot++) {
            String[] pair = entries[slot].split(":");
            container.itemIds[slot] = Integer.parseInt(pair[0]) + 1;
            container.quantities[slot] = Integer.parseInt(pair[1]);
        }
        new Widget(id).container = container;
    }
}
