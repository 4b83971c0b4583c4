/*
 * Builds the body for saving a medication plan. convert fills the plan name and entries from a
 * parsed MedicinalScheme, and toBody serializes the whole object to JSON with Gson. convert does
 * not set schemeId, schemeMemo, orderno or saveAsScheme, so the caller must set them through the
 * setters, before or after convert, before toBody is called.
 */
package com.obnoro.kangxi.business.model.record.medicinal.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalScheme;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDetail;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存服药方案body
 */
public class SaveMyDialMedicinalRecordReqBody implements BodyProvider, Serializable {

	private static final long serialVersionUID = -5205030343775903988L;
	private int schemeId;// 服药方案id
	private String schemeName = "";// 服药方案名称
	private String schemeMemo = "";// 服药方案备注说明
	private int orderno;// 显示顺序
	private boolean saveAsScheme;// 是否保存为新的服药方案
	private List<SaveMedicinalSchemeDireList> medicinalSchemeDireList;// 服药方案内包含的药物列表

	public List<SaveMedicinalSchemeDireList> getMedicinalSchemeDireList() {
		return medicinalSchemeDireList;
	}

	public int getOrderno() {
		return orderno;
	}

	public int getSchemeId() {
		return schemeId;
	}

	public String getSchemeMemo() {
		return schemeMemo;
	}

	public String getSchemeName() {
		return schemeName;
	}

	public boolean isSaveAsScheme() {
		return saveAsScheme;
	}

	public void setMedicinalSchemeDireList(List<SaveMedicinalSchemeDireList> medicinalSchemeDireList) {
		this.medicinalSchemeDireList = medicinalSchemeDireList;
	}

	public void setOrderno(int orderno) {
		this.orderno = orderno;
	}

	public void setSaveAsScheme(boolean saveAsScheme) {
		this.saveAsScheme = saveAsScheme;
	}

	public void setSchemeId(int schemeId) {
		this.schemeId = schemeId;
	}

	public void setSchemeMemo(String schemeMemo) {
		this.schemeMemo = schemeMemo;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * Gson skips the static serialVersionUID. Every instance field is written, including the
	 * nested entry and detail lists, while null fields are left out.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}

	/**
	 * 根据MedicinalScheme对象为当前请求提交对象的属性赋值
	 */
	public void convert(MedicinalScheme scheme) {
		// Only the name is copied. The scheme's memo is not transferred.
		this.schemeName = scheme.getSchemeName();

		// The new list replaces any entries set earlier, so calling convert twice does not add to
		// the previous result.
		List<SaveMedicinalSchemeDireList> form = new ArrayList<SaveMedicinalSchemeDireList>();

		// The scheme's entry list must be non-null, since it is iterated without a check.
		for (MedicinalSchemeDireList d : scheme.getMedicinalSchemeDireList()) {
			SaveMedicinalSchemeDireList f = new SaveMedicinalSchemeDireList();
			List<SaveMedicinalSchemeDetailList> detail = new ArrayList<SaveMedicinalSchemeDetailList>();

			f.setTimesOfDay(d.getTimesOfDay());
			f.setMedicinalDirectoryId(d.getMedicinalDirectoryId());
			f.setMedicinalDirectoryName(d.getMedicinalDirectoryName());

			// An entry with a null detail list is dropped before form.add. For example, a scheme
			// with two entries, where the second has null details, yields a single entry in the
			// request.
			if (d.getMedicinalSchemeDetailList() == null)
				continue;

			for (MedicinalSchemeDetail dl : d.getMedicinalSchemeDetailList()) {
				SaveMedicinalSchemeDetailList el = new SaveMedicinalSchemeDetailList();

				el.setUnitId(dl.getUnitId());
				el.setUnitName(dl.getUnitName());
				el.setAmount(dl.getAmount());
				el.setDoItTime(dl.getDoItTime());
				el.setDoItTimeRelateMeal(dl.getDoItTimeRelateMeal());

				detail.add(el);

				// The same list is set on every pass, so the final state is simply that list. When
				// there are zero details, this line never runs and the field stays null.
				f.setMedicinalSchemeDetailList(detail);
			}

			form.add(f);
		}

		this.setMedicinalSchemeDireList(form);
	}

}
