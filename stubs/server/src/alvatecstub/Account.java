/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the account requests, in the
 * order the app sends them — connect (5563), file fetch (5520), register (5001), log in (5002),
 * log out (5003), change password (5004), base data resend (5548).
 */
package alvatecstub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Account {
    private Account() {
    }

    static void register(Map<Integer, Handler> m) {
        m.put(5563, Account::connect);
        m.put(5520, Account::picture);
        m.put(5001, Account::reg);
        m.put(5002, Account::login);
        m.put(5003, Account::logout);
        m.put(5004, Account::chnpass);
        m.put(5548, (c, f) -> baseData(c));
    }

    /** First frame of every connection (device token, empty): the connection now stands for the phone. */
    static void connect(Conn c, Frame f) {
        if (c.store().userByPhone(f.id) != null) c.server.bind(f.id, c);
    }

    /** 5520 file name -> 6537 name + file bytes; unknown files get no answer. */
    static void picture(Conn c, Frame f) throws Exception {
        String name = f.str(12);
        byte[] data = c.store().files.get(name);
        Path p = c.server.dir.resolve("pictures").resolve(name);
        if (data == null && !name.isEmpty() && !name.contains("/") && Files.isRegularFile(p)) data = Files.readAllBytes(p);
        if (data != null && data.length <= Conn.MAX_BODY - 12) c.send(6537, new Out().str(name, 12).raw(data));
    }

    /** 5001 utype, pass, version, needInit -> 6536 + 6001 (+ base data), or 6007 for a taken phone. */
    static void reg(Conn c, Frame f) {
        Store s = c.store();
        int utype = f.u8();
        String pass = f.str(6);
        if (outdated(c, f.str(10))) return;
        int init = f.u8();
        if (f.id.length() != 11 || pass.length() != 6 || utype > 1 || s.userByPhone(f.id) != null) {
            c.send(6007, new byte[0]);
            return;
        }
        Store.User u = new Store.User();
        u.id = s.newUserId();
        u.phone = u.realPhone = f.id;
        u.pass = pass;
        u.utype = utype;
        u.picidx = s.users.size() % 24;
        u.state = 1;
        u.regtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        u.regip = c.ip();
        s.users.add(u);
        c.server.bind(u.phone, c);
        c.send(6536, s.finance.rec());
        c.send(6001, new Out().u8(u.picidx).str(u.regtime, 10).str(u.regip, 20).str(u.id, 15));
        if (init == 99) baseData(c);
    }

    /**
     * 5002 pass, version, needInit -> 6004 code (2 no such user, 3 wrong password, 4 account
     * invalid); or 6008 to the phone's other connections, then 6503 own record, 6536, the favourites
     * as 5209 has them (AM.myhc_t, which the app's favourites list and its duplicate check take as
     * complete once it holds any; before 6002, so that their records come before any request of the
     * main screen's), 6002 utype and, when asked, the base data.
     */
    static void login(Conn c, Frame f) {
        Store.User u = c.store().userByPhone(f.id);
        String pass = f.str(6);
        if (outdated(c, f.str(10))) return;
        int init = f.u8();
        int fail = u == null ? 2 : !u.pass.equals(pass) ? 3 : u.valid == 0 ? 4 : 0;
        if (fail != 0) {
            c.send(6004, new byte[]{(byte) fail});
            return;
        }
        c.server.login(u.phone, c);
        u.state = 1;
        c.send(6503, u.rec(6503, true));
        c.send(6536, c.store().finance.rec());
        Cars.collects(c, f);
        c.send(6002, new byte[]{(byte) u.utype});
        if (init == 99) baseData(c);
    }

    static void logout(Conn c, Frame f) {
        Store.User u = c.store().userByPhone(f.id);
        if (u != null) u.state = 0;
        c.server.unbind(c);
    }

    /** 5004 new password for the header's phone -> 6005, or 6006 for an unknown phone. */
    static void chnpass(Conn c, Frame f) {
        Store.User u = c.store().userByPhone(f.id);
        String pass = f.str(6);
        if (u == null || pass.length() != 6) {
            c.send(6006, new byte[0]);
            return;
        }
        u.pass = pass;
        c.send(6005, new byte[0]);
    }

    /** A client on another version gets only the update notice 6521 (latest version, tip), unless the upgrade switch (5553) is closed. */
    private static boolean outdated(Conn c, String version) {
        Store s = c.store();
        if (version.equals(s.version) || s.staff.upgradeClosed) return false;
        c.send(6521, new Out().str(s.version, 20).gbkn(s.updateTip));
        return true;
    }

    /** Brands, series, types, the six area tables, then colours last (the app's "done" signal). */
    static void baseData(Conn c) {
        Store s = c.store();
        Out o = new Out();
        for (Store.Brand b : s.brands) o.str(b.id, 3).gbk(b.name, 30).gbk(b.abb, 10).str(b.cap, 1).str(b.pic, 10);
        c.send(6505, o);
        o = new Out();
        for (Store.Series x : s.series)
            o.str(x.id, 6).gbk(x.name, 50).str(x.dis, 30).gbk(x.belong, 20).str(x.lp, 8).str(x.hp, 8).str(x.pic, 10);
        c.send(6507, o);
        o = new Out();
        for (Store.Type t : s.types) o.str(t.id, 9).gbk(t.name, 50).str(t.price, 20).gbk(t.belong, 20);
        c.send(6509, o);
        c.send(6511, named(s.cities, 6));
        c.send(6512, named(s.provinces, 6));
        c.send(6513, named(s.districts, 6));
        c.send(6514, named(s.mainCities, 6));
        c.send(6515, named(s.mainProvinces, 6));
        c.send(6516, named(s.mainDistricts, 6));
        c.send(6544, named(s.colors, 9));
    }

    private static Out named(List<Store.Named> l, int idLen) {
        Out o = new Out();
        for (Store.Named n : l) o.str(n.id, idLen).gbk(n.name, 40);
        return o;
    }
}
