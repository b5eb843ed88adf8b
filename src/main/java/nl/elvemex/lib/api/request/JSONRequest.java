package nl.elvemex.lib.api.request;

import org.json.JSONObject;

/**
 * Request whose data JSONRequestTask posts as a JSON body.
 */
public class JSONRequest extends Request {
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
