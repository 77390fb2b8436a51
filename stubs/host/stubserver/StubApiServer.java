/*
* Stands in for the app's HTTP API server, for runs and tests on this machine; its stdout line
* "[SMS] <phone> 验证码 <code>" stands in for the SMS gateway. Follows the spec's API contract;
* every reply is computed from the request and the in-memory state below.
*/
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import org.dhatim.fastexcel.*;

import java.io.*;
import java.math.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubApiServer {
  public static class User { public int uid, isDl, cardStatus, parent; public String mobile, password, openid, vipName, callMoney, lineMoney, shopMoney, callFee, upCallFee, userFee, activeTime; }
  public static class Card { public int id, type, status, owner; public String cardNum, cardPwd, money, batch, createTime; }
  public static class Batch { public String batchNum, createTime; public int owner; public boolean ready; }
  public static class Recharge { public String phone, money, cardNum, createTime; public int byUid; }
  public static class Pkg { public int id; public String name, price; }
  static class No extends RuntimeException { No(String m) { super(m); } }

  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  static StubApiServer instance;
  final Random rnd = new Random();
  public final Map<Integer, User> users = new LinkedHashMap<>();
  public final List<Card> cards = new ArrayList<>();
  public final List<Batch> batches = new ArrayList<>();
  public final List<Recharge> recharges = new ArrayList<>();
  public final List<Pkg> packages = new ArrayList<>();
  public final List<String> orders = new ArrayList<>();
  public final Map<String, Integer> tokens = new HashMap<>();
  public final Map<String, String> smsCodes = new HashMap<>(), smsLog = new HashMap<>();
  public volatile boolean offline; // while set, every request fails with HTTP 503, as when the network is down

  { reset(); }

  // One server per JVM; a copy in a second class loader takes over the running server's handler.
  public static synchronized StubApiServer startOnce() {
    if (instance != null) return instance;
    instance = new StubApiServer();
    int port = URI.create(System.getProperty("api.host", "http://localhost:8089/")).getPort();
    HttpServer h = (HttpServer) System.getProperties().get("stubserver.http." + port);
    try {
      if (h == null) {
        (h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)).start();
        System.getProperties().put("stubserver.http." + port, h);
      } else h.removeContext("/");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    h.createContext("/", instance::handle);
    return instance;
  }

  public synchronized void reset() {
    offline = false;
    for (Collection<?> c : List.of(users.values(), cards, batches, recharges, packages, orders, tokens.keySet(), smsCodes.keySet(), smsLog.keySet())) c.clear();
    user(1001, "VIP会员", "100.00", "50.00", 0);
    user(1002, "商户", "0.00", "0.00", 1001);
    user(1003, "普通会员", "0.00", "0.00", 1002);
    batch("B20261201", 1001, 25, 1, "50.00", 0);
    batch("B20261202", 1001, 5, 2, "100.00", 2);
    batch("B20261203", 1001, 0, 1, "", 0);
    batch("B20261204", 1002, 3, 3, "30.00", 0);
    for (String v : new String[]{"10.00", "30.00", "50.00"}) {
      Pkg k = new Pkg();
      k.id = packages.size() + 1; k.price = v; k.name = v.substring(0, 2) + "元线路套餐";
      packages.add(k);
    }
  }

  public synchronized String lastSmsCode(String phone) { return smsLog.get(phone); }

  void user(int uid, String vip, String call, String line, int parent) {
    User u = new User();
    u.uid = uid; u.mobile = "1380000000" + (uid - 1000); u.password = "123456"; u.vipName = vip; u.isDl = parent == 0 ? 1 : 0; u.parent = parent;
    u.callMoney = call; u.lineMoney = line; u.shopMoney = "0.00"; u.callFee = "0.12"; u.upCallFee = "0.10";
    u.userFee = "0.15"; u.cardStatus = 1; u.activeTime = "2027-12-31";
    users.put(uid, u);
  }

  void batch(String num, int owner, int n, int type, String money, int frozen) {
    Batch b = new Batch();
    b.batchNum = num; b.owner = owner; b.ready = n > 0;
    b.createTime = num.substring(1, 5) + "-" + num.substring(5, 7) + "-" + num.substring(7, 9) + " 10:00:00";
    batches.add(b);
    for (int i = 0; i < n; i++) {
      Card c = new Card();
      c.id = cards.size() + 1; c.cardNum = String.valueOf(8800000001L + cards.size());
      do c.cardPwd = String.format("%06d%06d", rnd.nextInt(1000000), rnd.nextInt(1000000));
      while (card(k -> k.cardPwd.equals(c.cardPwd)) != null);
      c.type = type; c.status = i < frozen ? 3 : 1; c.money = money; c.batch = num; c.owner = owner; c.createTime = b.createTime;
      cards.add(c);
    }
  }

  synchronized void handle(HttpExchange x) throws IOException {
    if (offline) { send(x, 503, "text/plain", "Service Unavailable"); return; }
    String path = x.getRequestURI().getPath(), n = path.replaceAll("^/download/(.*)\\.xlsx$", "$1");
    Map<String, String> p = form(x.getRequestURI().getRawQuery(), new HashMap<>());
    if (path.startsWith("/api/")) {
      form(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
      String[] ca = path.substring(5).split("/");
      Object r;
      try { r = ca.length == 2 ? api(ca[0] + "/" + ca[1], p, x) : reply(404, "接口不存在", null); }
      catch (No e) { r = reply(400, e.getMessage(), null); }
      send(x, 200, "application/json; charset=utf-8", GSON.toJson(r));
    } else if (!n.equals(path) && batches.stream().anyMatch(b -> b.batchNum.equals(n) && b.ready)) {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      Workbook wb = new Workbook(bo, "StubApiServer", "1.0");
      Worksheet ws = wb.newWorksheet("Sheet1");
      int r = 0;
      for (String v : new String[]{"卡号", "卡密", "面值"}) ws.value(0, r++, v);
      r = 1;
      for (Card c : cards) if (c.batch.equals(n)) { ws.value(r, 0, c.cardNum); ws.value(r, 1, c.cardPwd); ws.value(r++, 2, c.money); }
      wb.finish();
      send(x, 200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", bo.toByteArray());
    } else if (path.equals("/web/article/detail") && "userprotocol".equals(p.get("type"))) {
      send(x, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h1>用户协议</h1><p>使用本应用即表示您同意本协议。</p></body></html>");
    } else send(x, 404, "text/plain", "Not Found");
  }

  Object api(String ep, Map<String, String> p, HttpExchange x) {
    if (!md5(ep.replace('/', ',') + ",yzj_card_2026_sign").equals(p.get("sign"))) return reply(403, "签名错误", null);
    String a = x.getRequestHeaders().getFirst("Authorization");
    Integer uid = a != null && a.startsWith("Bearer ") ? tokens.get(a.substring(7).trim()) : null;
    User me = uid == null ? null : users.get(uid), t;
    if (me == null && !ep.matches("sms/send|user/smslogin|user/wxbind")) return reply(401, "登录已失效，请重新登录", null);
    List<Object> l = new ArrayList<>();
    Card c;
    switch (ep) {
      case "sms/send":
        t = phone(p.get("phone"));
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put(t.mobile, code);
        smsLog.put(t.mobile, code);
        System.out.println("[SMS] " + t.mobile + " 验证码 " + code);
        return reply(200, "验证码已发送", null);
      case "user/smslogin":
        t = phone(p.get("username"));
        if (!p.getOrDefault("code", "").equals(smsCodes.getOrDefault(t.mobile, "-"))) throw new No("验证码错误");
        smsCodes.remove(t.mobile);
        return reply(200, "登录成功", login(t));
      case "user/wxbind":
        if (empty(p.get("openid"))) throw new No("微信授权失败，请重试");
        t = phone(p.get("username"));
        if (!t.password.equals(p.get("password"))) throw new No("密码错误");
        t.openid = p.get("openid");
        return reply(200, "绑定成功", login(t));
      case "user/info":
        return ok(map("uid", me.uid, "mobile", me.mobile, "vip_name", me.vipName, "is_dl", me.isDl, "user_call_money", me.callMoney,
            "call_active_time", me.activeTime));
      case "call/user":
        return ok(map("call_fee", me.callFee, "user_call_money", me.callMoney, "line_money", me.lineMoney, "shop_money", me.shopMoney,
            "up_call_fee", me.upCallFee, "user_fee", me.userFee, "card_status", me.cardStatus, "call_active_time", me.activeTime));
      case "call/userset":
        BigDecimal cf = num(p.get("call_fee"), "请输入线路费率");
        if (cf.compareTo(new BigDecimal(me.upCallFee)) < 0) throw new No("线路费率不能低于上级费率");
        BigDecimal uf = num(p.get("user_fee"), "请输入话费费率");
        String cs = p.get("card_status");
        if (!"0".equals(cs) && !"1".equals(cs)) throw new No("卡状态错误");
        me.callFee = fmt(cf); me.userFee = fmt(uf); me.cardStatus = Integer.parseInt(cs);
        return reply(200, "设置成功", null);
      case "call/recharge":
        t = phone(p.get("phone"));
        if ((c = card(k -> k.cardPwd.equals(p.get("pwd")))) == null) throw new No("卡密错误");
        return use(check(c), t, me);
      case "call/suite":
        for (Pkg k : packages) l.add(map("id", k.id, "name", k.name, "price", k.price));
        return ok(map("call_money", me.lineMoney, "account", me.mobile, "list", l));
      case "call/pay":
        Pkg k = packages.stream().filter(q -> String.valueOf(q.id).equals(p.get("id"))).findFirst().orElseThrow(() -> new No("套餐不存在"));
        orders.add("app_id=stub&out_trade_no=" + (100001 + orders.size()) + "&subject=" + k.name + "&total_amount=" + k.price);
        return reply(200, "下单成功", orders.get(orders.size() - 1));
      case "card/exportlist":
        for (Batch b : batches)
          if (b.owner == me.uid) l.add(0, map("batch_num", b.batchNum, "num", (int) cards.stream().filter(q -> q.batch.equals(b.batchNum)).count(), "create_time", b.createTime,
              "download_url", b.ready ? "http://" + x.getRequestHeaders().getFirst("Host") + "/download/" + b.batchNum + ".xlsx" : ""));
        return ok(page(l, p));
      case "card/rechangelist":
        for (Recharge r : recharges)
          if (r.byUid == me.uid) l.add(0, map("phone", r.phone, "money", r.money, "card_num", r.cardNum, "create_time", r.createTime));
        return ok(page(l, p));
      case "card/users":
        for (User u : users.values()) if (u.parent == me.uid) l.add(map("uid", u.uid, "mobile", u.mobile));
        return ok(l);
      case "card/list":
        for (Card q : filter(me, p)) l.add(map("id", q.id, "card_num", q.cardNum, "card_pwd", q.cardPwd, "type", q.type,
            "status", q.status, "money", q.money, "batch", q.batch, "create_time", q.createTime));
        return ok(page(l, p));
      case "card/do":
        if (me.isDl != 1) throw new No("无权限");
        String ac = p.getOrDefault("action", "");
        t = users.get(toInt(p.get("t_user_id")));
        if (ac.equals("1") && (t == null || t.parent != me.uid)) throw new No("请选择商户");
        if (!ac.matches("[123]")) throw new No("操作类型错误");
        int n = 0, from = ac.equals("2") ? 1 : 3;
        for (Card q : filter(me, p))
          if (ac.equals("1")) { q.owner = t.uid; n++; }
          else if (q.status == from) { q.status = 4 - from; n++; }
        if (n == 0) throw new No("没有符合条件的卡");
        return reply(200, "操作成功，共" + n + "张", null);
      case "card/diradd":
        if ((c = card(q -> q.owner == uid && String.valueOf(q.id).equals(p.get("id")))) == null) throw new No("卡不存在");
        return use(check(c), phone(p.get("phone")), me);
      default:
        return reply(404, "接口不存在", null);
    }
  }

  static Card check(Card c) { if (c.status != 1) throw new No(new String[]{"", "", "该卡已使用", "该卡已冻结", "该卡已过期"}[c.status]); return c; }

  Object use(Card c, User t, User by) {
    t.callMoney = fmt(new BigDecimal(t.callMoney).add(new BigDecimal(c.money)));
    c.status = 2;
    Recharge r = new Recharge();
    r.phone = t.mobile; r.money = c.money; r.cardNum = c.cardNum; r.byUid = by.uid;
    r.createTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    recharges.add(r);
    return reply(200, "充值成功", null);
  }

  Map<String, Object> login(User u) {
    String token = UUID.randomUUID().toString().replace("-", "");
    tokens.put(token, u.uid);
    return map("token", token, "uid", u.uid, "rs_status", u.isDl);
  }

  User phone(String mobile) {
    for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
    throw new No("该手机号未注册");
  }

  Card card(Predicate<Card> f) { return cards.stream().filter(f).findFirst().orElse(null); }

  List<Card> filter(User me, Map<String, String> p) {
    List<Card> r = new ArrayList<>();
    for (Card c : cards)
      if (c.owner == me.uid && is(p.get("type"), c.type) && is(p.get("status"), c.status) && is(p.get("card_num"), c.cardNum) && is(p.get("batch"), c.batch)) r.add(c);
    return r;
  }

  static boolean is(String want, Object v) { return empty(want) || want.trim().equals(String.valueOf(v)); }

  static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

  static List<Object> page(List<Object> l, Map<String, String> p) {
    int pg = Math.max(1, toInt(p.get("page"))), sz = toInt(p.get("pageSize"));
    long from = Math.min(l.size(), (long) (pg - 1) * (sz < 1 ? sz = 20 : sz));
    return l.subList((int) from, (int) Math.min(l.size(), from + sz));
  }

  static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; } }

  static BigDecimal num(String s, String msg) { try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { throw new No(msg); } }

  static String fmt(BigDecimal b) { return (b.scale() < 2 ? b.setScale(2) : b).toPlainString(); }

  static Map<String, Object> ok(Object data) { return reply(200, "获取成功", data); }

  static Map<String, Object> reply(int code, String msg, Object data) { return data == null ? map("code", code, "msg", msg) : map("code", code, "msg", msg, "data", data); }

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, String> form(String s, Map<String, String> m) {
    for (String kv : s == null ? new String[0] : s.split("&")) {
      String[] a = kv.split("=", 2);
      if (!kv.isEmpty()) m.put(URLDecoder.decode(a[0], UTF_8), a.length < 2 ? "" : URLDecoder.decode(a[1], UTF_8));
    }
    return m;
  }

  static String md5(String s) {
    try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))); }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  static void send(HttpExchange x, int status, String type, Object body) throws IOException {
    byte[] b = body instanceof String ? ((String) body).getBytes(UTF_8) : (byte[]) body;
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, b.length);
    x.getResponseBody().write(b);
    x.close();
  }
}
