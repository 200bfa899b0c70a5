/*
 * Defines the two sides of the cart screen: the view shows results, totals, checkbox states and
 * loading, and receives delete outcomes, while the presenter loads the cart, deletes items, pays
 * and opens course details.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import cn.com.ixvozo.library.mvp.BasePresenter;
import cn.com.ixvozo.library.mvp.BaseView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscountDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTShoppingCartList;

import java.util.List;

/**
 * 购物车
 */
public interface YXTShoppingCartContract {
    interface View extends BaseView<Presenter> {
        void setDiscountData(YXTDiscountDetail discountDetail);

        void showResults(List<YXTShoppingCartList> cartLists);
        
        void showNullCart();

        /**
         * As the goods adapter calls it, totleMoney is the payable sum of discountable items,
         * preferentialMoney the amount saved and groupMoney the separate total of type-1 items.
         */
        void refreshSettlement(int numbers, float totleMoney, float preferentialMoney, float groupMoney);

        void refreshChooseCheckBox(boolean isChose);

        void refreshDeleteCheckBox(boolean isChose);

        void startLoading();

        void stopLoading();

        /**
         * Receives the row position and the item's id as a string.
         */
        void deleteSingleGoods(final int position, String departID);

        void deleteSingleGoodsStatus(boolean goodsStatus);

        void deleteGoodsStatus(boolean goodsStatus);
    }

    interface Presenter extends BasePresenter {

        void requestData();

        void requestDeleteGoods(String id, boolean courseStatus);

        void payGoods(String keepidStrings, String discountMoney, String discountMoney2);

		void gotoCourseDetail(int position);
    }
}
