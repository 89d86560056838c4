/*
 * Runs the product search screen: a text box with live suggestions, a panel of hot and recent
 * search tags, and a paged results grid. Typing fills the suggestion list. Submitting, tapping a
 * suggestion or tapping a tag all end in resetSearchState followed by loadItems, which pages
 * through one source by pageIndex; once a page comes back short or empty, loadMoreItems takes over
 * and pages a second source by extraPageIndex. The grid's scroll listener asks for later pages,
 * using lastScrollY so that each grid size triggers only one request. Recent searches are kept
 * newest-last in historyList, capped at 20 and saved as JSON under his_sou_str. Three panels
 * (words_list, sou_tag, sou_index) are switched between suggestions, tags and results.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.bean.DaJiaSou;
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.Suggestion;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.layout.FlowLayout;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.InviteUtils;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.search_edit) EditText search_edit;
	@Bind(R.id.search_back) View search_back;
	@Bind(R.id.words_list) ListView words_list;
	@Bind(R.id.sou_tag) View sou_tag;
	@Bind(R.id.sou_index) View sou_index;
	@Bind(R.id.sou_dajia_tag) FlowLayout sou_dajia_tag;
	@Bind(R.id.sou_his_tag) FlowLayout sou_his_tag;
	@Bind(R.id.his_sou_layout) View his_sou_layout;
	@Bind(R.id.delete_his_sou) View delete_his_sou;

	@Bind(R.id.pull_refresh_grid) PullToRefreshGridViewEx pullRefreshGrid;
	@Bind(R.id.sou_click) TextView sou_click;
	@Bind(R.id.del_words) View del_words;
	@Bind(R.id.bt_to_top) ImageButton toTop;

	@Bind(R.id.loading) LinearLayout prgBarLayout;
	@Bind(R.id.progressBar2) ProgressBar progressBar2;
	@Bind(R.id.no_net) ImageView no_net;
	@Bind(R.id.btn_reloading) TextView btn_reloading;
	@Bind(R.id.loading_tex) TextView load_text;
	@Bind(R.id.no_datas) LinearLayout no_datas;
	@Bind(R.id.tv_moren) TextView tv_moren;
	@Bind(R.id.tv_zhekou) TextView tv_zhekou;
	@Bind(R.id.tv_xiaoliang) TextView tv_xiaoliang;
	@Bind(R.id.tv_zuixin) TextView tv_zuixin;
	@Bind(R.id.tv_jiage) TextView tv_jiage;

	/**
	 * The grid inside pullRefreshGrid, fetched in onCreate; it carries the header and is used to
	 * scroll back to the top.
	 */
	private HeaderGridView gridView = null;
	/**
	 * Runs the delayed tasks (keyboard show, refresh completion, finish), and each of those tasks
	 * first checks isActivityGone.
	 */
	private WeakHandler handler = new WeakHandler();

	private ArrayAdapter suggestionAdapter;
	/**
	 * Backing list of suggestionAdapter; fetchSuggestions replaces its contents with the
	 * highlighted strings and then notifies the adapter.
	 */
	private ArrayList suggestions = new ArrayList();
	private Gson gson = new Gson();

	/**
	 * Term sent with every result request; it is set by submitSearch, by a suggestion click and by
	 * a tag click.
	 */
	private String keyword;
	/**
	 * Sent with each request to the second source.
	 */
	private String platform = "taobaiba";
	/**
	 * Number of the last main-source page requested, counting from 1, where 0 means none.
	 * loadItems raises it before sending, and its error path lowers it again.
	 */
	private int pageIndex = 0;
	/**
	 * Same counter for the second source. While it is above 0, scrolling asks the second source
	 * rather than the main one.
	 */
	private int extraPageIndex = 0;
	/**
	 * Not sent to the server. A main page holding fewer than 41 results is taken as the last one
	 * and starts the second source.
	 */
	private int pageSize = 41;
	private String scope = "all";
	/**
	 * Despite its name, holds the grid's totalItemCount from when paging was last triggered.
	 * Setting it to 0 lets the same count trigger again, which the error handlers rely on for
	 * retries.
	 */
	private int lastScrollY = 0;

	/**
	 * One-shot flag. searchWithKeyword clears it before setting the text itself, so the next
	 * afterTextChanged shows results instead of suggestions and skips fetching them;
	 * afterTextChanged then sets it back to true.
	 */
	private boolean textWatcherEnabled = true;

	/**
	 * Results shown in the grid, main-source pages followed by second-source pages. It is handed
	 * to itemAdapter in onCreate, and item clicks index into it by adapter id.
	 */
	private ArrayList<itemBody> items = new ArrayList<itemBody>();
	private ItemAdapter itemAdapter = new ItemAdapter(new ArrayList<itemBody>(), this);
	/**
	 * Recent searches, oldest first; addTagViews walks it backwards so the newest tag shows first.
	 */
	private ArrayList<String> historyList;

	private SharedPreferences.Editor prefsEditor;
	private Map<String, String> params;
	/**
	 * null selects the default order; otherwise one of sale, hot, new or price. It is set by the
	 * sort tabs and passed to the main source.
	 */
	private String sortType;

	private boolean toTopShown = false;
	/**
	 * toTop shows once the first visible grid position reaches 6 and hides below that; toTopShown
	 * avoids resetting visibility on every scroll event.
	 */
	private int toTopThreshold = 6;

	@Override protected int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
		prefsEditor = sp.edit();

		// History is read before any tag views are built. parseHistory turns a null parse result
		// into an empty list, so historyList is never null here.
		historyList = parseHistory(sp.getString("his_sou_str", ""));
		if(historyList.size() > 0) {
			his_sou_layout.setVisibility(View.VISIBLE);
			addTagViews(sou_his_tag, historyList);
		}

		// Hot tags arrive asynchronously and are added to sou_dajia_tag when the response comes
		// back.
		loadHotTags();

		gridView = (HeaderGridView) pullRefreshGrid.getRefreshableView();

		// A header of height 0 takes no space on screen but sits in the grid ahead of the items,
		// so item clicks resolve a position through the adapter's item id instead of using it as a
		// list index.
		View view = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = 0;
		view.setLayoutParams(layoutParams);
		gridView.addHeaderView(view);

		// items is handed to the adapter before the grid gets it; the loaders then add to items
		// and call notifyDataSetChanged.
		itemAdapter.setItems(items);
		gridView.setAdapter(itemAdapter);
		pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Pull-to-refresh is disabled while the grid is flinging
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isDestroyed exists only from API 17, so older devices check isFinishing alone.
				// In both branches a fling turns pull-to-refresh off and any other state turns it
				// back to BOTH, and the mode is set only when it differs.
				if (Build.VERSION.SDK_INT >= 17) {
					if (scrollState == SCROLL_STATE_FLING) {
						if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && !SearchActivity.this.isDestroyed() && SearchActivity.this.pullRefreshGrid != null && SearchActivity.this.pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
							SearchActivity.this.pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && !SearchActivity.this.isDestroyed() && SearchActivity.this.pullRefreshGrid != null && SearchActivity.this.pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
							SearchActivity.this.pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					if (scrollState == SCROLL_STATE_FLING) {
						if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && SearchActivity.this.pullRefreshGrid != null && SearchActivity.this.pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
							SearchActivity.this.pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && SearchActivity.this.pullRefreshGrid != null && SearchActivity.this.pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
							SearchActivity.this.pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}
			}

			@Override public void onScroll(AbsListView view, int first, int visibleCount, int totalItemCount) {
				// Load the next page once the first visible item is within 10 of the end
				boolean lastItemVisible = totalItemCount - 10 < first;

				// totalItemCount grows only after a load returns, so one page triggers at most one
				// request; a grid of fewer than 10 cells (the header alone, before the first page
				// is back) does not page, as in SearchExActivity and SimilarActivity.
				if(totalItemCount >= 10 && lastItemVisible && lastScrollY != totalItemCount) {
					// Records this grid size so further scroll events at the same size do not
					// repeat the request. Example: 42 cells with first visible 33 gives 42 - 10 =
					// 32 < 33, so one request goes out and lastScrollY becomes 42.
					lastScrollY = totalItemCount;
					// Once the second source has started, later pages come only from it; the main
					// source is not asked again until both counters are reset.
					if(extraPageIndex > 0) {
						loadMoreItems();
					} else {
						loadItems();
					}
				}

				if(first >= toTopThreshold && !toTopShown) {
					toTopShown = true;
					toTop.setVisibility(View.VISIBLE);
				}

				if(first < toTopThreshold && toTopShown) {
					toTopShown = false;
					toTop.setVisibility(View.GONE);
				}
			}
		});

		pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				// The id comes from the grid's adapter, and ids below 0 are ignored. The id then
				// indexes items, and the element must be Parcelable to go into the Intent extra.
				final long _id = parent.getAdapter().getItemId(position);
				if (_id >= 0) {
					Intent intent = new Intent(SearchActivity.this, DetailExActivity.class);
					intent.putExtra("item", (Parcelable) items.get((int) _id));
					startActivity(intent);
				}
			}
		});

		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With results on screen, the list and counters are reset in place and the panels
				// and keyboard stay as they are. With no results, resetSearchState does the full
				// reset, including the loading panel. Either way, loadItems then asks for page 1
				// of the main source.
				if(items.size() > 0) {
					items.clear();
					itemAdapter.notifyDataSetChanged();
					pageIndex = 0;
					lastScrollY = 0;
					extraPageIndex = 0;
					loadItems();
				} else {
					resetSearchState();
					loadItems();
				}
			}

			// Pull-up loads nothing itself, because the scroll listener does the paging; it only
			// ends the refresh indicator after one second.
			@Override public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						if(isActivityGone()) return;
						if (pullRefreshGrid != null) {
							if (Build.VERSION.SDK_INT >= 17) {
								if (SearchActivity.this != null && !SearchActivity.this.isDestroyed() && SearchActivity.this.pullRefreshGrid != null) {
									SearchActivity.this.pullRefreshGrid.onRefreshComplete();
								}
							} else {
								if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && SearchActivity.this.pullRefreshGrid != null) {
									SearchActivity.this.pullRefreshGrid.onRefreshComplete();
								}
							}
						}
					}
				}, 1000);
			}
		});

		suggestionAdapter = new ArrayAdapter<String>(this, R.layout.listview_item_1, R.id.text1, suggestions);
		words_list.setAdapter(suggestionAdapter);
		words_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keyword is read back from the row's TextView rather than from suggestions.
				// It is then searched and moved to the end of the history.
				TextView tv = (TextView) view.findViewById(R.id.text1);
				CharSequence s = tv.getText();
				keyword = s.toString();
				searchWithKeyword();
				addToHistory(keyword);
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void afterTextChanged(Editable s) {
				// Panel and button state is updated on every change; only the suggestion fetch
				// depends on the flag. Setting the flag back afterwards means it suppresses a
				// single change.
				updateSearchUi(s);

				// The converted text is both sent as the query and used to highlight the returned
				// suggestions.
				if(textWatcherEnabled) fetchSuggestions(InviteUtils.convert(s.toString()));
				textWatcherEnabled = true;
			}
		});

		search_edit.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release starts a search, so one Enter press sends one search;
				// returning true consumes the event.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
					submitSearch();
					return true;
				}
				return false;
			}
		});

		sou_click.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				submitSearch();
			}
		});

		delete_his_sou.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setMessage("确定删除所有记录?");
				builder.setTitle("删除所有历史搜索");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming empties the list in memory, removes the tag views and writes
						// the empty list back, so the history stays cleared on the next start.
						his_sou_layout.setVisibility(View.GONE);
						historyList.clear();
						sou_his_tag.removeAllViews();
						saveHistory("his_sou_str", historyList);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		del_words.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				clearSearchText();
			}
		});

		search_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// When suggestions or results are showing, back first clears the text, which
				// brings back the tag panel through the text watcher. Only from the tag panel does
				// back close the screen.
				if(SearchActivity.this.words_list.getVisibility() == View.VISIBLE || SearchActivity.this.sou_index.getVisibility() == View.VISIBLE) {
					clearSearchText();
					return;
				} else {
					hideKeyboard();

					// The keyboard is hidden first, and finish is delayed 50 ms; the task skips
					// finish if the activity is already gone.
					handler.postDelayed(new Runnable() {
						@Override public void run() {
							if(isActivityGone()) return;
							finish();
						}
					}, 50);
				}
			}
		});

		// The five sort tabs share this activity's onClick.
		tv_moren.setOnClickListener(this);
		tv_zhekou.setOnClickListener(this);
		tv_xiaoliang.setOnClickListener(this);
		tv_zuixin.setOnClickListener(this);
		tv_jiage.setOnClickListener(this);

		search_edit.setFocusableInTouchMode(true);
		search_edit.setFocusable(true);
		search_edit.requestFocus();

		toTop.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Above 50 loaded items the grid jumps straight to the top instead of animating.
				if(items.size() > 50) {
					gridView.setSelection(0);
				} else {
					gridView.smoothScrollToPosition(0);
				}
			}
		});

		btn_reloading.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Retry reruns submitSearch, which needs text in the box; with the box empty, only
				// the prompt toast appears.
				submitSearch();
			}
		});

		// The keyboard opens 500 ms after creation, once the task has checked that the activity is
		// still alive.
		handler.postDelayed(showKeyboardTask, 500);
	}

	/**
	 * Clearing the text fires afterTextChanged with an empty string, which hides the suggestion
	 * and result panels and shows the tag panel.
	 */
	private void clearSearchText() {
		search_edit.getText().clear();
		showKeyboard();
	}

	/**
	 * A typed search always starts in default order, and the keyword is added to history only
	 * after the request has been started.
	 */
	private void submitSearch() {
		sortType = null;
		updateSortColors();

		Editable ea = search_edit.getText();
		// Empty input sends nothing and only shows a prompt.
		if(ea.length() > 0) {
			keyword = ea.toString();
			resetSearchState();
			loadItems();
			addToHistory(keyword);
		} else {
			Toast.makeText(this, "请输入关键词后再搜索!", Toast.LENGTH_SHORT).show();
		}
	}

	private void openItem(long id) {
		String pcClickUrl = items.get((int) id).getPc_click_url();
		String tid = items.get((int) id).getTid();
		if (pcClickUrl != null && !"".equals(pcClickUrl.trim()) && tid != null && !"".equals(tid)) {
			boolean isShortLink = pcClickUrl.startsWith("http") || pcClickUrl.startsWith("//");
			if (isShortLink) {
				pcClickUrl = (isShortLink ? "" : "https:") + pcClickUrl;
				if (pcClickUrl.endsWith("?activity_fg") || pcClickUrl.endsWith("&activity_fg")) {
					if (pcClickUrl.endsWith("?activity_fg")) {
						pcClickUrl = pcClickUrl.replace("?activity_fg", "");
					} else if (pcClickUrl.endsWith("&activity_fg")) {
						pcClickUrl = pcClickUrl.replace("&activity_fg", "");
					}

					Map<String, String> params = CommonUtils.parseUrlParams(pcClickUrl.trim());
					if (params.containsKey("activityId")) {
						openCoupon(tid, params.get("activityId"));
					} else if (params.containsKey("activity_id")) {
						openCoupon(tid, params.get("activity_id"));
					} else {
						openCoupon(tid, "");
					}
				} else {
					openLink(pcClickUrl);
				}

			} else {
				if (pcClickUrl.startsWith("couponurl=")) {
					Map<String, String> params = CommonUtils.parseUrlParams(pcClickUrl.substring(10).trim());
					if (params.containsKey("activityId")) {
						openCoupon(tid, params.get("activityId"));
					} else if (params.containsKey("activity_id")) {
						openCoupon(tid, params.get("activity_id"));
					} else {
						openCoupon(tid, "");
					}

				} else if (pcClickUrl.startsWith("couponid=")) {
					openCoupon(tid, pcClickUrl.substring(9));
				}
			}
		} else {
			Toast.makeText(this, "亲,网络瘫痪了(错误代码:SA391)", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scheduled from onCreate; isActivityGone stops it from running after the screen has closed.
	 */
	private Runnable showKeyboardTask = new Runnable() {
		@Override public void run() {
			if(isActivityGone()) return;
			showKeyboard();
		}
	};

	/**
	 * Focus is put on search_edit before the input method is asked to show the keyboard for it,
	 * and a null manager is skipped.
	 */
	private void showKeyboard() {
		search_edit.setFocusable(true);
		search_edit.setFocusableInTouchMode(true);
		search_edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(search_edit, 0);
		}
	}

	/**
	 * peekDecorView returns null while the window's decor does not exist yet; in that case there
	 * is no window token and nothing is hidden.
	 */
	private void hideKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Fetches the hot search tags. On success, the JSON string is parsed as DaJiaSou and its
	 * result list becomes tags in sou_dajia_tag. On failure, only a toast shows.
	 */
	protected void loadHotTags() {
		ApiClient.getInstance().request5(new ResultSubscriber() {
			@Override public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
				if(!isActivityGone()) Toast.makeText(SearchActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
			}

			@Override public void onNext(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String s) {
				if(isActivityGone()) return;
				DaJiaSou dajiaSou = gson.fromJson(s, DaJiaSou.class);
				ArrayList<String> s_datas = dajiaSou.getResult();
				addTagViews(sou_dajia_tag, s_datas);
			}
		});
	}

	/**
	 * Each response replaces the whole suggestion list, with every entry marked in gray where it
	 * matches input. The old list is cleared only when a response arrives, so on error the
	 * previous suggestions remain.
	 */
	protected void fetchSuggestions(final String input) {
		ApiClient.getInstance().request(new ResultSubscriber() {
			@Override public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
				if(!isActivityGone()) Toast.makeText(SearchActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
			}

			@Override public void onNext(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String s) {
				if(isActivityGone()) return;

				Suggestion suggestion = gson.fromJson(s, Suggestion.class);
				List<String> sugs = suggestion.getResult();

				SearchActivity.this.suggestions.clear();

				for ( int i = 0; i < sugs.size(); i++ ) {
					SearchActivity.this.suggestions.add(InviteUtils.highlightKeyword(Color.GRAY, sugs.get(i), input));
				}

				suggestionAdapter.notifyDataSetChanged();
			}
		}, input);
	}

	/**
	 * Rebuilds the tag views from scratch, because addTagViews only appends. The history panel is
	 * shown when the list is not empty, but this method never hides it.
	 */
	private void showHistoryTags(FlowLayout layout, ArrayList<String> tags) {
		if(tags != null && tags.size() > 0) {
			his_sou_layout.setVisibility(View.VISIBLE);
		}

		layout.removeAllViews();
		addTagViews(layout, tags);
	}

	/**
	 * Walks the list from the end, so history [a, b, c] appears as c, b, a. Clicking a tag runs
	 * the search with that text and moves the tag to the newest end of the history.
	 */
	private void addTagViews(FlowLayout layout, ArrayList<String> tags) {
		for(int i = tags.size()-1; i >= 0; i--) {
			TextView v = (TextView) View.inflate(this, R.layout.sou_tag, null);
			final String tag = tags.get(i);
			v.setText(tag);
			v.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					keyword = tag;
					searchWithKeyword();
					addToHistory(tag);
				}
			});
			layout.addView(v);
		}
	}

	/**
	 * The flag is cleared before setText, so the resulting afterTextChanged shows the results
	 * panel and skips a suggestion fetch. The cursor is then placed after the last character.
	 */
	private void searchWithKeyword() {
		sortType = null;
		updateSortColors();

		textWatcherEnabled = false;
		search_edit.setText(keyword);
		search_edit.setSelection(keyword.length());
		resetSearchState();
		loadItems();
	}

	/**
	 * showNetError and showLoading share prgBarLayout. The error state hides the spinner and shows
	 * the no-network image and retry button, and showLoading reverses those.
	 */
	private void showNetError() {
		if(prgBarLayout.getVisibility() != View.VISIBLE) prgBarLayout.setVisibility(View.VISIBLE);
		if (progressBar2.getVisibility() != View.GONE) progressBar2.setVisibility(View.GONE);
		if (no_net.getVisibility() != View.VISIBLE) no_net.setVisibility(View.VISIBLE);
		if (btn_reloading.getVisibility() != View.VISIBLE) btn_reloading.setVisibility(View.VISIBLE);

		load_text.setText("网络不给力");
	}

	private void showLoading() {
		if(prgBarLayout.getVisibility() != View.VISIBLE) prgBarLayout.setVisibility(View.VISIBLE);
		if (progressBar2.getVisibility() != View.VISIBLE) progressBar2.setVisibility(View.VISIBLE);
		if (no_net.getVisibility() != View.GONE) no_net.setVisibility(View.GONE);
		if (btn_reloading.getVisibility() != View.GONE) btn_reloading.setVisibility(View.GONE);

		load_text.setText("玩命加载中...");
	}

	/**
	 * Must run before loadItems for a new search. It zeroes both page counters and lastScrollY and
	 * empties items, so loadItems asks for page 1 and the scroll listener can trigger again from
	 * the start. It also hides the keyboard and suggestions and shows the results panel with the
	 * loading indicator.
	 */
	private void resetSearchState() {
		search_edit.clearFocus();
		hideKeyboard();

		showLoading();
		if(no_datas.getVisibility() != View.GONE) no_datas.setVisibility(View.GONE);

		items.clear();
		itemAdapter.notifyDataSetChanged();
		pageIndex = 0;
		extraPageIndex = 0;
		lastScrollY = 0;

		if(words_list.getVisibility() != View.GONE) words_list.setVisibility(View.GONE);
		if(sou_tag.getVisibility() != View.GONE) sou_tag.setVisibility(View.GONE);
		if(sou_index.getVisibility() != View.VISIBLE) sou_index.setVisibility(View.VISIBLE);
	}

	private void loadItems() {
		// Raised before the request, so the first call after a reset sends page 1.
		pageIndex++;

		ApiClient.getInstance().request(new ResultSubscriber() {
			@Override public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
				if(!isActivityGone()) {
					// Only a failed first page shows the error screen and resets pageIndex to 0,
					// so a retry asks for page 1 again. A failed later page steps pageIndex back
					// and clears lastScrollY, so the next scroll asks for it again.
					if (pageIndex == 1) {
						// If the loading panel is showing, it switches to the error state;
						// otherwise a toast is shown.
						if (prgBarLayout.getVisibility() == View.VISIBLE) {
							showNetError();
						} else {
							Toast.makeText(SearchActivity.this, "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
						}
						pageIndex = 0;
						pullRefreshGrid.onRefreshComplete();
					} else {
						pageIndex--;
						lastScrollY = 0;
						Toast.makeText(SearchActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override public void onNext(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String s) {
				if(isActivityGone()) return;
				Item item = gson.fromJson(s, Item.class);
				ArrayList<itemBody> ritems = item.getResult();
				// A non-empty page hides the loading and no-results panels and is appended. An
				// empty page adds nothing here and passes on to loadMoreItems, which decides
				// whether to show the no-results panel.
				if (ritems.size() > 0) {
					if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
					if (no_datas.getVisibility() != View.GONE) no_datas.setVisibility(View.GONE);
					items.addAll(ritems);
					itemAdapter.notifyDataSetChanged();

					// A short page means the main results are exhausted
					if (ritems.size() < pageSize) {
						// Example: a first page of 30 results is appended, and then the second
						// source is asked for its page 1, since 30 < 41.
						loadMoreItems();
					}
				} else {
					loadMoreItems();
				}
				// Runs for empty and non-empty pages alike and ends any pull-to-refresh indicator.
				pullRefreshGrid.onRefreshComplete();
			}
		}, pageIndex, sortType, keyword, scope);
	}

	private void loadMoreItems() {
		// Raised before sending; onError lowers it again and clears lastScrollY, so the next
		// scroll retries the same page.
		extraPageIndex++;

		ApiClient.getInstance().request2(new ResultSubscriber() {
			@Override public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
				if(!isActivityGone()) {
					extraPageIndex--;
					lastScrollY = 0;
					// A failed pull-to-refresh has its indicator stopped and shows a message
					// asking for another refresh; otherwise only a toast shows.
					if (pullRefreshGrid.isRefreshing()) {
						pullRefreshGrid.onRefreshComplete();
						Toast.makeText(SearchActivity.this, "网络不好哦，请重新刷新..", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SearchActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override public void onNext(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String s) {
				if(isActivityGone()) return;
				Item item = gson.fromJson(s, Item.class);
				ArrayList<itemBody> ritems = item.getResult();

				// An empty page with items already on screen changes nothing: the grid size stays
				// the same, so lastScrollY keeps the scroll listener from asking again. Only when
				// the grid is also empty does the no-results panel replace the loading panel.
				if (ritems.size() > 0) {
					if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
					if (no_datas.getVisibility() != View.GONE) no_datas.setVisibility(View.GONE);
					items.addAll(ritems);
					itemAdapter.notifyDataSetChanged();
				} else if (items.size() < 1){
					if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
					if (no_datas.getVisibility() != View.VISIBLE) no_datas.setVisibility(View.VISIBLE);
				}
			}
		}, extraPageIndex, keyword, platform);
	}


	private void loadNextPage() {
		this.extraPageIndex++;
		ApiClient.getInstance().request3(new ResultSubscriber() {
			@Override public void onCompleted() {
			}

			@Override public void onError(Throwable e) {
				if(!isActivityGone()) Toast.makeText(SearchActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
			}

			@Override public void onNext(Object o) {
				handleResult((String) o);
			}

			public void handleResult(String s) {
				if(isActivityGone()) return;
				Item item = gson.fromJson(s, Item.class);
				ArrayList<itemBody> ritems = item.getResult();

				if (ritems.size() > 0) {
					if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
					if (no_datas.getVisibility() != View.GONE) no_datas.setVisibility(View.GONE);
					items.addAll(ritems);
					itemAdapter.notifyDataSetChanged();
				} else if (items.size() < 1){
					if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
					if (no_datas.getVisibility() != View.VISIBLE) no_datas.setVisibility(View.VISIBLE);
				}
			}
		}, this.extraPageIndex, keyword, platform);
	}

	private ArrayList<String> parseHistory(String s) {
		// A null parse result is replaced by an empty list, so callers never receive null.
		ArrayList<String> tags = gson.fromJson(s, new TypeToken<ArrayList<String>>() {}.getType());
		if(tags == null) tags = new ArrayList<String>();
		return tags;
	}

	private void saveHistory(String key, ArrayList<String> datas) {
		String histories = new Gson().toJson(datas);
		prefsEditor.putString(key, histories);
		// commit writes synchronously on the calling thread.
		prefsEditor.commit();
	}

	/**
	 * Keeps each term once, with the newest at the end, by removing a repeat and appending it
	 * again; for example, [a, b, c] plus a gives [b, c, a]. A 21st entry drops index 0, the
	 * oldest. The list is then saved and the tag views are rebuilt.
	 */
	private void addToHistory(String s) {
		if(historyList.contains(s)) {
			historyList.remove(s);
			historyList.add(s);
		} else {
			historyList.add(s);
		}

		if(historyList.size() > 20) historyList.remove(0);
		saveHistory("his_sou_str", historyList);
		showHistoryTags(sou_his_tag, historyList);
	}

	/**
	 * The delete button and the search button background depend only on whether there is text. The
	 * panels depend on the flag: while it is set, text shows suggestions and empty text shows
	 * tags; once searchWithKeyword has cleared it, the results panel shows whatever the text is.
	 * INVISIBLE, unlike GONE, keeps the delete button's space in the layout.
	 */
	private void updateSearchUi(CharSequence s) {
		if(s.length() > 0) {
			if(del_words.getVisibility() != View.VISIBLE)
				del_words.setVisibility(View.VISIBLE);
			sou_click.setBackgroundResource(R.drawable.bg_baoyou);
		} else {
			if (del_words.getVisibility() != View.INVISIBLE)
				del_words.setVisibility(View.INVISIBLE);
			sou_click.setBackgroundResource(R.drawable.bg_radius_gray_9);
		}

		if(textWatcherEnabled) {
			if(s.length() > 0) {
				if(words_list.getVisibility() != View.VISIBLE)
					words_list.setVisibility(View.VISIBLE);
				if(sou_tag.getVisibility() != View.GONE)
					sou_tag.setVisibility(View.GONE);
				if(sou_index.getVisibility() != View.GONE)
					sou_index.setVisibility(View.GONE);
			} else {
				if(sou_tag.getVisibility() != View.VISIBLE)
					sou_tag.setVisibility(View.VISIBLE);
				if(words_list.getVisibility() != View.GONE)
					words_list.setVisibility(View.GONE);
				if(sou_index.getVisibility() != View.GONE)
					sou_index.setVisibility(View.GONE);
			}
		} else {
			if(sou_index.getVisibility() != View.VISIBLE)
				sou_index.setVisibility(View.VISIBLE);
			if(words_list.getVisibility() != View.GONE)
				words_list.setVisibility(View.GONE);
			if(sou_tag.getVisibility() != View.GONE)
				sou_tag.setVisibility(View.GONE);
		}
	}

	/**
	 * Each sort tab sets sortType, recolors the tabs and restarts the current keyword's search
	 * from page 1 in the new order.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_moren:
				sortType = null;
				updateSortColors();
				resetSearchState();
				loadItems();
				break;
			case R.id.tv_zhekou:
				sortType = "sale";
				updateSortColors();
				resetSearchState();
				loadItems();
				break;
			case R.id.tv_xiaoliang:
				sortType = "hot";
				updateSortColors();
				resetSearchState();
				loadItems();
				break;
			case R.id.tv_zuixin:
				sortType = "new";
				updateSortColors();
				resetSearchState();
				loadItems();
				break;
			case R.id.tv_jiage:
				sortType = "price";
				updateSortColors();
				resetSearchState();
				loadItems();
				break;
		}
	}

	/**
	 * Gives the tab matching sortType the selected color and the others the normal color; a value
	 * outside the five leaves the colors unchanged.
	 */
	private void updateSortColors() {
		if (sortType == null) {
			setSortTextColors(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
		} else if ("sale".equals(sortType)) {
			setSortTextColors(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
		} else if ("hot".equals(sortType)) {
			setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal);
		} else if ("new".equals(sortType)) {
			setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal);
		} else if ("price".equals(sortType)) {
			setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong);
		}
	}

	private void setSortTextColors(int morenRes, int zhekouRes, int xiaoliangRes, int zuixinRes, int jiageRes) {
		tv_moren.setTextColor(getResources().getColor(morenRes));
		tv_zhekou.setTextColor(getResources().getColor(zhekouRes));
		tv_xiaoliang.setTextColor(getResources().getColor(xiaoliangRes));
		tv_zuixin.setTextColor(getResources().getColor(zuixinRes));
		tv_jiage.setTextColor(getResources().getColor(jiageRes));
	}
}
