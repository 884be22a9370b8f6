// Stand-in for the app's archive backend (the real server is not available): one endpoint of
// ArchiveServer. It gets the request and returns the answer {"success","json","resultObj"}.
package standin.archive;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public interface Api {

    JsonObject handle(Request request);

    /** A successful answer; resultObj null is sent as JSON null. */
    static JsonObject ok(String message, JsonElement resultObj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("json", message);
        answer.add("resultObj", resultObj == null ? JsonNull.INSTANCE : resultObj);
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("json", message);
        answer.add("resultObj", JsonNull.INSTANCE);
        return answer;
    }

    /** Thrown by an endpoint or the Store to refuse a request; the server answers fail(message). */
    class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }
}
