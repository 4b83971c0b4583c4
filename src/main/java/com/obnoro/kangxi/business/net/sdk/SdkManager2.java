/*
 * Builds and interprets one kind of backend request at a time, chosen by the integer requestType,
 * on top of SdkBaseRequest. getUrl maps the type to an endpoint, getMethod picks POST for every
 * named type and GET otherwise, and getBody serializes the BodyProvider. parseResponse later
 * unwraps the "data" field of a successful reply. For the heart-rate trajectory type, it reshapes
 * the point arrays into a map of JSON strings. requestType and body are shared by these overrides,
 * so they must describe the same request from sending through parsing.
 */
package com.obnoro.kangxi.business.net.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request specialization whose URL, HTTP method and response shape all depend on requestType; the
 * base class decides when these overrides are called.
 */
public class SdkManager2 extends SdkBaseRequest {
    /**
     * TYPE_NONE equals the default int value of requestType, so an unset type lands in every
     * switch's default branch: getUrl gives null, getMethod gives GET and parseResponse gives
     * null.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_LOGIN = 1;
    private final int TYPE_ALL_PRESCRIPTIONS = 2;
    private final int TYPE_ALL_SCHEDULE = 3;
    private final int TYPE_OPEN_PRESCRIPTION = 4;
    private final int TYPE_ALL_SCHEME = 5;
    private final int TYPE_ACTION_DOWNLOAD = 6;
    private final int TYPE_PRACTICE = 7;
    private final int TYPE_EVALUATION = 8;
    /**
     * Shares the evaluation endpoint, POST method and plain "data" parsing with TYPE_EVALUATION,
     * so the two differ only in the stored code.
     */
    private final int TYPE_EVALUATION_ALT = 9;
    private final int TYPE_MOVEMENT_LOG_OF_MONTH_STATS = 10;
    private final int TYPE_SEARCH_MOVEMENT_LOG = 11;
    private final int TYPE_SEARCH_MOVEMENT_LOG_OF_MONTH = 12;
    private final int TYPE_SEARCH_MOVEMENT_LOG_BY_SCHEDULE_IDS = 13;
    private final int TYPE_MOVEMENT_LOG_DETAIL = 14;
    private final int TYPE_HEART_RATE_TRAJECTORY = 15;
    private final int TYPE_SEARCH_ACTION_AND_VOICE = 16;
    private final int TYPE_DOWNLOAD_ACTION_AND_VOICE = 17;
    private final int TYPE_DOWNLOAD_ALL_ACTION_AND_VOICE = 18;

    /**
     * Read by getUrl, getMethod and parseResponse; it must not change between sending a request
     * and parsing its reply, or the reply is decoded under the wrong type.
     */
    private int requestType;

    /**
     * Source of the request body; when null, getBody returns null.
     */
    private BodyProvider body;

    private Context context;

    public SdkManager2(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns null unless the result code is exactly the string "1". JSON errors in the outer
     * payload are logged and also yield null.
     */
    @Override
    protected Object parseResponse(NetResponse response) {
        Object ret = null;
        if ("1".equals(response.getResultCode())) {
            String data;
            try {
                // The raw data text must be a JSON object; anything else throws JSONException into
                // the outer catch.
                JSONObject json = new JSONObject(response.getData());

                Gson gson = new Gson();
                switch (requestType) {
                    case TYPE_LOGIN:
                    case TYPE_ALL_PRESCRIPTIONS:
                    case TYPE_ALL_SCHEDULE:
                    case TYPE_OPEN_PRESCRIPTION:
                    case TYPE_ALL_SCHEME:
                    case TYPE_ACTION_DOWNLOAD:
                    case TYPE_PRACTICE:
                    case TYPE_EVALUATION:
                    case TYPE_EVALUATION_ALT:
                    case TYPE_MOVEMENT_LOG_OF_MONTH_STATS:
                    case TYPE_SEARCH_MOVEMENT_LOG:
                    case TYPE_SEARCH_MOVEMENT_LOG_OF_MONTH:
                    case TYPE_SEARCH_MOVEMENT_LOG_BY_SCHEDULE_IDS:
                    case TYPE_MOVEMENT_LOG_DETAIL:
                    case TYPE_HEART_RATE_TRAJECTORY:
                    case TYPE_DOWNLOAD_ACTION_AND_VOICE:
                    case TYPE_DOWNLOAD_ALL_ACTION_AND_VOICE:
                    case TYPE_SEARCH_ACTION_AND_VOICE:
                        // A missing "data" key yields null. Under org.json, a key present with
                        // JSON null still passes has() and gives the text "null".
                        if (!json.has("data")) {
                            return null;
                        }

                        // Objects and arrays become JSON text, and scalars their plain form; for
                        // example, a number 3 gives "3".
                        data = json.get("data").toString();

                        break;
                    // Covers TYPE_NONE and any unknown code.
                    default:
                        return null;
                }
                switch (requestType) {
                    case TYPE_HEART_RATE_TRAJECTORY:
                        // Map keys are "warmup", "relax", "practice" and "rest", each added only
                        // when the matching array or field exists in data.
                        ret = new HashMap<String, String>();
                        try {
                            // Has its own catch, so a malformed field after an earlier one still
                            // returns the map with the entries already added.
                            JSONObject dataJson = new JSONObject(data);
                            if (dataJson.has("warmupHeartRates")) {
                                JSONArray warmupJson = dataJson.getJSONArray("warmupHeartRates");
                                for (int i = 0; i < warmupJson.length(); i++) {
                                    // Each point is an inner array whose index 1 must hold an
                                    // Integer bpm. That value is turned into a string, and
                                    // trailing null slots are dropped. For example, [t, 72, null,
                                    // null] becomes [t, "72"].
                                    JSONArray item = warmupJson.getJSONArray(i);
                                    int bpm = (Integer) item.get(1);
                                    item.put(1, "" + bpm);
                                    // Index 3 is checked and removed before index 2, because
                                    // removing 2 first would shift slot 3 down and leave it
                                    // unchecked.
                                    if (item.isNull(3)) {
                                        item.remove(3);
                                    }
                                    if (item.isNull(2)) {
                                        item.remove(2);
                                    }
                                }
                                ((HashMap<String, String>) ret).put("warmup", warmupJson.toString());
                            }
                            if (dataJson.has("relaxHeartRates")) {
                                // Same point reshaping as the warmup array, stored under "relax".
                                JSONArray relaxJson = dataJson.getJSONArray("relaxHeartRates");
                                for (int i = 0; i < relaxJson.length(); i++) {
                                    JSONArray item = relaxJson.getJSONArray(i);
                                    int bpm = (Integer) item.get(1);
                                    item.put(1, "" + bpm);
                                    if (item.isNull(3)) {
                                        item.remove(3);
                                    }
                                    if (item.isNull(2)) {
                                        item.remove(2);
                                    }
                                }
                                ((HashMap<String, String>) ret).put("relax", relaxJson.toString());
                            }
                            if (dataJson.has("exerciseHeartRates")) {
                                // Same reshaping, but the source key "exerciseHeartRates" is
                                // stored under "practice".
                                JSONArray practiceJson = dataJson.getJSONArray("exerciseHeartRates");
                                for (int i = 0; i < practiceJson.length(); i++) {
                                    JSONArray item = practiceJson.getJSONArray(i);
                                    int bpm = (Integer) item.get(1);
                                    item.put(1, "" + bpm);
                                    if (item.isNull(3)) {
                                        item.remove(3);
                                    }
                                    if (item.isNull(2)) {
                                        item.remove(2);
                                    }
                                }
                                ((HashMap<String, String>) ret).put("practice", practiceJson.toString());
                            }
                            // Rest values are copied as a string without the per-point reshaping.
                            if (dataJson.has("restHeartRates")) {
                                ((HashMap<String, String>) ret).put("rest", dataJson.getString("restHeartRates"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        break;
                    default:
                        // Every other type returns the "data" text as is, leaving field decoding
                        // to the caller.
                        ret = data;
                        break;
                }


            } catch (JSONException e) {
                // Only the message is logged; ret stays null, or stays the map if the error came
                // after it was created.
                AppLog.error("SdkHttpManager", e.toString());
            }
        }

        return ret;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        // A null list from the base class is replaced by an empty one, so callers always get a
        // non-null list that can be appended to.
        List<NetHeader> param = super.getHeaders();

        if (param == null) {
            param = new ArrayList<NetHeader>();
        }

        return param;
    }

    @Override
    protected String getUrl() {
        // Returns null for TYPE_NONE or an unknown code.
        switch (requestType) {
            case TYPE_LOGIN: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/app/login";
            }
            case TYPE_ALL_PRESCRIPTIONS: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/all";
            }
            case TYPE_ALL_SCHEDULE: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/allSchedule";
            }
            case TYPE_OPEN_PRESCRIPTION: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/open";
            }
            case TYPE_ALL_SCHEME: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/allScheme";
            }
            case TYPE_ACTION_DOWNLOAD: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/actiondownload";
            }
            case TYPE_PRACTICE: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/practice";
            }
            // Both evaluation codes resolve to the same endpoint.
            case TYPE_EVALUATION:
            case TYPE_EVALUATION_ALT: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/evaluation";
            }
            case TYPE_MOVEMENT_LOG_OF_MONTH_STATS: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/statisticsMovementLogOfMonth";
            }
            case TYPE_SEARCH_MOVEMENT_LOG: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/searchMovementLog";
            }
            case TYPE_SEARCH_MOVEMENT_LOG_OF_MONTH: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/searchMovementLogOfMonth";
            }
            case TYPE_SEARCH_MOVEMENT_LOG_BY_SCHEDULE_IDS: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/searchMovementLogOfPrescriptionScheduleids";
            }
            // This and the heart-rate type use the prescription path family rather than the
            // myprescription one used by the other types.
            case TYPE_MOVEMENT_LOG_DETAIL: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/prescription/myMovementLogDetail1";
            }
            case TYPE_HEART_RATE_TRAJECTORY: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/prescription/myHeartRateTrajectory1";
            }
            case TYPE_SEARCH_ACTION_AND_VOICE: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/searchActionAndVoice";
            }
            case TYPE_DOWNLOAD_ACTION_AND_VOICE: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/downloadActionAndVoice";
            }
            case TYPE_DOWNLOAD_ALL_ACTION_AND_VOICE: {
                return "HTTPS://API.SERVICE.EXAMPLE/s/appuc/myprescription/downloadAllActionAndVoice";
            }
            default:
                break;
        }

        return null;
    }

    @Override
    protected String getBody() {
        // The body text comes entirely from the BodyProvider; this class adds nothing to it.
        if (body != null) {
            return body.toBody();
        }

        return null;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET survives only when the switch below does not match; all 18 named types return POST.
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;

        switch (requestType) {
            case TYPE_LOGIN:
            case TYPE_ALL_PRESCRIPTIONS:
            case TYPE_ALL_SCHEDULE:
            case TYPE_OPEN_PRESCRIPTION:
            case TYPE_ALL_SCHEME:
            case TYPE_ACTION_DOWNLOAD:
            case TYPE_PRACTICE:
            case TYPE_EVALUATION:
            case TYPE_EVALUATION_ALT:
            case TYPE_MOVEMENT_LOG_OF_MONTH_STATS:
            case TYPE_SEARCH_MOVEMENT_LOG:
            case TYPE_SEARCH_MOVEMENT_LOG_OF_MONTH:
            case TYPE_SEARCH_MOVEMENT_LOG_BY_SCHEDULE_IDS:
            case TYPE_MOVEMENT_LOG_DETAIL:
            case TYPE_HEART_RATE_TRAJECTORY:
            case TYPE_SEARCH_ACTION_AND_VOICE:
            case TYPE_DOWNLOAD_ACTION_AND_VOICE:
            case TYPE_DOWNLOAD_ALL_ACTION_AND_VOICE:
                return NetRequest.RequestMethod.POST;
            default:
                break;
        }
        return method;
    }
}
