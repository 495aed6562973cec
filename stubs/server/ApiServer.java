/*
 * Stands in for the app's backend (http://api.test.service.example/ and the image host
 * http://gl.test.service.example/), which cannot be had. A small working replacement: a JDK HttpServer
 * on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort). It keeps what
 * the app posts in memory and computes every answer from that and from seed.json (the admin-side
 * content the app only reads). See README.md beside this file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	public static final String API_HOST = "api.test.service.example";
	public static final String IMAGE_HOST = "gl.test.service.example";
	/** What pinning a post costs; a balance comes only from giveBalance. */
	public static final int TOP_PRICE = 10;
	static final int PAGE_SIZE = 10;

	/** Module stores by the codes the app uses (TapHelper, FavoritesHelper, CommentDialog); 1 (market) is seed data. */
	static final String[] MODULES = { "Recruitment", "Market", "Rent", "TailGoods", "Merchant", "Showcase" };
	static final String[] MODULE_NAMES = { "人才招聘", "市场分布", "转让招租", "尾货中心", "区域招商", "展柜信息" };

	private HttpServer http;
	private JSONObject seed;
	private final Map<String, List<JSONObject>> stores = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(); // token -> user name
	private final Map<String, Integer> balances = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>(); // uploaded file path -> bytes
	private final Random random = new Random();
	private int nextId = 1;
	/** The caller of the request being handled (from the Token header), or null. */
	private JSONObject me;

	/** A request the server turns down: answered with Successed 0 and this message. */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	// ---------------------------------------------------------------- start, stop, inspection

	/** Starts a fresh server on 127.0.0.1 (port 0: a free one) with the seed loaded. */
	public static ApiServer start(int port) throws IOException {
		final ApiServer s = new ApiServer();
		s.loadSeed();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", ex -> s.handle(ex));
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * What the server holds in one store, oldest first: "User", "Sms" (verify codes sent), the module
	 * stores "Recruitment", "Rent", "TailGoods", "Merchant", "Showcase",
	 * "Settle", "Comment", "Complain", "Call", "Favourites", "Upload".
	 */
	public synchronized List<JSONObject> records(String store) {
		return new ArrayList<>(store(store));
	}

	/** Adds to a user's balance; the only way a balance is made (pinning a post spends TOP_PRICE). */
	public synchronized void giveBalance(String userName, int amount) {
		balances.put(userName, balance(userName) + amount);
	}

	public synchronized int balance(String userName) {
		Integer b = balances.get(userName);
		return b == null ? 0 : b;
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0)
				host = host.substring(0, host.indexOf(':'));
			String path = ex.getRequestURI().getPath();
			String token = ex.getRequestHeaders().getFirst("Token");
			me = token == null ? null : find("User", "UserName", tokens.get(token));
			JSONObject answer;
			if (IMAGE_HOST.equals(host)) {
				if (!path.equals("/fileupload/apiuploadimage")) {
					sendFile(ex, path);
					return;
				}
				answer = upload(ex);
			} else if (API_HOST.equals(host)) {
				answer = api(ex, path);
			} else {
				send(ex, 404, fail("未知主机: " + host));
				return;
			}
			if (answer == null)
				send(ex, 404, fail("没有这个接口: " + path));
			else
				send(ex, 200, answer);
		} catch (Refused e) {
			send(ex, 200, fail(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, fail(e.toString()));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, JSONObject answer) throws IOException {
		send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** The JSON body; POSTs without one (Volley sends none for a null body) give an empty object. */
	private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
		String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		return s.isEmpty() || s.equals("null") ? new JSONObject() : new JSONObject(s);
	}

	// ---------------------------------------------------------------- the API host

	private JSONObject api(HttpExchange ex, String path) throws Exception {
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		String action = seg[0] + "/" + (seg.length > 1 ? seg[1] : "");
		String id = seg.length > 2 ? seg[2] : "";
		Map<String, String> q = query(ex);
		JSONObject in = body(ex);
		int pn = num(q.get("pn"), 1);
		switch (action) {
		case "Account/GetVerifyCode":
			return verifyCode(in.optString("Number").trim());
		case "Account/Register":
			return register(in);
		case "Account/Login":
			return login(in);
		case "Account/UserInfo":
			return userInfo();
		case "Account/ChangePassword":
			return changePassword(in);
		case "Account/UserInfoEdit":
			return editUser(in);
		case "Account/GetMessageList":
			return messageList(pn);
		case "Area/GetAllCity":
			return ok(where(seed.getJSONArray("Areas"), "ParentId", q.get("pid")), "");
		case "home/Advertisement":
			return home();
		case "Category/List":
			return ok(seed.getJSONArray("Categories"), "");
		case "Category/GetAllCompany":
			return ok(where(seed.getJSONArray("Companies"), "CategoryId", q.get("categoryId")), "");
		case "PushCompany/List":
			return pushCompanies();
		case "Company/List":
			return searchCompanies(q.get("brand"), pn);
		case "Company/GetCompany":
			return company(id);
		case "ModuleStats/List":
			return moduleStats();
		case "Market/List":
			return marketList(q, pn);
		case "Market/Detail":
			return marketDetail(id);
		case "Comment/Add":
			return comment(in);
		case "Favourites/Favourites":
			return toggleFavourite(in);
		case "Favourites/CheckIsFavourites":
			return ok(favourite(me().optString("UserName"), in.optInt("Type"), in.optInt("TypeId")) != null, "");
		case "Favourites/List":
			return favourites(pn);
		case "Complain/Add":
			return complain(in);
		case "CallPhone/Call":
			return call(q.get("phone"));
		case "Settle/Add":
			return settle(in);
		}
		int m = module(seg[0]);
		if (m < 0 || m == 1 || seg.length < 2)
			return null;
		switch (seg[1]) {
		case "Add":
			return ok(post(m, in, me()).getInt("Id"), "发布成功");
		case "List":
			return list(m, q, pn);
		case "Detail":
			return detail(m, id);
		case "Delete":
			store(MODULES[m]).remove(own(m, id));
			return ok(null, "删除成功");
		case "Top":
			return pin(m, id);
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject verifyCode(String number) throws Exception {
		if (number.isEmpty())
			throw new Refused("请输入手机号");
		if (find("User", "UserName", number) != null)
			throw new Refused("该手机号已注册");
		String code = String.format("%04d", random.nextInt(10000));
		add("Sms", new JSONObject().put("Number", number).put("Code", code).put("CreateTime", now()));
		return ok(null, "验证码已发送"); // the code goes by SMS only; Register checks it
	}

	private JSONObject register(JSONObject in) throws Exception {
		String name = in.optString("UserName").trim();
		JSONObject sms = null;
		for (JSONObject r : store("Sms"))
			if (r.getString("Number").equals(name))
				sms = r; // the latest code sent counts
		if (name.isEmpty())
			throw new Refused("请输入手机号");
		if (sms == null || !sms.getString("Code").equals(in.optString("VerifyCode")))
			throw new Refused("验证码错误");
		if (in.optString("Password").isEmpty())
			throw new Refused("请输入密码");
		if (!in.optString("Password").equals(in.optString("ConfirmPassword")))
			throw new Refused("两次密码输入不一致");
		if (find("User", "UserName", name) != null)
			throw new Refused("该手机号已注册");
		add("User", new JSONObject().put("Id", nextId++).put("UserName", name).put("Password", in.optString("Password"))
				.put("NickName", in.optString("NickName")).put("CityId", in.optString("CityId"))
				.put("HeadImage", "").put("Level", "普通会员").put("CreateTime", now()));
		return ok(null, "注册成功");
	}

	private JSONObject login(JSONObject in) throws Exception {
		JSONObject user = find("User", "UserName", in.optString("UserName").trim());
		if (user == null || !user.getString("Password").equals(in.optString("Password")))
			throw new Refused("用户名或密码错误");
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.getString("UserName"));
		return ok(new JSONObject().put("Token", token), "登录成功");
	}

	private JSONObject userInfo() throws Exception {
		JSONObject user = me();
		String name = user.getString("UserName");
		// counts what my posts (Account/GetMessageList) lists
		int released = 0;
		for (int m : MY_POST_MODULES)
			released += where(store(MODULES[m]), "UserName", name).size();
		return ok(new JSONObject().put("UserId", user.getInt("Id")).put("UserName", name)
				.put("NickName", user.getString("NickName")).put("Level", user.getString("Level"))
				.put("CollectCount", where(store("Favourites"), "UserName", name).size())
				.put("ReleaseCount", released).put("HeadImage", user.getString("HeadImage")), "");
	}

	private JSONObject changePassword(JSONObject in) throws Exception {
		JSONObject user = me();
		if (!user.getString("Password").equals(in.optString("OldPassword")))
			throw new Refused("原密码错误");
		if (in.optString("NewPassword").isEmpty())
			throw new Refused("请输入新密码");
		if (!in.optString("NewPassword").equals(in.optString("ConfirmPassword")))
			throw new Refused("两次密码输入不一致");
		user.put("Password", in.getString("NewPassword"));
		return ok(null, "修改密码成功");
	}

	private JSONObject editUser(JSONObject in) throws Exception {
		JSONObject user = me();
		if (in.has("NickName")) {
			if (in.getString("NickName").trim().isEmpty())
				throw new Refused("昵称不能为空");
			user.put("NickName", in.getString("NickName"));
		}
		if (in.has("HeadUrl"))
			user.put("HeadImage", in.getString("HeadUrl"));
		return ok(null, "修改成功");
	}

	/** Indexes in MODULES of the posts a user sees as their own: recruitment, rent, tail goods. */
	static final int[] MY_POST_MODULES = { 0, 2, 3 };

	/** The caller's own recruitment (Type 1), rent (2) and tail-goods (3) posts, newest first. */
	private JSONObject messageList(int pn) throws Exception {
		String name = me().getString("UserName");
		List<JSONObject> mine = new ArrayList<>();
		int[] modules = MY_POST_MODULES;
		for (int i = 0; i < modules.length; i++) {
			for (JSONObject r : where(store(MODULES[modules[i]]), "UserName", name)) {
				mine.add(new JSONObject().put("Id", r.getInt("Id")).put("UserId", r.getInt("UserId"))
						.put("Title", title(modules[i], r)).put("State", 1).put("StateStr", "已发布")
						.put("Type", i + 1).put("IsTop", r.getBoolean("IsTop")).put("CreateTime", r.getString("CreateTime")));
			}
		}
		sortNewest(mine);
		return ok(page(mine, pn), "");
	}

	// ---------------------------------------------------------------- module posts

	/** Stores a post: the fields as sent plus Id, owner, CreateTime, BrowseNumber, IsTop, Type, Img1..Img6, Thumbnail. */
	private JSONObject post(int m, JSONObject in, JSONObject user) throws JSONException {
		JSONObject r = new JSONObject(in.toString());
		r.put("Id", nextId++);
		r.put("UserId", user.getInt("Id"));
		r.put("UserName", user.getString("UserName"));
		r.put("CreateTime", now());
		r.put("BrowseNumber", 0);
		r.put("IsTop", false);
		// the kind (0 sell / transfer / brand investment, 1 buy / rent / brand demand) is "Type" for rent
		// and tail goods and "MsgType" for local brands and showcases; lists and details give it as Type
		if (m >= 2)
			r.put("Type", r.optInt(m >= 4 ? "MsgType" : "Type"));
		for (int i = 1; i <= 6; i++)
			if (!r.has("Img" + i))
				r.put("Img" + i, "");
		r.put("Thumbnail", r.getString("Img1"));
		add(MODULES[m], r);
		return r;
	}

	/** MsgType 3 keeps kind 0, 4 kind 1, else all; AreaLv2Id and GoodsKind filter when given; pinned first. */
	private JSONObject list(int m, Map<String, String> q, int pn) throws JSONException {
		int msgType = num(q.get("MsgType"), 1);
		int kind = msgType == 3 ? 0 : msgType == 4 ? 1 : -1;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : filter(store(MODULES[m]), q)) {
			if (kind < 0 || r.optInt("Type", kind) == kind)
				rows.add(r);
		}
		sortNewest(rows);
		List<JSONObject> pinned = where(rows, "IsTop", "true");
		rows.removeAll(pinned);
		rows.addAll(0, pinned);
		return listAnswer(m, rows, pn);
	}

	private JSONObject listAnswer(int m, List<JSONObject> rows, int pn) throws JSONException {
		// the banner ads come with the first page only (the app appends the ads of every page)
		JSONArray ads = new JSONArray(pn == 1 ? where(seed.getJSONArray("ListAdvertisements"), "Type", "" + m)
				: Collections.emptyList());
		return ok(new JSONObject().put("List", new JSONArray(page(rows, pn))).put("Advertisement", ads), "");
	}

	private JSONObject detail(int m, String id) throws Exception {
		JSONObject r = find(MODULES[m], "Id", id);
		if (r == null)
			throw new Refused("信息不存在");
		r.put("BrowseNumber", r.getInt("BrowseNumber") + 1);
		JSONObject out = new JSONObject(r.toString());
		out.put("CommentList", new JSONArray(where(where(store("Comment"), "ModuleType", "" + m), "ModuleId", id)));
		return ok(out, "");
	}

	/** The caller's own post, or Refused. */
	private JSONObject own(int m, String id) throws Exception {
		JSONObject r = find(MODULES[m], "Id", id);
		if (r == null)
			throw new Refused("信息不存在");
		if (!r.getString("UserName").equals(me().getString("UserName")))
			throw new Refused("只能操作自己发布的信息");
		return r;
	}

	private JSONObject pin(int m, String id) throws Exception {
		JSONObject r = own(m, id);
		String name = me.getString("UserName");
		if (balance(name) < TOP_PRICE)
			throw new Refused("余额不足，置顶需要" + TOP_PRICE + "元");
		balances.put(name, balance(name) - TOP_PRICE);
		r.put("IsTop", true);
		return ok(null, "置顶成功");
	}

	private JSONObject settle(JSONObject in) throws Exception {
		JSONObject r = new JSONObject(in.toString());
		r.put("Id", nextId++).put("UserName", me().getString("UserName")).put("CreateTime", now());
		add("Settle", r);
		return ok(null, "提交成功，请等待审核");
	}

	/** The title a post shows in headlines, favourites and the user's own list. */
	private static String title(int m, JSONObject r) {
		switch (m) {
		case 1:
			return r.optString("Name");
		case 3:
		case 4:
			return r.optString("Brand");
		case 5:
			return r.optString("ProductIntro");
		default:
			return r.optString("Title");
		}
	}

	// ---------------------------------------------------------------- read-only content (seed) and stats

	private JSONObject home() throws JSONException {
		JSONObject data = new JSONObject(seed.getJSONObject("Home").toString());
		// headlines: the latest posts of every module
		List<JSONObject> latest = new ArrayList<>();
		for (int m = 0; m < MODULES.length; m++) {
			if (m == 1)
				continue;
			for (JSONObject r : store(MODULES[m]))
				latest.add(new JSONObject().put("Msg", "【" + MODULE_NAMES[m] + "】" + title(m, r))
						.put("ModuleType", m).put("ModuleId", r.getInt("Id")));
		}
		sortBy(latest, "ModuleId");
		data.put("TopLine", new JSONArray(latest.subList(0, Math.min(5, latest.size()))));
		return ok(data, "");
	}

	private JSONObject pushCompanies() throws Exception {
		JSONArray out = new JSONArray();
		JSONArray pushed = seed.getJSONArray("PushCompanies");
		for (int i = 0; i < pushed.length(); i++) {
			JSONObject p = new JSONObject(pushed.getJSONObject(i).toString());
			JSONObject c = find(seed.getJSONArray("Companies"), "Id", p.getString("CompanyId"));
			out.put(p.put("BrowseNumber", c.optInt("BrowseNumber")));
		}
		return ok(out, "");
	}

	private JSONObject searchCompanies(String brand, int pn) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : list(seed.getJSONArray("Companies"))) {
			if (brand == null || c.getString("Brand").contains(brand) || c.getString("Name").contains(brand))
				found.add(c);
		}
		return ok(page(found, pn), "");
	}

	private JSONObject company(String id) throws Exception {
		JSONObject c = find(seed.getJSONArray("Companies"), "Id", id);
		if (c == null)
			throw new Refused("没有找到该公司");
		c.put("BrowseNumber", c.optInt("BrowseNumber") + 1);
		return ok(c, "");
	}

	private JSONObject marketList(Map<String, String> q, int pn) throws JSONException {
		return listAnswer(1, filter(list(seed.getJSONArray("Markets")), q), pn);
	}

	private JSONObject marketDetail(String id) throws Exception {
		JSONObject market = find(seed.getJSONArray("Markets"), "Id", id);
		if (market == null)
			throw new Refused("信息不存在");
		market.put("BrowseNumber", market.optInt("BrowseNumber") + 1);
		return ok(market, "");
	}

	/** Favourites and views of recruitment, rent and market, in that order (FragmentFind's cells). */
	private JSONObject moduleStats() throws JSONException {
		JSONArray out = new JSONArray();
		for (int m : new int[] { 0, 2, 1 }) {
			int views = 0;
			for (JSONObject r : m == 1 ? list(seed.getJSONArray("Markets")) : store(MODULES[m]))
				views += r.optInt("BrowseNumber");
			out.put(new JSONObject().put("FavoriteNum", where(store("Favourites"), "Type", "" + m).size())
					.put("BrowseNum", views));
		}
		return ok(out, "");
	}

	// ---------------------------------------------------------------- comments, favourites, complaints, calls

	private JSONObject comment(JSONObject in) throws Exception {
		JSONObject user = me();
		add("Comment", new JSONObject().put("Id", nextId++).put("UserName", user.getString("UserName"))
				.put("NickName", user.getString("NickName")).put("Msg", in.optString("Msg"))
				.put("ModuleType", in.optInt("ModuleType")).put("ModuleId", in.optInt("ModuleId")).put("CreateTime", now()));
		return ok(null, "评论成功");
	}

	private JSONObject favourite(String name, int type, int typeId) throws JSONException {
		for (JSONObject f : where(store("Favourites"), "UserName", name))
			if (f.getInt("Type") == type && f.getInt("TypeId") == typeId)
				return f;
		return null;
	}

	/** Adds the favourite, or removes it when the user has it already; Data is the new state. */
	private JSONObject toggleFavourite(JSONObject in) throws Exception {
		String name = me().getString("UserName");
		int type = in.optInt("Type"), typeId = in.optInt("TypeId");
		JSONObject f = favourite(name, type, typeId);
		if (f != null) {
			store("Favourites").remove(f);
			return ok(false, "已取消收藏");
		}
		JSONObject target = type < 0 || type >= MODULES.length ? null
				: type == 1 ? find(seed.getJSONArray("Markets"), "Id", "" + typeId) : find(MODULES[type], "Id", "" + typeId);
		if (target == null)
			throw new Refused("信息不存在");
		add("Favourites", new JSONObject().put("UserName", name).put("Type", type).put("TypeId", typeId)
				.put("Title", title(type, target)).put("TypeName", MODULE_NAMES[type]).put("AddTime", now()));
		return ok(true, "收藏成功");
	}

	private JSONObject favourites(int pn) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : where(store("Favourites"), "UserName", me().getString("UserName")))
			rows.add(0, new JSONObject().put("Id", f.getInt("TypeId")).put("Title", f.getString("Title"))
					.put("Type", f.getInt("Type")).put("TypeName", f.getString("TypeName")).put("AddTime", f.getString("AddTime")));
		return ok(page(rows, pn), "");
	}

	private JSONObject complain(JSONObject in) throws JSONException {
		add("Complain", new JSONObject().put("Id", nextId++).put("UserName", me == null ? "" : me.getString("UserName"))
				.put("ModuleType", in.optInt("ModuleType")).put("ModuleId", in.optInt("ModuleId"))
				.put("Msg", in.optString("Msg")).put("CreateTime", now()));
		return ok(null, "举报成功，我们会尽快处理");
	}

	private JSONObject call(String phone) throws JSONException {
		add("Call", new JSONObject().put("Phone", phone == null ? "" : phone)
				.put("UserName", me == null ? "" : me.getString("UserName")).put("CreateTime", now()));
		return ok(null, "");
	}

	// ---------------------------------------------------------------- the image host: uploads and files

	/** A multipart/form-data upload; the part named "file" is kept and served at the URL returned. */
	private JSONObject upload(HttpExchange ex) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
		// ISO-8859-1 keeps one char per byte, so indexes into the text are indexes into the body
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int part = body.indexOf("name=\"file\"");
		if (boundaryAt < 0 || part < 0)
			throw new Refused("没有上传文件");
		String boundary = type.substring(boundaryAt + 9).replace("\"", "").split(";")[0].trim();
		int start = body.indexOf("\r\n\r\n", part) + 4;
		int end = body.indexOf("\r\n--" + boundary, start);
		byte[] bytes = body.substring(start, end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
		String ext = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "png"
				: bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' ? "gif" : "jpg";
		String path = "/uploads/" + nextId++ + "." + ext;
		files.put(path, bytes);
		String url = "http://" + IMAGE_HOST + path;
		add("Upload", new JSONObject().put("Url", url).put("Size", bytes.length)
				.put("UserName", me == null ? "" : me.getString("UserName")).put("CreateTime", now()));
		return ok(url, "上传成功");
	}

	/** Uploaded files, and the seed's images (resources /server/images/...). */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = files.get(path);
		if (bytes == null) {
			InputStream in = ApiServer.class.getResourceAsStream("/server" + path);
			if (in == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			bytes = in.readAllBytes();
			in.close();
		}
		send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", bytes);
	}

	// ---------------------------------------------------------------- helpers

	private void loadSeed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json");
		try {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	private JSONObject me() throws Refused {
		if (me == null)
			throw new Refused("请先登录");
		return me;
	}

	private List<JSONObject> store(String name) {
		List<JSONObject> s = stores.get(name);
		if (s == null) {
			s = new ArrayList<>();
			stores.put(name, s);
		}
		return s;
	}

	private void add(String store, JSONObject record) {
		store(store).add(record);
	}

	private static int module(String name) {
		for (int m = 0; m < MODULES.length; m++)
			if (MODULES[m].equals(name))
				return m;
		return -1;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			l.add(array.getJSONObject(i));
		return l;
	}

	/** The records whose field, as text, equals value (all of them when value is null). */
	private static List<JSONObject> where(List<JSONObject> records, String field, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : records)
			if (value == null || value.equals(r.optString(field, null)))
				l.add(r);
		return l;
	}

	private static List<JSONObject> where(JSONArray array, String field, String value) throws JSONException {
		return where(list(array), field, value);
	}

	/** The list filters a query may carry: the area and the goods kind. */
	private static List<JSONObject> filter(List<JSONObject> records, Map<String, String> q) {
		return where(where(records, "AreaLv2Id", q.get("AreaLv2Id")), "GoodsKind", q.get("GoodsKind"));
	}

	private JSONObject find(String store, String field, String value) {
		List<JSONObject> l = where(store(store), field, value == null ? "" : value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
		List<JSONObject> l = where(array, field, value == null ? "" : value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static void sortNewest(List<JSONObject> l) {
		sortBy(l, "Id");
	}

	/** Sorts by an int field, highest first. */
	private static void sortBy(List<JSONObject> l, final String field) {
		Collections.sort(l, (a, b) -> b.optInt(field) - a.optInt(field));
	}

	private static List<JSONObject> page(List<JSONObject> l, int pn) {
		int from = Math.max(0, (pn - 1) * PAGE_SIZE);
		return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + PAGE_SIZE));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Times as the app's CreateTime fields carry them: "yyyy-MM-dd HH:mm:ss", local time. */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A success; Data may be a list of records (sent as an array). */
	private static JSONObject ok(Object data, String message) throws JSONException {
		if (data instanceof List)
			data = new JSONArray((List<?>) data);
		return new JSONObject().put("Successed", 1).put("Message", message).put("Data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("Successed", 0).put("Message", message).put("Data", JSONObject.NULL);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
