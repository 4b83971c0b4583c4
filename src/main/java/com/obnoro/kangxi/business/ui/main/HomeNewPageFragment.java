/*
 * Shows the home dashboard: it inflates the layout, binds its views and click handlers, and asks
 * the LoginApi service to load the index page on every resume. Results come back as state messages
 * keyed by msg.what, and handleStateMessage either fills the dashboard from a HomeDetailInfo or
 * builds an intent and opens a prescription or plan scheme screen. Work is shared through fields
 * and storage: dataReady gates incoming messages, evalPopup is created by bindDetailInfo and shown
 * by the last-evaluation tap, and the "prescription_open" storage key is written on a training tap
 * and read back when message 130001052 arrives. The service fields come from initData and are used
 * by onResume and onClick, so initData has to run first.
 */
package com.obnoro.kangxi.business.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.homePage.HomeDetailInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.prescription.HomePagePrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanSchemeInfo;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomScrollView;
import com.obnoro.kangxi.business.ui.basic.view.RoundProgressBar;
import com.obnoro.kangxi.business.ui.basic.view.StarView;
import com.obnoro.kangxi.business.ui.basic.view.popup.EvalPopupWindow;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.business.ui.friend.FriendCircleActivity;
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.business.ui.record.RecordActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：首页
 *
 */
public class HomeNewPageFragment extends BasicFragment implements View.OnClickListener {
    private static final String TAG = "HomeNewPageFragment";
    /**
     * Set to true only at the end of onCreateView, after every view field is bound.
     * handleStateMessage drops messages until then, because the view fields would still be null.
     */
    private boolean dataReady;
    private View rootView;
    private LoginApi homePresenter;
    private RecordRepository dataManager;
    /**
     * Holds the last HomeDetailInfo from message 20001033. bindDetailInfo reads it and does not
     * check it for null, so it is only called after the non-null check.
     */
    private HomeDetailInfo detailInfo;
    private CourseContract planController;

    private ImageView friendIv;
    private TextView friendMsgNumTv;
    private TextView levelTv;
    private RoundProgressBar roundProgressBar;
    private LinearLayout detailLayout;
    private LinearLayout aerobicLayout;
    private LinearLayout powerLayout;

    private TextView giText;
    private ImageView giArrowIv;

    private TextView threeMealsGiText;
    private ImageView threeMealsArrowIv;

    private LinearLayout recordLayout;

    private TextView lastEvalText;
    private TextView evalChangeText;
    private LinearLayout finishEvalLayout;
    private LinearLayout aerobicEvalLayout;
    private LinearLayout maxAerobicEvalLayout;
    private LinearLayout intensityEvalLayout;

    /**
     * Stays null until the first bindDetailInfo, which builds a new popup each time for the
     * current prescription type.
     */
    private EvalPopupWindow evalPopup;
    private ImageView evalExplainIv;
    private StarView finishStar;
    private StarView aerobicStar;
    private StarView changeStar;
    private StarView intensityStar;

    private TextView practiceDensityText;
    private TextView practiceTimesText;

    private TextView heartRateText;
    private TextView highPressureText;
    private TextView lowPressureText;

    private CustomScrollView scrollView;
    private TextView footText;
    private LinearLayout lastEvalLayout;
    private ImageView heartRateArrowIv;
    private ImageView highPressureArrowIv;
    private ImageView bloodLowPressureIv;
    private LinearLayout bloodPressureLayout;
    private LinearLayout heartRateLayout;
    private LinearLayout pbsLayout;
    private LinearLayout fbgLayout;
    private boolean refreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host adds it to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        AppLog.debug(TAG, "onCreateView");
        initPlaceholder();
        initViews();
        initExtra();
        // Set last, so a state message that arrives while views are still being looked up cannot
        // reach null fields.
        dataReady = true;
        return rootView;
    }

    private void initExtra() {

    }


    private void initPlaceholder() {
    }

    private void initViews() {
        // A non-null user is needed here, because its role ids are read without a check.
        UserInfo user = CommonUtils.getUserInfo();
        friendIv = (ImageView) rootView.findViewById(R.id.friend_iv);
        // Arrays.binarySearch only gives a correct answer on an ascending array, so the role ids
        // are sorted first. Role 5 switches the icon to the patients variant.
        if (user.getRoleids() != null) Arrays.sort(user.getRoleids());
        // Example: role ids {7, 5, 2} sort to {2, 5, 7}, and binarySearch for 5 returns index 1,
        // which is >= 0, so the patients icon is used. With {2, 7} it returns a negative insertion
        // point, so the friend circle logo is used.
        if (user.getRoleids() != null && Arrays.binarySearch(user.getRoleids(), 5) >= 0) {//医生
            friendIv.setImageResource(R.mipmap.ic_patients);
        } else {//用户
            friendIv.setImageResource(R.mipmap.friend_circle_logo);
        }

        friendMsgNumTv = (TextView) rootView.findViewById(R.id.friend_msg_num_iv);
        levelTv = (TextView) rootView.findViewById(R.id.level_tv);
        roundProgressBar = (RoundProgressBar) rootView.findViewById(R.id.round_progress_bar);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.detail_lin_lay);
        aerobicLayout = (LinearLayout) rootView.findViewById(R.id.aerobic_lin_lay);
        powerLayout = (LinearLayout) rootView.findViewById(R.id.power_lin_lay);

        // The empty_blood pair is filled from getGi/getGiArrow, and the after_lunch pair below
        // from the three-meals average, both in bindDetailInfo.
        giText = (TextView) rootView.findViewById(R.id.empty_blood_num_tv);
        giArrowIv = (ImageView) rootView.findViewById(R.id.empty_blood_iv);

        threeMealsGiText = (TextView) rootView.findViewById(R.id.after_lunch_blood_num_tv);
        threeMealsArrowIv = (ImageView) rootView.findViewById(R.id.after_lunch_blood_iv);

        recordLayout = (LinearLayout) rootView.findViewById(R.id.record_lin_lay);

        lastEvalText = (TextView) rootView.findViewById(R.id.last_eval_tv);
        finishEvalLayout = (LinearLayout) rootView.findViewById(R.id.finish_eval_lin_lay);
        aerobicEvalLayout = (LinearLayout) rootView.findViewById(R.id.aerobic_eval_lin_lay);
        maxAerobicEvalLayout = (LinearLayout) rootView.findViewById(R.id.max_aerobic_eval_lin_lay);
        evalChangeText = (TextView) rootView.findViewById(R.id.eva_change_tv);
        intensityEvalLayout = (LinearLayout) rootView.findViewById(R.id.intensity_eval_lin_lay);
        evalExplainIv = (ImageView) rootView.findViewById(R.id.eval_explain_iv);
        finishStar = (StarView) rootView.findViewById(R.id.finish_sv);
        aerobicStar = (StarView) rootView.findViewById(R.id.aerobic_sv);
        changeStar = (StarView) rootView.findViewById(R.id.change_sv);
        intensityStar = (StarView) rootView.findViewById(R.id.intensity_sv);

        practiceDensityText = (TextView) rootView.findViewById(R.id.tv_practice_density);
        practiceTimesText = (TextView) rootView.findViewById(R.id.tv_practice_times);

        heartRateText = (TextView) rootView.findViewById(R.id.morning_heart_rate_num_tv);
        highPressureText = (TextView) rootView.findViewById(R.id.blood_high_pressure_num_tv);

        scrollView = (CustomScrollView) rootView.findViewById(R.id.sv_root);
        footText = (TextView) rootView.findViewById(R.id.tv_foot);
        lastEvalLayout = (LinearLayout) rootView.findViewById(R.id.last_eval_ll);
        lowPressureText = (TextView) rootView.findViewById(R.id.blood_low_pressure_num_tv);
        heartRateArrowIv = (ImageView) rootView.findViewById(R.id.morning_heart_rate_iv);
        highPressureArrowIv = (ImageView) rootView.findViewById(R.id.blood_high_pressure_iv);
        bloodLowPressureIv = (ImageView) rootView.findViewById(R.id.blood_low_pressure_iv);

        bloodPressureLayout = (LinearLayout) rootView.findViewById(R.id.blood_pressure_ll);
        heartRateLayout = (LinearLayout) rootView.findViewById(R.id.morning_heart_rate_ll);

        pbsLayout = (LinearLayout) rootView.findViewById(R.id.pbs_ll);
        fbgLayout = (LinearLayout) rootView.findViewById(R.id.fbg_ll);

        // All of these layouts route to this fragment's onClick, which picks the action by view
        // id. lastEvalLayout gets its own debounced listener instead.
        bloodPressureLayout.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);

        pbsLayout.setOnClickListener(this);
        fbgLayout.setOnClickListener(this);

        recordLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        aerobicLayout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        CommonUtils.bindFocusEffect(powerLayout);
        CommonUtils.bindFocusEffect(aerobicLayout);

        friendIv.setOnClickListener(this);

        // This listener is registered only on last_eval_ll, so its switch has just that one case.
        lastEvalLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.last_eval_ll:
                        //最后一次评测点击
                        if (evalPopup != null && !evalPopup.isPopupShowing()) {
                            evalPopup.showPopup(recordLayout, Gravity.CENTER, 0, 0);
                            // Dims the whole host window to 0.4 while the popup is open. The
                            // dismiss listener, attached after each show, restores alpha 1 and
                            // tells the popup it was dismissed.
                            setWindowAlpha(0.4f);
                            evalPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    setWindowAlpha(1f);
                                    evalPopup.onDismissed();
                                }
                            });
                        }
                        break;
                }
            }
        });
        // Disabled until bindDetailInfo has data to explain, and it enables the icon there.
        evalExplainIv.setEnabled(false);

        // Once the user scrolls to the bottom the footer is shown, and nothing here hides it
        // again.
        scrollView.setScrollBottomListener(new CustomScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
                footText.setVisibility(View.VISIBLE);
            }
        });
        // Runs inside onCreateView before the first layout pass, when both heights are still 0. So
        // 0 < 0 is false and the footer starts GONE until the scroll listener shows it.
        updateFootVisibility();
    }

    @Override
    protected void initData() {
        // Services are looked up through BasicFragment.getService. These fields stay null until
        // this runs, and onResume and onClick use them directly.
        homePresenter = getService(LoginApi.class);
        planController = getService(CourseContract.class);
        dataManager = getService(RecordRepository.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index page is loaded on every resume, not only the first one.
        homePresenter.loadIndexPage();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!dataReady) {
        }
    }


    @Override
    public void handleStateMessage(Message msg) {
        // Runs before the dataReady check, so the loading indicator started by showLoading in
        // onClick is cleared whatever message comes back, even one that is then dropped.
        hideLoading();
        if (!dataReady) {
            return;
        }
        switch (msg.what) {
            // obj carries a HomeDetailInfo. A null obj keeps whatever was bound before.
            case 20001033:
                detailInfo = (HomeDetailInfo) msg.obj;
                if (detailInfo != null) {
                    bindDetailInfo();
                }
                break;
            // This code is consumed with no change to the page.
            case 20001034:
                break;
            case 130001036:
                //获得方案成功
                if(msg.obj == null){
                    return;
                }
                try{
                    HomePagePrescriptionInfo homePagePrescriptionInfo =  (HomePagePrescriptionInfo)msg.obj;
                    if(homePagePrescriptionInfo == null){
                        return;
                    }
                    List<PrescriptionInfo> prescriptionInfoList  = homePagePrescriptionInfo.getPrescriptionScheduleModuleInfos();

                    // Only a value of 1 opens the scheme. Any other value shows the rest-interval
                    // toast instead.
                    if(homePagePrescriptionInfo.getIsPrescription()== 1){//能进行

                        if(prescriptionInfoList == null || prescriptionInfoList.size() == 0){
                            showToast(getString(R.string.no_prescription), Toast.LENGTH_LONG, null);

                        }else{

                            // The schedule string goes through StorageManager rather than the
                            // intent, so it is written even if the null check below returns early.
                            StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr",homePagePrescriptionInfo.getUprescriptionschedulestr());
                            Intent intent = new Intent(getContext(), PrescriptionSchemeActivity.class);
                            Bundle bundle = new Bundle();
                            // The same fixed -1000 is used as the id extra for the plan intent in
                            // case 130001052.
                            intent.putExtra("intent_uprescriptionscheduleid", -1000);
                            //首页只取第一个方案
                            PrescriptionInfo prescriptionInfo = prescriptionInfoList.get(0);
                            if(prescriptionInfo == null){
                                return;
                            }
                            //前端配置state为1
                            prescriptionInfo.setState(1);

                            // The cover depends on movement type: 4 gives
                            // bg_prescription_hbp_aerobic, 1 gives bg_prescription_tnb_aerobic and
                            // 2 gives bg_prescription_tnb_kz. Any other type leaves coverImage at
                            // 0. Example: type 2 gives the tnb_kz image.
                            int coverImage = 0;
                            if (prescriptionInfo.getMovementType() == 4) {
                                coverImage = R.mipmap.bg_prescription_hbp_aerobic;
                            } else if (prescriptionInfo.getMovementType() == 1) {//有氧
                                coverImage = R.mipmap.bg_prescription_tnb_aerobic;
                            } else if (prescriptionInfo.getMovementType() == 2) {//力量
                                coverImage = R.mipmap.bg_prescription_tnb_kz;
                            }
                            prescriptionInfo.setTitle(homePagePrescriptionInfo.getTitle());
                            prescriptionInfo.setCoverimage(coverImage);
                            // The changed PrescriptionInfo, with state 1, the parent's title and
                            // the chosen cover, is sent as a Parcelable extra. The receiving
                            // activity gets these values rather than the server's originals.
                            bundle.putParcelable("intent_prescriptioninfo", prescriptionInfo);
                            intent.putExtras(bundle);
                            startActivity(intent);


                        }

                    }else{

                        //两次练习间隔时间未到
                        showToast("两次练习间隔时间未到,请注意休息", Toast.LENGTH_LONG, null);

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 130001037:
                //获得方案失败
                String errorCode = (String)msg.obj;
                String errorString  = null;
                // Code "1010" maps to the membership message and "4203" to no_prescription. Any
                // other non-empty code leaves the switch with no toast. A null or empty code falls
                // back to no_prescription.
                if(!StringUtils.isEmpty(errorCode)){
                    if(errorCode.equals("1010")){
                        errorString = getString(R.string.member_expiration);
                    }else if(errorCode.equals("4203")){//获得方案暂时有误
                        errorString = getString(R.string.no_prescription);
                    }else{
                        // This break leaves the outer switch, so the toast below is skipped for
                        // unknown codes.
                        break;
                    }
                }else {
                    //错误码为空的时候就暂时认为是处方出错
                    errorString = getString(R.string.no_prescription);
                }
                showToast(errorString, Toast.LENGTH_LONG, null);

                break;
            case 130001052:
                //获得定制的方案
                PrescriptionPlanSchemeInfo planScheme = (PrescriptionPlanSchemeInfo)msg.obj;
                // As in case 130001036, a missing or empty list shows a message and opens nothing.
                List<PrescriptionSchemeInfo> prescriptionSchemeInfoList  = planScheme == null ? null : planScheme.getPrescriptionScheduleModuleInfos();
                if(prescriptionSchemeInfoList == null || prescriptionSchemeInfoList.size() == 0){
                    showToast(getString(R.string.no_prescription), Toast.LENGTH_LONG, null);
                    break;
                }
                Intent intent = new Intent(getContext(), PrescriptionPlanSchemeActivity.class);
                Bundle bundle = new Bundle();
                // The intent carries only this fixed id. Everything else goes through the bundle
                // and StorageManager.
                intent.putExtra("store_plan_uprecriptionid", -1000);
                PrescriptionSchemeInfo prescriptionInfo = prescriptionSchemeInfoList.get(0);
                if(prescriptionInfo == null){
                    // Returning here happens before any storage write, so a null first element
                    // leaves storage as it was.
                    return;
                }
                // The title and the whole scheme list go into shared storage under fixed keys, not
                // into the intent.
                StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name",planScheme.getTitle());
                StorageManager.getInstance().getStorage().put("intent_plan_prescriptioninfo",prescriptionSchemeInfoList);
                PrescriptionPlanInfo planInfo = new PrescriptionPlanInfo();
                //分别存储标题,和类型
                planInfo.setTitle(planScheme.getUprescriptionschedulestr());
                // Reads back the type that onClick stored when the aerobic (1) or power (2) row
                // was tapped. Example: tapping power stores 2, so this plan's movement type is 2.
                planInfo.setMovementType(StorageManager.getInstance().getStorage().getInt("prescription_open"));
                // Unlike case 130001036, a getIsPrescription value other than 1 still opens the
                // screen, just with state 0 in place of 1.
                bundle.putInt("state", planScheme.getIsPrescription()==1?1:0);
                bundle.putInt("id",planScheme.getUprescriptionplanarrangeid());
                StorageManager.getInstance().getStorage().put("store_plan_uprecription",planInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Copies each field of detailInfo into its view. Four of the metrics share one arrow rule, and
     * the evaluation section is switched by prescription type.
     */
    private void bindDetailInfo() {
        // Example: a grade of 3 shows "LV3".
        levelTv.setText("LV" + detailInfo.getUserGrade());
        roundProgressBar.setProgress(detailInfo.getUserGradeProgress());
        double gi = detailInfo.getGi();
        // A zero value is written as "0.00" directly. Otherwise DecimalFormat "0.00" keeps two
        // decimals, so 5.678 becomes "5.68" and 0.5 becomes "0.50". DecimalFormat uses the default
        // locale's decimal separator.
        if (gi == 0) {
            giText.setText("0.00");
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            giText.setText(String.valueOf(decimalFormat.format(gi)));
        }
        int arrow = detailInfo.getGiArrow();
        // Arrow code 0 gives grey text and a flat icon, 1 gives red text and an up icon, and any
        // other value gives blue text and a down icon. The three-meals, heart rate, high and low
        // pressure blocks below repeat this same mapping.
        if (arrow == 0) {
            giText.setTextColor(getResources().getColor(R.color.grey));
            giArrowIv.setBackgroundResource(R.mipmap.icon_flat);
        } else if (arrow == 1) {
            giText.setTextColor(getResources().getColor(R.color.red));
            giArrowIv.setBackgroundResource(R.mipmap.icon_up);
        } else {
            giText.setTextColor(getResources().getColor(R.color.blue));
            giArrowIv.setBackgroundResource(R.mipmap.icon_down);
        }
        //三餐
        double threemealsGiAvg = detailInfo.getThreemealsGiAvg();
        if (threemealsGiAvg == 0) {
            threeMealsGiText.setText("0.00");
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            threeMealsGiText.setText(String.valueOf(decimalFormat.format(threemealsGiAvg)));
        }
        int threemealsArrow = detailInfo.getThreemealsGiAvgArrow();
        if (threemealsArrow == 0) {
            threeMealsGiText.setTextColor(getResources().getColor(R.color.grey));
            threeMealsArrowIv.setBackgroundResource(R.mipmap.icon_flat);
        } else if (threemealsArrow == 1) {
            threeMealsGiText.setTextColor(getResources().getColor(R.color.red));
            threeMealsArrowIv.setBackgroundResource(R.mipmap.icon_up);
        } else {
            threeMealsGiText.setTextColor(getResources().getColor(R.color.blue));
            threeMealsArrowIv.setBackgroundResource(R.mipmap.icon_down);
        }

        lastEvalText.setText("最近一次练习评价：" + detailInfo.getPrescriptionName());
        //处方类型 1:有氧, 2:力量
        int prescriptionType = detailInfo.getPrescriptionType();
        // Rebuilt on every bind with the current type, so the popup opened from the
        // last-evaluation row matches the latest data.
        evalPopup = new EvalPopupWindow(getContext(), prescriptionType);
        // For type 1 the change star shows the high-intensity rating. Any other type, not just 2,
        // shows heart-rate recovery.
        if (prescriptionType == 1) {//有氧处方
            lastEvalText.setText("最近一次有氧练习");
            evalChangeText.setText("高强度评价");
            changeStar.setCurrentNumber(detailInfo.getHighIntensityEvaluation());
        } else {//力量训练和其他
            lastEvalText.setText("最近一次力量练习");
            evalChangeText.setText("心率恢复");
            changeStar.setCurrentNumber(detailInfo.getHeartRateRecoverEvaluation());
        }

        // Only types 1 and 2 change visibility. For any other type both layouts keep whatever
        // visibility they had before.
        switch (prescriptionType) {
            case 1:
                aerobicEvalLayout.setVisibility(View.VISIBLE);
                intensityEvalLayout.setVisibility(View.GONE);
                break;
            case 2:
                aerobicEvalLayout.setVisibility(View.GONE);
                intensityEvalLayout.setVisibility(View.VISIBLE);
                break;
        }
        // All three stars are always set. Prescription type only decides which layout is visible.
        finishStar.setCurrentNumber(detailInfo.getCompletionEvaluation());
        aerobicStar.setCurrentNumber(detailInfo.getMaximumAerobicEvaluation());
        intensityStar.setCurrentNumber(detailInfo.getBestIntensityEvaluation());

        evalExplainIv.setEnabled(true);

        // Adding "" turns the number into text. An int passed straight to setText would be looked
        // up as a string resource id.
        practiceDensityText.setText("" + detailInfo.getPracticeCountWeek());

        practiceTimesText.setText("" + detailInfo.getPracticeCountAll());

        heartRateText.setText("" + detailInfo.getHeartRate());
        int heartArrow = detailInfo.getHeartRateArrow();
        if (heartArrow == 0) {
            heartRateText.setTextColor(getResources().getColor(R.color.grey));
            heartRateArrowIv.setBackgroundResource(R.mipmap.icon_flat);
        } else if (heartArrow == 1) {
            heartRateText.setTextColor(getResources().getColor(R.color.red));
            heartRateArrowIv.setBackgroundResource(R.mipmap.icon_up);
        } else {
            heartRateText.setTextColor(getResources().getColor(R.color.blue));
            heartRateArrowIv.setBackgroundResource(R.mipmap.icon_down);
        }

        highPressureText.setText("" + detailInfo.getHighBloodPressure());
        int highBloodPressureArrow = detailInfo.getHighBloodPressureArrow();
        if (highBloodPressureArrow == 0) {
            highPressureText.setTextColor(getResources().getColor(R.color.grey));
            highPressureArrowIv.setBackgroundResource(R.mipmap.icon_flat);
        } else if (highBloodPressureArrow == 1) {
            highPressureText.setTextColor(getResources().getColor(R.color.red));
            highPressureArrowIv.setBackgroundResource(R.mipmap.icon_up);
        } else {
            highPressureText.setTextColor(getResources().getColor(R.color.blue));
            highPressureArrowIv.setBackgroundResource(R.mipmap.icon_down);
        }
        lowPressureText.setText("" + detailInfo.getLowBloodPressure());
        int lowBloodPressureArrow = detailInfo.getLowBloodPressureArrow();
        if (lowBloodPressureArrow == 0) {
            lowPressureText.setTextColor(getResources().getColor(R.color.grey));
            bloodLowPressureIv.setBackgroundResource(R.mipmap.icon_flat);
        } else if (lowBloodPressureArrow == 1) {
            lowPressureText.setTextColor(getResources().getColor(R.color.red));
            bloodLowPressureIv.setBackgroundResource(R.mipmap.icon_up);
        } else {
            lowPressureText.setTextColor(getResources().getColor(R.color.blue));
            bloodLowPressureIv.setBackgroundResource(R.mipmap.icon_down);
        }
    }

    /**
     * Returns true when the scroll view's first child is taller than the scroll view, and sets the
     * footer to match. Example: scroll height 1200 and child 1800 gives true and VISIBLE, while a
     * child of 1000 gives false and GONE. With no child it returns false and leaves the footer as
     * it was.
     */
    public boolean updateFootVisibility() {

        View child = scrollView.getChildAt(0);
        boolean needscroll = false;

        int screenHeight = rootView.getMeasuredHeight();
        int maxHeight = scrollView.getMaxScrollAmount();

        int scrollHeight = scrollView.getHeight();

        if (child != null) {
            int childHeight = child.getHeight();
            // Only this comparison decides the result. The other heights read above do not affect
            // it.
            if (scrollView.getHeight() < childHeight) {
                needscroll = true;
            }

            if (needscroll) {
                footText.setVisibility(View.VISIBLE);
            } else {
                footText.setVisibility(View.GONE);
            }

            return needscroll;
        }
        return false;
    }


    /**
     * Casts the context to Activity, so the fragment must be hosted by an Activity. The alpha
     * applies to the whole activity window, and FLAG_DIM_BEHIND is added on every call and never
     * cleared here.
     */
    private void setWindowAlpha(float alpha) {
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(l);
    }

    @Override
    public void onClick(View v) {
        Intent detailIntent;
        // Each branch either starts an activity straight away or, for the two training rows, sends
        // an async request whose result arrives in handleStateMessage.
        switch (v.getId()) {
            case R.id.friend_iv:
                UserInfo user = CommonUtils.getUserInfo();
                if (user.getRoleids() != null) {
                    // Same role-5 lookup as in initViews, on the role array sorted first. A
                    // null role array counts as an ordinary user.
                    Arrays.sort(user.getRoleids());
                    if (Arrays.binarySearch(user.getRoleids(), 5) >= 0) {//医生
                        detailIntent = new Intent(getContext(), PatientCircleActivity.class);
                    } else {//用户
                        detailIntent = new Intent(getContext(), FriendCircleActivity.class);
                    }
                } else {
                    detailIntent = new Intent(getContext(), FriendCircleActivity.class);
                }
                // Opens the circle screen with the unread count extra set to 0.
                detailIntent.putExtra("addMeUnread", 0);
                getContext().startActivity(detailIntent);
                break;
            case R.id.detail_lin_lay:
                detailIntent = new Intent(getContext(), ExplainActivity.class);
                getContext().startActivity(detailIntent);
                break;
            case R.id.aerobic_lin_lay://有氧训练

                // The spinner stays up until any state message arrives, because hideLoading runs
                // at the top of handleStateMessage.
                showLoading();
                planController.loadPlanScheduleModules(1);
                // The value stored here is read back as the movement type when message 130001052
                // arrives, so it has to match the type passed to loadPlanScheduleModules.
                StorageManager.getInstance().getStorage().put("prescription_open",1);

                break;
            case R.id.power_lin_lay://力量训练
                showLoading();
                planController.loadPlanScheduleModules(2);
                StorageManager.getInstance().getStorage().put("prescription_open",2);
                
                break;
            case R.id.record_lin_lay:
                Intent intent = new Intent(getContext(), RecordActivity.class);
                getContext().startActivity(intent);
                break;

            case R.id.blood_pressure_ll:
                // Each health row opens the record screen with its own code. Both blood-sugar
                // rows, pbs and fbg, share one code.
                openRecordPage(170001005);
                break;

            case R.id.morning_heart_rate_ll:
                openRecordPage(170001003);
                break;
            case R.id.pbs_ll:
            case R.id.fbg_ll:
                openRecordPage(170001004);
                break;
        }
    }

    /**
     * The record type is passed through storage under "recordopen" rather than as an intent extra.
     * Unlike the other storage calls in this class, this one passes the context to getStorage.
     */
    private void openRecordPage(int type) {
        Intent intent = new Intent(getContext(), RecordActivity.class);
        StorageManager.getInstance().getStorage(getContext()).put("recordopen", type);
        getContext().startActivity(intent);
    }
}
