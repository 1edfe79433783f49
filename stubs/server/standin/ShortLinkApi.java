package standin;

import org.json.JSONObject;

/**
 * Part of the stand-in server: the short-link service the share dialog calls
 * (GET api-create.php?url=..., answered with the short address as plain text). The links it made are
 * kept in the seed's "short_links" (code to address); GET s/{code} answers a page that links on.
 */
public class ShortLinkApi {

    ShortLinkApi(final StandInServer server) {
        final Store store = server.store;
        try {
            store.data.put("short_links", new JSONObject());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "api-create.php", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                String url = call.param("url");
                if (url == null || !url.matches("(?i)https?://.+")) {
                    return Reply.status(400, "Error");
                }
                String code = store.newId("s");
                store.data.getJSONObject("short_links").put(code, url);
                return server.base() + "/s/" + code;
            }
        });
        server.route("GET", "s/{code}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                String url = store.data.getJSONObject("short_links").optString(call.param("code"), null);
                if (url == null) {
                    return Reply.status(404, "No such link");
                }
                String safe = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                return Reply.of("<html><body><a href=\"" + safe + "\">" + safe + "</a></body></html>").type("text/html; charset=utf-8");
            }
        });
    }
}
