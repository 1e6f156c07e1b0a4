/*
 * Part of the backend stand-in (StubServer): the canteen of the OA host. Menus per location from
 * data/oa.json, orders per user by date (stock taken and given back), the order reminder flag.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import server.StubServer.Req;

import static server.OaRoutes.fail;
import static server.OaRoutes.ok;
import static server.OaRoutes.res;
import static server.StubServer.route;

final class Canteen {

    private Canteen() {
    }

    static void register() {
        route("GET", "api/Cater/GetOrderMenuList", Canteen::menus);
        route("POST", "api/Cater/SubmitByDates", Canteen::submit);
        route("POST", "api/Cater/Cancel", Canteen::cancel);
        route("GET", "api/Cater/GetRecieveRemind", req -> {
            Store.User u = req.user();
            return u == null ? fail("登录已失效") : ok("Y".equals(OrgRoutes.str(prefs(u), "remind", "N")));
        });
        route("POST", "api/Cater/SetRecieveRemind", req -> {
            Store.User u = req.user();
            if (u == null) {
                return fail("登录已失效");
            }
            prefs(u).addProperty("remind", "Y".equalsIgnoreCase(req.p("Flag", "N")) ? "Y" : "N");
            return ok(true);
        });
    }

    private static JsonObject canteen() {
        return Store.get().doc("oa").getAsJsonObject().getAsJsonObject("canteen");
    }

    private static JsonObject prefs(Store.User u) {
        return Store.get().settings(u.userId, "canteen");
    }

    private static JsonArray orders(Store.User u) {
        JsonObject p = prefs(u);
        if (!p.has("orders")) {
            p.add("orders", new JsonArray());
        }
        return p.getAsJsonArray("orders");
    }

    private static JsonObject menu(String id) {
        for (JsonElement e : canteen().getAsJsonArray("menus")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized Object menus(Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail("登录已失效");
        }
        String location = req.p("location", "");
        JsonObject c = canteen();
        JsonArray menus = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("menus")) {
            JsonObject m = e.getAsJsonObject();
            String at = m.get("Location").getAsString();
            // the app sends the place's display name, e.g. one containing "171"
            if (location.isEmpty() || location.contains(at) || at.contains(location)) {
                menus.add(m);
            }
        }
        String today = OaRoutes.today();
        JsonArray orders = new JsonArray();
        for (JsonElement e : orders(u)) {
            if (e.getAsJsonObject().get("OrderDate").getAsString().substring(0, 10).compareTo(today) >= 0) {
                orders.add(e);
            }
        }
        JsonObject d = new JsonObject();
        d.add("Cycle", c.get("cycle"));
        d.addProperty("ServerTime", today);
        d.addProperty("MealType", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 14 ? 1 : 2);
        d.add("IsOpen", c.get("isOpen"));
        d.add("OrderList", orders);
        d.add("MenuList", menus);
        return ok(d);
    }

    private static synchronized Object submit(Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail("登录已失效");
        }
        JsonObject m = menu(req.p("MenuId", ""));
        if (m == null) {
            return fail("菜品不存在");
        }
        JsonElement datesEl = req.json.get("Dates");
        int count = Math.max(1, req.i("Count", 1));
        if (datesEl == null || !datesEl.isJsonArray() || datesEl.getAsJsonArray().size() == 0) {
            return fail("请选择日期");
        }
        JsonArray dates = datesEl.getAsJsonArray();
        int need = dates.size() * count;
        int stock = m.get("Stock").getAsInt();
        if (need > stock) {
            return fail("库存不足，剩余" + stock + "份");
        }
        m.addProperty("Stock", stock - need);
        m.addProperty("OrderCount", (m.has("OrderCount") ? m.get("OrderCount").getAsInt() : 0) + need);
        m.addProperty("AllCount", (m.has("AllCount") ? m.get("AllCount").getAsInt() : 0) + need);
        boolean pack = Boolean.parseBoolean(req.p("IsPackage", "false"));
        for (JsonElement d : dates) {
            for (int i = 0; i < count; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", Store.get().newId());
                o.addProperty("Name", m.get("Name").getAsString());
                o.addProperty("MenuId", m.get("Id").getAsString());
                o.add("Type", m.get("Type"));
                o.addProperty("MealType", req.i("MealType", m.get("MealType").getAsInt()));
                o.addProperty("IsPackage", pack);
                o.addProperty("Price", pack && m.get("IsPackage").getAsBoolean()
                        ? m.get("PackagePrice").getAsInt() : m.get("Price").getAsInt());
                o.add("Img", m.get("Img"));
                o.addProperty("OrderDate", d.getAsString().substring(0, Math.min(10, d.getAsString().length())) + " 00:00:00");
                o.addProperty("Location", req.p("Location", m.get("Location").getAsString()));
                orders(u).add(o);
            }
        }
        return res(0, "订餐成功", null);
    }

    private static synchronized Object cancel(Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail("登录已失效");
        }
        JsonArray orders = orders(u);
        for (int i = 0; i < orders.size(); i++) {
            JsonObject o = orders.get(i).getAsJsonObject();
            if (o.get("Id").getAsString().equals(req.p("OrderId"))) {
                if (o.get("OrderDate").getAsString().substring(0, 10).compareTo(OaRoutes.today()) <= 0) {
                    return fail("当天的订餐不能取消");
                }
                orders.remove(i);
                JsonObject m = menu(o.get("MenuId").getAsString());
                if (m != null) {
                    m.addProperty("Stock", m.get("Stock").getAsInt() + 1);
                    m.addProperty("OrderCount", Math.max(0, m.get("OrderCount").getAsInt() - 1));
                }
                return res(0, "已取消", null);
            }
        }
        return fail("订单不存在");
    }
}
