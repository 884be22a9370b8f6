// Stand-in for the app's archive backend (the real server is not available): the version check.
// resultObj is null while the newest published version is not newer than versionNow.
package standin.archive;

import com.google.gson.JsonObject;

class VersionApi {

    static void addRoutes(final ArchiveServer server) {
        server.route("/archive/appVersion/queryMaxVersion.do", r -> {
            int versionNow;
            try {
                versionNow = Integer.parseInt(r.param("versionNow"));
            } catch (NumberFormatException e) {
                return Api.fail("版本号错误");
            }
            Store.AppVersion newest = server.store().newestVersion();
            if (newest == null || newest.versionCode <= versionNow) {
                return Api.ok("已是最新版本", null);
            }
            // the installer's address as the client reached this server
            String host = r.header("Host");
            JsonObject version = new JsonObject();
            version.addProperty("versionctVersion", newest.versionName);
            version.addProperty("versionctCreatetime", String.valueOf(newest.createTime));
            version.addProperty("versionctNote", newest.note);
            version.addProperty("versionctUri", (host.isEmpty() ? server.url() : "http://" + host) + newest.path);
            return Api.ok("有新版本", version);
        });
    }
}
