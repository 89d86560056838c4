/*
 * Lists a user's fans in a RecyclerView, with header layouts that show fan totals and footer views
 * after the rows. Positions run headers first, then users, then footers. getItemViewType returns
 * SparseArray keys for headers and footers, and onCreateViewHolder turns those keys back into a
 * MyfansStatsHolder or a holder wrapping the stored footer view. onBindViewHolder fills headers
 * with data's totals, and fills each fan row with an avatar, mobile number, display name and a
 * rank label.
 */
package com.drasato.sq.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.drasato.sq.R;
import com.drasato.sq.activity.MyfansActivity;
import com.drasato.sq.bean.Myfans;
import com.drasato.sq.bean.User;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class MyfansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String logTag = "MyfansAdapter";
	private static final int TYPE_ITEM = 1;
	private MyfansActivity activity;

	/**
	 * These are static, so keys rise across all instances; headers start far above TYPE_ITEM and
	 * footers above headers, and SparseArray ordering makes keyAt follow the order of addition.
	 */
	private static int nextHeaderKey = 10000000;
	private static int nextFooterKey = 20000000;
	private SparseArray<Integer> headerLayouts = new SparseArray<>();
	private SparseArray<View> footerViews = new SparseArray<>();
	private int borderWidth = 6;

	public Myfans data;
	/**
	 * This is the same list object as data.result, so it follows that list once the adapter is
	 * notified.
	 */
	public ArrayList<User> users;

	public MyfansAdapter(MyfansActivity activity, Myfans data) {
		this.data = data;
		this.activity = activity;
		users = data.result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Once the activity is gone, every type gets the plain row layout, and binding returns
		// early.
		if (activity != null && !activity.isActivityGone()) {
			if (isHeaderView(viewType)) {
				int layout = headerLayouts.get(viewType);
				// Every header layout is wrapped in a MyfansStatsHolder, so each one must contain
				// order_tcount and order_allcount for the header binding to find its text views.
				viewHolder = new MyfansStatsHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
			} else if (isFooterView(viewType)) {
				View itemView = footerViews.get(viewType);
				viewHolder = new MyfansCustomHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_myfans, parent, false);
				viewHolder = new MyfansItemHolder(itemView);
			}
		} else {
			View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_myfans, parent, false);
			viewHolder = new MyfansItemHolder(itemView);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (activity == null || activity.isActivityGone()) {
			return;
		}
		// Every header position receives the same all_count and t_count totals; when data is null,
		// a header falls through to the else-if, which skips it because the position is still a
		// header.
		if (isHeader(position) && CommonUtils.isNotNull(data)) {
			MyfansStatsHolder hHolder = (MyfansStatsHolder) holder;
			String text = "总粉丝 " + data.all_count;
			hHolder.totalCount.setText(text);
			text = "今日新增 " + data.t_count;
			hHolder.todayCount.setText(text);
		} else if (!isHeader(position) && !isFooter(position)) {
			MyfansItemHolder hHolder = (MyfansItemHolder) holder;
			// Example: with one header, adapter position 1 reads users.get(0).
			position = position - headerLayouts.size();
			final User user = users.get(position);
			if (CommonUtils.isNotNull(user) && CommonUtils.isNotNull(hHolder)) {
				// 头像
				if (CommonUtils.isNotNull(user.getTb_avatar_url()) && user.getTb_avatar_url().startsWith("http")) {
					Glide.with(activity).load(user.getTb_avatar_url())
						.transform(new BitmapTransformation[]{ new CircleBorderTransformation(activity, borderWidth, 0x8be4e4e4) })
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(hHolder.avatar);
				} else {
					Glide.clear(hHolder.avatar);
					hHolder.avatar.setImageDrawable(null);
				}

				// 手机
				hHolder.mobile.setText(user.getMobile());

				// 昵称
				String name = CommonUtils.isNotNull(user.getTb_nick()) ? user.getTb_nick() : user.getNick();
				hHolder.name.setText(name);

				// Ranks 0 to 4 each get their own label; any other value, including a negative
				// one, shows the last label.
				if (user.getRank() == 0) {
					hHolder.grade.setText("普通会员");
				} else if (user.getRank() == 1) {
					hHolder.grade.setText("V1会员");
				} else if (user.getRank() == 2) {
					hHolder.grade.setText("V2会员");
				} else if (user.getRank() == 3) {
					hHolder.grade.setText("V3会员");
				} else if (user.getRank() == 4) {
					hHolder.grade.setText("V4会员");
				} else {
					hHolder.grade.setText("终极会员");
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// Example: 1 header, 20 users and 1 footer give 22 positions.
		return users.size() + headerLayouts.size() + footerViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (isHeader(position)) {
			viewType = headerLayouts.keyAt(position);
		} else if (isFooter(position)) {
			// Example: with 1 header, 20 users and 1 footer, position 21 gives offset 21 - 1 - 20
			// = 0, the first footer's key.
			int offset = position - headerLayouts.size() - users.size();
			viewType = footerViews.keyAt(offset);
		} else {
			viewType = TYPE_ITEM;
		}
		return viewType;
	}

	private boolean isFooter(int position) {
		// Every position past the headers and users counts as a footer, with no upper bound
		// checked.
		return position >= headerLayouts.size() + users.size();
	}

	private boolean isHeader(int position) {
		return position < headerLayouts.size();
	}

	private boolean isFooterView(int viewType) {
		return footerViews.indexOfKey(viewType) >= 0;
	}

	private boolean isHeaderView(int viewType) {
		return headerLayouts.indexOfKey(viewType) >= 0;
	}

	private int indexOfHeaderLayout(int layout) {
		for (int i = 0; i < headerLayouts.size(); i++) {
			if (headerLayouts.valueAt(i) == layout) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * notifyDataSetChanged runs on every call, even when nothing new was put.
	 */
	public void addHeaderLayout(int layout) {
		if (indexOfHeaderLayout(layout) < 0) {
			headerLayouts.put(nextHeaderKey++, layout);
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		// indexOfValue compares references, so a View instance already present is not stored
		// again.
		if (footerViews.indexOfValue(view) < 0) {
			footerViews.put(nextFooterKey++, view);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first match, and refreshes only when one was found.
	 */
	public void removeHeaderLayout(int layout) {
		int index = indexOfHeaderLayout(layout);
		if (index >= 0) {
			headerLayouts.removeAt(index);
			notifyDataSetChanged();
		}
	}

	public void removeFooterView(View view) {
		int index = footerViews.indexOfValue(view);
		if (index >= 0) {
			footerViews.removeAt(index);
			notifyDataSetChanged();
		}
	}

	/**
	 * Has an effect only when a GridLayoutManager is already set: the stats header and footers
	 * span the full row, while each fan takes one span, using live counts.
	 */
	public void applyGridSpans(final RecyclerView recyclerView) {
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					boolean b = isHeader(position) || isFooter(position);
					return b ? manager.getSpanCount() : 1;
				}
			});
		}
	}

	class MyfansCustomHolder extends RecyclerView.ViewHolder {
		public MyfansCustomHolder(View itemView) {
			super(itemView);
		}
	}

	class MyfansStatsHolder extends RecyclerView.ViewHolder {
		private TextView todayCount, totalCount;

		public MyfansStatsHolder(View view) {
			super(view);
			// These ids must exist in every layout passed to addHeaderLayout.
			todayCount = (TextView) view.findViewById(R.id.order_tcount);
			totalCount = (TextView) view.findViewById(R.id.order_allcount);
		}
	}

	class MyfansItemHolder extends RecyclerView.ViewHolder {
		private CircleImageView avatar;
		private TextView name, mobile, grade;

		public MyfansItemHolder(@NonNull View view) {
			super(view);
			avatar = (CircleImageView) view.findViewById(R.id.myfans_image);
			name = (TextView) view.findViewById(R.id.myfans_name);
			mobile = (TextView) view.findViewById(R.id.myfans_mobile);
			grade = (TextView) view.findViewById(R.id.myfans_grade);
		}
	}
}
