/*
 * Stand-in for the TikTok link-resolving web API that TikSaverService2 calls (the public service
 * can't be reached here). An HTTP server on 127.0.0.1 that resolves a share link to the files it
 * holds for that video in a folder it is given, and serves them with their lengths:
 *
 *   <folder>/<video id>/play.mp4, wmplay.mp4, hdplay.mp4, music.mp3, cover.jpg, title.txt
 *
 * The video id is the link's last path segment, the author its "@name" segment. GET /api/?url=LINK
 * answers {code: 0, msg, data: {...}} with a link for each file found (hdplay only with hd=1);
 * a link it holds no files for gets a non-zero code and a msg, with no data. See README.
 */
package resolver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResolverStub {
    private final File folder;
    private final HttpServer server;

    /** Serves folder on 127.0.0.1 at port (0: any free port). */
    public ResolverStub(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::resolve);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    /** The base URL to give the app's resolver setting (the system property tiksave.api). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void resolve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String link = query.getOrDefault("url", "");
        String author = "";
        String id = "";
        for (String segment : URI.create(link.trim()).getPath().split("/")) {
            if (segment.startsWith("@")) {
                author = segment.substring(1);
            } else if (!segment.isEmpty()) {
                id = segment;
            }
        }
        File video = new File(folder, id);
        File[] files = video.listFiles();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (id.isEmpty() || files == null || files.length == 0) {
            answer.put("code", -1);
            answer.put("msg", "Url parsing is failed! Please check url.");
            send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String fileBase = baseUrl() + "files/" + id + "/";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("aweme_id", id);
        data.put("region", "");
        File title = new File(video, "title.txt");
        data.put("title", title.isFile() ? new String(Files.readAllBytes(title.toPath()), StandardCharsets.UTF_8).trim() : "");
        data.put("cover", new File(video, "cover.jpg").isFile() ? fileBase + "cover.jpg" : "");
        data.put("play", new File(video, "play.mp4").isFile() ? fileBase + "play.mp4" : "");
        data.put("wmplay", new File(video, "wmplay.mp4").isFile() ? fileBase + "wmplay.mp4" : "");
        if ("1".equals(query.get("hd")) && new File(video, "hdplay.mp4").isFile()) {
            data.put("hdplay", fileBase + "hdplay.mp4");
        }
        String music = new File(video, "music.mp3").isFile() ? fileBase + "music.mp3" : "";
        data.put("music", music);
        Map<String, Object> musicInfo = new LinkedHashMap<>();
        musicInfo.put("id", id);
        musicInfo.put("title", "original sound - " + author);
        musicInfo.put("play", music);
        musicInfo.put("cover", data.get("cover"));
        musicInfo.put("author", author);
        musicInfo.put("original", true);
        musicInfo.put("duration", 0);
        musicInfo.put("album", "");
        data.put("music_info", musicInfo);
        data.put("play_count", 0);
        data.put("digg_count", 0);
        data.put("comment_count", 0);
        data.put("create_time", video.lastModified() / 1000);
        Map<String, Object> authorInfo = new LinkedHashMap<>();
        authorInfo.put("id", author);
        authorInfo.put("unique_id", author);
        authorInfo.put("nickname", author);
        authorInfo.put("avatar", "");
        data.put("author", authorInfo);
        answer.put("code", 0);
        answer.put("msg", "success");
        answer.put("data", data);
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = path.length == 4 ? new File(new File(folder, path[2]), path[3]) : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
