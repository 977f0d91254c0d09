// A stand-in for the app's servers (stubs/server): the patient's payment options (gen1 Payment/*): listed, added with
// the checks each type gets (a Stripe card by its token, a Dialog number after the PIN sent to it by SMS, one
// corporate account, a bank transfer's NIC and date of birth, Koko and MintPay details), one default, deleted.
// Nothing here charges money.
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each patient's payment options in memory, keyed by patient id, and answers every Payment
 * route with the patient's whole list or a Result Fail refusal. Each route first requires the
 * bearer token's user to be the PatientId named, then works under this object's lock. The first
 * option added becomes the default, setDefault marks only the chosen one, and deleting the default
 * passes it to the first remaining option. A Dialog number takes two calls: one without HasPin
 * makes a four-digit PIN, printed to the console and kept in lastPin, and one with HasPin and that
 * Pin adds the number.
 */
final class PaymentRoutes {
    private static final String EMAIL = "[^@\\s]+@([^@\\s]+\\.[a-zA-Z]{2,})";
    private static final String NIC = "\\d{9}[VvXx]|\\d{12}";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, List<JsonObject>> options = new HashMap<>();   // patient -> options
    private final Map<String, String> dialogPins = new HashMap<>();           // patient:phone -> PIN
    private final Set<String> spentTokens = new HashSet<>();
    String lastPin;
    String lastPinMobile;

    private PaymentRoutes(Store store) {
        this.store = store;
    }

    static PaymentRoutes register(StubServer s, Store store) {
        PaymentRoutes p = new PaymentRoutes(store);
        String base = "/gen1/apiv9/api/Payment/";
        s.route("POST", base + "ListPaymentOptions", r -> p.answer(p.patient(r)));
        s.route("POST", base + "AddPaymentOption", p::add);
        s.route("POST", base + "SetDefaultPaymentOption", p::setDefault);
        s.route("POST", base + "DeletePaymentOption", p::delete);
        return p;
    }

    /** The token's holder, who must be the PatientId the request names. */
    private int patient(Request r) {
        int id = store.userOf(r);
        if (!String.valueOf(id).equals(r.field("PatientId"))) throw new Request.Fail(403, "Not your account");
        return id;
    }

    /** The gen1 answer: Success with the patient's whole list as Data. */
    private synchronized JsonObject answer(int patient) {
        JsonArray data = new JsonArray();
        for (JsonObject o : list(patient)) data.add(o.deepCopy());
        JsonObject out = new JsonObject();
        out.addProperty("Result", "Success");
        out.addProperty("Message", "");
        out.add("Data", data);
        return out;
    }

    /** A refusal the app shows: Result Fail with the Message. */
    private static JsonObject refuse(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("Result", "Fail");
        out.addProperty("Message", message);
        return out;
    }

    private List<JsonObject> list(int patient) {
        return options.computeIfAbsent(patient, id -> new ArrayList<>());
    }

    private Object add(Request r) {
        int patient = patient(r);
        String type = r.required("Type");
        JsonObject in = r.body().has("optionData") ? r.body().getAsJsonObject("optionData") : new JsonObject();
        JsonObject data = new JsonObject();
        synchronized (this) {
            switch (type) {
                case "Stripe": {
                    String token = text(in, "StripetokenId");
                    // A token is taken once and must start with tok_ and give a card from
                    // Stripe.cardOf; only its last four digits are kept.
                    Card card = token.startsWith("tok_") && !spentTokens.contains(token) ? Stripe.cardOf(token) : null;
                    if (card == null) return refuse("The card token is invalid");
                    spentTokens.add(token);
                    data.addProperty("CardNumber", card.getNumber().substring(card.getNumber().length() - 4));
                    data.addProperty("CardType", card.getBrand());
                    data.addProperty("IsExpired", !card.validateExpiryDate());
                    break;
                }
                case "Dialog": {
                    String phone = text(in, "PhoneNumber");
                    if (!phone.matches("\\+947\\d{8}")) return refuse("Enter a Dialog mobile number");
                    if (find(patient, type, "PhoneNumber", phone) != null) return refuse("This number is already added");
                    String key = patient + ":" + phone;
                    if (!in.has("HasPin") || !in.get("HasPin").getAsBoolean()) {
                        String pin = String.format("%04d", random.nextInt(10_000));
                        dialogPins.put(key, pin);
                        lastPin = pin;
                        lastPinMobile = phone;
                        System.out.println("[stubserver] SMS to " + phone + ": your Dialog billing PIN is " + pin);
                        return answer(patient);
                    }
                    if (!dialogPins.containsKey(key)) return refuse("Please request a PIN first");
                    if (!dialogPins.get(key).equals(text(in, "Pin"))) return refuse("The PIN is incorrect");
                    dialogPins.remove(key);
                    data.addProperty("PhoneNumber", phone);
                    data.addProperty("Status", "Active");
                    break;
                }
                case "Ooredoo": {
                    String phone = store.user(patient).get("mobile").getAsString();
                    if (find(patient, type, "PhoneNumber", phone) != null) return refuse("This number is already added");
                    data.addProperty("PhoneNumber", phone);
                    data.addProperty("Status", "Active");
                    break;
                }
                case "Corporate": {
                    String email = text(in, "Email").trim();
                    if (!email.matches(EMAIL)) return refuse("Enter a valid email address");
                    for (JsonObject o : list(patient)) {
                        if (type.equals(o.get("Type").getAsString())) return refuse("Only one corporate account is allowed");
                    }
                    data.addProperty("Email", email);
                    data.addProperty("DomainName", email.substring(email.indexOf('@') + 1));
                    data.addProperty("Status", "Pending");
                    break;
                }
                case "BankTransfer": {
                    String nic = text(in, "NIC").trim();
                    String dob = text(in, "DateOfBirth");
                    if (!nic.matches(NIC)) return refuse("Enter a valid NIC number");
                    if (!dob.matches("\\d{4}-\\d{2}-\\d{2}")) return refuse("Enter your date of birth");
                    data.addProperty("NIC", nic);
                    data.addProperty("DateOfBirth", dob);
                    break;
                }
                case "Koko":
                case "MintPay":
                    for (String key : new String[]{"Name", "Email", "MobileNo", "NIC"}) {
                        if (text(in, key).isBlank()) return refuse(key + " is required");
                        data.addProperty(key, text(in, key).trim());
                    }
                    if (!text(in, "Email").trim().matches(EMAIL)) return refuse("Enter a valid email address");
                    break;
                default:
                    return refuse("Unknown payment type " + type);
            }
            JsonObject option = new JsonObject();
            option.addProperty("PaymentID", store.newId());
            option.addProperty("IsDefault", list(patient).isEmpty());
            option.addProperty("Type", type);
            option.add("OptionData", data);
            list(patient).add(option);
            return answer(patient);
        }
    }

    private Object setDefault(Request r) {
        int patient = patient(r);
        synchronized (this) {
            JsonObject chosen = option(patient, r);
            for (JsonObject o : list(patient)) o.addProperty("IsDefault", o == chosen);
            return answer(patient);
        }
    }

    private Object delete(Request r) {
        int patient = patient(r);
        synchronized (this) {
            JsonObject gone = option(patient, r);
            list(patient).remove(gone);
            if (gone.get("IsDefault").getAsBoolean() && !list(patient).isEmpty()) {
                list(patient).get(0).addProperty("IsDefault", true);
            }
            return answer(patient);
        }
    }

    /** The patient's option the request names by PaymentId and Type; 404 for another's or an unknown one. */
    private JsonObject option(int patient, Request r) {
        String id = r.required("PaymentId");
        String type = r.required("Type");
        for (JsonObject o : list(patient)) {
            if (o.get("PaymentID").getAsString().equals(id) && o.get("Type").getAsString().equals(type)) return o;
        }
        throw new Request.Fail(404, "No such payment option");
    }

    private JsonObject find(int patient, String type, String key, String value) {
        for (JsonObject o : list(patient)) {
            if (o.get("Type").getAsString().equals(type) && value.equals(o.getAsJsonObject("OptionData").get(key).getAsString())) return o;
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A copy of the patient's stored options (for tests). */
    synchronized JsonArray of(int patient) {
        return answer(patient).getAsJsonArray("Data");
    }
}
