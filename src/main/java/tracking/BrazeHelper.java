/*
 * Keeps the activity it was made for. parseJson turns text into a JSONObject and throws
 * JSONException on malformed text.
 */
package tracking;

import com.telmetec.telmetec.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class BrazeHelper {
    public final MainActivity activity;

    public BrazeHelper(MainActivity activity) {
        this.activity = activity;
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }
}
