// Replacement for the city's server: the city's surveys, the answers given and their results.
package com.my.city.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.my.city.server.CityServer.fail;
import static com.my.city.server.CityServer.ok;

/**
 * The surveys of city.json, open between their dates. A device answers an open survey once; a
 * closed survey comes with its results (per choice question the count of each option, else the
 * answers given) and its number of responses.
 */
public final class SurveyApi {
    private static final Map<CityServer, SurveyApi> APIS = new WeakHashMap<>();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy hh:mm a", Locale.US);
    private final CityServer s;
    private final Map<String, JsonObject> surveys = new LinkedHashMap<>();
    private final Map<String, LocalDateTime> closes = new HashMap<>();
    private final Map<String, List<JsonObject>> answers = new HashMap<>();
    private final Map<String, Set<String>> answeredBy = new HashMap<>();

    private SurveyApi(CityServer s) {
        this.s = s;
        JsonObject city = JsonParser.parseString(new String(CityServer.resource("city.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement e : city.getAsJsonArray("surveys")) {
            JsonObject survey = e.getAsJsonObject().deepCopy();
            String id = survey.get("id").getAsString();
            survey.addProperty("open_date", now.minusDays(survey.remove("opened_days_ago").getAsLong()).format(DATE));
            closes.put(id, now.plusDays(survey.remove("closes_in_days").getAsLong()));
            List<JsonObject> given = new ArrayList<>();
            JsonElement seed = survey.remove("seed_answers");
            if (seed != null) {
                seed.getAsJsonArray().forEach(a -> given.add(a.getAsJsonObject()));
            }
            answers.put(id, given);
            surveys.put(id, survey);
        }
    }

    static void register(CityServer s) {
        SurveyApi api = new SurveyApi(s);
        synchronized (APIS) {
            APIS.put(s, api);
        }
        s.route("survey/list", api::list);
        s.route("survey/submit", api::submit);
    }

    public static SurveyApi of(CityServer s) {
        synchronized (APIS) {
            return APIS.get(s);
        }
    }

    /** The answers given to a survey (question id to answer), for tests. */
    public List<JsonObject> answers(String surveyId) {
        synchronized (s) {
            List<JsonObject> copy = new ArrayList<>();
            answers.get(surveyId).forEach(a -> copy.add(a.deepCopy()));
            return copy;
        }
    }

    /** The city closes a survey now. */
    public void close(String surveyId) {
        synchronized (s) {
            closes.put(surveyId, LocalDateTime.now().minusMinutes(1));
        }
    }

    private boolean isOpen(String id) {
        return closes.get(id).isAfter(LocalDateTime.now());
    }

    /** Parts city_id, device_id, [session_key]: {open: [...], closed: [... with results]}. */
    private JsonObject list(Req r) {
        JsonArray open = new JsonArray();
        JsonArray closed = new JsonArray();
        for (Map.Entry<String, JsonObject> e : surveys.entrySet()) {
            JsonObject survey = e.getValue().deepCopy();
            survey.addProperty("close_date", closes.get(e.getKey()).format(DATE));
            if (isOpen(e.getKey())) {
                open.add(survey);
            } else {
                addResults(survey, answers.get(e.getKey()));
                closed.add(survey);
            }
        }
        JsonObject data = new JsonObject();
        data.add("open", open);
        data.add("closed", closed);
        return ok(data);
    }

    private static void addResults(JsonObject survey, List<JsonObject> given) {
        survey.addProperty("total_responses", given.size());
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            String qid = question.get("id").getAsString();
            JsonObject result = new JsonObject();
            if ("choice".equals(question.get("type").getAsString())) {
                JsonObject counts = new JsonObject();
                for (JsonElement o : question.getAsJsonArray("options")) {
                    counts.addProperty(o.getAsJsonObject().get("id").getAsString(), 0);
                }
                for (JsonObject a : given) {
                    if (a.has(qid) && !a.get(qid).getAsString().isEmpty()) {
                        for (String option : a.get(qid).getAsString().split(",")) {
                            counts.addProperty(option, counts.get(option).getAsInt() + 1);
                        }
                    }
                }
                result.add("counts", counts);
            } else {
                JsonArray texts = new JsonArray();
                for (JsonObject a : given) {
                    if (a.has(qid) && !a.get(qid).getAsString().isEmpty()) {
                        texts.add(a.get(qid).getAsString());
                    }
                }
                result.add("answers", texts);
            }
            question.add("result", result);
        }
    }

    /** Parts city_id, device_id, [session_key], survey_id, answers (JSON: question id to answer). */
    private JsonObject submit(Req r) {
        String id = r.get("survey_id");
        JsonObject survey = surveys.get(id);
        if (survey == null) {
            return fail("Survey not found.");
        }
        if (!isOpen(id)) {
            return fail("This survey is closed.");
        }
        String device = r.get("device_id");
        if (device.isEmpty()) {
            return fail("Missing device_id.");
        }
        if (answeredBy.getOrDefault(id, new HashSet<>()).contains(device)) {
            return fail("You have already taken this survey.");
        }
        JsonObject given;
        try {
            given = JsonParser.parseString(r.get("answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("Invalid answers.");
        }
        JsonObject kept = new JsonObject();
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            String qid = question.get("id").getAsString();
            String answer = given.has(qid) ? given.get(qid).getAsString().trim() : "";
            if (answer.isEmpty()) {
                if (question.get("required").getAsInt() == 1) {
                    return fail("Please answer: " + question.get("question").getAsString());
                }
                continue;
            }
            if ("choice".equals(question.get("type").getAsString())) {
                Set<String> valid = new HashSet<>();
                question.getAsJsonArray("options").forEach(o -> valid.add(o.getAsJsonObject().get("id").getAsString()));
                String[] picked = answer.split(",");
                if (picked.length > 1 && question.get("allow_multiple").getAsInt() != 1 || !valid.containsAll(List.of(picked))) {
                    return fail("Invalid choice for: " + question.get("question").getAsString());
                }
            }
            kept.addProperty(qid, answer);
        }
        answers.get(id).add(kept);
        answeredBy.computeIfAbsent(id, k -> new HashSet<>()).add(device);
        return ok("Thank you for your answers.", null);
    }
}
