/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the car requests — offers of
 * one type in a region (5579, counted for Personal's hot-search board), today's special (5534) and
 * the special sales (5582), the hero and deals boards (5547, 5590), showrooms (load 5595/5597/5578,
 * publish 5594/5596/5577, delete a series 5052), favourites (5208/5209/5210), brand
 * subscriptions (5517, 5206), contracted showrooms (5565), the stock pool (5584) and main brands
 * (5586, 5585). State and rules: Market.
 */
package alvatecstub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Cars {
    /** Rows of a board. */
    static final int BOARD = 20;

    private Cars() {
    }

    static void register(Map<Integer, Handler> m) {
        m.put(5579, Cars::search);
        m.put(5534, Cars::teTui);
        m.put(5582, (c, f) -> sales(c, f, 6592, Market.specialCars(c.store())));
        m.put(5547, Cars::heroes);
        m.put(5590, Cars::deals);
        m.put(5595, (c, f) -> showroom(c, 6606, me(c, f)));
        m.put(5597, (c, f) -> showroom(c, 6608, me(c, f)));
        m.put(5578, (c, f) -> showroom(c, 6589, c.store().userById(f.str(15))));
        m.put(5594, (c, f) -> publish(c, f, 6605));
        m.put(5596, (c, f) -> publish(c, f, 6607));
        m.put(5577, (c, f) -> publish(c, f, 6588));
        m.put(5052, Cars::deleteSeries);
        m.put(5208, Cars::addCollect);
        m.put(5209, Cars::collects);
        m.put(5210, (c, f) -> {
            String seller = f.str(15);
            c.store().market.collects.removeIf(x -> x.buyer.equals(me(c, f).id) && x.seller.equals(seller));
        });
        m.put(5517, Cars::yues);
        m.put(5206, Cars::yueQuotes);
        m.put(5565, Cars::teYue);
        m.put(5584, Cars::pool);
        m.put(5586, Cars::getAuth);
        m.put(5585, Cars::setAuth);
    }

    private static Store.User me(Conn c, Frame f) {
        return c.store().userByPhone(f.id);
    }

    /** 6577: the records of the users a list names (not the asker's own, which would replace his). */
    private static void users(Conn c, Frame f, Collection<String> ids) {
        Out o = new Out();
        int n = 0;
        for (String id : new LinkedHashSet<>(ids)) {
            Store.User u = c.store().userById(id);
            if (u != null && !u.phone.equals(f.id)) {
                o.raw(u.rec(6577, false));
                n++;
            }
        }
        if (n > 0) c.send(6577, new Out().i32(n).raw(o.bytes()));
    }

    /** SALE124: one car for sale as the lists show it. */
    private static Out sale(Store s, Out o, Store.Car car) {
        Store.User u = s.userById(car.seller);
        Store.Type t = Market.type(s, car.typeId);
        o.str(car.seller, 15).i32(car.weight).u8(u.vip).u8(car.valid).str(car.id, 12).gbk(car.cityId, 6)
                .str(car.typeId, 9).gbk(t.name, 20).str(t.price, 20).str(car.salep, 20).i16(car.pretime)
                .str(car.pubtime, 8).u8(car.note.isEmpty() ? 0 : 1);
        if (!car.note.isEmpty()) o.gbkn(car.note);
        return o.u8(u.metal).i32(car.allowance);
    }

    /** The dealers' records, then the cars (6590 offers, 6592 special sales). */
    private static void sales(Conn c, Frame f, int ev, List<Store.Car> cars) {
        List<String> sellers = new ArrayList<>();
        Out o = new Out();
        for (Store.Car car : cars) {
            sellers.add(car.seller);
            sale(c.store(), o, car);
        }
        users(c, f, sellers);
        c.send(ev, o);
    }

    /** 5579 region, type -> the offers; a search of a known type counts for the hot-search board and the asker. */
    static void search(Conn c, Frame f) {
        Store s = c.store();
        String region = f.str(6), typeId = f.str(9);
        Store.User me = me(c, f);
        if (Market.type(s, typeId) != null) {
            s.personal.searches.merge(typeId, 1, Integer::sum);
            if (me != null) me.pra[4]++;
        }
        sales(c, f, 6590, Market.offers(s, typeId, region));
    }

    /** 5534 -> 6549 the next of today's specials for this phone, or an empty body when there is none. */
    static void teTui(Conn c, Frame f) {
        Store s = c.store();
        List<Store.Car> l = Market.specialCars(s);
        if (l.isEmpty()) {
            c.send(6549, new byte[0]);
            return;
        }
        Store.Car car = l.get((s.market.teTuiSeen.merge(f.id, 1, Integer::sum) - 1) % l.size());
        users(c, f, List.of(car.seller));
        c.send(6549, sale(s, new Out(), car));
    }

    /** 5547 -> 5561 users by deals; head: avatar (1 man, 2 woman), bit 3 gold medal. */
    static void heroes(Conn c, Frame f) {
        Store s = c.store();
        List<Store.User> us = new ArrayList<>();
        List<Integer> ns = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Market.ranked(s.market.dealsByUser(s))) {
            Store.User u = s.userById(e.getKey());
            if (u != null && us.size() < BOARD) {
                us.add(u);
                ns.add(e.getValue());
            }
        }
        Out o = new Out().u8(us.size());
        for (int i = 0; i < us.size(); i++) {
            Store.User u = us.get(i);
            o.str(u.id, 15).gbk(u.name, 20).str(u.cityid, 6).i32(ns.get(i))
                    .u8((u.sex == 1 ? 1 : 2) | (u.metal == 1 ? 8 : 0)).u8(u.utype);
        }
        c.send(5561, o);
    }

    /** 5590 -> 6600 types by deals. */
    static void deals(Conn c, Frame f) {
        List<Map.Entry<String, Integer>> l = Market.ranked(c.store().market.dealsByType(c.store()));
        Out o = new Out().u8(Math.min(BOARD, l.size()));
        for (Map.Entry<String, Integer> e : l.subList(0, Math.min(BOARD, l.size()))) o.str(e.getKey(), 9).i32(e.getValue());
        c.send(6600, o);
    }

    /**
     * A dealer's showroom: 6606 (own), 6608 (own, silver: with the stock each car came from),
     * 6589 (another's). Empty body when he has no cars.
     */
    static void showroom(Conn c, int ev, Store.User seller) {
        Store s = c.store();
        if (seller == null) return;
        List<Store.Car> cars = new ArrayList<>();
        for (Store.Car car : s.cars) if (car.seller.equals(seller.id)) cars.add(car);
        if (cars.isEmpty()) {
            c.send(ev, new byte[0]);
            return;
        }
        Out o = new Out().i16(cars.get(0).pretime).i16(cars.size()).str(seller.id, 15);
        for (Store.Car car : cars) {
            o.str(car.typeId, 9).str(car.salep, 20);
            if (ev == 6608) {
                String[] r = s.market.carRes.getOrDefault(car.id, new String[]{"", "", "", ""});
                o.gbk(r[0], 50).str(r[1], 11).str(r[2], 3).gbk(r[3], 1);
            }
            o.u8(car.note.isEmpty() ? 0 : 1);
            if (!car.note.isEmpty()) o.gbkn(car.note);
            o.u8(car.show).u8(car.valid).i32(car.allowance);
            if (ev != 6589) o.i32(car.buTie).i32(car.ding).i32(car.other);
        }
        c.send(ev, o);
    }

    /**
     * Publish a showroom, in the layout of the list it came in: 5594 (6606), 5596 (silver, 6608),
     * 5577 (customer service for a dealer who allowed it, 6589). -> 6605 / 6607 / 6588, or 6081 2
     * (not allowed).
     */
    static void publish(Conn c, Frame f, int ok) {
        Store s = c.store();
        Market m = s.market;
        Store.User me = me(c, f);
        int pretime = f.i16(), n = f.i16();
        Store.User seller = ok == 6588 ? s.userById(f.str(15)) : me;
        if (ok != 6588) f.str(15);
        boolean allowed = me != null && seller != null && seller.utype == 0
                && (ok != 6588 || me.utype == 2 && m.auth(seller.id).valid == 1);
        if (!allowed) {
            c.send(6081, new byte[]{2});
            return;
        }
        List<Market.Entry> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Market.Entry e = new Market.Entry();
            e.typeId = f.str(9);
            e.salep = f.str(20);
            if (ok == 6607) e.res = new String[]{f.gbk(50), f.str(11), f.str(3), f.gbk(1)};
            if (f.u8() == 1) e.note = f.gbkn();
            e.show = f.u8();
            e.valid = f.u8();
            e.allowance = f.i32();
            e.split = ok != 6588;
            if (e.split) {
                e.buTie = f.i32();
                e.ding = f.i32();
                e.other = f.i32();
            }
            l.add(e);
        }
        m.publish(s, seller, pretime, l);
        c.send(ok, new byte[0]);
    }

    /** 5052 series (own) or dealer id + series (customer service, when allowed) -> 6084 0, or 1. */
    static void deleteSeries(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = me(c, f);
        Store.User seller = f.left() == 21 ? s.userById(f.str(15)) : me;
        String series = f.str(6);
        boolean allowed = me != null && seller != null && seller.utype == 0
                && (seller == me || me.utype == 2 && s.market.auth(seller.id).valid == 1);
        if (allowed) s.market.deleteSeries(s, seller.id, series);
        c.send(6084, new byte[]{(byte) (allowed ? 0 : 1)});
    }

    /** 5208 dealer id -> 6214; the asker now follows that dealer. */
    static void addCollect(Conn c, Frame f) {
        Market m = c.store().market;
        Store.User me = me(c, f), seller = c.store().userById(f.str(15));
        if (me == null || seller == null || seller.utype != 0) return;
        m.collects.removeIf(x -> x.buyer.equals(me.id) && x.seller.equals(seller.id));
        Market.Collect x = new Market.Collect();
        x.buyer = me.id;
        x.seller = seller.id;
        m.collects.add(0, x);
        c.send(6214, new byte[0]);
    }

    /** 5209 -> their records, then 6211 ids: the dealers a buyer follows, or a dealer's followers. */
    static void collects(Conn c, Frame f) {
        Store.User me = me(c, f);
        if (me == null) return;
        List<String> ids = new ArrayList<>();
        for (Market.Collect x : c.store().market.collects) {
            if (me.utype == 0 && x.seller.equals(me.id)) ids.add(x.buyer);
            if (me.utype != 0 && x.buyer.equals(me.id)) ids.add(x.seller);
        }
        users(c, f, ids);
        Out o = new Out();
        for (String id : ids) o.str(id, 15);
        c.send(6211, o);
    }

    /** 5517 -> 6529 my subscriptions: state (0 not started, 1 running, 2 ended), id, brand, start, end. */
    static void yues(Conn c, Frame f) {
        Store.User me = me(c, f);
        Out o = new Out();
        for (Trade.Yue y : c.store().trade.yues)
            if (me != null && y.userId.equals(me.id)) o.u8(state(y)).str(y.id, 14).str(y.brandId, 3).str(y.start, 10).str(y.end, 10);
        c.send(6529, o);
    }

    private static int state(Trade.Yue y) {
        String today = Market.today();
        return today.compareTo(y.start) < 0 ? 0 : today.compareTo(y.end) <= 0 ? 1 : 2;
    }

    /**
     * 5206 brand, subscription id -> 6208 the lowest price on offer anywhere of each type of the
     * brand, or 6209 when the subscription is not the asker's running one for that brand.
     */
    static void yueQuotes(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = me(c, f);
        String brand = f.str(3), id = f.str(14);
        for (Trade.Yue y : s.trade.yues) {
            if (me != null && y.id.equals(id) && y.userId.equals(me.id) && y.brandId.equals(brand) && state(y) == 1) {
                Out o = new Out();
                for (Map.Entry<String, Integer> e : Market.lowest(s).entrySet())
                    if (e.getKey().startsWith(brand)) o.str(e.getKey(), 9).str("" + e.getValue(), 20);
                c.send(6208, o);
                return;
            }
        }
        c.send(6209, new byte[0]);
    }

    /** 5565 -> the contracted (signed) dealers' records, then 6575 with their main brands and intro. */
    static void teYue(Conn c, Frame f) {
        Store s = c.store();
        List<String> ids = new ArrayList<>();
        Out o = new Out();
        for (Store.User u : s.users) {
            if (u.utype != 0 || u.sign != 1 || u.valid != 1) continue;
            ids.add(u.id);
            List<String> brands = s.market.auth(u.id).brands;
            o.str(u.id, 15).u8(brands.size());
            for (String b : brands) o.str(b, 3);
            o.gbk(u.intro, 100);
        }
        users(c, f, ids);
        c.send(6575, new Out().i32(ids.size()).raw(o.bytes()));
    }

    /** 5584 -> 6594 the stock pool. */
    static void pool(Conn c, Frame f) {
        Out o = new Out();
        for (Market.Res r : c.store().market.pool)
            o.str(r.valid, 1).str(r.origin, 1).str(r.num, 3).str(r.phone, 11).gbk(r.name, 50).str(r.cityId, 6)
                    .str(r.typeId, 9).str(r.selfprice, 20).str(r.outColorId, 9).gbk(r.innerColor, 10)
                    .str(r.motorId, 50).str(r.factorDate, 10).gbk(r.note, 300);
        c.send(6594, o);
    }

    /** 5586 (own) or dealer id (customer service) -> 6596 valid and main brands. */
    static void getAuth(Conn c, Frame f) {
        Market.Auth a = c.store().market.auth(f.left() == 15 ? f.str(15) : me(c, f).id);
        Out o = new Out().u8(a.valid);
        for (String b : a.brands) o.str(b, 3);
        c.send(6596, o);
    }

    /** 5585 valid, brand ids -> 6595 0: a dealer's main brands and whether customer service may list his cars; 1: refused. */
    static void setAuth(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = me(c, f);
        int valid = f.u8();
        List<String> brands = new ArrayList<>();
        while (f.left() >= 3) brands.add(f.str(3));
        boolean known = true;
        for (String b : brands) known &= s.brands.stream().anyMatch(x -> x.id.equals(b));
        if (me == null || me.utype != 0 || !known || f.left() != 0) {
            c.send(6595, new byte[]{1});
            return;
        }
        Market.Auth a = s.market.auth(me.id);
        a.valid = valid;
        a.brands = brands;
        c.send(6595, new byte[]{0});
    }
}
