/*
 * Stand-in for the backend's database: users, managers, products, orders, bank cards, branches,
 * codes, notes and chat messages, kept in memory and seeded with a small plain data set.
 */
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Store {

	public static final String CS_LOGIN = "garnoro_cs"; // the app shows the invitation entry for this manager

	public static class Manager {
		public String id, loginName, name, mobile, dep;
	}

	public static class User {
		public String mobile, password, nickName, idName, idCard, exPassword; // passwords as the app's MD5 hex
		public String crmIdCard; // ID card the bank's customer records hold for this mobile; a mismatch gives result 4
		public String tcpKey, device; // chat session key and the device it was issued to
		public Manager manager;
		public final List<Card> cards = new ArrayList<>();
		public final List<Note> events = new ArrayList<>(); // the time line
		public final List<Note> notes = new ArrayList<>(); // the message center
	}

	public static class Card {
		public long id;
		public String bankCode, bank, accountNumber, chName, province, city;
	}

	public static class Note {
		public long id;
		public String title, content, date;
	}

	public static class Product {
		public String productType, productId, name, categories, agreementVer = "1.0";
		public int startAmt, deadlineMonth;
		public long amt, available;
		public double yield;
	}

	public static class Order {
		public int id, size, cancelled;
		public String mobile, productId;
		public long bank, amount;
		public boolean paid;
		public final List<String[]> cancels = new ArrayList<>(); // returned size, date
	}

	public static class Chat {
		public long id, time;
		public String from, fromName, to, content;
		public int kind = -1; // -1 words, 0 image, 1 voice
		public byte[] data; // file bytes, null until uploaded
		public boolean read;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Manager> managers = new ArrayList<>();
	public final List<Product> products = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<String[]> branches = new ArrayList<>(); // id, name, address, tel, lat, lon
	public final Map<String, List<String>> bankBranches = new HashMap<>(); // "bank name/city code"
	public final Map<String, String> imageCodes = new HashMap<>(); // mobile -> code
	public final Map<String, String> smsCodes = new HashMap<>(); // "mobile/oprType" -> code
	public final List<Chat> chats = new ArrayList<>();
	public final List<String[]> applications = new ArrayList<>(); // productName, mobile, city
	public final List<String> logs = new ArrayList<>(); // uploaded crash logs
	final Random random = new Random();
	private long nextId = 1000;

	Store() {
		manager("0", CS_LOGIN, "在线客服", "4008000000", "客户服务中心");
		manager("1001", "wangli", "王丽", "13900000001", "北京朝阳支行");
		product("1", "P001", "稳盈1号", "00100001", 1000, 12, 1000000, 1000000, 0.06);
		product("2", "P002", "邮轮之旅", "00400004", 5000, 6, 500000, 500000, 0.085);
		product("3", "P003", "稳盈3号", "00100001", 1000, 12, 2000000, 0, 0.065);
		String[] b = { "北京朝阳支行|北京市朝阳区建国路88号|39.9087|116.4605", "北京海淀支行|北京市海淀区中关村大街27号|39.9834|116.3160",
				"北京西城支行|北京市西城区金融大街9号|39.9155|116.3568", "北京东城支行|北京市东城区东长安街1号|39.9087|116.4102",
				"北京丰台支行|北京市丰台区丰台北路18号|39.8636|116.2868", "北京通州支行|北京市通州区新华大街256号|39.9096|116.6566",
				"上海浦东支行|上海市浦东新区陆家嘴环路1000号|31.2397|121.4998", "上海徐汇支行|上海市徐汇区漕溪北路88号|31.1937|121.4365",
				"上海静安支行|上海市静安区南京西路1266号|31.2304|121.4581", "广州天河支行|广州市天河区天河路385号|23.1322|113.3260",
				"广州越秀支行|广州市越秀区中山五路219号|23.1291|113.2668", "深圳福田支行|深圳市福田区深南大道4011号|22.5431|114.0579" };
		for (int i = 0; i < b.length; i++) {
			String[] f = b[i].split("\\|");
			branches.add(new String[] { "B" + (101 + i), f[0], f[1], "010-6500" + (1001 + i), f[2], f[3] });
		}
		String[] cities = { "110100|北京|朝阳|海淀", "310100|上海|浦东|徐汇", "440100|广州|天河|越秀", "440300|深圳|福田|南山" };
		for (String bank : new String[] { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "招商银行" }) {
			for (String c : cities) {
				String[] f = c.split("\\|");
				bankBranches.put(bank + "/" + f[0], List.of(bank + f[1] + "分行营业部", bank + f[1] + f[2] + "支行", bank + f[1] + f[3] + "支行"));
			}
		}
		User u = addUser("13800000000", "123456", "小明");
		u.events.get(0).date = date(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
	}

	private void manager(String id, String login, String name, String mobile, String dep) {
		Manager m = new Manager();
		m.id = id;
		m.loginName = login;
		m.name = name;
		m.mobile = mobile;
		m.dep = dep;
		managers.add(m);
	}

	private void product(String type, String id, String name, String cat, int start, int months, long amt, long available, double yield) {
		Product p = new Product();
		p.productType = type;
		p.productId = id;
		p.name = name;
		p.categories = cat;
		p.startAmt = start;
		p.deadlineMonth = months;
		p.amt = amt;
		p.available = available;
		p.yield = yield;
		products.add(p);
	}

	/** A registered user with a plain password (stored as the app's MD5), no ID card, no pay password. */
	public synchronized User addUser(String mobile, String password, String nickName) {
		User u = new User();
		u.mobile = mobile;
		u.password = md5(password);
		u.nickName = nickName;
		u.manager = managers.get(0);
		users.put(mobile, u);
		event(u, "注册成功", "欢迎注册成为会员");
		return u;
	}

	long nextId() {
		return ++nextId;
	}

	Note event(User u, String title, String content) {
		return add(u.events, title, content);
	}

	Note add(List<Note> list, String title, String content) {
		Note n = new Note();
		n.id = nextId();
		n.title = title;
		n.content = content;
		n.date = date(new Date());
		list.add(n);
		return n;
	}

	Chat chat(String from, String fromName, String to, int kind, String content, byte[] data) {
		Chat c = new Chat();
		c.id = nextId();
		c.time = System.currentTimeMillis();
		c.from = from;
		c.fromName = fromName;
		c.to = to;
		c.kind = kind;
		c.content = content;
		c.data = data;
		chats.add(c);
		return c;
	}

	Chat chat(long id) {
		for (Chat c : chats)
			if (c.id == id)
				return c;
		return null;
	}

	Manager manager(String key) {
		for (Manager m : managers)
			if (key.equals(m.id) || key.equals(m.loginName) || key.equals(m.mobile))
				return m;
		return null;
	}

	Product product(String key) {
		for (Product p : products)
			if (key.equals(p.productId) || key.equals(p.productType))
				return p;
		return null;
	}

	Order order(String mobile, int id) {
		for (Order o : orders)
			if (o.id == id && o.mobile.equals(mobile))
				return o;
		return null;
	}

	Order unpaid(String mobile, String productId) {
		for (Order o : orders)
			if (!o.paid && o.mobile.equals(mobile) && o.productId.equals(productId))
				return o;
		return null;
	}

	static String date(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String md5(String s) {
		return md5(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static String md5(byte[] b) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(b);
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
