// Stand-in for the SDK's native core library (package worker): the answer of resourceApi.
package worker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status code (as text), headers (a JSON object of name to the array of its values) and body of
 * one request that the worker answered.
 */
public class ApiResponse {

    private final String code;
    private String header;
    private final byte[] body;

    ApiResponse(int code, JSONObject header, byte[] body) {
        this.code = String.valueOf(code);
        this.header = header == null ? "" : header.toString();
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Sets one header to one value (an empty header text becomes a JSON object first).
     */
    public void setHeader(String name, String value) {
        try {
            JSONObject json = header == null || header.isEmpty() ? new JSONObject() : new JSONObject(header);
            json.put(name, new JSONArray().put(value));
            header = json.toString();
        } catch (JSONException e) {
            header = "{}";
        }
    }

    public byte[] getBody() {
        return body;
    }
}
