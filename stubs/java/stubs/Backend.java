/*
 * Stand-in for Kickback's backend, for tests and local runs: one small in-process server that
 * answers for orders.example, service.example, api.orders.example and the card gateway
 * secure.braintreepaymentgateway.com (HTTPS, :443, key in stubs/keystore.p12), and for images and
 * web pages on images.example and service.example (HTTP, 127.0.0.1:80). The names reach it
 * through stubs/hosts (-Djdk.net.hosts.file).
 *
 * Each endpoint takes the request the app's thread sends and answers in the shape the app's
 * parser reads (plists mostly). Venues, menus and other customers come from stubs/venues.xml;
 * customers, orders, messages, credits and cards are kept in memory, and every start() begins
 * again from the data file. The card gateway declines unless a test calls
 * gatewayApproves(true).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Backend {

	/** Folder of the data file, images and keystore; relative to the working directory. */
	public static final Path DIR = Path.of(System.getProperty("stubs.dir", "stubs"));
	private static final char[] PASSWORD = "kickback".toCharArray();
	private static final String GATEWAY_SECRET = "stand-in gateway key";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter GATEWAY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
	private static final double NEAR_KM = 50;

	private static volatile Backend current;
	private static volatile boolean gatewayApproves;

	// ---------------------------------------------------------------- API for tests and main

	/** Starts the stand-in (stopping one already running here) with fresh state from the data file. */
	public static synchronized Backend start() throws IOException {
		if (current != null) current.stop();
		Backend b = new Backend();
		b.load();
		b.listen();
		gatewayApproves = false;
		return current = b;
	}

	public synchronized void stop() {
		if (stopped) return;
		stopped = true;
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
		if (current == this) current = null;
	}

	/** Makes the card gateway approve (true) or decline (false, as after each start). */
	public static void gatewayApproves(boolean approve) {
		gatewayApproves = approve;
	}

	/** The customer of this udid (seeded ones have udids seed-host, seed-amy, ...), or null. */
	public static Customer customer(String udid) {
		Backend b = current;
		if (b == null) return null;
		synchronized (b) {
			return b.customers.get(udid);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Kickback stand-in backend on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS), data "
				+ DIR.resolve("venues.xml") + "; Ctrl-C stops it");
		new CountDownLatch(1).await();
	}

	public static class Customer {
		public int id, openCredits, points, rating, pictureRevision;
		public String udid, fullName, phone = "", pin = "", dob = "", status = "";
		public String vaultId = "", ccMask = "", ccType = "";
		/** "camera" with the decoded bytes in picture, or "facebook" with the URL in picturePath. */
		public String pictureType = "", picturePath = "", image = "";
		public byte[] picture;
		public final List<Order> orders = new ArrayList<>();
		public final List<Message> messages = new ArrayList<>();
	}

	public static class Order {
		public int id, venueId, paymentType, subtotal, tax, gratuity, discount, serviceCharge, restrictedCredits,
				openCredits, total;
		public String location, date;
		public final List<Line> lines = new ArrayList<>();
	}

	public static class Line {
		public int productId, quantity, cost;
		public String name, instructions;
	}

	public static class Message {
		public int id, fromId;
		public String from, text, received;
		public boolean read;
	}

	// ---------------------------------------------------------------- state

	private static class Venue {
		int id;
		double lat, lng;
		Venue parent;
		final List<Venue> children = new ArrayList<>();
		Map<String, String> attrs, location = new LinkedHashMap<>();
		final List<Map<String, String>> banners = new ArrayList<>(), payments = new ArrayList<>(),
				items = new ArrayList<>();
	}

	private static class Event {
		Customer who;
		String type, text;
		int venueId;
		Instant at;
	}

	private final Map<Integer, Venue> venues = new LinkedHashMap<>();
	private final Map<String, Customer> customers = new LinkedHashMap<>();
	private final List<Event> events = new ArrayList<>();
	private final Map<String, String> vault = new HashMap<>(); // gateway's vault id -> card mask
	private int welcomeFrom, nextCustomer, nextOrder, nextMessage, nextVault;
	private String welcomeText;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private boolean stopped;

	private void load() throws IOException {
		venues.clear();
		customers.clear();
		events.clear();
		vault.clear();
		nextCustomer = 1;
		nextOrder = 1;
		nextMessage = 1;
		nextVault = 700001;
		Instant now = Instant.now();
		Element root;
		try (InputStream in = Files.newInputStream(DIR.resolve("venues.xml"))) {
			root = parse(new InputSource(in));
		}
		for (Element e : children(root, "venue"))
			addVenue(e, null);
		for (Element e : children(root, "customer")) {
			Customer c = new Customer();
			c.id = Integer.parseInt(e.getAttribute("customer_id"));
			c.udid = e.getAttribute("udid");
			c.fullName = e.getAttribute("full_name");
			c.phone = e.getAttribute("telephone");
			c.image = e.getAttribute("image");
			c.openCredits = num(e.getAttribute("open_credit_balance"));
			c.points = num(e.getAttribute("point_balance"));
			c.rating = num(e.getAttribute("open_rating"));
			customers.put(c.udid, c);
			for (Element ev : children(e, "event")) {
				event(c, ev.getAttribute("type"), ev.getTextContent().trim(), num(ev.getAttribute("venue_id")),
						now.minusSeconds(60L * num(ev.getAttribute("minutes_ago"))));
				c.status = ev.getAttribute("type").equals("status") ? ev.getTextContent().trim() : c.status;
			}
		}
		Element w = children(root, "welcome").get(0);
		welcomeFrom = Integer.parseInt(w.getAttribute("from"));
		welcomeText = w.getTextContent().trim();
	}

	private void addVenue(Element e, Venue parent) {
		Venue v = new Venue();
		v.attrs = attrs(e);
		v.id = Integer.parseInt(v.attrs.get("venue_id"));
		v.parent = parent;
		v.lat = parent != null ? parent.lat : Double.parseDouble(v.attrs.remove("lat"));
		v.lng = parent != null ? parent.lng : Double.parseDouble(v.attrs.remove("lng"));
		venues.put(v.id, v);
		if (parent != null) parent.children.add(v);
		for (Element b : children(e, "banner")) v.banners.add(attrs(b));
		for (Element p : children(e, "payment")) v.payments.add(attrs(p));
		for (Element l : children(e, "location")) v.location.putAll(attrs(l));
		for (Element i : children(e, "item")) v.items.add(attrs(i));
		for (Element c : children(e, "venue")) addVenue(c, v);
	}

	private void event(Customer who, String type, String text, int venueId, Instant at) {
		Event e = new Event();
		e.who = who;
		e.type = type;
		e.text = text;
		e.venueId = venueId;
		e.at = at;
		events.add(e);
	}

	private void send(Customer from, Customer to, String text) {
		Message m = new Message();
		m.id = nextMessage++;
		m.fromId = from.id;
		m.from = from.fullName;
		m.text = text;
		m.received = DATE.format(Instant.now());
		to.messages.add(m);
	}

	private Customer byId(int id) {
		for (Customer c : customers.values())
			if (c.id == id) return c;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	private static class Req {
		String url, udid;
		Map<String, String> q = new HashMap<>();
		String body;

		String q(String k) {
			return q.getOrDefault(k, "");
		}
	}

	private static class Reply {
		int code = 200;
		String type;
		byte[] bytes;

		Reply(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private void listen() throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in backend");
			t.setDaemon(true);
			return t;
		});
		SSLContext ssl;
		try (InputStream in = Files.newInputStream(DIR.resolve("keystore.p12"))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		for (int attempt = 0;; attempt++) {
			try { // a backend stopped a moment ago may still hold the ports
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				break;
			} catch (BindException e) {
				if (http != null) http.stop(0);
				http = null;
				if (attempt == 20) throw e;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.setExecutor(pool);
			s.createContext("/", this::exchange);
			s.start();
		}
	}

	private void exchange(HttpExchange x) throws IOException {
		Reply reply;
		try {
			Req r = new Req();
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			r.url = (x instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host
					+ x.getRequestURI().getRawPath();
			String query = x.getRequestURI().getRawQuery();
			if (query != null)
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					r.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			r.udid = r.q("udid");
			// bodies in the charset their Content-Type names; StringEntity's default is Latin-1
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			r.body = new String(x.getRequestBody().readAllBytes(),
					type.contains("charset=UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
			synchronized (this) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply("text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
			reply.code = 500;
		}
		x.getResponseHeaders().set("Content-Type", reply.type);
		x.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		x.getResponseBody().write(reply.bytes);
		x.close();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private Reply route(Req r) throws Exception {
		switch (r.url) {
		case "https://service.example/customer/register4": return register(r);
		case "https://orders.example/customer/plist3": return profile(r, true);
		case "https://orders.example/customer/plist_no_venue": return profile(r, false);
		case "https://orders.example/venue/plist3":
			return plist(map("status", "success", "package", List.of(map("venues_record", venueList(venues.values())))));
		case "https://service.example/customer_administration/reset_udid":
			return customers.remove(r.udid) != null ? ok() : fail("Unknown device");
		case "https://orders.example/menu_item/plist2": return items(r, "menu");
		case "https://orders.example/special_item/plist2": return items(r, "special");
		case "https://orders.example/popular_item/plist2": return items(r, "popular");
		case "https://orders.example/more_item/plist2": return items(r, "more");
		case "https://orders.example/venue/location": return location(r);
		case "https://api.orders.example/order/create3": return createOrder(r);
		case "https://orders.example/order/plist2": return receipts(r);
		case "https://api.orders.example/customer/init_cc_registration": return initCard();
		case "https://secure.braintreepaymentgateway.com/api/transact.php": return gateway(r);
		case "https://api.orders.example/customer/ack_cc_registration": return ackCard(r);
		case "https://service.example/customer/remove_cc_registration": return removeCard(r);
		case "https://service.example/customer/status_update": return statusUpdate(r);
		case "https://service.example/customer/picture_update": return picture(r);
		case "https://api.orders.example/customer/community_feed": return community(r);
		case "https://service.example/customer/gift_credits_via_mobile": return gift(r);
		case "https://api.orders.example/message/list": return messages(r);
		case "https://service.example/message/reply_to_message": return replyMessage(r);
		case "http://service.example/about.html":
			return page("About Kickback", "<p>Order from your seat, pay with your phone, meet the crowd.</p>");
		case "http://service.example/support.html":
			return page("Support", "<p>Questions about an order? Call the venue, or write to support.</p>");
		case "http://service.example/venue_locations.html":
			StringBuilder list = new StringBuilder("<ul>");
			for (Venue v : venues.values())
				list.append("<li>").append(esc(v.attrs.get("name"))).append(", ")
						.append(esc(v.attrs.getOrDefault("street_address_line_1", ""))).append("</li>");
			return page("Venue locations", list + "</ul>");
		}
		if (r.url.startsWith("http://images.example/")) return image(r.url.substring("http://images.example/".length()));
		Reply notFound = new Reply("text/plain", ("no such endpoint: " + r.url).getBytes(StandardCharsets.UTF_8));
		notFound.code = 404;
		return notFound;
	}

	// ---------------------------------------------------------------- endpoints

	private Reply register(Req r) throws Exception {
		Element x = parse(new InputSource(new StringReader(r.body)));
		String name = text(x, "full_name").trim(), pin = text(x, "pin"), phone = text(x, "telephone");
		if (r.udid.isEmpty()) return fail("No device id");
		if (name.isEmpty() || pin.length() != 4 || phone.replaceAll("\\D", "").length() < 10)
			return fail("Please give your full name, a ten digit phone number and a 4 digit PIN");
		Customer c = customers.get(r.udid);
		if (c == null) {
			c = new Customer();
			c.id = nextCustomer++;
			c.udid = r.udid;
			customers.put(c.udid, c);
			Customer host = byId(welcomeFrom);
			if (host != null) send(host, c, welcomeText);
		}
		c.fullName = name;
		c.pin = pin;
		c.phone = phone;
		c.dob = text(x, "dob");
		Map<String, Object> m = map("status", "success");
		m.putAll(customerMap(c));
		m.put("url_about", "http://service.example/about.html");
		m.put("url_support", "http://service.example/support.html");
		m.put("url_venue_locations", "http://service.example/venue_locations.html");
		return plist(m);
	}

	private Reply profile(Req r, boolean withVenues) {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		List<Venue> list = new ArrayList<>();
		if (withVenues) {
			try {
				double lat = Double.parseDouble(r.q("lat")), lng = Double.parseDouble(r.q("lng"));
				venues.values().stream().filter(v -> v.parent == null && km(lat, lng, v.lat, v.lng) <= NEAR_KM)
						.sorted(Comparator.comparingDouble(v -> km(lat, lng, v.lat, v.lng))).forEach(v -> {
							list.add(v);
							list.addAll(v.children);
						});
			} catch (NumberFormatException noPosition) {
				list.addAll(venues.values());
			}
		}
		Map<String, Object> m = customerMap(c);
		m.put("venues_record", venueList(list)); // the app reads this key even without venues
		return plist(map("status", "success", "package", List.of(m)));
	}

	private Reply items(Req r, String list) {
		Venue v = venues.get(num(r.q("venue_id")));
		if (v == null) return fail("Unknown venue");
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> item : v.items) {
			if (!List.of(item.get("lists").split(" ")).contains(list)) continue;
			Map<String, Object> row = typed(item);
			row.remove("lists");
			row.put("venue_id", v.id);
			rows.add(row);
		}
		return plist(map("status", "success", "menu_revision", typed(v.attrs.get("menu_revision")), "rows", rows));
	}

	private Reply location(Req r) {
		Venue v = venues.get(num(r.q("venue_id")));
		if (v == null) return fail("Unknown venue");
		Map<String, Object> m = map("status", "success", "location_revision", typed(v.attrs.get("location_revision")));
		m.putAll(v.location);
		return plist(m);
	}

	private Reply createOrder(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Please register first");
		Element x = parse(new InputSource(new StringReader(r.body)));
		Venue v = venues.get(num(text(x, "venue_id")));
		if (v == null || v.items.isEmpty()) return fail("This venue does not take orders");
		int pay = num(text(x, "paymentType"));
		if (v.payments.stream().noneMatch(p -> num(p.get("payment_method_id")) == pay))
			return fail("This payment method is not accepted here");
		if (pay == 3 && (c.vaultId.isEmpty() || !c.vaultId.equals(text(x, "vault_id"))))
			return fail("Please add a credit card first");
		Order o = new Order();
		for (Element p : elements(x, "product")) {
			Line l = new Line();
			l.productId = num(text(p, "id"));
			l.quantity = num(text(p, "quantity"));
			l.instructions = text(p, "special_instructions");
			Map<String, String> item = v.items.stream().filter(i -> num(i.get("product_id")) == l.productId).findFirst()
					.orElse(null);
			if (item == null || l.quantity <= 0) return fail("Unknown product or quantity: " + l.productId);
			l.name = item.get("name");
			l.cost = num(item.get("monetary_value"));
			o.subtotal += l.cost * l.quantity;
			o.lines.add(l);
		}
		if (o.lines.isEmpty()) return fail("Your order is empty");
		o.openCredits = num(text(x, "open_credits"));
		if (o.openCredits < 0 || o.openCredits > c.openCredits) return fail("Not enough open credits");
		o.id = nextOrder++;
		o.venueId = v.id;
		o.paymentType = pay;
		o.location = text(x, "location");
		o.tax = num(text(x, "tax"));
		o.gratuity = num(text(x, "gratuity"));
		o.discount = num(text(x, "discount"));
		o.serviceCharge = num(text(x, "service_charge"));
		o.restrictedCredits = num(text(x, "restricted_credits"));
		o.total = num(text(x, "total"));
		o.date = DATE.format(Instant.now());
		c.openCredits -= o.openCredits;
		c.points += o.subtotal / 100; // a point a dollar
		c.orders.add(o);
		event(c, "purchase", "Ordered at " + v.attrs.get("name"), v.id, Instant.now());
		return plist(map("status", "success", "package", List.of(map("order_id", o.id,
				"customer_info", map("open_credit_balance", c.openCredits, "point_balance", c.points),
				"order_receipt", map("rows", List.of(receipt(c, o)))))));
	}

	private Map<String, Object> receipt(Customer c, Order o) {
		Venue v = venues.get(o.venueId);
		String[] seat = o.location.split("\\|");
		String where = seat.length == 3 ? "Section " + seat[0] + ", Row " + seat[1] + ", Seat " + seat[2] : o.location;
		List<Object> items = new ArrayList<>();
		for (Line l : o.lines)
			items.add(map("item_name", l.name, "monetary_value", l.cost * l.quantity, "quantity", l.quantity,
					"special_instructions", l.instructions));
		return map("confirmation_code", String.format("KB%05d", o.id), "fulfilled_at", "", "gratuity", o.gratuity,
				"location", where, "location1", seat.length == 3 ? "Section " + seat[0] : o.location,
				"location2", seat.length == 3 ? "Row " + seat[1] + ", Seat " + seat[2] : "",
				"monetary_discount", o.discount, "monetary_open_credits", o.openCredits,
				"monetary_restricted_credits", o.restrictedCredits, "monetary_service_charge", o.serviceCharge,
				"name", c.fullName, "order_date", o.date, "phone_number", c.phone, "status", "Received", "tax", o.tax,
				"total", o.total, "venue_id", v.id, "venue_image_source", v.attrs.getOrDefault("image_small_source", ""),
				"venue_name", v.attrs.get("name"), "items", items);
	}

	private Reply receipts(Req r) {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		List<Object> rows = new ArrayList<>();
		for (int i = c.orders.size() - 1; i >= 0; i--)
			rows.add(receipt(c, c.orders.get(i)));
		return plist(map("status", "success", "rows", rows));
	}

	private static String gatewayHash(String keyId, String time) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
				.digest((keyId + "|" + time + "|" + GATEWAY_SECRET).getBytes(StandardCharsets.UTF_8)));
	}

	private Reply initCard() throws Exception {
		String keyId = "4101", time = GATEWAY_TIME.format(Instant.now());
		return plist(map("status", "success", "package",
				List.of(map("hash", gatewayHash(keyId, time), "key_id", keyId, "utc_time", time))));
	}

	private Reply gateway(Req r) throws Exception {
		String result;
		String number = r.q("ccnumber");
		if (!gatewayHash(r.q("key_id"), r.q("time")).equals(r.q("hash")))
			result = "response=3&responsetext=Authentication failed&customer_vault_id=";
		else if (!r.q("customer_vault").equals("add_customer") || !number.matches("\\d{13,19}"))
			result = "response=3&responsetext=Invalid card data&customer_vault_id=";
		else if (!gatewayApproves)
			result = "response=2&responsetext=DECLINE&customer_vault_id=";
		else {
			String id = String.valueOf(nextVault++);
			vault.put(id, number.substring(number.length() - 4));
			result = "response=1&responsetext=Customer Added&customer_vault_id=" + id;
		}
		return new Reply("text/plain", result.getBytes(StandardCharsets.UTF_8));
	}

	private Reply ackCard(Req r) {
		Customer c = byId(num(r.q("customer_id")));
		if (c == null) return fail("Unknown customer");
		String mask = vault.get(r.q("vault_id"));
		if (mask == null || !mask.equals(r.q("cc_mask"))) return fail("The card was not saved by the gateway");
		c.vaultId = r.q("vault_id");
		c.ccMask = mask;
		c.ccType = r.q("cc_type");
		return ok();
	}

	private Reply removeCard(Req r) {
		Customer c = customers.get(r.udid);
		if (c == null || c.id != num(r.q("customer_id"))) return fail("Unknown customer");
		if (c.vaultId.isEmpty()) return fail("No credit card on file");
		vault.remove(c.vaultId);
		c.vaultId = c.ccMask = c.ccType = "";
		return ok();
	}

	private Reply statusUpdate(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		Element x = parse(new InputSource(new StringReader(r.body)));
		String status = text(x, "status").trim();
		if (status.isEmpty()) return fail("Status is empty");
		c.status = status;
		event(c, "status", status, num(text(x, "venue_id")), Instant.now());
		return ok();
	}

	private Reply picture(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		Element x = parse(new InputSource(new StringReader(r.body)));
		String type = text(x, "picture_type");
		if (type.equals("camera")) {
			byte[] bytes = Base64.getMimeDecoder().decode(text(x, "picture_enc"));
			if (bytes.length == 0 || bytes.length != num(text(x, "picture_size"))) return fail("The picture arrived incomplete");
			c.picture = bytes;
			c.image = "customers/" + c.id + ".jpg";
		} else if (type.equals("facebook")) {
			c.picture = null;
			c.image = text(x, "picture_path");
		} else
			return fail("Unknown picture type");
		c.pictureType = type;
		c.picturePath = text(x, "picture_path");
		c.pictureRevision++;
		return ok();
	}

	private Reply community(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		int venueId = num(r.q("venue_id"));
		Map<String, Object> pack = map();
		if (!r.body.isBlank()) {
			String status = text(parse(new InputSource(new StringReader(r.body))), "status").trim();
			if (!status.isEmpty()) {
				c.status = status;
				event(c, "status", status, venueId, Instant.now());
				pack.put("status_update", "success");
			}
		}
		String filter = r.q("filter");
		Map<Customer, Event> latest = new LinkedHashMap<>();
		for (Event e : events) {
			Venue at = venues.get(e.venueId);
			boolean here = venueId == 0 || e.venueId == venueId || (at != null && at.parent != null && at.parent.id == venueId);
			if (e.who != c && customers.get(e.who.udid) == e.who && here && (filter.isEmpty() || filter.equals("all") || filter.equals(e.type))
					&& (!latest.containsKey(e.who) || latest.get(e.who).at.isBefore(e.at)))
				latest.put(e.who, e);
		}
		List<Object> feed = new ArrayList<>();
		latest.values().stream().sorted(Comparator.comparing((Event e) -> e.at).reversed())
				.forEach(e -> feed.add(map("c_id", e.who.id, "name", e.who.fullName, "status", e.text, "status_type", e.type,
						"updated_at", DATE.format(e.at), "image_other_source", e.who.image)));
		pack.put("community_feed", feed);
		return plist(map("status", "success", "package", List.of(pack)));
	}

	private Reply gift(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		Element x = parse(new InputSource(new StringReader(r.body)));
		Customer to = byId(num(text(x, "receiving_customer_id")));
		String text = text(x, "msg_text").trim();
		int amount = num(text(x, "gift_amount"));
		if (to == null || customers.get(to.udid) != to) return fail("Unknown recipient");
		if (to == c) return fail("You cannot send yourself a gift");
		if (amount < 0 || (amount == 0 && text.isEmpty())) return fail("Please insert a message or a gift amount");
		if (amount > 0 && c.vaultId.isEmpty()) return fail("Please add a credit card to buy credits to gift");
		to.openCredits += amount;
		if (amount > 0)
			text = (text.isEmpty() ? "" : text + "\n") + String.format("A gift of $%d.%02d in open credits", amount / 100, amount % 100);
		send(c, to, text);
		return plist(map("status", "success", "package", List.of(map("open_credit_balance", c.openCredits))));
	}

	private Reply messages(Req r) {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		List<Object> list = new ArrayList<>();
		for (int i = c.messages.size() - 1; i >= 0; i--) {
			Message m = c.messages.get(i);
			Customer from = byId(m.fromId);
			list.add(map("from", m.from, "image_source", from != null ? from.image : "", "is_read", m.read,
					"message_id", m.id, "message_text", m.text, "received", m.received));
			m.read = true;
		}
		return plist(map("status", "success", "messages", list));
	}

	private Reply replyMessage(Req r) throws Exception {
		Customer c = customers.get(r.udid);
		if (c == null) return fail("Unknown device, please register");
		Element x = parse(new InputSource(new StringReader(r.body)));
		int id = num(text(x, "reply_to_msg_id"));
		String text = text(x, "msg_text").trim();
		Message m = c.messages.stream().filter(msg -> msg.id == id).findFirst().orElse(null);
		Customer to = m == null ? null : byId(m.fromId);
		if (to == null || customers.get(to.udid) != to) return fail("Unknown message");
		if (text.isEmpty()) return fail("Please input message");
		send(c, to, text);
		return ok();
	}

	private Reply image(String path) throws IOException {
		Customer owner = null;
		for (Customer c : customers.values())
			if (c.picture != null && c.image.equals(path)) owner = c;
		if (owner != null) return new Reply("image/jpeg", owner.picture);
		Path file = DIR.resolve("images").resolve(path).normalize();
		if (file.startsWith(DIR.resolve("images")) && Files.isRegularFile(file))
			return new Reply("image/png", Files.readAllBytes(file));
		Reply notFound = new Reply("text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
		notFound.code = 404;
		return notFound;
	}

	private static Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
				+ "<p><small>Kickback stand-in backend</small></p></body></html>";
		return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- replies

	private Map<String, Object> customerMap(Customer c) {
		return map("customer_id", c.id, "full_name", c.fullName, "customer_status", c.status, "has_facebook",
				c.pictureType.equals("facebook"),
				"image_profile_path", c.pictureType.equals("camera") ? "local" : c.pictureType, "image_source", c.picturePath,
				"image_source_revision", c.pictureRevision, "open_credit_balance", c.openCredits, "open_rating", c.rating,
				"point_balance", c.points, "see_all_auth_venues", false, "cc_mask", c.ccMask, "cc_type", c.ccType,
				"vault_id", c.vaultId);
	}

	private List<Object> venueList(Iterable<Venue> list) {
		List<Object> out = new ArrayList<>();
		for (Venue v : list) {
			Map<String, Object> m = typed(v.attrs);
			m.put("is_parent_venue", !v.children.isEmpty());
			m.put("parent_venue_id", v.parent != null ? v.parent.id : 0);
			List<Object> banners = new ArrayList<>(), payments = new ArrayList<>();
			v.banners.forEach(b -> banners.add(typed(b)));
			v.payments.forEach(p -> payments.add(typed(p)));
			m.put("banner_ads", banners);
			m.put("payment_methods", payments);
			out.add(m);
		}
		return out;
	}

	private static Reply ok() {
		return plist(map("status", "success"));
	}

	private static Reply fail(String message) {
		return plist(map("status", "failure", "package", List.of(map("error_message", message))));
	}

	private static Reply plist(Object value) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		write(sb, value);
		return new Reply("text/xml; charset=UTF-8", sb.append("</plist>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map<?, ?> m) {
			sb.append("<dict>\n");
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append("<key>").append(esc(e.getKey().toString())).append("</key>");
				write(sb, e.getValue());
			}
			sb.append("</dict>\n");
		} else if (v instanceof List<?> l) {
			sb.append("<array>\n");
			for (Object o : l)
				write(sb, o);
			sb.append("</array>\n");
		} else if (v instanceof Boolean b)
			sb.append(b ? "<true/>\n" : "<false/>\n");
		else if (v instanceof Integer)
			sb.append("<integer>").append(v).append("</integer>\n");
		else
			sb.append("<string>").append(esc(String.valueOf(v))).append("</string>\n");
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	/** Data-file text as plist values: true/false as booleans, whole numbers as integers. */
	private static Map<String, Object> typed(Map<String, String> attrs) {
		Map<String, Object> m = new LinkedHashMap<>();
		attrs.forEach((k, v) -> m.put(k, typed(v)));
		return m;
	}

	private static Object typed(String v) {
		if (v == null) return 0;
		if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
		return v.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(v) : v;
	}

	// ---------------------------------------------------------------- small helpers

	private static Element parse(InputSource in) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad XML: " + e.getMessage(), e);
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && e.getTagName().equals(tag)) out.add(e);
		return out;
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> out = new ArrayList<>();
		for (int i = 0; i < parent.getElementsByTagName(tag).getLength(); i++)
			out.add((Element) parent.getElementsByTagName(tag).item(i));
		return out;
	}

	/** Text of the first element of this name under e, or "". */
	private static String text(Element e, String tag) {
		Node n = e.getElementsByTagName(tag).item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static Map<String, String> attrs(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		return m;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
