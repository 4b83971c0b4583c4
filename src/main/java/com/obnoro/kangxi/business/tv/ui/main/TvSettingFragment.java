/*
 * Shows the TV settings page: seven entry layouts share one click listener that maps the clicked
 * view id to an activity to start. The header shows the nickname, phone and avatar of the user
 * info kept in storage under the key "userInfo".
 */
package com.obnoro.kangxi.business.tv.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.main.setting.AboutActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.AppDownloadActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.ChargeCoursesActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.FunctionActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvCeLiangActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoCollectActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoHistoryActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

public class TvSettingFragment extends TvBasicFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        LinearLayout functionLayout = (LinearLayout) view.findViewById(R.id.tv_ly_function);
        LinearLayout appLayout = (LinearLayout) view.findViewById(R.id.tv_ly_app);
        LinearLayout aboutLayout = (LinearLayout) view.findViewById(R.id.tv_ly_about);
        LinearLayout buyLayout = (LinearLayout) view.findViewById(R.id.tv_ly_buy);
        LinearLayout jk_yuhui = (LinearLayout) view.findViewById(R.id.tv_jk_yh);
        LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.tv_video_history);
        LinearLayout collectMyLayout = (LinearLayout) view.findViewById(R.id.tv_my_collect);

        // A single listener serves every entry. It switches on the clicked view's id, and an id
        // without a case does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Each case starts its activity with a new intent from this fragment's context;
                // the fragment itself stays in place underneath.
                switch (v.getId())
                {
                    case R.id.tv_ly_function:
                         intent = new Intent(getContext(), FunctionActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_ly_app:
                        intent = new Intent(getContext(), AppDownloadActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_ly_about:
                         intent = new Intent(getContext(), AboutActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_ly_buy:
                        intent = new Intent(getContext(), ChargeCoursesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_jk_yh:
                        intent = new Intent(getContext(), TvCeLiangActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_video_history:
                        intent = new Intent(getContext(), TvVideoHistoryActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_my_collect:
                        intent = new Intent(getContext(), TvVideoCollectActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        functionLayout.setOnClickListener(listener);
        appLayout.setOnClickListener(listener);
        aboutLayout.setOnClickListener(listener);
        buyLayout.setOnClickListener(listener);
        jk_yuhui.setOnClickListener(listener);
        collectLayout.setOnClickListener(listener);
        collectMyLayout.setOnClickListener(listener);

        // The stored object is cast to UserInfo. When it is null, name, phone and avatar keep
        // whatever the layout defines.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        ImageView head_img = (ImageView) view.findViewById(R.id.img_head);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView phone = (TextView) view.findViewById(R.id.tv_phone);

        if (userInfo != null) {
            name.setText(userInfo.getNickname());
            phone.setText(userInfo.getPhone());

            if (!StringUtils.isEmpty(userInfo.getAvatar())) {
                // NO_CACHE makes Picasso skip its disk cache and fetch the avatar from the
                // network, so a changed image at the same URL is loaded again. The default avatar
                // shows while the image loads.
                Picasso.with(getContext()).load(userInfo.getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(head_img);
            } else {
                // An empty avatar URL falls back to the default avatar without making a request.
                head_img.setImageResource(R.mipmap.default_avatar);
            }
        }
        return view;
    }

}
