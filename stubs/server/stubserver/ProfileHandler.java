package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (stubs/server): the profile's calls. A user's resume is kept on the user's object
 * in the Store under the keys of the app's models: "basic" (personal details), "userEdu",
 * "userExp", "projects", "languages", "skills" and "websites". Each change is stored there and
 * read back by the next resume GET. Institutes and companies are seed data; the CV is a PDF made
 * from the stored resume.
 */
public class ProfileHandler {

    /** The resume's lists and the keys of their totals. */
    private static final String[][] LISTS = {{"userEdu", "totEdu"}, {"userExp", "totalExp"}, {"projects", "totProjects"},
            {"languages", "totalLanguages"}, {"skills", "totalSkills"}, {"websites", "totWebsites"}};
    /** The profile PUT's body keys and the keys they are stored under in "basic". */
    private static final String[][] DETAILS = {{"firstname", "firstname"}, {"lastname", "lastname"}, {"mobile", "mobile"},
            {"country", "country_id"}, {"industry", "industry_id"}, {"gender", "gender_id"}, {"career_level", "careerLevel_id"},
            {"maritalstatus", "maritalStatus"}, {"dob", "dobirth"}, {"nationality", "nationality_id"},
            {"department_id", "department_id"}, {"curSal", "curSal"}, {"expSal", "expSal"}, {"summary", "professional_summary"},
            {"NIC", "NIC"}, {"iqamastatus", "iqamastatus"}};

    private final ApiServer server;

    public ProfileHandler(ApiServer server) {
        this.server = server;
        server.route("rest_profile_get", this::resume);
        server.route("rest_profile_profile", this::details);
        server.route("rest_profile_education", this::education);
        server.route("rest_profile_experience", this::experience);
        server.route("rest_get_institutes", this::institutes);
        server.route("rest_add_companies", this::companies);
        server.route("rest_cv", this::cv);
    }

    /** The user that the request names, or null. */
    private JsonObject user(Request request) {
        String id = request.param("user_id");
        return id == null ? null : server.store.users.get(id);
    }

    /** The user's list under the key, made empty on first use. */
    private static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A param of the request, "" when it has none. */
    private static String param(Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : value;
    }

    /** The reply to a request that names no app or no user; null when both are known. */
    private JsonObject refused(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        return user(request) == null ? Reply.error("51", "Your session has ended. Please sign in again.") : null;
    }

    /** The name of a lookup row (e.g. a city) by its id, "" when none has it. */
    private String lookupName(String table, String id) {
        for (JsonObject row : server.store.lookups.get(table)) {
            if (text(row, "id").equals(id)) {
                return text(row, "name");
            }
        }
        return "";
    }

    /** The user may apply once the profile has a name, an experience and an education: "Y" or "N", also kept in "basic". */
    private static String canApply(JsonObject user) {
        boolean complete = !text(user.getAsJsonObject("basic"), "firstname").isEmpty() && list(user, "userEdu").size() > 0
                && list(user, "userExp").size() > 0;
        user.getAsJsonObject("basic").addProperty("canApply", complete ? "Y" : "N");
        return complete ? "Y" : "N";
    }

    JsonObject resume(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonObject user = user(request);
        JsonObject data = new JsonObject();
        data.add("basic", user.get("basic"));
        for (String[] keys : LISTS) {
            data.add(keys[0], list(user, keys[0]));
            data.addProperty(keys[1], list(user, keys[0]).size());
        }
        JsonObject reply = Reply.ok("Profile");
        reply.add("data", data);
        return reply;
    }

    /** PUT of the personal details: the country and city ids are stored with their names. */
    JsonObject details(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        if (param(request, "firstname").isEmpty() || param(request, "lastname").isEmpty()) {
            return Reply.error("2", "First and last name are required.");
        }
        JsonObject basic = user(request).getAsJsonObject("basic");
        for (String[] keys : DETAILS) {
            if (request.param(keys[0]) != null) {
                basic.addProperty(keys[1], request.param(keys[0]));
            }
        }
        basic.addProperty("country", lookupName("countries", param(request, "country")));
        basic.addProperty("city", lookupName("cities", param(request, "city")));
        JsonObject reply = Reply.ok("Your personal info is saved.");
        reply.addProperty("apiName", "updateProfile");
        return reply;
    }

    /** The entry of the list whose id key holds the id, or null. */
    private static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement entry : list) {
            if (text(entry.getAsJsonObject(), key).equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores the entry (a new one when id is ""), or deletes it for DELETE; the reply holds the entry and canApply. */
    private JsonObject save(Request request, String listKey, String idKey, String id, JsonObject entry, String what) {
        JsonArray list = list(user(request), listKey);
        JsonObject old = find(list, idKey, id);
        if (!id.isEmpty() && old == null) {
            return Reply.error("2", "This " + what + " is not in your profile.");
        }
        JsonArray data = new JsonArray();
        if (request.method.equals("DELETE")) {
            list.remove(old);
        } else {
            entry.addProperty(idKey, id.isEmpty() ? server.store.newId() : id);
            if (old != null) {
                list.set(list.asList().indexOf(old), entry);
            } else {
                list.add(entry);
            }
            data.add(entry);
        }
        JsonObject reply = Reply.ok(request.method.equals("DELETE") ? "The " + what + " is deleted." : "The " + what + " is saved.");
        reply.addProperty("canApply", canApply(user(request)));
        reply.add("data", data);
        return reply;
    }

    /** "y" when each of the entry's keys has a value. */
    private static String complete(JsonObject entry, String... keys) {
        for (String key : keys) {
            if (text(entry, key).isEmpty()) {
                return "n";
            }
        }
        return "y";
    }

    /** PUT (edu_id when editing) or DELETE (edu_id) of an education; an institute id is stored with its name, other text as both. */
    JsonObject education(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonObject edu = new JsonObject();
        String university = param(request, "eduUniversity");
        JsonObject institute = find(server.store.institutes, "schoolID", university);
        edu.addProperty("highestDegreeID", param(request, "eduLevel"));
        edu.addProperty("eduType", param(request, "eduType"));
        edu.addProperty("eduTitle", param(request, "eduTitle"));
        edu.addProperty("eduUniversity", university);
        edu.addProperty("eduUniversityName", institute == null ? university : text(institute, "schoolName"));
        edu.addProperty("degreeMajorSub", param(request, "eduMajors"));
        edu.addProperty("eduYear", param(request, "eduYear"));
        edu.addProperty("eduStartDate", "");
        edu.addProperty("eduEndDate", param(request, "eduEnd"));
        edu.addProperty("eduGradeType", param(request, "eduGradeType"));
        edu.addProperty("eduGradeVal", param(request, "eduGradeVal"));
        edu.addProperty("eduGradeOutOf", param(request, "eduGradeOutOf"));
        edu.addProperty("eduCityID", param(request, "city"));
        edu.addProperty("eduCountryID", param(request, "country"));
        edu.addProperty("isComplete", complete(edu, "eduTitle", "eduUniversityName", "eduEndDate", "eduGradeType", "eduCityID"));
        return save(request, "userEdu", "eduID", param(request, "edu_id"), edu, "education");
    }

    /** PUT (expID when editing) or DELETE (expID) of an experience; the latest one is the profile's job title and company. */
    JsonObject experience(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonObject exp = new JsonObject();
        exp.addProperty("jobTitle", param(request, "jobTitle"));
        exp.addProperty("jobCompany", param(request, "company"));
        exp.addProperty("jobDetail", param(request, "jobDetail"));
        exp.addProperty("empCityId", param(request, "city"));
        exp.addProperty("empCity", lookupName("cities", param(request, "city")));
        exp.addProperty("empCountryId", param(request, "country"));
        exp.addProperty("jobStart", param(request, "jobStart"));
        exp.addProperty("jobEnd", param(request, "jobEnd"));
        exp.addProperty("companyLogo", "");
        exp.addProperty("isComplete", complete(exp, "jobTitle", "jobCompany", "jobDetail", "empCityId", "jobStart", "jobEnd"));
        JsonObject reply = save(request, "userExp", "expID", param(request, "expID"), exp, "experience");
        JsonObject latest = new JsonObject();
        for (JsonElement entry : list(user(request), "userExp")) {
            String end = text(entry.getAsJsonObject(), "jobEnd").replace("present", "9999");
            if (end.compareTo(text(latest, "jobEnd").replace("present", "9999")) >= 0) {
                latest = entry.getAsJsonObject();
            }
        }
        JsonObject last = new JsonObject();
        last.addProperty("jobTitle", text(latest, "jobTitle"));
        last.addProperty("jobCompany", text(latest, "jobCompany"));
        user(request).getAsJsonObject("basic").add("jobTitle", last.get("jobTitle"));
        user(request).getAsJsonObject("basic").add("jobCompany", last.get("jobCompany"));
        reply.add("seekerExpLast", last);
        return reply;
    }

    /** The institutes of the country (country_id). */
    JsonObject institutes(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        JsonArray data = new JsonArray();
        for (JsonElement school : server.store.institutes) {
            if (text(school.getAsJsonObject(), "country_id").equals(param(request, "country_id"))) {
                data.add(school);
            }
        }
        JsonObject reply = Reply.ok("Institutes");
        reply.add("data", data);
        return reply;
    }

    /** A page (start, rows) of the companies in the country and city whose names hold company_name (URL-encoded). */
    JsonObject companies(Request request) throws Exception {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String name = URLDecoder.decode(param(request, "company_name"), "UTF-8").toLowerCase();
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement company : server.store.companies) {
            JsonObject row = company.getAsJsonObject();
            if (text(row, "country_id").equals(param(request, "countryId")) && text(row, "city_id").equals(param(request, "cityId"))
                    && text(row, "company_name").toLowerCase().contains(name)) {
                found.add(company);
            }
        }
        int start = Integer.parseInt(param(request, "start"));
        JsonArray data = new JsonArray();
        for (JsonElement company : found.subList(Math.min(start, found.size()),
                Math.min(start + Integer.parseInt(param(request, "rows")), found.size()))) {
            data.add(company);
        }
        JsonObject reply = Reply.ok(found.isEmpty() ? "No company found" : "Companies");
        reply.addProperty("apiName", "companiesList");
        reply.addProperty("totComp", String.valueOf(found.size()));
        reply.add("data", data);
        return reply;
    }

    /** GET cv/<user_id>.pdf: the user's CV, a PDF of the stored resume. */
    Object cv(Request request) {
        JsonObject user = server.store.users.get(request.tail.replaceFirst("\\.pdf$", ""));
        if (user == null) {
            return Reply.error("2", "No such CV");
        }
        JsonObject basic = user.getAsJsonObject("basic");
        List<String> lines = new ArrayList<>();
        lines.add(text(basic, "firstname") + " " + text(basic, "lastname"));
        lines.add(text(basic, "city") + ", " + text(basic, "country") + "  " + text(basic, "mobile"));
        lines.add(text(basic, "professional_summary"));
        lines.add("Experience");
        for (JsonElement exp : list(user, "userExp")) {
            JsonObject row = exp.getAsJsonObject();
            lines.add(text(row, "jobTitle") + ", " + text(row, "jobCompany") + " (" + text(row, "jobStart") + " - " + text(row, "jobEnd") + ")");
        }
        lines.add("Education");
        for (JsonElement edu : list(user, "userEdu")) {
            JsonObject row = edu.getAsJsonObject();
            lines.add(text(row, "eduTitle") + ", " + text(row, "eduUniversityName") + " (" + text(row, "eduYear") + ")");
        }
        return pdf(lines);
    }

    /** A one-page PDF that shows the lines in Helvetica, one under the other. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 800 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
