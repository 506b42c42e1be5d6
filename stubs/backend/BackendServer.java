/*
 * Stand-in for the backend server the app talks to (Param.Url.ROOT, the play-history hosts of
 * EduPlayerActivity, the poster/QR image hosts it hands out), which can't be had. Not that server:
 * a small com.sun.net.httpserver server on 127.0.0.1, reached through the JVM's
 * http.proxyHost/http.proxyPort, so requests come in absolute form and are answered by the last
 * segment of their path, whatever the host. Content comes only from the plain JSON data file
 * DATA_FILE; users by MAC, orders, collections, likes and play histories are kept in memory.
 * Billing answers unpaid: an order is paid only when a test calls markPaid.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
	/** 数据文件，相对于工作目录（项目根目录） */
	public static final String DATA_FILE = "stubs/backend/data.json";

	private final JSONObject data;
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	private HttpServer server;
	private ExecutorService executor;

	// 服务端保存的状态
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();// mac -> user
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> histories = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> hits = new HashMap<String, Integer>();// pid -> 点赞次数
	private final Set<String> collections = new HashSet<String>();// huanId + "|" + pid
	private final List<String> requestLog = new ArrayList<String>();
	private int orderSeq = 0;

	private BackendServer() {
		try {
			String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
			data = JSON.parseObject(text, Feature.OrderedField);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Object o : data.getJSONArray("products")) {
			JSONObject p = (JSONObject) o;
			products.put(p.getString("pid"), p);
		}
	}

	public static BackendServer start() {
		return start(0);
	}

	public static BackendServer start(int port) {
		BackendServer b = new BackendServer();
		try {
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		b.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.executor);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 让本JVM的http请求都经过这个服务 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.clearProperty("http.nonProxyHosts");
	}

	/** 测试用：把订单标为已支付，没有这个订单时返回false */
	public synchronized boolean markPaid(String orderNum) {
		Map<String, String> o = order(orderNum);
		if (o == null) {
			return false;
		}
		o.put("paid", "true");
		return true;
	}

	public synchronized List<Map<String, String>> getOrders() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : orders) {
			list.add(new LinkedHashMap<String, String>(o));
		}
		return list;
	}

	public synchronized List<Map<String, String>> getPlayHistories() {
		return new ArrayList<Map<String, String>>(histories);
	}

	/** 这次运行里收到的点赞次数 */
	public synchronized int getHits(String pid) {
		Integer n = hits.get(pid);
		return n == null ? 0 : n;
	}

	public synchronized Set<String> getCollections(String huanId) {
		Set<String> set = new HashSet<String>();
		for (String c : collections) {
			if (c.startsWith(huanId + "|")) {
				set.add(c.substring(huanId.length() + 1));
			}
		}
		return set;
	}

	public synchronized String getHuanId(String mac) {
		Map<String, String> u = users.get(mac);
		return u == null ? null : u.get("huanid");
	}

	/** 收到的请求路径，按顺序 */
	public synchronized List<String> getRequestLog() {
		return new ArrayList<String>(requestLog);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
			Map<String, String> p = new LinkedHashMap<String, String>();
			parseForm(uri.getRawQuery(), "UTF-8", p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, p);
			synchronized (this) {
				requestLog.add(path);
			}
			if ("download.ws".equals(name)) {
				download(ex, p.get("fileName"));
			} else if (name.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)") || data.getJSONArray("imageHosts").contains(host)) {
				send(ex, 200, "image/png", png(path));
			} else {
				String body;
				synchronized (this) {
					body = answer(name, host, p);
				}
				if (body == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String s, String charset, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** 接口应答，返回null时为404 */
	private String answer(String name, String host, Map<String, String> p) {
		String huanId = String.valueOf(p.get("huanId"));
		String pid = p.get("pid");
		switch (name) {
		case "user_logInByMac.ws":
			return login(p);
		case "standard_queryDetailInfoByPackageIdAndType.ws":
			return details(p.get("mediaProperty"), pid, huanId, p);
		case "standard_queryPackageInfoByClassId.ws":
			JSONObject cls = find(classes(), "classid", p.get("classId"));
			return cls == null ? fail("no class") : ok(productList(cls.getJSONArray("pids"), huanId, p));
		case "standard_checkOrder.ws":
			return ok(obj("deal", isPaid(huanId, pid) ? "0" : "-1"));
		case "standard_saveOrder.ws":
			return ok(obj("info", obj("orderNum", newOrder(pid, p).get("orderNum"))));
		case "wxp_initHuanQRcode.ws":
			// 没有这个产品或专区时不下单，应答里没有二维码
			if (!products.containsKey(p.get("entityId")) && find(data.getJSONArray("zones"), "pid", p.get("entityId")) == null) {
				return obj("code", "02").toJSONString();
			}
			String orderNum = newOrder(p.get("entityId"), p).get("orderNum");
			JSONObject qr = obj("code", "01");
			qr.put("status", "WAIT_SCAN_CODE");
			qr.put("qrcode", data.getString("qrcodeRoot") + orderNum + ".png");
			qr.put("orderNum", orderNum);
			return qr.toJSONString();
		case "wxp_queryHuanQRorder.ws":
			Map<String, String> o = order(p.get("orderNum"));
			// 没有这个订单时当作已关闭
			JSONObject st = obj("payStatus", o == null ? "03" : "true".equals(o.get("paid")) ? "00" : "01");
			st.put("qrcodeStatus", o == null ? "TRADE_CLOSED" : "true".equals(o.get("paid")) ? "TRADE_SUCCESS" : "WAIT_SCAN_CODE");
			return st.toJSONString();
		case "standard_addCollection.ws":
			collections.add(huanId + "|" + pid);
			return ok(obj("isSuccess", "0"));
		case "standard_cancelCollection.ws":
			return ok(obj("isSuccess", collections.remove(huanId + "|" + pid) ? "0" : "-1"));
		case "standard_hits.ws":
			hits.merge(String.valueOf(pid), 1, Integer::sum);
			return ok(obj("hits", hitsOf(pid)));
		case "standard_getGivePackage.ws":
			JSONArray give = new JSONArray();
			JSONObject prod = products.get(pid);
			if (prod != null && prod.containsKey("give")) {
				for (Object g : prod.getJSONArray("give")) {
					JSONObject gp = products.get(g);
					JSONObject pi = obj("class_key_id", gp.getString("pid"));
					pi.put("class_name", gp.getString("pname"));
					pi.put("pname", gp.getString("pname"));
					pi.put("poster", gp.getString("poster"));
					pi.put("introduce", gp.getString("summary"));
					give.add(pi);
				}
			}
			return ok(obj("packageInfo", give));
		case "syncbusiness_getSyvoVioData.ws":
			return ok(data.getJSONArray("tiles"));
		case "syncbusiness_getApp.ws":
			JSONObject app = find(data.getJSONArray("apps"), "appid", p.get("appid"));
			return app == null ? fail("no app") : ok(app);
		case "apkInfo_listInfo.ws":
			JSONArray apps = new JSONArray();
			for (Object a : data.getJSONArray("apps")) {
				String pkg = p.get("packageName");
				if (pkg == null || pkg.equals(((JSONObject) a).getString("apkpkgname"))) {
					apps.add(a);
				}
			}
			return ok(apps);
		case "tk_savePlayHistory.ws":
			Map<String, String> h = new LinkedHashMap<String, String>(p);
			h.put("host", host);
			histories.add(h);
			return "0";
		default:
			return null;
		}
	}

	private String login(Map<String, String> p) {
		String mac = p.get("mac");
		if (mac == null || mac.isEmpty()) {
			return fail("mac is empty");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Map<String, String> u = users.get(mac);
		if (u == null) {
			u = new LinkedHashMap<String, String>();
			u.put("id", String.valueOf(users.size() + 1));
			u.put("huanid", String.valueOf(data.getLongValue("firstHuanId") + users.size()));
			u.put("pwd", "");
			u.put("displaypwd", "");
			u.put("macs", mac);
			u.put("clientcode", p.get("clientCode"));
			u.put("devicetype", p.get("deviceType"));
			u.put("registertype", "mac");
			u.put("createtime", now);
			users.put(mac, u);
		}
		u.put("lastlogintime", now);
		return ok(obj("info", u));
	}

	private String details(String mediaProperty, String pid, String huanId, Map<String, String> p) {
		if ("zone".equalsIgnoreCase(mediaProperty)) {
			JSONObject zone = find(data.getJSONArray("zones"), "pid", pid);
			if (zone == null) {
				return fail("no zone");
			}
			JSONArray list = new JSONArray();
			for (Object c : zone.getJSONArray("classes")) {
				JSONObject ci = (JSONObject) ((JSONObject) c).clone();
				ci.remove("pids");
				list.add(ci);
			}
			JSONObject pi = (JSONObject) zone.getJSONObject("packageInfo").clone();
			pi.put("deal", isPaid(huanId, pid));
			JSONObject pd = obj("info", list);
			pd.put("packageInfo", pi);
			pd.put("pictureInfo", zone.get("pictureInfo"));
			return ok(pd);
		} else if ("topic".equalsIgnoreCase(mediaProperty)) {
			JSONObject topic = find(data.getJSONArray("topics"), "pid", pid);
			return topic == null ? fail("no topic") : ok(productList(topic.getJSONArray("pids"), huanId, p));
		}
		JSONObject prod = products.get(pid);
		if (prod == null) {
			return fail("no product");
		}
		JSONArray bound = new JSONArray();
		for (Object b : prod.getJSONArray("bound")) {
			bound.add(item(b.toString(), huanId));
		}
		JSONObject d = obj("packageInfo", item(pid, huanId));
		d.put("boundPackageInfo", bound);
		d.put("info", prod.getJSONArray("media"));
		d.put("deal", isPaid(huanId, pid) ? "0" : "-1");
		d.put("enshrine", collections.contains(huanId + "|" + pid) ? "0" : "-1");
		return ok(d);
	}

	/** ProductList: count为总数，传了pageNo/pageSize时info为那一页 */
	private JSONObject productList(JSONArray pids, String huanId, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 0;
		int from = size > 0 && p.containsKey("pageNo") ? (Integer.parseInt(p.get("pageNo")) - 1) * size : 0;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < pids.size() && (size <= 0 || i < from + size); i++) {
			list.add(item(pids.getString(i), huanId));
		}
		JSONObject pl = obj("count", pids.size());
		pl.put("info", list);
		return pl;
	}

	/** 列表和详情里的一个产品：数据文件里的字段，加上这个用户的deal和累计的hits */
	private JSONObject item(String pid, String huanId) {
		JSONObject it = (JSONObject) products.get(pid).clone();
		it.remove("media");
		it.remove("bound");
		it.remove("give");
		it.put("deal", String.valueOf(isPaid(huanId, pid)));
		it.put("hits", hitsOf(pid));
		return it;
	}

	private int hitsOf(String pid) {
		JSONObject prod = products.get(pid);
		Integer n = hits.get(pid);
		return (prod == null ? 0 : prod.getIntValue("hits")) + (n == null ? 0 : n);
	}

	private JSONArray classes() {
		JSONArray all = new JSONArray();
		for (Object z : data.getJSONArray("zones")) {
			all.addAll(((JSONObject) z).getJSONArray("classes"));
		}
		return all;
	}

	/** 这个用户付过款的：订单上的pid本身，或付过款的综合包里的产品 */
	private boolean isPaid(String huanId, String pid) {
		for (Map<String, String> o : orders) {
			if ("true".equals(o.get("paid")) && huanId.equals(o.get("huanId"))) {
				if (String.valueOf(o.get("pid")).equals(pid)) {
					return true;
				}
				JSONObject zone = find(data.getJSONArray("zones"), "pid", o.get("pid"));
				if (zone != null) {
					for (Object c : zone.getJSONArray("classes")) {
						if (((JSONObject) c).getJSONArray("pids").contains(pid)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private Map<String, String> newOrder(String pid, Map<String, String> p) {
		Map<String, String> o = new LinkedHashMap<String, String>(p);
		o.put("orderNum", "LX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq));
		o.put("pid", pid);
		o.put("paid", "false");
		orders.add(o);
		return o;
	}

	private Map<String, String> order(String orderNum) {
		for (Map<String, String> o : orders) {
			if (o.get("orderNum").equals(orderNum)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray arr, String key, String value) {
		for (Object o : arr) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject obj(String key, Object value) {
		JSONObject o = new JSONObject(true);
		o.put(key, value);
		return o;
	}

	private static String ok(Object info) {
		JSONObject o = obj("code", "0");
		o.put("info", info);
		return o.toJSONString();
	}

	private static String fail(String message) {
		JSONObject o = obj("code", "1");
		o.put("info", message);
		return o.toJSONString();
	}

	/** APK文件：按数据文件里的大小生成内容，支持Range: bytes=N- */
	private void download(HttpExchange ex, String fileName) throws IOException {
		Long len = data.getJSONObject("files").getLong(String.valueOf(fileName));
		if (len == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] apk = new byte[len.intValue()];
		byte[] head = {'P', 'K', 3, 4};
		for (int i = 0; i < apk.length; i++) {
			apk[i] = i < 4 ? head[i] : (byte) (i * 31 + fileName.hashCode());
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
		if (start >= apk.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			send(ex, 416, "text/plain", new byte[0]);
		} else if (start >= 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
			byte[] part = new byte[apk.length - start];
			System.arraycopy(apk, start, part, 0, part.length);
			send(ex, 206, "application/vnd.android.package-archive", part);
		} else {
			send(ex, 200, "application/vnd.android.package-archive", apk);
		}
	}

	/** 一张纯色的小PNG，颜色随路径变化 */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("BackendServer on 127.0.0.1:" + b.getPort());
	}
}
