// Stand-in for the cloud service the app talks to, and for its sign-in (the OAuth token endpoint): a small HTTP
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps all its state in memory and serves the paths of
// the app's Retrofit interfaces: the token endpoint (password, refresh_token and client_credentials grants), the
// client API at /api/v3, the project API at /vavap/api/v1 with its server-sent event stream, the report API (PDFs
// it writes itself), the version checker, the cloud status and the device API at /deviceapi/v2. Sign-in is a plain
// token issuer for the users and clients it was given. CloudEndpoint's fixed hosts stay; pointAppHere() sets the
// setting (CloudEndpoint.BASE_URL_PROPERTY) that points them at this server.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an HTTP server on a free loopback port that keeps all its state in memory. The constructor
 * registers one handler per method and path pattern, and start() binds the port and starts the
 * timer that writes ":ping" to open event streams. dispatch records every request before it
 * matches a pattern; a known path with an unknown method gets 405 and an unknown path 404, while
 * an uncaught IllegalArgumentException becomes 400 and any other runtime error 500. The add and
 * set methods seed clients, users, groups, projects and devices, and the query methods read back
 * what the app sent. The /api/v3, /vavap and /report routes need a bearer token from /oauth/token,
 * and the routes under /deviceapi/v2/devices need the credential that /api/v3/devices/apiaccess
 * last issued for that device. stop() closes the event streams and puts back the base URL setting
 * only if it still points here.
 */
public final class CloudServerStandIn {

    /** The system property CloudEndpoint reads (CloudEndpoint.BASE_URL_PROPERTY). */
    public static final String BASE_URL_PROPERTY = "nfcapp.cloud.baseUrl";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String SSE_PACKAGE = "ch.evvarix.vavap.vavapapi.v1.api.to.sse.";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** One request as it reached the server. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        RecordedRequest(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static final class User {
        String id, username, password, email, firstName, lastName;
        List<String> roles = new ArrayList<>();
    }

    private static final class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Project {
        String id, displayName, projectState = "CONFIGURE";
        JsonObject site;
        long creationTimestamp, siteModificationTimestamp, dynamicDataModificationTimestamp;
        boolean deviceLock;
    }

    private static final class Device {
        String id, serialNumber, nfcId, sic, owner, name, dataProfile, appId, credential;
        String claimingCode;
        long claimingCodeValidUntil;
        JsonObject softwareModuleVersions = new JsonObject();
        JsonObject metadata = new JsonObject();
        final List<JsonObject> samples = new ArrayList<>();
        final List<JsonElement> networks = new ArrayList<>();
        final List<String> logs = new ArrayList<>();
        final Map<String, JsonObject> tasks = new LinkedHashMap<>();
        final Map<String, String> taskResults = new LinkedHashMap<>();
    }

    private static final class Transfer {
        String id, deviceId, groupId, state;
        boolean withData;
    }

    private static final class Report {
        String id, type, sic, nfcId, serialNumber;
        byte[] pdf;
    }

    private static final class Stream {
        final HttpExchange exchange;
        final Object done = new Object();
        boolean closed;

        Stream(HttpExchange exchange) {
            this.exchange = exchange;
        }
    }

    private interface Route {
        void handle(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<Pattern, Map<String, Route>> routes = new LinkedHashMap<>();

    private final Map<String, String> clients = new LinkedHashMap<>();
    private final Map<String, User> usersByName = new LinkedHashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, Map<String, List<String>>> groups = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Transfer> transfers = new LinkedHashMap<>();
    private final Map<String, Report> reports = new LinkedHashMap<>();
    private final List<String> clientLogs = new ArrayList<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> tokenRequests = new CopyOnWriteArrayList<>();
    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final AtomicLong eventIds = new AtomicLong();
    private final AtomicLong ids = new AtomicLong();

    private String reportRole;
    private String minimumSupportedVersion;
    private String minimumRecommendedVersion;
    private String statusType = "NONE";
    private String statusUrl = "";
    private long pingSeconds = 15;

    /** The setting as it was before pointAppHere(); stop() puts it back. */
    private String previousBaseUrl;
    private HttpServer server;
    private ExecutorService executor;
    private ScheduledExecutorService pinger;

    public CloudServerStandIn() {
        route("POST", "/oauth/token", this::token);

        route("GET", "/api/v3/user", this::getUser);
        route("GET", "/api/v3/usergroups/([^/]+)/members", this::getGroupMembers);
        route("POST", "/api/v3/devices/apiaccess", this::deviceApiAccess);
        route("POST", "/api/v3/devices/operations/reset", this::resetDevice);
        route("GET", "/api/v3/devices", this::listDevices);
        route("POST", "/api/v3/devices", this::addDevice);
        route("POST", "/api/v3/devices/([^/]+)/metadata", this::postMetadata);
        route("POST", "/api/v3/devices/([^/]+)/transfer", this::postTransfer);
        route("PUT", "/api/v3/transfers/([^/]+)/state", this::putTransferState);
        route("POST", "/api/v3/logs/([^/]+)/([^/]+)/([^/]+)", this::postClientLog);

        route("GET", "/vavap/api/v1/projects", this::listProjects);
        route("GET", "/vavap/api/v1/projects/([^/]+)", this::getProject);
        route("GET", "/vavap/api/v1/projects/([^/]+)/download", this::downloadProject);
        route("POST", "/vavap/api/v1/projects/([^/]+)/assignDevice", this::assignDevice);
        route("POST", "/vavap/api/v1/projects/([^/]+)/unassignDevice", this::unassignDevice);
        route("POST", "/vavap/api/v1/projects/([^/]+)/triggerUpdate", this::triggerUpdate);
        route("GET", "/vavap/api/v1/events/([^/]+)", this::eventStream);

        route("POST", "/report/v1/reports/commissioning", this::createCommissioningReport);
        route("POST", "/report/v1/reports/MID/sensor/([^/]+)", this::createMidReport);
        route("GET", "/report/v1/reports", this::listReports);
        route("GET", "/report/v1/reports/([^/]+)/([^/]+)", this::getReport);

        route("GET", "/version-checker/api/v1/checkAppVersion/([^/]+)/([^/]+)/([^/]+)", this::checkAppVersion);
        route("GET", "/status", this::getStatus);

        route("GET", "/deviceapi/v2/api-info", this::apiInfo);
        route("GET", "/deviceapi/v2/devices/([^/]+)", this::deviceInfo);
        route("POST", "/deviceapi/v2/devices/([^/]+)/claimingClearance", this::claimingClearance);
        route("POST", "/deviceapi/v2/devices/([^/]+)/data", this::deviceData);
        route("POST", "/deviceapi/v2/devices/([^/]+)/networks", this::deviceNetworks);
        route("POST", "/deviceapi/v2/devices/([^/]+)/logs/([^/]+)/([^/]+)", this::deviceLog);
        route("POST", "/deviceapi/v2/devices/([^/]+)/transfer", this::deviceTransfer);
        route("GET", "/deviceapi/v2/devices/([^/]+)/tasks", this::deviceTasks);
        route("GET", "/deviceapi/v2/devices/([^/]+)/tasks/([^/]+)", this::deviceTask);
        route("PUT", "/deviceapi/v2/devices/([^/]+)/tasks/([^/]+)/executionResult", this::deviceTaskResult);
    }

    // ---------------------------------------------------------------- life cycle and set-up

    public synchronized CloudServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        pinger = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in-ping");
            thread.setDaemon(true);
            return thread;
        });
        pinger.scheduleAtFixedRate(() -> writeToStreams(":ping\n\n"), pingSeconds, pingSeconds, TimeUnit.SECONDS);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's CloudEndpoint hosts at this server (read on each access, so call it before the app configures). */
    public CloudServerStandIn pointAppHere() {
        previousBaseUrl = System.getProperty(BASE_URL_PROPERTY);
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
        return this;
    }

    public synchronized void stop() {
        String url = server == null ? null : baseUrl();
        for (Stream stream : streams) {
            closeStream(stream);
        }
        if (pinger != null) {
            pinger.shutdownNow();
        }
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (url != null && url.equals(System.getProperty(BASE_URL_PROPERTY))) {
            if (previousBaseUrl != null) {
                System.setProperty(BASE_URL_PROPERTY, previousBaseUrl);
            } else {
                System.clearProperty(BASE_URL_PROPERTY);
            }
        }
    }

    /** An OAuth client the token endpoint accepts. */
    public synchronized CloudServerStandIn addClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
        return this;
    }

    public synchronized CloudServerStandIn addUser(String username, String password, String id, String email,
                                                   String firstName, String lastName, String... roles) {
        User user = new User();
        user.username = username;
        user.password = password;
        user.id = id;
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.roles.addAll(Arrays.asList(roles));
        usersByName.put(username, user);
        usersById.put(id, user);
        return this;
    }

    public synchronized CloudServerStandIn addGroupMember(String groupId, String userId, String... roles) {
        groups.computeIfAbsent(groupId, g -> new LinkedHashMap<>()).put(userId, new ArrayList<>(Arrays.asList(roles)));
        return this;
    }

    /** A project in state CONFIGURE; siteJson is its site model document. */
    public synchronized CloudServerStandIn addProject(String id, String displayName, String siteJson) {
        Project project = new Project();
        project.id = id;
        project.displayName = displayName;
        project.site = JsonParser.parseString(siteJson).getAsJsonObject();
        long now = System.currentTimeMillis();
        project.creationTimestamp = now;
        project.siteModificationTimestamp = now;
        project.dynamicDataModificationTimestamp = now;
        projects.put(id, project);
        return this;
    }

    public synchronized CloudServerStandIn setProjectState(String projectId, String state) {
        requireProject(projectId).projectState = state;
        return this;
    }

    public synchronized CloudServerStandIn renameProject(String projectId, String displayName) {
        Project project = requireProject(projectId);
        project.displayName = displayName;
        project.siteModificationTimestamp = nextTimestamp(project.siteModificationTimestamp);
        return this;
    }

    /** Sets one dynamic value (state, downloadstate, oemstate, ...) of a site device, as another client would. */
    public synchronized CloudServerStandIn setDeviceValue(String projectId, String siteDeviceId, String key, String value) {
        Project project = requireProject(projectId);
        project.dynamicDataModificationTimestamp = nextTimestamp(project.dynamicDataModificationTimestamp);
        setDeviceValue(project, siteDeviceId, key, value, project.dynamicDataModificationTimestamp);
        return this;
    }

    /** Deletes a project as its owner does on the server: it leaves the project list, and the event stream tells the apps (action DELETE). */
    public CloudServerStandIn deleteProject(String projectId) {
        synchronized (this) {
            projects.remove(requireProject(projectId).id);
        }
        JsonObject message = message("ProjectUpdatedMessageV1", System.currentTimeMillis(), projectId);
        message.addProperty("action", "DELETE");
        pushEvent(message.toString());
        return this;
    }

    /** A device the cloud knows already; returns its cloud id. */
    public synchronized String addDevice(String serialNumber, String nfcId, String sic) {
        Device device = new Device();
        device.id = "dev-" + ids.incrementAndGet();
        device.serialNumber = serialNumber;
        device.nfcId = nfcId;
        device.sic = sic;
        devices.put(device.id, device);
        return device.id;
    }

    public synchronized CloudServerStandIn addDeviceTask(String deviceId, String type) {
        JsonObject task = new JsonObject();
        task.addProperty("id", "task-" + ids.incrementAndGet());
        task.addProperty("type", type);
        requireDevice(deviceId).tasks.put(task.get("id").getAsString(), task);
        return this;
    }

    /** Every access token issued so far is rejected from now on (401). */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** Creating a MID report needs this role from now on (else 403). */
    public synchronized void requireReportRole(String role) {
        reportRole = role;
    }

    /** Versions below minimumSupported are OUTDATED, below minimumRecommended DEPRECATED; null = no limit. */
    public synchronized void setAppVersionLimits(String minimumSupported, String minimumRecommended) {
        minimumSupportedVersion = minimumSupported;
        minimumRecommendedVersion = minimumRecommended;
    }

    public synchronized void setStatus(String type, String url) {
        statusType = type;
        statusUrl = url;
    }

    /** Seconds between the ":ping" comments of the event streams; takes effect at start(). */
    public synchronized void setPingSeconds(long seconds) {
        pingSeconds = seconds;
    }

    /** Sends one event (a JSON message with "@class") to every open event stream. */
    public void pushEvent(String json) {
        String data = JsonParser.parseString(json).toString();
        writeToStreams("id: " + eventIds.incrementAndGet() + "\nevent: message\ndata: " + data + "\n\n");
    }

    public int openStreamCount() {
        return streams.size();
    }

    public List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The form parameters of each token request, in order. */
    public List<Map<String, String>> tokenRequests() {
        return new ArrayList<>(tokenRequests);
    }

    public synchronized String projectSite(String projectId) {
        return requireProject(projectId).site.toString();
    }

    /** The value of a device's dynamic data key in the project's site, or null. */
    public synchronized String deviceValue(String projectId, String siteDeviceId, String key) {
        JsonObject value = findValue(deviceValues(requireProject(projectId), false), siteDeviceId, key);
        return value == null ? null : stringOrNull(value.getAsJsonObject("parameter").get("value"));
    }

    /** The cloud id of the device with this serial number, or null. */
    public synchronized String deviceIdForSerial(String serialNumber) {
        Device device = findDeviceBySerial(serialNumber);
        return device == null ? null : device.id;
    }

    public synchronized String deviceOwner(String deviceId) {
        return requireDevice(deviceId).owner;
    }

    public synchronized List<String> deviceSamples(String deviceId) {
        List<String> result = new ArrayList<>();
        for (JsonObject sample : requireDevice(deviceId).samples) {
            result.add(sample.toString());
        }
        return result;
    }

    public synchronized String deviceMetadata(String deviceId) {
        return requireDevice(deviceId).metadata.toString();
    }

    public synchronized List<String> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    // ---------------------------------------------------------------- dispatch

    private void route(String method, String path, Route route) {
        routes.computeIfAbsent(Pattern.compile(path), p -> new LinkedHashMap<>()).put(method, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), String.join(",", header.getValue()));
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            RecordedRequest request = new RecordedRequest(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(), headers, body);
            requests.add(request);

            boolean pathKnown = false;
            for (Map.Entry<Pattern, Map<String, Route>> entry : routes.entrySet()) {
                Matcher matcher = entry.getKey().matcher(path);
                if (matcher.matches()) {
                    pathKnown = true;
                    Route route = entry.getValue().get(exchange.getRequestMethod());
                    if (route != null) {
                        route.handle(exchange, matcher, request);
                        return;
                    }
                }
            }
            error(exchange, pathKnown ? 405 : 404, pathKnown ? "method_not_allowed" : "not_found", path);
        } catch (RuntimeException e) {
            error(exchange, e instanceof IllegalArgumentException ? 400 : 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void json(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void noContent(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(204, -1);
    }

    private void error(HttpExchange exchange, int code, String error, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        json(exchange, code, body);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> result = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static JsonObject parseObject(String body) {
        JsonElement element = JsonParser.parseString(body);
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("JSON object expected");
        }
        return element.getAsJsonObject();
    }

    private static String stringOrNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return format.format(new Date(millis));
    }

    private static long nextTimestamp(long previous) {
        return Math.max(System.currentTimeMillis(), previous + 1);
    }

    // ---------------------------------------------------------------- sign-in

    private void token(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Map<String, String> form = parseForm(request.body);
        tokenRequests.add(form);
        String userId;
        synchronized (this) {
            String clientId = form.get("client_id");
            // Client credentials are read only from the form body; a client that sends them in an
            // HTTP Basic Authorization header, which OAuth token endpoints accept, gets 401
            // invalid_client here.
            if (clientId == null || !clients.containsKey(clientId) || !clients.get(clientId).equals(form.get("client_secret"))) {
                error(exchange, 401, "invalid_client", "Unknown client or wrong secret");
                return;
            }
            // A missing grant_type becomes the string "null" and so gets unsupported_grant_type,
            // where OAuth token endpoints answer invalid_request.
            String grant = String.valueOf(form.get("grant_type"));
            switch (grant) {
                case "password": {
                    User user = usersByName.get(form.get("username"));
                    if (user == null || !user.password.equals(form.get("password"))) {
                        // Here and for an unknown refresh token, invalid_grant comes with status
                        // 401, where OAuth token endpoints answer invalid_grant with 400.
                        error(exchange, 401, "invalid_grant", "Wrong email or password.");
                        return;
                    }
                    userId = user.id;
                    break;
                }
                case "refresh_token": {
                    userId = refreshTokens.get(form.get("refresh_token"));
                    if (userId == null) {
                        error(exchange, 401, "invalid_grant", "Unknown or invalid refresh token.");
                        return;
                    }
                    break;
                }
                case "client_credentials":
                    userId = "default";
                    break;
                default:
                    error(exchange, 400, "unsupported_grant_type", grant);
                    return;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("access_token", issueAccessToken(userId));
        // Refresh tokens don't rotate: the password grant issues one, which stays valid until revoked.
        if ("password".equals(form.get("grant_type"))) {
            String refreshToken = "rt-" + UUID.randomUUID();
            synchronized (this) {
                refreshTokens.put(refreshToken, userId);
            }
            body.addProperty("refresh_token", refreshToken);
        }
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        // The token response carries no Cache-Control: no-store header, which OAuth token
        // responses must send.
        json(exchange, 200, body);
    }

    private synchronized String issueAccessToken(String userId) {
        String token = "at-" + UUID.randomUUID();
        accessTokens.put(token, new Token(userId, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000));
        return token;
    }

    /** The signed-in user id of a live bearer token, or null after answering 401. */
    private String authorize(HttpExchange exchange, RecordedRequest request) throws IOException {
        String header = request.header("Authorization");
        String userId = null;
        if (header != null && header.startsWith("Bearer ")) {
            synchronized (this) {
                Token token = accessTokens.get(header.substring("Bearer ".length()));
                if (token != null && token.expiresAt > System.currentTimeMillis()) {
                    userId = token.userId;
                }
            }
        }
        if (userId == null) {
            // The 401 carries only a JSON body and no WWW-Authenticate header, which bearer-token
            // resource servers send with it.
            error(exchange, 401, "unauthorized", "Missing or invalid access token");
        }
        return userId;
    }

    // ---------------------------------------------------------------- client API v3

    private void getUser(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        String userId = authorize(exchange, request);
        if (userId == null) {
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            User user = usersById.get(userId);
            body.addProperty("id", userId);
            body.addProperty("email", user == null ? null : user.email);
            body.addProperty("firstName", user == null ? null : user.firstName);
            body.addProperty("lastName", user == null ? null : user.lastName);
            body.add("roles", gson.toJsonTree(user == null ? Collections.emptyList() : user.roles));
            body.addProperty("accountActivated", true);
        }
        json(exchange, 200, body);
    }

    private void getGroupMembers(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        JsonObject body = new JsonObject();
        synchronized (this) {
            Map<String, List<String>> members = groups.get(decode(path.group(1)));
            if (members == null) {
                error(exchange, 404, "not_found", "Unknown user group");
                return;
            }
            List<Map.Entry<String, List<String>>> all = new ArrayList<>(members.entrySet());
            String search = query.get("search");
            if (search != null) {
                all.removeIf(member -> !member.getKey().contains(search));
            }
            int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
            JsonArray data = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                JsonObject member = new JsonObject();
                member.addProperty("id", all.get(i).getKey());
                member.add("roles", gson.toJsonTree(all.get(i).getValue()));
                data.add(member);
            }
            body.add("data", data);
            body.add("paging", paging(offset, limit, all.size()));
        }
        json(exchange, 200, body);
    }

    private static JsonObject paging(long offset, long limit, long total) {
        JsonObject paging = new JsonObject();
        paging.addProperty("offset", offset);
        paging.addProperty("limit", limit);
        paging.addProperty("total", total);
        return paging;
    }

    private void deviceApiAccess(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject access = parseObject(request.body);
        JsonObject given = access.getAsJsonObject("device");
        if (given == null) {
            error(exchange, 400, "bad_request", "device missing");
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            String nfcId = stringOrNull(given.get("nfcId"));
            String sic = stringOrNull(given.get("sic"));
            String serialNumber = stringOrNull(given.get("serialNumber"));
            Device device = null;
            for (Device candidate : devices.values()) {
                if (nfcId != null && nfcId.equals(candidate.nfcId) && sic != null && sic.equals(candidate.sic)) {
                    device = candidate;
                    break;
                }
            }
            if (device == null) {
                device = findDeviceBySerial(serialNumber);
            }
            if (device == null) {
                device = requireDevice(addDevice(serialNumber, nfcId, sic));
            }
            device.nfcId = nfcId;
            device.sic = sic;
            if (serialNumber != null) {
                device.serialNumber = serialNumber;
            }
            device.dataProfile = stringOrNull(given.get("dataProfile"));
            if (given.get("softwareModuleVersions") != null && given.get("softwareModuleVersions").isJsonObject()) {
                device.softwareModuleVersions = given.getAsJsonObject("softwareModuleVersions");
            }
            device.appId = stringOrNull(access.get("appId"));
            device.credential = "dt-" + UUID.randomUUID();

            JsonObject authentication = new JsonObject();
            authentication.addProperty("type", "Bearer");
            authentication.addProperty("credentials", device.credential);
            body.addProperty("deviceId", device.id);
            body.addProperty("apiEndpoint", baseUrl() + "/deviceapi/v2");
            body.add("authentication", authentication);
        }
        json(exchange, 200, body);
    }

    private void resetDevice(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject args = parseObject(request.body).getAsJsonObject("args");
        synchronized (this) {
            String nfcId = args == null ? null : stringOrNull(args.get("nfcId"));
            String sic = args == null ? null : stringOrNull(args.get("sic"));
            for (Device device : devices.values()) {
                if (nfcId != null && nfcId.equals(device.nfcId) && sic != null && sic.equals(device.sic)) {
                    device.owner = null;
                    device.samples.clear();
                    device.metadata = new JsonObject();
                    noContent(exchange);
                    return;
                }
            }
        }
        error(exchange, 404, "not_found", "Unknown device");
    }

    private void listDevices(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        String search = query.get("search");
        String owner = query.get("owner");
        JsonArray data = new JsonArray();
        synchronized (this) {
            for (Device device : devices.values()) {
                boolean matchesSearch = search == null || (device.serialNumber != null && device.serialNumber.contains(search));
                boolean matchesOwner = owner == null || owner.equals(device.owner);
                if (matchesSearch && matchesOwner) {
                    data.add(deviceJson(device));
                }
            }
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("search", search);
        filter.addProperty("owner", owner);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("filter", filter);
        body.add("paging", paging(0, data.size(), data.size()));
        json(exchange, 200, body);
    }

    private static JsonObject deviceJson(Device device) {
        JsonObject json = new JsonObject();
        json.addProperty("id", device.id);
        json.addProperty("serialNumber", device.serialNumber);
        json.addProperty("owner", device.owner);
        json.addProperty("name", device.name);
        return json;
    }

    private void addDevice(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject args = parseObject(request.body).getAsJsonObject("args");
        if (args == null) {
            error(exchange, 400, "bad_request", "args missing");
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            Device device = findDeviceBySerial(stringOrNull(args.get("serialNumber")));
            if (device == null) {
                error(exchange, 404, "not_found", "Unknown device");
                return;
            }
            String code = stringOrNull(args.get("authorizationCode"));
            if (device.claimingCode == null || !device.claimingCode.equals(code)
                    || device.claimingCodeValidUntil < System.currentTimeMillis()) {
                error(exchange, 403, "forbidden", "Invalid authorization code");
                return;
            }
            device.claimingCode = null;
            device.owner = stringOrNull(args.get("groupId"));
            body.addProperty("id", device.id);
            body.addProperty("href", "/api/v3/devices/" + device.id);
        }
        json(exchange, 201, body);
    }

    private void postMetadata(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject datapoints = parseObject(request.body).getAsJsonObject("datapoints");
        synchronized (this) {
            Device device = devices.get(decode(path.group(1)));
            if (device == null) {
                error(exchange, 404, "not_found", "Unknown device");
                return;
            }
            if (datapoints != null) {
                for (Map.Entry<String, JsonElement> datapoint : datapoints.entrySet()) {
                    device.metadata.add(datapoint.getKey(), datapoint.getValue());
                }
            }
        }
        noContent(exchange);
    }

    private void postTransfer(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        String userId = authorize(exchange, request);
        if (userId == null) {
            return;
        }
        JsonObject given = parseObject(request.body);
        JsonObject body = new JsonObject();
        synchronized (this) {
            Device device = devices.get(decode(path.group(1)));
            if (device == null) {
                error(exchange, 404, "not_found", "Unknown device");
                return;
            }
            Transfer transfer = new Transfer();
            transfer.id = "tr-" + ids.incrementAndGet();
            transfer.deviceId = device.id;
            transfer.groupId = stringOrNull(given.get("groupId"));
            transfer.withData = given.get("withData") != null && given.get("withData").getAsBoolean();
            transfer.state = "PENDING";
            Map<String, List<String>> members = groups.get(transfer.groupId);
            if (members != null && members.containsKey(userId)) {
                completeTransfer(transfer);
            }
            transfers.put(transfer.id, transfer);
            body.addProperty("transferId", transfer.id);
            body.addProperty("state", transfer.state);
        }
        json(exchange, 200, body);
    }

    private void completeTransfer(Transfer transfer) {
        Device device = devices.get(transfer.deviceId);
        device.owner = transfer.groupId;
        if (!transfer.withData) {
            device.samples.clear();
        }
        transfer.state = "ACCEPTED";
    }

    private void putTransferState(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            Transfer transfer = transfers.get(decode(path.group(1)));
            if (transfer == null) {
                error(exchange, 404, "not_found", "Unknown transfer");
                return;
            }
            String state = request.body.trim();
            if ("ACCEPTED".equals(state) && !"ACCEPTED".equals(transfer.state)) {
                completeTransfer(transfer);
            } else if (!"ACCEPTED".equals(state)) {
                transfer.state = state;
            }
            body.addProperty("transferId", transfer.id);
            body.addProperty("transferred", "ACCEPTED".equals(transfer.state));
        }
        json(exchange, 200, body);
    }

    private void postClientLog(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        synchronized (this) {
            String prefix = decode(path.group(1)) + "/" + decode(path.group(2)) + "/" + decode(path.group(3)) + "\t";
            for (String line : request.body.split("\n")) {
                if (!line.isEmpty()) {
                    clientLogs.add(prefix + line);
                }
            }
        }
        noContent(exchange);
    }

    // ---------------------------------------------------------------- project API v1

    private void listProjects(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        synchronized (this) {
            for (Project project : projects.values()) {
                data.add(overview(project));
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        json(exchange, 200, body);
    }

    private void getProject(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject body;
        synchronized (this) {
            Project project = projects.get(decode(path.group(1)));
            if (project == null) {
                error(exchange, 404, "not_found", "Unknown project");
                return;
            }
            body = overview(project);
        }
        json(exchange, 200, body);
    }

    private void downloadProject(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            Project project = projects.get(decode(path.group(1)));
            if (project == null) {
                error(exchange, 404, "not_found", "Unknown project");
                return;
            }
            body.addProperty("projectData", project.site.toString());
            body.add("overviewData", overview(project));
            body.add("diffToConfig", new JsonObject());
        }
        json(exchange, 200, body);
    }

    private JsonObject overview(Project project) {
        JsonObject json = new JsonObject();
        json.addProperty("id", project.id);
        json.addProperty("displayName", project.displayName);
        json.addProperty("siteModificationTimestamp", project.siteModificationTimestamp);
        json.addProperty("dynamicDataModificationTimestamp", project.dynamicDataModificationTimestamp);
        JsonArray siteDevices = siteDevices(project);
        json.addProperty("devices", siteDevices.size());
        json.addProperty("siteState", "PUBLISHED");
        json.addProperty("projectState", project.projectState);
        JsonObject commissioning = new JsonObject();
        JsonObject oem = new JsonObject();
        JsonObject download = new JsonObject();
        for (JsonElement device : siteDevices) {
            String id = stringOrNull(device.getAsJsonObject().get("id"));
            count(commissioning, deviceValueIn(project, id, "state"));
            count(oem, deviceValueIn(project, id, "oemstate"));
            count(download, deviceValueIn(project, id, "downloadstate"));
        }
        json.addProperty("oemState", summary(oem, siteDevices.size(), "OK"));
        json.addProperty("downloadState", summary(download, siteDevices.size(), "OK"));
        json.addProperty("creationTimestamp", project.creationTimestamp);
        json.addProperty("hasFile", false);
        JsonArray permissions = new JsonArray();
        permissions.add("READ");
        permissions.add("WRITE");
        json.add("permissions", permissions);
        json.add("commissioningStatistics", commissioning);
        json.add("downloadStatistics", download);
        json.add("oemStatistics", oem);
        json.addProperty("deviceLock", project.deviceLock);
        return json;
    }

    private static void count(JsonObject statistics, String state) {
        if (state != null) {
            String key = state.toUpperCase(Locale.ROOT);
            int current = statistics.has(key) ? statistics.get(key).getAsInt() : 0;
            statistics.addProperty(key, current + 1);
        }
    }

    /** "OK" when every device is in the ok state, otherwise the state the most devices have, else null. */
    private static String summary(JsonObject statistics, int deviceCount, String ok) {
        if (deviceCount > 0 && statistics.has(ok) && statistics.get(ok).getAsInt() == deviceCount) {
            return ok;
        }
        String most = null;
        int mostCount = 0;
        for (Map.Entry<String, JsonElement> entry : statistics.entrySet()) {
            if (!entry.getKey().equals(ok) && entry.getValue().getAsInt() > mostCount) {
                most = entry.getKey();
                mostCount = entry.getValue().getAsInt();
            }
        }
        return most;
    }

    private static JsonArray siteDevices(Project project) {
        JsonObject deviceModel = project.site.getAsJsonObject("deviceModel");
        if (deviceModel != null && deviceModel.get("devices") != null && deviceModel.get("devices").isJsonArray()) {
            return deviceModel.getAsJsonArray("devices");
        }
        return new JsonArray();
    }

    private static boolean hasSiteDevice(Project project, String siteDeviceId) {
        for (JsonElement device : siteDevices(project)) {
            if (siteDeviceId != null && siteDeviceId.equals(stringOrNull(device.getAsJsonObject().get("id")))) {
                return true;
            }
        }
        return false;
    }

    /** The values of the dynamic data that belongs to the device model; created when asked to. */
    private static JsonArray deviceValues(Project project, boolean create) {
        JsonObject deviceModel = project.site.getAsJsonObject("deviceModel");
        String modelId = deviceModel == null || deviceModel.getAsJsonObject("metadata") == null ? null
                : stringOrNull(deviceModel.getAsJsonObject("metadata").get("id"));
        if (!project.site.has("dynamicData") || !project.site.get("dynamicData").isJsonArray()) {
            if (!create) {
                return new JsonArray();
            }
            project.site.add("dynamicData", new JsonArray());
        }
        for (JsonElement element : project.site.getAsJsonArray("dynamicData")) {
            JsonObject metadata = element.getAsJsonObject().getAsJsonObject("metadata");
            if (metadata != null && modelId != null && modelId.equals(stringOrNull(metadata.get("modelId")))) {
                if (!element.getAsJsonObject().has("values")) {
                    element.getAsJsonObject().add("values", new JsonArray());
                }
                return element.getAsJsonObject().getAsJsonArray("values");
            }
        }
        if (!create) {
            return new JsonArray();
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("id", UUID.randomUUID().toString());
        metadata.addProperty("modelId", modelId);
        JsonObject dynamicData = new JsonObject();
        dynamicData.add("metadata", metadata);
        dynamicData.add("values", new JsonArray());
        project.site.getAsJsonArray("dynamicData").add(dynamicData);
        return dynamicData.getAsJsonArray("values");
    }

    private static JsonObject findValue(JsonArray values, String referencedId, String key) {
        for (JsonElement element : values) {
            JsonObject value = element.getAsJsonObject();
            JsonObject parameter = value.getAsJsonObject("parameter");
            if (referencedId.equals(stringOrNull(value.get("referencedId"))) && parameter != null
                    && key.equals(stringOrNull(parameter.get("key")))) {
                return value;
            }
        }
        return null;
    }

    private static String deviceValueIn(Project project, String siteDeviceId, String key) {
        JsonObject value = siteDeviceId == null ? null : findValue(deviceValues(project, false), siteDeviceId, key);
        return value == null ? null : stringOrNull(value.getAsJsonObject("parameter").get("value"));
    }

    /** Sets (or with a null value removes) one dynamic value of a site device. */
    private static void setDeviceValue(Project project, String siteDeviceId, String key, String newValue, long timestamp) {
        JsonArray values = deviceValues(project, true);
        JsonObject value = findValue(values, siteDeviceId, key);
        if (newValue == null) {
            if (value != null) {
                values.remove(value);
            }
            return;
        }
        if (value == null) {
            value = new JsonObject();
            value.addProperty("referencedId", siteDeviceId);
            JsonObject parameter = new JsonObject();
            parameter.addProperty("key", key);
            value.add("parameter", parameter);
            values.add(value);
        }
        value.getAsJsonObject("parameter").addProperty("value", newValue);
        value.addProperty("timestamp", timestamp);
    }

    private static JsonObject projectIdJson(String projectId) {
        JsonObject json = new JsonObject();
        json.addProperty("projectid", projectId);
        return json;
    }

    private static JsonObject message(String className, long timestamp, String projectId) {
        JsonObject json = new JsonObject();
        json.addProperty("@class", SSE_PACKAGE + className);
        json.addProperty("timestamp", timestamp);
        json.add("projectId", projectIdJson(projectId));
        return json;
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject json = new JsonObject();
        for (String key : keys) {
            JsonElement value = source.get(key);
            json.add(key, value == null ? JsonNull.INSTANCE : value);
        }
        return json;
    }

    /** The project of the path after answering 401/404 where it can't be had, else null. */
    private Project projectFor(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return null;
        }
        Project project;
        synchronized (this) {
            project = projects.get(decode(path.group(1)));
        }
        if (project == null) {
            error(exchange, 404, "not_found", "Unknown project");
        }
        return project;
    }

    /** Changes a site device of the path's project and streams the message that tells of it (401/404 where it can't be had). */
    private void updateSiteDevice(HttpExchange exchange, Matcher path, RecordedRequest request, String idKey,
            String messageType, String messageKey, SiteDeviceUpdate update, String... messageKeys) throws IOException {
        Project project = projectFor(exchange, path, request);
        if (project == null) {
            return;
        }
        JsonObject data = parseObject(request.body);
        String siteDeviceId = stringOrNull(data.get(idKey));
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (!hasSiteDevice(project, siteDeviceId)) {
                error(exchange, 404, "not_found", "Unknown site device");
                return;
            }
            update.apply(project, siteDeviceId, data, now);
            project.dynamicDataModificationTimestamp = nextTimestamp(project.dynamicDataModificationTimestamp);
        }
        JsonObject message = message(messageType, now, project.id);
        message.add(messageKey, pick(data, messageKeys));
        noContent(exchange);
        pushEvent(message.toString());
    }

    private interface SiteDeviceUpdate {
        void apply(Project project, String siteDeviceId, JsonObject data, long now);
    }

    private void assignDevice(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        updateSiteDevice(exchange, path, request, "siteDeviceId", "device.update.AssignDeviceUpdateMessage", "assignDeviceData",
                (project, siteDeviceId, data, now) -> {
                    long timestamp = data.get("timestamp") == null || data.get("timestamp").isJsonNull() ? now : data.get("timestamp").getAsLong();
                    setDeviceValue(project, siteDeviceId, "assigneddevice", stringOrNull(data.get("ccDeviceId")), now);
                    setDeviceValue(project, siteDeviceId, "assignedserial", stringOrNull(data.get("serial")), now);
                    setDeviceValue(project, siteDeviceId, "assigneddevicetimestamp", String.valueOf(timestamp), now);
                }, "siteDeviceId", "ccDeviceId", "serial", "timestamp");
    }

    private void unassignDevice(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        updateSiteDevice(exchange, path, request, "siteDeviceId", "device.update.UnassignDeviceUpdateMessage", "unassignDeviceData",
                (project, siteDeviceId, data, now) -> {
                    setDeviceValue(project, siteDeviceId, "assigneddevice", null, now);
                    setDeviceValue(project, siteDeviceId, "assignedserial", null, now);
                    setDeviceValue(project, siteDeviceId, "assigneddevicetimestamp", null, now);
                }, "siteDeviceId", "timestamp");
    }

    private void triggerUpdate(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        updateSiteDevice(exchange, path, request, "id", "device.update.TriggerUpdateDataMessageV1", "updateData",
                (project, siteDeviceId, data, now) -> {
                    String[][] states = {{"commissioningState", "state"}, {"oemState", "oemstate"}, {"downloadState", "downloadstate"}};
                    for (String[] state : states) {
                        String value = stringOrNull(data.get(state[0]));
                        if (value != null) {
                            setDeviceValue(project, siteDeviceId, state[1], value, now);
                        }
                    }
                }, "id", "device", "commissioningState", "oemState", "downloadState", "timestamp", "serial", "configurationId");
    }

    // ---------------------------------------------------------------- event stream

    private void eventStream(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        Stream stream = new Stream(exchange);
        if (!write(stream, ":ok\n\n")) {
            return;
        }
        streams.add(stream);
        synchronized (stream.done) {
            while (!stream.closed) {
                try {
                    stream.done.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        streams.remove(stream);
    }

    private void writeToStreams(String text) {
        for (Stream stream : streams) {
            if (!write(stream, text)) {
                closeStream(stream);
            }
        }
    }

    private boolean write(Stream stream, String text) {
        synchronized (stream) {
            try {
                OutputStream out = stream.exchange.getResponseBody();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void closeStream(Stream stream) {
        streams.remove(stream);
        synchronized (stream.done) {
            stream.closed = true;
            stream.done.notifyAll();
        }
        stream.exchange.close();
    }

    // ---------------------------------------------------------------- report API

    private void createCommissioningReport(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        JsonObject data = parseObject(request.body);
        List<String> lines = new ArrayList<>();
        lines.add("Commissioning report");
        lines.add("SIC: " + query.get("sic") + "   NFC id: " + query.get("nfcid"));
        lines.add("Data profile: " + stringOrNull(data.get("dataprofileId")));
        lines.add("Time: " + (data.get("timestamp") == null ? "" : formatDate(data.get("timestamp").getAsLong()))
                + " (" + stringOrNull(data.get("timezone")) + "), language " + stringOrNull(data.get("language")));
        addEntries(lines, data.getAsJsonObject("data"), data.getAsJsonObject("units"));
        exchange.getResponseHeaders().set("Content-Disposition", "attachment;filename=commissioning_report.pdf");
        send(exchange, 200, "application/pdf", pdf(lines));
    }

    private static void addEntries(List<String> lines, JsonObject data, JsonObject units) {
        if (data == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString();
            String unit = units != null && units.has(entry.getKey()) ? " " + stringOrNull(units.get(entry.getKey())) : "";
            lines.add(entry.getKey() + ": " + value + unit);
        }
    }

    private void createMidReport(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        String userId = authorize(exchange, request);
        if (userId == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        JsonObject template = parseObject(request.body);
        Report report = new Report();
        synchronized (this) {
            User user = usersById.get(userId);
            boolean hasRole = reportRole == null || (user != null && user.roles.contains(reportRole));
            boolean deviceKnown = false;
            for (Device device : devices.values()) {
                deviceKnown |= query.get("nfcid") != null && query.get("nfcid").equals(device.nfcId)
                        && query.get("sic") != null && query.get("sic").equals(device.sic);
            }
            if (!hasRole || !deviceKnown) {
                reportError(exchange, 403, "Forbidden", hasRole ? "Unknown device" : "Missing role " + reportRole, request.path);
                return;
            }
            report.id = "rep-" + ids.incrementAndGet();
            report.type = "MID";
            report.sic = query.get("sic");
            report.nfcId = query.get("nfcid");
            report.serialNumber = decode(path.group(1));
            JsonObject metadata = template.getAsJsonObject("metadata");
            List<String> lines = new ArrayList<>();
            lines.add("MID report " + report.id);
            lines.add("Sensor: " + report.serialNumber + "   SIC: " + report.sic + "   NFC id: " + report.nfcId);
            if (metadata != null) {
                lines.add("Template: " + stringOrNull(metadata.get("templateId")) + ", language "
                        + stringOrNull(metadata.get("language")) + ", time zone " + stringOrNull(metadata.get("timezone")));
            }
            JsonElement data = template.get("data");
            addEntries(lines, data != null && data.isJsonObject() ? data.getAsJsonObject() : null, null);
            report.pdf = pdf(lines);
            reports.put(report.id, report);
        }
        json(exchange, 200, reportJson(report));
    }

    private static JsonObject reportJson(Report report) {
        JsonObject json = new JsonObject();
        json.addProperty("id", report.id);
        json.addProperty("reportType", report.type);
        return json;
    }

    private void listReports(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        JsonArray body = new JsonArray();
        synchronized (this) {
            for (Report report : reports.values()) {
                if (report.sic.equals(query.get("sic")) && report.nfcId.equals(query.get("nfcid"))
                        && report.serialNumber.equals(query.get("sensorSerial"))) {
                    body.add(reportJson(report));
                }
            }
        }
        json(exchange, 200, body);
    }

    private void getReport(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        if (authorize(exchange, request) == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        Report report;
        synchronized (this) {
            report = reports.get(decode(path.group(2)));
        }
        if (report == null || !report.type.equals(decode(path.group(1))) || !report.sic.equals(query.get("sic"))
                || !report.nfcId.equals(query.get("nfcid"))) {
            reportError(exchange, 404, "Not Found", "Report not found", request.path);
            return;
        }
        send(exchange, 200, "application/pdf", report.pdf);
    }

    private void reportError(HttpExchange exchange, int status, String error, String message, String path) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("timestamp", formatDate(System.currentTimeMillis()));
        body.addProperty("status", status);
        body.addProperty("error", error);
        body.addProperty("message", message);
        body.addProperty("path", path);
        json(exchange, status, body);
    }

    /** A one-page PDF (Helvetica, 10 pt) with one text line per entry. */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 50 800 Td 14 TL\n");
        for (String line : lines) {
            StringBuilder escaped = new StringBuilder();
            for (char c : (line.length() > 100 ? line.substring(0, 100) : line).toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') {
                    escaped.append('\\');
                }
                escaped.append(c < 32 || c > 126 ? '?' : c);
            }
            content.append('(').append(escaped).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        long[] offsets = new long[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (long offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        byte[] bytes = pdf.toString().getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- version checker and status

    private void checkAppVersion(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        String version = decode(path.group(3));
        String status;
        synchronized (this) {
            if (minimumSupportedVersion != null && compareVersions(version, minimumSupportedVersion) < 0) {
                status = "OUTDATED";
            } else if (minimumRecommendedVersion != null && compareVersions(version, minimumRecommendedVersion) < 0) {
                status = "DEPRECATED";
            } else {
                status = "SUPPORTED";
            }
        }
        json(exchange, 200, new JsonPrimitive(status));
    }

    /** Compares dotted versions by their numeric parts ("1.10" > "1.9"); other characters are ignored. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void getStatus(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        JsonObject body = new JsonObject();
        synchronized (this) {
            body.addProperty("type", statusType);
            body.addProperty("url", statusUrl);
        }
        json(exchange, 200, body);
    }

    // ---------------------------------------------------------------- device API v2

    private void apiInfo(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("version", "2");
        json(exchange, 200, body);
    }

    /** The device of the path if the request carries its credential, else null after answering 401/404. */
    private Device deviceFor(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        String header = request.header("Authorization");
        Device device;
        synchronized (this) {
            device = devices.get(decode(path.group(1)));
        }
        if (device == null) {
            error(exchange, 404, "not_found", "Unknown device");
            return null;
        }
        if (header == null || device.credential == null || !header.equals("Bearer " + device.credential)) {
            error(exchange, 401, "unauthorized", "Missing or invalid device credential");
            return null;
        }
        return device;
    }

    private void deviceInfo(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject body = new JsonObject();
        synchronized (this) {
            body.addProperty("deviceId", device.id);
            body.addProperty("serialNumber", device.serialNumber);
            body.addProperty("hasOwner", device.owner != null);
        }
        json(exchange, 200, body);
    }

    private void claimingClearance(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject given = parseObject(request.body);
        int minutes = given.get("validForMinutes") == null ? 5 : given.get("validForMinutes").getAsInt();
        JsonObject body = new JsonObject();
        synchronized (this) {
            device.claimingCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
            device.claimingCodeValidUntil = System.currentTimeMillis() + minutes * 60_000L;
            body.addProperty("code", device.claimingCode);
            body.addProperty("validUntil", formatDate(device.claimingCodeValidUntil));
        }
        json(exchange, 200, body);
    }

    private void deviceData(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject data = parseObject(request.body);
        synchronized (this) {
            JsonElement samples = data.get("samples");
            if (samples != null && samples.isJsonArray()) {
                for (JsonElement sample : samples.getAsJsonArray()) {
                    device.samples.add(sample.getAsJsonObject());
                }
            }
            if (data.get("dataProfile") != null && !data.get("dataProfile").isJsonNull()) {
                device.dataProfile = data.get("dataProfile").getAsString();
            }
        }
        noContent(exchange);
    }

    private void deviceNetworks(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonElement network = JsonParser.parseString(request.body);
        synchronized (this) {
            device.networks.add(network);
        }
        noContent(exchange);
    }

    private void deviceLog(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        synchronized (this) {
            device.logs.add(decode(path.group(2)) + "/" + decode(path.group(3)) + "\t" + request.body);
        }
        noContent(exchange);
    }

    private void deviceTransfer(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject given = parseObject(request.body);
        synchronized (this) {
            Transfer transfer = new Transfer();
            transfer.id = "tr-" + ids.incrementAndGet();
            transfer.deviceId = device.id;
            transfer.groupId = stringOrNull(given.get("groupId"));
            transfer.state = "PENDING";
            transfers.put(transfer.id, transfer);
        }
        noContent(exchange);
    }

    private void deviceTasks(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        Map<String, String> query = parseForm(request.query);
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        JsonArray tasks = new JsonArray();
        synchronized (this) {
            for (JsonObject task : device.tasks.values()) {
                if (tasks.size() < limit) {
                    tasks.add(task);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("tasks", tasks);
        json(exchange, 200, body);
    }

    private void deviceTask(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject task;
        synchronized (this) {
            task = device.tasks.get(decode(path.group(2)));
        }
        if (task == null) {
            error(exchange, 404, "not_found", "Unknown task");
            return;
        }
        json(exchange, 200, task);
    }

    private void deviceTaskResult(HttpExchange exchange, Matcher path, RecordedRequest request) throws IOException {
        Device device = deviceFor(exchange, path, request);
        if (device == null) {
            return;
        }
        JsonObject result = parseObject(request.body);
        synchronized (this) {
            String taskId = decode(path.group(2));
            if (device.tasks.remove(taskId) == null) {
                error(exchange, 404, "not_found", "Unknown task");
                return;
            }
            device.taskResults.put(taskId, stringOrNull(result.get("status")));
        }
        noContent(exchange);
    }

    // ---------------------------------------------------------------- look-ups

    private Device findDeviceBySerial(String serialNumber) {
        if (serialNumber == null) {
            return null;
        }
        for (Device device : devices.values()) {
            if (serialNumber.equals(device.serialNumber)) {
                return device;
            }
        }
        return null;
    }

    private Device requireDevice(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) {
            throw new IllegalArgumentException("Unknown device " + deviceId);
        }
        return device;
    }

    private Project requireProject(String projectId) {
        Project project = projects.get(projectId);
        if (project == null) {
            throw new IllegalArgumentException("Unknown project " + projectId);
        }
        return project;
    }
}
