package com.obnoro.kangxi.business.component.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.question.PersonBodyData;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep3Activity;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * Web view of the questionnaire pages. The page reports its steps through the "android" object:
 * answers(json) adds the answers to those cached under "questionmap", callback(type) reaches the
 * listener on the main thread.
 */
public class X5WebView extends WebView {

    private LoginQuestionStep3Activity.ResultListener listener;
    /**
     * Bridge calls arrive off the main thread. The listener is reached through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new PageBridge(), "android");
    }

    /**
     * Can be null, and a result that arrives then is dropped.
     */
    public void setListenter(LoginQuestionStep3Activity.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a page's answers (PersonBodyData as JSON) to the cached "questionmap": what the page
     * gives replaces, its questions go after those already answered.
     */
    public static void keepAnswers(String json) {
        Storage cache = StorageManager.getInstance().getStorage();
        // When something is already cached, the new answers must carry a non-null
        // questionnaireProblemsInfos list.
        PersonBodyData answers = new Gson().fromJson(json, PersonBodyData.class);
        PersonBodyData kept = (PersonBodyData) cache.get("questionmap");
        if (kept != null) {
            // Fields the page leaves null keep the cached values. Non-null fields replace them.
            if (answers.getBingzheng() == null) {
                answers.setBingzheng(kept.getBingzheng());
            }
            if (answers.getBodyCompositionInfos() == null) {
                answers.setBodyCompositionInfos(kept.getBodyCompositionInfos());
            }
            // Earlier questions go first: cached [q1, q2] plus new [q3] gives [q1, q2, q3]. A page
            // reported twice has its questions kept twice.
            answers.getQuestionnaireProblemsInfos().addAll(0, kept.getQuestionnaireProblemsInfos());
        }
        cache.put("questionmap", answers);
    }

    private class PageBridge {
        @JavascriptInterface
        public void answers(String json) {
            keepAnswers(json);
        }

        @JavascriptInterface
        public void callback(final int type) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the post runs, not when the page calls.
                    if (listener != null) {
                        listener.onResult(type);
                    }
                }
            });
        }
    }
}
