package stubserver;

import com.google.gson.JsonObject;

/**
 * Replacement server (stubs/server): the replies' common part, a top-level "code" and "msg".
 * ApiRequestTask hands codes 11 and 12 to onSuccess, logs out on 51 and hands any other code to
 * onError2 with the msg.
 */
public final class Reply {

    private Reply() {
    }

    public static JsonObject ok(String msg) {
        return reply("11", msg);
    }

    public static JsonObject error(String code, String msg) {
        return reply(code, msg);
    }

    private static JsonObject reply(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
