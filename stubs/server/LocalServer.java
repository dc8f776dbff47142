// Stand-in for the publisher's web service: a local HTTP server over the data set in stubs/server/data.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {

    public static final int DEFAULT_PORT = 8089;

    private static final Pattern RELATIVE_URL = Pattern.compile("(?<=[>\"'])/(?=(img|content|feeds|web|s3|media)/)");
    private static final Pattern ENTRY = Pattern.compile("(?s)<entry>.*?</entry>");
    private static final Pattern JOURNAL = Pattern.compile("(?s)<journal>.*?</journal>");
    private static final Pattern SUPPLEMENT = Pattern.compile("(?s)<supplement_data([^>]*)>(.*?)</supplement_data>");
    private static final Pattern DOI = Pattern.compile("10\\.\\d{4,}/[^\"\\s,\\]}]+");
    private static final Pattern JSON_PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"");
    private static final String FEED_HEAD = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n";

    private final int port;
    private final File dataDir;
    private HttpServer http;
    private ExecutorService executor;

    private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();
    private final List<String> addedArticles = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> entitledUsers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> registeredDevices = new ConcurrentHashMap<>();
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> bookmarks = new ConcurrentHashMap<>();
    private final List<Map<String, String>> counterReports = new CopyOnWriteArrayList<>();
    private final AtomicInteger tokenIds = new AtomicInteger(1);

    public LocalServer(int port) {
        this(port, new File(System.getProperty("server.data", "stubs/server/data")));
    }

    public LocalServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + (http != null ? http.getAddress().getPort() : port);
    }

    // Test hooks

    public void setData(String name, String content) {
        overrides.put(name, content.getBytes(StandardCharsets.UTF_8));
    }

    public void addArticle(String entryXml, String abstractHtml, String fullHtml) {
        addedArticles.add(entryXml);
        String id = articleId(entryXml);
        if (abstractHtml != null) setData("content/" + id + "/abstract.html", abstractHtml);
        if (fullHtml != null) setData("content/" + id + "/full.html", fullHtml);
    }

    public void addEntitledUser(String username, String password, String... jids) {
        String[] entry = new String[jids.length + 1];
        entry[0] = password;
        System.arraycopy(jids, 0, entry, 1, jids.length);
        entitledUsers.put(username, entry);
    }

    public List<Map<String, String>> getCounterReports() {
        return counterReports;
    }

    public List<String> getBookmarks(String deviceUid) {
        List<String> list = bookmarks.get(deviceUid);
        return list != null ? list : Collections.<String>emptyList();
    }

    public List<String> getSubscriptions(String deviceUid) {
        return subscriptions.get(deviceUid);
    }

    public Map<String, String> getRegisteredDevice(String deviceUid) {
        return registeredDevices.get(deviceUid);
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = args.length > 1 ? new LocalServer(Integer.parseInt(args[0]), new File(args[1]))
                : new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // Requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
            route(ex, ex.getRequestURI().getPath(), q);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String device = q.get("device_uid");
        switch (path) {
            case "/api/journals":
                xml(ex, journals(device));
                break;
            case "/api/issues":
                xml(ex, perJournal("issues", q.get("journal")));
                break;
            case "/api/tocs":
                xml(ex, perJournal("tocs", q.get("journal")));
                break;
            case "/api/article_types":
                xml(ex, perJournal("article_types", q.get("journal")));
                break;
            case "/api/articles":
                xml(ex, articles(q));
                break;
            case "/api/assets":
                assets(ex, q.get("urls"));
                break;
            case "/api/events":
                xml(ex, events(q.get("datestart")));
                break;
            case "/api/event_categories":
                xml(ex, text("event_categories.xml"));
                break;
            case "/api/devices/register":
                registeredDevices.put(String.valueOf(device), q);
                xml(ex, "<success/>");
                break;
            case "/api/devices/subscribe":
                subscriptions.put(String.valueOf(device), Arrays.asList(q.getOrDefault("journals", "").split("[^\\w-]+")));
                reply(ex, 200, "text/plain", new byte[0]);
                break;
            case "/api/settings":
                reply(ex, 200, "application/json; charset=utf-8", utf8(absolute(text("settings.json"))));
                break;
            case "/api/app_details":
                reply(ex, 200, "application/json; charset=utf-8", utf8(absolute(text("app_details.json"))));
                break;
            case "/api/ip":
                reply(ex, 200, "text/plain", utf8(ex.getRemoteAddress().getAddress().getHostAddress()));
                break;
            case "/api/auth/supplement":
                String tokens = supplement(q.getOrDefault("structure", ""));
                if (tokens == null) reply(ex, 403, "text/plain", new byte[0]);
                else xml(ex, tokens);
                break;
            case "/api/auth/email":
            case "/api/auth/email/final":
                reply(ex, 403, "text/plain", new byte[0]);
                break;
            case "/api/auth/clear":
                reply(ex, 200, "text/plain", new byte[0]);
                break;
            case "/api/bookmarks/sync":
                reply(ex, 200, "application/json; charset=utf-8", utf8(bookmarkSync(String.valueOf(device), q.get("bookmarklist"))));
                break;
            case "/api/counter":
                reply(ex, counter(q), "text/plain", new byte[0]);
                break;
            default:
                staticFile(ex, path);
        }
    }

    // Endpoints

    private String journals(String device) throws IOException {
        List<String> chosen = subscriptions.get(String.valueOf(device));
        String xml = text("journals.xml");
        if (chosen == null) return xml;
        StringBuffer out = new StringBuffer();
        Matcher m = JOURNAL.matcher(xml);
        while (m.find()) {
            String block = m.group();
            boolean on = chosen.contains(field(block, "id")) || chosen.contains(field(block, "jid"));
            m.appendReplacement(out, Matcher.quoteReplacement(block.replaceFirst("<subscribed>\\w*</subscribed>", "<subscribed>" + on + "</subscribed>")));
        }
        m.appendTail(out);
        return out.toString();
    }

    private String perJournal(String kind, String journal) throws IOException {
        String jid = jidOf(journal);
        byte[] data = jid.matches("[\\w-]+") ? resource(kind + "-" + jid + ".xml") : null;
        return data != null ? new String(data, StandardCharsets.UTF_8) : "<" + kind + "/>";
    }

    private String articles(Map<String, String> q) throws IOException {
        Set<String> jids = new LinkedHashSet<>();
        for (String j : q.getOrDefault("journal", "").split(",")) {
            if (!j.trim().isEmpty()) jids.add(jidOf(j.trim()));
        }
        String issue = q.getOrDefault("issue", "").trim();
        String[] words = q.getOrDefault("search", "").replace("\"", " ").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String author = q.getOrDefault("author", "").trim().toLowerCase(Locale.ROOT);
        String title = q.getOrDefault("title", "").trim().toLowerCase(Locale.ROOT);
        String start = q.getOrDefault("datestart", "").trim(), end = q.getOrDefault("dateend", "").trim();

        List<String> found = new ArrayList<>();
        for (String entry : allArticles()) {
            if (!jids.isEmpty() && !jids.contains(attribute(entry, "category", "term"))) continue;
            if (!issue.isEmpty() && !issue.equals(field(entry, "issue_id"))) continue;
            if (!start.isEmpty() && !end.isEmpty()) {
                long date = Instant.parse(field(entry, "embargoDate")).getEpochSecond();
                if (date < Long.parseLong(start) || date > Long.parseLong(end)) continue;
            }
            String names = authors(entry).toLowerCase(Locale.ROOT);
            String entryTitle = field(entry, "title").toLowerCase(Locale.ROOT);
            if (!author.isEmpty() && !names.contains(author)) continue;
            if (!title.isEmpty() && !entryTitle.contains(title)) continue;
            if (!words[0].isEmpty()) {
                byte[] abs = resource("content/" + articleId(entry) + "/abstract.html");
                String all = (entryTitle + " " + names + " " + field(entry, "dc:identifier") + " "
                        + (abs != null ? new String(abs, StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ") : "")).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String w : words) match &= all.contains(w);
                if (!match) continue;
            }
            found.add(entry);
        }
        Collections.sort(found, (a, b) -> {
            int c = field(b, "embargoDate").compareTo(field(a, "embargoDate"));
            return c != 0 ? c : Integer.parseInt(articleId(b)) - Integer.parseInt(articleId(a));
        });

        int offset = number(q.get("offset"), 0);
        int limit = number(q.get("limit"), Integer.MAX_VALUE);
        StringBuilder out = new StringBuilder(FEED_HEAD);
        out.append("<opensearch:totalResults>").append(found.size()).append("</opensearch:totalResults>\n");
        for (int i = Math.max(offset, 0); i < found.size() && i - offset < limit; i++) {
            out.append(found.get(i)).append('\n');
        }
        return out.append("</feed>\n").toString();
    }

    private void assets(HttpExchange ex, String urls) throws IOException {
        if (urls == null) {
            reply(ex, 400, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Matcher m = JSON_PAIR.matcher(urls.replace("\\/", "/"));
            while (m.find()) {
                String path = m.group(1).replaceFirst("^\\w+://[^/]+", "");
                byte[] content = path.startsWith("/content/") && path.endsWith(".html") ? resource(path.substring(1)) : null;
                if (content == null || !m.group(2).matches("\\d+_(full|abs)")) continue;
                zip.putNextEntry(new ZipEntry(m.group(2)));
                zip.write(utf8(absolute(new String(content, StandardCharsets.UTF_8))));
                zip.closeEntry();
            }
        }
        reply(ex, 200, "application/zip", bytes.toByteArray());
    }

    private String events(String datestart) throws IOException {
        long since = number(datestart, 0);
        StringBuffer out = new StringBuffer();
        Matcher m = ENTRY.matcher(text("events.xml"));
        while (m.find()) {
            boolean fresh = Instant.parse(field(m.group(), "updated")).getEpochSecond() >= since;
            m.appendReplacement(out, fresh ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(out);
        return out.toString();
    }

    // Sign-in is a licence check: only users a test entitled with addEntitledUser get tokens.
    private String supplement(String structure) throws IOException {
        if (structure.contains("&lt;")) structure = unescape(structure);
        StringBuilder out = new StringBuilder();
        Matcher m = SUPPLEMENT.matcher(structure);
        while (m.find()) {
            String jid = m.group(1).replaceAll("(?s).*journal_id=\"([^\"]*)\".*", "$1");
            String data = m.group(2).replace("<![CDATA[", "").replace("]]>", "");
            if (jid.equals(m.group(1))) jid = field(data, "journal_id");
            String[] user = entitledUsers.get(unescape(field(data, "username")));
            String journalId = journalIdOf(jid);
            if (user == null || journalId == null || !user[0].equals(unescape(field(data, "password")))
                    || user.length > 1 && !Arrays.asList(user).subList(1, user.length).contains(jid)) continue;
            String token = "tok-" + UUID.randomUUID();
            String expires = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000L)) + " 11:00:00";
            out.append("<success><journal_id>").append(journalId).append("</journal_id><jid>").append(jid)
                    .append("</jid><subscription_id>SUB-").append(journalId).append("</subscription_id><subscription_externalID>EXT-")
                    .append(journalId).append("</subscription_externalID><auth_token_id>").append(tokenIds.getAndIncrement())
                    .append("</auth_token_id><auth_token>").append(token).append("</auth_token><subscription_expiration_datetime>")
                    .append(expires).append("</subscription_expiration_datetime><subscription_description>Individual subscription</subscription_description>")
                    .append("<subscription_type>Individual</subscription_type><authentication_api>local</authentication_api>")
                    .append("<authentication_api_version>1</authentication_api_version><grace_period_duration>0</grace_period_duration><expiration_datetime>")
                    .append(expires).append("</expiration_datetime><uuid>").append(UUID.randomUUID()).append("</uuid></success>");
        }
        return out.length() > 0 ? "<root>" + out + "</root>" : null;
    }

    private String bookmarkSync(String device, String list) {
        if (list != null) {
            List<String> dois = new ArrayList<>();
            Matcher m = DOI.matcher(list.replace("\\/", "/"));
            while (m.find()) dois.add(m.group());
            bookmarks.put(device, dois);
        }
        StringBuilder out = new StringBuilder("[");
        for (String doi : getBookmarks(device)) out.append(out.length() > 1 ? "," : "").append('"').append(doi).append('"');
        return out.append("]").toString();
    }

    private int counter(Map<String, String> q) {
        for (Map<String, String> r : counterReports) {
            if (r.get("device_uid").equals(q.get("device_uid")) && r.get("start_time").equals(q.get("start_time"))
                    && r.get("end_time").equals(q.get("end_time"))) return 404;
        }
        if (q.get("xml_content") == null || q.get("device_uid") == null || q.get("start_time") == null || q.get("end_time") == null) return 400;
        counterReports.add(q);
        return 202;
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(1);
        if (path.startsWith("/s3/")) {
            name = path.endsWith("offline_poster.png") ? "s3/offline_poster.png" : path.contains("/messages/") ? "s3/offline.txt"
                    : path.endsWith(".css") ? "s3/style.css" : path.endsWith("/articleJS.js") ? "default_articleJS.js"
                    : path.endsWith(".js") ? "default_libraryJS.js" : name;
        } else if (path.matches("/content/\\d+/\\w+\\.pdf")) {
            name = resource("content/" + path.split("/")[2] + "/abstract.html") != null ? "article.pdf" : name;
        } else if (path.startsWith("/web/") && !path.substring(path.lastIndexOf('/')).contains(".")) {
            name += ".html";
        }
        byte[] data = resource(name);
        if (data == null) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        reply(ex, 200, type, type.startsWith("image") || ext.equals("pdf") ? data : utf8(absolute(new String(data, StandardCharsets.UTF_8))));
    }

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] t = {"png", "image/png", "pdf", "application/pdf", "html", "text/html; charset=utf-8", "css", "text/css",
                "js", "application/javascript", "txt", "text/plain; charset=utf-8", "xml", "application/xml",
                "rss", "application/rss+xml", "rdf", "application/rdf+xml", "atom", "application/atom+xml"};
        for (int i = 0; i < t.length; i += 2) TYPES.put(t[i], t[i + 1]);
    }

    // Data

    private List<String> allArticles() throws IOException {
        List<String> list = new ArrayList<>();
        Matcher m = ENTRY.matcher(text("articles.xml"));
        while (m.find()) list.add(m.group());
        list.addAll(addedArticles);
        return list;
    }

    private String jidOf(String journal) throws IOException {
        journal = journal == null ? "" : journal.trim();
        Matcher m = JOURNAL.matcher(text("journals.xml"));
        while (m.find()) {
            if (field(m.group(), "id").equals(journal)) return field(m.group(), "jid");
        }
        return journal;
    }

    private String journalIdOf(String jid) throws IOException {
        Matcher m = JOURNAL.matcher(text("journals.xml"));
        while (m.find()) {
            if (field(m.group(), "jid").equals(jid)) return field(m.group(), "id");
        }
        return null;
    }

    private byte[] resource(String name) throws IOException {
        byte[] data = overrides.get(name);
        if (data != null || name.contains("..")) return data;
        // the page scripts are the ones the app bundles
        File f = new File(name.startsWith("default_") ? new File("src/main/assets") : dataDir, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private String text(String name) throws IOException {
        byte[] data = resource(name);
        if (data == null) throw new IOException("missing data file " + name);
        return new String(data, StandardCharsets.UTF_8);
    }

    private String absolute(String text) {
        return RELATIVE_URL.matcher(text).replaceAll(Matcher.quoteReplacement(baseUrl() + "/"));
    }

    private static String articleId(String entry) {
        Matcher m = Pattern.compile("<id>(\\d+)</id>").matcher(entry);
        return m.find() ? m.group(1) : "0";
    }

    private static String authors(String entry) {
        StringBuilder names = new StringBuilder();
        Matcher m = Pattern.compile("(?s)<author>\\s*<name>(.*?)</name>").matcher(entry);
        while (m.find()) names.append(m.group(1)).append("; ");
        return names.toString();
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("(?s)<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String attribute(String xml, String tag, String attr) {
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*" + attr + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void xml(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/xml; charset=utf-8", utf8(absolute(body)));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
