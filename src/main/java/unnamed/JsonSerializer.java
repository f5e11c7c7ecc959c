package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** JSON reading and writing through Gson. */
public final class JsonSerializer {
    public static final JsonSerializer INSTANCE = new JsonSerializer();
    private final Gson gson = new Gson();

    public final Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    public final String toJson(Object src) {
        return gson.toJson(src);
    }

    /** A JSON tree of the text; null for null or blank text. */
    public final JsonElement parseJson(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return JsonParser.parseString(text);
    }
}
