/*
 * Shows a grid of checkable conditions loaded from CourseContract and passes the ticked ones to a
 * browser page that continues the questionnaire. initData creates the adapter and requests the
 * list. The reply replaces applications, and the adapter reads that field on every call, so
 * notifyDataSetChanged is enough to redraw. Each tick or untick edits selectedIds. The next button
 * joins the map's values into a comma-separated string, stores it in a PersonBodyData under
 * "questionmap", and opens BrowserActivity with it.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.h5.BrowserActivity;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.model.question.PersonBodyData;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LoginQuestionStep1Activity extends BasicActivity implements View.OnClickListener {

    private GridView gridView;
    private Button nextButton;
    private HeaderView header;
    private CourseContract questionService;
    private SymptomAdapter adapter;

    private List<ApplicationEnum> applications = new ArrayList<>();
    /**
     * Keyed by the item's id string, with its integer value. Because of this keying, a row ticked
     * twice is stored once, and unticking removes it whichever row view shows it.
     */
    private HashMap<String,Integer> selectedIds = new HashMap<>();

    @Override
    protected void initData() {

        adapter = new SymptomAdapter(this);
        gridView.setAdapter(adapter);

        showLoading();
        // Loading ends when either reply code reaches handleStateMessage, which hides it for every
        // message.
        questionService.loadDiseaseLectures("oto_diabetes_mellitus_type");
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        hideLoading();

        switch (msg.what) {

            case 130001054:
                // Replaces the list reference rather than copying into it; the adapter always
                // reads the current field.
                applications = (List<ApplicationEnum>) msg.obj;
                adapter.notifyDataSetChanged();
                break;
            case 130001055:

                showToast("没有相关数据", Toast.LENGTH_SHORT, null);
                break;
            // A message whose what equals the R.id.back resource id closes the screen, like the
            // header back icon.
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void bindListeners() {

        nextButton.setOnClickListener(this);
        header.backImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_question_step1;
    }

    @Override
    protected void findViews() {
        header = (HeaderView) findViewById(R.id.header_view);
        header.titleView.setText(R.string.login_question_title);
        header.backLayout.setVisibility(View.VISIBLE);
        header.backImage.setImageResource(R.mipmap.back);
        header.backImage.setVisibility(View.VISIBLE);
        header.rightBtnLayout.setVisibility(View.GONE);
        header.rightButton.setText("跳过");
        nextButton = (Button) findViewById(R.id.next_btn);
        gridView = (GridView) findViewById(R.id.grid_view);


    }

    @Override
    protected void initPresenter() {
        this.questionService = getService(CourseContract.class);
    }

    @Override
    public void onClick(View v) {

        // The back icon is matched by reference before the id switch.
        if (v == header.backImage) {
            finish();
            return;
        }

        switch (v.getId()) {
            case R.id.next_btn:

                String bingZheng = "";
                // HashMap iteration order is unspecified, so the joined ids need not follow tick
                // order or grid order.
                Iterator<Integer> iterator = selectedIds.values().iterator();

                while (iterator.hasNext()) {

                    bingZheng += iterator.next() +",";
                }

                // Drop the trailing separator, if anything was selected
                if (bingZheng.length() > 0) {
                    // With ids 3 and 7 ticked, the loop builds "3,7," (in either order) and this
                    // trims it to "3,7". With nothing ticked the string stays "", and the page
                    // receives an empty string.
                    bingZheng = bingZheng.substring(0,bingZheng.lastIndexOf(','));
                }


                PersonBodyData bodyData = new PersonBodyData();
                bodyData.setBingzheng(bingZheng);
                // The problems list starts empty; at this point the stored object carries only the
                // selected conditions.
                bodyData.setQuestionnaireProblemsInfos(new ArrayList<>());


                StorageManager.getInstance().getStorage().put("questionmap", bodyData);

                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("pageName", 150001004);
                // The page asks the questions of the chosen conditions.
                intent.putExtra("bingzheng", bingZheng);
                startActivity(intent);
                // Finishing means back from the browser page does not return to this selection.
                finish();
                break;
        }

    }


    /**
     * Binds each ApplicationEnum to a checkbox row and recycles row views through ItemHolder tags;
     * getItemId is just the position.
     */
    class SymptomAdapter extends BaseAdapter {


        private LayoutInflater inflater;

        public SymptomAdapter(Context context) {

            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return applications.size();
        }

        @Override
        public Object getItem(int position) {
            return applications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.item_bing_zheng, null);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.btn_view);


                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final ApplicationEnum application = applications.get(position);

            holder.checkBox.setText("" + application.getCaption());

            // The checked state is restored from the selection before the listener is rebound,
            // so a recycled checkbox shows the current row's tick.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedIds.containsKey(application.getId()));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Integer.valueOf requires a decimal id such as "12"; a non-numeric id
                        // throws here when the box is ticked.
                        selectedIds.put(application.getId(), Integer.valueOf(application.getId()));
                    } else {
                        selectedIds.remove(application.getId());
                    }

                }
            });

            return convertView;

        }
    }

    /**
     * Caches the row's checkbox on the view tag so that recycled rows skip findViewById.
     */
    class ItemHolder {
        private CheckBox checkBox;
    }
}
