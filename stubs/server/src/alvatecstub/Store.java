/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: its state, kept in memory and
 * seeded from seed.json (users with wallets and praise counts, base data, finance rates, dealers'
 * cars for sale, the current app version). Record encoders follow the layouts in HandlerEvent.
 */
package alvatecstub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** Current app version; a 5001/5002 carrying another one is answered with 6521 only. */
    public String version = "2016120118";
    public String updateTip = "";
    public Finance finance = new Finance();
    public List<User> users = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Series> series = new ArrayList<>();
    public List<Type> types = new ArrayList<>();
    /** Outside colours: id = seriesId + 3 digits. */
    public List<Named> colors = new ArrayList<>();
    public List<Named> provinces = new ArrayList<>();
    /** Prefecture level, id = first 4 digits + "00". */
    public List<Named> districts = new ArrayList<>();
    public List<Named> cities = new ArrayList<>();
    public List<Named> mainProvinces = new ArrayList<>();
    public List<Named> mainDistricts = new ArrayList<>();
    public List<Named> mainCities = new ArrayList<>();
    public List<Car> cars = new ArrayList<>();
    /** Staff state: canned texts, issued coupons, upgrade and trace switches, activity (see Staff). */
    Staff.State staff = new Staff.State();
    public Trade.Book trade = new Trade.Book();
    /** Car-wanted notices, help posts and the lucky draw (see Boards). */
    public Boards boards = new Boards();
    public Market market = new Market();
    /** Files uploaded by phones (chat pictures, heads), served by 5520 before the pictures folder. */
    public transient Map<String, byte[]> files = new HashMap<>();
    /** Hot-search counts and chat messages (see Personal). */
    public Personal.State personal = new Personal.State();

    static Store load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Store.class);
        }
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Next free 15-digit user id. */
    public String newUserId() {
        long max = 100000000000000L;
        for (User u : users) max = Math.max(max, Long.parseLong(u.id));
        return String.valueOf(max + 1);
    }

    public static final class User {
        public String id = "", phone = "", pass = "", name = "", shopname = "", cityid = "", addr = "";
        public String tel = "", iden = "", bird = "", headPicName = "", regtime = "", regip = "";
        public String intro = "", realPhone = "";
        /** 0 dealer, 1 buyer, 2 kefu, 3 system, 4 finance. */
        public int utype, sex = 1, sign, vip, picidx, state, valid = 1, metal;
        /** cargo, price, att, eff, search, order, strike, bre, good, normal, bad, count. */
        public int[] pra = new int[12];
        /** Wallet (yuan). */
        public int sum, validm, riskp = 100, selfm;

        /**
         * User record: 6503 = USER490 (praise after regip), 6577 = UREC490 (praise last),
         * 6564 = UREC479 (no realPhone). The password is filled only for the owner.
         */
        public byte[] rec(int kind, boolean own) {
            Out o = new Out().str(phone, 11).str(tel, 12).str(iden, 18).str(bird, 10)
                    .u8(sex).u8(utype).u8(sign).u8(vip).u8(picidx).u8(state).u8(valid)
                    .str(id, 15).str(own ? pass : "", 6).gbk(name, 20).gbk(shopname, 50).str(cityid, 6)
                    .gbk(addr, 100).str(headPicName, 30).str(regtime, 10).str(regip, 20);
            if (kind == 6503) praise(o);
            o.gbk(intro, 100).u8(metal);
            if (kind != 6564) o.str(realPhone.isEmpty() ? phone : realPhone, 11);
            if (kind != 6503) praise(o);
            return o.bytes();
        }

        private void praise(Out o) {
            o.str(id, 15);
            for (int v : pra) o.i32(v);
        }
    }

    public static final class Brand {
        public String id, name, abb, cap, pic;
    }

    public static final class Series {
        /** dis: car kind digit ("1" saloon, "2" SUV); lp/hp: price range in yuan. */
        public String id, name, dis, belong, lp, hp, pic;
    }

    public static final class Type {
        /** price: official price in yuan; belong: series id. */
        public String id, name, price, belong;
    }

    public static final class Named {
        public String id, name;
    }

    /** A dealer's car for sale (one type at one price). */
    public static final class Car {
        public String id = "", seller = "", typeId = "", salep = "", cityId = "", pubtime = "", note = "";
        public int pretime = 3, weight, show = 1, valid = 1, allowance, buTie, ding, other;
    }

    /** Finance rates (FIN84). */
    public static final class Finance {
        public int bzj, cyj, dzflv, ylflv, fwflv, xcf, dyf, zjper, dbflv, dbbli, bankf, nianf;
        public int[] zjflv = new int[10];

        public byte[] rec() {
            Out o = new Out().i32(bzj).i32(cyj).i32(dzflv).i32(ylflv).i32(fwflv);
            for (int v : zjflv) o.i32(v);
            return o.i32(xcf).i32(dyf).i32(zjper).i32(dbflv).i32(dbbli).i16(bankf).i16(nianf).bytes();
        }
    }
}
