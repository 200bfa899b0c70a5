/*
 * Stand-in for the school API's shop endpoints: the cart with its count discounts, course orders (from the course
 * detail or the cart) and their cancelling, the pay-way answers for Alipay and WeChat pay, course ratings, on-demand
 * records and the Gensee site they play on, and the fees parents pay for their children. Answers are computed from
 * the request and the SchoolStore (Carts, CartDiscounts, Orders, Rates, Records, PayItems, PayOrders, Payment, VodSite).
 * No payment is ever confirmed here: an order is created unpaid and stays so.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class ShopEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Order states in the Orders and PayOrders tables. */
    private static final int UNPAID = 0, PAID = 1, CANCELLED = 2;

    private final SchoolStore store;
    private int orderCount;

    ShopEndpoints(SchoolStore store) {
        this.store = store;
    }

    private String user(Object id) throws SchoolStore.Refusal {
        JSONObject user = store.row("Users", "Userid", id);
        if (user == null) {
            throw new SchoolStore.Refusal("请先登录");
        }
        return user.getString("Userid");
    }

    private JSONObject course(Object id) throws SchoolStore.Refusal {
        JSONObject course = store.row("Courses", "Id", id);
        if (course == null) {
            throw new SchoolStore.Refusal("课程不存在");
        }
        return course;
    }

    private boolean onSale(JSONObject course) {
        JSONObject term = store.row("CourseTerms", "CourseId", course.get("Id"));
        return term != null && term.getBooleanValue("Open");
    }

    private static JSONObject courseInfo(JSONObject course) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[] {"Id", "Name", "ImageUrl", "Teacher", "StartDate", "Price", "NewPrice", "Type"}) {
            info.put(key, course.get(key));
        }
        return info;
    }

    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        for (String id : (text == null ? "" : text).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static BigDecimal money(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
    }

    private static List<Object> page(List<?> rows, JSONObject arg) {
        int size = Math.max(arg.getIntValue("PageSize"), 1);
        int from = (Math.max(arg.getIntValue("PageIndex"), 1) - 1) * size;
        return new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /**
     * wx/GetCartListV2.aspx: the courses in user UserId's cart, Status 1 while the course is on sale and 0 when it
     * is off sale. Type 1 would mark a group course; the store sells none, so every course counts for the discount.
     */
    Object cart(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg.get("UserId"));
            JSONArray answer = new JSONArray();
            for (Object o : store.table("Carts")) {
                JSONObject entry = (JSONObject) o;
                JSONObject course = store.row("Courses", "Id", entry.get("CourseId"));
                if (SchoolStore.same(userId, entry.get("UserId")) && course != null) {
                    JSONObject item = new JSONObject(true);
                    for (String key : new String[] {"Id", "Name", "ImageUrl", "Teacher", "Price", "NewPrice"}) {
                        item.put(key, course.get(key));
                    }
                    item.put("Status", onSale(course) ? 1 : 0);
                    item.put("Type", 0);
                    answer.add(item);
                }
            }
            return answer;
        }
    }

    /** wx/GetDiscountList.aspx: the count discounts (CartDiscounts, fewest courses first) and a line telling them. */
    Object discounts(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            user(arg.get("UserId"));
            StringBuilder text = new StringBuilder();
            for (Object o : store.table("CartDiscounts")) {
                JSONObject tier = (JSONObject) o;
                text.append(text.length() == 0 ? "" : "，").append("满").append(tier.getIntValue("Count")).append("门课程享")
                        .append(BigDecimal.valueOf(tier.getDoubleValue("Discount") * 10).setScale(1, RoundingMode.HALF_UP)
                                .stripTrailingZeros().toPlainString()).append("折");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("DiscountText", text.toString());
            answer.put("DiscountList", store.table("CartDiscounts"));
            return answer;
        }
    }

    /** wx/DeleteCart.aspx: takes the courses Ids (comma-separated) out of user UserId's cart. */
    Object deleteCart(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg.get("UserId"));
            List<String> ids = ids(arg.getString("Ids"));
            boolean removed = store.table("Carts").removeIf(o -> SchoolStore.same(userId, ((JSONObject) o).get("UserId"))
                    && ids.contains(((JSONObject) o).getString("CourseId")));
            if (!removed) {
                throw new SchoolStore.Refusal("购物车中没有该课程");
            }
            return "删除成功";
        }
    }

    /**
     * wx/AddCartOrder.aspx: an unpaid order for the courses CourseId (comma-separated) of user UserId's cart, which
     * leave the cart. The amount is worked out here as the cart shows it: the sum of the courses times the discount of
     * the highest tier their count reaches.
     */
    Object cartOrder(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return alipay(cartOrderRow(arg));
        }
    }

    /** wx/AddCartOrder_Wechat.aspx: as AddCartOrder, or, given OrderNo, that unpaid order again; answers WeChat pay. */
    Object cartOrderWechat(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String orderNo = arg.getString("OrderNo");
            return wechat(orderNo == null || orderNo.isEmpty() ? cartOrderRow(arg) : unpaidOrder(arg));
        }
    }

    private JSONObject cartOrderRow(JSONObject arg) throws SchoolStore.Refusal {
        String userId = user(arg.get("UserId"));
        List<String> ids = ids(arg.getString("CourseId"));
        if (ids.isEmpty()) {
            throw new SchoolStore.Refusal("请选择课程");
        }
        double sum = 0;
        for (String id : ids) {
            JSONObject course = course(id);
            if (!store.table("Carts").stream().anyMatch(o -> SchoolStore.same(userId, ((JSONObject) o).get("UserId"))
                    && SchoolStore.same(id, ((JSONObject) o).get("CourseId")))) {
                throw new SchoolStore.Refusal("购物车中没有该课程");
            }
            if (!onSale(course)) {
                throw new SchoolStore.Refusal(course.getString("Name") + "已下架");
            }
            sum += course.getDoubleValue("NewPrice");
        }
        double rate = 1;
        for (Object o : store.table("CartDiscounts")) {
            if (ids.size() >= ((JSONObject) o).getIntValue("Count")) {
                rate = ((JSONObject) o).getDoubleValue("Discount");
            }
        }
        store.table("Carts").removeIf(o -> SchoolStore.same(userId, ((JSONObject) o).get("UserId"))
                && ids.contains(((JSONObject) o).getString("CourseId")));
        return newOrder(userId, ids, sum * rate);
    }

    /** wx/AddCourseOrderV2.aspx: an unpaid order for course CourseId, at its price, for user UserId. */
    Object courseOrder(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return alipay(courseOrderRow(arg));
        }
    }

    /** wx/AddCourseOrder_Wechat.aspx: as AddCourseOrderV2, answering WeChat pay. */
    Object courseOrderWechat(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return wechat(courseOrderRow(arg));
        }
    }

    private JSONObject courseOrderRow(JSONObject arg) throws SchoolStore.Refusal {
        String userId = user(arg.get("UserId"));
        JSONObject course = course(arg.get("CourseId"));
        if (!onSale(course)) {
            throw new SchoolStore.Refusal("该课程未开课");
        }
        return newOrder(userId, Arrays.asList(course.getString("Id")), course.getDoubleValue("NewPrice"));
    }

    private JSONObject newOrder(String userId, List<String> courseIds, double amount) {
        JSONArray courses = new JSONArray();
        for (String id : courseIds) {
            courses.add(Integer.valueOf(id));
        }
        JSONObject order = new JSONObject(true);
        order.put("OrderNo", LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", ++orderCount % 10000));
        order.put("UserId", userId);
        order.put("CourseIds", courses);
        order.put("Amount", money(amount));
        order.put("Status", UNPAID);
        order.put("CreateTime", LocalDateTime.now().format(TIME));
        store.table("Orders").add(order);
        return order;
    }

    /** The pay-way fields an Alipay order is paid with: order number, amount and the school's Alipay account. */
    private JSONObject alipay(JSONObject order) {
        JSONObject payment = store.table("Payment").getJSONObject(0);
        JSONObject answer = new JSONObject(true);
        answer.put("OrderNo", order.getString("OrderNo"));
        answer.put("Amount", order.get("Amount"));
        answer.put("AliPayNotifyurl", "http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080)
                + "/Pay/Alipay/notify_url.aspx");
        answer.put("AlipayPartner", payment.getString("AlipayPartner"));
        answer.put("AlipayAccount", payment.getString("AlipayAccount"));
        answer.put("AlipayPrivateKey", "");
        answer.put("AlipayPublicKey", "");
        return answer;
    }

    /**
     * The fields WeChat's app pay request takes for this order: app id, merchant id, a prepay id kept on the order,
     * nonce, time stamp and the MD5 signature of them with the merchant key, as WeChat pay signs.
     */
    private JSONObject wechat(JSONObject order) {
        JSONObject payment = store.table("Payment").getJSONObject(0);
        if (order.getString("PrepayId") == null) {
            order.put("PrepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signed = "appid=" + payment.getString("WechatAppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + payment.getString("WechatMchId") + "&prepayid=" + order.getString("PrepayId") + "&timestamp=" + timestamp
                + "&key=" + payment.getString("WechatKey");
        JSONObject answer = new JSONObject(true);
        answer.put("AppId", payment.getString("WechatAppId"));
        answer.put("Mch_Id", payment.getString("WechatMchId"));
        answer.put("Prepay_id", order.getString("PrepayId"));
        answer.put("Nonce_str", nonce);
        answer.put("Timestamp", timestamp);
        answer.put("Sign", md5(signed).toUpperCase());
        return answer;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject unpaidOrder(JSONObject arg) throws SchoolStore.Refusal {
        String userId = user(arg.get("UserId"));
        JSONObject order = store.row("Orders", "OrderNo", arg.getString("OrderNo"));
        if (order == null || !SchoolStore.same(userId, order.get("UserId")) || order.getIntValue("Status") == CANCELLED) {
            throw new SchoolStore.Refusal("订单不存在");
        }
        if (order.getIntValue("Status") == PAID) {
            throw new SchoolStore.Refusal("订单已支付");
        }
        return order;
    }

    /**
     * wx/GetMyOrderV3.aspx: user UserId's orders in state Status (0 unpaid, 1 paid), newest first, with their courses
     * and the pay-way fields; page PageIndex (from 1) of PageSize. An empty page is refused: the app shows its
     * no-orders view then.
     */
    Object orders(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg.get("UserId"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (Object o : store.table("Orders")) {
                JSONObject order = (JSONObject) o;
                if (SchoolStore.same(userId, order.get("UserId")) && order.getIntValue("Status") == arg.getIntValue("Status")) {
                    JSONObject item = alipay(order);
                    item.put("CreateTime", order.getString("CreateTime"));
                    JSONArray courses = new JSONArray();
                    for (Object id : order.getJSONArray("CourseIds")) {
                        courses.add(courseInfo(course(id)));
                    }
                    item.put("OrderList", courses);
                    found.add(0, item);
                }
            }
            List<Object> answer = page(found, arg);
            if (answer.isEmpty()) {
                throw new SchoolStore.Refusal("暂无订单");
            }
            return answer;
        }
    }

    /** wx/CancelOrder.aspx: cancels user UserId's unpaid order OrderNo. */
    Object cancelOrder(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            unpaidOrder(arg).put("Status", CANCELLED);
            return "订单已取消";
        }
    }

    /** wx/AddRate.aspx: user UserId's rating Rate (1 to 5) of course CourseId with the URL-encoded Content. */
    Object rate(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg.get("UserId"));
            JSONObject course = course(arg.get("CourseId"));
            int rate = arg.getIntValue("Rate");
            if (rate < 1 || rate > 5) {
                throw new SchoolStore.Refusal("请为课程评分");
            }
            String content;
            try {
                content = URLDecoder.decode(arg.getString("Content"), "UTF-8");
            } catch (UnsupportedEncodingException | RuntimeException e) {
                throw new SchoolStore.Refusal("评价内容有误");
            }
            if (content.trim().isEmpty()) {
                throw new SchoolStore.Refusal("请添加评价");
            }
            JSONObject row = new JSONObject(true);
            row.put("CourseId", course.getIntValue("Id"));
            row.put("UserId", userId);
            row.put("Rate", rate);
            row.put("Content", content);
            row.put("Anonymous", arg.getIntValue("Anonymous"));
            row.put("AddTime", LocalDateTime.now().format(TIME));
            store.table("Rates").add(row);
            return "评价成功";
        }
    }

    /**
     * wx/GetMyRecordV2.aspx: the on-demand records of the courses user UserId has taken (free sign-ups and paid
     * orders), each with its lessons (subject, replay number, token); page PageIndex (from 1) of PageSize. An empty
     * page is refused.
     */
    Object records(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg.get("UserId"));
            Set<String> taken = new LinkedHashSet<String>();
            for (Object o : store.table("MyCourses")) {
                if (SchoolStore.same(userId, ((JSONObject) o).get("UserId"))) {
                    taken.add(((JSONObject) o).getString("CourseId"));
                }
            }
            for (Object o : store.table("Orders")) {
                JSONObject order = (JSONObject) o;
                if (SchoolStore.same(userId, order.get("UserId")) && order.getIntValue("Status") == PAID) {
                    for (Object id : order.getJSONArray("CourseIds")) {
                        taken.add(String.valueOf(id));
                    }
                }
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (Object o : store.table("Records")) {
                JSONObject record = (JSONObject) o;
                if (taken.contains(record.getString("CourseId"))) {
                    JSONObject course = course(record.get("CourseId"));
                    JSONObject item = new JSONObject(true);
                    item.put("Name", course.getString("Name"));
                    item.put("ImageUrl", course.getString("ImageUrl"));
                    item.put("RecordLimitTime", record.getString("LimitTime"));
                    item.put("Count", record.getJSONArray("Lessons").size());
                    item.put("RecordList", record.getJSONArray("Lessons"));
                    found.add(item);
                }
            }
            List<Object> answer = page(found, arg);
            if (answer.isEmpty()) {
                throw new SchoolStore.Refusal("暂无点播记录");
            }
            return answer;
        }
    }

    /** wx/GetDomin.aspx: the domain of the Gensee site the records play on. */
    Object domain(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            user(arg.get("UserId"));
            return store.table("VodSite").getJSONObject(0).getString("Domain");
        }
    }

    /** The children of parent ParentId. */
    private List<JSONObject> children(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject parent = store.row("Users", "Userid", user(arg.get("ParentId")));
        List<JSONObject> children = new ArrayList<JSONObject>();
        for (Object id : parent.getJSONArray("Children") == null ? new JSONArray() : parent.getJSONArray("Children")) {
            JSONObject child = store.row("Users", "Userid", id);
            if (child != null) {
                children.add(child);
            }
        }
        return children;
    }

    private boolean paid(Object itemId, Object studentId) {
        for (Object o : store.table("PayOrders")) {
            JSONObject order = (JSONObject) o;
            if (SchoolStore.same(itemId, order.get("ItemId")) && SchoolStore.same(studentId, order.get("StudentId"))
                    && order.getIntValue("Status") == PAID) {
                return true;
            }
        }
        return false;
    }

    private String logo(JSONObject child) {
        JSONObject school = store.row("Schools", "Schoolid", child.get("Schoolid"));
        return school == null ? "" : school.getString("Logo");
    }

    /**
     * GetPayitemsByParentIdV2.aspx: the fees of parent ParentId's children not paid yet: each pay item of a child's
     * class, with the child, the amount (two decimals), the deadline and whether WeChat pay is open for it.
     */
    Object payItems(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONArray answer = new JSONArray();
            for (JSONObject child : children(arg)) {
                for (Object o : store.table("PayItems")) {
                    JSONObject item = (JSONObject) o;
                    if (SchoolStore.same(item.get("Classid"), child.get("Classid")) && !paid(item.get("Id"), child.get("Userid"))) {
                        JSONObject fee = new JSONObject(true);
                        fee.put("Id", item.getString("Id"));
                        fee.put("Title", item.getString("Title"));
                        fee.put("Logo", logo(child));
                        fee.put("StudentId", child.getString("Userid"));
                        fee.put("StudentName", child.getString("Name"));
                        fee.put("Amount", money(item.getDoubleValue("Amount")).toPlainString());
                        fee.put("EndTime", item.getString("EndTime"));
                        fee.put("EnableWxPay", item.getIntValue("EnableWxPay"));
                        answer.add(fee);
                    }
                }
            }
            return answer;
        }
    }

    /**
     * CreateOrder.aspx: an unpaid fee order of parent ParentId for Count of pay item ItemId of the child StudentId,
     * at the item's amount; answers its Id, OrderNo and Amount.
     */
    Object feeOrder(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject order = feeOrderRow(arg);
            JSONObject answer = new JSONObject(true);
            for (String key : new String[] {"Id", "OrderNo", "Amount"}) {
                answer.put(key, order.get(key));
            }
            return answer;
        }
    }

    /** CreateOrder_Wechat.aspx: as CreateOrder, answering WeChat pay, when the pay item takes it. */
    Object feeOrderWechat(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject item = store.row("PayItems", "Id", arg.get("ItemId"));
            if (item != null && item.getIntValue("EnableWxPay") != 1) {
                throw new SchoolStore.Refusal("该项目不支持微信支付");
            }
            return wechat(feeOrderRow(arg));
        }
    }

    private JSONObject feeOrderRow(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject child = null;
        for (JSONObject c : children(arg)) {
            if (SchoolStore.same(c.get("Userid"), arg.get("StudentId"))) {
                child = c;
            }
        }
        JSONObject item = store.row("PayItems", "Id", arg.get("ItemId"));
        if (child == null || item == null || !SchoolStore.same(item.get("Classid"), child.get("Classid"))) {
            throw new SchoolStore.Refusal("缴费项目不存在");
        }
        if (paid(item.get("Id"), child.get("Userid"))) {
            throw new SchoolStore.Refusal("该项目已缴费");
        }
        int count = Math.max(arg.getIntValue("Count"), 1);
        JSONObject order = new JSONObject(true);
        order.put("Id", store.table("PayOrders").size() + 1);
        order.put("OrderNo", LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", ++orderCount % 10000));
        order.put("ParentId", user(arg.get("ParentId")));
        order.put("StudentId", child.getString("Userid"));
        order.put("ItemId", item.getString("Id"));
        order.put("Count", count);
        order.put("Amount", money(item.getDoubleValue("Amount") * count));
        order.put("Status", UNPAID);
        order.put("CreateTime", LocalDateTime.now().format(TIME));
        store.table("PayOrders").add(order);
        return order;
    }

    /** GetPayHistory.aspx: the paid fee orders of parent ParentId, newest first, with item, child, school logo and pay way. */
    Object payHistory(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String parentId = user(arg.get("ParentId"));
            JSONArray answer = new JSONArray();
            for (Object o : store.table("PayOrders")) {
                JSONObject order = (JSONObject) o;
                JSONObject item = store.row("PayItems", "Id", order.get("ItemId"));
                JSONObject child = store.row("Users", "Userid", order.get("StudentId"));
                if (SchoolStore.same(parentId, order.get("ParentId")) && order.getIntValue("Status") == PAID
                        && item != null && child != null) {
                    JSONObject record = new JSONObject(true);
                    record.put("Title", item.getString("Title"));
                    record.put("Name", child.getString("Name"));
                    record.put("Logo", logo(child));
                    record.put("Amount", order.get("Amount"));
                    record.put("OrderNo", order.getString("OrderNo"));
                    record.put("PayTime", order.getString("PayTime"));
                    record.put("PayWay", order.getIntValue("PayWay"));
                    answer.add(0, record);
                }
            }
            return answer;
        }
    }
}
