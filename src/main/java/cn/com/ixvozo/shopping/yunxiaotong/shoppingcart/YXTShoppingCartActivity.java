/*
 * Hosts the cart fragment in a container, wires a presenter to the activity and that fragment, and
 * runs the title bar's edit/done toggle. The fragment is restored from saved state when there is
 * one, so a rotation reuses it instead of adding a second one. The presenter is built only after
 * the fragment exists. The edit button is kept in a static field so other code can show or hide it
 * through refreshButtonStatus.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCartCache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTShoppingCartList;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class YXTShoppingCartActivity extends BaseActivityYxt {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Static, so refreshButtonStatus can reach it without an instance. It holds the view of the
	 * last activity that ran initView, and is null before that and after that activity is destroyed.
	 */
	private static TextView btnRight;
	private YXTShoppingCartPresenter mPresenter;
	private YXTShoppingCartFragment mFragment;
	/**
	 * Bundle key used both when saving the fragment and when restoring it in onCreate.
	 */
	private final String KEY = "YXTShoppingCartFragment";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.com.ixvozo.shopping.R.layout.activity_shopping_cart);
		if (savedInstanceState != null) {
			//如有恢复数据源，从savedInstanceState中恢复数据
			mFragment= (YXTShoppingCartFragment) getSupportFragmentManager().getFragment(
					savedInstanceState, KEY);
		} else {
			//没有可恢复的数据源，重新获取数据
			mFragment= new YXTShoppingCartFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, mFragment).commit();
		}
		// Built after the fragment is chosen, since the presenter is given that fragment.
		mPresenter = new YXTShoppingCartPresenter(this,mFragment);
		initView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity reloads the cart and reapplies the title bar, which resets
		// the button text to "编辑".
		mPresenter.requestData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static only while it still points at this activity's view, so the button of a
		// newer instance is kept.
		if (btnRight != null && btnRight == findViewById(R.id.group_text)) {
			btnRight = null;
		}
		// Receivers are unregistered before the base class tears the activity down.
		mPresenter.unregisterReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void initView(){
		initTitle("购物车");
		initBack();
		btnRight = (TextView) findViewById(R.id.group_text);
		btnRight.setText("编辑");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own text holds the edit state: "编辑" means not editing, and "完成"
				// means editing.
				if(btnRight.getText().equals("编辑")){
					// Edit mode is refused with a toast when the cached cart holds no courses.
					YXTCartCache mCartCache = GlobalDatasYxt.getShoppingCart(getContext());
					List<YXTShoppingCartList> goodsList = new ArrayList<YXTShoppingCartList>();
					goodsList =  mCartCache.getCartLists();
					
					if(goodsList == null || goodsList.size() == 0){
						ToastManager.showToast(getContext(), "请添加课程到购物车");
					}else{
						mFragment.goodsEdit(true);
						btnRight.setText("完成");
					}
				}else{
					mFragment.goodsEdit(false);
					btnRight.setText("编辑");
				}
			}
		});
	}
	
	public static void refreshButtonStatus(boolean goodsStatus){
		// Does nothing while no activity holds the button.
		if(btnRight == null){
			return;
		}
		if(goodsStatus){
			btnRight.setVisibility(View.VISIBLE);
		}else{
			btnRight.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Context getContext() {
		return this;
	}
	/**
	 * 用来记录fragment状态，尤其是屏幕旋转时，fragment状态的保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFragment.isAdded()) {
			//只有添加在容器中的fragment才需要保存到activity的Bundle中
			getSupportFragmentManager().putFragment(outState, KEY, mFragment);
		}
	}
}
