/*
 * Drives the job screens under Robolectric against the server's seeded data, checking shown texts,
 * toasts, started intents and the server's JSON replies. Screens are chained by the private
 * helpers: open builds whichever activity the caller started last from its intent, pick taps a
 * list row, and back feeds a finished screen's result code and intent into its caller. choose
 * combines the three for one-row pickers. The order matters: a caller must have started its next
 * screen before open reads it, and back must run before the caller acts on the choice. record,
 * apply and total query the favourite, application and search endpoints directly to check the
 * server's own rules.
 */
package www.woon.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import www.woon.com.cn.activity.UserLoginActivity;
import www.woon.com.cn.activity.job.JobApplicationRecordActivity;
import www.woon.com.cn.activity.job.JobDetailActivity;
import www.woon.com.cn.activity.job.JobMainHomeActivity;
import www.woon.com.cn.activity.job.JobSearchActivity;
import www.woon.com.cn.activity.job.JobfavRecordActivity;

/** The job-seeking module against the server's jobs seed. */
public class JobTest extends ServerCase {

    /** Hot companies and newest jobs, pull to refresh, a company opens with its jobs. */
    @Test
    public void homeShowsHotCompaniesAndJobsAndOpensACompany() throws Exception {
        JobMainHomeActivity a = start(JobMainHomeActivity.class);
        ListView jobs = (ListView) a.findViewById(R.id.lv_homejobs);
        // The list is filled asynchronously, so row 0 is read only once an adapter is set.
        until(() -> jobs.getAdapter() != null);
        String row = texts(jobs.getAdapter().getView(0, null, jobs));
        assertTrue(row, row.contains("Java工程师") && row.contains("深圳云帆科技有限公司") && row.contains("￥8000-12000"));
        ListAdapter before = jobs.getAdapter();
        pull(a.findViewById(R.id.home_scroll));
        // A refresh is proved by a new adapter object replacing the one kept before the pull.
        until(() -> jobs.getAdapter() != before);
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lin_hotAdvs)).getChildAt(1)).getChildAt(2).performClick();
        Activity co = open(a);
        untilShown(co, "前海人力资源服务有限公司");
        String t = texts(co.getWindow().getDecorView());
        assertTrue(t, t.contains("深圳市南山区") && t.contains("100-499人") && t.contains("人力资源外包与招聘服务。"));
        // The company's job list is expected to hold exactly three of its jobs.
        assertEquals(3, ((ListView) co.findViewById(R.id.lv_companyjoblist)).getAdapter().getCount());
    }

    /** All fields; favourite after login; apply: no resume, none picked, then sent. */
    @Test
    public void detailShowsTheJobFavouritesAndApplies() throws Exception {
        // flag and ids are passed as string extras; ids 5 selects the seeded senior Java job.
        JobDetailActivity d = start(JobDetailActivity.class, "flag", "1", "ids", "5");
        untilShown(d, "高级Java工程师");
        String t = texts(d.getWindow().getDecorView());
        // 86400600 ms is one day plus 600 ms, so the formatted date is yesterday's, which the
        // detail is expected to show as the posting day.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400600L));
        for (String s : new String[] {"￥12000以上", "鹏城网络信息有限公司", day, "5年以上", "本科", "20-99人", "2人",
                "深圳市福田区", "深南大道6008号", "负责交易系统架构设计。"}) {
            assertTrue(s, t.contains(s));
        }
        d.findViewById(R.id.lin_favjobs).performClick();
        // Favouriting without a login must lead to the login screen before anything is saved.
        started(d, UserLoginActivity.class, null);
        login(newUser());
        d.findViewById(R.id.lin_favjobs).performClick();
        untilToast("收藏成功！");
        d.findViewById(R.id.lin_applyjob).performClick();
        // A fresh user has no resumes, so applying only raises a toast instead of opening the
        // resume picker.
        untilToast("暂时没有简历");
        // User 1001 owns seeded resumes, so the same tap now starts the picker screen.
        login("1001");
        d.findViewById(R.id.lin_applyjob).performClick();
        Activity r = open(d);
        CheckBox first = (CheckBox) ((ViewGroup) r.findViewById(R.id.rel_resumelist)).getChildAt(0);
        // Resume rows appear after their request returns; the first checkbox is used only once
        // visible.
        until(() -> first.getVisibility() == View.VISIBLE);
        r.findViewById(R.id.btn_ok).performClick();
        // Confirming with nothing checked is refused and the picker stays open.
        assertEquals("您还没有选择简历！", ShadowToast.getTextOfLatestToast());
        assertEquals("Java开发简历", first.getText().toString());
        first.setChecked(true);
        r.findViewById(R.id.btn_ok).performClick();
        untilToast("投递成功！");
        // A sent application closes the picker.
        assertTrue(r.isFinishing());
        JSONObject top = server(Const.API_JOB_APPLYLIST + "?userid=1001&p=1", null).getJSONObject("infor")
                .getJSONArray("list").getJSONObject(0);
        // The newest application of user 1001 should be the one just sent: job 5 with the checked
        // resume's title.
        assertEquals("5/Java开发简历", top.getString("id") + "/" + top.getString("resume_title"));
    }

    /** Quick search from the job home: empty refused, type 公司 chosen, "共有N个职位". */
    @Test
    public void quickSearchFromHome() throws Exception {
        JobMainHomeActivity a = start(JobMainHomeActivity.class);
        a.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
        // An empty keyword starts no result screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.lin_typechoose).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_jobtype2).performClick();
        assertEquals("公司", text(a, R.id.tv_j_typesearchchoose));
        type(a, R.id.et_serachcontent, "云帆");
        a.findViewById(R.id.tv_search).performClick();
        Activity r = open(a);
        // The count matches the server rule for keyword 云帆 with type 1, which searchRules expects
        // to give 4.
        untilShown(r, "共有4个职位");
        ListView lv = (ListView) r.findViewById(R.id.lv_jobresultlist);
        pick(lv, 3);
        // The fourth result row should open the detail of job 4.
        assertEquals("4", started(r).getStringExtra("ids"));
    }

    /** Area, time, up to five categories → results; 筛选 (experience, current area) narrows that search. */
    @Test
    public void advancedSearchThenFilter() throws Exception {
        JobSearchActivity s = start(JobSearchActivity.class);
        s.findViewById(R.id.relayout_area).performClick();
        choose(s, R.id.lv_arealist, 3);
        assertEquals("南山区", text(s, R.id.tv_areacontent));
        s.findViewById(R.id.rel_jobtimechoose).performClick();
        choose(s, R.id.lv_timechoose, 3);
        s.findViewById(R.id.rel_jobselection).performClick();
        Activity cats = open(s);
        ListView lv = loaded(cats, R.id.lv_jobschoose);
        pick((ListView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lv_jobschooselist), 0);
        Activity fin = open(cats);
        ListView leaves = loaded(fin, R.id.lv_finaljobschoose);
        // Five taps fill the category limit; the next tap below must be refused with a toast and
        // leave the count at 5/5.
        for (int i : new int[] {0, 1, 2, 0, 1}) {
            pick(leaves, i);
        }
        pick(leaves, 2);
        assertEquals("目前只可选择五个", ShadowToast.getTextOfLatestToast());
        assertEquals("5/5", text(fin, R.id.tv_totaljobs));
        ViewGroup chips = (ViewGroup) fin.findViewById(R.id.lin_choosedjobs);
        chips.getChildAt(4).performClick();
        // Removing the last two chips, highest index first so the lower index stays valid, leaves
        // three categories.
        chips.getChildAt(3).performClick();
        // The header tap confirms the chosen categories and closes the screen, whose result back
        // then delivers.
        fin.findViewById(R.id.tv_headertext).performClick();
        back(cats, fin);
        cats.findViewById(R.id.tv_headertext).performClick();
        back(s, cats);
        s.findViewById(R.id.tv_searchjob).performClick();
        Activity r = open(s);
        // 南山区, within a week (job 18 is 7 days old), 111/112/113
        untilShown(r, "共有3个职位");
        r.findViewById(R.id.tv_headertext).performClick();
        Activity f = open(r);
        ListView rows = loaded(f, R.id.lv_jobselection);
        // Row 0 opens the experience picker; choosing its row 2 sets 1-3年.
        pick(rows, 0);
        choose(f, R.id.lv_experiencelist, 2);
        pick(rows, 3);
        Activity area = open(f);
        untilShown(area, "深圳市");
        // Choosing the present area closes the area screen at once, as the next assertion checks.
        area.findViewById(R.id.relpresentarea).performClick();
        assertTrue(area.isFinishing());
        back(f, area);
        f.findViewById(R.id.tv_jobseleok).performClick();
        back(r, f);
        // 1-3年 in the whole city, still within a week and the three categories
        untilShown(r, "共有2个职位");
    }

    /** Application and favourite records list the user's jobs; a row opens its detail. */
    @Test
    public void recordsListAndOpenDetails() throws Exception {
        login("1001");
        // Seeds an application of resume 2 to job 11 for user 1001, so the record list has a known
        // first row.
        server(Const.API_JOB_APPLYCATION, "{\"userid\":\"1001\",\"type\":\"1\",\"jlid\":\"2\",\"class_id\":\"11\"}");
        Activity a = start(JobApplicationRecordActivity.class);
        ListView lv = loaded(a, R.id.lv_experiencelist);
        String row = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(row, row.contains("中餐厨师") && row.contains("湾区餐饮管理有限公司") && row.contains("产品经理简历"));
        pick(lv, 0);
        // Tapping a record row opens the detail of its job id.
        assertEquals("11", started(a).getStringExtra("ids"));
        String uid = newUser();
        // A fresh user favourites only job 9, so the favourite list has exactly one row.
        server(Const.API_JOB_RECORDJOB, "{\"userid\":\"" + uid + "\",\"class_id\":\"9\",\"type\":\"1\"}");
        login(uid);
        a = start(JobfavRecordActivity.class);
        lv = loaded(a, R.id.lv_experiencelist);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("销售经理"));
        pick(lv, 0);
        assertEquals("9", started(a).getStringExtra("ids"));
    }

    /** The server's search rules: type, keyword, area (city = all), day, categories, filters, pages. */
    @Test
    public void searchRules() throws Exception {
        // Each total is the infor.total count the search endpoint reports for the given query
        // against the seed.
        assertEquals(3, total("type=2&keyCode=Java"));
        assertEquals(4, total("type=1&keyCode=" + URLEncoder.encode("云帆", "UTF-8")));
        assertEquals(7, total("type=2&area=440305"));
        // The city-wide code gives the same total as no area at all, while the district code
        // narrows to 7.
        assertEquals(18, total("type=2&area=440300"));
        // Zero values for area, day and experience apply no filter, returning all 18 jobs.
        assertEquals(18, total("type=2&area=0&day=0&experience=0"));
        assertEquals(11, total("type=2&day=7"));
        // Categories are joined with an underscore; 111_221 matches jobs in either.
        assertEquals(6, total("type=2&className=111_221"));
        assertEquals(3, total("type=2&experience=3&scale=3"));
        assertEquals(2, total("type=2&salary=6"));
        // With 18 jobs in total, page 2 holds 8 rows, consistent with ten rows per page.
        assertEquals(8, server(Const.API_JOBSEARCH + "?type=2&p=2", null).getJSONObject("infor").getJSONArray("list").length());
    }

    /** Favourites need a known user and are kept once; an application needs one of the user's resumes. */
    @Test
    public void favouriteAndApplyRules() throws Exception {
        String uid = newUser();
        // An unknown user id is refused with a login prompt instead of being saved.
        assertEquals("请先登录", record("nobody", "3").getString("error"));
        assertEquals(1, record(uid, "3").getInt("status"));
        // A second favourite of the same job is refused, so each job is kept once per user.
        assertEquals("您已经收藏过该职位", record(uid, "3").getString("error"));
        assertEquals("职位不存在", record(uid, "99").getString("error"));
        // Resume 1 is not the fresh user's, so the application is refused the same way as an empty
        // resume id.
        assertEquals("请选择简历", apply(uid, "1").getString("error"));
        assertEquals("请选择简历", apply("1001", "").getString("error"));
        assertEquals(1, apply("1001", "1").getInt("status"));
    }

    /** Each job screen, once loaded and left, stops its request queue: its threads end. */
    @Test
    @SuppressWarnings("unchecked")
    public void leftScreensStopTheirQueues() throws Exception {
        login("1001");
        // Each entry is a screen's simple class name followed by extra key and value pairs.
        String[][] screens = {{"JobMainHomeActivity"}, {"JobCompangActivity", "shopid", "1046"}, {"JobTimtActivity"},
                {"JobfavRecordActivity"}, {"JobDetailActivity", "flag", "1", "ids", "5"},
                {"JobFinalChooseActivity", "id", "111", "map", "[]"},
                {"JobSelectionitemActivity", "ids", "1", "type", "experience", "content", "", "title", "工作经验"},
                {"JobSelAreasActivity", "ids", "4", "type", "area", "content", ""},
                {"JobSearchResultActivity", "type", "2", "keyCode", "Java"}, {"JobApplicationRecordActivity"},
                {"JobAreasActivity", "area", ""}, {"JobChooseActivity", "map", "[]"},
                {"JobResumeActivity", "type", "1", "class_id", "5"}, {"JobSelectionActivity"}};
        for (String[] s : screens) {
            Class<Activity> screen = (Class<Activity>) Class.forName("www.woon.com.cn.activity.job." + s[0]);
            Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
            // Steps by two over the key-value pairs after the class name.
            for (int k = 1; k < s.length; k += 2) {
                i.putExtra(s[k], s[k + 1]);
            }
            ActivityController<Activity> c = Robolectric.buildActivity(screen, i).setup();
            // Waits until the latest dialog is closed, taken as the screen's load being done
            // before its threads are counted.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Counts dispatcher threads while the screen is alive; after destroy the count must
            // fall below this value.
            int n = dispatchers();
            c.pause().stop().destroy();
            until(() -> dispatchers() < n);
        }
    }

    private static JSONObject record(String uid, String job) throws Exception {
        // type=1 with a user and job id records a favourite; the reply carries status or error.
        return server(Const.API_JOB_RECORDJOB + "?type=1&userid=" + uid + "&class_id=" + job, null);
    }

    private static JSONObject apply(String uid, String resume) throws Exception {
        // Always applies to job 2, so only the user and resume id vary between calls.
        return server(Const.API_JOB_APPLYCATION + "?type=1&class_id=2&userid=" + uid + "&jlid=" + resume, null);
    }

    private static int total(String query) throws Exception {
        // Returns only the match count, not the rows.
        return server(Const.API_JOBSEARCH + "?" + query, null).getJSONObject("infor").getInt("total");
    }

    /** Starts the screen the caller started last, as the caller's intent says. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity caller) throws Exception {
        Intent i = started(caller);
        // The activity class is taken from the intent's component so the screen is built with the
        // same extras it was started with.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Hands the callee's result back to the caller. */
    private static void back(Activity caller, Activity callee) {
        // Delivers the callee's result as if it had finished, using its own start intent as the
        // request.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Opens the picker the caller started, taps its row and hands the choice back. */
    private static void choose(Activity caller, int list, int row) throws Exception {
        Activity p = open(caller);
        pick(loaded(p, list), row);
        back(caller, p);
    }

    private static void pick(ListView lv, int pos) {
        // Uses a freshly built row view and id 0, which is enough for the screens' item-click
        // listeners.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
    }
}
