/*
 * Exercises the profile and account screens under Robolectric with a freshly signed-up user. Each
 * test opens screens, types into fields and clicks buttons. Where the app starts an activity for a
 * result, the test opens that activity itself and hands its result back with receiveResult. Checks
 * read screen text, the latest toast, the stored session UserInfo and the requests recorded in
 * REQUESTS. Several tests end by logging in again through the login presenter, to show the server
 * kept the change.
 */
package com.obnoro.kangxi.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.ui.login.UpdatePasswordActivity;
import com.obnoro.kangxi.business.ui.person.ChoosePreferActivity;
import com.obnoro.kangxi.business.ui.person.PersonActivity;
import com.obnoro.kangxi.business.ui.person.PhysiologyActivity;
import com.obnoro.kangxi.business.ui.setting.PhoneChangeActivity;
import com.obnoro.kangxi.business.ui.setting.PhoneChangeDetailActivity;
import com.obnoro.kangxi.business.ui.setting.SettingActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnoro.kangxi.business.component.qr.camera.CameraManager;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.model.patient.req.QRInfo;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.setting.MipcaActivityCapture;
import com.obnoro.kangxi.business.login.LoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.listen;
import static com.obnoro.kangxi.account.AccountTest.received;
import static com.obnoro.kangxi.account.AccountTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile (person info, physiology, preferences, avatar) and account settings (phone change,
 * password change and reset), through the screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest extends ServerTest {

    /**
     * Each test starts with no session token, an empty request log and the camera and storage
     * permissions that the avatar and scanner screens use.
     */
    @Before
    public void clearSession() {
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        REQUESTS.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest toast (MyToast shows it in its own view). */
    static String toast() {
        // Reads the message view inside the toast's custom view, so it works only for toasts built
        // with that view; it returns null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login presenter, the earlier screens closed as at a logout; true when it succeeds. */
    private boolean logsIn(String phone, String password) throws Exception {
        closeScreens();
        // The listener collects what the LoginApi logic sends, so it is registered before login is
        // called and no answer is missed.
        final List<Object[]> messages = listen(LoginApi.class);
        LoginInfo login = new LoginInfo();
        login.setLoginid(phone);
        login.setPwd(password);
        ((LoginApi) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(LoginApi.class)).login(login);
        // Waits for either of the two answers, so a refused password returns false instead of
        // hanging; only 20001010 makes the result true.
        await(() -> received(messages, 20001010, null) || received(messages, 20001011, null));
        return received(messages, 20001010, null);
    }

    @Test
    public void profileEditedOnScreensIsSavedAndComesBackFromServer() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000201");
        final PersonActivity person = fromMeTab(R.id.line_person_info, PersonActivity.class);
        // The profile fills in after loading; the sign-up gave the name Li and height 170.
        await(() -> "Li".equals(text(person, R.id.et_real_name)));
        assertEquals("170", text(person, R.id.tv_height));

        person.findViewById(R.id.tv_preference).performClick();
        // Robolectric does not run the started activity, so the test opens it from the intent and
        // later passes its result back by hand.
        Intent choose = shadowOf(person).getNextStartedActivityForResult().intent;
        ChoosePreferActivity prefer = open(ChoosePreferActivity.class, choose);
        ((CheckBox) prefer.findViewById(R.id.interest_checkBox2)).setChecked(true);
        ((CheckBox) prefer.findViewById(R.id.interest_checkBox4)).setChecked(true);
        prefer.findViewById(R.id.start_button).performClick();
        shadowOf(person).receiveResult(choose, shadowOf(prefer).getResultCode(), shadowOf(prefer).getResultIntent());
        // The labels of checkboxes 2 and 4 are joined in order with a comma.
        assertEquals("糖尿病,健身走", text(person, R.id.tv_preference));

        type(person, R.id.tv_name, "Xiao Li");
        type(person, R.id.tv_height, "175");
        type(person, R.id.tv_weight, "68");
        person.findViewById(R.id.right_btn_Layout).performClick();
        // Saving finishes asynchronously, and it is done when the stored UserInfo holds the new
        // nickname.
        await(() -> "Xiao Li".equals(((UserInfo) StorageManager.getInstance().getStorage().get("userInfo")).getNickname()));

        // A fresh screen loads the profile again, so its values show the edits were kept.
        final PersonActivity again = fromMeTab(R.id.line_person_info, PersonActivity.class);
        await(() -> "Xiao Li".equals(text(again, R.id.tv_name)));
        assertEquals("175", text(again, R.id.tv_height));
        assertEquals("糖尿病,健身走", text(again, R.id.tv_preference));

        // nothing opens the physiology screen: it is taken as it stands
        final PhysiologyActivity physiology = open(PhysiologyActivity.class, null);
        await(() -> "68".equals(text(physiology, R.id.tv_weight)));
        // A zero weight is refused at once with a toast, with no wait for any request.
        type(physiology, R.id.tv_weight, "0");
        physiology.findViewById(R.id.right_btn_Layout).performClick();
        assertEquals(physiology.getString(R.string.weight_zero), toast());
        type(physiology, R.id.tv_weight, "66");
        type(physiology, R.id.tv_danguc, "4.5");
        physiology.findViewById(R.id.right_btn_Layout).performClick();
        // The success toast appears only after the server answers, hence the wait.
        await(() -> physiology.getString(R.string.physical_data_change_success).equals(toast()));
        // A new instance loads the saved physiology values again.
        final PhysiologyActivity reopened = open(PhysiologyActivity.class, null);
        await(() -> "66".equals(text(reopened, R.id.tv_weight)));
        assertEquals("4.5", text(reopened, R.id.tv_danguc));
    }

    @Test
    public void avatarPickedFromGalleryIsCroppedAndUploaded() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000202");
        PersonActivity person = fromMeTab(R.id.line_person_info, PersonActivity.class);
        person.findViewById(R.id.img_head).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the photo choice dialog leads to the gallery pick.
        shadowOf(choice).clickOnItem(0);
        Intent gallery = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Any content URI is accepted here; the screen then asks for a crop.
        shadowOf(person).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop answer carries a 300 by 300 bitmap in the data extra, which the screen uploads.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The upload is recognised by the word bytes in the recorded requests.
        await(() -> REQUESTS.toString().contains("bytes"));
        // Logging in again fetches the user from the server, whose avatar is now an http address.
        assertTrue(logsIn("13900000202", "secret1"));
        UserInfo user = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        assertTrue(user.getAvatar(), user.getAvatar().startsWith("http"));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000204");
        Activity settings = fromMeTab(R.id.backLayout, SettingActivity.class);
        settings.findViewById(R.id.setting_password_ll).performClick();
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, next(settings, UpdatePasswordActivity.class));
        // The confirmation differs from the new password, and this is refused on the screen with
        // password_not_match.
        type(update, R.id.original_pwd_edit_tx, "wrong1");
        type(update, R.id.new_pwd_edit_tx, "secret2");
        type(update, R.id.confirm_pwd_edit_tx, "secret3");
        update.findViewById(R.id.submit_action_button).performClick();
        assertEquals(update.getString(R.string.password_not_match), toast());
        type(update, R.id.confirm_pwd_edit_tx, "secret2");
        update.findViewById(R.id.submit_action_button).performClick();
        // With matching new passwords but a wrong old one, a second and different toast appears
        // and the screen stays open.
        await(() -> ShadowToast.shownToastCount() > 1 && !update.getString(R.string.password_not_match).equals(toast()));
        assertTrue(!update.isFinishing());
        type(update, R.id.original_pwd_edit_tx, "secret1");
        update.findViewById(R.id.submit_action_button).performClick();
        await(update::isFinishing);
        // After the change the old password is refused and the new one is accepted.
        assertTrue(!logsIn("13900000204", "secret1"));
        assertTrue(logsIn("13900000204", "secret2"));
    }

    @Test
    public void scannedLoginCodeIsConfirmedToServer() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000205");
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        await(() -> main.findViewById(R.id.line_qr_code_login) != null);
        main.findViewById(R.id.line_qr_code_login).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // a phone on silent: the scanner only vibrates
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        final MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
        // Robolectric creates no surface, so the callback is called by hand to open the camera.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // The opened camera is read from CameraManager's private camera field, for its preview
        // size and its shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        QRInfo code = new QRInfo();
        code.setCodeType("qr_for_login");
        code.setBindId("TV-0042");
        // the camera's preview frame (NV21: the luminance plane first) showing the TV's login code
        BitMatrix qr = new QRCodeWriter().encode(code.toBody(), BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width*height luminance bytes and half as many chroma bytes; for
        // example, 640 by 480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Pixel i sits at column i % width and row i / width. Dark cells become 0 and light
            // ones 255, while the chroma bytes stay zero.
            frame[i] = qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // Feeds the frame to the scanner's preview callback; the capture screen finishes once it
        // has read the code.
        shadowOf(camera).invokePreviewCallback(frame);
        await(capture::isFinishing);
        // The scan result goes back to the main screen, which confirms the login to the server.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The bindId set above travels as devicenumber.
        await(() -> REQUESTS.toString().contains("/s/appuc/loginSweepCode {\"devicenumber\":\"TV-0042\"}"));
    }

    @Test
    public void phoneIsChangedWithVerifyCodesAndKeptInTheSession() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000207");
        PersonActivity person = fromMeTab(R.id.line_person_info, PersonActivity.class);
        person.findViewById(R.id.line_setting_phone_change).performClick();
        PhoneChangeActivity change = open(PhoneChangeActivity.class, com.obnoro.kangxi.account.AccountTest.awaitNext(person));
        type(change, R.id.account_edit_tx, "13900000207");
        // Any old code for this number is dropped, so the wait below sees the code this click asks
        // for.
        CODES.remove("13900000207");
        change.findViewById(R.id.send_verify_code_button).performClick();
        await(() -> CODES.containsKey("13900000207"));
        type(change, R.id.verify_code_edit_tx, CODES.get("13900000207"));
        change.findViewById(R.id.next_action_button).performClick();
        PhoneChangeDetailActivity detail = open(PhoneChangeDetailActivity.class, com.obnoro.kangxi.account.AccountTest.awaitNext(change));
        type(detail, R.id.account_edit_tx, "13900000217");
        detail.findViewById(R.id.send_verify_code_button).performClick();
        await(() -> CODES.containsKey("13900000217"));
        // Chooses a code certain to differ from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        type(detail, R.id.verify_code_edit_tx, "000000".equals(CODES.get("13900000217")) ? "111111" : "000000");
        detail.findViewById(R.id.next_action_button).performClick();
        // The wrong code puts check_verify_code_diff into the error text and keeps the screen
        // open.
        await(() -> text(detail, R.id.error_info_tv).contains(detail.getString(R.string.check_verify_code_diff)));
        type(detail, R.id.verify_code_edit_tx, CODES.get("13900000217"));
        detail.findViewById(R.id.next_action_button).performClick();
        await(detail::isFinishing);
        // The error text is cleared once the right code is accepted.
        assertEquals("", text(detail, R.id.error_info_tv));
        // the session, as the login saved it, holds the new number
        UserInfo user = new Gson().fromJson(StorageManager.getInstance().getStorage(detail).getString("userInfo"), UserInfo.class);
        assertEquals("13900000217", user.getPhone());
        assertEquals("13900000217", user.getLoginid());
        // The new number logs in with the password given at sign-up.
        assertTrue(logsIn("13900000217", "secret1"));
    }

    @Test
    public void physiologyWithALoneDecimalPointKeepsTheScreen() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000208");
        final PhysiologyActivity physiology = open(PhysiologyActivity.class, null);
        // After a fresh sign-up the weight field shows 60.
        await(() -> "60".equals(text(physiology, R.id.tv_weight)));
        type(physiology, R.id.tv_danguc, ".");
        physiology.findViewById(R.id.right_btn_Layout).performClick();
        // After the save click the text is unchanged and the screen is not finishing.
        assertEquals(".", text(physiology, R.id.tv_danguc));
        assertTrue(!physiology.isFinishing());
    }
}
