// Stand-in for the app's backend server: answers the endpoints the app calls, from what it is given and a data file.
package com.obnoro.kangxi.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (the real one can't be had): answers every endpoint the app
 * calls with the envelope its HttpManagers parse, {"resultCode":"1","resultMsg":..,"data":..,
 * "pageInfo":{currentPageno,eachPageRows,totalPages}}. Accounts, tokens, verify codes (written to
 * the log, no SMS), friends and what the user posts are kept in memory; operator content (courses,
 * prescriptions, lectures, goods, version, about...) comes from the data file, media files from
 * the media folder.
 * Start: java -cp gson.jar:classes com.obnoro.kangxi.stubserver.StubServer PORT DATA.json MEDIA_DIR
 */
public class StubServer {

    private static final Logger LOG = Logger.getLogger("StubServer");
    /** Padding of the app's AesCipher for keys shorter than 16 characters. */
    private static final String KEY_PAD = "AES_KEY_PLACEHOLDER";
    private static final String TOKEN_INVALID = "2008";
    private static final String KICKED_OUT = "2009";

    /** Route table: path -> handler kind, "KIND" or "KIND:argument". */
    private static final Map<String, String> ROUTES = new HashMap<String, String>();

    static {
        String[] table = {
                // sign-in and account
                "/s/app/reg/getVerifyCode", "CODE:reg", "/s/app/pwd/getVerifyCode", "CODE:registered",
                "/s/app/reg/getVerifyCodeLogin", "CODE:any", "/s/appuc/user/getVerifyCode", "CODE:any",
                "/s/appuc/user/getVerifyCodeChangePwd", "CODE:self",
                "/s/appuc/myprescription/getAerobicTestVerifyCode", "CODE:any",
                "/s/app/reg/verifyPhone", "VERIFY", "/s/appuc/user/validationPhone", "VERIFY",
                "/s/appuc/myprescription/aerobicTestVerifyPhone", "VERIFY_USER",
                "/s/app/reg/step1", "REGISTER", "/s/app/reg/step2", "PROFILE", "/s/app/reg/mandatory", "PROFILE",
                "/s/app/reg/optional", "PROFILE", "/s/app/login", "LOGIN",
                "/s/app/reg/phoneVerificationCodeLogin", "CODE_LOGIN", "/s/app/loginQrcode", "QR_LOGIN",
                "/s/appuc/loginSweepCode", "QR_SWEEP", "/s/appuc/logout", "LOGOUT",
                "/s/appuc/user/changePassword", "CHANGE_PWD", "/s/app/pwd/reset", "RESET_PWD",
                "/s/appuc/user/changePwdByphone", "RESET_PWD", "/s/appuc/user/changeLoginid", "CHANGE_PHONE",
                "/s/appuc/user/baseinfo", "PROFILE", "/s/appuc/user/physiology", "PHYSIOLOGY",
                "/s/appuc/user/prefers", "PROFILE", "/s/appuc/user/uploadAvatar", "UPLOAD:avatar",
                "/s/appuc/user/settings", "SETTINGS",
                "/s/appuc/user/myMembershipSituation", "C:membership",
                // home page
                "/s/appuc/v3/indexPageData", "HOME", "/s/appuc/index/myhealth", "HEALTH",
                "/s/appuc/index/mypractice", "ALL:join", "/s/appuc/index/lecture", "C:lectures",
                "/s/appuc/index/topcourse", "C:courses", "/s/appuc/user/messages/unreadCount", "MSG_UNREAD",
                // health bank
                "/s/appuc/healthbank/myhealth", "HEALTH", "/s/appuc/healthbank/mypractice", "LIST:join",
                "/s/appuc/healthbank/myPracticeRecord", "PRACTICE_RECORD",
                "/s/appuc/healthbank/leavePractice", "SAVE:leave",
                "/s/appuc/healthbank/addMyTodayPhysiologicalRecord", "PHYS_SAVE",
                "/s/appuc/healthbank/myPhysiologicalIndexRecord", "PHYS_INDEX",
                "/s/appuc/healthbank/myPhysiologicalRecord", "PHYS_BY_NAME",
                "/s/appuc/healthbank/myTodayPhysiologicalRecord", "PHYS_BY_NAME",
                "/s/appuc/healthbank/myAllPhysiologicalRecord", "PHYS_ALL",
                "/s/appuc/healthbank/myPhysiologicalData", "PHYS_STAT",
                "/s/appuc/healthbank/myFriendPhysiologicalIndexRecord", "PHYS_INDEX",
                "/s/appuc/healthbank/myFriendAllPhysiologicalRecord", "PHYS_ALL",
                "/s/appuc/healthbank/myFriendhealth", "HEALTH",
                "/s/appuc/healthbank/addMyPhysicalExaminationReport", "REPORT_SAVE",
                "/s/appuc/healthbank/myPhysicalExaminationReport", "REPORT",
                "/s/appuc/healthbank/myHumanBodyCompositionReport", "REPORT",
                "/s/appuc/healthbank/uploadReportImage", "UPLOAD:report",
                "/s/prescription/myMovementLogDetail1", "GET:practice",
                "/s/prescription/myHeartRateTrajectory1", "GET:practice",
                // daily records
                "/s/appuc/myhealth/saveMyBiochemistryData", "BIO_SAVE",
                "/s/appuc/myhealth/getMyTodayBiochemistryData", "GET:bio",
                "/s/appuc/myhealth/getMyHistoryBiochemistryList", "BIO_HISTORY",
                "/s/appuc/myhealth/getMyLiveDataQuestionnaire", "C:liveQuestionnaire",
                "/s/appuc/myhealth/saveMyLiveData", "SAVE:live", "/s/appuc/myhealth/getMyHistoryLiveList", "LIVE_HISTORY",
                "/s/appuc/myhealth/getMedicinalDirectoryList", "C:medicinalDirectory",
                "/s/appuc/myhealth/getMedicinalTimesEnum", "C:medicinalTimes",
                "/s/appuc/myhealth/getMedicinalMealsEnum", "C:medicinalMeals",
                "/s/appuc/myhealth/getMyMedicinalSchemeList", "ALL:medicinalScheme",
                "/s/appuc/myhealth/getMedicinalScheme", "GET:medicinalScheme",
                "/s/appuc/myhealth/deleteMedicinalScheme", "DEL:medicinalScheme",
                "/s/appuc/myhealth/saveMyDailyMedicinalRecord", "MEDICINAL",
                "/s/appuc/myhealth/getMyHistoryMedicinalList", "LIST:medicinal",
                "/s/appuc/prescription/quesSaveHfiveForApp", "SAVE:questionnaire",
                // courses, prescriptions and plans
                "/s/appuc/course/all", "C:courses", "/s/appuc/course/recommend", "C:courses",
                "/s/appuc/rehabilitation/all", "C:courses", "/s/appuc/rehabilitation/recommend", "C:courses",
                "/s/appuc/course/introduction", "CD:introductions",
                "/s/appuc/rehabilitation/introduction", "CD:introductions",
                "/s/appuc/course/join", "JOIN", "/s/appuc/rehabilitation/join", "JOIN",
                "/s/appuc/course/plan", "CD:planDetails", "/s/appuc/rehabilitation/plan", "CD:planDetails",
                "/s/appuc/course/actiondownload", "CD:courseDownloads",
                "/s/appuc/rehabilitation/actiondownload", "CD:courseDownloads",
                "/s/appuc/myprescription/actiondownload", "CD:courseDownloads",
                "/s/appuc/myprescriptiongeneral/actiondownload", "CD:courseDownloads",
                "/s/appuc/myprescriptionplan/actiondownload", "CD:courseDownloads",
                "/s/appuc/course/practice", "PRACTICE:planDetails", "/s/appuc/rehabilitation/practice", "PRACTICE:planDetails",
                "/s/appuc/myprescription/practice", "PRACTICE:prescriptionPractices",
                "/s/appuc/myprescriptiongeneral/practice", "PRACTICE:prescriptionPractices",
                "/s/appuc/myprescriptionplan/practice", "PRACTICE:prescriptionPractices",
                "/s/appuc/course/borg", "SAVE:borg", "/s/appuc/rehabilitation/borg", "SAVE:borg",
                "/s/appuc/course/evaluation", "SAVE:evaluation", "/s/appuc/rehabilitation/evaluation", "SAVE:evaluation",
                "/s/appuc/myprescription/evaluation", "SAVE:evaluation",
                "/s/appuc/myprescriptiongeneral/evaluation", "SAVE:evaluation",
                "/s/appuc/myprescriptionplan/evaluation", "SAVE:evaluation",
                "/s/appuc/myprescription/all", "C:prescriptions", "/s/appuc/myprescription/allScheme", "C:schemes",
                "/s/appuc/myprescription/open", "OK", "/s/appuc/myprescription/allSchedule", "C:schedules",
                "/s/appuc/myprescription/homePageUserPrescriptionScheduleModule", "C:homePagePrescription",
                "/s/appuc/myprescription/aerobicSave", "AEROBIC",
                "/s/appuc/myprescriptiongeneral/all", "C:generalPlans",
                "/s/appuc/myprescriptiongeneral/allScheduleAction", "C:schemes",
                "/s/appuc/myprescriptionplan/all", "C:plans", "/s/appuc/myprescriptionplan/allPlanArrange", "C:planArrange",
                "/s/appuc/myprescriptionplan/allScheme", "C:planScheme",
                "/s/appuc/myprescriptionplan/homePageUserPrescriptionScheduleModule", "C:homePagePrescription",
                "/s/appuc/myprescription/searchActionAndVoice", "C:actionAndVoiceSync",
                "/s/appuc/myprescription/downloadActionAndVoice", "C:actionAndVoiceDownload",
                "/s/appuc/myprescription/downloadAllActionAndVoice", "C:actionAndVoiceDownload",
                "/s/appuc/myprescription/searchMovementLog", "LIST:practice",
                "/s/appuc/myprescription/searchMovementLogOfPrescriptionScheduleids", "DAY_LOGS",
                "/s/appuc/myprescription/statisticsMovementLogOfMonth", "MONTH_STAT",
                "/s/appuc/myprescription/searchMovementLogOfMonth", "MONTH_DAYS",
                // lectures
                "/s/appuc/lecture/list", "C:lectures", "/s/appuc/lecture/tuijianlist", "C:lectures",
                "/s/appuc/lecture/detail", "LECTURE", "/s/appuc/lecture/lectureoperater", "LECTURE_OP",
                "/s/appuc/lecture/collecdtlist", "LIST:collect", "/s/appuc/lecture/delcollected", "DEL:collect",
                "/s/appuc/lecture/getTabBySourceType", "C:lectureTabs", "/s/appuc/lecture/getTabBySourceTypeAll", "C:lectureTabs",
                "/s/appuc/lecture/bingzhenglist", "C:diseaseTabs",
                // friends and patients
                "/s/appuc/friend/search", "FRIEND_SEARCH", "/s/appuc/friend/add", "FRIEND_ADD:friend",
                "/s/appuc/doctor/addPatients", "FRIEND_ADD:patient",
                "/s/appuc/friend/myAddRecord", "FRIEND_RECORDS:mine", "/s/appuc/friend/addMeRecord", "FRIEND_RECORDS:me",
                "/s/appuc/friend/addMeUnreadTopNDetail", "FRIEND_RECORDS:unread",
                "/s/appuc/friend/addMeUnread", "FRIEND_UNREAD", "/s/appuc/friend/deal", "FRIEND_DEAL",
                "/s/appuc/friend/renameFriend", "FRIEND_RENAME", "/s/appuc/doctor/renamePatients", "FRIEND_RENAME",
                "/s/appuc/friend/myfriends", "FRIENDS:friend", "/s/appuc/doctor/myPatients", "FRIENDS:patient",
                "/s/appuc/friend/delete", "FRIEND_DELETE", "/s/appuc/doctor/delete", "FRIEND_DELETE",
                // goods, orders, addresses (billing stand-in: orders stay unpaid)
                "/s/appuc/alipay/commodityBaseList", "C:goods", "/s/appuc/alipay/commodityComboList", "C:goodsPackages",
                "/s/appuc/alipay/generateOrders", "ORDER", "/s/appuc/alipay/generateComboOrders", "ORDER",
                "/s/appuc/alipay/generateComboOrdersTradePrecreate", "ORDER",
                "/s/appuc/alipay/checkPayment", "UNPAID", "/s/appuc/alipay/myOrderList", "ORDERS",
                "/s/appuc/alipay/addressList", "LIST:address", "/s/appuc/alipay/addressSave", "ADDRESS_SAVE",
                "/s/appuc/alipay/addressDelete", "DEL:address",
                // settings, messages, help
                "/s/app/version/last", "C:version", "/s/app/about", "C:about", "/s/app/agreement", "C:agreement",
                "/s/appuc/user/messages/list", "MESSAGES", "/s/appuc/user/messages/detail", "MSG_DETAIL",
                "/s/appuc/user/messages/delete", "DEL:message",
                "/s/appuc/user/help/ask", "HELP_ASK", "/s/appuc/user/help/list", "LIST:help",
                // heart-rate devices
                "/s/appuc/dailyActivitiesActionInfos", "C:dailyActivities",
                "/s/appuc/saveDailyActivitiesActionInfos", "SAVE:dailyActivities",
                "/s/appuc/savePrescriptionOfflineAllActionInfos", "SAVE:offlineActions",
                "/csgd-web/api/v1/test", "RAW_ONE",
                "/Account/LoginByAcc", "C:swkUser", "/Institution/QueryAllRecords", "C:swkRecords",
                "/EcgAnalysis/getHeartRateInfo", "C:swkHeartRate", "/EcgAnalysis/GetEcgData", "C:swkEcg",
                "/EcgAnalysis/GetAnalysisResult", "C:swkAnalysis",
        };
        for (int i = 0; i < table.length; i += 2) {
            ROUTES.put(table[i], table[i + 1]);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final JsonObject content;
    private final File media;

    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** token -> user id; userToken holds the latest token per user, older ones are kicked out. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> userToken = new HashMap<String, String>();
    /** phone -> verify code issued, and the phones whose code was checked. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Boolean> verified = new HashMap<String, Boolean>();
    /** QR code -> user id of the phone that swept it. */
    private final Map<String, String> swept = new HashMap<String, String>();
    /** "userId/store" -> saved items, oldest first. */
    private final Map<String, List<JsonObject>> stores = new HashMap<String, List<JsonObject>>();
    /** Friend and patient relations: id, userid, friendUserid, kind, state, addMsg, renames. */
    private final List<JsonObject> relations = new ArrayList<JsonObject>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private int nextId = 1000;

    private StubServer(int port, File data, File media) throws IOException {
        this.media = media;
        Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
        try {
            this.content = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                LOG.warning("request failed: " + e);
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static StubServer start(int port, File data, File media) throws IOException {
        return new StubServer(port, data, media);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: StubServer PORT DATA.json MEDIA_DIR");
            System.exit(2);
        }
        final StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        LOG.info("stub server at " + stub.getBaseUrl());
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = readAll(ex.getRequestBody());
        if (path.startsWith("/upload/") && uploads.containsKey(path)) {
            send(ex, 200, "application/octet-stream", uploads.get(path));
            return;
        }
        if (path.startsWith("/app-h5/") || path.startsWith("/prescription/")) {
            String html = page(path, parseRequest(ex, raw));
            send(ex, html == null ? 404 : 200, "text/html;charset=utf-8", String.valueOf(html).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String route = ROUTES.get(path);
        if (route == null) {
            serveMedia(ex, path);
            return;
        }
        String kind = route.contains(":") ? route.substring(0, route.indexOf(':')) : route;
        String arg = route.contains(":") ? route.substring(route.indexOf(':') + 1) : null;
        if ("RAW_ONE".equals(kind)) {
            send(ex, 200, "application/json", "\"1\"".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject req = parseRequest(ex, raw);
        LOG.info(ex.getRequestMethod() + " " + path + " " + (kind.equals("UPLOAD") ? raw.length + " bytes" : req));
        String token = tokenOf(ex);
        String uid = token == null ? null : tokens.get(token);
        boolean current = uid != null && token.equals(userToken.get(uid));
        JsonObject user = current ? users.get(uid) : null;
        JsonObject reply;
        if ((path.startsWith("/s/appuc/") || path.startsWith("/s/prescription/")) && user == null) {
            // 2008: no or unknown token; 2009: the token was replaced by a later login elsewhere.
            reply = uid == null ? fail(TOKEN_INVALID, "token invalid") : fail(KICKED_OUT, "logged in elsewhere");
        } else {
            synchronized (this) {
                reply = dispatch(kind, arg, path, req, user, ex, raw);
            }
        }
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject dispatch(String kind, String arg, String path, JsonObject req, JsonObject user,
                                HttpExchange ex, byte[] raw) {
        String uid = user == null ? null : userId(user);
        switch (kind) {
            case "CODE": return issueCode(arg, req, user);
            case "VERIFY": return verify(req);
            case "VERIFY_USER": return verifyUser(req);
            case "REGISTER": return register(req);
            case "LOGIN": return login(req);
            case "CODE_LOGIN": return codeLogin(req);
            case "QR_LOGIN": return qrLogin(req);
            case "QR_SWEEP":
                swept.put(str(req, "devicenumber", str(req, "code", str(req, "qrcode", ""))), uid);
                return ok(JsonNull.INSTANCE);
            case "LOGOUT":
                tokens.remove(tokenOf(ex));
                userToken.remove(uid);
                return ok(JsonNull.INSTANCE);
            case "CHANGE_PWD":
                if (!str(user, "pwd", "").equals(str(req, "oldpassword", ""))) {
                    return fail("3004", "old password wrong");
                }
                user.addProperty("pwd", str(req, "newpassword", ""));
                return ok(JsonNull.INSTANCE);
            case "RESET_PWD": return resetPassword(req, user);
            case "CHANGE_PHONE": return changePhone(req, user);
            case "PROFILE": return profile(path, req, user, ex);
            case "PHYSIOLOGY": return physiology(req, user);
            case "SETTINGS":
                if ("POST".equals(ex.getRequestMethod())) {
                    store(uid, "settings").clear();
                    save(uid, "settings", req);
                }
                return ok(last(store(uid, "settings"), new JsonObject()));
            case "UPLOAD": return upload(arg, raw, user);
            case "HEALTH": return ok(health(target(req, uid)));
            case "HOME": return ok(home(uid));
            case "MSG_UNREAD":
                JsonObject count = new JsonObject();
                count.addProperty("unreadCount", countUnreadMessages(uid));
                return ok(count);
            case "MSG_DETAIL":
                JsonObject message = find(store(uid, "message"), str(req, "messageid", str(req, "id", "")));
                if (message != null) {
                    message.addProperty("state", 1);
                }
                return ok(message == null ? new JsonObject() : message);
            case "HELP_ASK":
                // kept as a UserQuestionInfo: the question and who asked it
                req.addProperty("askContent", str(req, "content", ""));
                req.addProperty("askerName", str(user, "name", ""));
                return ok(save(uid, "help", req));
            case "MESSAGES":
                // queryType 0 unread, 1 read, 2 all; the page is asked as current_page
                List<JsonObject> messages = new ArrayList<JsonObject>();
                for (JsonObject m : reversed(store(uid, "message"))) {
                    if (num(req, "queryType") == 2 || num(m, "state") == num(req, "queryType")) {
                        messages.add(m);
                    }
                }
                req.addProperty("currentPageno", Math.max(1, num(req, "current_page")));
                return page(messages, req);
            case "BIO_SAVE":
                // One record a day (nowDay): a later save of the same day updates it.
                for (JsonObject day : store(uid, "bio")) {
                    if (str(day, "nowDay", "").equals(str(req, "nowDay", null))) {
                        req.add("id", day.get("id"));
                    }
                }
                return ok(save(uid, "bio", req));
            case "BIO_HISTORY": return page(bioHistory(req, uid), req);
            case "PHYS_SAVE": return savePhysiological(req, uid);
            case "PHYS_INDEX": return ok(graded(target(req, uid), content.getAsJsonObject("physiologyGroups").keySet()));
            case "AEROBIC": return aerobic(req, user);
            case "PHYS_BY_NAME": return ok(physByName(target(req, uid), str(req, "name", null), null, null));
            case "PHYS_ALL": return ok(physAll(target(req, uid)));
            case "PHYS_STAT": return physStatistics(req, uid);
            case "LIVE_HISTORY": return liveHistory(req, uid);
            case "MONTH_STAT": return monthStatistics(uid);
            case "MONTH_DAYS": return monthDays(req, uid);
            case "DAY_LOGS":
                // DayLogData of the practices asked for by id, dated when they were saved, with what the practice
                // screen saved for each: the fields DayLogData.convert takes from the saved evaluation.
                JsonArray dayLogs = new JsonArray();
                for (String id : str(req, "uprescriptionScheduleids", "").split(",")) {
                    JsonObject log = find(store(uid, "practice"), id);
                    if (log != null) {
                        JsonObject evaluation = evaluationOf(uid, log);
                        log = log.deepCopy();
                        log.addProperty("practiceDate", str(log, "createtime", ""));
                        log.addProperty("uprescriptionSchedulestr", str(evaluation, "uprescriptionscheduleName", practiceTitle(log)));
                        for (String k : new String[]{"ucourseid", "scheduleid", "borgAnswerstr", "isAllActionMain", "exercisePrescription",
                                "scheduleInfoWarmupinfos", "scheduleInfoRelaxinfos", "preparationActivitiesTime",
                                "preparationActivitiesHeartRate", "relaxationActivitiesTime", "relaxationActivitiesHeartRate"}) {
                            if (evaluation != null && evaluation.has(k)) {
                                log.add(k, evaluation.get(k));
                            }
                        }
                        dayLogs.add(log);
                    }
                }
                return ok(dayLogs);
            case "JOIN":
                JsonElement plan = contentItem("planDetails", req);
                JsonObject joined = save(uid, "join", req);
                return ok(plan == null ? joined : plan);
            case "LECTURE_OP": return lectureOperate(req, uid);
            case "ORDER":
                req.addProperty("state", 0);
                req.addProperty("payState", 0);
                req.addProperty("orderStatus", 2); // pending for pay (bill tabs: 2 pending, 4 paid, 6 sent, 8 done)
                req.addProperty("orderNo", "KX" + System.currentTimeMillis());
                String product = productName(path.contains("Combo") ? "goodsPackages" : "goods", str(req, "id", ""));
                JsonObject order = save(uid, "order", req);
                // OrderInfo: the payment string the pay screens hand on, and the total at the data file's sales price.
                order.addProperty("order_id", str(order, "orderNo", ""));
                order.addProperty("orderInfo", "out_trade_no=" + str(order, "orderNo", ""));
                order.addProperty("order_total_price", salesPrice(str(req, "salesid", "")) * Math.max(1, num(req, "purchaseQuantity")));
                order.addProperty("product_name", str(req, "name", ""));
                order.addProperty("order_create_time", str(order, "createtime", ""));
                // OrderListInfo: what the bill list reads
                order.addProperty("orderId", str(order, "orderNo", ""));
                order.addProperty("productName", product);
                order.addProperty("productPrice", salesPrice(str(req, "salesid", "")));
                order.addProperty("orderTotalPrice", order.get("order_total_price").getAsDouble());
                order.addProperty("orderCreateTime", str(order, "createtime", ""));
                order.addProperty("orderPaymentMethod", num(req, "paymentMethod"));
                return ok(order);
            case "MEDICINAL":
                // a day's medication (history title: the scheme name), kept as the enabled scheme when asked
                req.addProperty("title", str(req, "schemeName", ""));
                if (req.has("saveAsScheme") && req.get("saveAsScheme").getAsBoolean()) {
                    JsonObject scheme = req.deepCopy();
                    scheme.addProperty("id", num(req, "schemeId"));
                    scheme.addProperty("state", 1);
                    save(uid, "medicinalScheme", scheme);
                }
                return ok(save(uid, "medicinal", req));
            case "UNPAID": return ok(new JsonArray());
            case "ORDERS": return page(filter(reversed(store(uid, "order")), req), req);
            case "FRIEND_SEARCH": return friendSearch(req, uid);
            case "FRIEND_ADD": return friendAdd(arg, req, uid);
            case "FRIEND_RECORDS": return friendRecords(arg, req, uid);
            case "FRIEND_UNREAD":
                JsonObject unread = new JsonObject();
                int n = 0;
                for (JsonObject r : relations) {
                    if (uid.equals(str(r, "friendUserid", "")) && num(r, "state") == 0 && num(r, "read") == 0) {
                        n++;
                    }
                }
                unread.addProperty("unread", n);
                return ok(unread);
            case "FRIEND_DEAL": return friendDeal(req, uid);
            case "FRIEND_RENAME": return friendRename(req, uid);
            case "FRIENDS": return page(friends(arg, uid), req);
            case "FRIEND_DELETE":
                JsonObject rel = relationOf(str(req, "id", ""), uid);
                if (rel == null) {
                    return fail("3501", "relation not found");
                }
                relations.remove(rel);
                return ok(JsonNull.INSTANCE);
            case "OK": return ok(JsonNull.INSTANCE);
            case "C": return contentReply(arg, req);
            case "CD":
                JsonElement item = contentItem(arg, req);
                return item == null ? fail("4002", "not found") : ok(item);
            case "SAVE": return ok(save(uid, arg, req));
            case "PRACTICE":
                // a prescription practice starts: logged like a saved practice, answered with the modules
                // of the schedule (or plan arrangement, prescription) named by the first id the request sets
                String key = null;
                for (String k : new String[]{"uprescriptionscheduleid", "uprescriptionplanarrangeid", "uprescriptionid", "ucourseid", "id"}) {
                    key = key == null && !"0".equals(str(req, k, "0")) ? k : key;
                }
                JsonElement practice = null;
                for (JsonElement e : key == null ? new JsonArray() : content.getAsJsonArray(arg)) {
                    if (str(req, key, "").equals(str(e.getAsJsonObject(), key, null))) {
                        practice = e;
                    }
                }
                if (practice == null) {
                    return fail("4002", "schedule not found");
                }
                // the start keeps the schedule of the modules answered, which its evaluation names (scheduleid)
                JsonObject start = req.deepCopy();
                JsonObject modules = practice.getAsJsonObject();
                start.add("scheduleid", (modules.has("exercisePrescription") ? modules.getAsJsonObject("exercisePrescription") : modules).get("scheduleid"));
                save(uid, "practice", start);
                return ok(practice);
            case "PRACTICE_RECORD":
                // PracticeRecordInfo of the course asked for (id): its practices by day, newest first
                Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
                for (JsonObject p : reversed(store(uid, "practice"))) {
                    String time = str(p, "createtime", "");
                    if (!str(req, "id", "").equals(str(p, "ucourseid", null))) {
                        continue;
                    }
                    if (!days.containsKey(time.substring(0, 10))) {
                        JsonObject day = new JsonObject();
                        day.add("id", p.get("id"));
                        day.addProperty("practiceDate", time.substring(0, 10));
                        day.add("practiceRecords", new JsonArray());
                        days.put(time.substring(0, 10), day);
                    }
                    JsonObject record = new JsonObject();
                    record.addProperty("startTime", time.substring(11, 16));
                    record.addProperty("duration", num(p, "duration"));
                    record.addProperty("evaluate", str(p, "evaluate", ""));
                    days.get(time.substring(0, 10)).getAsJsonArray("practiceRecords").add(record);
                }
                return page(new ArrayList<JsonObject>(days.values()), req);
            case "REPORT_SAVE":
                // a change re-sends the date's report: its values replace that report's, its new images are added
                for (JsonElement e : req.has("userHealthHistoryInfos") ? req.getAsJsonArray("userHealthHistoryInfos") : new JsonArray()) {
                    e.getAsJsonObject().addProperty("createtimestr", str(e.getAsJsonObject(), "createtime", str(req, "practiceDate", "")));
                }
                for (JsonObject old : store(uid, "report")) {
                    if (str(old, "practiceDate", "").equals(str(req, "practiceDate", null))) {
                        req.add("id", old.get("id"));
                        if (old.has("healthHistoryImageInfos") && req.has("healthHistoryImageInfos")) {
                            JsonArray images = old.getAsJsonArray("healthHistoryImageInfos").deepCopy();
                            images.addAll(req.getAsJsonArray("healthHistoryImageInfos"));
                            req.add("healthHistoryImageInfos", images);
                        }
                    }
                }
                return ok(save(uid, "report", req));
            case "LECTURE":
                // LectureInfo with what this user did with it (tolu)
                JsonElement lecture = contentItem("lectures", req);
                if (lecture == null) {
                    return fail("4001", "lecture not found");
                }
                JsonObject shown = lecture.getAsJsonObject().deepCopy();
                String lectureId = str(shown, "id", "");
                JsonObject tolu = new JsonObject();
                tolu.addProperty("liked", find(store(uid, "like"), lectureId) != null ? 1 : 0);
                tolu.addProperty("collected", find(store(uid, "collect"), lectureId) != null ? 1 : 0);
                tolu.addProperty("shared", find(store(uid, "share"), lectureId) != null ? 1 : 0);
                shown.add("tolu", tolu);
                return ok(shown);
            case "ADDRESS_SAVE":
                // an id names an address to change: one the user doesn't have is refused
                if (num(req, "id") != 0 && find(store(uid, "address"), str(req, "id", "")) == null) {
                    return fail("3601", "address not found");
                }
                // one default address (state 1): the first one saved, or the last one made default
                for (JsonObject a : store(uid, "address")) {
                    a.addProperty("state", num(req, "state") == 1 && !str(req, "id", "").equals(str(a, "id", null)) ? 0 : num(a, "state"));
                }
                if (store(uid, "address").isEmpty()) {
                    req.addProperty("state", 1);
                }
                return ok(save(uid, "address", req));
            case "REPORT":
                // ExaminationReportInfo: every saved report, and the report's items from the data file.
                JsonObject report = new JsonObject();
                report.add("prescriptionInfos", toArray(store(uid, "report")));
                report.add("userHealthHistoryStructureList", content.has("reportStructure") ? content.get("reportStructure") : new JsonArray());
                return ok(report);
            case "GET":
                JsonObject got = find(store(uid, arg), str(req, "id", ""));
                return ok(got != null ? got : last(store(uid, arg), new JsonObject()));
            case "LIST": return page(reversed(store(uid, arg)), req);
            case "ALL": return ok(toArray(filter(reversed(store(uid, arg)), req)));
            case "DEL":
                for (String id : ids(req)) {
                    store(uid, arg).remove(find(store(uid, arg), id));
                }
                return ok(JsonNull.INSTANCE);
            default:
                return fail("9999", "unknown route");
        }
    }

    // ---------------------------------------------------------------- web pages

    /** The checked answers of a questionnaire page, in the shape of the app's PersonBodyData. */
    private static final String ANSWERS_SCRIPT = "<script>function answers() {"
            + " var a = {questionnaireProblemsInfos: []}, ins = document.getElementsByTagName('input');"
            + " for (var i = 0; i < ins.length; i++) { var n = ins[i].name, v = ins[i].value; if (!ins[i].checked) continue;"
            + "  if (n == 'bingzheng') a.bingzheng = a.bingzheng ? a.bingzheng + ',' + v : v;"
            + "  else if (isNaN(n)) { a.bodyCompositionInfos = a.bodyCompositionInfos || {}; a.bodyCompositionInfos[n] = +v; }"
            + "  else a.questionnaireProblemsInfos.push({questionsid: +n, optionsid: v}); }"
            + " return JSON.stringify(a); }</script>";

    /**
     * The app's web pages. The health bank's pages list what the user (uid, or the patient or friend
     * given as position) saved; the questionnaire pages ask the data file's questions and hand the
     * checked answers to the app's page bridge. Null for no such page.
     */
    private synchronized String page(String path, JsonObject req) {
        JsonObject of = new JsonObject();
        if (req.has("position")) {
            of.add("id", req.get("position"));
        }
        String who = target(of, str(req, "uid", ""));
        List<String> items = new ArrayList<String>();
        switch (path) {
            case "/app-h5/athleticLog.html":
                for (JsonObject p : store(who, "practice")) {
                    JsonObject course = new JsonObject();
                    course.add("ucourseid", p.get("ucourseid"));
                    items.add(str(p, "createtime", "") + " " + str(p, "title", num(p, "ucourseid") > 0
                            ? str(contentItem("courses", course).getAsJsonObject(), "title", "") : ""));
                }
                return listPage("运动日志", items);
            case "/app-h5/healthExamination.html":
                for (JsonObject r : store(who, "report")) {
                    StringBuilder line = new StringBuilder(str(r, "practiceDate", ""));
                    for (JsonElement value : r.has("userHealthHistoryInfos") ? r.getAsJsonArray("userHealthHistoryInfos") : new JsonArray()) {
                        line.append(' ').append(str(value.getAsJsonObject(), "field", ""))
                                .append(' ').append(str(value.getAsJsonObject(), "numericalValue", ""));
                    }
                    items.add(line.toString());
                }
                return listPage("体检报告", items);
            case "/app-h5/athleticAbilityTest.html":
                for (JsonObject t : store(who, "aerobic")) {
                    items.add(str(t, "testDate", "") + " " + str(t, "testcontentstr", "") + " " + str(t, "distance", "")
                            + " m, " + str(t, "movementTime", "") + " s, " + str(t, "heartRate", "") + " bpm");
                }
                return listPage("运动能力测试", items);
            case "/app-h5/question/question.html":
                // the questions of the conditions chosen on the app's first questionnaire step
                JsonArray questions = new JsonArray();
                for (String condition : str(req, "bingzheng", "").split(",")) {
                    JsonElement asked = content.getAsJsonObject("conditionQuestions").get(condition);
                    if (asked != null) {
                        questions.addAll(asked.getAsJsonArray());
                    }
                }
                return questionPage("健康问卷", questions, "question.answers(answers())");
            case "/prescription/health-h5-for-app-s3.jsp":
                return questionPage("健康问卷", content.getAsJsonArray("bodyComposition"),
                        "android.answers(answers()); android.callback(3)");
            case "/prescription/health-h5-for-app-s4.jsp":
                JsonObject conditions = new JsonObject();
                conditions.addProperty("questionsid", "bingzheng");
                conditions.addProperty("questionstr", "病症");
                conditions.add("questionsOptionsInfos", content.get("diseaseTabs"));
                JsonArray basic = new JsonArray();
                basic.add(conditions);
                basic.addAll(content.getAsJsonArray("bodyComposition"));
                return questionPage("基本信息", basic, "android.answers(answers()); android.callback(4)");
            default:
                return null;
        }
    }

    private static String listPage(String title, List<String> items) {
        StringBuilder html = new StringBuilder("<ul>");
        for (String item : items) {
            html.append("<li>").append(esc(item)).append("</li>");
        }
        return htmlPage(title, items.isEmpty() ? "<p>暂无数据</p>" : html + "</ul>");
    }

    /** Radio buttons for each question (check boxes for the conditions) and a submit button. */
    private static String questionPage(String title, JsonArray questions, String submit) {
        StringBuilder html = new StringBuilder();
        for (JsonElement q : questions) {
            String name = str(q.getAsJsonObject(), "questionsid", "");
            html.append("<p>").append(esc(str(q.getAsJsonObject(), "questionstr", ""))).append("<br>");
            for (JsonElement option : q.getAsJsonObject().getAsJsonArray("questionsOptionsInfos")) {
                JsonObject o = option.getAsJsonObject();
                html.append("<label><input type=\"").append(name.equals("bingzheng") ? "checkbox" : "radio")
                        .append("\" name=\"").append(name).append("\" value=\"").append(str(o, "id", "")).append("\">")
                        .append(esc(str(o, "title", str(o, "caption", "")))).append("</label> ");
            }
            html.append("</p>");
        }
        return htmlPage(title, html + "<p><button onclick=\"" + submit + "\">提交</button></p>" + ANSWERS_SCRIPT);
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- account

    private JsonObject issueCode(String mode, JsonObject req, JsonObject user) {
        String phone = "self".equals(mode) ? str(user, "phone", "") : str(req, "phone", str(req, "loginid", user == null ? "" : str(user, "phone", "")));
        if (phone.isEmpty()) {
            return fail("3000", "phone missing");
        }
        boolean registered = userByPhone(phone) != null;
        if ("reg".equals(mode) && registered) {
            return fail("3001", "phone already registered");
        }
        if ("registered".equals(mode) && !registered) {
            return fail("3003", "phone not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        LOG.info("verify code for " + phone + ": " + code);
        return ok(JsonNull.INSTANCE);
    }

    /** Checks phone + verifyCode against the code issued; "3006" when none is issued any more. */
    private String checkCode(String phone, String code) {
        if (!codes.containsKey(phone)) {
            return "3006";
        }
        return codes.get(phone).equals(code) ? null : "3005";
    }

    private JsonObject verify(JsonObject req) {
        String phone = str(req, "phone", "");
        String error = checkCode(phone, str(req, "verifyCode", ""));
        if (error != null) {
            return fail(error, "verify code wrong");
        }
        verified.put(phone, true);
        return ok(JsonNull.INSTANCE);
    }

    /** The aerobic test checks the code sent to a phone, then answers whom the test is for: {userid, sex, height, weight, age}. */
    private JsonObject verifyUser(JsonObject req) {
        JsonObject reply = verify(req);
        JsonObject other = userByPhone(str(req, "phone", ""));
        if (!"1".equals(str(reply, "resultCode", ""))) {
            return reply;
        }
        if (other == null) {
            return fail("3003", "not registered");
        }
        JsonObject physiology = other.getAsJsonObject("physiology");
        JsonObject data = new JsonObject();
        data.addProperty("userid", userId(other));
        data.addProperty("sex", str(other, "sex", "0"));
        data.addProperty("height", str(physiology, "height", ""));
        data.addProperty("weight", str(physiology, "weight", ""));
        data.addProperty("age", String.valueOf(yearsSince(str(other, "birthday", ""))));
        return ok(data);
    }

    /** Whole years since a birthday written yyyy-M-d, 0 when there is none. */
    private static int yearsSince(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthday));
        } catch (java.text.ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) - birth.get(Calendar.YEAR) - (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
    }

    /**
     * aerobicSave (SportHeartRateReq) answers a SportResult: the average and highest of the heart rates sent, and VO2max
     * (ml/kg/min) by the Rockport one-mile walk test (Kline et al. 1987; the walk's time scaled to a mile, the heart
     * rate at its end) for a walk, else by Cooper's 12-minute run test (distance scaled to 12 minutes); the evaluation
     * 1 (低) to 5 (很高) is the VO2max band of the usual adult fitness tables (women 6 ml/kg/min below men); the step
     * frequency (steps a minute, the distance over the stride length sent in cm) and speed (metres a minute).
     */
    private JsonObject aerobic(JsonObject req, JsonObject user) {
        save(userId(user), "aerobic", req.deepCopy());
        JsonObject who = users.containsKey(str(req, "userid", "")) ? users.get(str(req, "userid", "")) : user;
        int sum = 0;
        int max = 0;
        JsonArray rates = req.has("userPrescriptionAerobicTestHeartRateInfos") ? req.getAsJsonArray("userPrescriptionAerobicTestHeartRateInfos") : new JsonArray();
        for (JsonElement e : rates) {
            int rate = num(e.getAsJsonObject(), "actualHeartRate");
            sum += rate;
            max = Math.max(max, rate);
        }
        double distance = Math.max(1, num(req, "distance"));
        double seconds = Math.max(1, num(req, "movementTime"));
        int endRate = num(req, "heartRate") > 0 ? num(req, "heartRate") : max;
        boolean male = num(who, "sex") == 1;
        double vo2max;
        if (str(req, "testcontentstr", "").contains("走")) {
            double pounds = decimalOf(str(who.getAsJsonObject("physiology"), "weight", "0")) * 2.2046;
            double minutesPerMile = seconds / 60 * 1609.34 / distance;
            vo2max = 132.853 - 0.0769 * pounds - 0.3877 * yearsSince(str(who, "birthday", "")) + 6.315 * (male ? 1 : 0)
                    - 3.2649 * minutesPerMile - 0.1565 * endRate;
        } else {
            vo2max = (distance * 720 / seconds - 504.9) / 44.73;
        }
        vo2max = Math.max(0, Math.round(vo2max * 10) / 10.0);
        JsonObject result = new JsonObject();
        result.addProperty("movementTime", (int) seconds);
        result.addProperty("distance", distance);
        result.addProperty("avgActualHeartRate", rates.size() == 0 ? 0 : Math.round((float) sum / rates.size()));
        result.addProperty("maxActualHeartRate", max);
        result.addProperty("vomax", vo2max);
        result.addProperty("targetStepFrequency", Math.round(distance * 100 / Math.max(1, num(req, "strideLength")) * 600 / seconds) / 10.0);
        result.addProperty("targetSpeed", Math.round(distance * 600 / seconds) / 10.0);
        result.addProperty("evaluation", 1 + band(vo2max + (male ? 0 : 6), 32, 38, 44, 50));
        return ok(result);
    }

    private JsonObject register(JsonObject req) {
        String phone = str(req, "phone", str(req, "loginid", ""));
        if (userByPhone(phone) != null || userByLoginid(str(req, "loginid", phone)) != null) {
            return fail("3001", "already registered");
        }
        if (!Boolean.TRUE.equals(verified.get(phone))) {
            return fail("3006", "phone not verified");
        }
        codes.remove(phone);
        JsonObject user = newUser(phone);
        merge(user, req);
        return ok(withToken(user));
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(nextId++);
        user.addProperty("id", Integer.parseInt(id));
        user.addProperty("loginid", phone);
        user.addProperty("phone", phone);
        user.addProperty("name", "");
        user.addProperty("nickname", "");
        user.addProperty("avatar", "");
        user.add("roleids", new JsonArray());
        user.add("physiology", new JsonObject());
        users.put(id, user);
        // Operator messages from the data file arrive in every new account, unread.
        if (content.has("messages")) {
            for (JsonElement m : content.getAsJsonArray("messages")) {
                JsonObject copy = m.getAsJsonObject().deepCopy();
                copy.addProperty("state", 0);
                store(id, "message").add(copy);
            }
        }
        return user;
    }

    private JsonObject login(JsonObject req) {
        JsonObject user = userByLoginid(str(req, "loginid", ""));
        if (user == null) {
            return fail("3003", "not registered");
        }
        if (!str(user, "pwd", "").equals(str(req, "pwd", ""))) {
            return fail("3004", "password wrong");
        }
        return ok(withToken(user));
    }

    private JsonObject codeLogin(JsonObject req) {
        String phone = str(req, "phone", "");
        String error = checkCode(phone, str(req, "verifyCode", ""));
        if (error != null) {
            return fail(error, "verify code wrong");
        }
        codes.remove(phone);
        JsonObject user = userByPhone(phone);
        return ok(withToken(user != null ? user : newUser(phone)));
    }

    private JsonObject qrLogin(JsonObject req) {
        String uid = swept.remove(str(req, "devicenumber", str(req, "code", str(req, "qrcode", ""))));
        if (uid == null) {
            return fail("3007", "code not swept yet");
        }
        return ok(withToken(users.get(uid)));
    }

    private JsonObject resetPassword(JsonObject req, JsonObject user) {
        String code = str(req, "verifyCode", "");
        String phone = user != null ? str(user, "phone", "") : str(req, "phone", null);
        if (phone == null) {
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getValue().equals(code)) {
                    phone = e.getKey();
                }
            }
        }
        String error = phone == null ? "3005" : checkCode(phone, code);
        if (error != null) {
            return fail(error, "verify code wrong");
        }
        JsonObject target = userByPhone(phone);
        if (target == null) {
            return fail("3003", "not registered");
        }
        codes.remove(phone);
        target.addProperty("pwd", str(req, "pwd", ""));
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject changePhone(JsonObject req, JsonObject user) {
        String phone = str(req, "phone", "");
        String error = checkCode(phone, str(req, "verifyCode", ""));
        if (error != null) {
            return fail(error, "verify code wrong");
        }
        if (userByPhone(phone) != null) {
            return fail("3001", "phone already registered");
        }
        codes.remove(phone);
        user.addProperty("phone", phone);
        user.addProperty("loginid", phone);
        return ok(JsonNull.INSTANCE);
    }

    /** Reads (GET) or updates (POST) the profile; before login the user is named by id or loginid. */
    private JsonObject profile(String path, JsonObject req, JsonObject user, HttpExchange ex) {
        if (user == null) {
            user = req.has("id") ? users.get(str(req, "id", "")) : userByLoginid(str(req, "loginid", ""));
            if (user == null) {
                return fail("3003", "not registered");
            }
        }
        if ("POST".equals(ex.getRequestMethod())) {
            if (req.has("bodyCompositionInfos")) {
                merge(user.getAsJsonObject("physiology"), req.remove("bodyCompositionInfos").getAsJsonObject());
            }
            // The person screen sends height and weight flat and its interests as "prefers"; it reads "prefer".
            for (String key : new String[]{"height", "weight"}) {
                if (req.has(key)) {
                    user.getAsJsonObject("physiology").add(key, req.remove(key));
                }
            }
            if (req.has("prefers")) {
                user.add("prefer", req.get("prefers"));
            }
            req.remove("id");
            merge(user, req);
        }
        JsonObject view = user.deepCopy();
        view.remove("pwd");
        JsonObject physiology = user.getAsJsonObject("physiology");
        for (String key : new String[]{"height", "weight"}) {
            if (physiology.has(key)) {
                view.add(key, physiology.get(key));
            }
        }
        if (path.endsWith("/prefers") && content.has("prefers")) {
            view.add("prefers", content.get("prefers"));
        }
        return ok(view);
    }

    private JsonObject physiology(JsonObject req, JsonObject user) {
        merge(user.getAsJsonObject("physiology"), req);
        return ok(user.getAsJsonObject("physiology"));
    }

    private JsonObject upload(String what, byte[] raw, JsonObject user) {
        String name = "/upload/" + what + "-" + (nextId++);
        uploads.put(name, raw);
        String url = name;
        if ("avatar".equals(what)) {
            // Picasso loads the avatar as it is: an absolute address.
            user.addProperty("avatar", getBaseUrl() + url);
            return ok(new JsonPrimitive(getBaseUrl() + url));
        }
        JsonObject image = new JsonObject();
        image.addProperty("id", nextId++);
        image.addProperty("url", url);
        image.addProperty("imageUrl", url);
        return ok(image);
    }

    private JsonObject withToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String old = userToken.put(userId(user), token);
        tokens.put(token, userId(user));
        JsonObject view = user.deepCopy();
        view.remove("pwd");
        view.addProperty("token", token);
        LOG.info("token for user " + userId(user) + (old != null ? " (older token kicked out)" : ""));
        return view;
    }

    /** The token in TOKENID, AES/ECB encrypted (hex) with the first 8 characters of UNIQ. */
    private String tokenOf(HttpExchange ex) {
        String tokenId = ex.getRequestHeaders().getFirst("TOKENID");
        String uniq = ex.getRequestHeaders().getFirst("UNIQ");
        if (tokenId == null || uniq == null || uniq.length() < 8) {
            return null;
        }
        try {
            String key = uniq.substring(0, 8) + KEY_PAD.substring(0, 8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = new byte[tokenId.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(tokenId.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Test helper: the TOKENID header the app sends for a token and UNIQ. */
    public static String encryptToken(String token, String uniq) throws Exception {
        String key = uniq.substring(0, 8) + KEY_PAD.substring(0, 8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(token.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- physiological records

    /** The user whose records are read: a friend or patient named by id in the body, else oneself. */
    private String target(JsonObject req, String uid) {
        for (String key : new String[]{"friendUserid", "userid", "id"}) {
            if (req.has(key)) {
                String other = str(req, key, "");
                if (users.containsKey(other)) {
                    return other;
                }
                JsonObject rel = relationOf(other, uid);
                if (rel != null) {
                    return otherSide(rel, uid);
                }
            }
        }
        return uid;
    }

    /** Group name (e.g. oto_blood_pressure) of a record field, from the data file's physiologyGroups. */
    private String groupOf(JsonObject record) {
        if (record.has("name")) {
            return str(record, "name", "");
        }
        String field = str(record, "field", "");
        JsonObject groups = content.getAsJsonObject("physiologyGroups");
        for (Map.Entry<String, JsonElement> e : groups.entrySet()) {
            for (JsonElement f : e.getValue().getAsJsonArray()) {
                if (f.getAsString().equalsIgnoreCase(field)) {
                    return e.getKey();
                }
            }
        }
        return field;
    }

    /** Saves {"records":[{field,title,value}...]} as one entry per group with its create time. */
    private JsonObject savePhysiological(JsonObject req, String uid) {
        Map<String, JsonArray> byGroup = new LinkedHashMap<String, JsonArray>();
        for (JsonElement e : req.has("records") ? req.getAsJsonArray("records") : new JsonArray()) {
            JsonObject record = e.getAsJsonObject();
            String group = groupOf(record);
            if (!byGroup.containsKey(group)) {
                byGroup.put(group, new JsonArray());
            }
            byGroup.get(group).add(record);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map.Entry<String, JsonArray> e : byGroup.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("name", e.getKey());
            info.addProperty("createtime", now);
            info.addProperty("userid", Integer.parseInt(uid));
            info.add("records", e.getValue());
            save(uid, "physio", info);
        }
        return ok(graded(uid, byGroup.keySet()));
    }

    /** HistoryDataReq {field, startDate, endDate}: one BioHistory row per non-zero value of the field's keys (data file's bioFields), newest first. */
    private List<JsonObject> bioHistory(JsonObject req, String uid) {
        JsonElement keys = content.getAsJsonObject("bioFields").get(str(req, "field", ""));
        String from = str(req, "startDate", "");
        String to = str(req, "endDate", "");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject day : reversed(store(uid, "bio"))) {
            String time = str(day, "createtime", "");
            if (keys == null || time.compareTo(from) < 0 || (!to.isEmpty() && time.substring(0, 10).compareTo(to) > 0)) {
                continue;
            }
            for (JsonElement key : keys.getAsJsonArray()) {
                double value = day.has(key.getAsString()) ? day.get(key.getAsString()).getAsDouble() : 0;
                if (value != 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", num(day, "id"));
                    row.addProperty("userid", Integer.parseInt(uid));
                    row.addProperty("field", key.getAsString());
                    row.addProperty("numericalValue", value);
                    row.addProperty("createtime", time);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Readings of a group, newest first: those saved as readings and those of the daily records. */
    private JsonArray physByName(String uid, String name, String from, String to) {
        List<JsonObject> all = new ArrayList<JsonObject>(store(uid, "physio"));
        all.addAll(bioReadings(uid));
        // by time, and in the order saved within one second
        Collections.sort(all, (a, b) -> str(a, "createtime", "").equals(str(b, "createtime", ""))
                ? num(a, "id") - num(b, "id") : str(a, "createtime", "").compareTo(str(b, "createtime", "")));
        JsonArray list = new JsonArray();
        for (JsonObject info : reversed(all)) {
            String time = str(info, "createtime", "");
            if ((name == null || name.equalsIgnoreCase(str(info, "name", "")))
                    && (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) < 0)) {
                list.add(info);
            }
        }
        return list;
    }

    /** The daily records (BIO_SAVE) as readings in the names the health bank and TV reports read: blood pressure, fasting
     * (morning or before breakfast) and mean after-meal sugar, heart rate and weight. */
    private List<JsonObject> bioReadings(String uid) {
        String[][] readings = {
                {"oto_blood_pressure", "血压", "high_blood_pressure", "highBloodPressure", "low_blood_pressure", "lowBloodPressure"},
                {"oto_gi", "血糖", "gi", "giAtMorning,giBeforeBreakfast", "threemeals_gi_avg", "giAfterBreakfast,giAfterLunch,giAfterDinner"},
                {"oto_heart_rate", "心率", "heart_rate", "heartRate"},
                {"oto_bmi", "体重", "weight", "weight"}};
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject day : store(uid, "bio")) {
            for (String[] reading : readings) {
                JsonArray records = new JsonArray();
                for (int i = 2; i < reading.length; i += 2) {
                    double sum = 0;
                    int n = 0;
                    for (String key : reading[i + 1].split(",")) {
                        double value = day.has(key) ? day.get(key).getAsDouble() : 0;
                        sum += value;
                        n += value != 0 ? 1 : 0;
                    }
                    if (n > 0) {
                        JsonObject record = new JsonObject();
                        record.addProperty("field", reading[i]);
                        record.addProperty("title", reading[1]);
                        // fasting: the first sugar taken before eating; after meals: their mean
                        record.addProperty("value", reading[i].equals("gi") ? firstOf(day, reading[i + 1]) : sum / n);
                        records.add(record);
                    }
                }
                if (records.size() > 0) {
                    JsonObject info = new JsonObject();
                    info.addProperty("name", reading[0]);
                    info.addProperty("createtime", str(day, "createtime", ""));
                    info.addProperty("id", num(day, "id"));
                    info.addProperty("userid", Integer.parseInt(uid));
                    info.add("records", records);
                    list.add(info);
                }
            }
        }
        return list;
    }

    private static double firstOf(JsonObject day, String keys) {
        for (String key : keys.split(",")) {
            if (day.has(key) && day.get(key).getAsDouble() != 0) {
                return day.get(key).getAsDouble();
            }
        }
        return 0;
    }

    private JsonArray physAll(String uid) {
        JsonArray all = new JsonArray();
        for (String name : content.getAsJsonObject("physiologyGroups").keySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("name", name);
            group.add("indexInfos", physByName(uid, name, null, null));
            all.add(group);
        }
        return all;
    }

    /** Latest value of each field: {name: the field, index: its value}. */
    private JsonArray indexRecords(String uid) {
        Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
        for (JsonObject info : store(uid, "physio")) {
            for (JsonElement e : info.getAsJsonArray("records")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject index = new JsonObject();
                index.addProperty("name", str(r, "field", ""));
                index.addProperty("index", r.has("value") ? r.get("value").getAsDouble() : 0);
                latest.put(str(r, "field", ""), index);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject index : latest.values()) {
            list.add(index);
        }
        return list;
    }

    /**
     * PhysiologicalIndexRecordInfo of each group's latest reading, graded by the usual published ranges: blood pressure
     * by the categories of the TV summary (Chinese hypertension guideline), fasting and after-meal blood sugar (WHO),
     * resting heart rate (60-100), triglyceride (Chinese lipid guideline) and BMI (Chinese adult cut-offs 18.5/24/28).
     * name is the group, classes the grade (优秀 to 很差), index a score out of 100 for the radar (-1: no reading),
     * warningLevel 0 (fine) to 4 and warningMsg the category.
     */
    private JsonArray graded(String uid, Iterable<String> groups) {
        String[] grades = {"优秀", "良好", "一般", "较差", "很差"};
        JsonArray list = new JsonArray();
        for (String group : groups) {
            JsonArray infos = physByName(uid, group, null, null);
            Map<String, Double> v = new HashMap<String, Double>();
            String title = "";
            for (JsonElement e : infos.size() > 0 ? infos.get(0).getAsJsonObject().getAsJsonArray("records") : new JsonArray()) {
                v.put(str(e.getAsJsonObject(), "field", "").toLowerCase(), e.getAsJsonObject().get("value").getAsDouble());
                title = title.isEmpty() ? str(e.getAsJsonObject(), "title", "") : title;
            }
            int level = -1;
            String msg = "";
            if (group.equals("oto_blood_pressure") && (v.containsKey("high_blood_pressure") || v.containsKey("low_blood_pressure"))) {
                level = Math.max(band(reading(v, "high_blood_pressure"), 120, 140, 160, 180), band(reading(v, "low_blood_pressure"), 80, 90, 100, 110));
                msg = new String[]{"正常血压", "正常高值", "一级高血压(轻度)", "二级高血压(中度)", "三级高血压(重度)"}[level];
            } else if (group.equals("oto_gi") && !v.isEmpty()) {
                double fasting = reading(v, "gi") + reading(v, "gi_before_meal");
                double after = reading(v, "gi_after_meal") + reading(v, "threemeals_gi_avg");
                int[] levels = {3, 0, 2, 4};
                int f = fasting > 0 ? band(fasting, 3.9, 6.1, 7.0) : 1;
                int a = after > 0 ? band(after, 3.9, 7.8, 11.1) : 1;
                level = Math.max(levels[f], levels[a]);
                msg = levels[f] >= levels[a] ? new String[]{"低血糖", "正常血糖", "空腹血糖受损", "糖尿病"}[f]
                        : new String[]{"低血糖", "正常血糖", "糖耐量受损", "糖尿病"}[a];
            } else if (group.equals("oto_heart_rate") && !v.isEmpty()) {
                int b = band(reading(v, "heart_rate") + reading(v, "morning_pulse"), 60, 101);
                level = new int[]{2, 0, 3}[b];
                msg = new String[]{"心动过缓", "正常心率", "心动过速"}[b];
            } else if (group.equals("oto_tg") && !v.isEmpty()) {
                int b = band(reading(v, "triglyceride"), 1.7, 2.3);
                level = new int[]{0, 2, 4}[b];
                msg = new String[]{"甘油三酯正常", "甘油三酯边缘升高", "甘油三酯升高"}[b];
            } else if (group.equals("oto_bmi") && !v.isEmpty()) {
                double height = v.containsKey("height") ? v.get("height") : decimalOf(str(users.get(uid).getAsJsonObject("physiology"), "height", "0"));
                double bmi = v.containsKey("bmi") ? v.get("bmi") : height > 0 ? reading(v, "weight") / (height * height / 10000) : 0;
                int b = bmi > 0 ? band(bmi, 18.5, 24, 28) : -1;
                level = b < 0 ? -1 : new int[]{2, 0, 2, 4}[b];
                msg = b < 0 ? "" : new String[]{"偏瘦", "正常", "超重", "肥胖"}[b];
            }
            JsonObject index = new JsonObject();
            index.addProperty("name", group);
            index.addProperty("title", title);
            index.addProperty("classes", level < 0 ? "无" : grades[level]);
            index.addProperty("index", level < 0 ? -1 : 100 - 20 * level);
            index.addProperty("warningLevel", String.valueOf(Math.max(0, level)));
            index.addProperty("warningMsg", msg);
            list.add(index);
        }
        return list;
    }

    /** How many of the ascending limits the value reaches. */
    private static int band(double value, double... limits) {
        int i = 0;
        while (i < limits.length && value >= limits[i]) {
            i++;
        }
        return i;
    }

    private static double reading(Map<String, Double> values, String field) {
        return values.containsKey(field) ? values.get(field) : 0;
    }

    private static double decimalOf(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** TongJiReq {name, dateCategory week|month, searchdate}: the readings of the week ending on the date or of the month. */
    private JsonObject physStatistics(JsonObject req, String uid) {
        String name = str(req, "name", null);
        String date = str(req, "searchdate", "");
        String from = null;
        String to = null;
        try {
            if (date.length() == 7) {
                from = date;
                to = date + "~";
            } else if (date.length() >= 10) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                c.setTime(day.parse(date.substring(0, 10)));
                c.add(Calendar.DAY_OF_MONTH, 1);
                to = day.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, -7);
                from = day.format(c.getTime());
            }
        } catch (java.text.ParseException e) {
            return fail("3000", "searchdate wrong");
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        // newest first: the charts show the first as the latest and draw from the last
        group.add("indexInfos", physByName(target(req, uid), name, from, to));
        JsonArray list = new JsonArray();
        list.add(group);
        return ok(list);
    }

    private JsonObject health(String uid) {
        JsonObject health = content.has("health") ? content.getAsJsonObject("health").deepCopy() : new JsonObject();
        health.addProperty("id", Integer.parseInt(uid));
        health.addProperty("loginid", str(users.get(uid), "loginid", ""));
        health.addProperty("monthnum", practices(uid, "month", 0));
        health.addProperty("prevMonthnum", practices(uid, "month", 1));
        health.addProperty("weeknum", practices(uid, "week", 0));
        health.addProperty("prevWeeknum", practices(uid, "week", 1));
        health.addProperty("quarternum", practices(uid, "quarter", 0));
        return health;
    }

    /** HomeDetailInfo: the data file's prescription fields, the user's practice counts, the level (one of twelve, a level per ten practices) with the progress to the next, and the latest readings. */
    private JsonObject home(String uid) {
        JsonObject home = content.getAsJsonObject("indexPageData").deepCopy();
        int all = store(uid, "practice").size();
        int grade = Math.min(12, 1 + all / 10);
        home.addProperty("practiceCountWeek", practices(uid, "week", 0));
        home.addProperty("practiceCountAll", all);
        home.addProperty("userGrade", String.valueOf(grade));
        home.addProperty("userGradeProgress", grade == 12 ? 100 : all % 10 * 10);
        // my health: each reading's latest value, and its arrow against the one before (0 same, 1 up, 2 down)
        String[][] readings = {{"oto_gi", "gi", "gi"}, {"oto_gi", "threemeals_gi_avg", "threemealsGiAvg"},
                {"oto_heart_rate", "heart_rate", "heartRate"}, {"oto_blood_pressure", "high_blood_pressure", "highBloodPressure"},
                {"oto_blood_pressure", "low_blood_pressure", "lowBloodPressure"}};
        for (String[] reading : readings) {
            List<Double> values = values(uid, reading[0], reading[1]);
            double latest = values.isEmpty() ? 0 : values.get(0);
            double before = values.size() < 2 ? latest : values.get(1);
            home.addProperty(reading[2], latest);
            home.addProperty(reading[2] + "Arrow", latest > before ? 1 : latest < before ? 2 : 0);
        }
        return home;
    }

    /** The values of a field in a group's readings, newest first. */
    private List<Double> values(String uid, String group, String field) {
        List<Double> values = new ArrayList<Double>();
        for (JsonElement info : physByName(uid, group, null, null)) {
            for (JsonElement e : info.getAsJsonObject().getAsJsonArray("records")) {
                if (field.equalsIgnoreCase(str(e.getAsJsonObject(), "field", ""))) {
                    values.add(e.getAsJsonObject().get("value").getAsDouble());
                }
            }
        }
        return values;
    }

    /** Practices saved in the week (from Monday), month or quarter that is the given number of periods back. */
    private int practices(String uid, String period, int back) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int field = "week".equals(period) ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
        int size = "week".equals(period) ? 7 : "quarter".equals(period) ? 3 : 1;
        if ("week".equals(period)) {
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -(c.get(Calendar.MONTH) % size));
        }
        c.add(field, -back * size);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String from = format.format(c.getTime());
        c.add(field, size);
        String to = format.format(c.getTime());
        int n = 0;
        for (JsonObject p : store(uid, "practice")) {
            String time = str(p, "createtime", "");
            n += time.compareTo(from) >= 0 && time.compareTo(to) < 0 ? 1 : 0;
        }
        return n;
    }

    /** LiveHistory of the questionnaire whose id is the field: its questions as answered in each save, newest first. */
    private JsonObject liveHistory(JsonObject req, String uid) {
        JsonObject questionnaire = new JsonObject();
        for (JsonElement q : content.getAsJsonArray("liveQuestionnaire")) {
            questionnaire = str(req, "field", "").equals(str(q.getAsJsonObject(), "id", null)) ? q.getAsJsonObject() : questionnaire;
        }
        List<JsonObject> answers = new ArrayList<JsonObject>();
        for (JsonObject saved : reversed(store(uid, "live"))) {
            for (JsonElement problem : questionnaire.has("questionnaireProblemList") ? questionnaire.getAsJsonArray("questionnaireProblemList") : new JsonArray()) {
                JsonArray chosen = new JsonArray();
                for (JsonElement option : problem.getAsJsonObject().getAsJsonArray("questionsOptionsInfos")) {
                    for (JsonElement choice : saved.getAsJsonArray("items")) {
                        if (str(choice.getAsJsonObject(), "optionsid", "").equals(str(option.getAsJsonObject(), "id", null))) {
                            chosen.add(option);
                        }
                    }
                }
                if (chosen.size() > 0) {
                    JsonObject answer = new JsonObject();
                    answer.add("questionsid", problem.getAsJsonObject().get("questionsid"));
                    answer.add("questionstr", problem.getAsJsonObject().get("questionstr"));
                    answer.addProperty("answerDate", str(saved, "createtime", ""));
                    answer.add("questionsOptionsInfos", chosen);
                    answers.add(answer);
                }
            }
        }
        JsonObject reply = page(answers, req);
        JsonObject history = questionnaire.deepCopy();
        history.add("questionnaireProblemList", reply.get("data"));
        reply.add("data", history);
        return reply;
    }

    // ---------------------------------------------------------------- practice log

    private String month(JsonObject req) {
        String m = str(req, "practiceDate", str(req, "month", str(req, "searchdate", str(req, "date", ""))));
        return m.length() >= 7 ? m.substring(0, 7) : new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /** StatisticsMovementLogOfMonth list: each month with practices, oldest first, and its practice count. */
    private JsonObject monthStatistics(String uid) {
        Map<String, Integer> months = new java.util.TreeMap<String, Integer>();
        for (JsonObject p : store(uid, "practice")) {
            String month = str(p, "createtime", "").substring(0, 7);
            months.put(month, months.containsKey(month) ? months.get(month) + 1 : 1);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> m : months.entrySet()) {
            JsonObject stat = new JsonObject();
            stat.addProperty("practiceDate", m.getKey());
            stat.addProperty("practicetimes", m.getValue());
            list.add(stat);
        }
        return ok(list);
    }

    /** The evaluation saved last for a practice start: each belongs to the latest start of its schedule before it. */
    private JsonObject evaluationOf(String uid, JsonObject start) {
        JsonObject saved = null;
        for (JsonObject e : store(uid, "evaluation")) {
            JsonObject of = null;
            for (JsonObject p : store(uid, "practice")) {
                of = num(p, "id") < num(e, "id") && num(p, "scheduleid") == num(e, "scheduleid") ? p : of;
            }
            saved = of == start ? e : saved;
        }
        return saved;
    }

    /** SearchMovementLogOfMonth list: the month's practices as {id, title, syntime}. */
    private JsonObject monthDays(JsonObject req, String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject p : store(uid, "practice")) {
            if (str(p, "createtime", "").startsWith(month(req))) {
                JsonObject log = new JsonObject();
                log.add("id", p.get("id"));
                log.addProperty("title", practiceTitle(p));
                log.addProperty("syntime", str(p, "createtime", ""));
                list.add(log);
            }
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- lectures

    /** LectureCriteria {lectureid, column}: counts a like, share or view, toggles a favourite. */
    private JsonObject lectureOperate(JsonObject req, String uid) {
        String id = str(req, "lectureid", str(req, "id", ""));
        String column = str(req, "column", "viewcount");
        JsonObject lecture = null;
        for (JsonElement e : content.getAsJsonArray("lectures")) {
            if (id.equals(str(e.getAsJsonObject(), "id", null))) {
                lecture = e.getAsJsonObject();
            }
        }
        if (lecture == null) {
            return fail("4001", "lecture not found");
        }
        JsonObject collected = find(store(uid, "collect"), id);
        if ("collectcount".equals(column)) {
            if (collected != null) {
                store(uid, "collect").remove(collected);
            } else {
                JsonObject copy = lecture.deepCopy();
                copy.addProperty("createtime", now());
                store(uid, "collect").add(copy);
            }
        } else {
            lecture.addProperty(column, (lecture.has(column) ? lecture.get(column).getAsInt() : 0) + 1);
            String done = "likescount".equals(column) ? "like" : "sharecount".equals(column) ? "share" : null;
            if (done != null && find(store(uid, done), id) == null) {
                JsonObject mark = new JsonObject();
                mark.addProperty("id", id);
                store(uid, done).add(mark);
            }
            if ("viewcount".equals(column)) {
                save(uid, "history", lecture.deepCopy());
            }
        }
        JsonObject counts = new JsonObject();
        for (String key : new String[]{"viewcount", "likescount", "sharecount"}) {
            counts.addProperty(key, lecture.has(key) ? lecture.get(key).getAsString() : "0");
        }
        counts.addProperty("collected", find(store(uid, "collect"), id) != null ? "1" : "0");
        // what the detail screens read: the column operated on, and whether a favourite was added or removed
        counts.addProperty("operator", column);
        counts.addProperty("addCollect", "collectcount".equals(column) && collected == null ? "1" : "0");
        counts.addProperty("delCollect", "collectcount".equals(column) && collected != null ? "1" : "0");
        return ok(counts);
    }

    // ---------------------------------------------------------------- friends and patients

    private JsonObject friendSearch(JsonObject req, String uid) {
        JsonObject other = userByPhone(str(req, "phone", ""));
        if (other == null) {
            return fail("3003", "not registered");
        }
        String oid = userId(other);
        if (oid.equals(uid)) {
            return fail("3505", "that is you");
        }
        for (JsonObject r : relations) {
            boolean mine = uid.equals(str(r, "userid", "")) && oid.equals(str(r, "friendUserid", ""));
            boolean theirs = oid.equals(str(r, "userid", "")) && uid.equals(str(r, "friendUserid", ""));
            if ((mine || theirs) && num(r, "state") == 1) {
                return fail("3502", "already friends");
            }
            if (theirs && num(r, "state") == 0) {
                return fail("3503", "they are waiting for you");
            }
            if (mine && num(r, "state") == 0) {
                return fail("3504", "invitation sent");
            }
        }
        return ok(detail(other, null, uid));
    }

    private JsonObject friendAdd(String kind, JsonObject req, String uid) {
        String other = str(req, "friendUserid", str(req, "userid", ""));
        if ("patient".equals(kind) && req.has("doctorid") && !uid.equals(str(req, "doctorid", ""))) {
            other = str(req, "doctorid", "");
        }
        if (!users.containsKey(other)) {
            return fail("3003", "not registered");
        }
        JsonObject rel = new JsonObject();
        rel.addProperty("id", nextId++);
        rel.addProperty("kind", kind);
        rel.addProperty("userid", uid);
        rel.addProperty("friendUserid", other);
        rel.addProperty("addMsg", str(req, "addMsg", ""));
        rel.addProperty("rename", str(req, "friendRename", ""));
        // a patient is bound by scanning the code the patient shows: no application to accept
        rel.addProperty("state", "patient".equals(kind) ? 1 : 0);
        rel.addProperty("read", 0);
        rel.addProperty("addTime", now());
        relations.add(rel);
        return ok(JsonNull.INSTANCE);
    }

    /** "mine": applications I sent or got (isAddMe tells); "me": sent to me; "unread": sent to me and unseen (marked seen). */
    private JsonObject friendRecords(String which, JsonObject req, String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = relations.size() - 1; i >= 0; i--) {
            JsonObject r = relations.get(i);
            boolean mine = uid.equals(str(r, "userid", ""));
            boolean toMe = uid.equals(str(r, "friendUserid", ""));
            if ("mine".equals(which) ? !mine && !toMe : !toMe || ("unread".equals(which) && num(r, "read") == 1)) {
                continue;
            }
            if (toMe) {
                r.addProperty("read", 1);
            }
            JsonObject other = users.get(mine ? str(r, "friendUserid", "") : str(r, "userid", ""));
            JsonObject info = detail(other, null, uid);
            info.addProperty("id", num(r, "id"));
            info.addProperty("friendUserid", userId(other));
            info.addProperty("addMsg", str(r, "addMsg", ""));
            info.addProperty("state", num(r, "state"));
            info.addProperty("dealMsg", str(r, "dealMsg", ""));
            info.addProperty("addTime", str(r, "addTime", ""));
            info.addProperty("isAddMe", toMe ? 1 : 0);
            list.add(info);
        }
        return page(list, req);
    }

    private JsonObject friendDeal(JsonObject req, String uid) {
        for (JsonObject r : relations) {
            if (str(req, "id", "").equals(str(r, "id", "")) && uid.equals(str(r, "friendUserid", ""))) {
                r.addProperty("state", num(req, "state"));
                r.addProperty("dealMsg", str(req, "dealMsg", ""));
                return ok(JsonNull.INSTANCE);
            }
        }
        return fail("3501", "application not found");
    }

    private JsonObject friendRename(JsonObject req, String uid) {
        JsonObject rel = relationOf(str(req, "id", ""), uid);
        if (rel == null) {
            return fail("3501", "relation not found");
        }
        String name = str(req, "friendRename", str(req, "patientRename", ""));
        rel.addProperty(uid.equals(str(rel, "userid", "")) ? "rename" : "renameBack", name);
        return ok(JsonNull.INSTANCE);
    }

    private List<JsonObject> friends(String kind, String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : relations) {
            if (kind.equals(str(r, "kind", "")) && num(r, "state") == 1
                    && (uid.equals(str(r, "userid", "")) || uid.equals(str(r, "friendUserid", "")))) {
                list.add(detail(users.get(otherSide(r, uid)), r, uid));
            }
        }
        return list;
    }

    /** FriendDetailInfo of another user; id is the relation id when there is one, else the user id. */
    private JsonObject detail(JsonObject other, JsonObject rel, String uid) {
        JsonObject info = new JsonObject();
        String oid = userId(other);
        info.addProperty("id", rel != null ? num(rel, "id") : Integer.parseInt(oid));
        info.addProperty("relationTableId", rel != null ? num(rel, "id") : 0);
        info.addProperty("name", str(other, "name", ""));
        String rename = rel == null ? "" : str(rel, uid.equals(str(rel, "userid", "")) ? "rename" : "renameBack", "");
        info.addProperty("friendRename", rename);
        info.addProperty("phone", str(other, "phone", ""));
        info.addProperty("avatar", str(other, "avatar", ""));
        info.addProperty("sex", other.has("sex") ? other.get("sex").getAsInt() : -1);
        info.addProperty("age", age(str(other, "birthday", "")));
        for (JsonElement e : indexRecords(oid)) {
            JsonObject index = e.getAsJsonObject();
            String field = str(index, "name", "");
            if ("high_blood_pressure".equals(field)) {
                info.addProperty("highBloodPressure", index.get("index").getAsInt());
            } else if ("low_blood_pressure".equals(field)) {
                info.addProperty("lowBloodPressure", index.get("index").getAsInt());
            }
        }
        // sugar (readings and daily records): the latest, the latest mean after meals, and how much the latest fell
        // from the one before as a proportion of it; -1 for none
        List<Double> gi = values(oid, "oto_gi", "gi");
        List<Double> afterMeals = values(oid, "oto_gi", "threemeals_gi_avg");
        info.addProperty("gi", gi.isEmpty() ? -1 : gi.get(0));
        info.addProperty("threemealsGiAvg", afterMeals.isEmpty() ? -1 : afterMeals.get(0));
        info.addProperty("giDecreasedProportion", gi.size() < 2 ? -1 : Math.round((gi.get(1) - gi.get(0)) / gi.get(1) * 100) / 100.0);
        return info;
    }

    private JsonObject relationOf(String id, String uid) {
        for (JsonObject r : relations) {
            if (id.equals(str(r, "id", "")) && (uid.equals(str(r, "userid", "")) || uid.equals(str(r, "friendUserid", "")))) {
                return r;
            }
        }
        return null;
    }

    private String otherSide(JsonObject rel, String uid) {
        return uid.equals(str(rel, "userid", "")) ? str(rel, "friendUserid", "") : str(rel, "userid", "");
    }

    // ---------------------------------------------------------------- content and stores

    /** Sales price of a goods package's sales entry in the data file, 0 when unknown. */
    private double salesPrice(String salesid) {
        for (JsonElement combo : content.getAsJsonArray("goodsPackages")) {
            for (JsonElement sales : combo.getAsJsonObject().getAsJsonArray("commodityComboSalesInfos")) {
                if (salesid.equals(str(sales.getAsJsonObject(), "id", null))) {
                    return sales.getAsJsonObject().get("price").getAsDouble();
                }
            }
        }
        return 0;
    }

    /** Name of the data file's goods (or goods package) whose id is given; "" when unknown. */
    private String productName(String key, String id) {
        for (JsonElement e : content.getAsJsonArray(key)) {
            if (id.equals(str(e.getAsJsonObject(), "id", null))) {
                return str(e.getAsJsonObject(), "name", "");
            }
        }
        return "";
    }

    /** Title of a saved practice: its course's (ucourseid), else its prescription's (uprescriptionscheduleid), else its own. */
    private String practiceTitle(JsonObject practice) {
        for (JsonElement e : content.getAsJsonArray("courses")) {
            if (str(practice, "ucourseid", "").equals(str(e.getAsJsonObject(), "id", null))) {
                return str(e.getAsJsonObject(), "title", "");
            }
        }
        for (JsonElement e : content.getAsJsonArray("prescriptions")) {
            if (num(practice, "uprescriptionscheduleid") != 0
                    && str(practice, "uprescriptionscheduleid", "").equals(str(e.getAsJsonObject(), "uprescriptionscheduleid", null))) {
                return str(e.getAsJsonObject(), "title", "");
            }
        }
        return str(practice, "title", "");
    }

    /** Full years since a birthday (yyyy-M-d); "" when none is known. */
    private static String age(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthday.trim()));
            Calendar today = Calendar.getInstance();
            int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            return String.valueOf(today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? years - 1 : years);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** Content from the data file: a list is filtered by the request's plain fields and paged. */
    private JsonObject contentReply(String key, JsonObject req) {
        JsonElement value = content.has(key) ? content.get(key) : new JsonArray();
        if (!value.isJsonArray()) {
            return ok(value);
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : value.getAsJsonArray()) {
            items.add(e.getAsJsonObject());
        }
        return page(filter(items, req), req);
    }

    /** The item of a content list whose id is the request's first id that is set (0 is unset); null when none is. */
    private JsonElement contentItem(String key, JsonObject req) {
        JsonElement value = content.get(key);
        if (value == null || !value.isJsonArray()) {
            return value;
        }
        String id = null;
        for (String k : new String[]{"id", "ucourseid", "courseid", "lectureid", "uprescriptionid", "uprescriptionplanid"}) {
            if (id == null && req.has(k) && !"0".equals(str(req, k, "0"))) {
                id = str(req, k, null);
            }
        }
        for (JsonElement e : value.getAsJsonArray()) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id", null))) {
                return e;
            }
        }
        return null;
    }

    private List<JsonObject> filter(List<JsonObject> items, JsonObject req) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null;
                if (v != null && !v.isEmpty() && !"id".equals(e.getKey()) && item.has(e.getKey())
                        && item.get(e.getKey()).isJsonPrimitive() && !v.equals(item.get(e.getKey()).getAsString())) {
                    match = false;
                }
            }
            if (match) {
                result.add(item);
            }
        }
        return result;
    }

    private JsonObject save(String uid, String name, JsonObject item) {
        List<JsonObject> list = store(uid, name);
        JsonObject old = item.has("id") ? find(list, str(item, "id", "")) : null;
        if (old != null) {
            merge(old, item);
            return old;
        }
        item.addProperty("id", nextId++);
        item.addProperty("userid", Integer.parseInt(uid));
        if (!item.has("createtime")) {
            item.addProperty("createtime", now());
        }
        list.add(item);
        return item;
    }

    private List<JsonObject> store(String uid, String name) {
        String key = uid + "/" + name;
        if (!stores.containsKey(key)) {
            stores.put(key, new ArrayList<JsonObject>());
        }
        return stores.get(key);
    }

    private int countUnreadMessages(String uid) {
        int n = 0;
        for (JsonObject m : store(uid, "message")) {
            n += num(m, "state") == 0 ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- envelope and paging

    private JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "1");
        reply.addProperty("resultMsg", "success");
        reply.add("data", data);
        return reply;
    }

    private JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", msg);
        reply.add("data", JsonNull.INSTANCE);
        return reply;
    }

    /** Pages by pageInfo {currentPageno, eachPageRows} or the same keys at the top (first page, 20 rows by default). */
    private JsonObject page(List<JsonObject> items, JsonObject req) {
        JsonObject asked = req.has("pageInfo") && req.get("pageInfo").isJsonObject() ? req.getAsJsonObject("pageInfo") : req;
        int pageNo = Math.max(1, parseInt(str(asked, "currentPageno", str(asked, "pageNo", "1")), 1));
        int rows = Math.max(1, parseInt(str(asked, "eachPageRows", str(asked, "pageSize", "20")), 20));
        int total = (items.size() + rows - 1) / rows;
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * rows; i < Math.min(items.size(), pageNo * rows); i++) {
            data.add(items.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPageno", pageNo);
        pageInfo.addProperty("eachPageRows", rows);
        pageInfo.addProperty("totalPages", total);
        pageInfo.addProperty("totalRows", items.size());
        JsonObject reply = ok(data);
        reply.add("pageInfo", pageInfo);
        return reply;
    }

    // ---------------------------------------------------------------- plumbing

    private JsonObject parseRequest(HttpExchange ex, byte[] raw) {
        JsonObject req = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    req.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.isEmpty() || (type != null && type.startsWith("multipart/"))) {
            return req;
        }
        try {
            JsonElement parsed = new JsonParser().parse(body);
            if (parsed.isJsonObject()) {
                merge(req, parsed.getAsJsonObject());
            } else {
                req.add("items", parsed);
            }
        } catch (RuntimeException e) {
            req.addProperty("body", body);
        }
        return req;
    }

    private void serveMedia(HttpExchange ex, String path) throws IOException {
        File file = new File(media, path).getCanonicalFile();
        if (!file.getPath().startsWith(media.getCanonicalPath()) || !file.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        InputStream in = new FileInputStream(file);
        try {
            send(ex, 200, type, readAll(in));
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone.equals(str(u, "phone", null))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userByLoginid(String loginid) {
        for (JsonObject u : users.values()) {
            if (loginid.equals(str(u, "loginid", null)) || loginid.equals(str(u, "phone", null))) {
                return u;
            }
        }
        return null;
    }

    private static String userId(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject item : list) {
            if (id.equals(str(item, "id", null))) {
                return item;
            }
        }
        return null;
    }

    private static List<String> ids(JsonObject req) {
        List<String> ids = new ArrayList<String>();
        if (req.has("id")) {
            ids.add(str(req, "id", ""));
        }
        for (String key : new String[]{"ids", "items", "values"}) {
            if (req.has(key) && req.get(key).isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray(key)) {
                    ids.add(e.isJsonObject() ? str(e.getAsJsonObject(), "id", "") : e.getAsString());
                }
            } else if (req.has(key)) {
                Collections.addAll(ids, str(req, key, "").replaceAll("[()\\s]", "").split(","));
            }
        }
        return ids;
    }

    private static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<JsonObject>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item);
        }
        return array;
    }

    private static JsonElement last(List<JsonObject> list, JsonObject fallback) {
        return list.isEmpty() ? fallback : list.get(list.size() - 1);
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        return parseInt(str(o, key, "0"), 0);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
