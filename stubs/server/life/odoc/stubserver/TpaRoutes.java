// A stand-in for the app's servers (stubs/server): health insurance (TPA). The TPA sign-in on the auth routes
// (OTP with is_tpa=1, password login, email, passwords) and the TPA service under /tpa/ (policies, dependents,
// claims, pre-approvals, hospitals, e-card, settlement letter), from seed.json "tpa".
package life.odoc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class TpaRoutes {
    static final String APP_LINK = "https://www.health-app.example/tpa/email_verification/success";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final Store store;
    final JsonObject data;                                         // seed "tpa", changed as the routes go
    private final Map<String, Boolean> tokens = new HashMap<>();   // TPA access token -> signed in with the password
    private final Map<String, String[]> emailLinks = new HashMap<>(); // link token -> {user id, email}: the user's latest
    private final Map<String, String[]> resetCodes = new HashMap<>(); // email -> {code, expiry}
    String lastEmailLink;

    private TpaRoutes(Store store) {
        this.store = store;
        data = store.seed.getAsJsonObject("tpa").deepCopy();
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("emailVerified")) store.userByMobile(m.get("mobile").getAsString()).addProperty("second_factor_verifed", 1);
        }
    }

    static TpaRoutes register(StubServer s, Store store) {
        TpaRoutes t = new TpaRoutes(store);
        s.route("POST", "/auth/api/v1/public/auth/otp", t::otp);
        s.route("POST", "/auth/api/v1/public/auth/login", t::login);
        s.route("POST", "/auth/api/v1/patient/users/update_email", t::updateEmail);
        s.route("GET", "/tpa/email_verification/{link}", t::verifyEmail);
        s.route("POST", "/auth/api/v1/patient/users/change_password", t::changePassword);
        s.route("POST", "/auth/api/v1/patient/users/forgot_password", t::forgotPassword);
        s.route("POST", "/auth/api/v1/patient/users/update_password", t::updatePassword);
        s.route("POST", "/tpa/empUserDetailsOP", answering(t::policies));
        s.route("POST", "/tpa/empDepDetailsOP", answering(t::insured));
        s.route("POST", "/tpa/emergencyContact", answering(t::emergencyContact));
        s.route("POST", "/tpa/selectAccountDetails", answering(t::accounts));
        s.route("POST", "/tpa/selectCashlessHospitalsOP", answering(t::hospitals));
        s.route("POST", "/tpa/selectClaimsList", answering(t::claims));
        s.route("POST", "/tpa/selectClaimDetails", answering(t::claim));
        s.route("POST", "/tpa/selectPreApprovalsList", answering(t::preApprovals));
        s.route("POST", "/tpa/selectpreauthDetails", answering(t::preApproval));
        s.route("POST", "/tpa/ecardPrintOP", answering(t::eCard));
        s.route("POST", "/tpa/policyDetails", answering(t::policyDetails));
        s.route("POST", "/tpa/claimSubmission", answering(t::submitClaim));
        s.route("POST", "/tpa/settlementLetter", answering(t::settlementLetter));
        return t;
    }

    // --- answers ---

    private static JsonObject result(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "SUCCESS");
        o.addProperty("statusMessage", "OK");
        o.add("result", list);
        return o;
    }

    /** A refusal the app shows (status FAILED and its message), answered by the route that refused. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static Refused failed(String message) {
        return new Refused(message);
    }

    private static StubServer.Route answering(StubServer.Route route) {
        return r -> {
            try {
                return route.handle(r);
            } catch (Refused refused) {
                JsonObject o = new JsonObject();
                o.addProperty("status", "FAILED");
                o.addProperty("Status", "FAILED");
                o.addProperty("statusMessage", refused.getMessage());
                o.add("result", new JsonArray());
                return o;
            }
        };
    }

    private static String header(Request r, String name) {
        String value = r.headers.getFirst(name);
        if (value == null || value.isBlank()) throw failed(name + " is required");
        return value.trim();
    }

    // --- the TPA session: a token of the auth service issued by the OTP with is_tpa=1 ---

    private static boolean isTpa(Request r) {
        return "1".equals(r.field("is_tpa"));
    }

    /** The user of a TPA token; with password, only once the password was given (login, new or reset password). */
    private int holder(Request r, boolean password) {
        String token = r.token();
        Boolean signedIn;
        synchronized (store) {
            signedIn = token == null ? null : tokens.get(token);
        }
        if (signedIn == null || (password && !signedIn)) throw new Request.Fail(401, 1010, "Please sign in to your health insurance");
        return store.holder(token, false);
    }

    private void passwordGiven(Request r) {
        synchronized (store) {
            tokens.put(r.token(), true);
        }
    }

    private JsonObject member(int userId) {
        String mobile = store.user(userId).get("mobile").getAsString();
        for (JsonElement e : data.getAsJsonArray("members")) {
            if (mobile.equals(str(e, "mobile"))) return e.getAsJsonObject();
        }
        throw new Request.Fail(404, 1020, "This number has no health insurance policy");
    }

    /** The signed-in member's record; memberSeqId, when given, must be that member's. */
    private JsonObject self(Request r, String memberSeqId) {
        JsonObject m = member(holder(r, true));
        if (memberSeqId != null && !memberSeqId.equals(str(m, "memberSeqId"))) throw failed("This is not your record");
        return m;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Object otp(Request r) {
        if (!isTpa(r)) return null;
        String mobile = "+" + r.required("phone").replaceAll("[^0-9]", "");
        JsonObject user = store.userByMobile(mobile);
        if (user == null) throw new Request.Fail(404, 1020, "This number has no health insurance policy");
        member(user.get("id").getAsInt());
        if (!"code".equals(r.field("step"))) return null;   // the code is sent as for any sign-in
        try {
            store.checkOtp(mobile, r.required("code"));
        } catch (Request.Fail refused) {
            return refused.body();
        }
        JsonObject session = store.session(user.get("id").getAsInt());
        synchronized (store) {
            tokens.put(session.getAsJsonObject("auth").get("auth_token").getAsString().substring(7), false);
        }
        return session;
    }

    private Object login(Request r) {
        if (!isTpa(r)) return null;
        if (!"password".equals(r.field("grant_type"))) throw new Request.Fail(400, "Unsupported grant_type");
        JsonObject user = store.user(holder(r, false));
        JsonObject m = member(user.get("id").getAsInt());
        if (!r.required("email").equalsIgnoreCase(user.get("email").getAsString())) throw new Request.Fail(401, 1005, "Unknown email");
        if (!r.required("password").equals(str(m, "password"))) throw new Request.Fail(401, 1004, "Incorrect password");
        passwordGiven(r);
        return AccountRoutes.ok("Signed in");
    }

    private Object updateEmail(Request r) {
        int id = holder(r, false);
        String email = r.required("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Request.Fail(400, "Invalid email");
        synchronized (store) {
            for (JsonElement e : data.getAsJsonArray("members")) {
                JsonObject other = e.getAsJsonObject().has("mobile") ? store.userByMobile(str(e, "mobile")) : null;
                if (other != null && other.get("id").getAsInt() != id && email.equalsIgnoreCase(other.get("email").getAsString())) {
                    throw new Request.Fail(409, "This email is already registered");
                }
            }
            JsonObject user = store.user(id);
            user.addProperty("email", email);
            user.addProperty("second_factor_verifed", 0);
            String link = UUID.randomUUID().toString();
            emailLinks.values().removeIf(sent -> sent[0].equals(String.valueOf(id)));
            emailLinks.put(link, new String[]{String.valueOf(id), email});
            lastEmailLink = "http://" + r.headers.getFirst("Host") + "/tpa/email_verification/" + link;
            // In this stub the verification email is never sent. The link is only printed to
            // standard output and kept in lastEmailLink, where tests read it through
            // StubServer.getLastEmailLink.
            System.out.println("[stubserver] email to " + email + ": verify your email at " + lastEmailLink);
        }
        return AccountRoutes.ok("Verification email sent");
    }

    /** The link in the email, opened in a browser: marks the email verified and leads back to the app. */
    private Object verifyEmail(Request r) {
        synchronized (store) {
            String[] sent = emailLinks.remove(r.params.get("link"));
            JsonObject user = sent == null ? null : store.user(Integer.parseInt(sent[0]));
            if (user == null || !sent[1].equals(user.get("email").getAsString())) throw new Request.Fail(404, "This link has expired");
            user.addProperty("second_factor_verifed", 1);
        }
        return "<html><body><p>Your email is verified.</p><a href=\"" + APP_LINK + "\">Open the app</a></body></html>";
    }

    /** Upper and lower case, a number, a special character, at least 8 characters. */
    private static String strong(Request r) {
        String password = r.required("password");
        if (password.length() < 8 || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*")
                || !password.matches(".*[0-9].*") || !password.matches(".*[^A-Za-z0-9].*")) {
            throw new Request.Fail(400, 1006, "The password is too weak");
        }
        return password;
    }

    private Object changePassword(Request r) {
        boolean fromMenu = "1".equals(r.field("type"));
        int id = holder(r, fromMenu);
        JsonObject m = member(id);
        String password = strong(r);
        synchronized (store) {
            if (fromMenu && !r.required("current_password").equals(str(m, "password"))) {
                throw new Request.Fail(401, 1004, "The current password is incorrect");
            }
            if (!fromMenu && store.user(id).get("second_factor_verifed").getAsInt() != 1) throw new Request.Fail(403, "Please verify your email first");
            m.addProperty("password", password);
        }
        passwordGiven(r);
        return AccountRoutes.ok("Password saved");
    }

    /** Sends an 8-digit code by SMS to the member's mobile. */
    private Object forgotPassword(Request r) {
        JsonObject user = store.user(holder(r, false));
        String email = r.required("email");
        if (!email.equalsIgnoreCase(user.get("email").getAsString())) throw new Request.Fail(404, "No account with this email");
        synchronized (store) {
            String code = String.format("%08d", (long) (Math.random() * 100_000_000L));
            resetCodes.put(email.toLowerCase(), new String[]{code, String.valueOf(Store.now() + Store.OTP_LIFETIME)});
            store.lastOtp = code;
            store.lastOtpMobile = user.get("mobile").getAsString();
            // In this stub no SMS is sent. The reset code is only printed and stored as
            // store.lastOtp, the same field the sign-in codes use, so tests read it through
            // StubServer.getLastOtp.
            System.out.println("[stubserver] SMS to " + store.lastOtpMobile + ": your password reset code is " + code);
        }
        return AccountRoutes.ok("Reset code sent");
    }

    private Object updatePassword(Request r) {
        JsonObject user = store.user(holder(r, false));
        if (!"set_password_nonportal".equals(r.field("type"))) throw new Request.Fail(400, "Unsupported type");
        String email = r.required("email").toLowerCase();
        synchronized (store) {
            String[] pending = resetCodes.get(email);
            if (!email.equalsIgnoreCase(user.get("email").getAsString()) || pending == null || Long.parseLong(pending[1]) < Store.now()
                    || !pending[0].equals(r.required("code"))) {
                throw new Request.Fail(400, 1003, "The code is incorrect or has expired");
            }
            String password = strong(r);
            resetCodes.remove(email);
            member(user.get("id").getAsInt()).addProperty("password", password);
        }
        passwordGiven(r);
        return AccountRoutes.ok("Password saved");
    }

    // --- policies and their enrolments ---

    private JsonObject policy(String key, String value) {
        for (JsonElement p : data.getAsJsonArray("policies")) {
            if (value != null && value.equals(str(p, key))) return p.getAsJsonObject();
        }
        throw failed("No such policy");
    }

    /** The enrolment of the member in the policy; refused when the member has none there. */
    private JsonObject enrolment(JsonObject policy, String memberSeqId) {
        for (JsonElement e : policy.getAsJsonArray("enrolments")) {
            for (JsonElement em : e.getAsJsonObject().getAsJsonArray("members")) {
                if (memberSeqId.equals(str(em, "memberSeqId"))) return e.getAsJsonObject();
            }
        }
        throw failed("You are not insured under this policy");
    }

    private JsonObject memberById(String memberSeqId) {
        for (JsonElement e : data.getAsJsonArray("members")) {
            if (memberSeqId.equals(str(e, "memberSeqId"))) return e.getAsJsonObject();
        }
        throw failed("No such member");
    }

    private static int age(String dateOfBirth) {
        return LocalDate.parse(dateOfBirth, DAY).until(LocalDate.now()).getYears();
    }

    /** The policies of the number the code was sent to (the TPA token of that sign-in). */
    private Object policies(Request r) {
        JsonObject m = member(holder(r, false));
        if (!str(m, "mobile").equals("+" + header(r, "mobileNumber").replaceAll("[^0-9]", ""))) throw failed("This is not your number");
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement p : data.getAsJsonArray("policies")) {
                JsonObject policy = p.getAsJsonObject();
                for (JsonElement e : policy.getAsJsonArray("enrolments")) {
                    if (!e.getAsJsonObject().getAsJsonArray("members").toString().contains("\"" + str(m, "memberSeqId") + "\"")) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("enrollmentID", str(e, "enrollmentID"));
                    o.addProperty("enrollNumber", str(e, "enrollNumber"));
                    for (String key : new String[]{"policyGroupSeqID", "policyNo", "policySeqID", "insuranceCompany"}) o.addProperty(key, str(policy, key));
                    o.addProperty("memberSeqId", str(m, "memberSeqId"));
                    list.add(o);
                }
            }
        }
        return result(list);
    }

    /** The claims of a member under a policy group with the given status, summed over the amount key. */
    private long claimed(String group, String memberSeqId, String status, String amountKey) {
        long sum = 0;
        for (JsonElement c : data.getAsJsonArray("claims")) {
            if (group.equals(str(c, "policyGroupSeqID")) && memberSeqId.equals(str(c, "memberSeqId")) && status.equals(str(c, "status"))) {
                sum += Long.parseLong(str(c, amountKey));
            }
        }
        return sum;
    }

    /** Each member of the enrolment with the sum insured, what was claimed, what is pending and what remains. */
    private Object insured(Request r) {
        JsonObject me = self(r, null);
        String group = header(r, "mPolicyGroupSeqId");
        synchronized (store) {
            JsonObject policy = policy("policyGroupSeqID", group);
            JsonObject enrolment = enrolment(policy, str(me, "memberSeqId"));
            if (!enrolment.get("enrollmentID").getAsString().equals(header(r, "enrollID"))) throw failed("This is not your enrolment");
            JsonArray list = new JsonArray();
            for (JsonElement em : enrolment.getAsJsonArray("members")) {
                JsonObject m = memberById(str(em, "memberSeqId"));
                long total = Long.parseLong(str(em, "sumInsured"));
                long claimed = claimed(group, str(m, "memberSeqId"), "Approved", "approvedAmount");
                JsonObject o = new JsonObject();
                o.addProperty("totalInsured", String.valueOf(total));
                o.addProperty("claimed", String.valueOf(claimed));
                o.addProperty("remainingBal", String.valueOf(total - claimed));
                o.addProperty("pendingAmt", String.valueOf(claimed(group, str(m, "memberSeqId"), "Pending", "requestedAmount")));
                o.addProperty("memName", str(m, "name"));
                o.addProperty("relationShip", str(em, "relation"));
                o.addProperty("policyGeneralSeqId", group);
                o.addProperty("memAge", String.valueOf(age(str(m, "dateOfBirth"))));
                o.addProperty("familyTotalSuminsured", str(policy, "familyTotalSuminsured"));
                o.addProperty("claimIntimation", "0");
                o.addProperty("gender", str(m, "gender"));
                o.addProperty("policySeqID", str(policy, "policySeqID"));
                list.add(o);
            }
            return result(list);
        }
    }

    private Object emergencyContact(Request r) {
        JsonObject me = self(r, header(r, "memberSeqId"));
        String name = header(r, "name");
        String number = header(r, "contactNumber");
        synchronized (store) {
            enrolment(policy("policyGroupSeqID", header(r, "policyGrpSeqId")), str(me, "memberSeqId"));
            me.addProperty("emergencyContactName", name);
            me.addProperty("emergencyContactNo", number);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "SUCCESS");
        o.addProperty("statusMessage", "Emergency contact saved");
        return o;
    }

    /** Sent with no token: the members of an enrolment as its account. */
    private Object accounts(Request r) {
        synchronized (store) {
            JsonObject policy = policy("policyGroupSeqID", header(r, "policyGrpSeqId"));
            String number = header(r, "enrollNumber");
            for (JsonElement e : policy.getAsJsonArray("enrolments")) {
                if (!number.equals(str(e, "enrollNumber"))) continue;
                JsonArray list = new JsonArray();
                for (JsonElement em : e.getAsJsonObject().getAsJsonArray("members")) {
                    JsonObject m = memberById(str(em, "memberSeqId"));
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"name", "gender", "dateOfBirth", "memberSeqId", "emergencyContactName", "emergencyContactNo"}) {
                        o.addProperty(key, str(m, key));
                    }
                    o.addProperty("policyNumber", str(policy, "policyNo"));
                    o.addProperty("policyStartDate", str(policy, "policyStartDate"));
                    o.addProperty("policyEndDate", str(policy, "policyEndDate"));
                    o.addProperty("memberAddedDate", str(e, "addedDate"));
                    o.addProperty("memberExpiryDate", str(policy, "policyEndDate"));
                    o.addProperty("enrollmentID", str(e, "enrollmentID"));
                    o.addProperty("policyGroupSeqID", str(policy, "policyGroupSeqID"));
                    o.addProperty("relationDesc", str(em, "relation"));
                    o.addProperty("memberTypeId", "Self".equals(str(em, "relation")) ? "1" : "2");
                    o.addProperty("policySeqID", str(policy, "policySeqID"));
                    list.add(o);
                }
                return result(list);
            }
        }
        throw failed("No such enrolment");
    }

    private Object hospitals(Request r) {
        JsonObject me = self(r, null);
        String policyNo = header(r, "policyNumber");
        String area = r.headers.getFirst("area");
        JsonArray list = new JsonArray();
        synchronized (store) {
            enrolment(policy("policyNo", policyNo), str(me, "memberSeqId"));
            for (JsonElement h : data.getAsJsonArray("hospitals")) {
                if (!h.getAsJsonObject().getAsJsonArray("policies").toString().contains("\"" + policyNo + "\"")) continue;
                if (area != null && !area.isBlank() && !area.trim().equalsIgnoreCase(str(h, "area"))) continue;
                JsonObject o = new JsonObject();
                for (String key : new String[]{"hospitalName", "hospitalAddress", "contactNumber"}) o.addProperty(key, str(h, key));
                list.add(o);
            }
        }
        return result(list);
    }

    /** The records (claims or pre-approvals) of the member's enrolment under the group, each through the view. */
    private JsonArray records(Request r, String kind, String[] keys) {
        JsonObject me = self(r, header(r, "memberSeqId"));
        String group = header(r, "policyGrpSeqId");
        JsonArray list = new JsonArray();
        synchronized (store) {
            String members = enrolment(policy("policyGroupSeqID", group), str(me, "memberSeqId")).getAsJsonArray("members").toString();
            for (JsonElement c : data.getAsJsonArray(kind)) {
                if (!group.equals(str(c, "policyGroupSeqID")) || !members.contains("\"" + str(c, "memberSeqId") + "\"")) continue;
                JsonObject o = new JsonObject();
                for (String key : keys) o.addProperty(key, str(c, key));
                o.addProperty("member", str(memberById(str(c, "memberSeqId")), "name"));
                list.add(o);
            }
        }
        return list;
    }

    private static final String[] LISTED = {"status", "settlementNo", "hospital", "submitted", "icdDescription"};

    private Object claims(Request r) {
        JsonArray list = records(r, "claims", concat(LISTED, "claimNumber"));
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get(i).getAsJsonObject();
            o.addProperty("claimseqId", str(data.getAsJsonArray("claims").get(indexOf("claims", "claimNumber", str(o, "claimNumber"))), "claimSeqId"));
        }
        return result(list);
    }

    private Object preApprovals(Request r) {
        return result(records(r, "preApprovals", concat(LISTED, "preauthSeqId", "preauthNumber")));
    }

    private static String[] concat(String[] a, String... b) {
        String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private int indexOf(String kind, String key, String value) {
        JsonArray list = data.getAsJsonArray(kind);
        for (int i = 0; i < list.size(); i++) {
            if (value != null && value.equals(str(list.get(i), key))) return i;
        }
        throw failed("No such record");
    }

    /** One record by its number and sequence id, when it belongs to the signed-in member's enrolment. */
    private JsonObject record(Request r, String kind, String numberKey, String number, String seqKey, String seq) {
        JsonObject me = self(r, null);
        JsonObject c = data.getAsJsonArray(kind).get(indexOf(kind, numberKey, number)).getAsJsonObject();
        if (!c.get(seqKey).getAsString().equals(seq)) throw failed("No such record");
        String members = enrolment(policy("policyGroupSeqID", str(c, "policyGroupSeqID")), str(me, "memberSeqId")).getAsJsonArray("members").toString();
        if (!members.contains("\"" + str(c, "memberSeqId") + "\"")) throw failed("This is not your record");
        return c;
    }

    private Object claim(Request r) {
        synchronized (store) {
            JsonObject c = record(r, "claims", "claimNumber", header(r, "claimNo"), "claimSeqId", header(r, "claimSeqId"));
            JsonObject m = memberById(str(c, "memberSeqId"));
            JsonObject o = new JsonObject();
            o.addProperty("patientName", str(m, "name"));
            o.addProperty("dateOfBirth", str(m, "dateOfBirth"));
            o.addProperty("gender", str(m, "gender"));
            o.addProperty("claimStatus", str(c, "status"));
            o.addProperty("name", str(self(r, null), "name"));
            for (String key : new String[]{"requestedAmount", "approvedAmount", "copayAmount", "dateOfTreatement", "decisionDate", "description",
                    "remarks", "denialReason", "bank", "accountNumber", "bankStatus", "paymentDate"}) {
                o.addProperty(key, str(c, key));
            }
            JsonArray list = new JsonArray();
            list.add(o);
            return result(list);
        }
    }

    private Object preApproval(Request r) {
        synchronized (store) {
            JsonObject c = record(r, "preApprovals", "preauthNumber", header(r, "preauthNo"), "preauthSeqId", header(r, "preauthSeqId"));
            JsonObject o = new JsonObject();
            for (String key : new String[]{"description", "remarks", "dateOfTreatment", "copayAmount", "aprovedAmt", "requestedAmt", "decisionDate",
                    "denailReason", "provContactNumber"}) {
                o.addProperty(key, str(c, key));
            }
            JsonArray list = new JsonArray();
            list.add(o);
            return result(list);
        }
    }

    private Object policyDetails(Request r) {
        JsonObject me = self(r, null);
        synchronized (store) {
            JsonObject policy = policy("policySeqID", header(r, "mPolicySeqId"));
            enrolment(policy, str(me, "memberSeqId"));
            JsonObject o = new JsonObject();
            for (String key : new String[]{"benefits", "policyExclusion", "nonMedicals"}) o.addProperty(key, str(policy, key));
            JsonArray list = new JsonArray();
            list.add(o);
            return result(list);
        }
    }

    /** A card (a small PNG) for each member of the enrolment, all under the asking member's id as the app reads them. */
    private Object eCard(Request r) throws IOException {
        JsonObject me = self(r, header(r, "mMemberSeqId"));
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject policy = policy("policyGroupSeqID", header(r, "mPolicyGroupSeqId"));
            for (JsonElement em : enrolment(policy, str(me, "memberSeqId")).getAsJsonArray("members")) {
                JsonObject m = memberById(str(em, "memberSeqId"));
                JsonObject o = new JsonObject();
                o.addProperty(str(me, "memberSeqId"), Base64.getEncoder().encodeToString(card(policy, m)));
                list.add(o);
            }
        }
        return result(list);
    }

    private static byte[] card(JsonObject policy, JsonObject member) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString(str(policy, "insuranceCompany"), 16, 36);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(str(member, "name"), 16, 100);
        g.drawString("Member " + str(member, "memberSeqId"), 16, 124);
        g.drawString("Policy " + str(policy, "policyNo"), 16, 148);
        g.drawString("Valid to " + str(policy, "policyEndDate"), 16, 172);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A reimbursement claim with its files (multipart "uploadFile"), stored pending under the member's first policy. */
    private Object submitClaim(Request r) {
        JsonObject me = self(r, header(r, "mMemberSeqId"));
        String amount = header(r, "mRequestedAmt");
        if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) throw failed("Enter the amount you claim");
        LocalDate invoiceDate;
        try {
            invoiceDate = LocalDate.parse(header(r, "invoiceDate"), DAY);
        } catch (DateTimeParseException e) {
            throw failed("The invoice date must be dd/MM/yyyy");
        }
        if (invoiceDate.isAfter(LocalDate.now())) throw failed("The invoice date is in the future");
        JsonArray files = files(r);
        if (files.size() == 0) throw failed("Attach the invoice and the medical documents");
        synchronized (store) {
            String group = null;
            for (JsonElement p : data.getAsJsonArray("policies")) {
                if (group == null && p.getAsJsonObject().getAsJsonArray("enrolments").toString().contains("\"" + str(me, "memberSeqId") + "\"")) {
                    group = str(p, "policyGroupSeqID");
                }
            }
            int id = store.newId();
            JsonObject c = new JsonObject();
            c.addProperty("claimSeqId", "CS" + id);
            c.addProperty("claimNumber", "CLM-" + id);
            c.addProperty("policyGroupSeqID", group);
            c.addProperty("memberSeqId", str(me, "memberSeqId"));
            c.addProperty("status", "Pending");
            c.addProperty("settlementNo", "");
            c.addProperty("hospital", header(r, "mHospitalName"));
            c.addProperty("submitted", LocalDate.now().format(DAY));
            c.addProperty("icdDescription", "Reimbursement");
            c.addProperty("requestedAmount", amount);
            c.addProperty("invoiceNumber", header(r, "invoiceNumber"));
            c.addProperty("dateOfTreatement", invoiceDate.format(DAY));
            for (String key : new String[]{"approvedAmount", "copayAmount", "decisionDate", "description", "remarks", "denialReason", "bank",
                    "accountNumber", "bankStatus", "paymentDate"}) {
                c.addProperty(key, "");
            }
            c.add("files", files);
            data.getAsJsonArray("claims").add(c);
            JsonObject o = new JsonObject();
            o.addProperty("status", "SUCCESS");
            o.addProperty("statusMessage", "Claim submitted");
            o.addProperty("claimNumber", str(c, "claimNumber"));
            return o;
        }
    }

    /** The name, type and size of each "uploadFile" part of a multipart body. */
    private static JsonArray files(Request r) {
        JsonArray files = new JsonArray();
        for (String[] part : r.parts()) {
            String head = part[0];
            if (!head.contains("name=\"uploadFile\"")) continue;
            String content = part[1];
            JsonObject f = new JsonObject();
            int n = head.indexOf("filename=\"");
            f.addProperty("name", n < 0 ? "" : head.substring(n + 10, head.indexOf('"', n + 10)));
            f.addProperty("size", content.length());
            files.add(f);
        }
        return files;
    }

    /** The settlement letter of an approved claim, a one-page PDF made from the claim. */
    private Object settlementLetter(Request r) {
        JsonObject me = self(r, null);
        String number = header(r, "settlementNo");
        synchronized (store) {
            JsonObject c = data.getAsJsonArray("claims").get(indexOf("claims", "settlementNo", number)).getAsJsonObject();
            String members = enrolment(policy("policyGroupSeqID", str(c, "policyGroupSeqID")), str(me, "memberSeqId")).getAsJsonArray("members").toString();
            if (!members.contains("\"" + str(c, "memberSeqId") + "\"")) throw failed("This is not your record");
            if (!"Approved".equals(str(c, "status"))) throw failed("The claim is not settled");
            List<String> lines = new ArrayList<>();
            lines.add("Settlement letter " + number);
            lines.add("Claim " + str(c, "claimNumber") + " of " + str(memberById(str(c, "memberSeqId")), "name"));
            lines.add("Hospital: " + str(c, "hospital"));
            lines.add("Requested LKR " + str(c, "requestedAmount") + ", approved LKR " + str(c, "approvedAmount"));
            lines.add("Paid to " + str(c, "bank") + " " + str(c, "accountNumber") + " on " + str(c, "paymentDate"));
            JsonObject o = new JsonObject();
            o.addProperty("status", "SUCCESS");
            o.addProperty("statusMessage", "OK");
            o.addProperty(number, Base64.getEncoder().encodeToString(pdf(lines)));
            return o;
        }
    }

    /** A one-page PDF showing the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
