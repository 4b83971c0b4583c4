/*
 * Serializes a list of question and option choices into a JSON array string for a request body.
 */
package com.obnoro.kangxi.business.net;

import com.obnoro.kangxi.business.model.record.req.ChooseReq;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRequestBody implements BodyProvider {

    private List<ChooseReq> chooseReqs;

    public void setChooseReqs(List<ChooseReq> chooseReq) {
        chooseReqs = chooseReq;
    }

    @Override
    public String toBody() {

        JSONArray jsonArray = new JSONArray();
        JSONObject jo = new JSONObject();

        // setChooseReqs must be called first, because the loop reads the list size. Each choice
        // becomes one object, e.g. two choices give [{"questionsid":..,"optionsid":..},{...}].
        for (int i = 0, size = chooseReqs.size(); i < size; i++) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("questionsid", chooseReqs.get(i).getQuestionsid());
                obj.put("optionsid", chooseReqs.get(i).getOptionsid());
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        return jsonArray.toString();
    }
}
