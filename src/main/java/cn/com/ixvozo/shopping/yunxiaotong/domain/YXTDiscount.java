package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A discount rule: buying count courses costs discount times the sum.
 */
public class YXTDiscount {

	private int count;
	private float discount;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}
}
