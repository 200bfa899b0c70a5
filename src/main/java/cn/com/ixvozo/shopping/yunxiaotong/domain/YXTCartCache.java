package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * The shopping cart as last loaded: its goods and the discount rules. Kept by GlobalDatasYxt.
 */
public class YXTCartCache {

	private List<YXTShoppingCartList> cartLists;
	private YXTDiscountDetail discountDetail;

	public List<YXTShoppingCartList> getCartLists() {
		return cartLists;
	}

	public void setCartLists(List<YXTShoppingCartList> cartLists) {
		this.cartLists = cartLists;
	}

	public YXTDiscountDetail getDiscountDetail() {
		return discountDetail;
	}

	public void setDiscountDetail(YXTDiscountDetail discountDetail) {
		this.discountDetail = discountDetail;
	}
}
