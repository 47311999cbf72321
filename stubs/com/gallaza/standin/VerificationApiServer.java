// Stand-in for the verification API server: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
// that answers the paths of app.api.ApiService and app.api.LivenessApi for one verification, from what it
// was started with and what it received. See README.
package com.gallaza.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class VerificationApiServer {

    /**
     * What the server is started with: one verification and what the partner set for it.
     */
    public static class Verification {
        public String token;
        /** Document type name to its steps, in order. */
        public Map<String, List<String>> documentTypes = new LinkedHashMap<>();
        public String partnerCountry;
        public boolean zoomLiveliness;
        public boolean mobileAutoDocScanning;
        public List<String> countriesBlacklist = new ArrayList<>();
        public String ipCountry;
        /** Steps whose first photos the first result asks to retake. */
        public Set<String> retakeOnce = new HashSet<>();
    }

    private final Verification verification;
    private final Gson gson = new Gson();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> goodPhotos = new LinkedHashMap<>();
    private HttpServer server;
    private String documentType;
    private boolean livenessChecked;
    private boolean processing;
    private int pollsUntilFinished;
    private String identificationStatus;
    private Map<String, Boolean> retakeSteps;

    public VerificationApiServer(Verification verification) {
        this.verification = verification;
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the base URL of the API.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What it received, one line a request: its path and what it recorded of it.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = read(exchange.getRequestBody());
        try {
            if (path.equals("country")) {
                record(path, verification.ipCountry);
                respond(exchange, 200, map("country", verification.ipCountry));
                return;
            }
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String query = exchange.getRequestURI().getQuery();
            String token = query != null && query.startsWith("authToken=") ? query.substring(10)
                    : request.has("authToken") ? request.get("authToken").getAsString() : null;
            if (!verification.token.equals(token)) {
                record(path, "refused token " + token);
                respond(exchange, 401, error("AUTHORIZATION_FAILED", "The verification token is not valid"));
                return;
            }
            answer(exchange, path, request);
        } catch (RuntimeException e) {
            record(path, "unreadable body");
            respond(exchange, 400, error("BAD_REQUEST", "The request body could not be read"));
        }
    }

    private void answer(HttpExchange exchange, String path, JsonObject request) throws IOException {
        switch (path) {
            case "document-types":
                record(path, "");
                List<Map<String, Object>> types = new ArrayList<>();
                verification.documentTypes.forEach((type, steps) -> types.add(map("type", type, "stepEnums", steps)));
                respond(exchange, 200, types);
                return;
            case "partner-info":
                record(path, "");
                respond(exchange, 200, map("country", verification.partnerCountry, "zoomLiveliness", verification.zoomLiveliness,
                        "mobileAutoDocScanning", verification.mobileAutoDocScanning, "countriesBlacklist", verification.countriesBlacklist));
                return;
            case "session/start":
            case "session/device-type":
            case "session/country":
                record(path, text(request, path.equals("session/country") ? "country" : "deviceType"));
                respond(exchange, 200, map());
                return;
            case "session/document-type":
                String type = text(request, "documentType");
                if (!verification.documentTypes.containsKey(type)) {
                    record(path, "refused " + type);
                    respond(exchange, 400, error("DOCUMENT_TYPE_NOT_OFFERED", "The document type is not offered"));
                    return;
                }
                record(path, type);
                documentType = type;
                goodPhotos.clear();
                respond(exchange, 200, map());
                return;
            case "session/photo":
                String step = text(request, "step");
                if (documentType == null || !verification.documentTypes.get(documentType).contains(step) || !isJpeg(text(request, "image"))) {
                    record(path, "refused " + step);
                    respond(exchange, 400, error("PHOTO_NOT_ACCEPTED", "The photo is not one the document type asks for"));
                    return;
                }
                record(path, step);
                goodPhotos.merge(step, 1, Integer::sum);
                respond(exchange, 200, map());
                return;
            case "session/liveness":
                record(path, text(request, "faceScan"));
                livenessChecked = true;
                respond(exchange, 200, map());
                return;
            case "session/process":
                if (documentType == null || !goodPhotos.keySet().containsAll(verification.documentTypes.get(documentType))) {
                    record(path, "refused: photos missing");
                    respond(exchange, 400, error("PHOTOS_MISSING", "Not every photo of the document type was uploaded"));
                    return;
                }
                record(path, "processing");
                startProcessing();
                respond(exchange, 200, map());
                return;
            case "session/result":
                String processingStatus = !processing || pollsUntilFinished-- > 0 ? "PROCESSING" : "FINISHED";
                record(path, processingStatus + (processingStatus.equals("FINISHED") ? " " + identificationStatus : ""));
                respond(exchange, 200, processingStatus.equals("FINISHED")
                        ? map("processingStatus", processingStatus, "identificationStatus", identificationStatus, "retakeSteps", retakeSteps)
                        : map("processingStatus", processingStatus));
                return;
            default:
                record(path, "unknown path");
                respond(exchange, 404, error("NOT_FOUND", "No such path"));
        }
    }

    /**
     * Approved when every step has a good photo, and the liveness check where the partner asks for
     * it; the first time, the steps to retake once are refused and their photos dropped.
     */
    private void startProcessing() {
        List<String> steps = verification.documentTypes.get(documentType);
        processing = true;
        pollsUntilFinished = 1;
        retakeSteps = new LinkedHashMap<>();
        for (String step : steps) {
            boolean retake = verification.retakeOnce.remove(step);
            retakeSteps.put(step, !retake);
            if (retake) goodPhotos.remove(step);
        }
        boolean livenessMissing = verification.zoomLiveliness && steps.contains("FACE") && !livenessChecked;
        identificationStatus = retakeSteps.containsValue(false) || livenessMissing ? "DENIED" : "APPROVED";
    }

    private static boolean isJpeg(String base64) {
        try {
            return base64 != null && ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : null;
    }

    private void record(String path, String what) {
        received.add(path + (what == null || what.isEmpty() ? "" : " " + what));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> error(String identifier, String message) {
        return map("identifier", identifier, "message", message);
    }

    private void respond(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
