package cn.com.ixvozo.library.alipay;

/**
 * The order handed to AlipayManager.payOrder: its number, name (the Alipay subject), price as a
 * two-decimal string and the item list (the Alipay body).
 */
public class OrderCommitted {
    private String orderID;
    private String orderName;
    private String finalPrice;
    private String nameList;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getNameList() {
        return nameList;
    }

    public void setNameList(String nameList) {
        this.nameList = nameList;
    }
}
