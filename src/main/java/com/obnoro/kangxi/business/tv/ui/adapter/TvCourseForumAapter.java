/*
 * A RecyclerView adapter shows lectures as cards with title, author intro, duration, publish date,
 * counts and cover image. setLectures replaces the list and appendLectures extends it, while
 * getLastId gives the id to page from. Each bound card stores its position in its layout tag. In
 * deletable mode, a long press asks for confirmation and then sends the lecture id to the given
 * Handler. Otherwise, a click opens a detail screen chosen by MainActivity.isTvMode.
 */
package com.obnoro.kangxi.business.tv.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboDetailActivity;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TvCourseForumAapter extends RecyclerView.Adapter {
	private List<LectureInfo> lectures;
	private Context context;
	private String dataKey;
	private ItemClickListener clickListener;
	private CourseContract callback;
	/**
	 * Chooses between long-press delete and click-to-open in onBindViewHolder. It is only true
	 * through the second constructor, which also supplies the Handler that the delete path uses.
	 */
	private boolean deletable = false;
	private Handler handler;

	public class ForumViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout itemLayout;

		private TextView titleView;
		private TextView introView;
		private TextView timeView;
		private TextView publishTimeView;
		private TextView viewCountView;
		private TextView likeCountView;
		private TextView shareCountView;
		private ImageView coverView;


		public ForumViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_layout);
			titleView = (TextView) itemView.findViewById(R.id.textView2);
			introView = (TextView) itemView.findViewById(R.id.textView3);
			timeView = (TextView) itemView.findViewById(R.id.textView4);
			publishTimeView = (TextView) itemView.findViewById(R.id.textView7);
			viewCountView = (TextView) itemView.findViewById(R.id.textView6);
			likeCountView = (TextView) itemView.findViewById(R.id.textView8);
			shareCountView = (TextView) itemView.findViewById(R.id.textView9);
			coverView = (ImageView) itemView.findViewById(R.id.img_pic);
		}
	}

	/**
	 * No Handler is given here, so deletable stays false and items only open on click.
	 */
	public TvCourseForumAapter(Context context) {
		this.context = context;
		this.clickListener = new ItemClickListener();
		this.lectures = new ArrayList<LectureInfo>();
	}

	public TvCourseForumAapter(Context context, CourseContract callback, boolean deletable, Handler handler) {
		this.context = context;
		this.callback = callback;
		this.deletable = deletable;
		this.handler = handler;
		this.clickListener = new ItemClickListener();
		this.lectures = new ArrayList<LectureInfo>();
	}

	/**
	 * Gives the id of the last loaded lecture as text for paging. For example, ids 5, 8 and 12
	 * give "12", and an empty list gives "".
	 */
	public String getLastId() {
		if (lectures != null && lectures.size() > 0) {
			return lectures.get(lectures.size() - 1).getId() + "";
		} else {
			return "";
		}
	}

	/**
	 * dataKey is updated even when data is null or empty. In that case the list stays unchanged
	 * and no refresh is sent.
	 */
	public void appendLectures(List<LectureInfo> data, String dataKey) {
		this.dataKey = dataKey;
		if (data == null || data.size() <= 0)
			return;

		lectures.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * A null list resets to a new empty list. Otherwise the current list is cleared and refilled,
	 * so the caller's list object is not kept.
	 */
	public void setLectures(List<LectureInfo> lecturesList, String dataKey) {
		this.dataKey = dataKey;
		if (lecturesList == null) {
			this.lectures = new ArrayList<LectureInfo>();
		} else {
			lectures.clear();
			lectures.addAll(lecturesList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (lectures == null)
			return 0;

		return lectures.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// A null entry returns early, so the recycled holder keeps whatever it showed before.
		final LectureInfo lecture = lectures.get(position);
		if (lecture == null)
			return;

		ForumViewHolder forumViewHolder = (ForumViewHolder) holder;

		// ItemClickListener reads this position back to find the lecture.
		forumViewHolder.itemLayout.setTag(position);
		if (this.deletable) {
			forumViewHolder
					.itemLayout
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(
									context);
							customBuilder.setCancelable(false);
							customBuilder.setTitle("提示");
							customBuilder.setMessage("确定要删除吗？");
							customBuilder.setPositiveButton(R.string.button_name_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The confirm button sends what=4444 with the id of
													// the lecture captured at bind time. The Handler's
													// owner does the actual deletion.
													Message message = new Message();
													message.what = 4444;
													message.obj = lecture.getId();
													handler.sendMessage(message);
													dialog.dismiss();
												}
											});
							customBuilder.setNegativeButton(R.string.permission_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog1,
														int which) {
													dialog1.dismiss();
												}
											});
							CustomDialog dialog = customBuilder.build();
							dialog.show();
							// Returning false reports the long press as not consumed.
							return false;
						}
					});
		} else {
			forumViewHolder.itemLayout.setOnClickListener(clickListener);
		}

		forumViewHolder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
		forumViewHolder.introView.setText(StringUtils.isEmpty(lecture.getAuthorIntro()) ? "" : lecture.getAuthorIntro());
		// The duration text is built as prefix, total time and minute suffix. For example, a total
		// time of 45 gives prefix + "45" + suffix.
		forumViewHolder.timeView.setText(context.getResources().getString(R.string.course_forum_time) + lecture.getTotaltime() + context.getResources().getString(R.string.course_forum_min));
		String dazedDate = "";
		// With no creation time the date part stays empty, so only the label is shown.
		if (lecture.getCreatetime() != null) {
			dazedDate = DateUtils.formatDateString(lecture.getCreatetime(), "yyyy-MM-dd");
		}
		forumViewHolder.publishTimeView.setText(context.getResources().getString(R.string.course_forum_publish_time) + dazedDate);
		forumViewHolder.viewCountView.setText(lecture.getViewcount() + context.getResources().getString(R.string.course_forum_brocast_num));
		forumViewHolder.likeCountView.setText(lecture.getLikescount() + context.getResources().getString(R.string.course_forum_brocast_num));
		forumViewHolder.shareCountView.setText(lecture.getSharecount() + context.getResources().getString(R.string.course_forum_brocast_num));

		// An empty cover is replaced with "-" because Picasso rejects an empty path. The
		// placeholder is shown while the image loads.
		String coverUrl = StringUtils.isEmpty(lecture.getCover()) ? "-" : lecture.getCover();
		Picasso.with(context).load(coverUrl).placeholder(
				R.mipmap.ic_default2).into(forumViewHolder.coverView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because RecyclerView adds the item view to the parent itself.
		View childView = inflater.inflate(R.layout.adapter_health_care_course_list2, parent, false);
		return new ForumViewHolder(childView);
	}


	class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the position from the last bind and is used as an index into lectures.
			int pos = (Integer) v.getTag();
			Intent intent;
			// In TV mode the TV detail screen opens, and otherwise the forum detail screen opens.
			// Both receive the same four extras.
			if (MainActivity.isTvMode) {
				intent =
						new Intent(context, TvDianboDetailActivity.class);
			} else {
				intent = new Intent(context,
						ForumDetailActivity.class);
			}
			intent.putExtra("id", lectures.get(pos).getId());
			intent.putExtra("title", lectures.get(pos).getTitle());
			intent.putExtra("cover", lectures.get(pos).getCover());
			intent.putExtra("movementType", lectures.get(pos).getDirectoryid());
			context.startActivity(intent);
		}
	}
}
