/*
 * Screen for entering a new physical-examination report or editing an existing one. findViews
 * reads the mode, the report being edited, the field dictionary and the unit map from
 * StorageManager. It then builds one numeric input row per dictionary field and an image grid of
 * at most six tiles, where the "000000" entry is the add tile that opens the photo picker. Picker
 * and preview results return through onActivityResult and rebuild imagePaths, uploadPaths and
 * pendingPaths. Saving first hands each local image to reportPresenter.uploadReportImage, and
 * handleStateMessage empties pendingPaths as results arrive before saveReport sends the report.
 */
package com.obnoro.kangxi.business.ui.healthBank.report;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.component.pictureselector.SelectModel;
import com.obnoro.kangxi.business.component.pictureselector.intent.PhotoPickerIntent;
import com.obnoro.kangxi.business.component.pictureselector.intent.PhotoPreviewIntent;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.HealthHistoryImageInfos;
import com.obnoro.kangxi.business.model.healthBank.report.PrescriptionInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UploadReportImageReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfosReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.adapter.ImageGridAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.popup.TimePopupWindow;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人体检报告录入或修改
 */
public class MyMedicalExaminationReportChangeActivity extends BasicActivity implements View.OnClickListener {

	private HeaderView headerView;
	private HealthContract reportPresenter;

	/**
	 * Report being edited; in edit mode its practice date becomes the createtime of new rows and
	 * images.
	 */
	private PrescriptionInfos prescriptionInfos;//修改
	/**
	 * Field key to structure entry; its iteration order sets the order in which input rows are
	 * added.
	 */
	private LinkedHashMap<String, UserHealthHistoryStructureList> examinationDict;
	/**
	 * Field key to the unit text shown beside each row's input.
	 */
	private HashMap<String, String> unitMap;

	private TimePopupWindow timePicker;
	private TextView dateText;
	private GridView gridView;
	private ImageGridAdapter imageAdapter;

	/**
	 * In edit mode this is replaced by the report's own list of stored values.
	 */
	private List<UserHealthHistoryInfos> healthHistoryInfos = new ArrayList<UserHealthHistoryInfos>();
	private List<HealthHistoryImageInfos> imageInfos = new ArrayList<>();
	/**
	 * Keyed by reportImage path, so tiles in imagePaths can be matched back to their id and
	 * createtime when saving.
	 */
	private HashMap<String, HealthHistoryImageInfos> imageInfoMap = new HashMap<>();
	/**
	 * Image entries sent with the save request; cleared on each save tap, then filled from upload
	 * results and existing images.
	 */
	private List<HealthHistoryImageInfos> newImageInfos = new ArrayList<>();

	/**
	 * Counts retries in the 60001029 case; reset to 0 when a save starts and when pendingPaths
	 * empties.
	 */
	private int uploadIndex = 0;
	private boolean isAddMode = false;
	/**
	 * Decides whether leaving the screen reports RESULT_OK or RESULT_CANCELED.
	 */
	private boolean isSaved = false;
	/**
	 * Field key to input row; in edit mode each row's tag holds the UserHealthHistoryInfos it
	 * writes back to.
	 */
	private HashMap<String, View> itemViews = new HashMap<String, View>();

	/**
	 * Grid contents in display order; the "000000" add tile is kept last and only while fewer than
	 * six images are shown.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Local images chosen since the last picker or preview; its size is the denominator in the
	 * upload progress text.
	 */
	private ArrayList<String> uploadPaths = new ArrayList<>();
	/**
	 * Local paths whose upload has not yet been reported back; when it becomes empty the report
	 * itself is saved.
	 */
	private ArrayList<String> pendingPaths = new ArrayList<>();
	/**
	 * Set while uploads are running so a second save tap returns without starting another round.
	 */
	private boolean isUploading = false;

	/**
	 * Before the picker opens, onItemClick strips local paths and the add tile from imagePaths and
	 * passes the local paths as preselected. The returned list is therefore the full local
	 * selection, and appending it recreates the grid without duplicates. For example, 2 stored
	 * images plus 3 picked give 5 tiles, so the add tile is appended as the sixth.
	 */
	private void applySelectedPictures(ArrayList<String> paths) {
		// The returned selection already contains the earlier local picks, so uploadPaths is
		// replaced rather than extended.
		if (this.uploadPaths != null) {// 清理掉上一次添加的图片，以防重复
			if (this.uploadPaths.size() > 0) uploadPaths.clear();
		}

		imagePaths.addAll(paths);

		if (!paths.contains("000000")) {
			if (imagePaths.size() < 6) {
				imagePaths.add("000000");
			}
		} else {
			// With six real tiles there is no room left, so the add tile is dropped.
			if (imagePaths.size() >= 6) {
				imagePaths.remove("000000");
			} else {
				imagePaths.add("000000");
			}
		}

		//处理本地化图片上传
		pendingPaths.clear();
		// Every path returned by the picker is treated as a local file to upload.
		uploadPaths.addAll(paths);
		pendingPaths.addAll(paths);

		imageAdapter.setPaths(imagePaths);
		imageAdapter.notifyDataSetChanged();
		adjustGridHeight(gridView);
	}

	/**
	 * Preview returns the remaining paths after the user's deletions, so imagePaths is rebuilt
	 * from scratch.
	 */
	private void applyPreviewPictures(ArrayList<String> paths) {
		this.uploadPaths.clear();
		imagePaths.clear();
		imagePaths.addAll(paths);

		if (!paths.contains("000000")) {
			if (imagePaths.size() < 6) {
				imagePaths.add("000000");
			}
		} else {
			if (imagePaths.size() >= 6) {
				imagePaths.remove("000000");
			} else {
				imagePaths.add("000000");
			}
		}

		//处理本地化图片上传
		pendingPaths.clear();
		// Only paths without "/upload/" are queued for upload; the others stay in imagePaths and
		// are resolved through imageInfoMap when saving.
		List<String> temp = new ArrayList<String>();

		for (String path : paths) {
			if (!path.contains("/upload/")) temp.add(path);
		}

		this.uploadPaths.addAll(temp);
		this.pendingPaths.addAll(temp);

		imageAdapter.setPaths(imagePaths);
		imageAdapter.notifyDataSetChanged();
		adjustGridHeight(gridView);
	}

	/**
	 * Rebuilds the request from the current row values rather than reusing the one checked in
	 * onClick. Image entries are attached only when at least one exists.
	 */
	private void saveReport() {
		updateProgress("正在保存体检报告");

		AddMyPhysicalExaminationReportReqBody reqBody = buildReportReqBody();

		if (newImageInfos.size() > 0) reqBody.setHealthHistoryImageInfos(newImageInfos);

		reportPresenter.addExaminationReport(reqBody);
	}

	/**
	 * Reads every input row into a request body. Blank or zero values are left out, so an
	 * untouched form (all rows start at "0") yields an empty list, and onClick then shows "没有数据".
	 */
	private AddMyPhysicalExaminationReportReqBody buildReportReqBody() {
		AddMyPhysicalExaminationReportReqBody reqBody = new AddMyPhysicalExaminationReportReqBody();

		if (null != itemViews) {
			// With no rows the body keeps a null info list, which onClick also treats as no data.
			if (itemViews.size() == 0) return reqBody;

			List<UserHealthHistoryInfosReqBody> infos = new ArrayList<>();

			// A blank or non-numeric field is skipped, so the rows after it still go into the
			// request.
			try {
				// itemViews is a HashMap, so the rows reach the request in hash order, not
				// dictionary order.
				for (Map.Entry<String, View> entry : itemViews.entrySet()) {
					String key = entry.getKey();
					View view = entry.getValue();
					if (null == view) continue;

					EditText editText = (EditText) view.findViewById(R.id.et_value);
					double value;
					try {
						value = Double.parseDouble(editText.getText().toString().trim());
					} catch (NumberFormatException e) {
						continue;
					}
					if (value > 0) {
						// In add mode rows carry no tag, so info is null and only field and value
						// are set.
						UserHealthHistoryInfos info = (UserHealthHistoryInfos) view.getTag();
						UserHealthHistoryInfosReqBody item = new UserHealthHistoryInfosReqBody();
						item.setField(key);
						item.setNumericalValue(value);

						if (info != null) {
							item.setIsphysicalexaminationdata(info.getIsphysicalexaminationdata());
							item.setIssystem(info.getIssystem());
						}

						// Add mode stamps each row with the picked date; edit mode keeps the
						// createtime string stored on the row's tag.
						item.setCreatetime(isAddMode ? dateText.getText().toString().trim() : info.getCreatetimestr());

						infos.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			reqBody.setUserHealthHistoryInfos(infos);
			reqBody.setPracticeDate(isAddMode ? dateText.getText().toString().trim() : prescriptionInfos.getPracticeDate());
		}

		return reqBody;
	}

	/** 创建项目（输入）视图 */
	public View createItemView(String title, String value, String field, int isSystem) {
		if (StringUtils.isEmpty(title)) title = "";
		if (StringUtils.isEmpty(value)) value = "";

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.examination_item_height));
		View view = LayoutInflater.from(this).inflate(R.layout.item_examiniation_change, null);
		view.setLayoutParams(params);

		try {
			TextView titleView = (TextView) view.findViewById(R.id.tv_title);
			titleView.setText(title);

			final EditText valueView = (EditText) view.findViewById(R.id.et_value);
			valueView.setText(value);
			valueView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String v = valueView.getText().toString().trim();
					if (StringUtils.isEmpty(v)) return;

					double text;
					try {
						text = Double.parseDouble(v);
					} catch (NumberFormatException e) {
						return;
					}

					if (text > 999 || text < 0) {
						valueView.setText("0");
						SnackbarUtil.showError(valueView, R.string.examination_input_err);
					}
				}
			});

			final TextView unitView = (TextView) view.findViewById(R.id.tv_unit);
			unitView.setText(unitMap.get(field));

			// The value is still read by buildReportReqBody; only editing through the keyboard is
			// blocked, and a tap shows a snackbar instead.
			if (isSystem == 1) {// 不可修改
				titleView.setTextColor(getResources().getColor(R.color.v3_font_color_2));
				unitView.setTextColor(getResources().getColor(R.color.v3_font_color_2));
				valueView.setTextColor(getResources().getColor(R.color.v3_font_color_2));
				valueView.setInputType(InputType.TYPE_NULL);
				valueView.setFocusableInTouchMode(false);
				valueView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SnackbarUtil.showError(valueView, R.string.examination_disable_edit);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
			// Clears the loading state, marks the report saved and closes the screen with
			// RESULT_OK.
			case 60001026:
				hideLoading();
				isSaved = true;
				Intent in = new Intent();
				setResult(RESULT_OK, in);
				finish();
				break;
			// Clears the loading state and keeps the screen open, so the user can tap save again.
			case 60001027:
				hideLoading();
				isSaved = false;
				showToast("保存失败", 1, null);
				break;
			// One image upload result: result data carries the stored image path and the criteria
			// is the local path, which is then removed from pendingPaths.
			case 60001028:
				ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
				if (null == action) return;

				UploadReportImageReqBody uploadBody = (UploadReportImageReqBody) action.getResultData();
				if (null == uploadBody) return;

				HealthHistoryImageInfos item = new HealthHistoryImageInfos();
				item.setUserid(uploadBody.getUserid());
				item.setCreatetime(isAddMode ? dateText.getText().toString() : prescriptionInfos.getPracticeDate());
				item.setReportImage(uploadBody.getReportImage());

				newImageInfos.add(item);

				String path = (String) action.getCriteria();
				pendingPaths.remove(path);
				// After the last pending upload, tiles that match imageInfoMap are added as
				// existing images. The add tile and local paths have no map entry, so they are
				// skipped.
				if (pendingPaths.size() == 0) {
					uploadIndex = 0;
					isUploading = false;

					if (imagePaths.size() > 0) {
						UserInfo userInfo = CommonUtils.getUserInfo();
						for (String p : imagePaths) {
							HealthHistoryImageInfos info = new HealthHistoryImageInfos();
							HealthHistoryImageInfos old = imageInfoMap.get(p);
							if (null == old) continue;

							info.setId(old.getId());
							info.setReportImage(old.getReportImage());
							info.setCreatetime(old.getCreatetime());
							info.setUserid(Integer.parseInt(userInfo.getId()));

							newImageInfos.add(info);
						}
					}

					saveReport();

				} else {
					// With 3 uploads and 2 still pending, this shows "(2/3)".
					updateProgress("正在保存体检报告图片(" + (uploadPaths.size() - pendingPaths.size() + 1) + "/" + uploadPaths.size() + ")");
				}
				break;
			// Posts another upload of the same file. uploadIndex counts these messages, and once
			// it exceeds uploadPaths.size() the round ends with a toast. With 2 queued images, the
			// third such message gives up.
			case 60001029:
				final String filePath = (String) msg.obj;
				if (!StringUtils.isEmpty(filePath)) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							uploadIndex++;
							if (uploadIndex > uploadPaths.size()) {
								showToast(uploadPaths.size() + "张照片上传失败 ", 0, null);
								isUploading = false;
							} else {
								reportPresenter.uploadReportImage(filePath);
							}
						}
					});
				}
				break;
		}
	}

	/**
	 * Gives the grid an explicit height equal to the sum of its rows. Only the first tile of each
	 * row is measured: 7 tiles in 3 columns measure positions 0, 3 and 6 for three rows, and 15 px
	 * is added to the total.
	 */
	public void adjustGridHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) return;

		int numColumns = gridView.getNumColumns();
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View listItem = adapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams lp = gridView.getLayoutParams();
		totalHeight = totalHeight + 15;
		lp.height = totalHeight;
		gridView.setLayoutParams(lp);
	}

	@Override
	protected void bindListeners() {
		// Only add mode creates timePicker, so edit mode registers no listener.
		if (isAddMode) timePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				Calendar instance = Calendar.getInstance();
				instance.setTime(date);
				int year = instance.get(Calendar.YEAR);
				int month = instance.get(Calendar.MONTH) + 1;//0-11
				int day = instance.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, hence the +1 above; months and days are not
				// zero-padded.
				String d = String.valueOf(year + "-" + month + "-" + day);
				dateText.setText(d);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_examination_report_change;
	}

	@Override
	protected void findViews() {
		headerView = (HeaderView) findViewById(R.id.header_view);

		// These keys are filled before this screen starts and are reset in onDestroy.
		isAddMode = StorageManager.getInstance().getStorage().getBoolean("open_examination_type");
		prescriptionInfos = (PrescriptionInfos) StorageManager.getInstance().getStorage().get("intent_examination_data");
		if (null != prescriptionInfos) {
			healthHistoryInfos = prescriptionInfos.getUserHealthHistoryInfos();
			if (null != prescriptionInfos.getHealthHistoryImageInfos()) {
				if (prescriptionInfos.getHealthHistoryImageInfos().size() > 0) imageInfos.addAll(prescriptionInfos.getHealthHistoryImageInfos());
			}
		}

		examinationDict = (LinkedHashMap<String, UserHealthHistoryStructureList>) StorageManager.getInstance().getStorage().get("intent_examination_dict");
		unitMap = (HashMap<String, String>) StorageManager.getInstance().getStorage().get("intent_examination_unit");

		headerView.titleView.setText(isAddMode ? R.string.examination_add : R.string.examination_edit);
		headerView.backImage.setImageResource(R.mipmap.back);
		headerView.backLayout.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView);

		// Width in pixels divided by densityDpi is the width in inches, used as the column count
		// with a floor of 3. For example, 1080 px at 480 dpi gives 2, which is raised to 3.
		int w = getResources().getDisplayMetrics().widthPixels;
		int dpi = getResources().getDisplayMetrics().densityDpi;
		int columns = w / dpi;
		if (columns < 3) columns = 3;

		gridView.setNumColumns(columns);

		imagePaths.clear();

		if (null != imageInfos) {
			for (HealthHistoryImageInfos info : imageInfos) {
				imageInfoMap.put(info.getReportImage(), info);

				// Every image is mapped, but only those with a non-empty path become tiles.
				if (!StringUtils.isEmpty(info.getReportImage())) imagePaths.add(info.getReportImage());
			}
		}

		if (imagePaths.size() < 6) {// 打开时默认添加加号图片
			imagePaths.add("000000");
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = null;
				String item = (String) parent.getItemAtPosition(pos);

				// After the strip below, only "/upload/" tiles remain, so the picker may add 6
				// minus their count. For example, 2 stored and 3 local images open the picker with
				// 3 preselected and a limit of 4.
				if ("000000".equals(item)) {
					// 选择图片，排除删除过的
					ArrayList<String> selectedPathList = new ArrayList<String>();
					List<String> temp = new ArrayList<String>();
					for (String path : imagePaths) {
						if (!path.contains("/upload/") && !path.contains("000000")) {
							selectedPathList.add(path);
							temp.add(path);
						} else {
							if (path.contains("000000")) {
								temp.add(path);
							}
						}
					}

					for (String path : temp) {
						imagePaths.remove(path);
					}

					intent = new PhotoPickerIntent(MyMedicalExaminationReportChangeActivity.this);
					((PhotoPickerIntent) intent).setSelectModel(SelectModel.MULTI);
					((PhotoPickerIntent) intent).setShowCamera(true);

					((PhotoPickerIntent) intent).setMaxTotal(6 - imagePaths.size());
					((PhotoPickerIntent) intent).setSelectedPaths(selectedPathList);

					startActivityForResult(intent, 10);

				} else {
					// 预览图片
					ArrayList<String> previewPathList = new ArrayList<String>();
					List<String> temp = new ArrayList<String>();
					for (String path : imagePaths) {
						if (path.contains("000000")) {// 过滤+号
							temp.add(path);
						} else {
							previewPathList.add(path);
						}
					}

					for (String path : temp) {
						imagePaths.remove(path);
					}

					intent = new PhotoPreviewIntent(MyMedicalExaminationReportChangeActivity.this);
					((PhotoPreviewIntent) intent).setCurrentItem(pos);
					((PhotoPreviewIntent) intent).setPhotoPaths(previewPathList);

					startActivityForResult(intent, 20);
				}
			}
		});
		imageAdapter = new ImageGridAdapter(this, imagePaths, true);
		gridView.setAdapter(imageAdapter);
		// Measuring needs the grid laid out first; the listener removes itself so this runs once.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adjustGridHeight(gridView);
				gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		LinearLayout dataLayout = (LinearLayout) findViewById(R.id.ly_data);

		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.ly_time);
		timeLayout.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.tv_date);

		Button saveBtn = (Button) findViewById(R.id.bt_save);

		TextView totalText = (TextView) findViewById(R.id.tv_pic_total);
		// The "#" in the description is replaced by the six-image limit.
		totalText.setText(new String(getString(R.string.examination_item_upload_desc).replaceAll("#", "6")));

		// New report: rows start at "0" with no tag, and the date comes from the picker.
		if (isAddMode) {
			if (null == timePicker) {
				timePicker = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY, true);
			}

			for (UserHealthHistoryStructureList field : examinationDict.values()) {
				View view = createItemView(examinationDict.get(field.getField()).getTitle(), "0", field.getField(), 0);
				itemViews.put(field.getField(), view);
				dataLayout.addView(view);
			}

			saveBtn.setOnClickListener(this);

		} else {
			headerView.rightBtnLayout.setOnClickListener(this);
			headerView.rightButton.setText(getString(R.string.examination_save));

			timeLayout.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);

			// Every dictionary field gets a slot first, then stored values fill them. Stored
			// entries whose field is absent from the dictionary land in temp but are never shown,
			// since the next loop walks only dictionary fields.
			HashMap<String, UserHealthHistoryInfos> temp = new HashMap<String, UserHealthHistoryInfos>();

			for (UserHealthHistoryStructureList field : examinationDict.values()) {
				temp.put(field.getField(), null);
			}

			for (UserHealthHistoryInfos info : healthHistoryInfos) {
				if ((StringUtils.isEmpty(info.getField()))) continue;
				temp.put(info.getField(), info);
			}

			for (UserHealthHistoryStructureList field : examinationDict.values()) {
				UserHealthHistoryInfos info = temp.get(field.getField());
				if (null != info) {
					// The stored numeric value is passed to FormatUtils.formatDecimal, whose
					// result becomes the row's starting text.
					String string = FormatUtils.formatDecimal(info.getNumericalValue(), 10003);
					View view = createItemView(examinationDict.get(info.getField()).getTitle(), string, info.getField(), info.getIssystem());
					view.setTag(info);
					itemViews.put(info.getField(), view);
					dataLayout.addView(view);
				} else {
					// Fields without a stored value get a fresh tag dated with the report's
					// practice date, so buildReportReqBody finds a tag on every edit-mode row.
					View view = createItemView(examinationDict.get(field.getField()).getTitle(), "0", field.getField(), 0);

					//新增一个用于数据封装
					UserHealthHistoryInfos info1 = new UserHealthHistoryInfos();
					info1.setCreatetimestr(prescriptionInfos.getPracticeDate());
					info1.setIssystem(0);
					info1.setIsphysicalexaminationdata(1);
					info1.setField(field.getField());

					view.setTag(info1);

					itemViews.put(field.getField(), view);
					dataLayout.addView(view);
				}
			}
		}
	}

	@Override
	protected void initPresenter() {
		reportPresenter = getService(HealthContract.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both OK and CANCELED go on to read the returned list; request 10 is the picker and 20
		// the preview.
		if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			case 10:
				ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
				applySelectedPictures(pathList);
				break;
			case 20:
				ArrayList<String> ImgUrlList = data.getStringArrayListExtra("preview_result");
				applyPreviewPictures(ImgUrlList);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent in;

		// The result code depends on isSaved, which only the 60001026 case sets to true.
		if (isSaved) {
			in = new Intent();
			setResult(RESULT_OK, in);
			finish();
		} else {
			in = new Intent();
			setResult(RESULT_CANCELED, in);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				Intent in = null;
				if (isSaved) {
					in = new Intent();
					setResult(RESULT_OK, in);
					finish();
				} else {
					in = new Intent();
					setResult(RESULT_CANCELED, in);
					finish();
				}
				break;
			case R.id.ly_time:
				// Only add mode creates timePicker, so this tap does nothing when editing.
				if (null != timePicker) timePicker.showAtLocation(dateText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// The header button (edit mode) and the bottom button (add mode) share one save flow.
			case R.id.right_btn_Layout:
			case R.id.bt_save:
				if (isUploading) return;
				if (isAddMode) {
					if (StringUtils.isEmpty(dateText.getText().toString().trim())) {
						showToast("请输入体检报告日期", 1, null);
						return;
					}
				}
				// Built here only to reject a form with no value above zero; saveReport builds it
				// again later.
				AddMyPhysicalExaminationReportReqBody reqBody = buildReportReqBody();
				if (reqBody.getUserHealthHistoryInfos() == null || reqBody.getUserHealthHistoryInfos().size() == 0) {
					showToast("没有数据", 1, null);
					return;
				}

				// Cleared so repeated save attempts do not send the same images twice.
				newImageInfos.clear();
				final UserInfo userInfo = CommonUtils.getUserInfo();

				if (uploadPaths.size() > 0) {
					isUploading = true;
					uploadIndex = 0;
					try {
						updateProgress("正在保存体检报告图片(1/" + uploadPaths.size() + ")");
						// pendingPaths is filled with all local paths before the first upload
						// call, so result handling counts against the complete list. Entries
						// containing "/upload/" skip uploading and become image entries directly,
						// taking their id from imageInfoMap when found.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								pendingPaths.clear();
								for (String p : uploadPaths) {
									if (!p.contains("/upload/")) pendingPaths.add(p);
								}
								for (String p : uploadPaths) {
									if (p.contains("/upload/")) {
										HealthHistoryImageInfos item = new HealthHistoryImageInfos();
										item.setUserid(Integer.parseInt(userInfo.getId()));

										HealthHistoryImageInfos old = imageInfoMap.get(p);
										if (null != old) item.setId(old.getId());

										item.setCreatetime(isAddMode ? dateText.getText().toString() : prescriptionInfos.getPracticeDate());
										item.setReportImage(p);
										newImageInfos.add(item);
									} else {
										reportPresenter.uploadReportImage(p);
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Nothing to upload: existing tiles found in imageInfoMap are attached and the
					// report is saved at once.
					if (imagePaths.size() > 0) {
						for (String p : imagePaths) {
							HealthHistoryImageInfos info = new HealthHistoryImageInfos();
							HealthHistoryImageInfos old = imageInfoMap.get(p);
							if (null == old) continue;

							info.setId(old.getId());
							info.setReportImage(old.getReportImage());
							info.setCreatetime(old.getCreatetime());
							info.setUserid(Integer.parseInt(userInfo.getId()));

							newImageInfos.add(info);
						}
					}

					saveReport();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared keys so a later launch does not pick up this report, dictionary or
		// mode.
		StorageManager.getInstance().getStorage().put("intent_examination_data", null);
		StorageManager.getInstance().getStorage().put("intent_examination_dict", null);
		StorageManager.getInstance().getStorage().put("open_examination_type", false);
	}
}
