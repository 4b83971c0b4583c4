/*
 * Runs the lecture screens end to end under Robolectric against the local server that ServerTest
 * provides. Before each test, setup calls allowStorage, makes the app's storage root, gives every
 * media source a 60-second length and signs up a fresh account. Each test reaches its screens by
 * clicking through the phone or TV main screen, passing next(...) of the previous screen to open
 * or openScreen, and polls with await until lists fill or labels change. Downloads are checked by
 * comparing the written files' lengths with served(...), and playback by the shadow player's data
 * source or NiceVideoPlayer.isPlaying.
 */
package com.obnoro.kangxi.lecture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.tv.ui.adapter.TvCourseForumYPAapter;
import com.obnoro.kangxi.business.tv.ui.main.TvDianboMainYPFragment;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboDetailActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboListFragment;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboListYPFragment;
import com.obnoro.kangxi.business.tv.ui.video.TvPlayActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoCollectActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoHistoryActivity;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.ui.dianbo.DianboListFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoHistoryActivity;
import com.obnoro.kangxi.business.ui.video.VideoPlayer;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On-demand lectures (lists, player, favourites, history) and course downloads against the backend
 * stand-in, whose media folder holds the files the data file names.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureTest extends ServerTest {

    /**
     * Counter shared by every test in the JVM; signUp appends it and increments it, so each test
     * registers a different phone number: 13800000800, then 13800000801, and so on.
     */
    private static int accounts;

    @Before
    public void signUp() throws Exception {
        // Runs before the folder is made and before signing up, so the later file writes have
        // storage to use.
        allowStorage();
        // the app's external files folder, made on a device at its start (MainActivity's asset copy)
        new File(StoragePathUtils.getStorageRoot(RuntimeEnvironment.getApplication())).mkdirs();
        // Robolectric's MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so
        // every data source prepares at once and lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Signing up last means the account exists by the time each test opens its first screen.
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000080" + accounts++);
    }

    @Test
    public void lectureFromFavouritesPlaysAndReopensFromHistoryLikedAndFavourited() throws Exception {
        // favourited before, as the lecture screens do; the list shows the latest first
        List<Object[]> operated = AccountTest.listen(CourseContract.class);
        // Favourites lecture "1" and then "2" through the presenter, so the favourites list has
        // exactly two rows before the UI opens.
        for (String id : new String[]{"1", "2"}) {
            LectureCriteria favourite = new LectureCriteria();
            favourite.setLectureid(id);
            favourite.setColumn("collectcount");
            // Cleared before each call so that the await below only sees the message from this
            // call, not the one from the previous id.
            operated.clear();
            ((CourseContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(CourseContract.class))
                    .operateLecture(favourite);
            await(() -> !operated.isEmpty());
        }
        // A null Intent opens the main screen as a launch would; the same instance is reused later
        // for the history entry.
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        // The settings page's rows only exist after the tab has built its page, so the test waits
        // for them before clicking.
        await(() -> main.findViewById(R.id.setting_ly_mycollect_line) != null);
        main.findViewById(R.id.setting_ly_mycollect_line).performClick();
        MyVideoCollectActivity favourites = open(MyVideoCollectActivity.class, next(main, MyVideoCollectActivity.class));
        final RecyclerView collected = favourites.findViewById(R.id.recycler_view);
        // Two rows, one for each favourite made above.
        await(() -> collected.getAdapter().getItemCount() == 2);
        // the audio lecture plays in the screen's bar, from the server setting, not the screen's own file server
        click(collected, 0, R.id.img_pic);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.bottom).getVisibility());
        assertEquals(DataSource.toDataSource(server.getBaseUrl() + "/video/gi.mp3"),
                source(ReflectionHelpers.getField(favourites, "videoPlayer")));

        // With the latest first, row 1 holds the lecture that was favourited first; its image
        // opens the detail screen instead of the bottom bar.
        click(collected, 1, R.id.img_pic);
        // openScreen returns the controller so the detail screen can be taken through pause, stop
        // and destroy later.
        ActivityController<ForumDetailActivity> controller = openScreen(ForumDetailActivity.class,
                next(favourites, ForumDetailActivity.class));
        final ForumDetailActivity detail = controller.get();
        // Both labels must show: the author text proves the lecture loaded, and the collect label
        // proves the earlier favourite is reflected.
        await(() -> "Cardiology".contentEquals(((TextView) detail.findViewById(R.id.tv_authorIntro)).getText())
                && "已收藏".contentEquals(((TextView) detail.findViewById(R.id.click_collect_txt)).getText()));
        // The like made here is only checked when the detail is reopened from history.
        detail.findViewById(R.id.click_like_layout).performClick();
        TxVideoPlayerController playerController = ReflectionHelpers.getField(detail, "playerController");
        // not on the device yet: the player asks to download it first
        playerController.centerStart.performClick();
        // Confirms the download the player offers; playing only becomes possible after the file is
        // written.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The downloaded file sits at the lecture folder's path followed by "_video_bp.mp4".
        final File file = new File(StoragePathUtils.getLectureDir(detail) + "_video_bp.mp4");
        // The detail's private downloading flag turns false once the download ends; the cast is
        // needed because ReflectionHelpers returns a generic value.
        await(() -> !(Boolean) ReflectionHelpers.getField(detail, "downloading"));
        // A file that is missing or cut short would have a different length from the server's
        // copy.
        assertEquals(served("video/bp.mp4"), file.length());
        // The same button now finds the file on the device and starts playback instead of offering
        // a download.
        playerController.centerStart.performClick();
        // Two seconds of main-looper time let the player prepare and start before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((NiceVideoPlayer) detail.findViewById(R.id.forum_videoplayer)).isPlaying());
        // The detail screen is taken through its full teardown before the history screen is opened
        // from main.
        controller.pause().stop().destroy();

        // The settings page opened at the start of the test is still showing on main, so its
        // history row can be clicked directly.
        main.findViewById(R.id.setting_ly_myhistory_line).performClick();
        MyVideoHistoryActivity history = open(MyVideoHistoryActivity.class, next(main, MyVideoHistoryActivity.class));
        ExpandableListView watched = history.findViewById(R.id.exlistview);
        // One group with a single entry: the one lecture played on the detail screen.
        assertEquals(1, watched.getExpandableListAdapter().getGroupCount());
        assertEquals(1, watched.getExpandableListAdapter().getChildrenCount(0));
        watched.expandGroup(0);
        // After group 0 is expanded, flat position 0 is the group header and position 1 is its
        // first child, so this opens the watched lecture.
        watched.performItemClick(null, 1, 0);
        ForumDetailActivity again = open(ForumDetailActivity.class, next(history, ForumDetailActivity.class));
        // Both labels must come back from the server, which shows that the favourite and the like
        // were stored rather than only drawn.
        await(() -> "已收藏".contentEquals(((TextView) again.findViewById(R.id.click_collect_txt)).getText())
                && "已点赞".contentEquals(((TextView) again.findViewById(R.id.click_like_txt)).getText()));
    }

    @Test
    public void courseMediaIsDownloadedWithProgressIntoThePracticeFolders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers 1,048,576 total, free and available blocks for external storage, so free-space
        // queries on it return a nonzero amount.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Starts listening before any screen opens, so no practice message sent during the
        // download is missed.
        List<Object[]> messages = AccountTest.listen(PracticeContract.class);
        // quick start on the courses tab's lecture page: the course's media are not on the device yet
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.courses_layout).performClick();
        await(() -> main.findViewById(R.id.lecture_layout) != null);
        main.findViewById(R.id.lecture_layout).performClick();
        // A one-element array lets the await lambda store the fragment it finds, since captured
        // locals must be effectively final.
        Fragment[] lecture = new Fragment[1];
        await(() -> (lecture[0] = fragment(main.getSupportFragmentManager(), DianboListFragment.class)) != null
                && ((RecyclerView) lecture[0].getView().findViewById(R.id.rv_dianbo_list)).getAdapter().getItemCount() > 0);
        // The row's go_next_ll is the quick start, which checks for the course's media and offers
        // to download them.
        click(lecture[0].getView().findViewById(R.id.rv_dianbo_list), 0, R.id.go_next_ll);
        // The dialog is built asynchronously, so the test waits for both the dialog and its
        // confirm button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        // The size is the two files' bytes over 1024, formatted with at most one decimal: 2150
        // bytes gives 2.0996…, shown as "2.1KB".
        String size = new DecimalFormat("0.#").format((served("video/stretch.mp4") + served("audio/stretch.mp3")) / 1024.0) + "KB";
        assertTrue(allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(size));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Waits for 50001038 first, so the other two codes have had their chance to arrive before
        // they are checked.
        await(() -> AccountTest.received(messages, 50001038, null));
        assertTrue(AccountTest.received(messages, 50001037, null));
        assertTrue(!AccountTest.received(messages, 50001039, null));
        // Each file is named from its server path, "video/stretch.mp4" becoming
        // "_video_stretch.mp4" in the video folder; the audio file is named the same way in the
        // audio folder.
        assertEquals(served("video/stretch.mp4"), new File(StoragePathUtils.getVideoDir(app) + "_video_stretch.mp4").length());
        assertEquals(served("audio/stretch.mp3"), new File(StoragePathUtils.getAudioDir(app) + "_audio_stretch.mp3").length());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvVideoLecturePlaysAndShowsInFavouritesAndHistory() throws Exception {
        // The controller is kept so that .get() always returns the activity currently showing.
        ActivityController<TvMainFragmentActivity> tvMain = openScreen(TvMainFragmentActivity.class, null);
        // the on-demand tab of the TV main screen's courses page
        final RecyclerView[] list = new RecyclerView[1];
        // list(...) returns null until the fragment has a view, so the count is only read once a
        // list exists.
        await(() -> (list[0] = list(tvMain.get().getSupportFragmentManager(), TvDianboListFragment.class)) != null
                && list[0].getAdapter().getItemCount() > 0);
        click(list[0], 0, R.id.ll_layout);
        Intent open = next(tvMain.get(), TvDianboDetailActivity.class);
        final TvDianboDetailActivity detail = openScreen(TvDianboDetailActivity.class, open).get();
        // The title shows the lecture loaded; the lectureInfo field must also be set before play
        // can act on it.
        await(() -> "Blood pressure at home".contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText())
                && ReflectionHelpers.getField(detail, "lectureInfo") != null);
        // The first play offers a download because the video is not on the device yet; the test
        // confirms it and waits for it to finish.
        detail.findViewById(R.id.play_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> !(Boolean) ReflectionHelpers.getField(detail, "downloading"));
        // Favourites the lecture here, so the TV favourites list below has one row.
        detail.findViewById(R.id.collect_layout).performClick();
        await(() -> "已收藏".contentEquals(((TextView) detail.findViewById(R.id.click_collect_txt)).getText()));
        // With the file downloaded, play now starts TvPlayActivity.
        detail.findViewById(R.id.play_layout).performClick();
        Intent play = next(detail, TvPlayActivity.class);
        ActivityController<TvPlayActivity> playing = openScreen(TvPlayActivity.class, play);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((NiceVideoPlayer) playing.get().findViewById(R.id.forum_videoplayer)).isPlaying());
        // Full teardown of the player screen before the favourites and history screens are opened.
        playing.pause().stop().destroy();

        // the settings page of the TV main screen
        tvMain.get().findViewById(R.id.tv_my_collect).performClick();
        final RecyclerView collected = open(TvVideoCollectActivity.class, next(tvMain.get(), TvVideoCollectActivity.class))
                .findViewById(R.id.recycler_view);
        // Favourites arrive from the server, so the test waits for the count.
        await(() -> collected.getAdapter().getItemCount() == 1);
        tvMain.get().findViewById(R.id.tv_video_history).performClick();
        RecyclerView watched = open(TvVideoHistoryActivity.class, next(tvMain.get(), TvVideoHistoryActivity.class))
                .findViewById(R.id.recycler_view);
        // History is asserted without waiting, right after the screen opens.
        assertEquals(1, watched.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvLectureListsLoadAgainWhenTheSystemMakesTheMainScreenAgain() throws Exception {
        ActivityController<TvMainFragmentActivity> tvMain = openScreen(TvMainFragmentActivity.class, null);
        // The first pass checks the lists of the first activity; the second recreates it and
        // requires both lists to fill again in the new instance.
        for (int again = 0; again < 2; again++) {
            if (again == 1) {
                // recreate replaces the activity, so tvMain.get() afterwards returns the new
                // instance and its fragment manager.
                tvMain.recreate();
            }
            // Both the video and the audio lecture lists must load on each pass.
            for (Class<?> type : new Class<?>[]{TvDianboListFragment.class, TvDianboListYPFragment.class}) {
                final RecyclerView[] list = new RecyclerView[1];
                await(() -> (list[0] = list(tvMain.get().getSupportFragmentManager(), type)) != null
                        && list[0].getAdapter().getItemCount() > 0);
            }
        }
    }

    /** Size of a file in the stand-in's media folder. */
    private static long served(String name) {
        // The path is relative to the working directory; File.length gives 0 for a missing file,
        // so a missing file only matches an empty download.
        return new File("stubs/server/media", name).length();
    }

    private static DataSource source(VideoPlayer player) {
        // Reads the data source recorded by the shadow of the player's mediaPlayer field, which is
        // the URL or path the player was given.
        return shadowOf(player.mediaPlayer).getDataSource();
    }

    /** The first shown fragment of the type, among the fragments and their children. */
    private static Fragment fragment(FragmentManager fragments, Class<?> type) {
        for (Fragment f : fragments.getFragments()) {
            // A matching fragment without a view is passed over, but its children are still
            // searched; the search is depth first, checking each fragment before its children.
            Fragment found = type.isInstance(f) && f.getView() != null ? f : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        // Null when no shown fragment of the type exists anywhere in the tree.
        return null;
    }

    private static RecyclerView list(FragmentManager fragments, Class<?> type) {
        Fragment f = fragment(fragments, type);
        // Expects the fragment's list under the id recycler_view; a fragment without that id gives
        // null.
        return f == null ? null : (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    static void click(RecyclerView list, int position, int id) {
        // The click goes to the row itself when it carries the id, otherwise to its descendant
        // with that id.
        View row = boundRow(list, position);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
    }

    @Test
    @Config(qualifiers = "television")
    public void tvAudioLecturePlaysThroughTheServerSetting() throws Exception {
        FragmentActivity tvMain = open(TvMainFragmentActivity.class, null);
        // the audio lectures page of the TV main screen's courses page
        final RecyclerView[] list = new RecyclerView[1];
        // Waits for the audio list's fragment and for at least one row before clicking.
        await(() -> (list[0] = list(tvMain.getSupportFragmentManager(), TvDianboListYPFragment.class)) != null
                && list[0].getAdapter().getItemCount() > 0);
        click(list[0], 0, R.id.play_layout);
        // The playing page is looked up after the click; the await below waits for its player
        // field to be set.
        Fragment page = fragment(tvMain.getSupportFragmentManager(), TvDianboMainYPFragment.class);
        await(() -> ReflectionHelpers.getField(page, "player") != null);
        // The URL is built from the server's base URL, so the audio plays from the server setting.
        assertEquals(DataSource.toDataSource(server.getBaseUrl() + "/video/gi.mp3"), source(ReflectionHelpers.getField(page, "player")));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvAudioRowWithoutPresenterTakesLikeAndCollect() throws Exception {
        // A bare RecyclerView with its own layout manager, outside any fragment, so the adapter
        // has no presenter around it.
        RecyclerView list = new RecyclerView(open(TvMainFragmentActivity.class, null));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        TvCourseForumYPAapter adapter = new TvCourseForumYPAapter(list.getContext());
        // replaceLectures gets one empty LectureInfo and null as its second argument.
        adapter.replaceLectures(Collections.singletonList(new LectureInfo()), null);
        list.setAdapter(adapter);
        // The test passes if both clicks return without throwing.
        click(list, 0, R.id.like_layout);
        click(list, 0, R.id.collect_layout);
    }
}
