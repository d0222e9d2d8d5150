/*
 * Stand-in for the backend's HTTP side (Config.url(api)): the account/credit/upload APIs the
 * controller/http tasks post "json=<params>" forms to, the image code AppContext.getHttpBitmap
 * loads, and what AutoUpdate reads (update/changelog, the resource file list, web/<path>, the apk).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import stubserver.Store.Card;
import stubserver.Store.Manager;
import stubserver.Store.Note;
import stubserver.Store.Order;
import stubserver.Store.Product;
import stubserver.Store.User;

final class HttpApi implements HttpHandler {

	private static final Set<String> OPEN = Set.of("account/appLogin", "account/appRegister", "account/validateMobile",
			"account/getCode", "account/resetPassword", "account/logout", "account/getNetSite", "credit/getBankBranchs", "credit/getProduct",
			"upload/log");

	private final Store store;
	final HttpServer server;
	private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> mobile
	File webRoot = new File("src/main/assets/web");
	String appVersion = "1.0.0", resourceVersion; // null: the web root's own version file

	HttpApi(Store store, int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		this.store = store;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body;
			String type = "application/json;charset=UTF-8";
			synchronized (store) {
				if (path.equals("account/imageCode")) {
					body = imageCode(q.get("mobile"));
					type = "image/png";
				} else if (path.equals("update/changelog")) {
					String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
					body = json(Map.of("application", Map.of("version", appVersion, "url", base + "update/app.apk", "desc", "版本 " + appVersion),
							"resource", Map.of("version", resourceVersion(), "url", base + "update/filelist"))).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("update/filelist")) {
					body = fileList().getBytes(StandardCharsets.UTF_8);
					type = "text/plain;charset=UTF-8";
				} else if (path.equals("update/app.apk")) {
					// The body is a short line of text, not the ZIP archive that a real APK is, so
					// a client that downloads it gets no package it can install.
					body = ("PK application package " + appVersion).getBytes(StandardCharsets.UTF_8);
					type = "application/vnd.android.package-archive";
				} else if (path.startsWith("web/")) {
					File f = new File(webRoot, path.substring(4));
					body = !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
					type = "application/octet-stream";
				} else {
					String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					Map<String, Object> r;
					try {
						r = api(path, parse(form(req).get("json")), ex);
					} catch (RuntimeException e) {
						r = fail("请求参数错误");
					}
					body = r == null ? null : json(r).getBytes(StandardCharsets.UTF_8);
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** Whether the user holds an HTTP session: from account/appLogin until account/logout. */
	boolean signedIn(String mobile) {
		return sessions.containsValue(mobile);
	}

	private Map<String, Object> api(String path, Map<String, String> p, HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie"), sid = null;
		for (String c : cookie == null ? new String[0] : cookie.split(";\\s*"))
			if (c.startsWith("JSESSIONID="))
				sid = c.substring(11);
		User u = store.users.get(sessions.get(sid));
		if (u == null && !OPEN.contains(path))
			return res(-10, "登录超时，请重新登录");
		Map<String, Object> r = ok();
		User x;
		Order o;
		Product pr;
		List<Object> list = new ArrayList<>();
		switch (path) {
		case "account/appLogin":
			x = store.users.get(p.get("userName"));
			if (x == null || !x.password.equalsIgnoreCase(p.get("password")))
				return fail("手机号码或者密码错误");
			login(ex, x);
			r.put("nickName", x.nickName);
			r.put("mrName", x.idName);
			r.put("idCardCode", x.idCard);
			r.put("exPassword", x.exPassword == null ? "0" : "1");
			r.put("bankCards", x.cards.size());
			for (Card c : x.cards)
				list.add(Map.of("id", c.id, "accountNumber", c.accountNumber, "bank", c.bank));
			r.put("banks", list);
			return r;
		case "account/validateMobile":
			return store.users.containsKey(p.get("mobile")) ? fail("该手机号已经注册过了") : r;
		case "account/getCode": {
			String m = p.get("mobile"), t = p.get("oprType"), img = store.imageCodes.get(m);
			if (img == null || !img.equalsIgnoreCase(p.get("image")))
				return fail("图片验证码输入错误");
			boolean reg = store.users.containsKey(m);
			if ("0".equals(t) && reg)
				return fail("该手机号已经注册过了");
			if (!"0".equals(t) && !reg)
				return fail("该手机号尚未注册");
			String code = String.format("%04d", store.random.nextInt(10000)); // the code fields take 4 digits
			store.smsCodes.put(m + "/" + t, code);
			// The code is only printed to this process's console and no text message reaches the
			// phone, so a tester must read it from here to pass the checks in sms.
			System.out.println("SMS to " + m + ": " + code);
			return r;
		}
		case "account/appRegister":
			if (store.users.containsKey(p.get("mobile")))
				return fail("该手机号已经注册过了");
			if (!sms(p.get("mobile"), "0", p.get("validateCode")))
				return fail("验证码输入错误");
			x = store.addUser(p.get("mobile"), "", p.get("nickName"));
			x.password = p.get("password");
			login(ex, x);
			return r;
		case "account/resetPassword":
			x = store.users.get(p.get("mobile"));
			if (x == null)
				return fail("该手机号尚未注册");
			if (!sms(x.mobile, "1", p.get("validateCode")))
				return fail("验证码输入错误");
			x.password = p.get("password");
			sessions.values().removeIf(x.mobile::equals);
			return r;
		case "account/logout":
			sessions.remove(sid);
			return r;
		case "account/changeNick":
			if (p.get("nick").isEmpty())
				return fail("昵称不能为空");
			u.nickName = p.get("nick");
			return r;
		case "account/updatePassword":
			if (!u.mobile.equals(p.get("mobile")) || !u.password.equalsIgnoreCase(p.get("oldpwd")))
				return fail("手机号码或者密码错误");
			u.password = p.get("newpwd");
			return r;
		case "account/updateExPassword":
			if (u.exPassword == null)
				return fail("你还没有设置交易密码");
			if (!u.exPassword.equalsIgnoreCase(p.get("old")))
				return fail("原交易密码输入错误");
			u.exPassword = p.get("new");
			return r;
		case "account/setExPassword":
			if (!sms(u.mobile, "2", p.get("code")))
				return fail("手机号码输入错误"); // the app shows this one as 验证码输入错误
			u.exPassword = p.get("password");
			store.event(u, "设置交易密码", "交易密码设置成功");
			return r;
		case "account/resetExPassword":
			if (u.idCard == null)
				return fail("你还没有实名认证");
			if (!u.idCard.equalsIgnoreCase(p.get("idNum")))
				return fail("身份证号码输入错误");
			if (!sms(u.mobile, "1", p.get("code")))
				return fail("验证码输入错误");
			u.exPassword = p.get("password");
			return r;
		case "account/idCardBind": {
			String id = p.get("idCardCode").toUpperCase();
			if (u.idCard != null)
				return fail("您已经绑定过身份证");
			if (p.get("name").isEmpty())
				return fail("姓名不能为空");
			if (!id.matches("\\d{17}[\\dX]|\\d{15}"))
				return fail("身份证号码格式不正确");
			for (User y : store.users.values())
				if (id.equals(y.idCard))
					return fail("该身份证已被其他账号绑定");
			u.idName = p.get("name");
			u.idCard = id;
			store.event(u, "实名认证", "绑定身份证成功");
			return r;
		}
		case "account/getMgrByPhone": {
			Manager m = store.manager(p.get("phone"));
			if (m == null || !m.mobile.equals(p.get("phone")))
				return fail("未找到该客户经理，请核对邀请码");
			r.put("id", m.id);
			r.put("name", m.name);
			return r;
		}
		case "account/setMgrById": {
			Manager m = store.manager(p.get("id"));
			if (m == null || !m.id.equals(p.get("id")))
				return fail("客户经理不存在");
			u.manager = m;
			store.event(u, "绑定客户经理", "您的客户经理：" + m.name);
			return r;
		}
		case "account/getMessageCenter":
		case "account/getTimeline":
			List<Note> notes = path.endsWith("Timeline") ? u.events : u.notes;
			int size = Integer.parseInt(p.get("size")), from = notes.size() - (Integer.parseInt(p.get("page")) - 1) * size;
			for (int i = from - 1; i >= 0 && i >= from - size; i--) // newest first
				list.add(Map.of("id", notes.get(i).id, "title", notes.get(i).title, "content", notes.get(i).content, "date", notes.get(i).date));
			r.put("total", notes.size());
			r.put("list", list);
			return r;
		case "account/getNetSite": {
			double lon = Double.parseDouble(p.get("x")), lat = Double.parseDouble(p.get("y")); // the request's x is the longitude
			List<String[]> near = new ArrayList<>(store.branches);
			near.sort(Comparator.comparingDouble(b -> distance(lat, lon, Double.parseDouble(b[4]), Double.parseDouble(b[5]))));
			int ps = Integer.parseInt(p.get("pageSize")), skip = (Integer.parseInt(p.get("pageNo")) - 1) * ps;
			for (String[] b : near.subList(Math.min(skip, near.size()), Math.min(skip + ps, near.size())))
				list.add(Map.of("id", b[0], "name", b[1], "address", b[2], "tel", b[3], "x", b[4], "y", b[5], "distance",
						String.format(java.util.Locale.ROOT, "%.1f", distance(lat, lon, Double.parseDouble(b[4]), Double.parseDouble(b[5])))));
			r.put("totalPages", (store.branches.size() + ps - 1) / ps);
			r.put("netList", list);
			return r;
		}
		case "account/delBank":
			if (u.exPassword == null)
				return fail("你还没有设置交易密码");
			if (!u.exPassword.equalsIgnoreCase(p.get("password")))
				return fail("交易密码输入错误");
			if (!u.cards.removeIf(c -> p.get("id").equals("" + c.id)))
				return fail("银行卡不存在");
			store.event(u, "解绑银行卡", "银行卡解绑成功");
			return r;
		case "credit/addBank": {
			String num = p.get("accountNumber");
			if (u.idCard == null)
				return fail("请先绑定身份证");
			if (!num.matches("\\d{12,19}"))
				return fail("银行卡号格式不正确");
			if (p.get("chName").isEmpty())
				return fail("请选择开户支行");
			for (Card c : u.cards)
				if (c.accountNumber.equals(num))
					return fail("该银行卡已经绑定过了");
			Card c = new Card();
			c.id = store.nextId();
			c.bankCode = p.get("bankCode");
			c.bank = p.get("bankName");
			c.accountNumber = num;
			c.chName = p.get("chName");
			c.province = p.get("province");
			c.city = p.get("city");
			u.cards.add(c);
			store.event(u, "绑定银行卡", c.bank + "尾号" + num.substring(num.length() - 4));
			r.put("id", c.id);
			return r;
		}
		case "credit/getBankCardList":
			for (Card c : u.cards)
				list.add(Map.of("id", c.id, "bank", c.bank, "chName", c.chName, "accountNumber", c.accountNumber, "city", c.city,
						"province", c.province));
			r.put("list", list);
			return r;
		case "credit/getBankBranchs":
			r.put("list", store.bankBranches.getOrDefault(p.get("bank") + "/" + p.get("city"), List.of()));
			return r;
		case "credit/getProduct":
			pr = store.product(p.get("productType"));
			if (pr == null || !pr.productType.equals(p.get("productType"))) {
				r = fail("产品不存在");
				r.put("list", List.of(Map.of())); // the task reads list[0] before the status
				return r;
			}
			r.put("list", List.of(product(pr)));
			return r;
		case "credit/getUnpayBuy":
			o = store.unpaid(u.mobile, p.get("crmcode"));
			if (o == null)
				return fail("没有未支付的申购");
			r.put("product", o.productId);
			r.put("id", "" + o.id);
			r.put("amount", "" + o.amount);
			r.put("bank", o.bank);
			return r;
		case "credit/buyProduct": {
			pr = store.product(p.get("productId"));
			if (pr == null || !pr.productId.equals(p.get("productId")))
				return fail("产品不存在");
			if (!pr.agreementVer.equals(p.get("version")))
				return fail("产品协议已更新，请重新申购");
			long bank = Long.parseLong(p.get("bank")), amt = (long) Double.parseDouble(p.get("amount"));
			int n = Integer.parseInt(p.get("size"));
			if (!u.cards.stream().anyMatch(c -> c.id == bank))
				return fail("请选择支付银行卡");
			if (store.unpaid(u.mobile, pr.productId) != null)
				return fail("您有一笔未完成支付的申购，请先去支付");
			if (pr.available <= 0)
				return fail("该产品已售罄");
			if (amt < pr.startAmt || amt % pr.startAmt != 0)
				return fail("申购金额须为起购金额" + pr.startAmt + "元的倍数");
			if (pr.categories.equals("00400004") && amt != (long) n * pr.startAmt)
				return fail("购票数量与金额不符");
			if (amt > pr.available)
				return fail("产品剩余额度不足，最多可购" + pr.available + "元");
			o = new Order();
			o.id = (int) store.nextId();
			o.mobile = u.mobile;
			o.productId = pr.productId;
			o.bank = bank;
			o.amount = amt;
			o.size = n;
			store.orders.add(o);
			pr.available -= amt;
			store.event(u, "申购", pr.name + " " + amt + "元");
			r.put("id", "" + o.id);
			return r;
		}
		case "credit/payProduct":
			o = store.order(u.mobile, Integer.parseInt(p.get("id")));
			if (o == null)
				return fail("订单不存在");
			if (o.paid)
				return fail("该订单已支付");
			if (u.exPassword == null)
				return fail("你还没有设置交易密码");
			if (!u.exPassword.equalsIgnoreCase(p.get("password")))
				return fail("交易密码输入错误");
			o.paid = true;
			store.event(u, "支付", p.get("product") + " " + o.amount + "元");
			return r;
		case "credit/cancelTicket": {
			o = store.order(u.mobile, Integer.parseInt(p.get("id")));
			int n = Integer.parseInt(p.get("size"));
			if (o == null || !o.paid)
				return fail("订单不存在");
			if (n < 1 || n > o.size - o.cancelled)
				return fail("退票数量超出可退票数");
			pr = store.product(o.productId);
			o.cancelled += n;
			pr.available += (long) n * pr.startAmt;
			o.cancels.add(new String[] { "" + n, Store.date(new Date()) });
			store.event(u, "退票", pr.name + " " + n + "张");
			return r;
		}
		case "credit/getCancelTicketLog":
			o = store.order(u.mobile, Integer.parseInt(p.get("id")));
			if (o == null)
				return fail("订单不存在");
			for (String[] c : o.cancels)
				list.add(Map.of("size", c[0], "date", c[1]));
			r.put("list", list);
			return r;
		case "credit/appApplyBusiness":
			if (!p.get("mobile").matches("1\\d{10}"))
				return fail("手机号码格式不正确");
			for (String[] a : store.applications)
				if (a[0].equals(p.get("productName")) && a[1].equals(p.get("mobile")))
					return fail("您已预约过该产品，请等待客户经理联系");
			store.applications.add(new String[] { p.get("productName"), p.get("mobile"), p.get("city") });
			return res(0, "预约成功，客户经理将尽快与您联系");
		case "credit/queryBusinessByMobileAndIdCardNo": {
			Manager m = u.manager;
			r.put("managerDep", m.dep);
			r.put("managerLoginName", m.loginName);
			r.put("managerMobile", m.mobile);
			r.put("managerName", m.name);
			boolean match = u.mobile.equals(p.get("mobile"))
					&& (u.crmIdCard == null || u.crmIdCard.equalsIgnoreCase(p.get("idCardNo")));
			r.put("result", match ? 0 : 4);
			return r;
		}
		case "upload/log":
			store.logs.add(p.get("LOG"));
			return r;
		default:
			return null;
		}
	}

	private void login(HttpExchange ex, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.mobile);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
	}

	private boolean sms(String mobile, String type, String code) {
		String k = mobile + "/" + type;
		return code != null && code.equals(store.smsCodes.get(k)) && store.smsCodes.remove(k) != null;
	}

	private Map<String, Object> product(Product p) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		int persons = (int) store.orders.stream().filter(o -> o.productId.equals(p.productId)).map(o -> o.mobile).distinct().count();
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("productId", p.productId);
		m.put("productType", p.productType);
		m.put("name", p.name);
		m.put("categories", p.categories);
		m.put("agreementVer", p.agreementVer);
		m.put("amt", (double) p.amt);
		m.put("actualAmt", (double) (p.amt - p.available));
		m.put("ableUseAmt", p.available);
		m.put("countPerson", persons);
		m.put("startAmt", p.startAmt);
		m.put("deadlineMonth", p.deadlineMonth);
		m.put("term", p.deadlineMonth + "个月");
		m.put("closingPhase", p.deadlineMonth + "个月");
		m.put("yield", p.yield);
		m.put("yearIrr", p.yield * 100);
		m.put("startDate", day.format(new Date(now)));
		m.put("collectEndDate", day.format(new Date(now + 30L * 24 * 3600 * 1000)));
		m.put("status", p.available > 0 ? "1" : "2");
		m.put("features", "起购" + p.startAmt + "元");
		m.put("investRange", p.startAmt + "元起");
		m.put("paymentMethods", "到期一次性还本付息");
		m.put("productCost", "无");
		m.put("sponsors", "资产管理部");
		m.put("usePlatform", "APP");
		m.put("windRemind", "理财非存款，产品有风险，投资须谨慎");
		m.put("purchaseDtl", "最低" + p.startAmt + "元起购，按" + p.startAmt + "元递增");
		return m;
	}

	private byte[] imageCode(String mobile) throws IOException {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, 100, 40);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < 4; i++) {
			String c = "" + chars.charAt(store.random.nextInt(chars.length()));
			code += c;
			g.setColor(new Color(store.random.nextInt(0x808080)));
			g.drawString(c, 6 + i * 23, 28 + store.random.nextInt(8));
			g.drawLine(store.random.nextInt(100), store.random.nextInt(40), store.random.nextInt(100), store.random.nextInt(40));
		}
		store.imageCodes.put(mobile, code);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	String resourceVersion() throws IOException {
		File f = new File(webRoot, "version");
		return resourceVersion != null ? resourceVersion : f.isFile() ? Files.readString(f.toPath()).trim() : "1.0.0";
	}

	private String fileList() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (webRoot.isDirectory())
			try (Stream<Path> files = Files.walk(webRoot.toPath())) {
				for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
					String name = webRoot.toPath().relativize(f).toString().replace(File.separatorChar, '/');
					if (!name.equals("version") && !name.equals("filelist"))
						sb.append(name).append(',').append(Store.md5(Files.readAllBytes(f))).append('\n');
				}
			}
		return sb.toString();
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, Object> res(int status, String desc) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		r.put("respDesc", desc);
		return r;
	}

	private static Map<String, Object> ok() {
		return res(0, "成功");
	}

	private static Map<String, Object> fail(String desc) {
		return res(1, desc);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Reads the flat object BaseHttpTask writes: string keys, string values. */
	static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		String key = null;
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			String tok;
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (c = s.charAt(++i); c != '"'; c = s.charAt(++i)) {
					if (c == '\\') {
						c = s.charAt(++i);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
						}
					}
					b.append(c);
				}
				tok = b.toString();
			} else if (" \t\r\n{},:".indexOf(c) >= 0) {
				continue;
			} else {
				int j = i;
				while (j < s.length() && ",}".indexOf(s.charAt(j)) < 0)
					j++;
				tok = s.substring(i, j).trim();
				i = j - 1;
			}
			if (key == null) {
				key = tok;
			} else {
				m.put(key, tok);
				key = null;
			}
		}
		return m;
	}

	static String json(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean)
			return String.valueOf(o);
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json("" + e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object v : (Collection<?>) o)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return sb.append('"').toString();
	}
}
