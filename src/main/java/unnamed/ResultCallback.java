package unnamed;

import org.json.JSONObject;

// Receives the entry that an add or edit dialog has built from its form.
public interface ResultCallback {
    void onResult(JSONObject result);
}
