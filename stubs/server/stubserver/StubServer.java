/*
 * handle passes each POST under /api/v1/ to api while holding the server's lock, so its in-memory
 * maps and lists change one call at a time, and serves GETs through mediaFile, where an uploaded
 * recording wins over a seeded file of the same name. api reads the fields from a multipart or
 * JSON body, answers the calls that need no token, and looks the token up before any other call. A
 * user's progress is a set of "round:taskId" keys, so each new round opens every task again.
 * currentTheme raises the round once every theme is done, so asking for the current theme, tasks
 * or profile can change state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server, which can't be had: an HTTPS server on 127.0.0.1:443 that
 * answers the app's API calls from what they send, and serves the media files. Themes, tasks,
 * pages, the message and the first recordings come from data/data.json; users, tokens, answers,
 * reports and uploads are its state, kept in memory. The hosts file beside it points every host
 * that the app names at this machine.
 */
public class StubServer {

    private static final String RUNNING = "stub.server.running";

    private final JSONObject data;
    private final Path media;
    private final Path uploads;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<Recording> recordings = new ArrayList<>();
    private final List<Answer> answers = new ArrayList<>();

    /**
     * Starts the server once per JVM, with the data folder, keystore and password that the build
     * hands over as the system properties stub.data, stub.keystore and stub.password.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data")));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.password").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.start();
        System.setProperty(RUNNING, "true");
    }

    StubServer(Path dataFolder) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFolder.resolve("data.json")), StandardCharsets.UTF_8));
        media = dataFolder.resolve("media");
        uploads = Files.createTempDirectory("stub-uploads");
        JSONArray seeded = data.getJSONArray("recordings");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject r = seeded.getJSONObject(i);
            recordings.add(new Recording(r.getInt("id"), r.getInt("theme"), r.getString("file"), null));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/v1/") && exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JSONObject answer;
                synchronized (this) {
                    answer = api(path.substring("/api/v1/".length()), exchange.getRequestHeaders().getFirst("Content-Type"), body);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET")) {
                Path file = mediaFile(path);
                if (file == null || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Path mediaFile(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3 || parts[2].contains("..")) {
            return null;
        }
        if (parts[1].equals("recordings") && Files.isRegularFile(uploads.resolve(parts[2]))) {
            return uploads.resolve(parts[2]);
        }
        if (parts[1].equals("videos") || parts[1].equals("images") || parts[1].equals("recordings")) {
            return media.resolve(parts[1]).resolve(parts[2]);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Answers one API call: {"statusCode": 1, "message": ...} on success, 0 with the reason when
     * refused, 401 when the token is unknown.
     */
    JSONObject api(String name, String contentType, byte[] body) throws JSONException, IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] upload = null;
        JSONObject json = new JSONObject();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            upload = parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body, fields);
            json = new JSONObject(fields);
        } else if (body.length > 0) {
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        switch (name) {
            case "register":
                return register(json);
            case "login":
                return login(json);
            case "reset-password":
                return resetPassword(json);
            case "get-content":
                return getContent(json);
            case "get-message":
                return ok("").put("result", data.getJSONObject("message"));
            default:
                break;
        }

        User user = usersByToken.get(json.optString("token"));
        if (user == null) {
            return status(401, "Je sessie is verlopen. Log opnieuw in.");
        }
        switch (name) {
            case "logout":
                usersByToken.remove(json.getString("token"));
                return ok("Je bent uitgelogd.");
            case "get-themes":
                return getThemes(user);
            case "get-current-theme":
                return getCurrentTheme(user);
            case "get-tasks":
                return getTasks(user);
            case "finalize":
                user.location = new double[] {json.getDouble("latitude"), json.getDouble("longitude"), json.getDouble("mapzoom")};
                return ok("Je woonplaats is opgeslagen.");
            case "get-profile":
                return getProfile(user);
            case "save-answer":
                return saveAnswer(user, json);
            case "skip-task":
                return markDone(user, json.getInt("task-id"), "De opdracht is overgeslagen.");
            case "report-inappropriate-recording":
                return report(user, json);
            case "save-recording":
                return saveRecording(user, json, upload);
            default:
                return status(0, "Onbekende opdracht: " + name);
        }
    }

    private JSONObject register(JSONObject json) throws JSONException {
        String email = json.optString("email").trim().toLowerCase();
        String password = json.optString("password");
        if (email.isEmpty() || password.length() < 6) {
            return status(0, "Vul een e-mailadres en een wachtwoord van minstens 6 tekens in.");
        }
        if (usersByEmail.containsKey(email)) {
            return status(0, "Dit e-mailadres is al geregistreerd.");
        }
        User user = new User(usersByEmail.size() + 1, email, password);
        usersByEmail.put(email, user);
        return ok("Welkom bij de app!").put("token", newToken(user));
    }

    private JSONObject login(JSONObject json) throws JSONException {
        User user = usersByEmail.get(json.optString("email").trim().toLowerCase());
        if (user == null || !user.password.equals(json.optString("password"))) {
            return status(0, "Het e-mailadres of het wachtwoord klopt niet.");
        }
        return ok("Je bent ingelogd.").put("token", newToken(user));
    }

    private JSONObject resetPassword(JSONObject json) throws JSONException {
        User user = usersByEmail.get(json.optString("email").trim().toLowerCase());
        if (user == null) {
            return status(0, "Dit e-mailadres is niet bekend.");
        }
        System.out.println("stub server: a password reset mail would go to " + user.email);
        return ok("We hebben je een e-mail gestuurd om je wachtwoord opnieuw in te stellen.");
    }

    private JSONObject getContent(JSONObject json) throws JSONException {
        String key = json.optString("key");
        JSONObject page = data.getJSONObject("pages").optJSONObject(key);
        if (page == null) {
            return status(0, "Deze pagina bestaat niet.");
        }
        return ok("").put("result", new JSONObject().put("key", key).put("title", page.getString("title")).put("html", page.getString("html")));
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    // Progress

    private JSONArray themes() throws JSONException {
        return data.getJSONArray("themes");
    }

    private int tasksDone(User user, JSONObject theme) throws JSONException {
        JSONArray tasks = theme.getJSONArray("tasks");
        int done = 0;
        for (int i = 0; i < tasks.length(); i++) {
            if (user.done.contains(user.round + ":" + tasks.getJSONObject(i).getInt("id"))) {
                done++;
            }
        }
        return done;
    }

    private double themeProgress(User user, JSONObject theme) throws JSONException {
        return (double) tasksDone(user, theme) / theme.getJSONArray("tasks").length();
    }

    private int finishedThemes(User user) throws JSONException {
        int finished = 0;
        for (int i = 0; i < themes().length(); i++) {
            if (themeProgress(user, themes().getJSONObject(i)) >= 1) {
                finished++;
            }
        }
        return finished;
    }

    /**
     * The first theme of the round that the user has not finished; after the last one a new round
     * starts with the first theme.
     */
    private JSONObject currentTheme(User user) throws JSONException {
        for (int i = 0; i < themes().length(); i++) {
            if (themeProgress(user, themes().getJSONObject(i)) < 1) {
                return themes().getJSONObject(i);
            }
        }
        user.round++;
        return themes().getJSONObject(0);
    }

    private JSONObject themeJSON(User user, JSONObject theme) throws JSONException {
        return new JSONObject().put("id", theme.getInt("id")).put("name", theme.getString("name"))
                .put("image", theme.getString("image")).put("video", theme.getString("video"))
                .put("progress", themeProgress(user, theme));
    }

    private JSONObject progressJSON(User user, JSONObject current) throws JSONException {
        int finished = finishedThemes(user);
        String rank = "";
        JSONArray ranks = data.getJSONArray("ranks");
        for (int i = 0; i < ranks.length(); i++) {
            if (user.doneCount >= ranks.getJSONObject(i).getInt("from")) {
                rank = ranks.getJSONObject(i).getString("rank");
            }
        }
        return new JSONObject().put("taskprogress", themeProgress(user, current))
                .put("themeprogress", user.round - 1 + (double) finished / themes().length())
                .put("total_themes", themes().length()).put("finished_themes", finished).put("rank", rank);
    }

    private JSONObject getThemes(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < themes().length(); i++) {
            list.put(themeJSON(user, themes().getJSONObject(i)));
        }
        return ok("").put("result", new JSONObject().put("themes", list));
    }

    private JSONObject getCurrentTheme(User user) throws JSONException {
        JSONObject theme = currentTheme(user);
        return ok("").put("result", new JSONObject().put("theme", themeJSON(user, theme))
                .put("finalized", user.location != null).put("progress", progressJSON(user, theme)));
    }

    // Tasks

    private JSONObject getTasks(User user) throws JSONException {
        JSONObject theme = currentTheme(user);
        JSONArray tasks = theme.getJSONArray("tasks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject def = tasks.getJSONObject(i);
            int id = def.getInt("id");
            if (user.done.contains(user.round + ":" + id)) {
                continue;
            }
            JSONObject task = new JSONObject().put("id", id).put("type", def.getString("type"));
            if (def.has("texts")) {
                task.put("texts", def.getJSONArray("texts"));
            }
            if (def.has("question")) {
                task.put("question", questionJSON(def.getJSONObject("question")));
            }
            if (def.getString("type").equals("question")) {
                Recording recording = recordingFor(user, theme.getInt("id"));
                if (recording == null) {
                    continue;
                }
                user.judged.put(user.round + ":" + id, recording);
                task.put("recording", new JSONObject().put("id", recording.id).put("file", recording.file));
            }
            list.put(task);
        }
        return ok("").put("result", new JSONObject().put("tasks", list));
    }

    private static JSONObject questionJSON(JSONObject def) throws JSONException {
        JSONObject question = new JSONObject().put("id", def.getInt("id")).put("question", def.getString("question"))
                .put("description", def.optString("description")).put("description_html", def.optString("description_html"))
                .put("meta_logic", def.optString("meta_logic")).put("min_label", def.optString("min_label"))
                .put("max_label", def.optString("max_label")).put("min_value", def.optInt("min_value"))
                .put("max_value", def.optInt("max_value")).put("component", def.getString("component"));
        if (def.getString("component").equals("yesno")) {
            int base = def.getInt("id") * 10;
            question.put("options", new JSONArray().put(new JSONObject().put("id", base + 1).put("value", "Ja"))
                    .put(new JSONObject().put("id", base + 2).put("value", "Nee")));
        } else if (def.has("options")) {
            question.put("options", def.getJSONArray("options"));
        }
        return question;
    }

    /**
     * The newest recording of the theme that another user made and nobody reported.
     */
    private Recording recordingFor(User user, int themeId) {
        for (int i = recordings.size() - 1; i >= 0; i--) {
            Recording recording = recordings.get(i);
            if (recording.theme == themeId && recording.owner != user && !recording.reported) {
                return recording;
            }
        }
        return null;
    }

    private JSONObject markDone(User user, int taskId, String message) throws JSONException {
        if (taskDef(taskId) == null) {
            return status(0, "Deze opdracht bestaat niet.");
        }
        user.done.add(user.round + ":" + taskId);
        user.doneCount++;
        return ok(message);
    }

    private JSONObject taskDef(int taskId) throws JSONException {
        JSONObject theme = themeOf(taskId);
        if (theme == null) {
            return null;
        }
        JSONArray tasks = theme.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getInt("id") == taskId) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The theme that holds the task; null for no such task.
     */
    private JSONObject themeOf(int taskId) throws JSONException {
        for (int i = 0; i < themes().length(); i++) {
            JSONArray tasks = themes().getJSONObject(i).getJSONArray("tasks");
            for (int j = 0; j < tasks.length(); j++) {
                if (tasks.getJSONObject(j).getInt("id") == taskId) {
                    return themes().getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject saveAnswer(User user, JSONObject json) throws JSONException {
        int taskId = json.getInt("task-id");
        JSONObject def = taskDef(taskId);
        if (def == null || !def.has("question")) {
            return status(0, "Deze opdracht heeft geen vraag.");
        }
        answers.add(new Answer(user.judged.get(user.round + ":" + taskId), questionJSON(def.getJSONObject("question")), json));
        return markDone(user, taskId, "Je antwoord is opgeslagen.");
    }

    private JSONObject report(User user, JSONObject json) throws JSONException {
        int recordingId = json.getInt("recording-id");
        for (Recording recording : recordings) {
            if (recording.id == recordingId) {
                recording.reported = true;
            }
        }
        return markDone(user, json.getInt("task-id"), "Bedankt voor je melding.");
    }

    private JSONObject saveRecording(User user, JSONObject json, byte[] upload) throws JSONException, IOException {
        int taskId = json.getInt("task-id");
        JSONObject def = taskDef(taskId);
        if (upload == null || def == null) {
            return status(0, "Er is geen opname ontvangen.");
        }
        int id = recordings.size() + 1;
        String file = "opname-" + id + ".mp4";
        Files.write(uploads.resolve(file), upload);
        Recording recording = new Recording(id, themeOf(taskId).getInt("id"), file, user);
        if (json.has("latitude") && json.has("longitude")) {
            recording.location = new double[] {json.getDouble("latitude"), json.getDouble("longitude")};
        }
        recordings.add(recording);
        return markDone(user, taskId, "Je opname is opgeslagen.");
    }

    // Profile

    private JSONObject getProfile(User user) throws JSONException {
        // The answers that others gave on this user's recordings, one feedback per question
        Map<Integer, List<Answer>> byQuestion = new LinkedHashMap<>();
        for (Answer answer : answers) {
            if (answer.recording != null && answer.recording.owner == user) {
                byQuestion.computeIfAbsent(answer.question.getInt("id"), k -> new ArrayList<>()).add(answer);
            }
        }
        JSONArray feedback = new JSONArray();
        for (List<Answer> list : byQuestion.values()) {
            feedback.put(feedbackJSON(list));
        }
        JSONObject profile = new JSONObject().put("id", user.id).put("email", user.email);
        return ok("").put("result", new JSONObject().put("profile", profile)
                .put("progress", progressJSON(user, currentTheme(user))).put("feedback", feedback));
    }

    private static JSONObject feedbackJSON(List<Answer> list) throws JSONException {
        JSONObject question = list.get(0).question;
        String component = question.getString("component");
        String text;
        String icon;
        if (component.equals("yesno")) {
            int yes = 0;
            for (Answer answer : list) {
                if (answer.body.optInt("option-id") == question.getJSONArray("options").getJSONObject(0).getInt("id")) {
                    yes++;
                }
            }
            text = yes + " van de " + list.size() + " luisteraars zeggen ja op: " + question.getString("question");
            icon = yes * 2 >= list.size() ? "duim" : "vraagteken";
        } else if (component.equals("slider")) {
            double sum = 0;
            for (Answer answer : list) {
                sum += answer.body.optDouble("value");
            }
            text = String.format(java.util.Locale.ROOT, "%s gemiddeld %.1f (van %d %s tot %d %s)", question.getString("question"),
                    sum / list.size(), question.getInt("min_value"), question.getString("min_label"),
                    question.getInt("max_value"), question.getString("max_label"));
            icon = "meter";
        } else {
            int places = 0;
            for (Answer answer : list) {
                places += answer.body.optJSONArray("locations") == null ? 0 : answer.body.getJSONArray("locations").length();
            }
            text = list.size() + " luisteraars wezen " + places + " plaatsen aan bij: " + question.getString("question");
            icon = "kaart";
        }
        return new JSONObject().put("id", question.getInt("id")).put("count", list.size()).put("question", question.getString("question"))
                .put("feedback", text).put("feedback_icon", icon);
    }

    // Helpers

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("statusCode", code).put("message", message);
    }

    private static JSONObject ok(String message) throws JSONException {
        return status(1, message);
    }

    /**
     * Reads the parts of a multipart/form-data body: string fields go into fields, the file part's
     * bytes are returned.
     */
    static byte[] parseMultipart(String boundary, byte[] body, Map<String, String> fields) {
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] file = null;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
        return file;
    }

    private static class User {
        final int id;
        final String email;
        final String password;
        final HashSet<String> done = new HashSet<>();
        final HashMap<String, Recording> judged = new HashMap<>();
        int round = 1;
        int doneCount;
        double[] location;

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

    }

    private static class Recording {
        final int id;
        final int theme;
        final String file;
        final User owner;
        boolean reported;
        double[] location;

        Recording(int id, int theme, String file, User owner) {
            this.id = id;
            this.theme = theme;
            this.file = file;
            this.owner = owner;
        }
    }

    private static class Answer {
        final Recording recording;
        final JSONObject question;
        final JSONObject body;

        Answer(Recording recording, JSONObject question, JSONObject body) {
            this.recording = recording;
            this.question = question;
            this.body = body;
        }
    }
}
