package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * The cart discount: its text and the rules by count of courses.
 */
public class YXTDiscountDetail {

	private String discountText;
	private List<YXTDiscount> discountList;

	public String getDiscountText() {
		return discountText;
	}

	public void setDiscountText(String discountText) {
		this.discountText = discountText;
	}

	public List<YXTDiscount> getDiscountList() {
		return discountList;
	}

	public void setDiscountList(List<YXTDiscount> discountList) {
		this.discountList = discountList;
	}
}
