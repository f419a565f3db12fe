/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the boards. Car-wanted notices
 * (list 5541, publish 5542, delete 5543; they are kept with the deposit-backed ones and the dealers'
 * paid likes in Store.trade, whose Trade takes the payments 5561 and 5588), the paid help board
 * (list 5571, publish 5572, delete 5573) and the dealers' monthly lucky draw (5518, whose wins are
 * announced to everyone online with 6603). The rest is kept in Store.boards.
 */
package alvatecstub;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Boards {
    /** Free notices a buyer may keep (the app's MyApplication.maxMsg); buyers with metal 4 have no limit. */
    static final int MAX_NOTICES = 6;
    /** Help posts one user may keep (the app's HelpActivity and MyApplication.maxHelpMsg). */
    static final int MAX_HELPS = 5;
    /* Ledger types (the app's Consum.setType table) and the platform's pay type. */
    static final int DRAW_WON = 13, DING_BACK = 34, PLATFORM = 3;
    private static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /** Help posts, oldest first. */
    public List<Help> helps = new ArrayList<>();
    /** The prizes (yuan, never 1-4: those are the draw's refusals) of every month's draw. */
    public List<Integer> prizes = new ArrayList<>();
    /** The month ("yyyy-MM") of the draw below, its prizes still to be won and the dealers who won. */
    public String drawMonth = "";
    public List<Integer> prizesLeft = new ArrayList<>();
    public List<String> winners = new ArrayList<>();
    /** Time of the record keys and the draw's day. */
    public transient Clock clock = Clock.systemDefaultZone();
    private transient long lastKey;
    private final transient Random random = new Random();

    public static final class Help {
        /** Key: the publishing time, exactly 23 characters (the app echoes it short-sent). */
        public String time = "", userId = "", text = "";
    }

    static void register(Map<Integer, Handler> m) {
        m.put(5541, Boards::listNotices);
        m.put(5542, Boards::addNotice);
        m.put(5543, Boards::deleteNotice);
        m.put(5571, Boards::listHelps);
        m.put(5572, Boards::addHelp);
        m.put(5573, Boards::deleteHelp);
        m.put(5518, Boards::draw);
    }

    /**
     * 5541 -> 6577 (the likers, for their names) + 6555. A buyer gets his own notices; a dealer the
     * open ones (state 1-3), with only his own like; staff all. The poster's id goes only to kefu
     * and to buyers with metal 4, as the app reads it.
     */
    static void listNotices(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        if (me == null) return;
        boolean withSender = me.utype == 2 || me.utype == 1 && me.metal == 4;
        Set<String> likers = new LinkedHashSet<>();
        Out o = new Out();
        for (Trade.Notice n : s.trade.notices) {
            if (me.utype == 1 && !n.sender.equals(me.id) || me.utype == 0 && (n.state < 1 || n.state > 3)) continue;
            List<String> zans = s.trade.likes.containsKey(n.time) ? s.trade.likes.get(n.time) : Collections.<String>emptyList();
            if (me.utype == 0) zans = zans.contains(me.id) ? Collections.singletonList(me.id) : Collections.<String>emptyList();
            Store.User u = s.userById(n.sender);
            o.u8(n.type).u8(n.state).i32(n.dingCash).gbk(u.name, 20).gbk(u.shopname, 50).str(n.time, 23);
            if (withSender) o.str(n.sender, 15);
            o.gbkn(n.text).i32(zans.size());
            for (String z : zans) o.str(z, 15);
            likers.addAll(zans);
        }
        users(c, me, likers);
        c.send(6555, o);
    }

    /** 5542 text -> 6556: 0 published (a free notice, state 1); 1 not a buyer, empty, or already MAX_NOTICES free notices. */
    static void addNotice(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        String text = f.gbkn();
        int mine = 0;
        for (Trade.Notice n : s.trade.notices) if (me != null && n.type == 0 && n.sender.equals(me.id)) mine++;
        boolean ok = me != null && me.utype == 1 && !text.isEmpty() && (me.metal == 4 || mine < MAX_NOTICES);
        if (ok) {
            Trade.Notice n = new Trade.Notice();
            n.time = s.boards.newKey();
            n.sender = me.id;
            n.state = 1;
            n.text = text;
            s.trade.notices.add(n);
        }
        c.send(6556, new Out().u8(ok ? 0 : 1));
    }

    /**
     * 5543 time -> 6557: 0 deleted; 1 no such notice or not allowed. The poster deletes his own
     * unless it is a deposit notice already in service (state 2-4; before that its deposit goes
     * back to his wallet); kefu and system delete free notices.
     */
    static void deleteNotice(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        Trade.Notice n = Trade.notice(s, f.str(f.left()));
        boolean ok = me != null && n != null && (n.sender.equals(me.id) ? n.type == 0 || n.state <= 1
                : (me.utype == 2 || me.utype == 3) && n.type == 0);
        if (ok) {
            s.trade.notices.remove(n);
            s.trade.likes.remove(n.time);
            if (n.type == 1) {
                me.sum += n.dingCash;
                me.validm += n.dingCash;
                Trade.entry(s, me, DING_BACK, n.dingCash, Trade.WALLET);
            }
        }
        c.send(6557, new Out().u8(ok ? 0 : 1));
    }

    /** 5571 -> 6577 (the posters, for their names) + 6581 every post, oldest first. */
    static void listHelps(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        if (me == null) return;
        Set<String> posters = new LinkedHashSet<>();
        Out o = new Out();
        for (Help h : s.boards.helps) {
            o.str(h.userId, 15).str(h.time, 23).gbkn(h.text);
            posters.add(h.userId);
        }
        users(c, me, posters);
        c.send(6581, o);
    }

    /** 5572 text -> 6582: 0 published; 1 empty, or already MAX_HELPS posts of this user. */
    static void addHelp(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        String text = f.gbkn();
        int mine = 0;
        for (Help h : s.boards.helps) if (me != null && h.userId.equals(me.id)) mine++;
        boolean ok = me != null && !text.isEmpty() && mine < MAX_HELPS;
        if (ok) {
            Help h = new Help();
            h.time = s.boards.newKey();
            h.userId = me.id;
            h.text = text;
            s.boards.helps.add(h);
        }
        c.send(6582, new Out().u8(ok ? 0 : 1));
    }

    /** 5573 time -> 6583 (no result in it): the poster deletes his own post, kefu and system any. */
    static void deleteHelp(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        String time = f.str(f.left());
        for (Help h : s.boards.helps) {
            if (me != null && h.time.equals(time) && (h.userId.equals(me.id) || me.utype == 2 || me.utype == 3)) {
                s.boards.helps.remove(h);
                break;
            }
        }
        c.send(6583, new byte[0]);
    }

    /**
     * 5518 -> 6534 i16: 1 not a VIP dealer, 2 not the 15th, 4 won already this month, 3 this
     * month's prizes are all won; else the prize won (yuan), put into the dealer's selfm, and
     * everyone online is told with 6603.
     */
    static void draw(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        if (me == null) return;
        Boards b = s.boards;
        LocalDate today = LocalDate.now(b.clock);
        String month = today.toString().substring(0, 7);
        if (!month.equals(b.drawMonth)) {
            b.drawMonth = month;
            b.prizesLeft = new ArrayList<>(b.prizes);
            b.winners.clear();
        }
        int answer;
        if (me.utype != 0 || me.vip == 0) answer = 1;
        else if (today.getDayOfMonth() != 15) answer = 2;
        else if (b.winners.contains(me.id)) answer = 4;
        else if (b.prizesLeft.isEmpty()) answer = 3;
        else {
            answer = b.prizesLeft.remove(b.random.nextInt(b.prizesLeft.size()));
            b.winners.add(me.id);
            me.selfm += answer;
            Trade.entry(s, me, DRAW_WON, answer, PLATFORM);
            byte[] news = new Out().gbkn("恭喜" + me.shopname + me.name + "在本月幸运抽奖中抽中" + answer + "元现金！").bytes();
            for (Store.User u : s.users) c.server.push(u.phone, 6603, news);
        }
        c.send(6534, new Out().i16(answer));
    }

    /** 6577 with the records of the given users other than me, when there are any. */
    private static void users(Conn c, Store.User me, Collection<String> ids) {
        Out o = new Out();
        int n = 0;
        for (String id : ids) {
            Store.User u = c.store().userById(id);
            if (u == null || u == me) continue;
            o.raw(u.rec(6577, false));
            n++;
        }
        if (n > 0) c.send(6577, new Out().i32(n).raw(o.bytes()));
    }

    /** The time now as a 23-character key, a millisecond past the last one if that is later. */
    private String newKey() {
        lastKey = Math.max(clock.millis(), lastKey + 1);
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(lastKey), clock.getZone()).format(KEY);
    }
}
