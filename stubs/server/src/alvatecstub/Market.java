/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the state and rules behind the
 * car jobs (search by type and region, boards, special sales, showrooms, favourites, brand
 * subscriptions, main brands, the stock pool), kept in Store.market and seeded from seed.json.
 * The dealers' cars are Store.cars; the searches per type Store.personal's; the orders, brand
 * subscriptions and special-sale days Store.trade's, where the payments put them.
 */
package alvatecstub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Market {
    /** Deals closed before the orders kept in Store.trade (the deals and hero boards count both). */
    public List<Deal> deals = new ArrayList<>();
    /** Buyers' favourite dealers. */
    public List<Collect> collects = new ArrayList<>();
    /** Dealer id -> main brands and whether customer service may list cars for him. */
    public Map<String, Auth> auths = new HashMap<>();
    /** The stock pool suppliers offer to dealers. */
    public List<Res> pool = new ArrayList<>();
    /** Car id -> the stock it came from: name, phone, number, origin. */
    public Map<String, String[]> carRes = new HashMap<>();
    /** Phone -> how many of today's specials it has been shown (each ask shows the next). */
    public transient Map<String, Integer> teTuiSeen = new HashMap<>();

    public static final class Deal {
        public String typeId, seller, buyer;
    }

    public static final class Collect {
        public String buyer, seller;
    }

    public static final class Auth {
        public int valid;
        public List<String> brands = new ArrayList<>();
    }

    public static final class Res {
        public String valid = "1", origin = "0", num = "", phone = "", name = "", cityId = "", typeId = "";
        public String selfprice = "", outColorId = "", innerColor = "", motorId = "", factorDate = "", note = "";
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /**
     * A region is "000000" (anywhere), a province "xx0000", a prefecture "xxxx00" or one city:
     * a city id is in it when it starts with the region's leading non-zero pairs.
     */
    static boolean inRegion(String cityId, String region) {
        String p = region;
        while (p.endsWith("00")) p = p.substring(0, p.length() - 2);
        return cityId.startsWith(p);
    }

    static Store.Type type(Store s, String id) {
        for (Store.Type t : s.types) if (t.id.equals(id)) return t;
        return null;
    }

    static Store.Car car(Store s, String id) {
        for (Store.Car c : s.cars) if (c.id.equals(id)) return c;
        return null;
    }

    /** A car is offered when it is listed and its dealer's account is valid. */
    static boolean offered(Store s, Store.Car c) {
        Store.User u = s.userById(c.seller);
        return c.valid == 1 && u != null && u.valid == 1;
    }

    /** The offers of one type in a region: deposit-backed dealers first, then by weight, then cheapest. */
    static List<Store.Car> offers(Store s, String typeId, String region) {
        List<Store.Car> l = new ArrayList<>();
        for (Store.Car c : s.cars)
            if (c.typeId.equals(typeId) && offered(s, c) && inRegion(c.cityId, region)) l.add(c);
        l.sort(Comparator.comparingInt((Store.Car c) -> -s.userById(c.seller).vip)
                .thenComparingInt(c -> -c.weight).thenComparingInt(c -> Integer.parseInt(c.salep)));
        return l;
    }

    /** Type id -> lowest offered price, in type id order. */
    static Map<String, Integer> lowest(Store s) {
        Map<String, Integer> m = new TreeMap<>();
        for (Store.Car c : s.cars)
            if (offered(s, c)) m.merge(c.typeId, Integer.parseInt(c.salep), Math::min);
        return m;
    }

    /** Counts, most first (ties keep first-seen order). */
    static List<Map.Entry<String, Integer>> ranked(Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> l = new ArrayList<>(counts.entrySet());
        l.sort((a, b) -> b.getValue() - a.getValue());
        return l;
    }

    /** Order states of a deal closed: car taken, rated, ended. */
    static final List<Integer> CLOSED = Arrays.asList(8, 14, 97, 98, 99);

    /** Closed deals, past and of the orders: type id, seller id, buyer id each. */
    List<String[]> closedDeals(Store s) {
        List<String[]> l = new ArrayList<>();
        for (Deal d : deals) l.add(new String[]{d.typeId, d.seller, d.buyer});
        for (Trade.Order o : s.trade.orders) if (CLOSED.contains(o.state)) l.add(new String[]{o.carid, o.sid, o.pid});
        return l;
    }

    /** Deals per type id. */
    Map<String, Integer> dealsByType(Store s) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (String[] d : closedDeals(s)) m.merge(d[0], 1, Integer::sum);
        return m;
    }

    /** Deals per user, as seller or as buyer. */
    Map<String, Integer> dealsByUser(Store s) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (String[] d : closedDeals(s)) {
            m.merge(d[1], 1, Integer::sum);
            m.merge(d[2], 1, Integer::sum);
        }
        return m;
    }

    /** Special sales running today (Store.trade.shows: car id -> last day) whose car is still offered. */
    static List<Store.Car> specialCars(Store s) {
        List<Store.Car> l = new ArrayList<>();
        for (Map.Entry<String, String> x : s.trade.shows.entrySet()) {
            Store.Car c = car(s, x.getKey());
            if (c != null && offered(s, c) && today().compareTo(x.getValue()) <= 0) l.add(c);
        }
        l.sort(Comparator.comparing(c -> c.id));
        return l;
    }

    Auth auth(String seller) {
        return auths.computeIfAbsent(seller, k -> new Auth());
    }

    /** One showroom entry (T_PRICE) as the app sends it. */
    static final class Entry {
        String typeId, salep, note = "";
        int show, valid, allowance, buTie, ding, other;
        /** Whether buTie/ding/other came in (customer service's layout, 6588, has none). */
        boolean split;
        String[] res;
    }

    /**
     * Puts a dealer's showroom in place: a type already on sale keeps its car (and id) with the
     * new price, flags and money (its own buTie/ding/other when the entry has none); a new type
     * becomes a new car in the dealer's city; types left out are taken off sale. Unknown types are
     * ignored.
     */
    void publish(Store s, Store.User seller, int pretime, List<Entry> entries) {
        Map<String, Store.Car> old = new HashMap<>();
        List<Store.Car> kept = new ArrayList<>();
        for (Store.Car c : s.cars) {
            if (c.seller.equals(seller.id)) old.put(c.typeId, c);
            else kept.add(c);
        }
        long next = 0;
        for (Store.Car c : s.cars) next = Math.max(next, Long.parseLong(c.id));
        for (Entry e : entries) {
            if (type(s, e.typeId) == null) continue;
            Store.Car c = old.remove(e.typeId);
            if (c == null) {
                c = new Store.Car();
                c.id = String.format("%012d", ++next);
                c.seller = seller.id;
                c.typeId = e.typeId;
                c.cityId = seller.cityid;
                c.pubtime = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            }
            c.salep = e.salep;
            c.note = e.note;
            c.pretime = pretime;
            c.show = e.show;
            c.valid = e.valid;
            c.allowance = e.allowance;
            if (e.split) {
                c.buTie = e.buTie;
                c.ding = e.ding;
                c.other = e.other;
            }
            if (e.res != null) carRes.put(c.id, e.res);
            kept.add(c);
        }
        for (Store.Car c : old.values()) carRes.remove(c.id);
        s.cars = kept;
    }

    /** Takes a dealer's cars of one series off sale. */
    void deleteSeries(Store s, String seller, String seriesId) {
        for (Iterator<Store.Car> i = s.cars.iterator(); i.hasNext(); ) {
            Store.Car c = i.next();
            if (c.seller.equals(seller) && c.typeId.startsWith(seriesId)) {
                carRes.remove(c.id);
                i.remove();
            }
        }
    }
}
