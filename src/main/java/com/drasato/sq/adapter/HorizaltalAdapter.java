/*
 * Shows CommonBean entries as equal-width picture tiles with a title in a RecyclerView, and sizes
 * the view that surrounds the list to fit them. The constructor works out one tile width from the
 * screen width minus the container's side margins. Each new ImageItemHolder applies that width,
 * works out the tile height from it, and resizes the container when the row count has changed.
 * Binding fills in each tile's title and sends taps to the fragment, along with the section
 * position given at construction.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.utils.CommonUtils;

import java.util.List;

public class HorizaltalAdapter extends RecyclerView.Adapter {

	private Context context;
	private BaseFragment fragment;
	private List<CommonBean> items;
	private View container;
	/**
	 * position is this adapter's own slot in the enclosing screen and is passed back on every
	 * click; rowCount times the tile height gives the container height.
	 */
	private int position, rowCount = 2;
	private int leftMargin, rightMargin, itemWidth;

	public HorizaltalAdapter(Context context, BaseFragment fragment, List<CommonBean> items, int position, View container, int rowCount) {
		this.items = items;
		this.context = context;
		this.fragment = fragment;
		this.position = position;
		this.rowCount = rowCount;
		if (container != null) {
			this.container = container;
			// Example: a 1080 px screen with margins of 20 and 20 gives (1080 - 40) / 5 = 208 px
			// per tile; without a container, itemWidth stays 0.
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			leftMargin = margin.leftMargin;
			rightMargin = margin.rightMargin;
			// five items share the container's inner width
			itemWidth = (CommonUtils.getScreenWidth(this.context) - leftMargin - rightMargin) / 5;
		}
	}

	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
	 * before the new items show.
	 */
	public void setItems(List<CommonBean> items) {
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageItemHolder(LayoutInflater.from(context).inflate(R.layout.item_pic7, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CommonBean item = items.get(position);
		final ImageItemHolder imageHolder = (ImageItemHolder) holder;
		Glide.with(context).load(item.picurl).into(imageHolder.image);
		imageHolder.title.setText(item.title);
		imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reports the adapter's position field, not the row index, so every tile in this
				// list passes the same section; taps are dropped once the fragment's activity is
				// gone.
				if (context != null && fragment != null && !fragment.isActivityGone()) {
					fragment.handleUrlClick(HorizaltalAdapter.this.position, item);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return CommonUtils.isEmpty(items) ? 0 : items.size();
	}

	class ImageItemHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private ImageView image;
		private TextView title;
		public ImageItemHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			image = (ImageView) itemView.findViewById(R.id.img);
			ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
			image.setLayoutParams(imgParams);
			title = (TextView) itemView.findViewById(R.id.text);
			// measure(0, 0) is an unspecified measure spec of size zero, which yields the title's
			// natural height before any layout pass.
			title.measure(0, 0);
			int h = title.getMeasuredHeight();

			ViewGroup.LayoutParams cardParams = itemView.getLayoutParams();
			cardParams.width = itemWidth;
			// Example: width 208, title height 40 and image side margins of 8 and 8 give 208 + 40
			// - 16 = 232 px.
			cardParams.height = cardParams.width + h - imgParams.rightMargin - imgParams.leftMargin;
			itemView.setLayoutParams(cardParams);

			// the tag remembers the row count the container height was last set for
			Object tag = HorizaltalAdapter.this.container == null ? null : HorizaltalAdapter.this.container.getTag();
			// Only the first holder, or one created after rowCount changed, resizes the container;
			// with rowCount 2 and a tile height of 232 the container becomes 464 px, and the tag
			// then holds 2.
			if (HorizaltalAdapter.this.container != null && (tag == null || (int) tag != rowCount)) {
				ViewGroup.LayoutParams params = HorizaltalAdapter.this.container.getLayoutParams();
				params.height = HorizaltalAdapter.this.rowCount * cardParams.height;
				HorizaltalAdapter.this.container.setLayoutParams(params);
				HorizaltalAdapter.this.container.setTag(rowCount);
			}
		}
	}
}
