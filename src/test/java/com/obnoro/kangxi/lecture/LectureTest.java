package com.obnoro.kangxi.lecture;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.ui.dianbo.DianboAllInOneragment;
import com.obnoro.kangxi.business.ui.dianbo.DianboSPListFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoHistoryActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.stubserver.StubServer;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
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

    private static int accounts;

    /** Hides ServerTest.startServer: the same stand-in, with a media folder of tiny files. */
    @BeforeClass
    public static void startServer() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        for (String name : new String[]{"video/bp.mp4", "video/gi.mp3", "video/stretch.mp4", "audio/stretch.mp3"}) {
            File file = new File(media, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[name.endsWith("stretch.mp4") ? 20000 : 3000]);
        }
        server = StubServer.start(0, new File("stubs/server/data.json"), media);
        System.setProperty("kangxi.server", server.getBaseUrl());
    }

    @Before
    public void signUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the user allowed storage when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the app's external files folder, made on a device at its start (MainActivity's asset copy)
        new File(StoragePathUtils.getStorageRoot(RuntimeEnvironment.getApplication())).mkdirs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000080" + accounts++);
    }

    @Test
    public void videoLecturePlaysAndShowsInFavouritesAndHistory() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DianboAllInOneragment lectures = DianboAllInOneragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lectures).commitNow();
        final RecyclerView[] list = new RecyclerView[1];
        await(() -> (list[0] = videoList(lectures)) != null && list[0].getAdapter().getItemCount() > 0);
        assertEquals(1, list[0].getAdapter().getItemCount());
        click(list[0], 0, R.id.layout_div);
        Intent open = next(main, ForumDetailActivity.class);

        ActivityController<ForumDetailActivity> controller = Robolectric.buildActivity(ForumDetailActivity.class, open).setup();
        final ForumDetailActivity detail = controller.get();
        await(() -> "Cardiology".contentEquals(((TextView) detail.findViewById(R.id.tv_authorIntro)).getText()));
        TxVideoPlayerController playerController = ReflectionHelpers.getField(detail, "playerController");
        // not on the device yet: the player asks to download it first
        playerController.centerStart.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positiveButton).performClick();
        final File file = new File(StoragePathUtils.getLectureDir(detail) + "video_bp.mp4");
        await(() -> !(Boolean) ReflectionHelpers.getField(detail, "downloading"));
        assertTrue(file.getPath(), file.isFile());
        assertEquals(3000, file.length());
        playerController.centerStart.performClick();
        NiceVideoPlayer player = detail.findViewById(R.id.forum_videoplayer);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());

        detail.findViewById(R.id.click_collect_layout).performClick();
        await(() -> "已收藏".contentEquals(((TextView) detail.findViewById(R.id.click_collect_txt)).getText()));
        controller.pause().stop().destroy();

        MyVideoCollectActivity favourites = Robolectric.buildActivity(MyVideoCollectActivity.class).setup().get();
        final RecyclerView collected = favourites.findViewById(R.id.recycler_view);
        await(() -> collected.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(collected, 0)).contains("Blood pressure at home"));

        MyVideoHistoryActivity history = Robolectric.buildActivity(MyVideoHistoryActivity.class).setup().get();
        android.widget.ExpandableListView watched = history.findViewById(R.id.exlistview);
        assertEquals(1, watched.getExpandableListAdapter().getGroupCount());
        assertEquals(1, watched.getExpandableListAdapter().getChildrenCount(0));
    }

    private static RecyclerView videoList(DianboAllInOneragment lectures) {
        for (Fragment f : lectures.getChildFragmentManager().getFragments()) {
            if (f instanceof DianboSPListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** The row as the list binds it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    static void click(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AccountTest.collect(view, out);
        return out.toString();
    }

    /** The next started activity of the given class (others started on the way are skipped). */
    static Intent next(final Activity from, final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
