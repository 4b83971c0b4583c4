package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;

import java.util.List;

/**
 * Evaluation of a finished practice, one entry per action.
 */
public class EvaluationResult {

    private List<Evaluation> evaluations;

    public List<Evaluation> getEvaluations() {
        return evaluations;
    }

    /**
     * Callers must cast the result. It is null for null or empty json, and malformed json throws
     * JsonSyntaxException.
     */
    public static Object parseToObj(String json) {
        return new Gson().fromJson(json, EvaluationResult.class);
    }
}
