/*
 * Asks whether an audio URL is reachable and reports back to the owning fragment: a 200 reply with
 * a positive body length sends message 90901 carrying audioUrl, and any other reply sends 949401.
 * A network failure shows the not-found toast directly.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AudioCheckCallback implements Callback {
	String audioUrl;
	DianboYPFragment fragment;

	@Override
	public void onFailure(Call call, IOException e) {
		fragment.showToast("音频文件不存在", Toast.LENGTH_SHORT, null);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		response.body().byteStream();
		Log.e("ssss", response.code() + "");
		if (response.code() == 200) {
			// OkHttp reports an unknown length as -1, so a reply without a known length also goes
			// to 949401.
			if (response.body().contentLength() > 0) {
				Message message = new Message();
				message.what = 90901;
				message.obj = audioUrl;
				fragment.sendMessage(message);
			} else {
				fragment.sendEmptyMessage(949401);
			}
		} else {
			fragment.sendEmptyMessage(949401);
		}
	}
}
