/*
 * Stand-in for the school API server that ConstantYXT's API_HOST names. Listens on 127.0.0.1,
 * port from the system property yxt.api.port (default 18080), data seeded from the file named by
 * yxt.api.data (default stubs/school-data.json). Requests post the form field "arg" holding JSON;
 * answers are {"Status":1,"Content":...} or {"Status":0,"Message":...}. A multipart/form-data request
 * gives its files to the endpoint as byte[] values of "arg" under their field names. GET under /Resource/Upload/
 * serves an uploaded head logo, or a small generated PNG for each image file name the data refers to; GET under /upload/
 * serves a file posted to UploadFile or UploadImages, or such a PNG for a picture's name, or
 * a silent AMR clip for a voice clip's name; GET html/article.aspx?id= serves an article,
 * html/studentDocument.aspx?id= a student document and html/schoolIntroduce.aspx?id= a school's introduction as a web page. The gate devices' stand-in (GateDevice) runs
 * beside it on the same port number (UDP).
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SchoolApiServer {

    interface Endpoint {
        Object answer(JSONObject arg) throws SchoolStore.Refusal;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final SchoolStore store;
    private final HomeEndpoints home;
    private final MeEndpoints me;
    private final UploadEndpoints uploads = new UploadEndpoints();
    private final GateDevice gate;
    private final MeScreensEndpoints meScreens;
    private final SchoolEndpoints school;
    /** Path under /API/, lower case, to its endpoint. */
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private HttpServer server;
    private ExecutorService executor;

    public SchoolApiServer() throws IOException {
        store = new SchoolStore(System.getProperty("yxt.api.data", "stubs/school-data.json"));
        endpoints.put("oss/getststoken.aspx", store::stsToken);
        endpoints.put("apploginv5.aspx", store::login);
        endpoints.put("getstationlist.aspx", store::stations);
        endpoints.put("getcodebycategoryid.aspx", store::codes);
        endpoints.put("getarticlelistv2.aspx", store::articles);
        home = new HomeEndpoints(store);
        endpoints.put("getarticlebyidv2.aspx", home::article);
        endpoints.put("wx/getindexv2.aspx", home::index);
        endpoints.put("wx/getcourselistv2.aspx", home::courses);
        endpoints.put("wx/getcoursedetail.aspx", home::courseDetail);
        endpoints.put("wx/addcart.aspx", home::addCart);
        endpoints.put("wx/addfreecourse.aspx", home::addFreeCourse);
        school = new SchoolEndpoints(store);
        endpoints.put("getschschoolinfolistv2.aspx", school::schools);
        endpoints.put("getschoocontent.aspx", school::content);
        endpoints.put("getschoolintroduce.aspx", school::introduction);
        endpoints.put("getprincipalmailboxbyuserid.aspx", school::letters);
        endpoints.put("addprincipalmailbox.aspx", school::sendLetter);
        endpoints.put("getmailboxdetail.aspx", school::letter);
        endpoints.put("addmailboxreply.aspx", school::reply);
        AccountEndpoints account = new AccountEndpoints(store);
        endpoints.put("appregisterv2.aspx", account::register);
        endpoints.put("bind.aspx", account::bind);
        endpoints.put("resetpassword.aspx", account::resetPassword);
        endpoints.put("changepassword.aspx", account::changePassword);
        endpoints.put("updatedisplayname.aspx", account::updateDisplayName);
        me = new MeEndpoints(store);
        endpoints.put("getuserinfov2.aspx", me::userInfo);
        endpoints.put("getchildrenbyparentidv3.aspx", me::children);
        endpoints.put("access/getdevicelist.aspx", me::deviceList);
        endpoints.put("updateheadlogo.aspx", me::updateHeadLogo);
        endpoints.put("wx/getmycoursev2.aspx", me::myCourses);
        endpoints.put("uploadfile.aspx", uploads::uploadFile);
        endpoints.put("uploadimages.aspx", uploads::uploadImages);
        NoticeEndpoints notices = new NoticeEndpoints(store);
        endpoints.put("getchildrenbyuserid.aspx", me::children);
        endpoints.put("sendnoticebyclassv3.aspx", notices::sendNotice);
        endpoints.put("sendnoticebyclassv2.aspx", notices::sendNoticeV2);
        endpoints.put("changenoticestatus.aspx", notices::changeStatus);
        endpoints.put("getnoticehistorybystudentidv2.aspx", notices::receivedByStudent);
        endpoints.put("getnoticehistorybyteacheridv2.aspx", notices::receivedByTeacher);
        endpoints.put("getnoticedetailbyid.aspx", notices::received);
        endpoints.put("getnoticehistoryv3.aspx", notices::sent);
        endpoints.put("getnoticebyid.aspx", notices::readers);
        endpoints.put("addvote.aspx", notices::addVote);
        endpoints.put("getvotebyid.aspx", notices::vote);
        endpoints.put("vote.aspx", notices::castVote);
        endpoints.put("getvotebyteacherid.aspx", notices::published);
        ContactEndpoints contacts = new ContactEndpoints(store);
        endpoints.put("getcontactorbyuseridv2.aspx", contacts::contacts);
        endpoints.put("getparentbystudentid.aspx", contacts::parents);
        endpoints.put("getuserrelation.aspx", contacts::relation);
        ShopEndpoints shop = new ShopEndpoints(store);
        endpoints.put("wx/getcartlistv2.aspx", shop::cart);
        endpoints.put("wx/getdiscountlist.aspx", shop::discounts);
        endpoints.put("wx/deletecart.aspx", shop::deleteCart);
        endpoints.put("wx/addcartorder.aspx", shop::cartOrder);
        endpoints.put("wx/addcartorder_wechat.aspx", shop::cartOrderWechat);
        endpoints.put("wx/addcourseorderv2.aspx", shop::courseOrder);
        endpoints.put("wx/addcourseorder_wechat.aspx", shop::courseOrderWechat);
        endpoints.put("wx/getmyorderv3.aspx", shop::orders);
        endpoints.put("wx/cancelorder.aspx", shop::cancelOrder);
        endpoints.put("wx/addrate.aspx", shop::rate);
        endpoints.put("wx/getmyrecordv2.aspx", shop::records);
        endpoints.put("wx/getdomin.aspx", shop::domain);
        endpoints.put("getpayitemsbyparentidv2.aspx", shop::payItems);
        endpoints.put("createorder.aspx", shop::feeOrder);
        endpoints.put("createorder_wechat.aspx", shop::feeOrderWechat);
        endpoints.put("getpayhistory.aspx", shop::payHistory);
        gate = new GateDevice(store);
        meScreens = new MeScreensEndpoints(store, gate);
        endpoints.put("getstudentpic.aspx", meScreens::studentPic);
        endpoints.put("getstudentdocumentlistbyuserid.aspx", meScreens::documents);
        endpoints.put("getstudentdocumentbyid.aspx", meScreens::document);
        endpoints.put("access/getuseraccess.aspx", meScreens::userAccess);
        endpoints.put("wx/getperformancecourse.aspx", meScreens::performanceCourses);
        endpoints.put("wx/getperformance.aspx", meScreens::performance);
        endpoints.put("access/getattendenceconfig.aspx", meScreens::attendenceConfig);
        endpoints.put("access/setattendencedata.aspx", meScreens::setAttendenceData);
        endpoints.put("access/getmonthstatistics.aspx", meScreens::monthStatistics);
        endpoints.put("access/getattendencehistory.aspx", meScreens::attendenceHistory);
        ActivityEndpoints activities = new ActivityEndpoints(store);
        endpoints.put("getclasslist.aspx", activities::classList);
        endpoints.put("getactivitylist.aspx", activities::activityList);
        endpoints.put("getactivitydetailbyidv2.aspx", activities::activityDetail);
        endpoints.put("addactivity.aspx", activities::addActivity);
        endpoints.put("getactivityreplylistbyid.aspx", activities::replyList);
        endpoints.put("addactivityreply.aspx", activities::addReply);
        endpoints.put("addactivityreplyfavor.aspx", activities::replyFavor);
        endpoints.put("addactivityreplycomment.aspx", activities::replyComment);
        endpoints.put("getfriendcirclelist.aspx", activities::circle);
        endpoints.put("addfriendcircle.aspx", activities::addPost);
        endpoints.put("addfriendcirclefavor.aspx", activities::postFavor);
        endpoints.put("addfriendcirclecomment.aspx", activities::postComment);
        endpoints.put("deletefriendcircle.aspx", activities::deletePost);
        endpoints.put("getdetailbytypeandidv2.aspx", activities::detail);
        ChatEndpoints chat = new ChatEndpoints(store);
        endpoints.put("getroommember.aspx", chat::roomMembers);
        endpoints.put("getdonotdisturb.aspx", chat::doNotDisturb);
        endpoints.put("setdonotdisturb.aspx", chat::setDoNotDisturb);
        endpoints.put("getmucmsghistory.aspx", chat::history);
    }

    public void start() throws IOException {
        int port = Integer.getInteger("yxt.api.port", 18080);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        gate.start();
    }

    public void stop() {
        server.stop(0);
        gate.stop();
        executor.shutdownNow();
    }

    /** The page's id, from the query. */
    private static String id(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        return query.get("id");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/API/")) {
                api(exchange, path.substring("/API/".length()).toLowerCase());
            } else if (path.equalsIgnoreCase("/html/article.aspx")) {
                page(exchange, home.articlePage(id(exchange)));
            } else if (path.equalsIgnoreCase("/html/studentDocument.aspx")) {
                page(exchange, meScreens.documentPage(id(exchange)));
            } else if (path.equalsIgnoreCase("/html/schoolIntroduce.aspx")) {
                page(exchange, school.introductionPage(id(exchange)));
            } else if (path.startsWith("/Resource/Upload/HeadLogo/") && me.headLogo(path.substring(26)) != null) {
                send(exchange, 200, "image/jpeg", me.headLogo(path.substring(26)));
            } else if (path.toLowerCase().startsWith("/upload/")
                    && uploads.file(path.substring(path.lastIndexOf('/') + 1)) != null) {
                send(exchange, 200, "application/octet-stream", uploads.file(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.toLowerCase().matches("/upload/.*\\.amr") && store.names(path.substring(path.lastIndexOf('/') + 1))) {
                send(exchange, 200, "audio/amr", silence());
            } else if (path.startsWith("/Resource/Upload/") || path.toLowerCase().matches("/upload/.*\\.(png|jpe?g)")) {
                image(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String name) throws IOException {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        byte[] request = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), form, files);
        } else {
            parseForm(new String(request, StandardCharsets.UTF_8), form);
        }
        String argText = form.get("arg");
        JSONObject arg = argText == null || argText.isEmpty() ? new JSONObject() : JSON.parseObject(argText);
        arg.putAll(files);

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        try {
            Object content = endpoint.answer(arg);
            result.put("Status", 1);
            result.put("Content", content);
        } catch (SchoolStore.Refusal refusal) {
            result.put("Status", 0);
            result.put("Message", refusal.getMessage());
        }
        byte[] body = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** An HTML page, or 404 when there is none. */
    private static void page(HttpExchange exchange, String html) throws IOException {
        if (html == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** The parts of a multipart/form-data body: those with a file name go to files, the others to form. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headEnd).contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain PNG, its colour taken from the file name, for a name the data refers to. */
    private void image(HttpExchange exchange, String fileName) throws IOException {
        if (!store.names(fileName)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(fileName.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** One second of silence in AMR-NB (12.2 kbit/s frames, all bits zero), for a voice clip the data refers to. */
    private static byte[] silence() {
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, 6);
        for (int frame = 0; frame < 50; frame++) {
            amr.write(0x3C);
            amr.write(new byte[31], 0, 31);
        }
        return amr.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new SchoolApiServer().start();
        System.out.println("School API stand-in on http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080) + "/API/");
    }
}
