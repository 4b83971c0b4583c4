/*
 * Lets the user build a medication scheme as a list of medicine rows, each with a daily frequency
 * and, per dose, a time, a relation to meals and an amount, and then save it as a record. initData
 * reads a scheme id from the intent: a positive id loads that scheme for editing, otherwise one
 * placeholder row is added. The frequency and meal lookup lists and the loaded scheme arrive later
 * as messages in handleCommonMessage, sent back by the RecordRepository. The MedicinalScheme held
 * in scheme is the shared state: the name watcher, row clicks routed through SchemeClickListener
 * and onResume write into it, and view tags link each row view to its data object. The save button
 * validates that scheme, copies it into saveRequest and sends it; picking a medicine goes through
 * PhysicInputFragmentActivity and comes back through StorageManager under "medicinalselected".
 */
package com.obnoro.kangxi.business.ui.record.medication;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectory;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectoryInfo;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalRateDesc;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalScheme;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDetail;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;
import com.obnoro.kangxi.business.model.record.medicinal.req.SaveMyDialMedicinalRecordReqBody;
import com.obnoro.kangxi.business.ui.adapter.medication.MedicationManagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.popup.OptionsPopupWindow;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药
 */
public class MedicationManagerActivity extends BasicActivity implements  View.OnClickListener{

    /**
     * Its right button adds a row and its back layout closes the screen; it is also the anchor
     * view for every error snackbar.
     */
    private HeaderView headerView;
    private EditText schemeNameInput;   //输入用药方案名称
    private RecyclerView schemeRecycler;    //可添加多个药品的recycler view
    /**
     * Shows the scheme's row list; the activity changes that list directly and then calls the
     * adapter's notify methods itself.
     */
    private MedicationManagerAdapter schemeAdapter; //适配器

    /**
     * Set in initPresenter through getService; its load and save calls answer through messages to
     * handleCommonMessage.
     */
    private RecordRepository presenter; //数据请求代理
    /**
     * Only appended to when a non-empty directory result arrives, and then cached as a whole under
     * "physiclist".
     */
    private List<MedicinalDirectory> directories;   //药品目录
    /**
     * Set only when the meal-relation result message arrives; showTimePicker builds the third
     * picker column from it, and a selected index is read back from it.
     */
    private List<MedicinalRateDesc> mealRelateDescs;    //是否与饭前或饭后
    /**
     * Set only when the frequency result message arrives; the rate popup lists its captions in the
     * same order, so a popup index maps straight back to an entry here.
     */
    private List<MedicinalRateDesc> timesOfDayDescs;    //药物复用频率
    /**
     * Remembered when a row's name is tapped, so that onResume can write the medicine chosen on
     * the next screen back into this view and its row.
     */
    private TextView selectedDirectoryView; //被点击的药品目录view

    private LinearLayout rootLayout;
    private SwitchButton saveAsSchemeSwitch;    //是否将本次记录保存为方案
    /**
     * Created by addDirectoryItem for a new scheme, or replaced by the loaded scheme in edit mode;
     * it stays null in edit mode until that result arrives.
     */
    private MedicinalScheme scheme; //本次记录的内容
    /**
     * Intent extra "medicinalscheme", -1 when the extra is absent; only a positive value selects
     * edit mode.
     */
    private int schemeId;
    private OptionsPopupWindow rateOptionsPopup;    //次数选项
    private OptionsPopupWindow timeOptionsPopup;    //时间选项
    private Button saveButton;  //保存用药记录按钮
    /**
     * Collects the scheme id and the save-as-scheme flag up front; convert(scheme) fills in the
     * rest right before it is sent.
     */
    private SaveMyDialMedicinalRecordReqBody saveRequest;   //保存用药记录的请求主体

    @Override
    protected void initData() {
        // Expects presenter and the views to be set already, since it calls the repository and
        // configures the recycler and switch.
        saveRequest = new SaveMyDialMedicinalRecordReqBody();

        schemeId = getIntent().getIntExtra("medicinalscheme",-1);
        // Both requests answer asynchronously, setting timesOfDayDescs and mealRelateDescs when
        // their messages come in.
        presenter.loadMedicinalTimes();
        presenter.loadMedicinalMeals();

        directories = new ArrayList<>();

        schemeRecycler.setLayoutManager(new LinearLayoutManager(this));
        schemeRecycler.setHasFixedSize(true);
        // The adapter passes every row click to one SchemeClickListener, which tells them apart by
        // view id.
        schemeAdapter =new MedicationManagerAdapter(this, new SchemeClickListener());

        schemeRecycler.setAdapter(schemeAdapter);

        // In edit mode no row is added here. The rows come from the scheme detail result, which
        // replaces the scheme and rebinds the adapter in handleCommonMessage.
        if(schemeId>0){
            // Rows for edit mode come later from the scheme detail message; the id is also stored
            // so the save updates that scheme.
            presenter.loadMedicinalScheme(schemeId);
            saveRequest.setSchemeId(schemeId);
            saveAsSchemeSwitch.setChecked(true);    //显示 保存为方案 为打开状态
            saveRequest.setSaveAsScheme(saveAsSchemeSwitch.isChecked());
        }else{
            // Both branches leave the switch checked, and saveRequest copies that state; a later
            // tap on the switch updates it in onClick.
            saveAsSchemeSwitch.setChecked(false);
            // Also creates scheme when it is null, so the next lines can read its row list.
            addDirectoryItem(); //默认添加一种药品
            saveAsSchemeSwitch.setChecked(true);    //显示 保存为方案 为打开状态
            saveRequest.setSaveAsScheme(saveAsSchemeSwitch.isChecked());
            // Hands the adapter the scheme's row list, which now holds the single placeholder row.
            schemeAdapter.setSchemes(scheme.getMedicinalSchemeDireList());
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Dispatches repository results by message code; codes with empty cases are received and
        // ignored, and each msg.obj is cast to the type its case expects.
        switch (msg.what) {
            case 170001021:
                break;
            case 170001020:
                //复用频率
                timesOfDayDescs = (List<MedicinalRateDesc>) msg.obj;
                break;

            case 170001022:
                //保存成功
                showToast(saveRequest.getSchemeName()+getString(R.string.medicinal_scheme_saved),Toast.LENGTH_LONG,null);
                finish();
                break;

            case 170001018:
                //是否与饭前或饭后
                mealRelateDescs = (List<MedicinalRateDesc>) msg.obj;
                break;

            case 170001012:
                //获取药品目录
                if(msg.obj ==null){
                    return;
                }
                List<MedicinalDirectory> newItemData = (List<MedicinalDirectory>) msg.obj;
                if(newItemData !=null){
                    if(newItemData.size() ==0){
                        return;
                    }
                    directories.addAll(newItemData);
                    StorageManager.getInstance().getStorage().put("physiclist",directories);
                }

                break;

            case 170001016:
                //用药方案详情
                scheme = (MedicinalScheme) msg.obj;
                if(scheme ==null){
                    return;
                }
                schemeAdapter.setSchemes(scheme.getMedicinalSchemeDireList());
                // Filling the field fires the name watcher, which writes the same name back into
                // the scheme.
                showSchemeName();
                break;
            case 170001017:
                break;

            case 170001013:
                break;

            case 170001019:
                break;
        }
    }

    /**
     * Expects scheme to be non-null; the only caller checks this first.
     */
    private void showSchemeName(){
        schemeNameInput.setText(scheme.getSchemeName());
    }

    @Override
    protected void bindListeners() {
        headerView.rightBtnLayout.setOnClickListener(this);
        headerView.backLayout.setOnClickListener(this);
        saveAsSchemeSwitch.setOnClickListener(this);
        // Only recolors the switch; the request flag is updated separately by the click listener
        // in onClick.
        saveAsSchemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    saveAsSchemeSwitch.setBackColorRes(R.color.backgroud_color);
                }else{
                    saveAsSchemeSwitch.setBackColorRes(R.color.switch_button_off);
                }
            }
        });

        schemeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String schemeName =schemeNameInput.getText().toString();
                if(scheme !=null){
                    scheme.setSchemeName(schemeName);
                }
            }
        });

        saveButton.setOnClickListener(this);
    }

    /**
     * Reads data back from view tags the adapter sets: the row layout under medicinal_scheme_id,
     * the row position under medicinal_position, the medicine info under medicinal_id, and the
     * detail object as the plain tag of time and amount views.
     */
    public class SchemeClickListener implements View.OnClickListener{
        @Override
        public void onClick(final View clickedView) {
            switch (clickedView.getId()) {
                case R.id.medicinal_scheme_name_tv:
                //用药种类的名称被点击
                    hideKeyboard();
                    // onResume later reads the picker's result and writes it into this view, so it
                    // has to be remembered before the new screen opens.
                    selectedDirectoryView = (TextView) clickedView;
                    startActivity(new Intent(MedicationManagerActivity.this,PhysicInputFragmentActivity.class));
                    break;

                case R.id.medicinal_scheme_time_tv:
                //选择多次复用药物的频率
                    hideKeyboard();
                    LinearLayout listItem =(LinearLayout) clickedView.getTag(R.id.medicinal_scheme_id);
                    final int listItemNumber = (int) clickedView.getTag(R.id.medicinal_position);

                    if (listItem == null) {
                        return;
                    }

                    TextView directoryView = (TextView) listItem.findViewById(R.id.medicinal_scheme_name_tv);
                    // A row whose directory id is still 0 has no medicine picked, so the frequency
                    // choice is refused with an error.
                    int directoryId = scheme.getMedicinalSchemeDireList().get(listItemNumber).getMedicinalDirectoryId();
                    if(directoryId ==0){
                        SnackbarUtil.showError(headerView,"请先添加药品");
                        return;
                    }

                    // Options are rebuilt from timesOfDayDescs in list order on every tap, so
                    // options1 in the callback is an index into that list.
                    rateOptionsPopup.setOptions(toCaptionList(timesOfDayDescs));
                    rateOptionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM,0,0);
                    // The listener is replaced on each tap, so the callback captures this tap's
                    // view and row position.
                    rateOptionsPopup.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            MedicinalRateDesc rateDesc = timesOfDayDescs.get(options1);
                            if(rateDesc ==null){
                                return;
                            }
                            TextView rateView = (TextView) clickedView;
                            if(rateView ==null){
                                return;
                            }
                            LinearLayout listItem =(LinearLayout) clickedView.getTag(R.id.medicinal_scheme_id);
                            if(listItem ==null){
                                return;
                            }
                            TextView directoryView = (TextView) listItem.findViewById(R.id.medicinal_scheme_name_tv);

                            // Set by onResume when a medicine was picked in this session; for rows
                            // loaded from a saved scheme and never re-picked it is null, and units
                            // fall back to the first old detail.
                            MedicinalDirectoryInfo medicinalDirectoryInfo = (MedicinalDirectoryInfo) directoryView.getTag(R.id.medicinal_id);

                            LinearLayout timeListView = (LinearLayout) listItem.findViewById(R.id.medicinal_time_ll);

                            if(timeListView ==null){
                                return;
                            }
                            // The row data object is kept as the untagged tag of the time list;
                            // its children are removed here and rebuilt below.
                            MedicinalSchemeDireList item = (MedicinalSchemeDireList) timeListView.getTag();
                            timeListView.removeAllViewsInLayout();
                            int timesOfDay =0;
                            if(item !=null){
                                try{
                                    // The frequency's id doubles as the number of doses per day,
                                    // for example id "3" gives three doses; if it does not parse,
                                    // the row keeps its old count but the caption is still shown.
                                    timesOfDay = Integer.parseInt(rateDesc.getId());
                                    item.setTimesOfDay(timesOfDay);
                                    item.setTimesOfDayTitle(rateDesc.getCaption());
                                    if(schemeId >0){
                                        item.setMedicinalSchemeId(schemeId);
                                    }
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                }
                            }
                            rateView.setText(rateDesc.getCaption());

                            // Rebuilds the detail list: going from 2 to 3 doses saves the first
                            // old detail's unit, clears the list, then adds three new details
                            // labelled with numbers 1 to 3 and amount 0; any exception here stops
                            // the loop and is swallowed, keeping the details already added.
                            try {
                                int timesOfDayToAdd;
                                timesOfDayToAdd = Integer.parseInt(rateDesc.getId());
                                int times = 0;

                                List<MedicinalSchemeDetail> detailList =item.getMedicinalSchemeDetailList();
                                String unitNameStr ="";
                                int unitId =0;
                                if(detailList ==null){
                                    detailList = new ArrayList<>();
                                    item.setMedicinalSchemeDetailList(detailList);
                                }else{
                                    if(detailList.size()>0){
                                        unitNameStr= detailList.get(0).getUnitName();
                                        unitId = detailList.get(0).getUnitId();
                                        detailList.clear();
                                    }
                                }
                                while (times < timesOfDayToAdd) {
                                    MedicinalSchemeDetail detailItem = new MedicinalSchemeDetail();
                                    detailItem.setDoItTime("时间 " +(++times));
                                    // Unit comes from the freshly picked medicine when there is
                                    // one, else from the saved first detail, else an empty name
                                    // and id 0.
                                    String unitName = medicinalDirectoryInfo ==null?unitNameStr: medicinalDirectoryInfo.getUnitName();
                                    int id = medicinalDirectoryInfo ==null?unitId: medicinalDirectoryInfo.getUnitId();
                                    detailItem.setUnitName(unitName);
                                    detailItem.setUnitId(id);
                                    detailItem.setAmount(0);
                                    View detailItemView = schemeAdapter.createDetailView(detailItem);
                                    LinearLayout timeRootView = (LinearLayout) detailItemView.findViewById(R.id.medicinal_time_root_ll);
                                    TextView timeView = (TextView) detailItemView.findViewById(R.id.medicinal_time_tv);
                                    EditText amountEditText = (EditText) detailItemView.findViewById(R.id.medicinal_unit_et);

                                    timeListView.addView(timeRootView);
                                    if(medicinalDirectoryInfo !=null){
                                        detailItem.setUnitName(medicinalDirectoryInfo.getUnitName());
                                        detailItem.setUnitId(medicinalDirectoryInfo.getUnitId());
                                    }
                                    detailList.add(detailItem);

                                    // Tagging both views with the detail is how the time and
                                    // amount cases find which detail to update.
                                    timeView.setTag(detailItem);
                                    amountEditText.setTag(detailItem);
                                }
                            }catch (Exception e){
                            }

                            // Redraws the changed row and the rows after it, then scrolls it into
                            // view.
                            int dataSetSize = scheme.getMedicinalSchemeDireList().size();
                            schemeAdapter.notifyItemChanged(listItemNumber);
                            schemeAdapter.notifyItemRangeChanged(listItemNumber, dataSetSize);
                            schemeRecycler.smoothScrollToPosition(listItemNumber);
                        }
                    });
                    break;

                case R.id.medicinal_time_tv:
                    //选择用药时间
                    showTimePicker(mealRelateDescs);
                    final TextView view = (TextView) clickedView;
                    final MedicinalSchemeDetail item = (MedicinalSchemeDetail) view.getTag();

                    timeOptionsPopup.showAtLocation(rootLayout, Gravity.BOTTOM,0,0);
                    timeOptionsPopup.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            try{
                                // Pads hour and minute to two digits: options1 8 and option2 5
                                // give "08:05"; the view shows that time, a full-width space and
                                // the meal caption at options3.
                                String time = (options1 <10?("0"+ options1):options1)+":"+(option2 <10?("0"+ option2):option2);

                                view.setText(time+"　"+ mealRelateDescs.get(options3).getCaption());
                                if(item !=null){
                                    item.setDoItTime(time);
                                    // The meal id is parsed to an int; validateScheme rejects any
                                    // detail whose meal relation is still 0.
                                    item.setDoItTimeRelateMeal(Integer.parseInt(mealRelateDescs.get(options3).getId()));
                                    item.setDoItTimeRelateMealTitle( mealRelateDescs.get(options3).getCaption());
                                }
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case R.id.medicinal_unit_et:
                //编辑服药数量
                    final EditText amountView = (EditText) clickedView;
                    final MedicinalSchemeDetail detail = (MedicinalSchemeDetail) amountView.getTag();

                    // The amount is only stored through this watcher; empty or non-numeric text
                    // fails to parse and leaves the previous amount in place.
                    amountView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if(detail !=null){
                                try {
                                    detail.setAmount(Double.parseDouble(amountView.getText().toString().trim()));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;

                case R.id.swipe_menu_ll:
                //从列表中删除一项药品
                    int listItemNumberToDelete = (int) clickedView.getTag();
                    if(listItemNumberToDelete <0){
                        return;
                    }
                    scheme.getMedicinalSchemeDireList().remove(listItemNumberToDelete);
                    int dataSetSize= scheme.getMedicinalSchemeDireList().size();
                    schemeAdapter.notifyItemRemoved(listItemNumberToDelete);
                    schemeAdapter.notifyItemRangeChanged(listItemNumberToDelete, dataSetSize);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds a three-level cascade: 24 zero-padded hours, one minute list of 60 shared by every
     * hour, and one list of meal captions shared by every minute; mealRelateDescs must have
     * arrived, since the loop reads it.
     */
    public void showTimePicker(List<MedicinalRateDesc> mealRelateDescs){
        //选项1：小时
        ArrayList<String> options1Items = new ArrayList<>();
        for(int i=0;i<24;i++){
            options1Items.add(""+(i<10?("0"+i):i));
        }
        //选项2：分钟
        ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
        ArrayList<String> options2Items_01 = new ArrayList<>();
        for(int i=0;i<60;i++){
            options2Items_01.add(""+(i<10?("0"+i):i));
        }
        options2Items.add(options2Items_01);

        //选项3：与用餐的关系
        ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
        ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<>();
        ArrayList<String> options3Items_01_01 = new ArrayList<>();
        for(MedicinalRateDesc desc :mealRelateDescs){
            options3Items_01_01.add(desc.getCaption());
        }
        options3Items_01.add(options3Items_01_01);
        options3Items.add(options3Items_01);

        timeOptionsPopup.setPicker(options1Items,options2Items,options3Items,false);
        // Preselects 12 and 00 each time the picker is rebuilt.
        timeOptionsPopup.setSelectOptions(12,0);
        timeOptionsPopup.setLabels("时","分");
    }
    /**
     * Keeps the input order, so caption index i is entry i of descs.
     */
    public ArrayList<String> toCaptionList(List<MedicinalRateDesc> descs){
        ArrayList<String> captions= new ArrayList<>();
        for(MedicinalRateDesc desc : descs){
            captions.add(desc.getCaption());
        }
        return captions;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medication_input;
    }

    @Override
    protected void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.medication_input_root);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText(R.string.medication_title_right_button);
        headerView.titleView.setText(getString(R.string.medication_title));
        // Needs presenter already set by initPresenter; it is called here before the other views
        // are looked up.
        presenter.loadDefaults();
        saveAsSchemeSwitch = (SwitchButton) findViewById(R.id.current_action_medication_scheme_sb);    //是否存为方案
        schemeRecycler = (RecyclerView) findViewById(R.id.medicinal_scheme_rv);             //本次用药的方案本身
        schemeNameInput = (EditText) findViewById(R.id.template_name_et);               //方案名称的输入框

        // Each popup is created once and reused; its options and select listener are replaced on
        // every use.
        rateOptionsPopup = new OptionsPopupWindow(this);    //次数选择器
        timeOptionsPopup = new OptionsPopupWindow(this);    //时间选择器

        saveButton = (Button) findViewById(R.id.save_btn);  //保存按钮
        saveButton.setEnabled(true);
        saveButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(RecordRepository.class);
    }


    @Override
    public void onClick(View clickedView) {

        switch (clickedView.getId()) {
            case R.id.physic_name_tv:
                //药品名称被点击
                Intent intent = new Intent(this, PhysicInputFragmentActivity.class);
                startActivity(intent);
                break;

            case R.id.right_btn_Layout:
                //添加用药种类
                if (!validateLastRow()) {
                    return;
                }

                addDirectoryItem();
                if (scheme == null && (scheme.getMedicinalSchemeDireList() == null || scheme.getMedicinalSchemeDireList().size() == 0)) {
                    return;
                }
                int dataSetSize = scheme.getMedicinalSchemeDireList().size();
                schemeRecycler.smoothScrollToPosition(dataSetSize - 1);    //新添加的一项显示在列表的最下面

                break;

            case R.id.backLayout:
                //退出当前界面
                finish();
                break;

            case R.id.current_action_medication_scheme_sb:
                //将本次记录保存为方案
                if (scheme == null) {
                    return;
                }

                saveRequest.setSaveAsScheme(saveAsSchemeSwitch.isChecked());
                break;

            case R.id.save_btn:
                //提交本次内容
                if (!validateScheme()) {
                    return;
                }
                saveRequest.convert(scheme);
                presenter.saveMedicinalRecord(saveRequest);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared selection, so a later screen's onResume does not apply this screen's
        // last pick.
        StorageManager.getInstance().getStorage().put("medicinalselected",null);
        super.onDestroy();
    }

    /**
     * Checks only the last row: an empty list passes, a row still showing the placeholder name or
     * with no doses fails and is scrolled into view.
     */
    private boolean validateLastRow(){
        List<MedicinalSchemeDireList> list = scheme.getMedicinalSchemeDireList();
        if(list ==null){
            list =  new ArrayList<>();
        }

        int listItemNumber = list.size() -1;

        if(scheme.getMedicinalSchemeDireList().size() ==0){
            return true;
        }
        MedicinalSchemeDireList direList = list.get(listItemNumber);
        // The placeholder name set by addDirectoryItem means no medicine has been picked for this
        // row yet.
        if (direList == null || getString(R.string.medicinal_name_tip).equals(direList.getMedicinalDirectoryName())) {
            SnackbarUtil.showError(headerView, "请填写药品名称");
            schemeRecycler.smoothScrollToPosition(listItemNumber);
            return false;
        }

        List<MedicinalSchemeDetail> detailList = direList.getMedicinalSchemeDetailList();
        if (detailList == null ||detailList.size() == 0 ) {
            SnackbarUtil.showError(headerView, "请填写用药频率");
            schemeRecycler.smoothScrollToPosition(listItemNumber);
            return false;
        }
        return true;
    }

    /**
     * Creates the scheme when needed and appends a placeholder row with an empty dose list and
     * placeholder name and frequency texts, which the validators look for.
     */
    private void addDirectoryItem(){
        if (scheme == null) {
            scheme = new MedicinalScheme();
        }

        MedicinalSchemeDireList item = new MedicinalSchemeDireList();
        item.setMedicinalSchemeDetailList(new ArrayList<MedicinalSchemeDetail>());
        item.setMedicinalDirectoryName(getString(R.string.medicinal_name_tip));
        item.setTimesOfDayTitle(getString(R.string.medicinal_rate_tip));

        List<MedicinalSchemeDireList> direList = scheme.getMedicinalSchemeDireList();
        if (direList == null) {
            direList = new ArrayList<>();
        }
        direList.add(item);

        scheme.setMedicinalSchemeDireList(direList);
        schemeAdapter.notifyDataSetChanged();
    }

    /**
     * Checks in order: rows exist, a name is entered, then each row needs a picked medicine, a
     * frequency other than 0, at least one dose and a non-zero meal relation on every dose; the
     * first failure shows an error and returns false.
     */
    private boolean validateScheme() {
        if (scheme == null || scheme.getMedicinalSchemeDireList() == null || scheme.getMedicinalSchemeDireList().size() == 0) {
            SnackbarUtil.showError(headerView, "用药方案内没有药品，请添加。");
            return false;
        }

        if (StringUtils.isEmpty(scheme.getSchemeName())) {
            SnackbarUtil.showError(headerView, "未输入方案名称，请添加。");
            return false;
        }


        List<MedicinalSchemeDireList> direList = scheme.getMedicinalSchemeDireList();
        if (direList == null || direList.size() == 0) {
            SnackbarUtil.showError(headerView, "方案中没有药品，此方案无法保存。");
            return false;
        }

        int listItemNumber = 0;
        while (listItemNumber < direList.size()) {
            MedicinalSchemeDireList item = direList.get(listItemNumber);
            if (item == null || getString(R.string.medicinal_name_tip).equals(item.getMedicinalDirectoryName())) {
                SnackbarUtil.showError(headerView, "请填写药品名称");
                // Scrolls to the failing row so the user sees which one to fix; a failing dose
                // only shows the error.
                schemeRecycler.smoothScrollToPosition(listItemNumber);
                return false;
            } else {
                if(item.getTimesOfDay() ==0){
                    SnackbarUtil.showError(headerView, "请选择用药频率");
                    schemeRecycler.smoothScrollToPosition(listItemNumber);
                    return false;
                }
                List<MedicinalSchemeDetail> detailList = item.getMedicinalSchemeDetailList();
                if (detailList == null || detailList.size() == 0) {
                    SnackbarUtil.showError(headerView, "请填写用药时间");
                    schemeRecycler.smoothScrollToPosition(listItemNumber);
                    return false;
                }

                for (MedicinalSchemeDetail itemDetailToSubmit : detailList) {
                    if (itemDetailToSubmit.getDoItTimeRelateMeal() ==0) {
                        SnackbarUtil.showError(headerView, "请填写用药时间");
                        return false;
                    }
                }
            }
            listItemNumber ++;
        }
        return true;
    }

    /**
     * Hides the soft keyboard of the focused view before a popup or a new screen opens.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from the medicine picker, only the first entry of the stored selection
        // is used; its name goes into the remembered view and its info is tagged there for the
        // unit lookup in the frequency rebuild.
        List<MedicinalDirectoryInfo> selectedMedicinal = (List<MedicinalDirectoryInfo>) StorageManager.getInstance().getStorage().get("medicinalselected");
        if (selectedMedicinal != null && selectedMedicinal.size() > 0) {
            selectedDirectoryView.setText(selectedMedicinal.get(0).getName());
            MedicinalSchemeDireList item = (MedicinalSchemeDireList) selectedDirectoryView.getTag(R.id.medicinal_scheme_id);
            // Clears the selected flag on the chosen entry before it is tagged on the view.
            selectedMedicinal.get(0).isSelected =false;
            selectedDirectoryView.setTag(R.id.medicinal_id,selectedMedicinal.get(0));
            // The row data is only updated with the id and name when both a scheme and the row tag
            // exist.
            if (scheme != null && item !=null) {
                item.setMedicinalDirectoryId(selectedMedicinal.get(0).getId());
                item.setMedicinalDirectoryName(selectedMedicinal.get(0).getName());
            }
        }
    }
}
