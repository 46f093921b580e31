// Stand-in for the vendor's web servers (downloads, forum accounts, profiles, avatars, ride reports, rankings, activation): one JDK HTTP server on 127.0.0.1.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.*;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Hosts (see the file "hosts" beside this folder): www.vendor.example serves the files under data/
 * (a missing "*.zip" is packed in memory from the .bin files of its folder); bbs.vendor.example
 * /vendorapp.php?mod=logging|register|profile|avatar keeps the accounts; u.vendor.example/avatar.php
 * serves the uploaded avatars (data/avatar-default.png to a user with none); app.vendor.example
 * takes ride reports (…/vendorapp.php?mod=connect),
 * answers the total and weekly rankings computed from them (/newapp/index.php/Home/Index/rank|week)
 * and records activations (…/activation); forum.example serves data/forum/.
 * Replies are JSON {"code":n,"data":{…}}. Codes:
 * login 1 empty field, 2 unknown user, 3 wrong password, 4 ok;
 * register 1 empty name, 2 name not 3..15 long, 3 name has other than letters/digits/_ or a
 * sensitive word, 4 name taken, 5 empty password, 6 password under 4, 11 bad e-mail, 12 e-mail
 * taken, 23 ok (form: username, password, optional email);
 * profile 0 unknown uid, 1 sensitive word, 2 saved, 3 read; avatar 1 unknown uid, 2 no photo,
 * 3 not a JPEG/PNG, 4 ok, 5 over 2 MB; ride report 1 first report of the vehicle, 2 mileage
 * changed, 3 unchanged, 4 bad request; rank 1 anonymous, 3 own vehicle ranked, 4 not ranked;
 * activation 0 no vehicle number, 1 ok, 2 already activated, 3 bad e-mail, 4 bad phone, 5 bad name.
 * State is kept in target/stub-server/state.ser (property stub.server.state).
 */
public class VendorServer implements HttpHandler {

    static class Account implements Serializable {
        String uid, username, password, email = "", realname = "", gender = "0", field2 = "";
        byte[] avatar;
    }

    static class Ride implements Serializable {
        long time;
        int mileage, isSmall;
        String uid, wnumber, cos, eimi, nationality, phcity;
    }

    static class Activation implements Serializable {
        long time;
        String name, tel, email, wnumber, isSmall;
    }

    static class State implements Serializable {
        int nextUid = 1;
        Map<String, Account> accounts = new LinkedHashMap<>();
        List<Ride> rides = new ArrayList<>();
        List<Activation> activations = new ArrayList<>();
    }

    private static VendorServer instance;
    public static File dataDir = new File(System.getProperty("stub.server.data", "stubs/server/data"));
    static final String AVATAR = "http://u.vendor.example/avatar.php?uid=";
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final File stateFile = new File(System.getProperty("stub.server.state", "target/stub-server/state.ser"));
    private HttpServer http;
    State state = new State();

    /** Starts the server once per JVM on port 80 (property stub.server.port); later calls return it. */
    public static synchronized VendorServer start() throws IOException {
        if (instance != null) return instance;
        VendorServer s = new VendorServer();
        s.load();
        try {
            // Listens on the loopback address only, and answers for every vendor host at that one
            // address, telling them apart by the Host header. The real servers are reached over
            // the network under their own names.
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.server.port", 80)), 50);
        } catch (BindException e) {
            return null; // already served in this JVM (another class loader) or by another process
        }
        s.http.createContext("/", s);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "vendor-server"); t.setDaemon(true); return t; }));
        Thread starter = new Thread(s.http::start); // the dispatcher thread inherits daemon status
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        System.getProperties().put("stub.server.reset", (Runnable) () -> { synchronized (s) { s.state = new State(); s.save(); } }); // reachable from every class loader
        return instance = s;
    }

    public static synchronized void stop() {
        if (instance != null) instance.http.stop(0);
        instance = null;
    }

    /** Forgets every account, ride report and activation. */
    public static synchronized void reset() {
        Runnable reset = (Runnable) System.getProperties().get("stub.server.reset");
        if (reset != null) reset.run();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, Object> p = params(ex);
            Object r;
            synchronized (this) { r = route(host, ex.getRequestURI().getPath(), p); }
            // a real server answers a profile read after a round trip over the network; the login, which starts one
            // in its background task, shows its toast on the main thread first (the answer's handler is run off it)
            if ("profile".equals(str(p, "mod")) && !"0".equals(str(p, "getinfo"))) Thread.sleep(300);
            if (r instanceof Map) out = json(r).getBytes(StandardCharsets.UTF_8);
            else if (r instanceof Object[]) { type = (String) ((Object[]) r)[0]; out = (byte[]) ((Object[]) r)[1]; }
            else { status = 404; type = "text/plain"; out = "not found".getBytes(); }
        } catch (Exception e) {
            status = 500; type = "text/plain"; out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    Object route(String host, String path, Map<String, Object> p) throws IOException {
        switch (host) {
            case "www.vendor.example": return file(path);
            case "forum.example": return file("/forum" + (path.endsWith("/") ? path + "index.html" : path));
            case "u.vendor.example":
                Account a = state.accounts.get(str(p, "uid"));
                if (!path.equals("/avatar.php")) return null;
                return a != null && a.avatar != null ? new Object[]{"image/jpeg", a.avatar} : new Object[]{"image/png", Files.readAllBytes(new File(dataDir, "avatar-default.png").toPath())};
            case "bbs.vendor.example":
                if (!path.equals("/vendorapp.php")) return null;
                switch (str(p, "mod")) {
                    case "logging": return login(p);
                    case "register": return register(p);
                    case "profile": return profile(p);
                    case "avatar": return uploadAvatar(p);
                }
                return null;
            case "app.vendor.example":
                switch (path) {
                    case "/bbs.vendor.example/vendorapp.php": return "connect".equals(str(p, "mod")) ? rideReport(p) : null;
                    case "/newapp/index.php/Home/Index/rank": return rank(p, false);
                    case "/newapp/index.php/Home/Index/week": return rank(p, true);
                    case "/newapp/index.php/Home/Index/activation": return activation(p);
                }
        }
        return null;
    }

    /** A file under data/; a missing zip is packed from the .bin files in its folder. */
    Object file(String path) throws IOException {
        File root = dataDir.getCanonicalFile(), f = new File(root, path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath())) return null;
        String name = f.getName();
        if (f.isFile()) return new Object[]{type(name), Files.readAllBytes(f.toPath())};
        File[] bins = f.getParentFile().listFiles((d, n) -> n.endsWith(".bin"));
        if (!name.endsWith(".zip") || bins == null || bins.length == 0) return null;
        Arrays.sort(bins);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File bin : bins) {
                zip.putNextEntry(new ZipEntry(bin.getName()));
                zip.write(Files.readAllBytes(bin.toPath()));
                zip.closeEntry();
            }
        }
        return new Object[]{"application/zip", bytes.toByteArray()};
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    Map<String, Object> login(Map<String, Object> p) {
        String name = str(p, "username"), password = str(p, "password");
        if (name.isEmpty() || password.isEmpty()) return code(1);
        Account a = byName(name);
        if (a == null) return code(2);
        if (!a.password.equals(hash(password))) return code(3);
        return obj("code", 4, "data", obj("uid", a.uid, "avatar", AVATAR + a.uid + "&size=middle"));
    }

    Map<String, Object> register(Map<String, Object> p) {
        String name = str(p, "username").trim(), password = str(p, "password"), email = str(p, "email").trim();
        if (name.isEmpty()) return code(1);
        if (name.length() < 3 || name.length() > 15) return code(2);
        if (!name.matches("[\\p{L}\\p{N}_]+") || sensitive(name)) return code(3);
        if (byName(name) != null) return code(4);
        if (password.isEmpty()) return code(5);
        if (password.length() < 4) return code(6);
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return code(11);
        for (Account a : state.accounts.values()) if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) return code(12);
        Account a = new Account();
        a.uid = String.valueOf(state.nextUid++);
        a.username = name;
        a.password = hash(password);
        a.email = email;
        state.accounts.put(a.uid, a);
        save();
        return obj("code", 23, "data", obj("uid", a.uid));
    }

    Map<String, Object> profile(Map<String, Object> p) {
        Account a = state.accounts.get(str(p, "uid"));
        if (a == null) return code(0);
        if (!"0".equals(str(p, "getinfo")))
            return obj("code", 3, "data", obj("uid", a.uid, "username", a.username, "realname", a.realname, "gender", a.gender, "field2", a.field2));
        if (sensitive(str(p, "realname")) || sensitive(str(p, "field2"))) return code(1);
        if (p.containsKey("realname")) a.realname = str(p, "realname");
        if (p.containsKey("field2")) a.field2 = str(p, "field2");
        if (str(p, "gender").matches("[12]")) a.gender = str(p, "gender");
        save();
        return code(2);
    }

    Map<String, Object> uploadAvatar(Map<String, Object> p) {
        Account a = state.accounts.get(str(p, "uid"));
        if (a == null) return code(1);
        Object photo = p.get("Filedata");
        if (!(photo instanceof byte[]) || ((byte[]) photo).length < 4) return code(2);
        byte[] b = (byte[]) photo;
        boolean jpeg = (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8, png = (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        if (!jpeg && !png) return code(3);
        if (b.length > 2 << 20) return code(5);
        a.avatar = b;
        save();
        return code(4);
    }

    Map<String, Object> rideReport(Map<String, Object> p) {
        Ride r = new Ride();
        r.wnumber = str(p, "wnumber").trim();
        try { r.mileage = Integer.parseInt(str(p, "mileage").trim()); } catch (NumberFormatException e) { return code(4); }
        if (r.wnumber.isEmpty() || r.mileage < 0) return code(4);
        r.time = Instant.now().toEpochMilli();
        r.uid = str(p, "uid").equals("null") ? "" : str(p, "uid");
        r.isSmall = "1".equals(str(p, "is_small")) ? 1 : 0;
        r.cos = str(p, "cos"); r.eimi = str(p, "eimi"); r.nationality = str(p, "nationality"); r.phcity = str(p, "phcity");
        Ride last = null;
        for (Ride o : state.rides) if (o.wnumber.equals(r.wnumber)) last = o;
        state.rides.add(r);
        save();
        return code(last == null ? 1 : last.mileage != r.mileage ? 2 : 3);
    }

    /**
     * Total: each vehicle of the product line (is_small) with its highest reported mileage. Weekly:
     * each vehicle reported this week (from Monday) with the kilometres since its last report
     * before the week, or since its first report in the week.
     */
    Map<String, Object> rank(Map<String, Object> p, boolean weekly) {
        long weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, int[]> km = new LinkedHashMap<>(); // wnumber -> {total, baseline, reported this week}
        Map<String, String[]> info = new HashMap<>(); // wnumber -> latest non-empty {uid, nationality, phcity}
        for (Ride r : state.rides) {
            if (!weekly && !str(p, "is_small").equals(String.valueOf(r.isSmall))) continue;
            int[] k = km.computeIfAbsent(r.wnumber, w -> new int[]{0, -1, 0});
            k[0] = Math.max(k[0], r.mileage);
            if (r.time < weekStart || k[1] < 0) k[1] = r.mileage;
            if (r.time >= weekStart) k[2] = 1;
            String[] i = info.computeIfAbsent(r.wnumber, w -> new String[]{"", "", ""}), v = {r.uid, r.nationality, r.phcity};
            for (int j = 0; j < 3; j++) if (!v[j].isEmpty()) i[j] = v[j];
        }
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, int[]> e : km.entrySet()) if (!weekly || e.getValue()[2] == 1) order.add(e.getKey());
        order.sort(Comparator.comparingInt((String w) -> weekly ? km.get(w)[0] - km.get(w)[1] : km.get(w)[0]).reversed());
        List<Object> rows = new ArrayList<>();
        for (String w : order.subList(0, Math.min(50, order.size()))) {
            String[] i = info.get(w);
            Account a = state.accounts.get(i[0]);
            rows.add(obj("wnumber", w, "uid", i[0], "mileage", String.valueOf(km.get(w)[0]),
                    "week", weekly ? String.valueOf(km.get(w)[0] - km.get(w)[1]) : null, "nationality", i[1], "phcity", i[2],
                    "username", a == null ? "" : a.username, "gender", a == null ? "" : a.gender));
        }
        String self = str(p, "wnumber");
        int pos = order.indexOf(self);
        Map<String, Object> data = obj("self_rank", pos < 0 ? null : String.valueOf(pos + 1),
                "week", weekly && pos >= 0 ? String.valueOf(km.get(self)[0] - km.get(self)[1]) : null, "rank", rows);
        return obj("code", self.isEmpty() ? 1 : pos < 0 ? 4 : 3, "data", data);
    }

    Map<String, Object> activation(Map<String, Object> p) {
        Activation a = new Activation();
        a.name = str(p, "name").trim(); a.tel = str(p, "tel").trim(); a.email = str(p, "email").trim();
        a.wnumber = str(p, "wnumber").trim(); a.isSmall = str(p, "is_small");
        if (a.wnumber.isEmpty()) return code(0);
        if (a.name.isEmpty() || a.name.length() > 30 || sensitive(a.name)) return code(5);
        if (!EMAIL.matcher(a.email).matches()) return code(3);
        if (!a.tel.matches("\\+?[0-9][0-9 -]{4,19}")) return code(4);
        for (Activation o : state.activations) if (o.wnumber.equalsIgnoreCase(a.wnumber)) return code(2);
        a.time = Instant.now().toEpochMilli();
        state.activations.add(a);
        save();
        return code(1);
    }

    Account byName(String name) {
        for (Account a : state.accounts.values()) if (a.username.equalsIgnoreCase(name)) return a;
        return null;
    }

    /** The words listed in data/sensitive-words.txt, one a line. */
    static boolean sensitive(String text) {
        try {
            for (String w : Files.readAllLines(new File(dataDir, "sensitive-words.txt").toPath()))
                if (!w.trim().isEmpty() && text.toLowerCase(Locale.ROOT).contains(w.trim().toLowerCase(Locale.ROOT))) return true;
        } catch (IOException e) { /* no list, no sensitive words */ }
        return false;
    }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    void load() {
        if (!stateFile.isFile()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile))) {
            state = (State) in.readObject();
        } catch (Exception e) { state = new State(); }
    }

    void save() {
        stateFile.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile))) {
            out.writeObject(state);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /** Query string plus the body: form-encoded, or multipart (file parts as byte[]). */
    static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!ct.startsWith("multipart/") || !b.find()) { form(new String(body, StandardCharsets.UTF_8), p); return p; }
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            byte[] v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            p.put(n.group(1), part.substring(0, h).contains("filename=") ? v : new String(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : "";
    }

    static Map<String, Object> code(int code) {
        return obj("code", code);
    }

    /** An ordered JSON object; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        for (char c : String.valueOf(o).toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + sb + "\"";
    }
}
