// A stand-in for the app's servers (stubs/server): the employer (role 7) routes: its employees (sub-patients) created
// and updated, the bookings it made for them, and the consultations of one employee (the factory chat rooms).
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class EmployeeRoutes {
    private final Store store;
    // Sub-patients as the app reads them (id, name, identityNumber), each with the employer's "pa_<id>" as "patientId".
    final List<JsonObject> subPatients = new ArrayList<>();
    private int nextSubPatient = 1;

    private EmployeeRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.seed.getAsJsonArray("subPatients")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("patientId", "pa_" + idOf(s.remove("employer_mobile").getAsString()));
            subPatients.add(s);
        }
        for (JsonElement e : store.seed.getAsJsonArray("employeeBookings")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            JsonObject employer = store.userByMobile(b.remove("customer_mobile").getAsString());
            JsonObject customer = new JsonObject();
            customer.addProperty("firstName", employer.get("first_name").getAsString());
            customer.addProperty("lastName", employer.get("last_name").getAsString());
            customer.addProperty("patientId", "pa_" + employer.get("id").getAsInt());
            b.add("customer", customer);
            b.add("patient", view(subPatient(customer.get("patientId").getAsString(), b.remove("patient").getAsString())));
            store.bookings.add(b);
        }
        for (JsonElement e : store.seed.getAsJsonArray("employeeRooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            room.addProperty("patient_id", idOf(room.remove("patient_mobile").getAsString()));
            store.rooms.add(room);
        }
    }

    static EmployeeRoutes register(StubServer s, Store store) {
        EmployeeRoutes a = new EmployeeRoutes(store);
        s.route("GET", "/customer/v1/patients/{pid}/subpatients", a::list);
        s.route("POST", "/customer/v1/patients/{pid}/subpatients", a::create);
        s.route("POST", "/customer/v1/patients/{pid}/subpatients/{sub}", a::update);
        s.route("GET", "/booking/v1/bookings", a::bookings);
        s.route("GET", "/api/v1/factory/chat/rooms", a::rooms);
        return a;
    }

    private int idOf(String mobile) {
        return store.userByMobile(mobile).get("id").getAsInt();
    }

    private static JsonObject view(JsonObject subPatient) {
        JsonObject o = subPatient.deepCopy();
        o.remove("patientId");
        return o;
    }

    /** The employer in the path, who must be the token's user. */
    private String employer(Request r) {
        String pid = r.params.get("pid");
        if (!pid.equals("pa_" + store.userOf(r))) throw new Request.Fail(403, "Not your account");
        return pid;
    }

    private JsonObject subPatient(String employer, String id) {
        for (JsonObject s : subPatients) {
            if (s.get("id").getAsString().equals(id) && s.get("patientId").getAsString().equals(employer)) return s;
        }
        throw new Request.Fail(404, "No such sub-patient");
    }

    /** The employer's sub-patient a booking is for (a booking for another's is refused). */
    JsonObject patientOf(String employer, String id) {
        synchronized (store) {
            return view(subPatient(employer, id));
        }
    }

    private Object list(Request r) {
        String employer = employer(r);
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject s : subPatients) {
                if (s.get("patientId").getAsString().equals(employer)) list.add(view(s));
            }
        }
        return AppRoutes.gen2(list);
    }

    /** A new empty sub-patient ({"data":{}}), to be filled by the update. */
    private Object create(Request r) {
        String employer = employer(r);
        if (!r.body().has("data") || !r.body().get("data").isJsonObject()) throw new Request.Fail(400, "data is required");
        JsonObject s = new JsonObject();
        JsonObject identity = new JsonObject();
        identity.addProperty("number", "");
        identity.addProperty("type", "employeeId");
        synchronized (store) {
            s.addProperty("id", "sp_" + employer.substring(3) + "_" + nextSubPatient++);
            s.addProperty("name", "");
            s.add("identityNumber", identity);
            s.addProperty("patientId", employer);
            subPatients.add(s);
        }
        return AppRoutes.gen2(view(s));
    }

    /** ?method=update {"data":{employeeId, name}}: the employee ID is stored as the identity number, unique per employer. */
    private Object update(Request r) {
        String employer = employer(r);
        if (!"update".equals(r.query.get("method"))) throw new Request.Fail(400, "Unknown method");
        JsonObject data = r.body().has("data") ? r.body().getAsJsonObject("data") : new JsonObject();
        String employeeId = data.has("employeeId") ? data.get("employeeId").getAsString().trim() : "";
        String name = data.has("name") ? data.get("name").getAsString().trim() : "";
        if (employeeId.isEmpty() || name.isEmpty()) throw new Request.Fail(400, "employeeId and name are required");
        synchronized (store) {
            JsonObject s = subPatient(employer, r.params.get("sub"));
            for (JsonObject other : subPatients) {
                if (other != s && other.get("patientId").getAsString().equals(employer)
                        && other.getAsJsonObject("identityNumber").get("number").getAsString().equals(employeeId)) {
                    throw new Request.Fail(400, "Another employee has the ID " + employeeId);
                }
            }
            s.addProperty("name", name);
            s.getAsJsonObject("identityNumber").addProperty("number", employeeId);
            return AppRoutes.gen2(view(s));
        }
    }

    /** The bookings the user made (for itself or its employees). */
    private Object bookings(Request r) {
        String customer = "pa_" + store.userOf(r);
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject b : store.bookings) {
                if (b.has("customer") && customer.equals(b.getAsJsonObject("customer").get("patientId").getAsString())) list.add(b.deepCopy());
            }
        }
        return AppRoutes.gen2(list);
    }

    /** The consultations of one employee (member_id, the employee ID) of the chat-token holder (id). */
    private Object rooms(Request r) {
        int user = store.gen3UserOf(r);
        if (!String.valueOf(user).equals(r.query.get("id"))) throw new Request.Fail(403, "Not your account");
        String member = r.query.get("member_id");
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject room : store.rooms) {
                if (room.get("patient_id").getAsInt() == user && room.has("member_id") && room.get("member_id").getAsString().equals(member)) {
                    JsonObject copy = room.deepCopy();   // this list puts "Dr " before the doctor's name itself
                    copy.addProperty("doctor_name", copy.get("doctor_name").getAsString().replaceFirst("^Dr\\. ", ""));
                    list.add(copy);
                }
            }
        }
        return list;
    }
}
