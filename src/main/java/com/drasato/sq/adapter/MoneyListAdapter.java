/*
 * Lists withdrawal applications in a RecyclerView, with optional header layouts before the rows
 * and footer views after them. Positions run headers first, then applyInfos, then footers.
 * getItemViewType turns a header or footer position into its SparseArray key, onCreateViewHolder
 * turns that key back into an inflated header layout or the stored footer view, and
 * onBindViewHolder fills only data rows after subtracting the header count. Each row's status sets
 * its label and colour, and decides whether a tap opens a dialog showing the refusal reason.
 */
package com.drasato.sq.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.activity.MoneyListActivity;
import com.drasato.sq.bean.MoneyList;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;

import java.util.ArrayList;

public class MoneyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String logTag = "MoneyListAdapter";
	private static final int TYPE_ITEM = 1;
	private MoneyListActivity activity;

	/**
	 * These are static, so keys keep rising across every instance; header keys start far above
	 * TYPE_ITEM and footer keys above header keys, which keeps the three kinds of view type apart.
	 * SparseArray orders by key, so keyAt walks headers and footers in the order they were added.
	 */
	private static int nextHeaderKey = 10000000;
	private static int nextFooterKey = 20000000;
	private SparseArray<Integer> headerLayouts = new SparseArray<>();
	private SparseArray<View> footerViews = new SparseArray<>();

	public MoneyList data;
	/**
	 * This is the same list object as data.result, not a copy, so row count and content follow
	 * that list once the adapter is notified.
	 */
	public ArrayList<MoneyList.ApplyInfo> applyInfos;

	public MoneyListAdapter(MoneyListActivity activity, MoneyList data) {
		this.data = data;
		this.activity = activity;
		applyInfos = data.result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// When the activity is gone, every view type falls back to the plain row layout;
		// onBindViewHolder then returns early, so nothing gets filled in.
		if (activity != null && !activity.isActivityGone()) {
			if (isHeaderView(viewType)) {
				int layout = headerLayouts.get(viewType);
				viewHolder = new MoneyListHeaderHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
			} else if (isFooterView(viewType)) {
				View itemView = footerViews.get(viewType);
				// The stored footer View itself becomes the holder's item view, rather than a
				// fresh inflation.
				viewHolder = new MoneyListCustomHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_moneylist, parent, false);
				viewHolder = new MoneyListItemHolder(itemView);
			}
		} else {
			View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_moneylist, parent, false);
			viewHolder = new MoneyListItemHolder(itemView);
		}
		return viewHolder;
	}

	/**
	 * With setCancelable(false), the dialog ignores back presses and outside taps, so it closes
	 * only through its single positive button.
	 */
	private void showFailDialog(String message) {
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
		builder.setTitle("提现失败");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setMessageLeftAligned(true);
		builder.setPositiveTextColor("#f74206");
		builder.setPositiveBold(true);
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders show their layouts as they are and receive no data here.
		if (activity == null || activity.isActivityGone() || isHeader(position) || isFooter(position)) {
			return;
		}
		MoneyListItemHolder hHolder = (MoneyListItemHolder) holder;
		// Example: with one header, adapter position 3 reads applyInfos.get(2).
		position = position - headerLayouts.size();
		final MoneyList.ApplyInfo applyInfo = applyInfos.get(position);
		if (CommonUtils.isNotNull(applyInfo) && CommonUtils.isNotNull(hHolder)) {
			hHolder.applyTime.setText("申请时间 " + applyInfo.add_time);
			// Every branch sets or clears the box listener because holders are recycled; without
			// this, a pending or successful row reusing a failed row's holder would still open the
			// dialog.
			if (applyInfo.status == 0) {
				hHolder.applyFlag.setText("待审核");
				hHolder.applyFlag.setTextColor(Color.parseColor("#898989"));
				hHolder.verify.setText("");
				hHolder.box.setOnClickListener(null);
			} else if (applyInfo.status == 1) {
				hHolder.applyFlag.setText("提现成功");
				hHolder.applyFlag.setTextColor(Color.parseColor("#02a61b"));
				hHolder.verify.setText("审核时间 " + applyInfo.pay_time);
				hHolder.box.setOnClickListener(null);
			} else {
				hHolder.applyFlag.setText("提现失败 >>");
				hHolder.applyFlag.setTextColor(Color.parseColor("#d43103"));
				hHolder.verify.setText("审核时间 " + applyInfo.pay_time);
				hHolder.box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showFailDialog(applyInfo.refuse);
					}
				});
			}
			hHolder.amount.setText("提现金额 " + applyInfo.money + "元");
		}
	}

	@Override
	public int getItemCount() {
		// Example: 1 header, 3 applications and 1 footer give 5 positions.
		return applyInfos.size() + headerLayouts.size() + footerViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (isHeader(position)) {
			// keyAt(position) is valid here because headers fill positions 0 to
			// headerLayouts.size() - 1.
			viewType = headerLayouts.keyAt(position);
		} else if (isFooter(position)) {
			// Example: with 1 header, 3 rows and 1 footer, position 4 gives 4 - 1 - 3 = 0, the
			// first footer's key.
			int offset = position - headerLayouts.size() - applyInfos.size();
			viewType = footerViews.keyAt(offset);
		} else {
			viewType = TYPE_ITEM;
		}
		return viewType;
	}

	private boolean isFooter(int position) {
		// Every position past the headers and data rows counts as a footer; no upper bound is
		// checked.
		return position >= headerLayouts.size() + applyInfos.size();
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
	 * notifyDataSetChanged runs on every call, even when nothing was put.
	 */
	public void addHeaderLayout(int layout) {
		if (indexOfHeaderLayout(layout) < 0) {
			headerLayouts.put(nextHeaderKey++, layout);
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		// indexOfValue compares references, so the same View instance is stored only once.
		if (footerViews.indexOfValue(view) < 0) {
			footerViews.put(nextFooterKey++, view);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the first matching entry is removed, and a refresh happens only when something was
	 * removed.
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
	 * Does nothing unless a GridLayoutManager is already set, so call it after setLayoutManager.
	 * Headers and footers take a full row, while data rows take one span; the lookup reads the
	 * live counts, so later additions need no new call.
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

	class MoneyListCustomHolder extends RecyclerView.ViewHolder {
		public MoneyListCustomHolder(View itemView) {
			super(itemView);
		}
	}

	class MoneyListHeaderHolder extends RecyclerView.ViewHolder {
		public MoneyListHeaderHolder(View itemView) {
			super(itemView);
		}
	}

	class MoneyListItemHolder extends RecyclerView.ViewHolder {
		private LinearLayout box;
		private TextView applyTime, amount, applyFlag, verify;

		public MoneyListItemHolder(@NonNull View view) {
			super(view);
			box = (LinearLayout) view.findViewById(R.id.moneylist_box);
			applyTime = (TextView) view.findViewById(R.id.moneylist_applytime);
			applyFlag = (TextView) view.findViewById(R.id.moneylist_applyflg);
			amount = (TextView) view.findViewById(R.id.moneylist_applyamount);
			verify = (TextView) view.findViewById(R.id.moneylist_verify);
		}
	}
}
