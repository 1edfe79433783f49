package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Part of the stand-in server: one HTTP answer (status, content type, body, an optional Set-Cookie). */
public class Reply {

    /** Thrown by a handler to answer at once, e.g. with an error object. */
    public static class Failure extends RuntimeException {
        final Reply reply;

        public Failure(Reply reply) {
            super(reply.status + " " + new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    String cookie;

    public static Reply of(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        Reply reply = new Reply();
        if (result == null) {
            reply.status = 204;
        } else if (result instanceof byte[]) {
            reply.body = (byte[]) result;
            reply.contentType = "application/octet-stream";
        } else {
            if (result instanceof String) {
                reply.contentType = "text/plain; charset=utf-8";
            }
            reply.body = result.toString().getBytes(StandardCharsets.UTF_8);
        }
        return reply;
    }

    public static Reply status(int status, Object body) {
        Reply reply = of(body);
        reply.status = status;
        return reply;
    }

    /** The error object the app reads: {"error":{"code","message","ok","status_code"}}. */
    public static Reply error(int status, int code, String message) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message)
                    .put("ok", "OK").put("status_code", status);
            return status(status, new JSONObject().put("error", error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the handler with an error answer. */
    public static Failure fail(int status, int code, String message) {
        return new Failure(error(status, code, message));
    }

    /** The success envelope {"success":{"code":1}}. */
    public static JSONObject success() {
        try {
            return new JSONObject().put("success", new JSONObject().put("code", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Reply type(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public Reply cookie(String setCookie) {
        this.cookie = setCookie;
        return this;
    }

    void send(OutputStream out) throws IOException {
        // Every status below 300 gets the reason phrase OK and every other status gets Error, so a
        // 204 reads "204 OK" and a 404 reads "404 Error" rather than the standard phrases such as
        // No Content or Not Found; HTTP clients go by the code, not the phrase.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        if (cookie != null) {
            head.append("Set-Cookie: ").append(cookie).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }
}
