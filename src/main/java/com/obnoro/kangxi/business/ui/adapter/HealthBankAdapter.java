/*
 * Builds a single-card RecyclerView that sums up the user's health bank. Setters called by the
 * owning screen fill the adapter's fields and call notifyDataSetChanged: profile and physiology,
 * index records, today's records and practice counts. onBindViewHolder then reads those fields to
 * draw the avatar, the five-corner radar with grade badges, today's five values and the practice
 * comparison. One shared ClickHandler serves every clickable view. The period block rewrites its
 * text in place, the five value texts open an input dialog that hands records to the presenter and
 * updates todayValues at once, and the other blocks start other activities. The Listener receives
 * the card view on creation, save notices and input errors.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.component.h5.BrowserActivity;
import com.obnoro.kangxi.business.model.State;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.dialog.DialogEdit;
import com.obnoro.kangxi.business.ui.basic.dialog.DialogEditBase;
import com.obnoro.kangxi.business.ui.basic.view.PentagonImageView;
import com.obnoro.kangxi.business.ui.healthBank.MyPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.healthBank.report.MyMedicalExaminationReportActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的健康银行: 一张汇总卡片, 含个人信息, 五项指标的雷达图和等级, 今日记录的五项数值(点击录入今日数据),
 * 练习次数与上周/上月的比较(点击在周、月、季之间切换), 以及指标图表、体检报告、运动日志和运动能力测试的入口.
 */
public class HealthBankAdapter extends RecyclerView.Adapter<HealthBankAdapter.SummaryViewHolder> {

    /**
     * 变化幅度: 不超过0.2为略有, 不超过0.5为有所, 更大为大幅
     */
    private static double lowChangeRatio = 0.2;
    private static double highChangeRatio = 0.5;

    private Context context;
    private HealthContract presenter;
    private Listener listener;
    /**
     * A single handler instance is registered on every clickable view of the card and switches on
     * the view id. Adding a clickable view therefore needs both an entry in SummaryViewHolder's
     * click id list and a case in ClickHandler.onClick.
     */
    private ClickHandler clickHandler = new ClickHandler();

    private HealthInfo healthInfo;
    /**
     * Server-computed index records, looked up by name. onBindViewHolder maps the five names it
     * knows to radar corners and grade badges and ignores any other name.
     */
    private List<PhysiologicalIndexRecordInfo> indexRecords = new ArrayList<>();
    //今日记录: 字段 -> 数值
    private Map<String, Double> todayValues = new LinkedHashMap<>();
    /**
     * Display name. setPersonInfo and setPersonalDocument both prefer the nickname and fall back
     * to the real name when the nickname is empty.
     */
    private String name = "";
    private String avatar = "";
    /**
     * Height and weight are kept as the strings received. An empty value is left out of the
     * summary line rather than shown with its unit, e.g. height "170" and empty weight give "170cm
     * ".
     */
    private String height = "";
    private String weight = "";
    //雷达图五项: 心率, 血糖, 血压, 血脂, BMI
    private float[] radarValues = new float[5];
    //下一次点击显示的统计周期
    private State period = State.MONTH;
    //正在保存的指标名称
    private String title = "";

    /**
     * All three arguments are kept for the adapter's lifetime. listener is called without a null
     * check in onCreateViewHolder and in the input dialog, so it must not be null.
     */
    public HealthBankAdapter(Context context, HealthContract presenter, Listener listener) {
        this.context = context;
        this.presenter = presenter;
        this.listener = listener;
    }

    /**
     * Name of the indicator last submitted through the input dialog. It is set just before the
     * presenter save call and stays empty until the first save.
     */
    public String getTitle() {
        return title;
    }

    /**
     * A null argument is ignored, so the previous practice counts stay on screen instead of being
     * cleared.
     */
    public void setHealthInfo(HealthInfo healthInfo) {
        if (healthInfo != null) {
            this.healthInfo = healthInfo;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list. A null argument leaves it empty, and the next bind then sets no
     * grade badges.
     */
    public void setIndexRecords(List<PhysiologicalIndexRecordInfo> records) {
        indexRecords.clear();
        if (records != null) {
            indexRecords.addAll(records);
        }
        notifyDataSetChanged();
    }

    /**
     * 保存今日数据后服务端返回的指标, 替换同名的指标
     */
    public void updateIndexRecord(List<PhysiologicalIndexRecordInfo> records) {
        // A null reply changes nothing and does not redraw the card.
        if (records == null) {
            return;
        }
        // For each returned record, the first stored record with the same name is removed and the
        // new one is appended. A replaced indicator therefore moves to the end of the list, and a
        // name not yet stored is simply added. Binding looks records up by name, so this order
        // does not change the drawing as long as each name appears once.
        for (PhysiologicalIndexRecordInfo record : records) {
            for (int i = 0; i < indexRecords.size(); i++) {
                if (indexRecords.get(i).getName().equals(record.getName())) {
                    indexRecords.remove(i);
                    break;
                }
            }
            indexRecords.add(record);
        }
        notifyDataSetChanged();
    }

    /**
     * 今日记录按字段合并, 同一字段保留最新的数值; 答复中新的记录在前
     */
    public void mergeRecords(List<PhysiologicalInfo> infos) {
        if (infos == null) {
            return;
        }
        // Walks from the last element to the first, so the first (newest) entry is written last
        // and wins. Example: infos [newer gi 6.1, older gi 5.4] puts 5.4 and then 6.1, leaving gi
        // at 6.1. Values for fields missing from the reply stay in todayValues.
        for (int i = infos.size() - 1; i >= 0; i--) {
            PhysiologicalInfo info = infos.get(i);
            // Null entries and entries without records are skipped instead of failing the whole
            // merge.
            if (info == null || info.getRecords() == null) {
                continue;
            }
            for (PhysiologicalRecordInfo record : info.getRecords()) {
                todayValues.put(record.getField(), record.getValue());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * personInfo must not be null. The physiology block is optional; when it is absent, height and
     * weight keep their earlier values.
     */
    public void setPersonInfo(PersonInfo personInfo) {
        name = StringUtils.isEmpty(personInfo.getNickname()) ? personInfo.getName() : personInfo.getNickname();
        avatar = personInfo.getAvatar();
        if (personInfo.getPhysiology() != null) {
            setPhysiologyInfo(personInfo.getPhysiology());
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same name rule as setPersonInfo but leaves the avatar untouched. Height and weight
     * are overwritten with whatever the document holds, including empty values.
     */
    public void setPersonalDocument(PersonalDocument document) {
        name = StringUtils.isEmpty(document.getNickname()) ? document.getName() : document.getNickname();
        height = document.getHeight();
        weight = document.getWeight();
        notifyDataSetChanged();
    }

    public void setPhysiologyInfo(PhysiologyInfo physiologyInfo) {
        height = physiologyInfo.getHeight();
        weight = physiologyInfo.getWeight();
        notifyDataSetChanged();
    }

    /**
     * 新上传的头像地址
     */
    public void setHint(String hint) {
        // Only the avatar string changes. Binding loads a non-empty avatar with
        // NetworkPolicy.NO_CACHE, so the address is fetched over the network instead of being read
        // from the HTTP disk cache.
        avatar = hint;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The adapter always shows exactly one card, so position in onBindViewHolder is always 0
        // and is not used.
        return 1;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card view goes to listener.onViewShown right after inflation and before any binding,
        // so the listener sees the widgets still unfilled.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_health_bank_one, parent, false);
        listener.onViewShown(view);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        // The period block carries its holder as its tag. The shared ClickHandler only receives
        // the clicked view and needs the holder to reach weekImage and contentText. The avatar
        // falls back to the default image when the address is empty or fails to load.
        holder.periodLayout.setTag(holder);
        (StringUtils.isEmpty(avatar) ? Picasso.with(context).load(R.mipmap.default_avatar)
                : Picasso.with(context).load(avatar).networkPolicy(NetworkPolicy.NO_CACHE).error(R.mipmap.default_avatar)).into(holder.avatarView);
        holder.nameText.setText(name);
        holder.summaryText.setText((StringUtils.isEmpty(height) ? "" : height + "cm  ") + (StringUtils.isEmpty(weight) ? "" : weight + "kg"));

        // Records that are null or have a null name are skipped, and names outside the five known
        // ones pass through the switch with no effect. Each known name sets one grade badge and
        // one radar slot, in the order heart rate, blood sugar, blood pressure, blood lipids, BMI.
        for (PhysiologicalIndexRecordInfo record : indexRecords) {
            if (record == null || record.getName() == null) {
                continue;
            }
            // 指数以百分数给出, 85在雷达图上为0.85; -1表示没有数据
            float value = (float) record.getIndex() / 100;
            // Example: index 85 gives 0.85 and the server's class text. Index -1 gives -0.01 on
            // the radar and the padded no-data grade, which setGrade trims to pick the default
            // background.
            String grade = record.getIndex() == -1 ? " 无 " : record.getClasses();
            switch (record.getName()) {
                case "oto_heart_rate":
                    setGrade(holder.topAdditionText, grade);
                    radarValues[0] = value;
                    break;
                case "oto_gi":
                    setGrade(holder.rightAboveText, grade);
                    radarValues[1] = value;
                    break;
                case "oto_blood_pressure":
                    setGrade(holder.rightBelowText, grade);
                    radarValues[2] = value;
                    break;
                case "oto_tg":
                    setGrade(holder.leftBelowText, grade);
                    radarValues[3] = value;
                    break;
                case "oto_bmi":
                    setGrade(holder.leftAboveText, grade);
                    radarValues[4] = value;
                    break;
            }
        }
        // radarValues is a field. A slot with no matching record in the current list therefore
        // keeps the value set on an earlier bind, which is 0 at the start.
        holder.pentagonView.setRatios(radarValues[0], radarValues[1], radarValues[2], radarValues[3], radarValues[4]);

        // Each value comes from todayValues through today(). Blood pressure joins its two fields
        // as high/low, e.g. 120/80, or shows --/-- when neither field has been recorded.
        holder.heartRateText.setText("心率 " + today("heart_rate"));
        holder.bloodPressureText.setText("血压 " + today("high_blood_pressure") + "/" + today("low_blood_pressure"));
        holder.giText.setText("血糖 " + today("gi"));
        holder.triglycerideText.setText("血脂 " + today("triglyceride"));
        holder.bmiText.setText("体重 " + today("weight"));

        // Binding always writes the weekly comparison, whatever period the ClickHandler chose
        // last. Until setHealthInfo supplies counts, the text keeps its layout default.
        if (healthInfo != null) {
            holder.contentText.setText(compareText(healthInfo.getWeeknum(), healthInfo.getPrevWeeknum(), "周"));
        }
    }

    private String today(String field) {
        // Whole numbers are printed without a decimal part: 72.0 becomes "72", 5.6 stays "5.6",
        // and a missing field shows "--".
        Double value = todayValues.get(field);
        if (value == null) {
            return "--";
        }
        return value == Math.floor(value) ? String.valueOf(value.intValue()) : String.valueOf(value);
    }

    /**
     * 等级文字和对应的背景, 未知的等级用第一个背景
     */
    private void setGrade(TextView gradeText, String grade) {
        // grade must not be null, because it is trimmed for matching. The two arrays are parallel,
        // so levels[i] picks backgrounds[i]; for example, the trimmed no-data grade is the sixth
        // level and gets the default background.
        gradeText.setText(grade);
        String[] levels = {"优秀", "良好", "一般", "较差", "很差", "无"};
        int[] backgrounds = {R.drawable.radar_level_best_bg, R.drawable.radar_level_good_bg, R.drawable.radar_level_normal_bg,
                R.drawable.radar_level_pool_bg, R.drawable.radar_level_bad_bg, R.drawable.radar_level_default_bg};
        int index = 0;
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equals(grade.trim())) {
                index = i;
                break;
            }
        }
        gradeText.setBackgroundResource(backgrounds[index]);
    }

    /**
     * 如 "练习6次比上周略有增加"; 上期为0时按大幅计
     */
    private String compareText(int num, int prevNum, String unit) {
        // Worked numbers: 6 against 5 gives a difference of 1 and a rate of 0.2, which is the
        // slight-increase wording. 4 against 8 gives a rate of 0.5, the moderate-decrease wording.
        // Equal counts return the same-as wording before any rate is computed.
        int differ = num - prevNum;
        String message = "练习" + num + "次";
        if (differ == 0) {
            return message + "和上" + unit + "一样";
        }
        double rate = prevNum == 0 ? 1 : Math.abs(differ) * 1.0 / prevNum;
        if (rate <= lowChangeRatio) {
            message = message + "比上" + unit + "略有";
        } else if (rate <= highChangeRatio) {
            message = message + "比上" + unit + "有所";
        } else {
            message = message + "比上" + unit + "大幅";
        }
        return message + (differ > 0 ? "增加" : "减少");
    }

    /**
     * 录入今日数据; 血压按 "高压/低压" 输入
     */
    private void showInputDialog(final String recordTitle, final String... fields) {
        // With several fields, the dialog uses the NONE type so the slash separator can be typed;
        // a single field uses the decimal-number input type.
        final DialogEdit dialog = new DialogEdit(context, recordTitle, context.getString(R.string.print_tip), fields.length > 1 ? DialogEditBase.Type.NONE : DialogEditBase.Type.NUMBER_WITH_DECIMAL);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog closes before validation. Invalid input is only reported through
                // listener.onError, and the user must open the dialog again to retry.
                dialogInterface.dismiss();
                String[] values = dialog.getEditContent().trim().split("/");
                // The number of slash-separated parts must match the number of fields. "120/80"
                // fits blood pressure but "120" does not, and a single-field entry containing a
                // slash is also rejected. Empty input splits into one empty part, which then fails
                // parsing below.
                if (values.length != fields.length) {
                    listener.onError("请输入正确的" + recordTitle);
                    return;
                }
                List<PhysiologicalRecordInfo> records = new ArrayList<>();
                // All records are built before anything is sent, so one part that cannot be parsed
                // rejects the whole entry and nothing is saved.
                try {
                    for (int i = 0; i < fields.length; i++) {
                        PhysiologicalRecordInfo record = new PhysiologicalRecordInfo();
                        record.setField(fields[i]);
                        record.setTitle(recordTitle);
                        record.setValue(Double.parseDouble(values[i].trim()));
                        records.add(record);
                    }
                } catch (NumberFormatException e) {
                    listener.onError("请输入正确的" + recordTitle);
                    return;
                }
                // title is set before the save call. todayValues is updated right after that call
                // without waiting for the presenter's result, so the next bind already shows the
                // entered values. onDataSaved only means the request was handed to the presenter.
                title = recordTitle;
                SavePhysiologicalDataInfo info = new SavePhysiologicalDataInfo();
                info.setRecords(records);
                presenter.savePhysiologicalData(info);
                for (PhysiologicalRecordInfo record : records) {
                    todayValues.put(record.getField(), record.getValue());
                }
                listener.onDataSaved();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches by view id. Each case either rewrites text in place or opens a dialog or another
     * screen; none of them rebinds the card.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linlayout:
                    // 按 周 -> 月 -> 季 循环切换
                    SummaryViewHolder holder = (SummaryViewHolder) v.getTag();
                    // period starts at MONTH. The first click shows the month comparison and moves
                    // to SEASON. The second shows only the quarter total, with no previous-quarter
                    // comparison, and moves to WEEK. The third shows the week comparison and moves
                    // back to MONTH. Each branch also swaps the period icon, and the text stays as
                    // it is while healthInfo is null.
                    if (period == State.WEEK) {
                        period = State.MONTH;
                        Picasso.with(context).load(R.mipmap.week_imageview).into(holder.weekImage);
                        if (healthInfo != null) {
                            holder.contentText.setText(compareText(healthInfo.getWeeknum(), healthInfo.getPrevWeeknum(), "周"));
                        }
                    } else if (period == State.MONTH) {
                        period = State.SEASON;
                        Picasso.with(context).load(R.mipmap.month_imageview).into(holder.weekImage);
                        if (healthInfo != null) {
                            holder.contentText.setText(compareText(healthInfo.getMonthnum(), healthInfo.getPrevMonthnum(), "月"));
                        }
                    } else {
                        period = State.WEEK;
                        Picasso.with(context).load(R.mipmap.season_imageview).into(holder.weekImage);
                        if (healthInfo != null) {
                            holder.contentText.setText("练习" + healthInfo.getQuarternum() + "次");
                        }
                    }
                    break;
                // Each value text opens the input dialog with its display title and the record
                // field names it saves. Blood pressure is the only entry with two fields.
                case R.id.adapter_health_bank_one_tv_heartrate:
                    showInputDialog("心率", "heart_rate");
                    break;
                case R.id.adapter_health_bank_one_tv_bloodpressed:
                    showInputDialog("血压", "high_blood_pressure", "low_blood_pressure");
                    break;
                case R.id.adapter_health_bank_one_tv_gi:
                    showInputDialog("血糖", "gi");
                    break;
                case R.id.adapter_health_bank_one_tv_triglyceride:
                    showInputDialog("血脂", "triglyceride");
                    break;
                case R.id.adapter_health_bank_one_tv_bmi:
                    showInputDialog("体重", "weight");
                    break;
                // These blocks open other screens from the adapter's context. The browser screen
                // gets a page code extra; the other three get no data.
                case R.id.layout_div_healthkpi:
                    context.startActivity(new Intent(context, MyPhysiologicalChartKPIActivity.class));
                    break;
                case R.id.layout_div_health_examination:
                    context.startActivity(new Intent(context, MyMedicalExaminationReportActivity.class));
                    break;
                case R.id.layout_div_athletic_log:
                    context.startActivity(new Intent(context, SportDataNoteActivity.class));
                    break;
                case R.id.layout_div_athletic_ability_test:
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("pageName", 150001003);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Looks up every widget once. The layout must contain all ten click ids, because a missing one
     * makes findViewById return null and the listener registration throw.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView summaryText;
        TextView topAdditionText;
        TextView rightAboveText;
        TextView rightBelowText;
        TextView leftAboveText;
        TextView leftBelowText;
        PentagonImageView pentagonView;
        TextView heartRateText;
        TextView bloodPressureText;
        TextView giText;
        TextView bmiText;
        TextView triglycerideText;
        LinearLayout periodLayout;
        ImageView weekImage;
        TextView contentText;

        SummaryViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.avatar_image_view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            summaryText = (TextView) view.findViewById(R.id.textView18);
            topAdditionText = (TextView) view.findViewById(R.id.top_tv_addition);
            rightAboveText = (TextView) view.findViewById(R.id.right_above_tv_addition);
            rightBelowText = (TextView) view.findViewById(R.id.right_below_tv_addition);
            leftAboveText = (TextView) view.findViewById(R.id.left_above_tv_addition);
            leftBelowText = (TextView) view.findViewById(R.id.left_below_tv_addition);
            pentagonView = (PentagonImageView) view.findViewById(R.id.pentagon_view);
            heartRateText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_heartrate);
            bloodPressureText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_bloodpressed);
            giText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_gi);
            bmiText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_bmi);
            triglycerideText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_triglyceride);
            periodLayout = (LinearLayout) view.findViewById(R.id.linlayout);
            weekImage = (ImageView) view.findViewById(R.id.imag_week);
            contentText = (TextView) view.findViewById(R.id.tv_content);

            int[] clickIds = {R.id.linlayout, R.id.adapter_health_bank_one_tv_heartrate, R.id.adapter_health_bank_one_tv_bloodpressed,
                    R.id.adapter_health_bank_one_tv_gi, R.id.adapter_health_bank_one_tv_triglyceride, R.id.adapter_health_bank_one_tv_bmi,
                    R.id.layout_div_healthkpi, R.id.layout_div_health_examination, R.id.layout_div_athletic_log, R.id.layout_div_athletic_ability_test};
            for (int id : clickIds) {
                view.findViewById(id).setOnClickListener(clickHandler);
            }
        }
    }

    /**
     * Callbacks to the hosting screen. onError receives a ready-to-show message that names the
     * indicator whose input could not be parsed.
     */
    public interface Listener {
        //今日数据已提交保存
        void onDataSaved();

        //卡片视图已创建
        void onViewShown(View view);

        void onError(String errorMsg);
    }
}
