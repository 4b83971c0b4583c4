/*
 * Checks how MonthLogPresenter pages the sport log by month and holds back requests while one
 * runs, and what DateUtils gives for chart point labels and the log's day header. A proxy stands
 * in for the practice log service and only records each call.
 */
package com.obnoro.kangxi.screens;

import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.StatisticsMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.req.MonthReqBody;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
import com.obnoro.kangxi.business.utils.DateUtils;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules under the sport log and the charts: month paging of the log, date texts of the chart labels.
 */
public class ChartRulesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void monthLogPagesFromLatestAndSkipsMonthsWithoutDate() {
        final List<String> calls = new ArrayList<>();
        // Each call is recorded as its method name plus, for a MonthReqBody first argument, its
        // practice date, so an undated request shows as null.
        PracticeLogContract service = (PracticeLogContract) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PracticeLogContract.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args[0] instanceof MonthReqBody ? " " + ((MonthReqBody) args[0]).getPracticeDate() : ""));
                    return null;
                });
        // loading is static and shared by all presenters, so it is cleared first to keep an
        // earlier test from blocking the first request.
        MonthLogPresenter.loading = false;
        MonthLogPresenter pager = new MonthLogPresenter(service, 2000);
        pager.loadLogs((List<StatisticsMovementLogOfMonth>) StatisticsMovementLogOfMonth.parseToObj(
                "[{\"practiceDate\":\"2024-01\"},{\"practiceDate\":\"\"},{\"practiceDate\":\"2024-03\"},{\"practiceDate\":\"2024-04\"}]"));
        // The month with an empty date is skipped, and only the newest, 2024-04, is fetched at
        // once.
        assertEquals("[searchMonthMovementLog 2024-04]", calls.toString());
        assertFalse(pager.hasNext());
        assertTrue(pager.movePrevious());
        assertEquals("2024-03", pager.getCurrentDate());
        assertTrue(pager.movePrevious());
        // There is no 2024-02 entry, so the step back from 2024-03 lands on 2024-01.
        assertEquals("2024-01", pager.getCurrentDate());
        assertFalse(pager.hasPrevious());

        // while a request runs no other goes out
        MonthLogPresenter.loading = true;
        pager.requestByDate("2024-02");
        assertFalse(pager.loadMore());
        pager.resetLoading();
        assertTrue(pager.loadMore());
        assertEquals("[searchMonthMovementLog 2024-04, loadMonthStatistics null]", calls.toString());
    }

    @Test
    public void chartDateTexts() {
        // the blood pressure and sugar charts label their points from the create time without dashes
        assertEquals("03-05", DateUtils.convertDateFormat("20240305 10:20:30"));
        // the sport log's day header
        assertEquals("2024-03-05", DateUtils.formatDateByType(DateUtils.parseDate("2024-03-05 08:00:00", "yyyy-MM-dd HH:mm:ss"), 11));
        // A text outside the parse pattern gives an empty label, not an exception.
        assertEquals("", DateUtils.formatDateByType(DateUtils.parseDate("2024/03/05", "yyyy-MM-dd HH:mm:ss"), 11));
    }
}
