/*
 * Runs the shopping-cart screen as the view half of a presenter contract. It binds the widgets and
 * then starts the presenter in onCreateView, so setPresenter must be called before the view is
 * created. The presenter pushes results back through the contract methods: cart lists, settlement
 * totals, checkbox states and delete results. The adapter built in showResults keeps the per-item
 * selection and supplies the order and delete ids. Shared fields join these flows: isRefresh
 * blocks reloading while editing, singleDeletePosition links a single delete to its result, and
 * sumPrice is the amount sent when a payment channel is chosen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCartCache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscountDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTShoppingCartList;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class YXTShoppingCartFragment extends Fragment implements YXTShoppingCartContract.View {
    private FrameLayout cartFrameLayout;
    private FrameLayout cartNullFrameLayout;//空购物车
    private SwipeRefreshLayout mRefreshLayout;//下拉刷新
    private ListView goodsListView;
    private TextView txtViewButton;//前往选购

    //结算标签
    private LinearLayout bottomTabLinearLayout;
    //全选按钮
    private CheckBox chooseAllGoodsCheckBox;
    //总金额
    private TextView sumPriceTextView;
    //为您节省
    private TextView preferentialPriceTextView;
    //结算按钮
    private TextView settlementTextView;

    //编辑标签
    private RelativeLayout deleteTabRelativeLayout;
    //删除按钮
    private TextView deleteGoodsTextView;
    //删除全选
    private CheckBox deleteChooseAllCheckBox;

    //优惠消息提示
    private RelativeLayout discountRelativeLayout;
    //关闭弹框的
    private ImageView closeDiscountImageView;
    //优惠文字提示
    private TextView discountTextTextView;
    //优惠详情
    private TextView discountDetailTextView;

    /**
     * Row of the pending single delete, stored by deleteSingleGoods and read by
     * deleteSingleGoodsStatus when the presenter reports the outcome; only one such row is tracked
     * at a time.
     */
    private int singleDeletePosition = 0;
    /**
     * Rounded total last shown in the settlement tab; the payment items send it to payGoods as
     * text.
     */
    private float sumPrice = 0f;
    /**
     * Set to false in edit mode, so a pull-to-refresh only stops the spinner instead of reloading
     * the cart.
     */
    private boolean isRefresh = true;
    /**
     * True only while refreshDeleteCheckBox sets the delete select-all box from code, so its
     * change listener does not push that state back into every item through allChose.
     */
    private boolean isSyncingDeleteCheckBox = false;

    private Context mContext;
    private final String TAG = "---YXTShoppingCartFragmet---";

    private YXTShoppingCartContract.Presenter mPresenter;

    private GoodsAdapter mShoppingCartAdapter;

    /**
     * Created once in onCreate and reused for every settlement tap; its items are cleared and
     * rebuilt before each show.
     */
    protected CustomAlertDialog alertDialog;

    /**
     * Payment channel keys passed as the first argument of payGoods.
     */
    public static final String WXPAY = "wxpay";
    public static final String ALIPAY = "alipay";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.e(TAG, "---onCreate---");
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        alertDialog = new CustomAlertDialog(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e(TAG, "---onCreateView---");
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        initViews(view);
        // Views are bound before start so presenter callbacks can update them; mPresenter must
        // already be set here or this call throws a NullPointerException.
        mPresenter.start();
        return view;
    }

    @Override
    public void setPresenter(YXTShoppingCartContract.Presenter presenter) {
        // A null presenter is ignored, so the one set before stays in use.
        if (null != presenter) {
            mPresenter = presenter;
            LogUtil.e(TAG, "---setPresenter---");
        }
    }

    @Override
    public void initViews(View view) {
        cartFrameLayout = (FrameLayout) view.findViewById(R.id.fl_cart);
        cartNullFrameLayout = (FrameLayout) view.findViewById(R.id.fl_null_cart);
        txtViewButton = (TextView) view.findViewById(R.id.view_button);

        chooseAllGoodsCheckBox = (CheckBox) view.findViewById(R.id.cb_chose_all);
        sumPriceTextView = (TextView) view.findViewById(R.id.tv_sum_price);
        preferentialPriceTextView = (TextView) view.findViewById(R.id.tv_preferential_price);
        settlementTextView = (TextView) view.findViewById(R.id.tv_settlement);

        deleteTabRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_tab);
        deleteGoodsTextView = (TextView) view.findViewById(R.id.tv_delete);
        deleteChooseAllCheckBox = (CheckBox) view.findViewById(R.id.cb_delete_all);

        bottomTabLinearLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_tab);
        discountRelativeLayout = (RelativeLayout) view.findViewById(R.id.ll_discount);
        closeDiscountImageView = (ImageView) view.findViewById(R.id.iv_off_msg);
        discountTextTextView = (TextView) view.findViewById(R.id.tv_discount_msg);
        // The close icon only hides the discount banner, and tapping the discount detail text
        // shows it again; the banner text comes from setDiscountData.
        closeDiscountImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountRelativeLayout.setVisibility(View.GONE);
            }
        });
        discountDetailTextView = (TextView) view.findViewById(R.id.tv_discount_detail);
        discountDetailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountRelativeLayout.setVisibility(View.VISIBLE);
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        /**
         * 设置刷新图标的颜色的渐变, 最多4种
         */
        mRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_1, R.color.swipe_color_2);
        // Swipe refresh starts off, and only the scroll listener below turns it on once the list
        // sits at its very top, so a downward drag in mid-list scrolls instead of reloading.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.e(TAG, "onRefresh");
                // Outside edit mode this reloads the cart and zeroes the totals until the new list
                // reports its selection; in edit mode the spinner is just stopped.
                if (isRefresh) {
                    mPresenter.requestData();
                    ///更新结算
                    refreshSettlement(0, 0f, 0f, 0f);
                } else {
                    stopLoading();
                }
            }
        });

        //--------获取ListView滚到顶部---------
        goodsListView = (ListView) view.findViewById(R.id.lv_goods_list);
        goodsListView.setVerticalScrollBarEnabled(false);
        goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            /**
             * 滚动时调用
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only when item 0 is first and its top edge is at 0. Any other
                // first item disables it. If item 0 is first but partly scrolled off, the state is
                // left as it was.
                if(0 == firstVisibleItem) {
                    if (firstVisibleItem == 0) {
                        View firstVisibleItemView = goodsListView.getChildAt(0);
                        if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                            LogUtil.e("ListView", "##### 滚动到顶部 ######");
                            mRefreshLayout.setEnabled(true);
                        }
                    }
                } else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void deleteGoodsStatus(boolean flag) {
        mShoppingCartAdapter.deleteGoodsFlag(flag);
    }

    @Override
    public void deleteSingleGoods(int position, String ids) {
        // The position is stored after the request is issued; the true flag marks this as the
        // single-item path, while batch deletes pass false.
        mPresenter.requestDeleteGoods(ids, true);
        singleDeletePosition = position;
    }

    @Override
    public void deleteSingleGoodsStatus(boolean flag) {
        mShoppingCartAdapter.deleteSingleGoodsFlag(singleDeletePosition, flag);
    }

    @Override
    public void refreshChooseCheckBox(boolean state) {
        chooseAllGoodsCheckBox.setChecked(state);
    }

    @Override
    public void refreshDeleteCheckBox(boolean state) {
        // The flag brackets the setChecked call so the change listener installed in goodsEdit
        // returns early for this change.
        isSyncingDeleteCheckBox = true;
        deleteChooseAllCheckBox.setChecked(state);
        isSyncingDeleteCheckBox = false;
    }

    @Override
    public void refreshSettlement(int count, float price, float discountPrice, float groupPrice) {
        // Course price and group price are added, then rounded to cents with Math.rint. For
        // example, 10.256 + 5 gives 1525.6, which rounds to 1526 and shows as 15.26. discountPrice
        // is not part of the sum and is shown only as the saving.
        sumPrice = (float) Math.rint((price + groupPrice) * 100) / 100;
        // The "¥ " prefix is two characters, which matches the span start of 2 in
        // changePriceStringSpannable.
        sumPriceTextView.setText(changePriceStringSpannable("¥ " + String.valueOf(sumPrice)));
        preferentialPriceTextView.setText("¥" + String.valueOf((float) Math.rint(discountPrice * 100) / 100));
        settlementTextView.setText("结算（" + String.valueOf(count) + "）");
        // With at least one selected item the button turns blue and opens the payment dialog; at
        // zero it turns grey and only shows a toast.
        if (count > 0) {
            settlementTextView.setBackgroundResource(R.color.yxt_blue);
            settlementTextView.setOnClickListener(settlementListener);
        } else {
            settlementTextView.setBackgroundResource(R.color.yxt_grey);
            settlementTextView.setOnClickListener(settlementHintListener);
        }
    }

    /**
     * Enlarges the integer part of the price, from index 2 after "¥ " up to the decimal point. For
     * "¥ 15.26" that is "15" at 20dp. The text must contain a point past index 2, which a float
     * string always supplies.
     */
    private SpannableStringBuilder changePriceStringSpannable(String str) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        // 默认get的坐标从0开始；包括起始位置，不包括终止位置
        int index = str.indexOf(".");
        stringBuilder.setSpan(new AbsoluteSizeSpan(20, true), 2, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    @Override
    public void stopLoading() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showResults(List<YXTShoppingCartList> mCartList) {
        // Enables or disables the activity's button through a static call, depending on whether
        // the cart has any items.
        if (null != mCartList && mCartList.size() != 0) {
            YXTShoppingCartActivity.refreshButtonStatus(true);
        } else {
            YXTShoppingCartActivity.refreshButtonStatus(false);
        }
        // A new adapter replaces the old one on every result, so earlier selections are dropped
        // and the select-all box and totals start from zero.
        refreshChooseCheckBox(false);
        cartNullFrameLayout.setVisibility(View.GONE);
        deleteTabRelativeLayout.setVisibility(View.GONE);
        //输入数据
        mShoppingCartAdapter = new GoodsAdapter(mContext, mCartList, this);
        goodsListView.setAdapter(mShoppingCartAdapter);
        //底部结算标签
        initSettlementTab();
        //全选按钮
        chooseAllGoodsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chooseAllGoodsCheckBox.isChecked()) {
                    mShoppingCartAdapter.allChose(true, "choose");
                } else {
                    mShoppingCartAdapter.allChose(false, "choose");
                }

            }
        });
    }

    @Override
    public void showNullCart() {
        //存储cache
        YXTCartCache mCartCache = GlobalDatasYxt.getShoppingCart(mContext);
        List<YXTShoppingCartList> goodsList = new ArrayList<>();
        mCartCache.setCartLists(goodsList);
        //存储cache
        GlobalDatasYxt.setShoppingCart(mContext, mCartCache);

        cartNullFrameLayout.setVisibility(View.VISIBLE);
        txtViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTCourseListActivity.class);
                startActivity(intent);
            }
        });
        YXTShoppingCartActivity.refreshButtonStatus(false);
    }

    @Override
    public void setDiscountData(YXTDiscountDetail mDiscountDetail) {
        discountTextTextView.setText(mDiscountDetail.getDiscountText());
    }

    @Override
    public void startLoading() {
        mRefreshLayout.setRefreshing(true);
    }

    View.OnClickListener settlementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping while the dialog is open only closes it; otherwise the items are cleared
            // first so repeated taps do not stack duplicate payment rows.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            } else {
                alertDialog.clearData();
                String alipayTitle = "支付宝支付";
                String wxpayTitle = "微信支付";
                alertDialog.addItem(alipayTitle, new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        // Each payment item sends the adapter's current order ids and the rounded
                        // total as text, such as "15.26".
                        mPresenter.payGoods(ALIPAY, mShoppingCartAdapter.getOrderIds(), String.valueOf(sumPrice));
                    }
                });
                alertDialog.addItem(wxpayTitle, new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        mPresenter.payGoods(WXPAY, mShoppingCartAdapter.getOrderIds(), String.valueOf(sumPrice));
                    }
                });
                alertDialog.show();
            }
        }
    };

    View.OnClickListener settlementHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used while the selected count is zero, so settling without a selection only shows a
            // prompt.
            ToastManager.showToast(mContext, "请选择课程");
        }
    };

    /**
     * 进入编辑模式
     */
    public void goodsEdit(boolean state) {
        // Needs showResults to have built the adapter first. Entering edit mode stops refresh from
        // reloading and shows the delete tab; leaving it hides the tab and has the adapter
        // recompute the settlement.
        if (state) {
            isRefresh = false;
            deleteTabRelativeLayout.setVisibility(View.VISIBLE);
            mShoppingCartAdapter.checkDeleteChose();
        } else {
            isRefresh = true;
            deleteTabRelativeLayout.setVisibility(View.GONE);
            mShoppingCartAdapter.refreshSettlement();
        }

        // On every mode switch both select-all boxes are cleared and the totals are zeroed. From
        // the second call on, the listener from the previous call is still attached here, so
        // unchecking the delete box also runs allChose(false, "delete").
        chooseAllGoodsCheckBox.setChecked(false);
        deleteChooseAllCheckBox.setChecked(false);
        refreshSettlement(0, 0f, 0f, 0f);
        mShoppingCartAdapter.goodsEdit(state);
        //全选按钮
        deleteChooseAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSyncingDeleteCheckBox) {
                    return;
                }
                if (isChecked) {
                    mShoppingCartAdapter.allChose(true, "delete");
                } else {
                    mShoppingCartAdapter.allChose(false, "delete");
                }
            }
        });
        deleteGoodsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids = mShoppingCartAdapter.getDeleteIds();
                // An empty id string means no item is marked for deletion, so only a toast is
                // shown and no request is made.
                if (ids.equals("")) {
                    ToastManager.showToast(mContext, "请选择需删除的课程");
                } else {
                    //批量删除
                    mPresenter.requestDeleteGoods(ids, false);
                }
            }
        });
    }

    /**
     * 初始化结算标签
     */
    private void initSettlementTab() {
        // Starts the tab at zero items and zero prices, which also greys out the settlement button
        // and routes taps to the hint toast.
        refreshSettlement(0, 0f, 0f, 0f);//初始化
    }

}
