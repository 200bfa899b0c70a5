/*
 * Hosts the four bottom tabs (home, school, messages, me) and keeps one lazily created Fragment
 * per tab. setCurrentTab hides the shown Fragment and shows or adds the chosen one in a single
 * transaction. The static context field lets other code switch tabs, refresh the message badge and
 * record read receipts through this screen. onResume logs the current user into the chat services
 * once per account.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTLoginActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.nim.WYYXLoginManager;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment.YXTConversationFragment;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment.YXTNewHomeFragment;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment.YXTNewMemberCenterFragment;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment.YXTNewSchoolNavigationFragment;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;

/**
 * 主界面：底部四个标签（首页、学校、消息、我的），用 show/hide 切换各自的 Fragment
 */
public class YXTTabActivity extends BaseActivityYxt {

	/** 当前的主界面，供各页面切换标签、关闭主界面 */
	public static YXTTabActivity context;

	/**
	 * Indexed like tabViews and createFragment: 0 home, 1 school, 2 messages, 3 me. A slot stays
	 * null until its tab is first opened.
	 */
	private final Fragment[] fragments = new Fragment[4];
	private TextView[] tabViews;
	/**
	 * -1 means no tab has been shown yet, so the first setCurrentTab has nothing to hide.
	 */
	private int currentTab = -1;
	/** 已登录云信的账号（手机号）；换了登录用户时再登录一次 */
	private String imAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxt_tab);
		// Set before initView, because initView calls updateBadge, which returns early while
		// context is null.
		context = this;
		initView();
	}

	@Override
	protected void initView() {
		// 首页、课程页的轮播图高度按屏幕宽度计算
		ConstantYXT.width = getResources().getDisplayMetrics().widthPixels;
		// The view order must match the fragment indices in createFragment.
		tabViews = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_school),
				(TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_me) };
		for (int i = 0; i < tabViews.length; i++) {
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
		}
		setCurrentTab(0);
		updateBadge();
	}

	/** 切换到第 index 个标签；已创建的 Fragment 只隐藏，不销毁 */
	public void setCurrentTab(int index) {
		// Tapping the current tab again does nothing.
		if (index == currentTab) {
			return;
		}
		// 消息、我的需要登录：未登录时打开登录页，停在当前标签（登录后登录页回到这里）
		if (index >= 2 && !GlobalDatasYxt.isLogin()) {
			startActivity(new Intent(this, YXTLoginActivity.class));
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only one Fragment is visible at a time; the old one is hidden, not removed, so it keeps
		// its state.
		if (currentTab >= 0) {
			transaction.hide(fragments[currentTab]);
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			transaction.add(R.id.tab_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		transaction.commitAllowingStateLoss();
		currentTab = index;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
		}
	}

	/**
	 * The default branch covers index 3, and any other value also yields the member centre.
	 */
	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new YXTNewHomeFragment();
		case 1:
			return new YXTNewSchoolNavigationFragment();
		case 2:
			return new YXTConversationFragment();
		default:
			return new YXTNewMemberCenterFragment();
		}
	}

	/** 刷新消息标签上的未读数 */
	public static void updateBadge() {
		// Null before the first onCreate or after onDestroy; in both cases there is no badge view
		// to update.
		if (context == null) {
			return;
		}
		TextView badge = (TextView) context.findViewById(R.id.tab_message_badge);
		int count = YXTBadgeManager.getInstance().getTotalCount();
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 登录、绑定等页面都回到这里：已登录的用户在这里登录云信和聊天服务器 */
	@Override
	protected void onResume() {
		super.onResume();
		YxtUser user = GlobalDatasYxt.getUser(this);
		// imAccount starts null, so the first resume with a logged-in user logs in. Later resumes
		// repeat the logins only when the mobile number has changed.
		if (GlobalDatasYxt.isLogin() && user != null && !user.getMobile().equals(imAccount)) {
			imAccount = user.getMobile();
			WYYXLoginManager.getInstance(this).doLogin();
			YXTOpenFireLoginManager.getInstance(this).loginOpenfire(true);
		}
	}

	/** 对方已收到消息（XMPP 送达回执）：记为已送达，聊天页面收到广播后刷新 */
	public static void upData(String msgid) {
		updateMessageStatus(msgid, "ok");
	}

	/** 对方已阅读消息（已读回执）：记为已阅读 */
	public static void readStatus(String msgid) {
		updateMessageStatus(msgid, "reading");
	}

	/**
	 * Shared by upData and readStatus: it stores the status in the local database, then broadcasts
	 * "receipt.action" so open chat pages can refresh.
	 */
	private static void updateMessageStatus(String msgid, String status) {
		if (context == null) {
			return;
		}
		YXTDBManager.getInstance(context).M_upMessageData(msgid, status);
		context.sendBroadcast(new Intent("receipt.action"));
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points here, so a newer instance that has
		// replaced it is kept.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
}
