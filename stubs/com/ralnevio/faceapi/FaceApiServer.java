// Stands in for the Face API server (not available here): a small loopback HTTP server that answers
// /api/match, /api/liveness/3d and /api/liveness from what each request carries.
package com.ralnevio.faceapi;

import com.ralnevio.facesdk.service.Adb;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceApiServer {
    /** /api/match status of an image without a face; liveness code (LivenessError.LOW_QUALITY) of one; malformed request. */
    public static final int NO_FACE = 2, LOW_QUALITY = 231, MALFORMED = -1;

    /** One received video upload: its query's tag, id and try_id, and the body's byte count. */
    public record Upload(String tag, String id, String tryId, int size) {
    }

    /** A face found in an image: its box, the image's grey pixels and the bright/dark threshold. */
    static final class Face {
        int x, y, w, h, threshold;
        BufferedImage img;
        int[] grey;
    }

    private final HttpServer server;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private volatile String lastLivenessMetadata;

    public FaceApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public FaceApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The JSON text of the last liveness request's metadata part (metadata, landmarks, guid, try_id). */
    public String getLastLivenessMetadata() {
        return lastLivenessMetadata;
    }

    public int getRequestCount(String path) {
        return counts.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws IOException {
        FaceApiServer s = new FaceApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Face API stand-in listening on " + s.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        counts.merge(path, 1, Integer::sum);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        JSONObject out;
        try {
            if (path.equals("/api/match")) {
                out = match(new JSONObject(new String(body, UTF_8)));
            } else if (path.equals("/api/liveness/3d")) {
                out = liveness(body);
            } else if (path.equals("/api/liveness")) {
                uploads.add(new Upload(q.get("tag"), q.get("id"), q.get("try_id"), body.length));
                out = new JSONObject().put("code", 0).put("size", body.length).put("tag", q.get("tag"));
            } else {
                status = 404;
                out = error(MALFORMED, "no such path: " + path);
            }
        } catch (Exception e) {
            status = 400;
            out = error(MALFORMED, "malformed request: " + e);
        }
        byte[] bytes = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject(Map.of("code", code, "message", message));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            map.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return map;
    }

    private JSONObject match(JSONObject req) throws Exception {
        JSONArray images = req.getJSONArray("images");
        boolean thumbnails = req.optBoolean("thumbnails", false);
        double threshold = req.optDouble("similarityThreshold", 0.75);
        JSONArray detections = new JSONArray(), results = new JSONArray();
        List<Integer> indices = new ArrayList<>();
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            int index = image.optInt("index", i);
            Face face = findFace(Base64.getMimeDecoder().decode(image.optString("data")));
            JSONObject det = new JSONObject().put("imageIndex", index);
            if (face == null) {
                detections.put(det.put("status", NO_FACE).put("faces", new JSONArray()));
                continue;
            }
            JSONObject f = new JSONObject().put("faceIndex", 0)
                    .put("roi", new JSONArray().put(face.x).put(face.y).put(face.w).put(face.h));
            JSONArray landmarks = new JSONArray();
            double[] le = holes(face, 0, 0.5, 0, 0.5), re = holes(face, 0, 0.5, 0.5, 1), mouth = holes(face, 0.5, 1, 0, 1);
            for (double[] p : new double[][]{le, re, mouth}) {
                if (p != null) landmarks.put(new JSONArray().put((int) p[0]).put((int) p[1]));
            }
            f.put("landmarks", landmarks);
            f.put("rotationAngle", le != null && re != null ? Math.toDegrees(Math.atan2(re[1] - le[1], re[0] - le[0])) : 0.0);
            if (thumbnails) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(face.img.getSubimage(face.x, face.y, face.w, face.h), "jpg", jpeg);
                f.put("thumbnail", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            }
            detections.put(det.put("status", 0).put("faces", new JSONArray().put(f)));
            indices.add(index);
            faces.add(face);
        }
        for (int a = 0; a < faces.size(); a++) {
            for (int b = a + 1; b < faces.size(); b++) {
                double similarity = similarity(faces.get(a), faces.get(b));
                results.put(new JSONObject().put("firstIndex", indices.get(a)).put("firstFaceIndex", 0)
                        .put("secondIndex", indices.get(b)).put("secondFaceIndex", 0)
                        .put("similarity", similarity).put("score", similarity - threshold));
            }
        }
        return new JSONObject().put("code", 0).put("detections", detections).put("results", results);
    }

    private JSONObject liveness(byte[] body) throws Exception {
        byte[] key = Adb.a().getBytes(US_ASCII);
        byte[] raw = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            raw[i] = (byte) (body[i] ^ key[i % key.length]);
        }
        ByteBuffer buf = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        byte[][] parts = new byte[3][];
        for (int i = 0; i < 3; i++) {
            int len = buf.getInt();
            if (len < 0 || len > buf.remaining()) {
                throw new IllegalArgumentException("part " + i + " length " + len);
            }
            buf.get(parts[i] = new byte[len]);
        }
        if (buf.hasRemaining()) {
            throw new IllegalArgumentException(buf.remaining() + " trailing bytes");
        }
        String metadata = new String(parts[2], UTF_8);
        new JSONObject(metadata);
        lastLivenessMetadata = metadata;
        double[] sizes = new double[2];
        for (int i = 0; i < 2; i++) {
            Face face = findFace(parts[i]);
            if (face == null) {
                return error(LOW_QUALITY, "no face in image " + (i + 1));
            }
            sizes[i] = (double) face.w * face.h / face.grey.length;
        }
        // the second stage is zoomed in: a live capture shows a clearly larger face in it
        int status = sizes[1] > sizes[0] * 1.1 ? 0 : 1;
        return new JSONObject().put("code", 0).put("results", new JSONObject().put("livenessStatus", status));
    }

    /** The face: the bounding box of the region brighter than midway between the image's darkest and brightest grey. */
    static Face findFace(byte[] jpeg) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight(), min = 255, max = 0;
        int[] grey = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                int g = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                grey[y * w + x] = g;
                min = Math.min(min, g); max = Math.max(max, g);
            }
        }
        if (max - min < 48) {
            return null;
        }
        int t = (min + max) / 2, x0 = w, y0 = h, x1 = -1, y1 = -1, count = 0;
        for (int i = 0; i < grey.length; i++) {
            if (grey[i] > t) {
                int x = i % w, y = i / w;
                x0 = Math.min(x0, x); x1 = Math.max(x1, x);
                y0 = Math.min(y0, y); y1 = Math.max(y1, y);
                count++;
            }
        }
        if (count < grey.length / 200 || x1 - x0 < 4 || y1 - y0 < 4) {
            return null;
        }
        Face f = new Face();
        f.x = x0; f.y = y0; f.w = x1 - x0 + 1; f.h = y1 - y0 + 1;
        f.img = img; f.grey = grey; f.threshold = t;
        return f;
    }

    /** Centroid of the dark pixels enclosed by the face's bright region within a part of its box (eyes, mouth), or null. */
    private static double[] holes(Face f, double top, double bottom, double left, double right) {
        int w = f.img.getWidth(), n = 0;
        double sx = 0, sy = 0;
        for (int y = f.y + (int) (f.h * top); y < f.y + (int) (f.h * bottom); y++) {
            int lo = -1, hi = -1;
            for (int x = f.x; x < f.x + f.w; x++) {
                if (f.grey[y * w + x] > f.threshold) {
                    if (lo < 0) lo = x;
                    hi = x;
                }
            }
            for (int x = Math.max(lo + 1, f.x + (int) (f.w * left)); x < Math.min(hi, f.x + (int) (f.w * right)); x++) {
                if (f.grey[y * w + x] <= f.threshold) {
                    sx += x; sy += y; n++;
                }
            }
        }
        return n == 0 ? null : new double[]{sx / n, sy / n};
    }

    /** Both face boxes averaged to a 16x16 grey grid, each stretched to 0..255; 1 - 2 * mean absolute difference / 255. */
    static double similarity(Face a, Face b) {
        int[] ga = grid(a), gb = grid(b);
        double diff = 0;
        for (int i = 0; i < ga.length; i++) {
            diff += Math.abs(ga[i] - gb[i]);
        }
        return Math.max(0, 1 - 2 * diff / ga.length / 255);
    }

    private static int[] grid(Face f) {
        final int n = 16;
        int w = f.img.getWidth(), min = 255, max = 0;
        int[] cells = new int[n * n];
        for (int cy = 0; cy < n; cy++) {
            for (int cx = 0; cx < n; cx++) {
                int xa = f.x + cx * f.w / n, xb = Math.max(xa + 1, f.x + (cx + 1) * f.w / n);
                int ya = f.y + cy * f.h / n, yb = Math.max(ya + 1, f.y + (cy + 1) * f.h / n);
                long sum = 0;
                for (int y = ya; y < yb; y++) {
                    for (int x = xa; x < xb; x++) {
                        sum += f.grey[y * w + x];
                    }
                }
                int v = (int) (sum / ((long) (xb - xa) * (yb - ya)));
                cells[cy * n + cx] = v;
                min = Math.min(min, v); max = Math.max(max, v);
            }
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = max == min ? 255 : (cells[i] - min) * 255 / (max - min);
        }
        return cells;
    }
}
