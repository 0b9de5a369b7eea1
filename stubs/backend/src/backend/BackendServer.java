/*
 * Stand-in for the app's REST backend, which can't be had. A small server on the JDK's HTTP server
 * and Gson: it checks users and passwords, answers from stubs/backend/data.json and keeps the
 * changes the app's posts make (in memory only; the file is read again at each start). Routes on
 * the path segments after "api", as R.string.service_url + R.string.url_pattern_* build them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // The GET key of each task screen and the TaskType it serves; "update_<key>" closes that task.
    private static final Map<String, String> TASK_TYPES = Map.ofEntries(
            Map.entry("pickup_alert", "CONFALERTPU"), Map.entry("delivery_alert", "CONFALERTDEL"),
            Map.entry("pickup", "PICKUP"), Map.entry("drop", "DROP"), Map.entry("recover", "RECOVER"),
            Map.entry("delivery", "DELIVER"), Map.entry("out_for_delivery", "OUTFORDEL"),
            Map.entry("in_route_to_pickup", "INROUTEPU"), Map.entry("depart_to_airport", "DEPTOAP"),
            Map.entry("transfer_recover_alert", "TRANSRECALERTCONF"), Map.entry("transfer_drop_alert", "TRANSDROPALERTCONF"),
            Map.entry("transfer_recover", "TRANSREC"), Map.entry("transfer_drop", "TRANSDROP"));
    private static final Set<String> POSTS = Set.of("login", "change_password", "vehicle_check_out", "vehicle_check_in",
            "scan_location", "scan_confirmation", "create_driver");
    private static final String EXPIRED_CODE = "00010";

    private final JsonObject _state;
    private final Set<String> _sessions = new HashSet<>();
    private final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer _server;
    private final ExecutorService _executor = Executors.newFixedThreadPool(4);

    /** An answer with an HTTP error status and the CustomErrorMessage (and CustomErrorCode) headers. */
    private static class HttpError extends RuntimeException {
        final int status;
        final String code;

        HttpError(int status, String message, String code) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private BackendServer(int port, String dataPath) throws IOException {
        _state = JsonParser.parseString(Files.readString(Path.of(dataPath))).getAsJsonObject();
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.setExecutor(_executor);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        String dataPath = args.length > 1 ? args[1] : "stubs/backend/data.json";
        start(port, dataPath);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/api (data " + dataPath + ")");
    }

    /** Starts a server with the state read from dataPath. */
    public static BackendServer start(int port, String dataPath) throws IOException {
        return new BackendServer(port, dataPath);
    }

    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
    }

    /** A copy of the kept state (the data file's shape plus what the posts changed), for tests. */
    public synchronized JsonObject state() {
        return _state.deepCopy();
    }

    /**
     * Pages of a base64 PDF (line breaks allowed), counted from its /Type /Page objects; 0 if not a
     * PDF. Pages kept in compressed object streams (full compression) are not seen.
     */
    public static int pdfPages(String base64) {
        String pdf = pdf(base64);
        int pages = 0;
        for (Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(nz(pdf)); m.find(); ) pages++;
        return pages;
    }

    private static String pdf(String base64) {
        try {
            String pdf = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.ISO_8859_1);
            return pdf.startsWith("%PDF") ? pdf : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // region HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            int i = seg.indexOf("api");
            if (i < 0 || i + 1 >= seg.size()) throw new HttpError(404, "Unknown request", null);
            String key = seg.get(i + 1);
            String[] args = seg.subList(i + 2, seg.size()).toArray(new String[0]);
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post != (POSTS.contains(key) || key.startsWith("update_")))
                throw new HttpError(405, "Method not allowed", null);
            JsonObject body = null;
            if (post) {
                JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw new HttpError(400, "Invalid request body", null);
                body = e.getAsJsonObject();
            }
            JsonElement result;
            synchronized (this) {
                result = route(key, args, body);
            }
            send(ex, 200, result, null, null);
        } catch (HttpError e) {
            send(ex, e.status, refuse(e.getMessage()), e.getMessage(), e.code);
        } catch (RuntimeException e) {
            send(ex, 400, refuse("Invalid request"), "Invalid request: " + e.getMessage(), null);
        }
    }

    private void send(HttpExchange ex, int status, JsonElement body, String message, String code) throws IOException {
        byte[] bytes = _gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        Map<String, List<String>> headers = new LinkedHashMap<>();
        headers.put("Content-Type", List.of("application/json; charset=utf-8"));
        headers.put("Cache-Control", List.of("no-store"));
        if (message != null) headers.put("CustomErrorMessage", List.of(message.replaceAll("[\\r\\n]", " ")));
        if (code != null) headers.put("CustomErrorCode", List.of(code));
        // putAll keeps the names as spelled; Headers.add/set would send "Customerrormessage".
        ex.getResponseHeaders().putAll(headers);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonElement route(String key, String[] a, JsonObject b) {
        String x = a.length > 1 ? a[1] : "";
        if (TASK_TYPES.containsKey(key)) return selectTask(key, user(arg(a)), x);
        if (key.startsWith("update_") && TASK_TYPES.containsKey(key.substring(7)))
            return updateTask(TASK_TYPES.get(key.substring(7)), user(str(b, "UserGUID")), b);
        switch (key) {
            case "login": return login(b);
            case "logout": _sessions.remove(arg(a)); return ok();
            case "change_password": return changePassword(user(str(b, "UserGUID")), b);
            case "tasklist": return taskList(user(arg(a)));
            case "geo_location": return ping(user(arg(a)), x);
            case "vehiclelist": return vehicleList(user(arg(a)));
            case "vehicle_check_out": return checkOut(user(str(b, "UserGUID")), b);
            case "vehicle_check_in": return checkIn(user(str(b, "UserGUID")), b);
            case "current_vehicle_guid": return currentVehicle(user(arg(a)));
            case "driverlist": return driverList(user(arg(a)));
            case "create_driver": return createDriver(user(str(b, "UserGUID")), b);
            case "delete_driver": return deleteDriver(user(arg(a)), x);
            case "scan_location": return scanLocation(user(str(b, "UserGUID")), b);
            case "scan_confirmation": return scanConfirmation(user(str(b, "UserGUID")), b);
            case "activelist": return orderList(user(arg(a)), false);
            case "deliverieslist": return orderList(user(arg(a)), true);
            case "watchlist": return watchList(user(arg(a)));
            case "add_to_watchlist": return watch(user(arg(a)), x, true);
            case "remove_from_watchlist": return watch(user(arg(a)), x, false);
            case "orderdetail": return orderDetail(user(arg(a)), x);
            case "shipment": return shipmentGuid(user(arg(a)), x);
            case "contact": return contact(user(arg(a)));
            case "get_geo_location": return geoLocation(user(arg(a)), x);
            default: throw new HttpError(404, "Unknown request", null);
        }
    }

    // endregion

    // region Sign-in, drivers, vehicles

    private JsonElement login(JsonObject b) {
        JsonObject u = find("Users", "UserID", str(b, "UserID"));
        if (u == null || !u.has("Password") || !str(u, "Password").equals(str(b, "Password"))) {
            JsonObject r = new JsonObject();
            r.addProperty("IsSuccessful", "false");
            r.addProperty("ErrorMessage", "Invalid user ID or password.");
            return r;
        }
        _sessions.add(str(u, "UserGUID"));
        JsonObject r = copy(u, "UserGUID", "ApplicationID", "ChangePassword", "FirstName", "LastName", "CourierType",
                "IsAgentDriver", "TimezoneID", "SizeUOM", "WeightUOM");
        r.addProperty("IsSuccessful", "true");
        r.addProperty("ErrorMessage", "");
        return r;
    }

    /** The signed-in user of a GUID; a GUID without a session is the app's expired-login case. */
    private JsonObject user(String guid) {
        JsonObject u = guid != null && _sessions.contains(guid) ? find("Users", "UserGUID", guid) : null;
        if (u == null) throw new HttpError(401, "Your login has expired. Please sign in again.", EXPIRED_CODE);
        return u;
    }

    private JsonElement changePassword(JsonObject u, JsonObject b) {
        String pw = str(b, "PswText");
        if (pw == null || pw.trim().isEmpty()) return refuse("Please enter a new password.");
        u.addProperty("Password", pw);
        u.addProperty("ChangePassword", false);
        return ok();
    }

    private JsonElement driverList(JsonObject u) {
        JsonArray drivers = new JsonArray();
        for (JsonObject d : drivers(u))
            if (!d.equals(u)) {
                JsonObject r = copy(d, "CourierID", "CourierGUID", "PhoneNumber", "EmailAddress", "STANumber");
                r.addProperty("Name", (str(d, "FirstName") + " " + nz(str(d, "LastName"))).trim());
                drivers.add(r);
            }
        JsonObject r = ok();
        r.add("Drivers", drivers);
        return r;
    }

    private List<JsonObject> drivers(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : all("Users"))
            if ("PLVEND".equals(str(d, "ApplicationID")) && str(u, "CompanyID") != null && str(u, "CompanyID").equals(str(d, "CompanyID")))
                list.add(d);
        return list;
    }

    private JsonElement createDriver(JsonObject u, JsonObject b) {
        // The app posts one Name, as the list shows it; it is kept as first and last name.
        String[] name = nz(str(b, "Name")).trim().split("\\s+", 2);
        if (name[0].isEmpty()) return refuse("Please enter the driver's name.");
        int id = 0;
        for (JsonObject d : all("Users")) if (d.has("CourierID")) id = Math.max(id, d.get("CourierID").getAsInt());
        JsonObject d = copy(b, "PhoneNumber", "EmailAddress", "STANumber");
        d.addProperty("FirstName", name[0]);
        if (name.length > 1) d.addProperty("LastName", name[1]);
        d.addProperty("UserGUID", UUID.randomUUID().toString());
        d.addProperty("ApplicationID", "PLVEND");
        d.addProperty("CourierType", "C");
        d.addProperty("IsAgentDriver", false);
        d.addProperty("CompanyID", str(u, "CompanyID"));
        d.addProperty("CourierID", id + 1);
        d.addProperty("CourierGUID", UUID.randomUUID().toString());
        _state.getAsJsonArray("Users").add(d);
        return ok();
    }

    private JsonElement deleteDriver(JsonObject u, String courierGuid) {
        JsonObject d = null;
        for (JsonObject c : drivers(u)) if (courierGuid.equals(str(c, "CourierGUID"))) d = c;
        if (d == null) return refuse("Driver not found.");
        if (d.equals(u)) return refuse("You cannot delete yourself.");
        _state.getAsJsonArray("Users").remove(d);
        _sessions.remove(str(d, "UserGUID"));
        return ok();
    }

    private JsonElement vehicleList(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonObject v : all("Vehicles"))
            if (!v.has("CheckedOutBy") && str(v, "CompanyID").equals(str(u, "CompanyID")))
                list.add(copy(v, "VehicleGUID", "Name", "LicenseNumber"));
        return list;
    }

    private JsonObject vehicle(JsonObject u, JsonObject b) {
        JsonObject v = find("Vehicles", "VehicleGUID", str(b, "VehicleGUID"));
        if (v == null || !str(v, "CompanyID").equals(str(u, "CompanyID"))) throw new HttpError(404, "Vehicle not found.", null);
        return v;
    }

    private JsonElement checkOut(JsonObject u, JsonObject b) {
        JsonObject v = vehicle(u, b);
        if (v.has("CheckedOutBy")) throw new HttpError(409, "Vehicle " + str(v, "Name") + " is already checked out.", null);
        v.addProperty("CheckedOutBy", str(u, "UserGUID"));
        v.add("CheckOut", posted(b));
        return ok();
    }

    private JsonElement checkIn(JsonObject u, JsonObject b) {
        JsonObject v = vehicle(u, b);
        if (!str(u, "UserGUID").equals(str(v, "CheckedOutBy")))
            throw new HttpError(409, "Vehicle " + str(v, "Name") + " is not checked out to you.", null);
        v.remove("CheckedOutBy");
        v.add("CheckIn", posted(b));
        return ok();
    }

    private JsonElement currentVehicle(JsonObject u) {
        JsonObject r = new JsonObject();
        JsonObject v = find("Vehicles", "CheckedOutBy", str(u, "UserGUID"));
        if (v != null) r.addProperty("VehicleGUID", str(v, "VehicleGUID"));
        return r;
    }

    // endregion

    // region Tasks

    private JsonElement taskList(JsonObject u) {
        JsonArray tasks = new JsonArray();
        for (JsonObject t : all("Tasks"))
            if (t.get("Open").getAsBoolean() && str(u, "UserGUID").equals(str(t, "CourierGUID"))) {
                JsonObject r = copy(t, "EntityGUID", "EntityType", "TaskType", "DisplayHeader", "DisplayDateTime",
                        "DisplayLocation", "IsRed", "SearchKeys", "OrderNumber", "EntityNumber");
                JsonObject location = new JsonObject();
                location.addProperty("Address1", str(t, "Address1"));
                r.add("Location", location);
                tasks.add(r);
            }
        JsonObject r = new JsonObject();
        r.add("Tasks", tasks);
        return r;
    }

    /** Keeps the driver's last position when the segment is "lat,lng" (it is "null" without a fix). */
    private JsonElement ping(JsonObject u, String location) {
        String[] p = location.split(",");
        try {
            double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
            if (p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                u.addProperty("LastLocation", lat + "," + lng);
                u.addProperty("LastLocationTime", now());
            }
        } catch (RuntimeException e) {
            // no fix: the last known position stays
        }
        return ok();
    }

    private JsonObject openTask(JsonObject u, String guid, String type) {
        JsonObject t = find("Tasks", "EntityGUID", guid);
        return t != null && t.get("Open").getAsBoolean() && type.equals(str(t, "TaskType"))
                && str(u, "UserGUID").equals(str(t, "CourierGUID")) ? t : null;
    }

    private JsonElement selectTask(String key, JsonObject u, String guid) {
        JsonObject t = openTask(u, guid, TASK_TYPES.get(key));
        if (t == null) return refuse("This task is not open for you.");
        List<JsonObject> ss = shipments(t);
        JsonObject s = ss.get(0);
        JsonObject r = ok();
        switch (key) {
            case "pickup":
                r.add("NextTaskName", t.get("NextTaskName"));
                r.add("WaitingTime", t.get("WaitingTime"));
                r.add("AttemptCount", t.get("AttemptCount"));
                // falls through: the rest of a pickup is what the alerts and en route screens get
            case "pickup_alert":
            case "delivery_alert":
            case "in_route_to_pickup":
                r.addProperty("PickupFrom", place(s, "PickupFrom", "PickupAddress"));
                r.add("QuotedDateTimeDisplay", s.get("QuotedDateTimeDisplay"));
                JsonArray rows = new JsonArray();
                for (JsonObject x : ss) rows.add(pickupRow(x));
                r.add("Shipments", rows);
                break;
            case "depart_to_airport":
                r.addProperty("PickupFrom", place(s, "PickupFrom", "PickupAddress"));
                r.add("DeliverTo", t.get("DropAt"));
                break;
            case "drop":
                r.addProperty("EntityGUID", guid);
                r.add("WaybillNumber", t.get("WaybillNumber"));
                r.addProperty("DropSummary", summary(ss) + " to " + str(t, "DropAt").split("\r\n")[0]);
                JsonArray bags = t.getAsJsonArray("Bags");
                for (int i = 0; i < bags.size(); i++) {
                    r.add("Bag" + (i + 1) + "_GUID", bags.get(i).getAsJsonObject().get("GUID"));
                    r.add("Bag" + (i + 1) + "_Weight", bags.get(i).getAsJsonObject().get("Weight"));
                }
                r.add("WeightUOM", s.get("WeightUOM"));
                break;
            case "delivery":
                r.addProperty("EntityGUID", guid);
                r.addProperty("PickupFrom", place(s, "PickupFrom", "PickupAddress"));
                r.addProperty("PickupAddress", str(s, "PickupAddress").replace("\r\n", ", "));
                r.addProperty("DeliverTo", place(s, "DeliverTo", "DeliveryAddress"));
                r.add("Instructions", s.get("Instructions"));
                totals(r, ss, "Pieces", "Weight", "WeightUOM");
                break;
            case "out_for_delivery":
                r.addProperty("EntityGUID", guid);
                r.addProperty("ShipmentNumber", Integer.parseInt(str(s, "OrderNumber")));
                r.addProperty("DeliveryAddress", place(s, "DeliverTo", "DeliveryAddress"));
                r.add("DspDeliveryDateTime", s.get("DspDeliveryDateTime"));
                totals(r, ss, "Pieces", "Weight", "WeightUOM");
                break;
            default:
                // recover and the four transfer screens: a manifest (or one shipment) and its shipments
                r.addProperty("EntityGUID", guid);
                r.add("ManifestGUID", t.get("ManifestGUID"));
                r.add("ManifestNumber", t.get("ManifestNumber"));
                r.add("DropAt", t.get("DropAt"));
                r.add("RecoverFrom", t.get("RecoverFrom"));
                totals(r, ss, "BagCount", "TotalWeight", "TotalWeightUOM");
                JsonArray list = new JsonArray();
                for (JsonObject x : ss) {
                    JsonObject row = copy(x, "ShipmentGUID", "WaybillNumber");
                    row.addProperty("ShipmentNumber", Integer.parseInt(str(x, "OrderNumber")));
                    if (!key.contains("drop")) row.addProperty("DeliverTo", place(x, "DeliverTo", "DeliveryAddress"));
                    list.add(row);
                }
                r.add("Shipments", list);
        }
        return r;
    }

    private JsonObject pickupRow(JsonObject s) {
        JsonObject r = copy(s, "ShipmentGUID", "OrderNumber", "Contents", "Reference", "Pieces", "Weight", "WeightUOM",
                "Length", "Width", "Height");
        r.addProperty("DeliverTo", place(s, "DeliverTo", "DeliveryAddress"));
        r.addProperty("ShipmentSummary", summary(List.of(s)) + " for " + str(s, "DeliverTo"));
        r.addProperty("ShipmentInfo", str(s, "ServiceName") + "\r\n" + str(s, "Contents"));
        r.add("FinalDelivery", s.get("DeliveryAddress"));
        r.addProperty("Checked", s.has("Checked") && s.get("Checked").getAsBoolean());
        return r;
    }

    private JsonElement updateTask(String type, JsonObject u, JsonObject b) {
        JsonObject t = "PICKUP".equals(type) ? pickupTask(u, b) : openTask(u, str(b, "EntityGUID"), type);
        if (t == null) return refuse("This task is not open for you.");
        List<JsonObject> ss = shipments(t);
        JsonObject driver = null;
        switch (type) {
            case "DROP":
                if (!nz(str(b, "WaybillNumber")).matches("\\d+")) return refuse("Please enter a valid waybill number.");
                break;
            case "TRANSREC":
                if (!Set.of("R", "A", "T").contains(nz(str(b, "RecoverType")))) return refuse("Unknown recover type.");
                break;
            case "DELIVER":
                if (b.has("PODForm") && pdf(str(b, "PODForm")) == null)
                    return refuse("The proof of delivery form is not a PDF document.");
                break;
            case "TRANSDROPALERTCONF":
            case "TRANSRECALERTCONF":
                if (!b.has("CourierID") || b.get("CourierID").isJsonNull()) return refuse("Please select a driver.");
                for (JsonObject d : drivers(u)) if (d.get("CourierID").getAsInt() == b.get("CourierID").getAsInt()) driver = d;
                if (driver == null) return refuse("Driver not found.");
        }
        t.addProperty("Open", false);
        t.add("Posted", posted(b));
        String step = str(_state.getAsJsonObject("TaskSteps"), type);
        for (JsonObject s : ss) {
            JsonObject action = new JsonObject();
            action.addProperty("TaskType", type);
            action.addProperty("EntityGUID", str(t, "EntityGUID"));
            action.addProperty("CourierGUID", str(u, "UserGUID"));
            action.add("RecoverType", b.get("RecoverType"));
            action.addProperty("DateTime", now());
            if (!s.has("Actions")) s.add("Actions", new JsonArray());
            s.getAsJsonArray("Actions").add(action);
            if (step != null && !s.getAsJsonArray("Done").contains(new JsonPrimitive(step)))
                s.getAsJsonArray("Done").add(step);
            switch (type) {
                case "PICKUP":
                case "TRANSREC":
                case "RECOVER":
                    s.addProperty("CourierGUID", str(u, "UserGUID"));
                    break;
                case "DROP":
                    s.addProperty("MasterAirbillNumber", str(b, "WaybillNumber"));
                    // falls through: handed over, no driver carries it
                case "TRANSDROP":
                    s.remove("CourierGUID");
                    break;
                case "DELIVER":
                    s.addProperty("Delivered", true);
                    s.addProperty("DeliveredDateTime", now());
                    s.add("SignedBy", b.get("Signature"));
                    break;
                case "TRANSDROPALERTCONF":
                case "TRANSRECALERTCONF":
                    s.addProperty("CourierGUID", str(driver, "UserGUID"));
            }
        }
        if ("PICKUP".equals(type) && b.has("Shipments"))
            for (JsonElement e : b.getAsJsonArray("Shipments")) {
                JsonObject edit = e.getAsJsonObject();
                JsonObject s = find("Shipments", "ShipmentGUID", str(edit, "ShipmentGUID"));
                if (ss.contains(s))
                    for (String k : new String[] {"Length", "Width", "Height", "Weight", "Checked"})
                        if (edit.has(k)) s.add(k, edit.get(k));
            }
        if (driver != null) {
            boolean drop = "TRANSDROPALERTCONF".equals(type);
            JsonObject next = t.deepCopy();
            next.remove("Posted");
            next.remove("CompletedDateTime");
            next.addProperty("Open", true);
            next.addProperty("EntityGUID", UUID.randomUUID().toString());
            next.addProperty("TaskType", drop ? "TRANSDROP" : "TRANSREC");
            next.addProperty("CourierGUID", str(driver, "UserGUID"));
            next.addProperty("DisplayHeader", (drop ? "Transfer drop (" : "Transfer recover (") + str(t, "ManifestNumber") + ")");
            next.addProperty("IsRed", false);
            _state.getAsJsonArray("Tasks").add(next);
        }
        return ok();
    }

    /** update_pickup names no task: the open PICKUP task of this driver holding the posted shipments. */
    private JsonObject pickupTask(JsonObject u, JsonObject b) {
        Set<String> guids = new HashSet<>(Arrays.asList(nz(str(b, "ShipmentGUIDList")).split(",")));
        if (b.has("Shipments"))
            for (JsonElement e : b.getAsJsonArray("Shipments")) guids.add(str(e.getAsJsonObject(), "ShipmentGUID"));
        for (JsonObject t : all("Tasks"))
            for (JsonElement g : t.getAsJsonArray("Shipments"))
                if (guids.contains(g.getAsString()) && openTask(u, str(t, "EntityGUID"), "PICKUP") != null) return t;
        return null;
    }

    // endregion

    // region Scans

    private JsonElement scanLocation(JsonObject u, JsonObject b) {
        String airbill = nz(str(b, "AirbillNumber")).trim();
        String error = null;
        if (airbill.isEmpty()) error = "Please enter an airbill number.";
        else if (find("Shipments", "WaybillNumber", airbill) == null && find("Shipments", "MasterAirbillNumber", airbill) == null)
            error = "Airbill " + airbill + " was not found.";
        else if (nz(str(b, "LocationIdentifier")).trim().isEmpty()) error = "Please enter a location.";
        return scan("LOCATION", b, error);
    }

    private JsonElement scanConfirmation(JsonObject u, JsonObject b) {
        String master = nz(str(b, "MasterAirbillNumber")).trim();
        String error = null;
        if (master.isEmpty()) error = "Please enter a master airbill number.";
        else if (find("Shipments", "MasterAirbillNumber", master) == null) error = "Master airbill " + master + " was not found.";
        else
            for (String house : nz(str(b, "HouseAirbillNumberList")).split(",")) {
                JsonObject s = find("Shipments", "WaybillNumber", house.trim());
                if (house.trim().isEmpty()) continue;
                if (s == null) error = "House airbill " + house.trim() + " was not found.";
                else if (!master.equals(str(s, "MasterAirbillNumber")))
                    error = "House airbill " + house.trim() + " is not on master airbill " + master + ".";
                if (error != null) break;
            }
        return scan("CONFIRMATION", b, error);
    }

    private JsonElement scan(String type, JsonObject b, String error) {
        JsonObject r = new JsonObject();
        r.addProperty("hasError", error != null);
        r.addProperty("errorMessage", nz(error));
        if (error == null) {
            JsonObject scan = b.deepCopy();
            scan.addProperty("Type", type);
            _state.getAsJsonArray("Scans").add(scan);
        }
        return r;
    }

    // endregion

    // region Shipper

    private List<JsonObject> orders(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : all("Shipments"))
            if (str(u, "CustomerID") != null && str(u, "CustomerID").equals(str(s, "CustomerID"))) list.add(s);
        return list;
    }

    private JsonObject order(JsonObject u, String guid) {
        for (JsonObject s : orders(u)) if (str(s, "ShipmentGUID").equals(guid)) return s;
        return null;
    }

    private static boolean delivered(JsonObject s) {
        return s.has("Delivered") && s.get("Delivered").getAsBoolean();
    }

    private static String status(JsonObject s) {
        JsonArray done = s.getAsJsonArray("Done");
        return done.get(done.size() - 1).getAsString();
    }

    private JsonObject orderItem(JsonObject s) {
        JsonObject r = copy(s, "ShipmentGUID");
        r.addProperty("MasterTextLabel", "Order " + str(s, "OrderNumber") + ", waybill " + str(s, "WaybillNumber"));
        r.addProperty("DetailTextLabel", delivered(s) ? "Delivered " + str(s, "DeliveredDateTime") + " to " + str(s, "DeliverTo")
                : status(s) + ", to " + str(s, "DeliverTo"));
        return r;
    }

    private JsonElement orderList(JsonObject u, boolean delivered) {
        JsonArray list = new JsonArray();
        for (JsonObject s : orders(u)) if (delivered(s) == delivered) list.add(orderItem(s));
        return list;
    }

    private JsonArray watched(JsonObject u) {
        if (!u.has("WatchList")) u.add("WatchList", new JsonArray());
        return u.getAsJsonArray("WatchList");
    }

    private JsonElement watchList(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement g : watched(u)) {
            JsonObject s = order(u, g.getAsString());
            if (s != null) list.add(orderItem(s));
        }
        return list;
    }

    private JsonElement watch(JsonObject u, String guid, boolean add) {
        if (order(u, guid) == null) return refuse("Order not found.");
        watched(u).remove(new JsonPrimitive(guid));
        if (add) watched(u).add(guid);
        return ok();
    }

    private JsonElement orderDetail(JsonObject u, String guid) {
        JsonObject s = order(u, guid);
        if (s == null) return refuse("Order not found.");
        JsonObject r = ok();
        r.add("ShipmentGUID", s.get("ShipmentGUID"));
        r.add("OrderNumber", s.get("OrderNumber"));
        r.addProperty("StatusDisplay", status(s));
        for (String k : new String[] {"OrderDate", "OrderByName", "Reference", "Contents", "ServiceName"}) r.add(k, s.get(k));
        r.addProperty("PiecesWeight", s.get("Pieces") + " pcs / " + s.get("Weight") + " " + str(s, "WeightUOM"));
        r.addProperty("PickupAddress", place(s, "PickupFrom", "PickupAddress").replace("\r\n", "\n"));
        r.addProperty("DeliveryAddress", place(s, "DeliverTo", "DeliveryAddress").replace("\r\n", "\n"));
        r.addProperty("OnWatchList", watched(u).contains(new JsonPrimitive(guid)));
        JsonArray itinerary = new JsonArray();
        JsonArray steps = _state.getAsJsonArray("Steps");
        for (int i = 0; i < steps.size(); i++) {
            JsonObject step = new JsonObject();
            step.add("StepName", steps.get(i));
            step.addProperty("StepSequence", i + 1);
            step.addProperty("IsCompleted", s.getAsJsonArray("Done").contains(steps.get(i)));
            itinerary.add(step);
        }
        r.add("Itinerary", itinerary);
        for (String k : new String[] {"Flights", "References", "Notes", "Charges"})
            r.add(k, s.has(k) ? s.get(k) : new JsonArray());
        return r;
    }

    /** The GUID of the user's order with this waybill or order number, as a JSON string ("" if none). */
    private JsonElement shipmentGuid(JsonObject u, String number) {
        for (JsonObject s : orders(u))
            if (number.trim().equals(str(s, "WaybillNumber")) || number.trim().equals(str(s, "OrderNumber")))
                return s.get("ShipmentGUID");
        return new JsonPrimitive("");
    }

    private JsonElement contact(JsonObject u) {
        JsonObject r = _state.getAsJsonObject("Contact").deepCopy();
        r.addProperty("IsSuccessful", true);
        return r;
    }

    /** Delivered: the delivery point "D"; on its way with a driver who pinged: "G"; otherwise the pickup point "P". */
    private JsonElement geoLocation(JsonObject u, String guid) {
        JsonObject s = order(u, guid);
        if (s == null) return refuse("Order not found.");
        JsonObject r = ok();
        r.add("ShipmentGUID", s.get("ShipmentGUID"));
        r.add("ShipmentNumber", s.get("OrderNumber"));
        JsonObject driver = s.has("CourierGUID") ? find("Users", "UserGUID", str(s, "CourierGUID")) : null;
        if (delivered(s)) {
            pin(r, "D", s.get("DeliveryLat").getAsDouble(), s.get("DeliveryLng").getAsDouble(), str(s, "DeliveredDateTime"));
        } else if (driver != null && driver.has("LastLocation") && !"Order booked".equals(status(s))) {
            String[] p = str(driver, "LastLocation").split(",");
            pin(r, "G", Double.parseDouble(p[0]), Double.parseDouble(p[1]), str(driver, "LastLocationTime"));
        } else {
            pin(r, "P", s.get("PickupLat").getAsDouble(), s.get("PickupLng").getAsDouble(), str(s, "OrderDate"));
        }
        return r;
    }

    private static void pin(JsonObject r, String type, double lat, double lng, String time) {
        r.addProperty("PushPinType", type);
        r.addProperty("Latitude", lat);
        r.addProperty("Longitude", lng);
        r.addProperty("DisplayDateTime", time);
    }

    // endregion

    // region Helpers

    private static String arg(String[] a) {
        return a.length > 0 ? a[0] : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"));
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("IsSuccessful", true);
        return r;
    }

    private static JsonObject refuse(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("IsSuccessful", false);
        r.addProperty("ErrorMessage", message);
        return r;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (from.has(k)) r.add(k, from.get(k));
        return r;
    }

    /** What a post sent, without the caller's identity, stamped with the time. */
    private static JsonObject posted(JsonObject b) {
        JsonObject r = b.deepCopy();
        r.remove("UserGUID");
        r.addProperty("DateTime", now());
        return r;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : _state.getAsJsonArray(table)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : all(table)) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    private List<JsonObject> shipments(JsonObject task) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : task.getAsJsonArray("Shipments")) list.add(find("Shipments", "ShipmentGUID", g.getAsString()));
        return list;
    }

    private static String place(JsonObject s, String name, String address) {
        return str(s, name) + "\r\n" + str(s, address);
    }

    private static String summary(List<JsonObject> ss) {
        JsonObject t = new JsonObject();
        totals(t, ss, "P", "W", "U");
        return (ss.size() == 1 ? str(ss.get(0), "OrderNumber") : ss.size() + " shipments") + ": "
                + t.get("P") + " pcs, " + t.get("W") + " " + str(t, "U");
    }

    private static void totals(JsonObject r, List<JsonObject> ss, String pieces, String weight, String uom) {
        int p = 0;
        double w = 0;
        for (JsonObject s : ss) {
            p += s.get("Pieces").getAsInt();
            w += s.get("Weight").getAsDouble();
        }
        r.addProperty(pieces, p);
        r.addProperty(weight, Math.round(w * 10) / 10.0);
        r.add(uom, ss.get(0).get("WeightUOM"));
    }

    // endregion
}
