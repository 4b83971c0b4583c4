/*
 * Declares the home-page operations: pinning a course and loading practices, practice categories,
 * lectures and the unread count.
 */
package com.obnoro.kangxi.business.homepage;

import com.obnoro.kangxi.business.model.homePage.req.TopCourseInfo;

/**
 * Functions provided by home page
 */
public interface HomePageApi {

    void setCourseOnTop(TopCourseInfo topCourseInfo);

    void loadMyPractice();

    void loadPracticeCategories();

    void loadLectures();

    void loadUnreadCount();

}
