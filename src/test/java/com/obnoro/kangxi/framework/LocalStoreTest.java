package com.obnoro.kangxi.framework;

import android.content.Context;

import com.obnoro.kangxi.business.dbAdapter.EvuationReqDbAdapter;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.utils.AssetRelease2Phone;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's local stores: the file-backed storage across a restart, a table adapter over the
 * per-login database, and the release of the listed assets to external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signOut() {
        // Clears "userInfo" from the memory store before each test, since that store lives as long
        // as the process.
        StorageManager.getInstance().getStorage().remove("userInfo");
    }

    @Test
    public void fileStorageSurvivesRestart() {
        Storage storage = StorageManager.getInstance().getStorage(context);
        storage.put("goodsorderid", "SN42");
        storage.put("course_practice_evaluation_result_7", "{}");
        // Putting null after a value has to leave the key reading back as null after the restart.
        storage.put("course_practice_evaluation_result_7", null);
        PrescriptionPracticeCoursesData crash = new PrescriptionPracticeCoursesData();
        crash.setUcoursesid(12);
        storage.put("prescription_crash_courses_7_12_3", crash);

        // A second init builds a new Storage over the same preferences, so the reads below come
        // from what was written to the file.
        StorageManager.getInstance().init(context);
        Storage restarted = StorageManager.getInstance().getStorage(context);
        assertEquals("SN42", restarted.getString("goodsorderid"));
        assertNull(restarted.get("course_practice_evaluation_result_7"));
        assertEquals(12, ((PrescriptionPracticeCoursesData) restarted.get("prescription_crash_courses_7_12_3")).getUcoursesid());
    }

    @Test
    public void evaluationSavedQueriedAndMarkedUploaded() {
        EvuationReqDbAdapter adapter = new EvuationReqDbAdapter(context);
        CacheEvaluationReq req = new CacheEvaluationReq();
        req.setUcourseId(5);
        req.setScheduleId(9);
        // The request is saved under user id "0".
        req.setUserId("0");
        PrescriptionRecordRegBody body = new PrescriptionRecordRegBody();
        body.setUcourseid(5);
        req.setEvaluationReqBody(body);
        assertTrue(adapter.saveEvaluationReq(req));

        assertEquals(5, adapter.queryByUcourseIdAndScheduleId(5, 9).getEvaluationReqBody().getUcourseid());
        // Lookups need both ids to match: (5, 9) was saved, so (5, 10) finds nothing.
        assertNull(adapter.queryByUcourseIdAndScheduleId(5, 10));
        assertEquals(1, adapter.queryToUploadData().size());
        adapter.markUploaded(5, 9);
        // After markUploaded(5, 9) the only saved request no longer counts as waiting for upload.
        assertEquals(0, adapter.queryToUploadData().size());
    }

    @Test
    public void listedAssetsCopiedWithoutOverwriting() throws Exception {
        File dir = context.getExternalFilesDir(null);
        File present = new File(dir, "timer.mp3");
        // Writes the four bytes of "mine" into timer.mp3, so an overwrite would show up as a
        // different length.
        FileOutputStream out = new FileOutputStream(present);
        out.write("mine".getBytes());
        out.close();

        assertTrue(new AssetRelease2Phone(context).copyMissingAssets());
        // The length is still 4, so the existing file was left as it was.
        assertEquals(4, present.length());
        BufferedReader list = new BufferedReader(new InputStreamReader(context.getAssets().open("assets.lst")));
        int count = 0;
        // assets.lst names one relative path per line, and each one must now exist in the external
        // files directory.
        for (String line; (line = list.readLine()) != null; count++) {
            assertTrue(line, new File(dir, line).exists());
        }
        list.close();
        assertTrue(count > 90 && new File(dir, "number/N075.mp3").length() > 44);
    }
}
