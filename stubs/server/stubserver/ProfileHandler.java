package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Replacement server (stubs/server): the profile's calls. A user's resume is kept on the user's object
 * in the Store under the keys of the app's models: "basic" (personal details), "userEdu",
 * "userExp", "projects", "languages", "skills" and "websites". Each change is stored there and
 * read back by the next resume GET. Institutes and companies are seed data; the CV is a PDF made
 * from the stored resume. A project's picture is kept in the Store and served as the project's
 * imageUrl; the user's password is the user's "password", which the sign-in checks.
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
        server.route("rest_skills", this::skill);
        server.route("rest_languages", this::language);
        server.route("rest_add_website", this::website);
        server.route("rest_add_edit_project", this::project);
        server.route("rest_delete_project", this::project);
        server.route("rest_changepwd_new", this::password);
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
        for (String key : new String[] {"videoTimingMin", "videoTimingMax"}) {
            user.getAsJsonObject("basic").add(key, server.store.app.get(key));
        }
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
        edu.addProperty("eduStartDate", param(request, "eduStart"));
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


    /** The name of a dictionary row (e.g. a skill or a language) by its type and id, "" when none has them. */
    private String dictionaryName(String type, String id) {
        for (JsonObject row : server.store.lookups.get("dataDictionary")) {
            if (text(row, "type").equals(type) && text(row, "id").equals(id)) {
                return text(row, "name");
            }
        }
        return "";
    }

    /** Deletes the entry whose idKey holds the request's param of that name; the reply names the apiName, if any. */
    private static JsonObject remove(Request request, JsonArray list, String idKey, String what, String apiName) {
        JsonObject old = find(list, idKey, param(request, idKey));
        if (old == null) {
            return Reply.error("2", "This " + what + " is not in your profile.");
        }
        list.remove(old);
        JsonObject reply = Reply.ok("The " + what + " is deleted.");
        if (apiName != null) {
            reply.addProperty("apiName", apiName);
        }
        return reply;
    }

    /**
     * POST (skill_id: a listed skill's id, or the typed name when skill_type is "user"; skill_rate)
     * or DELETE (skill_auto_id) of a skill. A skill of the same name only gets the new rate.
     */
    JsonObject skill(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonArray skills = list(user(request), "skills");
        if (request.method.equals("DELETE")) {
            return remove(request, skills, "skill_auto_id", "skill", "skills");
        }
        String type = param(request, "skill_type");
        String name = type.equals("user") ? param(request, "skill_id") : dictionaryName("Skills", param(request, "skill_id"));
        if (name.trim().isEmpty() || dictionaryName("SkillsLevels", param(request, "skill_rate")).isEmpty()) {
            return Reply.error("2", "Please enter a skill and your experience in it.");
        }
        JsonObject skill = null;
        for (JsonElement entry : skills) {
            if (text(entry.getAsJsonObject(), "skill_name").equalsIgnoreCase(name)) {
                skill = entry.getAsJsonObject();
            }
        }
        if (skill == null) {
            skill = new JsonObject();
            skill.addProperty("skill_id", param(request, "skill_id"));
            skill.addProperty("skill_name", name);
            skill.addProperty("skill_type", type);
            skill.addProperty("skill_auto_id", server.store.newId());
            skills.add(skill);
        }
        skill.addProperty("rate", param(request, "skill_rate"));
        JsonObject reply = Reply.ok("The skill is saved.");
        reply.addProperty("apiName", "addSkill");
        reply.add("data", skill);
        return reply;
    }

    /** POST (lang_id, lang_level) or DELETE (lang_auto_id) of a language; a language already there only gets the new level. */
    JsonObject language(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonArray languages = list(user(request), "languages");
        if (request.method.equals("DELETE")) {
            return remove(request, languages, "lang_auto_id", "language", "languages");
        }
        String name = dictionaryName("Languages", param(request, "lang_id"));
        if (name.isEmpty() || dictionaryName("LanguageLevel", param(request, "lang_level")).isEmpty()) {
            return Reply.error("2", "Please select a language and your level in it.");
        }
        JsonObject language = find(languages, "lang_id", param(request, "lang_id"));
        if (language == null) {
            language = new JsonObject();
            language.addProperty("lang_id", param(request, "lang_id"));
            language.addProperty("lang_name", name);
            language.addProperty("lang_auto_id", server.store.newId());
            languages.add(language);
        }
        language.addProperty("lang_level", param(request, "lang_level"));
        JsonObject reply = Reply.ok("The language is saved.");
        reply.addProperty("apiName", "addlanguage");
        JsonArray data = new JsonArray();
        data.add(language);
        reply.add("data", data);
        return reply;
    }

    /** POST (websiteTitle, websiteUrl) or DELETE (websiteId) of a website. */
    JsonObject website(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonArray websites = list(user(request), "websites");
        if (request.method.equals("DELETE")) {
            return remove(request, websites, "websiteId", "website", null);
        }
        if (param(request, "websiteTitle").isEmpty() || param(request, "websiteUrl").isEmpty()) {
            return Reply.error("2", "Please enter the website's title and URL.");
        }
        JsonObject website = new JsonObject();
        website.addProperty("websiteId", server.store.newId());
        website.addProperty("websiteTitle", param(request, "websiteTitle"));
        website.addProperty("websiteUrl", param(request, "websiteUrl"));
        websites.add(website);
        JsonObject reply = Reply.ok("The website is saved.");
        JsonArray data = new JsonArray();
        data.add(website);
        reply.add("data", data);
        return reply;
    }

    /** The project routes' replies: code and msg, and the project, inside "response". */
    private static JsonObject projectReply(JsonObject reply, JsonObject project) {
        if (project != null) {
            reply.add("projectDetail", project);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("response", reply);
        return wrapper;
    }

    /**
     * POST of a project (project_id when editing): its picture is "image" (base64 JPEG), or
     * "project_image" to keep the one it has; "association" is "exp_<expID>" or "edu_<eduID>";
     * "onGoing" "Y" or an endDate. DELETE (project_id) deletes it; GET <project_id>.jpg is its picture.
     */
    Object project(Request request) {
        if (request.method.equals("GET")) {
            byte[] image = server.store.projectImages.get(request.tail.replaceAll("^/|\\.jpg$", ""));
            return image == null ? Reply.error("2", "No such picture") : image;
        }
        JsonObject refused = refused(request);
        if (refused != null) {
            return projectReply(refused, null);
        }
        JsonArray projects = list(user(request), "projects");
        String id = param(request, "project_id");
        JsonObject old = find(projects, "projectID", id);
        if (!id.isEmpty() && old == null) {
            return projectReply(Reply.error("2", "This project is not in your profile."), null);
        }
        if (request.method.equals("DELETE")) {
            projects.remove(old);
            server.store.projectImages.remove(id);
            return projectReply(Reply.ok("The project is deleted."), null);
        }
        if (param(request, "projectName").isEmpty() || param(request, "startDate").isEmpty()) {
            return projectReply(Reply.error("2", "Please enter the project's name and start date."), null);
        }
        JsonObject project = new JsonObject();
        project.addProperty("projectID", id.isEmpty() ? server.store.newId() : id);
        id = text(project, "projectID");
        project.addProperty("projectTitle", param(request, "projectName"));
        project.addProperty("projectUrl", param(request, "projectUrl"));
        project.addProperty("projectDescription", param(request, "description"));
        project.addProperty("startDate", param(request, "startDate"));
        boolean ongoing = param(request, "onGoing").equals("Y");
        project.addProperty("is_present", ongoing ? "1" : "0");
        project.addProperty("endDate", ongoing ? "" : param(request, "endDate"));
        String[] association = param(request, "association").split("_", 2);
        project.addProperty("ProjAssocType", association.length == 2 ? association[0] : "");
        project.addProperty("ProjAssocWith", association.length == 2 ? association[1] : "");
        if (!param(request, "image").isEmpty()) {
            server.store.projectImages.put(id, Base64.getMimeDecoder().decode(param(request, "image")));
        } else if (param(request, "project_image").isEmpty()) {
            server.store.projectImages.remove(id);
        }
        boolean pictured = server.store.projectImages.containsKey(id);
        project.addProperty("projectImgUrl", pictured ? id + ".jpg" : "");
        project.addProperty("imageUrl", pictured ? server.url() + server.strings.get("rest_add_edit_project") + "/" + id + ".jpg" : "");
        if (old != null) {
            projects.set(projects.asList().indexOf(old), project);
        } else {
            projects.add(project);
        }
        return projectReply(Reply.ok("The project is saved."), project);
    }

    /** POST of the current "password" and the "newPass", which the user's next sign-in takes. */
    JsonObject password(Request request) {
        JsonObject refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonObject user = user(request);
        if (!text(user, "password").equals(param(request, "password"))) {
            return Reply.error("2", "Your current password is not correct.");
        }
        user.addProperty("password", param(request, "newPass"));
        return Reply.ok("Your password has been changed.");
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
