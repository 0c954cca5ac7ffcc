// Replacement of the app's backend, written for this project: index.php, uploads, the NFC form, the DDP
// (Meteor) server and the socket.io notifications, all on 127.0.0.1 and answering from stubs/data/backend.json.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {
    /** app-side name -> column of the data file, for the avisos and diario rows. */
    static final Map<String, String> ALIAS = new HashMap<>();
    static {
        String[] pairs = {"avi_nempresa", "avi_empresan", "avi_nedificio", "avi_edificion", "avi_nestructura", "avi_estructura",
                "avi_nmaquina", "avi_maquinan", "avi_equipo", "avi_maquinan", "avi_observaciones", "avi_Reparado",
                "dia_nempresa", "dia_empresan", "dia_nedificio", "dia_edificion", "Codigo", "avi_Codigo",
                "aviso", "avi_Codigo", "operador", "avi_operario", "fecha", "avi_Fecha", "detector", "avi_detector",
                "responsable", "avi_responsable", "estado", "AVI_ESTADO", "categoria", "avi_categoria", "leido", "avi_leido",
                "motivo_reapertura", "avi_motivo_reapertura", "accioncorr", "avi_accioncorr",
                "accioncorrtexto", "avi_accioncorrtexto", "motivoparada", "avi_motivoparada"};
        for (int i = 0; i < pairs.length; i += 2) ALIAS.put(pairs[i], pairs[i + 1]);
    }
    static final Gson GSON = new Gson();

    final Map<String, List<String>> cols = new HashMap<>();
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** DDP collections: name -> (_id -> document). */
    final Map<String, Map<String, JsonObject>> colls = new HashMap<>();
    /** (collection, funcion, idlocal, operador) of every insert applied -> its remotesIDs acknowledgement, and the content applied last. */
    final Map<String, JsonObject> applied = new HashMap<>(), contents = new HashMap<>();
    public final Path uploadDir;
    private HttpServer http;
    private DdpServer ddp;
    private SocketIo io;
    private int nextId = 9000;

    BackendServer(Path data) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        for (String t : root.keySet()) {
            if (t.startsWith("_")) continue;
            JsonArray a = root.getAsJsonArray(t);
            List<String> head = new ArrayList<>();
            a.get(0).getAsJsonArray().forEach(e -> head.add(e.getAsString()));
            cols.put(t, head);
            for (int i = 1; i < a.size(); i++) {
                JsonObject row = new JsonObject();
                for (int c = 0; c < head.size(); c++) row.add(head.get(c), a.get(i).getAsJsonArray().get(c));
                table(t).add(row);
            }
        }
        uploadDir = Files.createTempDirectory("uploads");
    }

    public static BackendServer start() throws Exception {
        BackendServer s = new BackendServer(Paths.get(System.getProperty("backend.data", "stubs/data/backend.json")));
        // the ports are fixed: another run on this machine (a test, the app) may hold them for a while;
        // 8080 is taken first and let go last, so it serialises the runs
        for (long end = System.currentTimeMillis() + 300_000; s.http == null; ) {
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        try {
            s.ddp = new DdpServer(s, 3000);
            s.ddp.startAndWait();
            s.io = new SocketIo(8889);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        if (ddp != null) ddp.shutdown();
        if (io != null) io.stop();
        http.stop(0);
        try (var files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) { /* a temp dir left behind */ }
    }

    public static void main(String[] args) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(start()::stop));
        System.out.println("Backend on 127.0.0.1: HTTP 8080, DDP 3000 (/websocket), socket.io 8889");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- store

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    synchronized List<JsonObject> where(String t, Predicate<JsonObject> p) {
        return table(t).stream().filter(p).collect(Collectors.toList());
    }

    synchronized JsonObject find(String t, String key, String value) {
        return table(t).stream().filter(r -> s(r, key).equals(value)).findFirst().orElse(null);
    }

    /** Column of row that an app-side key names: itself, its alias, or the same name in another case. */
    static String column(JsonObject row, String key) {
        if (row.has(key)) return key;
        String a = ALIAS.get(key);
        if (a != null && row.has(a)) return a;
        return row.keySet().stream().filter(k -> k.equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    static void set(JsonObject row, String key, JsonElement v) {
        String c = column(row, key);
        if (c != null && v != null && !v.isJsonNull()) row.add(c, v);
    }

    synchronized JsonObject newRow(String t) {
        JsonObject r = new JsonObject();
        cols.getOrDefault(t, List.of()).forEach(c -> r.addProperty(c, ""));
        table(t).add(r);
        return r;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    /** The row with its columns also under the app's lower-case and alias names. */
    static JsonObject expose(JsonObject row) {
        JsonObject o = row.deepCopy();
        row.keySet().forEach(k -> o.add(k.toLowerCase(), row.get(k)));
        ALIAS.forEach((app, c) -> { if (row.has(c)) o.add(app, row.get(c)); });
        return o;
    }

    static Set<String> codes(String quotedList) {
        return Arrays.stream(quotedList.split(",")).map(c -> c.trim().replace("'", "")).filter(c -> !c.isEmpty())
                .collect(Collectors.toSet());
    }

    List<JsonObject> conceptos(String key, String code, String tipo) {
        return where("conceptos", c -> s(c, key).equals(code) && (tipo == null || s(c, "par_tipo").equals(tipo)));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), reply;
        int code = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/Api_v1_Padesa/index.php")) reply = index(form(new String(body, StandardCharsets.UTF_8))).toString();
            else if (path.equals("/uploads/index.php")) reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            else if (path.equals("/recieveDataFromAppPadesa")) reply = nfc(form(new String(body, StandardCharsets.UTF_8)));
            else if (path.equals("/checkDocs")) reply = checkDocs(form(ex.getRequestURI().getRawQuery()));
            else { code = 404; reply = "{\"error\":\"not found\"}"; }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = GSON.toJson(Map.of("error", String.valueOf(e)));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        if (body != null) for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** index.php: the reference downloads, the per-operator lists and the batch uploads, by "function". */
    synchronized JsonArray index(Map<String, String> p) {
        String f = p.getOrDefault("function", ""), op = p.getOrDefault("operador", p.getOrDefault("operario", ""));
        Set<String> prev = codes(p.getOrDefault("preventivos", ""));
        List<JsonObject> rows;
        switch (f) {
            case "Sql2JSONMaquinas":
                if (!p.containsKey("empresa")) { rows = table("maquinas"); break; }
                rows = where("maquinas", m -> s(m, "maq_Empresa").equals(p.get("empresa"))).stream().map(m -> {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"maq_codigoint", "maq_nombre"}) o.add(k, m.get(k));
                    o.add("maq_situacion", m.get("maq_Situacion"));
                    return o;
                }).collect(Collectors.toList());
                break;
            case "Sql2JSONPersonalIns": rows = where("personalins", r -> s(r, "pei_operario").equals(op)); break;
            case "Sql2JSONAvisos":
                rows = where("avisos", a -> s(a, "avi_operario").equals(op)).stream().map(a -> {
                    JsonObject o = expose(a);
                    o.add("avi_conceptos", GSON.toJsonTree(conceptos("par_Aviso", s(a, "avi_Codigo"), null)));
                    return o;
                }).collect(Collectors.toList());
                break;
            case "Sql2JSONDiario":
                rows = where("diario", d -> s(d, "dia_Operario").equals(op)).stream().map(d -> {
                    JsonObject o = expose(d);
                    o.add("dia_conceptos", GSON.toJsonTree(conceptos("par_Diario", s(d, "dia_Codigo"), null)));
                    return o;
                }).collect(Collectors.toList());
                break;
            case "Sql2JSONOpedia": rows = where("opedia", r -> prev.contains(s(r, "opd_preventivo"))); break;
            case "Sql2JSONDiamedi": rows = where("diamedi", r -> prev.contains(s(r, "dim_diario"))); break;
            case "Sql2JSONArchivos": rows = where("archivos", r -> prev.contains(s(r, "cod"))); break;
            case "Sql2JSONOperaciones":
                Set<String> ops = where("opedia", r -> prev.contains(s(r, "opd_preventivo"))).stream()
                        .map(r -> s(r, "opd_operacion")).collect(Collectors.toSet());
                rows = where("operaciones", r -> ops.contains(s(r, "ope_codint")));
                break;
            case "Sql2JSONAvisosTrazabilidadGeneral": rows = traza(p, a -> true); break;
            case "Sql2JSONAvisosTrazabilidadMantenimiento": rows = traza(p, a -> s(a, "avi_departamento").equals("MANTENIMIENTO")); break;
            case "Sql2JSONAvisosUrgentes": rows = traza(p, a -> s(a, "avi_TipoUrgencia").equals("URGENTE")); break;
            case "Sql2JSONAvisosParadasAutomaticas": rows = traza(p, a -> s(a, "avi_tipo_correctivo").equals("PARADA AUTOMATICA")); break;
            case "notificacionesRecibidas":
            case "procesandoNotificacion":
                JsonObject n = GSON.toJsonTree(p).getAsJsonObject();
                table("notificaciones").add(n);
                rows = List.of(n);
                break;
            default:
                if (p.containsKey("arreglo")) rows = uploadBatch(JsonParser.parseString(p.get("arreglo")).getAsJsonObject());
                else if (f.startsWith("Sql2JSON") && tables.containsKey(f.substring(8).toLowerCase())) rows = table(f.substring(8).toLowerCase());
                else throw new IllegalArgumentException("unknown function " + f);
        }
        return GSON.toJsonTree(rows).getAsJsonArray();
    }

    /** The fragments' notice lists from row "posicion" on, each notice with the hours of labour booked on it. */
    List<JsonObject> traza(Map<String, String> p, Predicate<JsonObject> which) {
        return where("avisos", which).stream().skip(Long.parseLong(p.getOrDefault("posicion", "0"))).map(a -> {
            JsonObject o = expose(a);
            double h = conceptos("par_Aviso", s(a, "avi_Codigo"), "MO").stream().mapToDouble(c -> Double.parseDouble("0" + s(c, "par_Horas"))).sum();
            o.addProperty("horas", h == Math.floor(h) ? String.valueOf((long) h) : String.valueOf(h));
            return o;
        }).collect(Collectors.toList());
    }

    /** MainActivity's batch uploads: {"GastosPreventivo": [rows], ...}; each row is applied like the DDP insert. */
    List<JsonObject> uploadBatch(JsonObject arreglo) {
        Map<String, String> tablesOf = Map.of("EquiposCorrectivo", "equipos_correctivo", "EquiposPreventivo", "equipos_preventivo",
                "GastosPreventivo", "gastos_preventivo", "GastosCorrectivo", "gastos_correctivo", "ManoObraCorrectivo",
                "mano_de_obra_correctivo", "ManoObraPreventivo", "mano_de_obra_preventivo", "OperacionesPreventivo", "opedia",
                "Preventivo", "diario", "Correctivo", "avisos");
        List<JsonObject> done = new ArrayList<>();
        for (String key : arreglo.keySet())
            for (JsonElement e : arreglo.getAsJsonArray(key)) {
                JsonObject row = e.getAsJsonObject();
                row.addProperty("idremoto", apply(tablesOf.getOrDefault(key, key), row));
                done.add(row);
            }
        return done;
    }

    /** checkDocs GET: republishes the operator's records as dataoperadors documents, as getDocs does. */
    String checkDocs(Map<String, String> q) {
        return String.valueOf(publishExisting(q.getOrDefault("diarios", ""), q.getOrDefault("avisos", ""), q.getOrDefault("operador", "")));
    }

    /** NFC location check: stores the row, answers with what was taken; a row without its NFC code is refused. */
    synchronized String nfc(Map<String, String> p) {
        if (!"sendNFCInfo".equals(p.get("function"))) throw new IllegalArgumentException("unknown function " + p.get("function"));
        if (p.getOrDefault("codigo_nfc", "").isEmpty()) throw new IllegalArgumentException("no codigo_nfc");
        JsonObject row = GSON.toJsonTree(p).getAsJsonObject();
        table("control_mantenimiento").add(row);
        JsonArray a = new JsonArray();
        a.add(row);
        return a.toString();
    }

    /** Multipart upload of a photo or signature: the file goes to uploadDir and is listed in "archivos". */
    String upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        String fileName = null, fileData = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) { fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"); fileData = data; }
            else parts.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).replace("\"", ""));
        }
        if (fileName == null) throw new IllegalArgumentException("no file part");
        String action = parts.getOrDefault("action", ""), name = Paths.get(fileName).getFileName().toString();
        Files.write(uploadDir.resolve(name), fileData.getBytes(StandardCharsets.ISO_8859_1));
        synchronized (this) {
            JsonObject r = newRow("archivos");
            r.addProperty("esFirma", action.startsWith("firmas"));
            r.addProperty("esAviso", action.endsWith("correctivo"));
            r.addProperty("archivo", parts.getOrDefault("name", name));
            r.addProperty("src", name);
            r.addProperty("cod", parts.getOrDefault("num", ""));
            r.addProperty("lastModifyDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return GSON.toJson(Map.of("success", action + "::::" + parts.getOrDefault("doc", "")));
    }

    // ---------------------------------------------------------------- what the app sends

    synchronized String apply(String tabla, JsonObject d) {
        return apply(tabla, d, "");
    }

    /** Applies one uploaded row of the app's table tabla to the data (to the line of remote id edit, if given); returns the remote id of its line, or "". */
    synchronized String apply(String tabla, JsonObject d, String edit) {
        String cod = s(d, tabla.endsWith("preventivo") ? "cod_preventivo" : "cod_correctivo");
        switch (tabla) {
            case "avisos": return applyAviso(d);
            case "diario":
                JsonObject dia = find("diario", "dia_Codigo", d.has("Codigo") ? s(d, "Codigo") : s(d, "dia_codigo"));
                if (dia == null) return "";
                d.keySet().forEach(k -> set(dia, k, d.get(k)));
                if (d.has("estado")) dia.add("DIA_ESTADO", d.get("estado"));
                if (d.has("fecha")) dia.add("dia_FechaR", d.get("fecha"));
                return "";
            case "equipos_preventivo":
                where("diamedi", m -> s(m, "dim_diario").equals(cod) && s(m, "dim_codmaq").equals(s(d, "equipo"))).forEach(m -> {
                    m.addProperty("dim_revisado", "true".equals(s(d, "revisado")) || "1".equals(s(d, "revisado")) ? "1" : "0");
                    if (d.has("comentarios")) set(m, "dim_comentarios", d.get("comentarios"));
                });
                return "";
            case "opedia":
                where("opedia", o -> s(o, "opd_preventivo").equals(s(d, "opd_diario")) && s(o, "opd_codmaq").equals(s(d, "opd_codmaquina"))
                        && s(o, "opd_operacion").equals(s(d, "opd_operacion"))).forEach(o -> d.keySet().forEach(k -> set(o, k, d.get(k))));
                return "";
            case "gastos_preventivo": case "gastos_correctivo": case "mano_de_obra_preventivo": case "mano_de_obra_correctivo":
                JsonObject c = edit.isEmpty() ? null : find("conceptos", "par_codint", edit);
                if (c == null) {
                    c = newRow("conceptos");
                    c.addProperty("par_codint", newId());
                }
                c.addProperty(tabla.endsWith("preventivo") ? "par_Diario" : "par_Aviso", cod);
                c.addProperty("par_usuario", s(d, "operador"));
                if (tabla.startsWith("gastos")) {
                    c.addProperty("par_tipo", "GA");
                    c.addProperty("par_texto", s(d, "material"));
                    c.addProperty("par_precioUnidad", s(d, "precio"));
                    c.addProperty("par_unidades", s(d, "unidades"));
                } else {
                    String[] from = (s(d, "desde") + ":").split(":"), to = (s(d, "hasta") + ":").split(":");
                    c.addProperty("par_tipo", "MO");
                    c.addProperty("par_Empleado", s(d, "usuario"));
                    c.addProperty("par_Fecha", s(d, "fecha"));
                    c.addProperty("par_HH_Desde", from[0]);
                    c.addProperty("par_MM_Desde", from.length > 1 ? from[1] : "");
                    c.addProperty("par_HH_Hasta", to[0]);
                    c.addProperty("par_MM_Hasta", to.length > 1 ? to[1] : "");
                    try {
                        int mins = Integer.parseInt(to[0]) * 60 + Integer.parseInt(to[1]) - Integer.parseInt(from[0]) * 60 - Integer.parseInt(from[1]);
                        c.addProperty("par_Horas", String.valueOf(mins / 60.0));
                    } catch (RuntimeException e) { /* hours left empty when the times are not HH:mm */ }
                }
                return s(c, "par_codint");
            case "hora_trazabilidad":
                // the operator has opened the notice: it is marked read and its detector is told
                JsonObject read = find("avisos", "avi_Codigo", s(d, "aviso"));
                if (read == null) return "";
                read.addProperty("avi_leido", "1");
                JsonObject n = new JsonObject();
                for (String[] k : new String[][]{{"operador", "avi_detector"}, {"avi_codigo", "avi_Codigo"}, {"averia", "avi_Averia"}, {"maquina", "avi_maquinan"}})
                    n.add(k[0], read.get(k[1]));
                add("notificacionesAvisosLeidos", n);
                return "";
            default:
                table(tabla).add(d.deepCopy());
                return "";
        }
    }

    /** A notice created, edited, moved on or reassigned from the app. */
    String applyAviso(JsonObject d) {
        String f = s(d, "funcion"), code = d.has("Codigo") ? s(d, "Codigo") : s(d, "avi_codigo");
        JsonObject a = code.isEmpty() ? null : find("avisos", "avi_Codigo", code);
        boolean created = a == null;
        if (created) {
            a = newRow("avisos");
            a.addProperty("avi_Codigo", code.isEmpty() ? newId() : code);
            a.addProperty("avi_operario", s(d, "operador"));
        }
        JsonObject row = a;
        d.keySet().stream().filter(k -> !k.equals("operador") && !k.equals("fecha")).forEach(k -> set(row, k, d.get(k)));
        if (created && s(row, "avi_tipo_correctivo").equals("CORRECTIVO URGENTE")) row.addProperty("avi_TipoUrgencia", "URGENTE");
        if (created) alerts(row);
        if (f.equals("cambioOperador")) reassignNotice(s(row, "avi_Codigo"), s(d, "operador"));
        if (f.equals("estado")) row.add("avi_FechaR", d.get("fecha"));
        if (f.startsWith("editaaccioncorrectora")) alert("qualities", p -> s(p, "per_calidad").equals("1"), row, "avi_accioncorr", "avi_accioncorrtexto");
        // who holds the notice now: the detector while it waits for review, otherwise the responsable
        String holder = s(row, "AVI_ESTADO").equals("PENDIENTE DE REVISION") ? s(row, "avi_detector") : s(row, "avi_responsable");
        if ((f.equals("avisos") || f.equals("avisoseditar")) && !holder.isEmpty() && !holder.equals(s(row, "avi_operario")))
            reassignNotice(s(row, "avi_Codigo"), holder);
        return "";
    }

    // ---------------------------------------------------------------- DDP collections and notifications

    static final Map<String, String> TIPO = new HashMap<>();
    static {
        String[] pairs = {"avisos|avisos", "Correctivo", "avisos|estado", "AvisoEstado", "avisos|avisoseditar", "AvisoEditar",
                "avisos|editaaccioncorrectoratexto", "editaAccionCorrectoraTexto", "avisos|editaaccioncorrectora", "editaAccionCorrectora",
                "avisos|editamotivoparada", "editaMotivoParada", "avisos|cambioOperador", "cambioOperador",
                "diario|estado", "DiarioEstado", "diario|observaciones", "Preventivo", "equipos_preventivo|", "EquiposPreventivo",
                "opedia|", "OperacionesPreventivo", "gastos_preventivo|", "GastosPreventivo", "gastos_correctivo|", "GastosCorrectivo",
                "mano_de_obra_correctivo|", "ManoObraCorrectivo", "mano_de_obra_preventivo|", "ManoObraPreventivo"};
        for (int i = 0; i < pairs.length; i += 2) TIPO.put(pairs[i], pairs[i + 1]);
    }
    static final Map<String, String> EVENT = Map.of("AvisoNuevo", "nuevoAviso", "DiarioNuevo", "nuevoAviso",
            "operadorAvisoCambiado", "onOperadorAvisoCambiado", "operadorDiarioCambiado", "onOperadorDiarioCambiado");

    /** Whether the operator has announced itself (nuevoOperador) on a socket.io connection. */
    public boolean announced(String op) {
        return !io.operators.getOrDefault(op, Set.of()).isEmpty();
    }

    /** How many times the operator's socket.io connection answered ping1 with pong1. */
    public int pongs(String op) {
        return io.pongs.getOrDefault(op, 0);
    }

    /** Closes the DDP connections (the clients see a lost connection). */
    public void dropConnections() {
        ddp.dropAll();
    }

    /** The documents of a DDP collection (a copy). */
    public synchronized List<JsonObject> docs(String coll) {
        return new ArrayList<>(colls.getOrDefault(coll, Map.of()).values());
    }

    /** Adds a document to a DDP collection; subscribers whose operator matches get it at once. */
    public synchronized JsonObject publish(String coll, Map<String, ?> doc) {
        return add(coll, GSON.toJsonTree(doc).getAsJsonObject());
    }

    synchronized JsonObject add(String coll, JsonObject doc) {
        if (!doc.has("_id")) doc.addProperty("_id", UUID.randomUUID().toString());
        colls.computeIfAbsent(coll, k -> new LinkedHashMap<>()).put(s(doc, "_id"), doc);
        if (ddp != null) ddp.added(coll, doc);
        return doc;
    }

    synchronized int remove(String coll, Predicate<JsonObject> p) {
        List<JsonObject> gone = docs(coll).stream().filter(p).collect(Collectors.toList());
        gone.forEach(d -> {
            colls.get(coll).remove(s(d, "_id"));
            if (ddp != null) ddp.removed(coll, s(d, "_id"));
        });
        return gone.size();
    }

    /** A notice or order as the app's onNewNotification / onNewData read it, with its child rows. */
    synchronized JsonObject record(String tabla, JsonObject row, String action) {
        boolean aviso = tabla.equals("avisos");
        String code = s(row, aviso ? "avi_Codigo" : "dia_Codigo"), key = aviso ? "par_Aviso" : "par_Diario";
        JsonObject n = new JsonObject();
        n.addProperty("action", action);
        n.addProperty("tabla", tabla);
        n.addProperty("idNotificacion", newId());
        n.add("fields_values_olds", row.deepCopy());
        n.add("fields_values", row.deepCopy());
        n.add("manoObra", GSON.toJsonTree(conceptos(key, code, "MO")));
        n.add("gastos", GSON.toJsonTree(conceptos(key, code, "GA")));
        n.add("archivos", GSON.toJsonTree(where("archivos", r -> s(r, "cod").equals(code) && s(r, "esAviso").equals("" + aviso))
                .stream().map(r -> Map.of("tipo", s(r, "esFirma").equals("true") ? "firma" : "archivo", "archivo", s(r, "archivo"),
                        "src", s(r, "src"), aviso ? "cod_correctivo" : "cod_preventivo", code)).collect(Collectors.toList())));
        if (!aviso) {
            n.add("equipos", GSON.toJsonTree(where("diamedi", r -> s(r, "dim_diario").equals(code))));
            n.add("operaciones", GSON.toJsonTree(where("opedia", r -> s(r, "opd_preventivo").equals(code))));
            n.add("archivosEquipos", GSON.toJsonTree(where("archivosequipos", r -> s(r, "cod_preventivo").equals(code))));
        }
        return n;
    }

    /** A dispatchdatas document for op, also emitted on op's socket.io connection. */
    synchronized void notify(String op, String evento, JsonObject n) {
        n.addProperty("evento", evento);
        n.addProperty("operador", op);
        add("dispatchdatas", n);
        if (io != null) io.emit(op, EVENT.get(evento), n);
    }

    /** Creates a notice (columns of the avisos table, avi_operario required) and tells its operator. */
    public synchronized JsonObject createNotice(Map<String, String> fields) {
        JsonObject a = newRow("avisos");
        a.addProperty("avi_Codigo", newId());
        a.addProperty("AVI_ESTADO", "ASIGNADO");
        fields.forEach((k, v) -> set(a, k, new JsonPrimitive(v)));
        notify(s(a, "avi_operario"), "AvisoNuevo", record("avisos", a, "insert"));
        alerts(a);
        return a;
    }

    /** The alerts a new notice raises: urgent ones to the quality workers, automatic stops to everyone. */
    void alerts(JsonObject a) {
        if (s(a, "avi_TipoUrgencia").equals("URGENTE")) alert("avisos_urgentes_new", p -> s(p, "per_calidad").equals("1"), a, "avi_estructura");
        if (s(a, "avi_tipo_correctivo").equals("PARADA AUTOMATICA")) alert("paradas_automaticas", p -> true, a, "avi_estructura");
    }

    /** Changes columns of a notice and sends its operator the changed record ("AvisoNuevo", action update). */
    public synchronized JsonObject changeNotice(String code, Map<String, String> fields) {
        JsonObject a = find("avisos", "avi_Codigo", code);
        fields.forEach((k, v) -> set(a, k, new JsonPrimitive(v)));
        notify(s(a, "avi_operario"), "AvisoNuevo", record("avisos", a, "update"));
        return a;
    }

    /** A document in coll for each operator that who picks, with the notice's code and the given columns. */
    void alert(String coll, Predicate<JsonObject> who, JsonObject a, String... keys) {
        where("personal", who).forEach(p -> {
            JsonObject d = new JsonObject();
            d.add("operador", p.get("per_Codigo"));
            d.add("avi_codigo", a.get("avi_Codigo"));
            for (String k : keys) d.add(k, a.get(k));
            add(coll, d);
        });
    }

    /** Moves a notice (avisos, whose responsable - or detector while in review - becomes newOp) or a preventive order (diario) to another operator and tells both. */
    public synchronized void reassignNotice(String code, String newOp) {
        JsonObject a = find("avisos", "avi_Codigo", code), row = a != null ? a : find("diario", "dia_Codigo", code);
        if (row == null) throw new IllegalArgumentException("no notice or order " + code);
        String tabla = a != null ? "avisos" : "diario", opCol = a != null ? "avi_operario" : "dia_Operario";
        String codeCol = a != null ? "avi_Codigo" : "dia_Codigo", stateCol = a != null ? "AVI_ESTADO" : "DIA_ESTADO";
        String old = s(row, opCol);
        row.addProperty(opCol, newOp);
        if (a != null) a.addProperty(s(a, "AVI_ESTADO").equals("PENDIENTE DE REVISION") ? "avi_detector" : "avi_responsable", newOp);
        JsonObject moved = new JsonObject(), olds = new JsonObject();
        moved.addProperty("action", "update");
        moved.addProperty("tabla", tabla);
        moved.addProperty("idNotificacion", newId());
        olds.add(codeCol, row.get(codeCol));
        olds.add(stateCol, row.get(stateCol));
        moved.add("fields_values_olds", olds);
        if (!old.isEmpty() && !old.equals(newOp)) notify(old, a != null ? "operadorAvisoCambiado" : "operadorDiarioCambiado", moved);
        notify(newOp, a != null ? "AvisoNuevo" : "DiarioNuevo", record(tabla, row, "insert"));
    }

    /** getDocs / checkDocs: the operator's notices and orders as dataoperadors documents; known codes come as updates. */
    synchronized int publishExisting(String diarios, String avisos, String op) {
        Set<String> known = codes(diarios + "," + avisos);
        List<JsonObject> mine = where("avisos", a -> s(a, "avi_operario").equals(op));
        mine.forEach(a -> publishData(op, "AvisoExistente", record("avisos", a, known.contains(s(a, "avi_Codigo")) ? "update" : "insert")));
        List<JsonObject> orders = where("diario", d -> s(d, "dia_Operario").equals(op));
        orders.forEach(d -> publishData(op, "DiarioExistente", record("diario", d, known.contains(s(d, "dia_Codigo")) ? "update" : "insert")));
        return mine.size() + orders.size();
    }

    private void publishData(String op, String evento, JsonObject n) {
        n.addProperty("evento", evento);
        n.addProperty("operador", op);
        add("dataoperadors", n);
    }

    /** A DDP method call from the app. */
    synchronized JsonElement call(String method, JsonArray p) {
        List<String> a = new ArrayList<>();
        p.forEach(e -> a.add(e.isJsonPrimitive() ? e.getAsString() : ""));
        if (method.endsWith("/insert")) return new JsonPrimitive(insert(method.substring(1, method.length() - 7), p.get(0).getAsJsonObject()));
        if (method.endsWith("/remove")) {
            String id = s(p.get(0).getAsJsonObject(), "_id");
            return new JsonPrimitive(remove(method.substring(1, method.length() - 7), d -> s(d, "_id").equals(id)));
        }
        switch (method) {
            case "getDocs": return new JsonPrimitive(publishExisting(a.get(0), a.get(1), a.get(2)));
            case "eliminarNotificacion": return new JsonPrimitive(remove("dispatchdatas", d -> s(d, "idNotificacion").equals(a.get(0))));
            case "eliminarData": return new JsonPrimitive(remove("dataoperadors", d -> s(d, "idNotificacion").equals(a.get(0))));
            case "eliminarNotificacionParadasAutomaticas": return new JsonPrimitive(remove("paradas_automaticas", d -> s(d, "operador").equals(a.get(0))));
            case "eliminarNotificacionAvisosUrgentes": return new JsonPrimitive(remove("avisos_urgentes_new", d -> s(d, "operador").equals(a.get(0))));
            case "eliminarNotificacionQualities": return new JsonPrimitive(remove("qualities", d -> s(d, "operador").equals(a.get(0))));
            case "borrado":
                // [nombre_archivo, par_Diario, par_Aviso, id, operation]; answers the id the app asked to delete
                if (a.get(4).equals("borrarArchivo"))
                    table("archivos").removeIf(r -> s(r, "archivo").equals(a.get(0)) && (s(r, "cod").equals(a.get(1)) || s(r, "cod").equals(a.get(2))));
                else if (a.get(4).startsWith("borrar")) table("conceptos").removeIf(c -> s(c, "par_codint").equals(a.get(3)));
                return p.get(3);
            default: throw new IllegalArgumentException("Method '" + method + "' not found");
        }
    }

    /**
     * /coll/insert: keeps the document and acknowledges it in remotesIDs. The first of a (funcion, idlocal, operador) is applied;
     * a repeat with the same content is a resend, only acknowledged; one with other content is an edit of what the first made.
     */
    String insert(String coll, JsonObject doc) {
        String id = s(add(coll, doc), "_id"), tipo = TIPO.get(coll + "|" + s(doc, "funcion"));
        if (tipo == null) {
            apply(coll, doc);
            return id;
        }
        String key = coll + "|" + s(doc, "funcion") + "|" + s(doc, "idlocal") + "|" + s(doc, "operador");
        JsonObject ack = applied.get(key), content = doc.deepCopy();
        content.remove("_id");
        if (ack == null || !content.equals(contents.get(key))) {
            String remote = apply(coll, doc, ack == null ? "" : s(ack, "idremoto"));
            ack = new JsonObject();
            ack.addProperty("tipo", tipo);
            ack.addProperty("idlocal", s(doc, "idlocal"));
            ack.addProperty("operador", s(doc, doc.has("operadorOld") ? "operadorOld" : "operador"));
            ack.addProperty("idremoto", remote);
            JsonObject aviso = find("avisos", "avi_Codigo", s(doc, "avi_codigo"));
            if (tipo.equals("AvisoEditar") && aviso != null)
                for (String k : new String[]{"avi_estado", "avi_responsable", "avi_detector", "avi_codigo"}) ack.add(k, aviso.get(column(aviso, k)));
            if (tipo.equals("cambioOperador")) ack.addProperty("operadorAsignado", s(doc, "operador"));
            applied.put(key, ack);
            contents.put(key, content);
        }
        ack = ack.deepCopy();
        ack.addProperty("iddoc", id);
        add("remotesIDs", ack);
        return id;
    }
}
