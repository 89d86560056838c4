/*
 * Shows a list of HongBao entries fetched from the server and lets a user who is logged in to
 * Taobao claim one. onCreate wires the header buttons, requests the list, and polls the trade SDK
 * so the header can show the logged-in nick and avatar. Tapping a row requires a login, highlights
 * that row's arrow, and passes the entry to openHongBao, which checks its time window before
 * dispatchHongBao acts on its optype. selectedPosition is shared by the click listener and
 * HongBaoAdapter so that recycled rows show the right arrow. Async callbacks check isActivityGone
 * before touching the UI.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.Chongbao;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.WeakHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HongBaoActivity extends BaseActivity {

	@Bind(R.id.head_back) View head_back;
	@Bind(R.id.sou_box) View sou_box;
	@Bind(R.id.tb_login) View tb_login;
	@Bind(R.id.login_name) TextView login_name;
	@Bind(R.id.login_icon) CircleImageView login_icon;

	/**
	 * Holds the list position (not the child index) of the highlighted row, where -1 means none.
	 * The click listener writes it and HongBaoAdapter.getView reads it.
	 */
	private int selectedPosition = -1;
	/**
	 * Posts the delayed checks made by waitForTradeSdk.
	 */
	private WeakHandler handler = new WeakHandler();
	/**
	 * Counts delayed init checks in waitForTradeSdk; reset to 0 once the login header is built.
	 */
	private int retryCount = 0;
	/**
	 * Radius passed to CircleBorderTransformation for the avatar, in both login paths.
	 */
	private int radius = 6;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_hongbao;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can finish the share flows started by
		// optype 5.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls setOnClickListener on head_back and sou_box, so those fields must already be bound
		// when super.onCreate returns.
		bindHeaderButtons();

		// request3 delivers the list body as a String to onNext.
		ApiClient.getInstance().request3(new ResultSubscriber() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				if (!isActivityGone()) {
					Toast.makeText(HongBaoActivity.this, "网络出错NET_HB_ACT", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNext(Object responseBody) {
				showHongBaos((String) responseBody);
			}

			public void showHongBaos(String responseBody) {
				if (!isActivityGone()) {
					// An empty body or one without the list shows nothing.
					Chongbao chongbao = new Gson().fromJson(responseBody, Chongbao.class);
					if (chongbao == null || chongbao.hongbaos == null) {
						return;
					}
					final List<HongBao> hongbaos = chongbao.hongbaos;
					// The adapter and the click listener share one hongbaos list, so a click
					// position indexes both.
					HongBaoAdapter adapter = new HongBaoAdapter(HongBaoActivity.this, R.layout.hongbao_item, hongbaos);
					final ListView listView = (ListView) findViewById(R.id.list_view);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
							AlibcLogin alibcLogin = AlibcLogin.getInstance();
							// When not logged in, only a toast is shown and the selection stays
							// unchanged.
							if (alibcLogin.isLogin()) {
								// Fills the shared session only when it is empty.
								if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
									BaseApplication.aliSession = alibcLogin.getSession();
								}
								// Clears the old highlight. For example, with selectedPosition 7
								// and first visible row 5, child 2 is reset. A row scrolled out of
								// view gives null and is skipped, and getView repaints it later.
								if (selectedPosition != -1 && selectedPosition != position) {
									// child views are indexed from the first visible row
									View previousRow = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
									if (previousRow != null) {
										ImageView postValue = (ImageView) previousRow.findViewById(R.id.hb_arrow);
										postValue.setImageResource(R.mipmap.hb_right_arrow_gray);
									}
								}
								// Tapping the row that is already selected skips the arrow changes
								// but still opens the entry.
								if (selectedPosition != position) {
									ImageView postValue = (ImageView) view.findViewById(R.id.hb_arrow);
									postValue.setImageResource(R.mipmap.hb_right_arrow_orage);
									selectedPosition = position;
								}
								HongBao hongbao = hongbaos.get(position);
								openHongBao(hongbao);
							} else {
								Toast.makeText(HongBaoActivity.this, "点击左上方登录后可领红包", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		tb_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTaobaoLogin();
			}
		});


		// The first check runs two seconds after onCreate.
		waitForTradeSdk();

	}

	// retries up to five times, every two seconds, until the trade SDK is initialized
	private void waitForTradeSdk() {
		if (this != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityGone()) {
						// do nothing
					} else {
						retryCount++;
						// The header is filled only when the state equals 2. Otherwise another
						// check is posted while retryCount is below 5, so checks run at about 2,
						// 4, 6, 8 and 10 seconds and then stop.
						int initState = AlibcTradeSDK.initState.state;
						if (initState == 2) {
							showLoginHeader();
						} else {
							if (retryCount < 5) {
								waitForTradeSdk();
							}
						}
					}
				}
			}, 2000);
		}
	}

	/**
	 * Fills the header with the Taobao nick and avatar if a session already exists.
	 */
	private void showLoginHeader() {
		boolean isValid = false;
		// isDestroyed exists only from API 17, so older devices fall back to isFinishing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (this != null && !isDestroyed()) {
				isValid = true;
			}
		} else {
			if (this != null && !isFinishing()) {
				isValid = true;
			}
		}
		if (isValid) {
			retryCount = 0;
			final AlibcLogin alibcLogin = AlibcLogin.getInstance();
			if (alibcLogin.isLogin()) {
				if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
					BaseApplication.aliSession = alibcLogin.getSession();
				}
				// Nick and avatar are read from the SDK's current session, not from
				// BaseApplication.aliSession.
				String login_nick_name = alibcLogin.getSession().nick;
				String login_user_photo = alibcLogin.getSession().avatarUrl;
				if (login_name == null) {
					login_name = (TextView) findViewById(R.id.login_name);
				}
				if (login_icon == null) {
					login_icon = (CircleImageView) findViewById(R.id.login_icon);
				}
				// Both null and empty strings are rejected.
				if (login_nick_name != null && !login_nick_name.isEmpty() && login_user_photo != null && !login_user_photo.isEmpty()) {
					// The lookups above can still return null, and in that case the header is left
					// unchanged.
					if (login_name != null && login_icon != null) {
						login_name.setText(login_nick_name);
						int color = 0x8be4e4e4;
						Glide.with(this)
								.load(login_user_photo)
								.transform(new CircleBorderTransformation(this, radius, color))
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.into(login_icon);
					}
				}
			}
		}
	}

	/**
	 * Opens the SDK login screen. On success it overwrites BaseApplication.aliSession, unlike the
	 * tap and header paths, which only fill it when empty. It then fills the header the same way
	 * showLoginHeader does. On failure it shows a toast.
	 */
	public void showTaobaoLogin() {
		final AlibcLogin alibcLogin = AlibcLogin.getInstance();
		// 查找nickname和头像的显示位置
		if (login_name == null) {
			login_name = (TextView) findViewById(R.id.login_name);
		}
		if (login_icon == null) {
			login_icon = (CircleImageView) findViewById(R.id.login_icon);
		}

		alibcLogin.showLogin(new AlibcLoginCallback() {
			@Override
			public void onSuccess(int loginResult, String openId, String nick) {
				if (!isActivityGone()) {
					// 登录成功
					BaseApplication.aliSession = alibcLogin.getSession();
					Toast.makeText(HongBaoActivity.this, "登录成功 ", Toast.LENGTH_SHORT).show();

					String login_user_photo = alibcLogin.getSession().avatarUrl;
					String login_nick_name = alibcLogin.getSession().nick;
					if (login_nick_name != null && !login_nick_name.isEmpty() && login_user_photo != null && !login_user_photo.isEmpty()) {
						if (login_name != null && login_icon != null) {
							login_name.setText(login_nick_name);
							int color = 0x8be4e4e4;
							Glide.with(HongBaoActivity.this).load(login_user_photo)
									.transform(new CircleBorderTransformation(HongBaoActivity.this, radius, color))
									.diskCacheStrategy(DiskCacheStrategy.SOURCE)
									.into(login_icon);
						}
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (!isActivityGone()) {
					// 登录失败
					Toast.makeText(HongBaoActivity.this, "登录失败 ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Both ends of the window are inclusive and are compared with the current time in whole
	 * seconds. With start 100 and end 200, now 99 gives the too-early toast, 100 through 200
	 * dispatch the entry, and 201 gives the too-late toast. A ParseException from either time
	 * gives the error toast.
	 */
	private void openHongBao(HongBao hongBao) {
		try {
			long starttime = CommonUtils.parseTime(hongBao.getStarttime());
			long endtime = CommonUtils.parseTime(hongBao.getEndtime());
			long currenttime = new Date().getTime() / 1000;
			if (currenttime < starttime) {
				Toast.makeText(HongBaoActivity.this, "此红包时间还没到啦", Toast.LENGTH_SHORT).show();
			} else if (currenttime >= starttime && currenttime <= endtime) {
				dispatchHongBao(hongBao);
			} else {
				Toast.makeText(HongBaoActivity.this, "入手太晚，此包抢完了", Toast.LENGTH_SHORT).show();
			}
		} catch (ParseException e) {
			Toast.makeText(HongBaoActivity.this, "时间出错,联系攻城狮QQ123456789", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles optype 1 to 5, and any other value does nothing. The url is trimmed only when it is
	 * non-empty; an empty url fails the checks for types 1 and 2.
	 */
	private void dispatchHongBao(HongBao hongbao) {
		int optype = hongbao.getOptype();
		String url = hongbao.getUrl();
		if (CommonUtils.isNotEmpty(url)) {
			url = url.trim();
		}
		if (optype == 1) {
			if (CommonUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("//"))) {
				showErrorToast("OX0001");
			} else {
				if (url.startsWith("//")) {
					url = "https:" + url;
				}
				Intent intent = new Intent(HongBaoActivity.this, BaseWebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		} else if (optype == 2) {
			// Uses the same check and rewrite as type 1, but opens through CommonUtils.openUrl
			// instead of the in-app web activity.
			if (CommonUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("//"))) {
				showErrorToast("OX0002");
			} else {
				if (url.startsWith("//")) {
					url = "https:" + url;
				}
				CommonUtils.openUrl(url, HongBaoActivity.this);
			}
		} else if (optype == 3) {
			// Shows a popup built from the entry's text and its two picture URLs.
			CommonUtils.showHongBaoPopup(
					this, R.id.hb_banner, R.layout.pop_hongbao_text, hongbao.getHbtext(),
					hongbao.getFirPicurl(), hongbao.getSecPicurl()
			);
		} else if (optype == 4) {
			if (CommonUtils.isEmpty(hongbao.getHbtext())) {
				showErrorToast("OX0004");
			} else {
				Toast.makeText(HongBaoActivity.this, hongbao.getHbtext(), Toast.LENGTH_SHORT).show();
			}
		} else if (optype == 5) {
			// The entry's url is passed to request2. The first entry of the response is shared,
			// and it is claimed only after a share to an allowed target.
			ApiClient.getInstance().request2(new ResultSubscriber() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(HongBaoActivity.this, "网络出错NET_HB_ACT_SHARE", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onNext(Object responseBody) {
					handleShareResponse((String) responseBody);
				}

				public void handleShareResponse(String responseBody) {
					if (isActivityGone()) {
						return;
					}
					Chongbao chongbao = new Gson().fromJson(responseBody, Chongbao.class);
					// Only the first entry of the response is used.
					final HongBao hb = chongbao.hongbaos.get(0);
					CommonUtils.shareHongBao(HongBaoActivity.this, hb, new ShareListener() {
						@Override
						public void onResult(SHARE_MEDIA share_media) {
							// A null shareMedia is treated as empty.
							String shareMedia = hb.shareMedia == null ? "" : hb.shareMedia.trim();
							if (CommonUtils.isEmpty(shareMedia)) {
								shareMedia = "";
							}
							// The reported target's name. WEIXIN is rewritten to WEIXIN_ALONE so
							// it matches the token used in shareMedia.
							String sm = share_media.toString();
							if ("WEIXIN".equals(sm)) {
								sm = sm + "_ALONE";
							}
							// A plain substring test. On a match, openHongBao re-checks hb's own
							// time window and dispatches by hb's own optype.
							if (shareMedia.contains(sm)) {
								openHongBao(hb);
							} else {
								// Builds the allowed targets in a fixed order, again by substring,
								// so any token containing "QQ" adds the QQ-friends label. For
								// example, "WEIXIN_CIRCLE,QZONE" yields "微信朋友圈、QQ空间".
								String chinese_name = "";
								ArrayList<String> array = new ArrayList();
								if (shareMedia.contains("WEIXIN_ALONE")) {
									chinese_name = "微信好友";
									array.add(chinese_name);
								}
								if (shareMedia.contains("WEIXIN_CIRCLE")) {
									chinese_name = "微信朋友圈";
									array.add(chinese_name);
								}
								if (shareMedia.contains("WEIXIN_FAVORITE")) {
									chinese_name = "微信收藏";
									array.add(chinese_name);
								}
								if (shareMedia.contains("QQ")) {
									chinese_name = "QQ好友";
									array.add(chinese_name);
								}
								if (shareMedia.contains("QZONE")) {
									chinese_name = "QQ空间";
									array.add(chinese_name);
								}
								String result = "";
								for (String item : array) {
									// The labels are distinct, so indexOf equals the loop position
									// and "、" is placed after every label except the last. An
									// empty list leaves result as "".
									int index = array.indexOf(item);
									if (index == array.size() - 1) {
										result += item;
									} else {
										result += item + "、";
									}
								}
								Toast.makeText(HongBaoActivity.this, "分享到『" + result + "』可领红包", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}, url);
		}
	}

	private void showErrorToast(String errCode) {
		// Appends the given code, such as OX0001, to a fixed message.
		Toast.makeText(HongBaoActivity.this, "联系攻城狮QQ123456789：错误码" + errCode, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Wires the back and search buttons.
	 */
	private void bindHeaderButtons() {
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sou_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HongBaoActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Row adapter over the HongBao list. Each row shows a picture, a title, a description and an
	 * arrow.
	 */
	public class HongBaoAdapter extends ArrayAdapter {

		private final int layoutResId;
		private final Context context;

		public HongBaoAdapter(Context context, int layoutResId, List<HongBao> objects) {
			super(context, layoutResId, objects);
			this.layoutResId = layoutResId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			HongBao item = (HongBao) getItem(position);

			// Inflates a row only when there is no recycled view to reuse.
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				rowView = inflater.inflate(layoutResId, null);
			}
			ImageView hb_image = (ImageView) rowView.findViewById(R.id.hb_image);
			TextView hb_title = (TextView) rowView.findViewById(R.id.hb_title);
			TextView hb_desc = (TextView) rowView.findViewById(R.id.hb_desc);
			ImageView hb_arrow = (ImageView) rowView.findViewById(R.id.hb_arrow);
			// The arrow is set on every call, so a recycled row does not keep the orange arrow of
			// another position.
			hb_arrow.setImageResource(position == selectedPosition ? R.mipmap.hb_right_arrow_orage : R.mipmap.hb_right_arrow_gray);
			Glide.with(context)
					.load(item.getPicurl())
					.into(hb_image);
			hb_title.setText(item.getTitle());
			hb_desc.setText(item.getDesc());
			return rowView;
		}
	}
}
