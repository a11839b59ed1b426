/*
 * Stand-in for the game's server (api/event/squirel.sdkdata.example), which is not here.
 * It answers every action the app posts, in the shapes the app parses, from the in-memory state below;
 * the requests change that state. HTTPS on 127.0.0.1:8089 and 127.0.0.1:443 (key stubs/certs/server.p12).
 * Tests and the example call start(); they may read and set the public state before a call.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    public static final String HOST = "https://api.sdkdata.example:8089/";

    private static GameServer instance;

    // ---- records ----
    public static class Request {
        public final String method;
        // path without the leading "/", e.g. "withdraw/list"
        public final String action;
        public final String query;
        public final String raw;
        // parsed JSON body (empty when there is none)
        public final JSONObject body;
        public final String userAgent;

        Request(String method, String action, String query, String raw, JSONObject body, String userAgent) {
            this.method = method;
            this.action = action;
            this.query = query;
            this.raw = raw;
            this.body = body;
            this.userAgent = userAgent;
        }
    }

    // ---- state beans (public fields, serialized as they are) ----
    public static class OldItem {
        public int id;
        public String amount;
        public int type;
        public boolean draw;
        public int userCondition;
        public int showCondition;
        public boolean signEd;
        public int taskId;
        public String info;
    }

    public static class V3Item {
        public int id;
        public String amount;
        public int redBeans;
        public int type;
        public int residue;
        public int daysUp;
    }

    public static class Record {
        public int id;
        public String amount;
        public int status;
        public String ctimeStr;
    }

    public static class Refund {
        public int id;
        public String amount;
        public boolean returnd;
    }

    public static class RedPacket {
        public int id;
        public int type;
        public int min;
        public int max;
        public int videoTimes;
        public int closeTimes;
        public int cd;
        public int dayLimit;
    }

    public static class Task {
        public int id;
        public String name;
        public String packageName;
        public String icon;
        public String downUrl;
        public String taskInfo;
        public int reward;
        public int status;
    }

    public static class RankUser {
        public String img;
        public String nickName;
        public String point;
        public String mamont;
    }

    // ---- state ----
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    // the named action answers forceCode (no state change) until cleared; or forceBody as it is, with 200
    public volatile String forceAction;
    public volatile String forceCode;
    public volatile String forceBody;

    // the server's view of the balance (red beans)
    public volatile int balance;
    // successful withdraws answer "100025" (accepted, waiting) instead of "0"
    public volatile boolean withdrawPending;
    public volatile int recordPageSize;
    public volatile int nextRecordId;

    public JSONObject initConfig;
    public JSONObject bonusConfig;
    public JSONObject monsterConfig;
    public JSONObject deepConfig;
    public List<RedPacket> redPackets;
    public List<OldItem> oldItems;
    public List<V3Item> v3Items;
    public List<Record> records;
    public List<Refund> refunds;
    public List<Task> tasks;

    public volatile boolean bound;
    public volatile String vxName;
    public volatile String vxImg;
    public volatile String realName;
    public volatile String deviceId;
    public volatile String tfjId;
    public volatile int bonusUsers;

    public volatile String tdAmount;
    public volatile String myPoint;
    public volatile int myNum;
    public volatile String myAmount;
    public volatile boolean rankCanWithdraw;
    public volatile boolean rankWithdrawn;
    public List<RankUser> rankToday;
    public List<RankUser> rankYesterday;

    // update check: v = asked + 1 unless noUpdate; force 0 regular / 1 forced
    public volatile boolean noUpdate;
    public volatile int updateForce;
    public final byte[] updateApk = bytes(1, 256 * 1024);

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private GameServer() {
        defaults();
    }

    /** Starts the server once per JVM; returns the running instance. */
    public static synchronized GameServer start() {
        if (instance != null) {
            return instance;
        }
        final GameServer server = new GameServer();
        final HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        };
        // the JDK server's dispatcher thread takes the daemon flag of the thread that starts it:
        // started from a daemon thread, it lets the JVM exit
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bind(handler);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            failure[0] = e;
        }
        if (failure[0] != null) {
            throw new RuntimeException("game server start failed", failure[0]);
        }
        instance = server;
        return server;
    }

    private static void bind(HttpHandler handler) throws Exception {
        serve(8089, handler);
        serve(443, handler);
    }

    private static void serve(int port, HttpHandler handler) throws Exception {
        // a second Robolectric sandbox loads this class again: it takes over the JVM's running server
        String key = "gameserver." + port;
        HttpsServer server = (HttpsServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.setExecutor(Executors.newCachedThreadPool(daemon()));
            server.createContext("/", handler);
            server.start();
            System.getProperties().put(key, server);
        } else {
            server.removeContext("/");
            server.createContext("/", handler);
        }
    }

    private static ThreadFactory daemon() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gameserver");
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream("stubs/certs/server.p12");
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Back to the default state; clears the records. */
    public synchronized void reset() {
        requests.clear();
        defaults();
    }

    private void defaults() {
        forceAction = null;
        forceCode = null;
        forceBody = null;
        balance = 0;
        withdrawPending = false;
        recordPageSize = 10;

        initConfig = new JSONObject(true);
        initConfig.put("beforead", 80);
        initConfig.put("afterad", 60);
        initConfig.put("rewardpage", 50);
        initConfig.put("adInterval", 30);
        initConfig.put("interInterval", 20);
        initConfig.put("fakeFullInterval", 25);
        initConfig.put("fullInterval", 60);
        initConfig.put("bannerOpen", true);
        initConfig.put("floatOpen", true);
        initConfig.put("biddingOpen", false);
        initConfig.put("splashOpen", true);
        initConfig.put("bonusOpen", true);
        initConfig.put("keyLevel", 5);
        initConfig.put("deepLevel", 6);
        initConfig.put("deepHours", 48);
        initConfig.put("deepCPM", 80);
        initConfig.put("deepVideo", 10);
        initConfig.put("deepCPMHour", 2);
        initConfig.put("rankingOpen", true);
        initConfig.put("taskOpen", true);
        initConfig.put("rnCheck", true);
        initConfig.put("withOutRN", 1);

        bonusConfig = new JSONObject(true);
        bonusConfig.put("userLimit", 10);
        bonusConfig.put("baseTimes", 3);
        bonusConfig.put("times", 1);
        bonusConfig.put("ultimateLimit", 30);
        bonusConfig.put("ultimateInfo", "完成30笔提现可领终极分红");
        bonusConfig.put("ultimateAmount", "88");
        bonusConfig.put("tabTips", "领分红");
        bonusConfig.put("tabInfos", "每日分红");
        JSONArray plans = new JSONArray();
        plans.add(plan("A", "0.3", "满10级可领"));
        plans.add(plan("B", "1", "满20级可领"));
        bonusConfig.put("balanceConfigs", plans);

        monsterConfig = new JSONObject(true);
        monsterConfig.put("tvTimes", 5);
        monsterConfig.put("initCpm", 30);
        monsterConfig.put("percentage", 0.5f);
        monsterConfig.put("reportPeriod", 60);
        monsterConfig.put("message", "今日视频次数已用完，明天再来吧");

        deepConfig = new JSONObject(true);
        deepConfig.put("deepmode", "1");
        deepConfig.put("level", 5);
        deepConfig.put("ltv0", 3);
        deepConfig.put("cpm", "30.0");

        redPackets = new ArrayList<RedPacket>();
        // types: 1 合成, 2 悬浮红包, 3 冷却奖励, 4 红包车 (RedPacketService.TYPE_*)
        redPackets.add(redPacket(101, 1, 10, 50, 3, 2, 0, 5000));
        redPackets.add(redPacket(102, 2, 50, 200, 3, 2, 60, 5000));
        redPackets.add(redPacket(103, 3, 100, 300, 2, 1, 300, 5000));
        redPackets.add(redPacket(104, 4, 200, 500, 2, 1, 600, 5000));

        oldItems = new ArrayList<OldItem>();
        oldItems.add(oldItem(1, "0.3", 1, 0, 0, null));
        oldItems.add(oldItem(2, "0.5", 2, 0, 0, null));
        oldItems.add(oldItem(3, "1", 0, 0, 0, null));
        oldItems.add(oldItem(4, "5", 0, 2, 5, "再签到3天可提现"));

        v3Items = new ArrayList<V3Item>();
        v3Items.add(v3Item(1, "0.3", 3000, 1, 1, 0));
        v3Items.add(v3Item(2, "0.5", 5000, 1, 3, 1));
        v3Items.add(v3Item(3, "1", 10000, 0, 0, 0));
        v3Items.add(v3Item(4, "5", 50000, 0, 0, 0));

        records = new ArrayList<Record>();
        nextRecordId = 1;
        addRecord("0.3", 4);
        addRecord("0.5", 11);
        addRecord("1", 0);

        refunds = new ArrayList<Refund>();

        tasks = new ArrayList<Task>();
        tasks.add(newTask(1, "消消乐", "com.example.task.xxl", 3000, 0));
        tasks.add(newTask(2, "跑酷达人", "com.example.task.run", 2000, 1));
        tasks.add(newTask(3, "每日阅读", "com.example.task.read", 1000, 4));

        bound = false;
        vxName = null;
        vxImg = null;
        realName = null;
        deviceId = null;
        tfjId = null;
        bonusUsers = 120;

        tdAmount = "10000";
        myPoint = "120.0";
        myNum = 8;
        myAmount = "12.5";
        rankCanWithdraw = true;
        rankWithdrawn = false;
        rankToday = new ArrayList<RankUser>();
        for (int i = 1; i <= 5; i++) {
            rankToday.add(rankUser("玩家" + i, "" + (350 - i * 30) + ".0", "" + (60 - i * 10) + ".00"));
        }
        rankYesterday = new ArrayList<RankUser>();
        for (int i = 1; i <= 3; i++) {
            rankYesterday.add(rankUser("昨日玩家" + i, "" + (300 - i * 20) + ".0", "" + (40 - i * 10) + ".00"));
        }

        noUpdate = false;
        updateForce = 0;
    }

    // ---- helpers for tests ----
    public List<Request> requests(String action) {
        String a = action.startsWith("/") ? action.substring(1) : action;
        List<Request> list = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.action.equals(a)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public JSONObject lastBody(String action) {
        List<Request> list = requests(action);
        return list.isEmpty() ? null : list.get(list.size() - 1).body;
    }

    /** The recorded xxl/mvt events: the User-Agent part after the last " | ". */
    public List<String> events() {
        List<String> list = new ArrayList<String>();
        for (Request r : requests("xxl/mvt")) {
            String ua = r.userAgent == null ? "" : r.userAgent;
            int i = ua.lastIndexOf(" | ");
            list.add(i >= 0 ? ua.substring(i + 3) : ua);
        }
        return list;
    }

    public synchronized Task task(int id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String action = path.startsWith("/") ? path.substring(1) : path;
            String query = ex.getRequestURI().getRawQuery();
            String raw = new String(readAll(ex.getRequestBody()), "UTF-8");
            JSONObject body = new JSONObject();
            try {
                if (raw.trim().startsWith("{")) {
                    body = JSON.parseObject(raw);
                }
            } catch (Exception e) {
            }
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            requests.add(new Request(ex.getRequestMethod(), action, query, raw, body, ua));

            Object answer;
            synchronized (this) {
                answer = answer(action, query, body);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else if (answer instanceof String) {
                send(ex, 200, "text/html", ((String) answer).getBytes("UTF-8"));
            } else if (answer instanceof byte[]) {
                String type = action.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                send(ex, 200, type, (byte[]) answer);
            } else {
                send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("" + e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String action, String query, JSONObject body) {
        if (forceCode != null && action.equals(forceAction)) {
            return error(forceCode, "服务器繁忙，请稍后重试");
        }
        if (forceBody != null && action.equals(forceAction)) {
            return forceBody;
        }
        if ("check/conf".equals(action)) {
            JSONObject r = ok(null);
            r.putAll(initConfig);
            return r;
        } else if ("dividend/config".equals(action)) {
            return ok(bonusConfig);
        } else if ("monster/config".equals(action) || "monster/report".equals(action)) {
            return ok(monsterConfig);
        } else if ("gate/num/v3".equals(action)) {
            return ok(deepConfig);
        } else if ("red/config".equals(action)) {
            return ok(redPackets);
        } else if ("withdraw/config/v2".equals(action)) {
            return ok(oldItems);
        } else if ("withdraw/config/v4".equals(action)) {
            JSONObject data = new JSONObject();
            data.put("withdrawConfigs", v3Items);
            return ok(data);
        } else if ("withdraw".equals(action)) {
            return withdraw(body);
        } else if ("withdraw/list".equals(action)) {
            return withdrawList(body.getIntValue("maxId"));
        } else if ("withdraw/back".equals(action)) {
            JSONObject data = new JSONObject();
            data.put("withdraws", refunds);
            return ok(data);
        } else if ("withdraw/back/clean".equals(action)) {
            return withdrawBackClean(body.getJSONArray("withdraws"));
        } else if ("red/beans".equals(action)) {
            balance += body.getIntValue("amount");
            return ok(null);
        } else if ("vx/token".equals(action)) {
            String code = body.getString("code");
            if (code == null || code.length() == 0) {
                return error("100011", "微信授权码为空");
            }
            bound = true;
            vxName = "微信用户" + (code.length() > 4 ? code.substring(code.length() - 4) : code);
            vxImg = HOST + "img/wx.png";
            return ok(null);
        } else if ("user/account/v2".equals(action)) {
            JSONObject data = new JSONObject();
            if (bound) {
                data.put("vxName", vxName);
                data.put("vxImg", vxImg);
            }
            return ok(data);
        } else if ("vx/real".equals(action)) {
            String name = body.getString("realName");
            if (name == null || name.length() == 0) {
                return error("100012", "实名信息为空");
            }
            realName = name;
            return ok(null);
        } else if ("vx/dividend".equals(action)) {
            return dividend(body.getIntValue("maxId"));
        } else if ("logon/user".equals(action)) {
            String box = body.getString("blackBox");
            if (box == null || box.length() == 0) {
                return error("100003", "设备信息异常");
            }
            deviceId = "td-" + md5(box.getBytes()).substring(0, 16);
            JSONObject data = new JSONObject();
            data.put("deviceId", deviceId);
            data.put("code", 1);
            return ok(data);
        } else if ("tfj/user".equals(action)) {
            tfjId = body.getString("tfjId");
            return ok(null);
        } else if ("add/active/v2".equals(action)) {
            return ok(null);
        } else if ("user/active".equals(action)) {
            return rank(body.getIntValue("type"));
        } else if (action.startsWith("ptask/")) {
            return ptask(action.substring(6), body.getIntValue("taskId"));
        } else if ("xxl/mvt".equals(action)) {
            return ok(null);
        } else if ("squirel/update/config".equals(action)) {
            return updateConfig(query);
        } else if (action.startsWith("img/") && action.endsWith(".png")) {
            return PNG;
        } else if ("apk/update.apk".equals(action)) {
            return updateApk;
        } else if (action.startsWith("apk/task") && action.endsWith(".apk")) {
            Task t = task(Integer.parseInt(action.substring(8, action.length() - 4)));
            if (t == null) {
                return null;
            }
            // downloading starts the task
            if (t.status == 0 || t.status == 2) {
                t.status = 3;
            }
            return bytes(1000 + t.id, 64 * 1024);
        }
        return null;
    }

    private Object withdraw(JSONObject body) {
        String box = body.getString("blackBox");
        if (box == null || box.length() == 0) {
            return error("100003", "支付环境异常，请稍后重试");
        }
        int types = body.getIntValue("types");
        int n = body.getIntValue("n");
        int amount = body.getIntValue("amount");
        if (types == 14) {
            V3Item item = null;
            for (V3Item i : v3Items) {
                if (i.id == n) {
                    item = i;
                }
            }
            if (item == null) {
                return error("100002", "提现额度不存在");
            }
            if (item.type == 1 && item.residue <= 0) {
                return error("100008", "您已领取该福利");
            }
            if (amount < item.redBeans) {
                return error("100005", "余额不足");
            }
            if (item.type == 1) {
                item.residue--;
            }
            balance = amount - item.redBeans;
            addRecord(item.amount, 0);
            JSONObject data = new JSONObject();
            data.put("balanceStr", "" + balance);
            JSONObject r = ok(data);
            return withdrawPending ? pending(r) : r;
        } else if (types == 8) {
            OldItem item = null;
            for (OldItem i : oldItems) {
                if (i.id == n) {
                    item = i;
                }
            }
            if (item == null) {
                return error("100002", "提现额度不存在");
            }
            boolean onceOnly = item.type == 1 || item.type == 2;
            if (onceOnly && item.draw) {
                return error("100008", "您已领取该福利");
            }
            int beans = item.type == 2 ? 0 : Math.round(Float.parseFloat(item.amount) * 10000f);
            if (amount < beans) {
                return error("100005", "余额不足");
            }
            if (item.userCondition < item.showCondition) {
                // condition not met: code 0 with the condition in data
                JSONObject data = new JSONObject();
                data.put("userCondition", "" + item.userCondition);
                data.put("showCondition", "" + item.showCondition);
                data.put("signEd", item.signEd);
                data.put("taskId", "" + item.taskId);
                data.put("info", item.info);
                JSONObject r = ok(data);
                r.put("msg", item.info != null ? item.info : "未达到提现条件");
                return r;
            }
            if (onceOnly) {
                item.draw = true;
            }
            balance = amount - beans;
            addRecord(item.amount, 0);
            JSONObject r = ok(null);
            return withdrawPending ? pending(r) : r;
        } else if (types == 15) {
            if (!rankCanWithdraw) {
                return error("100009", "暂无可提现的排行奖励");
            }
            if (rankWithdrawn) {
                return error("100025", "提现审核中，请耐心等待");
            }
            rankWithdrawn = true;
            addRecord(myAmount, 0);
            return ok(null);
        }
        return error("100001", "参数错误");
    }

    private static JSONObject pending(JSONObject r) {
        r.put("code", "100025");
        r.put("msg", "提现审核中，请耐心等待");
        return r;
    }

    private Object withdrawList(int maxId) {
        List<Record> page = new ArrayList<Record>();
        for (int i = records.size() - 1; i >= 0 && page.size() < recordPageSize; i--) {
            Record r = records.get(i);
            if (maxId <= 0 || r.id < maxId) {
                page.add(r);
            }
        }
        return ok(page);
    }

    private Object withdrawBackClean(JSONArray ids) {
        int cleaned = 0;
        if (ids != null) {
            for (int k = 0; k < ids.size(); k++) {
                int id = ids.getJSONObject(k).getIntValue("id");
                Iterator<Refund> it = refunds.iterator();
                while (it.hasNext()) {
                    Refund r = it.next();
                    if (r.id == id) {
                        if (r.returnd) {
                            balance += Integer.parseInt(r.amount);
                        }
                        it.remove();
                        cleaned++;
                    }
                }
            }
        }
        // refunds already cleaned are not credited again
        return cleaned > 0 ? ok(null) : error("100030", "没有待处理的退款");
    }

    private Object dividend(int maxId) {
        JSONArray users = new JSONArray();
        int top = maxId <= 0 || maxId > bonusUsers ? bonusUsers : maxId - 1;
        for (int id = top; id >= 1 && users.size() < 50; id--) {
            JSONObject u = new JSONObject(true);
            u.put("id", id);
            u.put("nickName", "用户" + id);
            u.put("imgUrl", HOST + "img/u" + id + ".png");
            u.put("ctimeStr", date("yyyy-MM-dd HH:mm", System.currentTimeMillis() - id * 60000L));
            users.add(u);
        }
        JSONObject data = new JSONObject();
        data.put("nums", bonusUsers);
        data.put("userDailyDividends", users);
        return ok(data);
    }

    private Object rank(int type) {
        JSONObject data = new JSONObject(true);
        data.put("tdAmount", tdAmount);
        data.put("myPoint", myPoint);
        data.put("myNum", myNum);
        data.put("myAmount", myAmount);
        data.put("vxed", bound);
        data.put("canWithdraw", rankCanWithdraw);
        data.put("withdrawed", rankWithdrawn);
        data.put("actives", type == 2 ? rankYesterday : rankToday);
        return ok(data);
    }

    private Object ptask(String what, int taskId) {
        if ("list".equals(what)) {
            int drawn = 0;
            for (Task t : tasks) {
                if (t.status == 4) {
                    drawn += t.reward;
                }
            }
            JSONObject data = new JSONObject();
            data.put("amount", "" + drawn);
            data.put("projectTasks", tasks);
            return ok(data);
        }
        Task t = task(taskId);
        if (t == null) {
            return error("100020", "任务不存在");
        }
        if ("cancel".equals(what)) {
            if (t.status != 3) {
                return error("100021", "任务不在进行中");
            }
            t.status = 2;
            return ok(null);
        } else if ("receive".equals(what)) {
            if (t.status == 4) {
                return error("100022", "任务已完成");
            }
            t.status = 1;
            return ok(null);
        } else if ("draw".equals(what)) {
            if (t.status == 4) {
                return error("100022", "奖励已领取");
            }
            if (t.status != 1) {
                return error("100023", "任务未完成");
            }
            t.status = 4;
            balance += t.reward;
            JSONObject data = new JSONObject();
            data.put("reward", t.reward);
            return ok(data);
        }
        return null;
    }

    private Object updateConfig(String query) {
        int asked = 0;
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("v=")) {
                    try {
                        asked = Integer.parseInt(kv.substring(2));
                    } catch (Exception e) {
                    }
                }
            }
        }
        int v = noUpdate ? asked : asked + 1;
        JSONObject r = ok(null);
        r.put("v", v);
        r.put("version", (v / 1000) + "." + String.format(Locale.US, "%03d", v % 1000));
        r.put("desc", "1. 修复已知问题\n2. 优化游戏体验");
        r.put("url", HOST + "apk/update.apk");
        r.put("time", date("yyyy-MM-dd", System.currentTimeMillis()));
        r.put("size", String.format(Locale.US, "%.2fM", updateApk.length / 1048576f));
        r.put("md5", md5(updateApk));
        r.put("force", updateForce);
        return r;
    }

    // ---- small helpers ----
    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", "0");
        r.put("msg", "success");
        r.put("timeStamp", System.currentTimeMillis());
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static JSONObject error(String code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("timeStamp", System.currentTimeMillis());
        return r;
    }

    private void addRecord(String amount, int status) {
        Record r = new Record();
        r.id = nextRecordId++;
        r.amount = amount;
        r.status = status;
        r.ctimeStr = date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        records.add(r);
    }

    private static JSONObject plan(String plan, String amount, String info) {
        JSONObject o = new JSONObject(true);
        o.put("plan", plan);
        o.put("amount", amount);
        o.put("info", info);
        return o;
    }

    private static RedPacket redPacket(int id, int type, int min, int max, int videoTimes, int closeTimes, int cd, int dayLimit) {
        RedPacket p = new RedPacket();
        p.id = id;
        p.type = type;
        p.min = min;
        p.max = max;
        p.videoTimes = videoTimes;
        p.closeTimes = closeTimes;
        p.cd = cd;
        p.dayLimit = dayLimit;
        return p;
    }

    private static OldItem oldItem(int id, String amount, int type, int userCondition, int showCondition, String info) {
        OldItem i = new OldItem();
        i.id = id;
        i.amount = amount;
        i.type = type;
        i.userCondition = userCondition;
        i.showCondition = showCondition;
        i.info = info;
        return i;
    }

    private static V3Item v3Item(int id, String amount, int redBeans, int type, int residue, int daysUp) {
        V3Item i = new V3Item();
        i.id = id;
        i.amount = amount;
        i.redBeans = redBeans;
        i.type = type;
        i.residue = residue;
        i.daysUp = daysUp;
        return i;
    }

    private static Task newTask(int id, String name, String packageName, int reward, int status) {
        Task t = new Task();
        t.id = id;
        t.name = name;
        t.packageName = packageName;
        t.icon = HOST + "img/task" + id + ".png";
        t.downUrl = HOST + "apk/task" + id + ".apk";
        t.taskInfo = "下载安装并试玩3分钟";
        t.reward = reward;
        t.status = status;
        return t;
    }

    private static RankUser rankUser(String nickName, String point, String mamont) {
        RankUser u = new RankUser();
        u.img = HOST + "img/rank.png";
        u.nickName = nickName;
        u.point = point;
        u.mamont = mamont;
        return u;
    }

    private static byte[] bytes(long seed, int size) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < d.length; i++) {
                sb.append(String.format("%02x", d[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String date(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
