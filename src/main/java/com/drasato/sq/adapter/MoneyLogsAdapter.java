/*
 * Lists balance log entries in a RecyclerView, with optional header layouts before the rows and
 * footer views after them. Positions run headers first, then logs, then footers. getItemViewType
 * turns header and footer positions into SparseArray keys, which onCreateViewHolder uses to
 * inflate a header layout or reuse a stored footer view. onBindViewHolder fills only data rows: it
 * shows the entry's time on two lines, and its action code picks a label and a sign for the
 * amount.
 */
package com.drasato.sq.adapter;

import android.content.DialogInterface;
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
import com.drasato.sq.activity.MoneyLogsActivity;
import com.drasato.sq.bean.MoneyLogs;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;

import java.util.ArrayList;

public class MoneyLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String logTag = "MoneyLogsAdapter";
	private static final int TYPE_ITEM = 1;
	private MoneyLogsActivity activity;

	/**
	 * These are static, so keys keep rising across all instances and stay clear of TYPE_ITEM and
	 * of each other; SparseArray keeps them sorted, so keyAt follows the order in which they were
	 * added.
	 */
	private static int nextHeaderKey = 10000000;
	private static int nextFooterKey = 20000000;
	private SparseArray<Integer> headerLayouts = new SparseArray<>();
	private SparseArray<View> footerViews = new SparseArray<>();

	public MoneyLogs data;
	/**
	 * This is the same list object as data.result, so row count and content follow that list once
	 * the adapter is notified.
	 */
	public ArrayList<MoneyLogs.MoneyLogInfo> logs;
	public CustomDialog dialog;

	public MoneyLogsAdapter(MoneyLogsActivity activity, MoneyLogs data) {
		this.data = data;
		this.activity = activity;
		logs = data.result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Once the activity is gone, every type inflates the plain row layout; binding then
		// returns early and leaves it empty.
		if (activity != null && !activity.isActivityGone()) {
			if (isHeaderView(viewType)) {
				int layout = headerLayouts.get(viewType);
				viewHolder = new MoneyLogsHeaderHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
			} else if (isFooterView(viewType)) {
				View itemView = footerViews.get(viewType);
				// The caller's footer View itself is used as the holder's item view.
				viewHolder = new MoneyLogsCustomHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_moneylogs, parent, false);
				viewHolder = new MoneyLogsItemHolder(itemView);
			}
		} else {
			View itemView = LayoutInflater.from(activity).inflate(R.layout.ist_item_moneylogs, parent, false);
			viewHolder = new MoneyLogsItemHolder(itemView);
		}
		return viewHolder;
	}

	private void showFailDialog(String message) {
		// The dialog is built only when the field is still null; later calls reuse the stored
		// instance as it was first built.
		if (dialog == null) {
			CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
			builder.setTitle("提现失败");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveTextColor("#f74206");
			builder.setPositiveBold(true);
			dialog = builder.create();
		}
		// setCancelable and show run on every call, so a reused dialog is shown again and can only
		// be closed by its positive button.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders get no data from this method.
		if (activity == null || activity.isActivityGone() || isHeader(position) || isFooter(position)) {
			return;
		}
		MoneyLogsItemHolder hHolder = (MoneyLogsItemHolder) holder;
		// Example: with two headers, adapter position 5 reads logs.get(3).
		position = position - headerLayouts.size();
		final MoneyLogs.MoneyLogInfo log = logs.get(position);
		if (CommonUtils.isNotNull(log) && CommonUtils.isNotNull(hHolder)) {
			// addtime is formatted twice, as a date and as a clock time, and the two are joined
			// with a newline so the cell shows two lines.
			String addTime = CommonUtils.formatDate(log.addtime, "yyy-MM-dd");
			String time = CommonUtils.formatDate(log.addtime, "HH:mm:ss");
			addTime += "\n" + time;

			hHolder.addTime.setText(addTime);

			// Only three action codes get their own label: ofanli and nfanli add a plus sign,
			// mapply adds a minus sign, and any other code shows a generic label with the raw
			// amount.
			if ("ofanli".equals(log.action)) {
				hHolder.action.setText("订单返利");
				hHolder.money.setText("+" + log.money);
			} else if ("nfanli".equals(log.action)) {
				hHolder.action.setText("粉丝返佣");
				hHolder.money.setText("+" + log.money);
			} else if ("mapply".equals(log.action)) {
				hHolder.action.setText("提现支出");
				hHolder.money.setText("-" + log.money);
			} else {
				hHolder.action.setText("其他");
				hHolder.money.setText("" + log.money);
			}
		}
	}

	@Override
	public int getItemCount() {
		// Example: 0 headers, 10 logs and 1 footer give 11 positions.
		return logs.size() + headerLayouts.size() + footerViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (isHeader(position)) {
			// Headers fill positions 0 to headerLayouts.size() - 1, so position is a valid index
			// here.
			viewType = headerLayouts.keyAt(position);
		} else if (isFooter(position)) {
			// Example: with 0 headers, 10 logs and 1 footer, position 10 gives offset 10 - 0 - 10
			// = 0, the first footer.
			int offset = position - headerLayouts.size() - logs.size();
			viewType = footerViews.keyAt(offset);
		} else {
			viewType = TYPE_ITEM;
		}
		return viewType;
	}

	private boolean isFooter(int position) {
		// Everything past the headers and logs is a footer; no upper bound is checked.
		return position >= headerLayouts.size() + logs.size();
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
	 * notifyDataSetChanged runs even when nothing was put.
	 */
	public void addHeaderLayout(int layout) {
		if (indexOfHeaderLayout(layout) < 0) {
			headerLayouts.put(nextHeaderKey++, layout);
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		// indexOfValue compares references, so the same View instance is never stored twice.
		if (footerViews.indexOfValue(view) < 0) {
			footerViews.put(nextFooterKey++, view);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first matching entry, and refreshes only when one was found.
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
	 * Works only when a GridLayoutManager is already set, and gives headers and footers a full row
	 * while log rows take one span; the lookup reads live counts on each call.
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

	class MoneyLogsCustomHolder extends RecyclerView.ViewHolder {
		public MoneyLogsCustomHolder(View itemView) {
			super(itemView);
		}
	}

	class MoneyLogsHeaderHolder extends RecyclerView.ViewHolder {
		public MoneyLogsHeaderHolder(View itemView) {
			super(itemView);
		}
	}

	class MoneyLogsItemHolder extends RecyclerView.ViewHolder {
		private LinearLayout box;
		private TextView addTime, action, money;

		public MoneyLogsItemHolder(@NonNull View view) {
			super(view);
			box = (LinearLayout) view.findViewById(R.id.moneylist_box);
			addTime = (TextView) view.findViewById(R.id.moneylogs_addtime);
			action = (TextView) view.findViewById(R.id.moneylogs_action);
			money = (TextView) view.findViewById(R.id.moneylogs_money);
		}
	}
}
