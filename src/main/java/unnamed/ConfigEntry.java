package unnamed;

// One row of the drag list: the entry's id and its JSON text.
public class ConfigEntry {
    public final Long id;
    public final String json;

    public ConfigEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
