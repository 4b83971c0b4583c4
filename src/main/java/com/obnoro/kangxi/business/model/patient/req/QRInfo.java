/*
 * Request body carrying a bind id and a code type as strings; toBody serializes them with Gson,
 * and by default Gson leaves null fields out.
 */
package com.obnoro.kangxi.business.model.patient.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class QRInfo implements BodyProvider{
	private String bindId;
	private String codeType;
	public String getBindId() {
		return bindId;
	}
	public String getCodeType() {
		return codeType;
	}
	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	@Override
	public String toBody() {
		// With neither field set, the result is an empty JSON object {}.
		return new Gson().toJson(this);
	}
}
