/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the staff requests, from the
 * home tabs of customer service (utype 2), system (3) and finance (4) — user lookup (5503), trace
 * switch (5531), restart notice (5532), fee table (5536, 5537), all transactions (5540), report
 * (5544), unfreeze (5552), upgrade switch (5553), canned texts (5558, 5559), coupons issued
 * (5567), mass message (5583), activity statistics (5587), state of a deposit-backed car-wanted
 * notice (5589), silver virtual accounts (5591), advert update (5592). The ledger, the coupons
 * and the notices are Trade's (Store.trade); the user edit (5500), the online count (5529) and
 * the wallet lookup (5519) are Personal's and Trade's.
 */
package alvatecstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Staff {
    /** Sender id of system messages (6533). */
    static final String SYSTEM_ID = "999999999999999";
    /** Their sender's record (6577): the app names and opens a conversation by its peer's record; type 3 has no call nor rating. */
    static final Store.User SYSTEM = new Store.User();

    static {
        SYSTEM.id = SYSTEM_ID;
        SYSTEM.utype = 3;
        SYSTEM.name = "系统消息";
    }

    private Staff() {
    }

    /** The staff state, Store.staff. */
    static final class State {
        /** Canned texts by type (ModifyTipActivity's spinner index). */
        Map<Integer, String> tips = new HashMap<>();
        /** Upgrade switch (5553): closed = no update notice at login, whatever the version. */
        boolean upgradeClosed;
        /** Trace switch (5531): fatal, error, info, memory, other. */
        int[] trace = new int[5];
        /** "yyyy-MM-dd HH phone" of each hour a user sent requests in (the activity statistics). */
        transient Set<String> active = new HashSet<>();
    }

    static void register(Map<Integer, Handler> m) {
        m.put(5503, Staff::userInfo);
        m.put(5531, Staff::traceSwitch);
        m.put(5532, Staff::restart);
        m.put(5536, (c, f) -> c.send(6536, c.store().finance.rec()));
        m.put(5537, Staff::setFinance);
        m.put(5540, Staff::allLedger);
        m.put(5544, Staff::report);
        m.put(5552, Staff::unfreeze);
        m.put(5553, Staff::upgrade);
        m.put(5558, Staff::getTip);
        m.put(5559, Staff::setTip);
        m.put(5567, Staff::addCoupons);
        m.put(5583, Staff::mass);
        m.put(5587, Staff::chart);
        m.put(5589, Staff::noticeState);
        m.put(5591, Staff::makeAccount);
        m.put(5592, Staff::updateAdverts);
    }

    /** Called for every request before its handler: notes the hour the user was active in, and traces it. */
    static void seen(Store s, Frame f) {
        Store.User u = s.userByPhone(f.id);
        if (u == null) return;
        s.staff.active.add(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()) + " " + u.phone);
        if (s.staff.trace[2] == 1) Server.log("request " + f.ev + " from " + f.id + ", " + f.left() + " bytes");
    }

    private static Store.User staff(Conn c, Frame f, int... utypes) {
        Store.User u = c.store().userByPhone(f.id);
        if (u != null) for (int t : utypes) if (u.utype == t) return u;
        return null;
    }

    /** 5503 user id -> 6503 that user's record; unknown ids get no answer (the app times out). */
    static void userInfo(Conn c, Frame f) {
        Store.User u = c.store().userById(f.str(15));
        if (u != null) c.send(6503, u.rec(6503, u.phone.equals(f.id)));
    }

    /** 5531 fatal, error, info, memory, other (0/1): with info on, every request is logged. */
    static void traceSwitch(Conn c, Frame f) {
        if (staff(c, f, 3) == null) return;
        int[] t = c.store().staff.trace;
        for (int i = 0; i < t.length; i++) t[i] = f.u8();
        Server.log("trace switch fatal " + t[0] + " error " + t[1] + " info " + t[2] + " memory " + t[3]);
    }

    /** 5532 (system staff): every connected phone gets 6547 (server restart, log in again); everyone is logged out. */
    static void restart(Conn c, Frame f) {
        if (staff(c, f, 3) == null) return;
        for (Store.User u : c.store().users) {
            c.server.push(u.phone, 6547, new byte[0]);
            u.state = 0;
        }
    }

    /** 5537 FIN84 (finance) -> 6551; the other connected phones get the new rates (6536). */
    static void setFinance(Conn c, Frame f) {
        if (staff(c, f, 4) == null) return;
        Store.Finance n = c.store().finance;
        n.bzj = f.i32();
        n.cyj = f.i32();
        n.dzflv = f.i32();
        n.ylflv = f.i32();
        n.fwflv = f.i32();
        for (int i = 0; i < n.zjflv.length; i++) n.zjflv[i] = f.i32();
        n.xcf = f.i32();
        n.dyf = f.i32();
        n.zjper = f.i32();
        n.dbflv = f.i32();
        n.dbbli = f.i32();
        n.bankf = f.i16();
        n.nianf = f.i16();
        c.send(6551, new byte[0]);
        for (Store.User u : c.store().users) if (!u.phone.equals(f.id)) c.server.push(u.phone, 6536, n.rec());
    }

    /** 5552 (system staff, "通用功能"): lifts every account freeze (valid 0 -> 1). */
    static void unfreeze(Conn c, Frame f) {
        if (staff(c, f, 3) == null) return;
        for (Store.User u : c.store().users) u.valid = 1;
    }

    /** 5553 closed (1) or open (0), version: open makes logins on any other version get the update notice. */
    static void upgrade(Conn c, Frame f) {
        if (staff(c, f, 3) == null) return;
        c.store().staff.upgradeClosed = f.u8() == 1;
        String v = f.str(10);
        if (!v.isEmpty()) c.store().version = v;
    }

    /** 5558 type -> 6569 status (0 set, 1 none yet) and the text. */
    static void getTip(Conn c, Frame f) {
        String t = c.store().staff.tips.get(f.u8());
        c.send(6569, new Out().u8(t == null ? 1 : 0).gbkn(t == null ? "" : t));
    }

    /** 5559 type, text (customer service or system staff) -> 6570. */
    static void setTip(Conn c, Frame f) {
        if (staff(c, f, 2, 3) == null) return;
        c.store().staff.tips.put(f.u8(), f.gbkn());
        c.send(6570, new byte[0]);
    }

    /**
     * 5567 count, coupons (type, value, valid, start, end, id) from finance -> 6578 0: issued, for
     * users to claim (5568); 1 for anyone else or a coupon id already issued.
     */
    static void addCoupons(Conn c, Frame f) {
        List<Trade.Quan> l = c.store().trade.coupons;
        List<Trade.Quan> add = new ArrayList<>();
        for (int n = f.i32(); n > 0; n--) {
            Trade.Quan q = new Trade.Quan();
            q.type = f.u8();
            q.value = f.i32();
            f.u8();
            q.start = f.str(10);
            q.end = f.str(10);
            q.id = f.str(10);
            add.add(q);
        }
        boolean ok = staff(c, f, 4) != null;
        for (Trade.Quan q : add) for (Trade.Quan o : l) if (o.id.equals(q.id)) ok = false;
        if (ok) l.addAll(add);
        c.send(6578, new byte[]{(byte) (ok ? 0 : 1)});
    }

    /**
     * 5540 period (0 day, 1 month, 2 year), date "y-M-d" (finance) -> 6554 the ledger entries of
     * that day, month or year: user, time, amount, type, phone, pay type.
     */
    static void allLedger(Conn c, Frame f) throws Exception {
        int period = f.u8();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("y-M-d").parse(f.str(10)));
        String key = day.substring(0, period == 0 ? 10 : period == 1 ? 7 : 4);
        Out o = new Out();
        if (staff(c, f, 4) != null)
            for (Trade.Entry e : c.store().trade.ledger)
                if (e.time.startsWith(key)) o.str(e.userId, 15).str(e.time, 16).i32(e.money).u8(e.type).str(e.phone, 11).u8(e.payType);
        c.send(6554, o);
    }

    /**
     * 5589 notice time, state (customer service) -> 6599 0: a deposit-backed notice not yet found
     * nor bound is set to 3 car found, 2 locked (in service) or 0 out (back to the buyer as a
     * draft, which he may delete for his deposit); 1 otherwise.
     */
    static void noticeState(Conn c, Frame f) {
        Trade.Notice n = Trade.notice(c.store(), f.str(23));
        int state = f.u8();
        boolean ok = staff(c, f, 2) != null && n != null && n.type == 1 && n.state != 3 && n.state != 4
                && (state == 0 || state == 2 || state == 3);
        if (ok) n.state = state;
        c.send(6599, new byte[]{(byte) (ok ? 0 : 1)});
    }

    /**
     * 5583 kind (0 in-app, 1 SMS), group (0 dealers, 1 buyers, 2 VIP, 3 signed 特约, 4 medal
     * holders), text -> 6593. In-app messages are kept as system messages to each user (read with
     * the rest of his messages, 5566) and reach those connected at once (6577 the system's record,
     * then 6533); SMS go to the gateway's outbox, one line per user.
     */
    static void mass(Conn c, Frame f) throws Exception {
        if (staff(c, f, 2, 3) == null) return;
        int kind = f.u8(), group = f.u8();
        String text = f.gbkn();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        StringBuilder sms = new StringBuilder();
        for (Store.User u : c.store().users) {
            boolean in = group == 0 ? u.utype == 0 : group == 1 ? u.utype == 1 : group == 2 ? u.vip == 1 : group == 3 ? u.sign == 1 : u.metal != 0;
            if (!in) continue;
            if (kind == 1) sms.append(u.realPhone.isEmpty() ? u.phone : u.realPhone).append('\t').append(text.replaceAll("\\s+", " ")).append('\n');
            else {
                c.store().personal.msgs.add(new Personal.Msg(SYSTEM_ID, u.id, time, text));
                c.server.push(u.phone, 6577, new Out().i32(1).raw(SYSTEM.rec(6577, false)).bytes());
                c.server.push(u.phone, 6533, new Out().str(SYSTEM_ID, 15).gbkn(text).str(time, 16).bytes());
            }
        }
        if (sms.length() > 0)
            Files.write(c.server.outbox, sms.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        c.send(6593, new byte[0]);
    }

    /**
     * 5587 -> 6597 users by type (dealers, buyers, customer service, finance, others), then for
     * each hour of today the users active in it: all, dealers, buyers.
     */
    static void chart(Conn c, Frame f) {
        Store s = c.store();
        int[] kinds = new int[5];
        int[][] hours = new int[3][24];
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Store.User u : s.users) kinds[u.utype == 0 ? 0 : u.utype == 1 ? 1 : u.utype == 2 ? 2 : u.utype == 4 ? 3 : 4]++;
        for (String a : s.staff.active) {
            Store.User u = s.userByPhone(a.substring(14));
            if (!a.startsWith(today) || u == null) continue;
            int h = Integer.parseInt(a.substring(11, 13));
            hours[0][h]++;
            if (u.utype < 2) hours[1 + u.utype][h]++;
        }
        Out o = new Out();
        for (int k : kinds) o.i32(k);
        for (int[] row : hours) for (int v : row) o.i32(v);
        c.send(6597, o);
    }

    /**
     * 5591 account, real phone (system staff) -> 6601 0: a silver-medal dealer logging in with
     * the account and, as password, the last six digits of the real phone; 1 if the account is
     * taken or either number is not 11 digits.
     */
    static void makeAccount(Conn c, Frame f) {
        Store s = c.store();
        String account = f.str(11), phone = f.str(11);
        boolean ok = staff(c, f, 3) != null && account.matches("\\d{11}") && phone.matches("\\d{11}") && s.userByPhone(account) == null;
        if (ok) {
            Store.User u = new Store.User();
            u.id = s.newUserId();
            u.phone = account;
            u.realPhone = phone;
            u.pass = phone.substring(5);
            u.metal = 2;
            u.picidx = s.users.size() % 24;
            u.regtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            u.regip = c.ip();
            s.users.add(u);
        }
        c.send(6601, new byte[]{(byte) (ok ? 0 : 1)});
    }

    /** 5592 (system staff): the home adverts (user1-5.jpg) are sent afresh (6537) to every connected phone; 6602. */
    static void updateAdverts(Conn c, Frame f) throws Exception {
        if (staff(c, f, 3) == null) return;
        for (int i = 1; i <= 5; i++) {
            String name = "user" + i + ".jpg";
            Path p = c.server.dir.resolve("pictures").resolve(name);
            byte[] data = c.store().files.containsKey(name) ? c.store().files.get(name) : Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
            if (data == null) continue;
            for (Store.User u : c.store().users) c.server.push(u.phone, 6537, new Out().str(name, 12).raw(data).bytes());
        }
        c.send(6602, new byte[0]);
    }

    /**
     * 5544 (staff) all, or month "yyyy-MM" -> 6558 0 once the report is written, else 1: a CSV file
     * (report-all.csv, report-yyyy-MM.csv in alvatecstub.reports, default tmp/alvatec-reports) of
     * the users who registered then, with their wallets, and below them the ledger entries.
     */
    static void report(Conn c, Frame f) throws Exception {
        String month = f.left() == 0 ? "" : f.str(7);
        boolean ok = staff(c, f, 2, 3, 4) != null && (month.isEmpty() || month.matches("\\d{4}-\\d{2}"));
        if (ok) {
            Path dir = Paths.get(System.getProperty("alvatecstub.reports", Paths.get(System.getProperty("java.io.tmpdir"), "alvatec-reports").toString()));
            Files.createDirectories(dir);
            StringBuilder sb = new StringBuilder("注册日期,手机,姓名,店名,类型,勋章,总额,可用,私房钱\n");
            for (Store.User u : c.store().users)
                if (u.regtime.startsWith(month))
                    sb.append(u.regtime).append(',').append(u.phone).append(',').append(u.name).append(',').append(u.shopname).append(',')
                            .append(u.utype).append(',').append(u.metal).append(',').append(u.sum).append(',').append(u.validm).append(',').append(u.selfm).append('\n');
            sb.append("时间,手机,类型,金额,支付方式\n");
            for (Trade.Entry e : c.store().trade.ledger)
                if (e.time.startsWith(month))
                    sb.append(e.time).append(',').append(e.phone).append(',').append(e.type).append(',').append(e.money).append(',').append(e.payType).append('\n');
            Files.write(dir.resolve("report-" + (month.isEmpty() ? "all" : month) + ".csv"), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        c.send(6558, new byte[]{(byte) (ok ? 0 : 1)});
    }
}
