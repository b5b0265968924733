/*
 * Stand-in for the shop server's job-seeking API (home, search, details, companies, favourites,
 * resumes, applications, areas and filters); the catalogue comes from stubs/seed/jobs.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;

public class JobApi {

    private static final int SIZE = 10;
    private static JSONObject seed;
    private static final Map<String, JSONObject> companies = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, JSONObject> jobs = new LinkedHashMap<String, JSONObject>();
    /** user id → favourite job ids, newest first */
    private static final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
    /** user id → applications {job, resume, time}, newest first */
    private static final Map<String, List<JSONObject>> applies = new HashMap<String, List<JSONObject>>();

    public static void register() throws Exception {
        seed = Server.seed("jobs");
        JSONArray list = seed.getJSONArray("companies");
        for (int i = 0; i < list.length(); i++) {
            companies.put(list.getJSONObject(i).getString("shopid"), list.getJSONObject(i));
        }
        long now = System.currentTimeMillis() / 1000;
        list = seed.getJSONArray("jobs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            j.put("create_time", now - j.getInt("days") * 86400L - 600);
            jobs.put(j.getString("id"), j);
        }
        Server.on(JobApi::handle, Const.API_JOB_HOME, Const.API_JOBSEARCH, Const.API_JOB_DETAIL,
                Const.API_JOB_COMPANY, Const.API_JOB_RECORDJOB, Const.API_JOB_RESUMLIST, Const.API_JOB_APPLYCATION,
                Const.API_JOB_APPLYLIST, Const.API_JOB_COLLECTION, Const.API_JOB_AREAINFO, Const.API_JOB_DAYINFO,
                Const.API_JOB_JOBCATE, Const.API_JOB_JOBCATECHILD, Const.API_JOB_SELECTFILTER,
                Const.API_JOB_SELECTFILTERDETAIL);
    }

    private static Object handle(String api, Server.Call c) throws Exception {
        String uid = c.get("userid");
        JSONObject j;
        JSONArray list = new JSONArray();
        switch (api) {
        case Const.API_JOB_HOME:
            JSONArray advs = new JSONArray();
            for (JSONObject co : companies.values()) {
                advs.put(new JSONObject().put("imgurl", Server.host + "/img/company" + co.getString("shopid") + ".png")
                        .put("shopid", co.getString("shopid")));
            }
            List<JSONObject> newest = new ArrayList<JSONObject>(jobs.values());
            Collections.sort(newest, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optLong("create_time"), a.optLong("create_time"));
                }
            });
            for (int i = 0; i < newest.size() && i < 8; i++) {
                list.put(item(newest.get(i)));
            }
            return Server.ok(new JSONObject().put("hotAdvs", advs).put("job", list));
        case Const.API_JOBSEARCH:
            // type 1 searches company names, otherwise job titles; keyCode arrives encoded once more;
            // area "0" or the city's own zonecode (筛选's current-area row) is the whole city
            String key = Server.decode(c.get("keyCode")).trim();
            boolean city = c.get("area").equals(seed.getJSONObject("city").getString("zonecode"));
            String classes = "_" + c.get("className") + "_";
            int day = c.num("day", 0);
            long since = System.currentTimeMillis() / 1000 - day * 86400L;
            for (JSONObject job : jobs.values()) {
                JSONObject co = companies.get(job.getString("shopid"));
                String text = "1".equals(c.get("type")) ? co.getString("company") : job.getString("title");
                if (text.contains(key) && (city || is(c, "area", co.getString("area"))) && is(c, "scale", co.getString("scale"))
                        && is(c, "experience", job.getString("experience")) && is(c, "salary", job.getString("salary"))
                        && (day == 0 || job.getLong("create_time") >= since)
                        && (c.get("className").isEmpty() || classes.contains("_" + job.getString("cate") + "_"))) {
                    list.put(item(job));
                }
            }
            // total is the number of jobs found ("共有N个职位")
            return Server.ok(new JSONObject().put("list", Server.page(list, c.num("p", 1), SIZE).get("list"))
                    .put("total", list.length()));
        case Const.API_JOB_DETAIL:
            j = jobs.get(c.get("id"));
            if (j == null) {
                return Server.fail(0, "职位不存在");
            }
            JSONObject co = companies.get(j.getString("shopid"));
            return Server.ok(item(j).put("shopid", co.getString("shopid")).put("create_time", j.getLong("create_time"))
                    .put("experience_cn", name("experience", j.getString("experience")))
                    .put("education_cn", j.getString("education")).put("scale_cn", name("scale", co.getString("scale")))
                    .put("amount", j.getInt("amount"))
                    .put("area", seed.getJSONObject("city").getString("zone_sc") + zone(co.getString("area")))
                    .put("address", co.getString("address")).put("contents", j.getString("contents")));
        case Const.API_JOB_COMPANY:
            co = companies.get(c.get("shopid"));
            if (co == null) {
                return Server.fail(0, "公司不存在");
            }
            for (JSONObject job : jobs.values()) {
                if (job.getString("shopid").equals(co.getString("shopid"))) {
                    list.put(item(job));
                }
            }
            JSONObject infor = new JSONObject().put("company", co.getString("company"))
                    .put("location", seed.getJSONObject("city").getString("zone_sc") + zone(co.getString("area")))
                    .put("size", name("scale", co.getString("scale"))).put("address", co.getString("address"))
                    .put("companylist", Server.page(list, c.num("p", 1), SIZE).get("list"));
            if (co.has("introduce")) {
                infor.put("introduce", co.getString("introduce"));
            }
            return Server.ok(infor);
        case Const.API_JOB_RECORDJOB:
            if (AccountApi.user(uid) == null) {
                return Server.fail(0, "请先登录");
            } else if (!jobs.containsKey(c.get("class_id"))) {
                return Server.fail(0, "职位不存在");
            }
            List<String> fav = favourites.get(uid);
            if (fav == null) {
                favourites.put(uid, fav = new ArrayList<String>());
            } else if (fav.contains(c.get("class_id"))) {
                return Server.fail(0, "您已经收藏过该职位");
            }
            fav.add(0, c.get("class_id"));
            return Server.ok("");
        case Const.API_JOB_COLLECTION:
            if (favourites.containsKey(uid)) {
                for (String id : favourites.get(uid)) {
                    list.put(item(jobs.get(id)));
                }
            }
            return Server.ok(new JSONObject().put("list", Server.page(list, c.num("p", 1), SIZE).get("list"))
                    .put("total", list.length()));
        case Const.API_JOB_RESUMLIST:
            list = seed.getJSONObject("resumes").optJSONArray(uid);
            list = list == null ? new JSONArray() : list;
            return Server.ok(new JSONObject().put("list", Server.page(list, c.num("p", 1), SIZE).get("list"))
                    .put("total", list.length()));
        case Const.API_JOB_APPLYCATION:
            j = jobs.get(c.get("class_id"));
            JSONObject resume = null;
            JSONArray mine = seed.getJSONObject("resumes").optJSONArray(uid);
            for (int i = 0; mine != null && i < mine.length(); i++) {
                if (mine.getJSONObject(i).getString("id").equals(c.get("jlid"))) {
                    resume = mine.getJSONObject(i);
                }
            }
            if (j == null || resume == null) {
                return Server.fail(0, j == null ? "职位不存在" : "请选择简历");
            }
            if (!applies.containsKey(uid)) {
                applies.put(uid, new ArrayList<JSONObject>());
            }
            applies.get(uid).add(0, new JSONObject().put("job", j.getString("id")).put("resume", resume.getString("title"))
                    .put("time", System.currentTimeMillis() / 1000));
            return Server.ok("");
        case Const.API_JOB_APPLYLIST:
            if (applies.containsKey(uid)) {
                for (JSONObject a : applies.get(uid)) {
                    j = item(jobs.get(a.getString("job")));
                    list.put(j.put("company_name", j.remove("company")).put("create_time", a.getLong("time"))
                            .put("resume_title", a.getString("resume")));
                }
            }
            return Server.ok(new JSONObject().put("list", Server.page(list, c.num("p", 1), SIZE).get("list"))
                    .put("total", list.length()));
        case Const.API_JOB_AREAINFO:
            return Server.ok(seed.getJSONObject("city"));
        case Const.API_JOB_DAYINFO:
            return Server.ok(seed.getJSONArray("days"));
        case Const.API_JOB_JOBCATE:
            return Server.ok(seed.getJSONArray("cates"));
        case Const.API_JOB_JOBCATECHILD:
            list = seed.getJSONObject("leaves").optJSONArray(c.get("id"));
            return Server.ok(list == null ? new JSONArray() : list);
        case Const.API_JOB_SELECTFILTER:
            return Server.ok(seed.getJSONArray("filters"));
        default: // API_JOB_SELECTFILTERDETAIL
            if ("area".equals(c.get("type"))) {
                return Server.ok(seed.getJSONObject("city"));
            }
            list = seed.getJSONObject("options").optJSONArray(c.get("type"));
            return list == null ? Server.fail(0, "没有该筛选条件") : Server.ok(list);
        }
    }

    /** A job as the lists show it. */
    private static JSONObject item(JSONObject j) throws Exception {
        JSONObject co = companies.get(j.getString("shopid"));
        return new JSONObject().put("id", j.getString("id")).put("flag", "1").put("title", j.getString("title"))
                .put("company", co.getString("company")).put("salary_cn", name("salary", j.getString("salary")))
                .put("city_cn", zone(co.getString("area")));
    }

    /** True when the filter is not given ("" or "0") or equals the value. */
    private static boolean is(Server.Call c, String key, String value) {
        String want = c.get(key);
        return want.isEmpty() || want.equals("0") || want.equals(value);
    }

    private static String name(String type, String id) throws Exception {
        JSONArray options = seed.getJSONObject("options").getJSONArray(type);
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("id").equals(id)) {
                return options.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static String zone(String zoneno) throws Exception {
        JSONArray child = seed.getJSONObject("city").getJSONArray("child");
        for (int i = 0; i < child.length(); i++) {
            if (child.getJSONObject(i).getString("zoneno").equals(zoneno)) {
                return child.getJSONObject(i).getString("zone_sc");
            }
        }
        return "";
    }
}
