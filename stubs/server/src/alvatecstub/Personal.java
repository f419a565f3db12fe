/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the requests of the home
 * screens, the personal centre, the profile and the chat — hot-search board (5545), price-cut
 * board (5546), online count (5529), wallet (5519), customer service (5522), profile update
 * (5500), chat message (5509, pushed to the peer as 6533), all my messages (5566), read (5564),
 * delete a conversation (5575) and picture upload (5574, fetched with 5520).
 */
package alvatecstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Personal {
    private Personal() {
    }

    /** This group's part of the store (Store.personal). */
    public static final class State {
        /** Searches per car type (type id -> count), the hot-search board. */
        public Map<String, Integer> searches = new LinkedHashMap<>();
        /** Chat messages, oldest first. */
        public transient List<Msg> msgs = new ArrayList<>();
    }

    /** One chat message between two user ids. */
    public static final class Msg {
        public final String from, to, time, text;
        /** Not yet read by the receiver. */
        public boolean unread = true;
        /** Deleted from the sender's / the receiver's conversation list. */
        public boolean goneFrom, goneTo;

        Msg(String from, String to, String time, String text) {
            this.from = from;
            this.to = to;
            this.time = time;
            this.text = text;
        }

        boolean seenBy(String id) {
            return from.equals(id) && !goneFrom || to.equals(id) && !goneTo;
        }

        String peerOf(String id) {
            return from.equals(id) ? to : from;
        }
    }

    static void register(Map<Integer, Handler> m) {
        m.put(5545, Personal::hotSearch);
        m.put(5546, Personal::priceCut);
        m.put(5529, Personal::onlineCount);
        m.put(5519, Personal::wallet);
        m.put(5522, Personal::kefu);
        m.put(5500, Personal::updateUser);
        m.put(5509, Personal::sendMsg);
        m.put(5566, Personal::allMsgs);
        m.put(5564, Personal::read);
        m.put(5575, Personal::deleteConversation);
        m.put(5574, Personal::upload);
    }

    /** 5545 -> 5559 count, then the searched car types, most searched first. */
    static void hotSearch(Conn c, Frame f) {
        Store s = c.store();
        List<Map.Entry<String, Integer>> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : s.personal.searches.entrySet()) if (type(s, e.getKey()) != null) l.add(e);
        l.sort((a, b) -> b.getValue() - a.getValue());
        if (l.size() > 127) l = l.subList(0, 127);
        Out o = new Out().u8(l.size());
        for (Map.Entry<String, Integer> e : l) o.str(e.getKey(), 9).i32(e.getValue());
        c.send(5559, o);
    }

    /**
     * 5546 -> 5560 count, then car types with their lowest price on sale, biggest cut below the
     * official price first; types sold at or above it are left out.
     */
    static void priceCut(Conn c, Frame f) {
        Store s = c.store();
        Map<String, Integer> low = new LinkedHashMap<>();
        for (Store.Car car : s.cars) {
            if (car.valid != 1 || type(s, car.typeId) == null) continue;
            int p = Integer.parseInt(car.salep);
            Integer old = low.get(car.typeId);
            if (old == null || p < old) low.put(car.typeId, p);
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Integer> e : low.entrySet()) if (cut(s, e.getKey(), e.getValue()) > 0) ids.add(e.getKey());
        ids.sort((a, b) -> cut(s, b, low.get(b)) - cut(s, a, low.get(a)));
        if (ids.size() > 127) ids = ids.subList(0, 127);
        Out o = new Out().u8(ids.size());
        for (String id : ids) o.str(id, 9).str(String.valueOf(low.get(id)), 20);
        c.send(5560, o);
    }

    private static int cut(Store s, String typeId, int price) {
        return Integer.parseInt(type(s, typeId).price) - price;
    }

    private static Store.Type type(Store s, String id) {
        for (Store.Type t : s.types) if (t.id.equals(id)) return t;
        return null;
    }

    /** 5529 -> 6545 all users, users connected now, dealers, buyers. */
    static void onlineCount(Conn c, Frame f) {
        Store s = c.store();
        int dealers = 0, buyers = 0;
        for (Store.User u : s.users) {
            if (u.utype == 0) dealers++;
            if (u.utype == 1) buyers++;
        }
        c.send(6545, new Out().i32(s.users.size()).i32(c.server.onlineCount()).i32(dealers).i32(buyers));
    }

    /** 5519 (own, or len 11: the phone looked up) -> 6535 id, sum, valid, risk, private money; unknown phones get nothing. */
    static void wallet(Conn c, Frame f) {
        Store.User u = c.store().userByPhone(f.left() == 11 ? f.str(11) : f.id);
        if (u != null) c.send(6535, new Out().str(u.id, 15).i32(u.sum).i32(u.validm).i32(u.riskp).i32(u.selfm));
    }

    /** 5522 -> 6503 record of the customer-service account to chat with (the first valid one). */
    static void kefu(Conn c, Frame f) {
        for (Store.User u : c.store().users) {
            if (u.utype == 2 && u.valid == 1) {
                c.send(6503, u.rec(6503, false));
                return;
            }
        }
    }

    /**
     * 5500 user record -> 6500. Anyone may change their own details; the system account (utype 3,
     * with the 416-byte form that ends in the medal) may change anyone's, types and flags too.
     * Other attempts get no answer.
     */
    static void updateUser(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        Store.User u = s.userByPhone(f.str(11));
        String tel = f.str(12), iden = f.str(18), bird = f.str(10);
        int sex = f.u8(), utype = f.u8(), vip = f.u8(), sign = f.u8(), picidx = f.u8();
        f.u8();
        int valid = f.u8();
        f.bytes(15 + 6);
        String name = f.gbk(20), shopname = f.gbk(50), cityid = f.str(6), addr = f.gbk(100), head = f.str(30);
        f.bytes(10 + 20);
        String intro = f.gbk(100);
        boolean admin = me != null && me.utype == 3 && f.left() == 1;
        if (u == null || me == null || u != me && !admin) return;
        u.tel = tel;
        u.iden = iden;
        u.bird = bird;
        u.sex = sex;
        u.picidx = picidx;
        u.name = name;
        u.shopname = shopname;
        u.cityid = cityid;
        u.addr = addr;
        u.headPicName = head;
        u.intro = intro;
        if (admin) {
            u.utype = utype;
            u.vip = vip;
            u.sign = sign;
            u.valid = valid;
            u.metal = f.u8();
        }
        c.send(6500, new byte[0]);
    }

    /**
     * 5509 peer id, text -> 6523 to the sender; the message is kept (for 5566) and pushed to the
     * peer, when connected, as its sender's record (6577) then 6533. Unknown peers get no answer.
     */
    static void sendMsg(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id), peer = s.userById(f.str(15));
        String text = f.gbkn();
        if (me == null || peer == null) return;
        Msg m = new Msg(me.id, peer.id, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text);
        s.personal.msgs.add(m);
        c.send(6523, new byte[0]);
        c.server.push(peer.phone, 6577, new Out().i32(1).raw(me.rec(6577, false)).bytes());
        c.server.push(peer.phone, 6533, new Out().str(me.id, 15).gbkn(text).str(m.time, 16).bytes());
    }

    /**
     * 5566 -> the records of the people I talk with (6577, the system's too), then 6576 my
     * messages, newest first (the app puts each one before those it has), unread marked on the
     * ones I received.
     */
    static void allMsgs(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        if (me == null) return;
        Set<Store.User> peers = new LinkedHashSet<>();
        Out o = new Out();
        List<Msg> l = s.personal.msgs;
        for (int i = l.size() - 1; i >= 0; i--) {
            Msg m = l.get(i);
            if (!m.seenBy(me.id)) continue;
            Store.User from = s.userById(m.from), to = s.userById(m.to), peer = m.peerOf(me.id).equals(Staff.SYSTEM_ID) ? Staff.SYSTEM : s.userById(m.peerOf(me.id));
            if (peer != null) peers.add(peer);
            o.str(from == null ? "" : from.phone, 11).str(to == null ? "" : to.phone, 11).str(m.time, 16).u8(0)
                    .u8(m.to.equals(me.id) && m.unread ? 1 : 0).str(m.from, 15).str(m.to, 15).gbkn(m.text);
        }
        if (!peers.isEmpty()) {
            Out u = new Out().i32(peers.size());
            for (Store.User p : peers) u.raw(p.rec(6577, false));
            c.send(6577, u);
        }
        c.send(6576, o);
    }

    /** 5564 peer id: the messages the peer sent me are read. No answer. */
    static void read(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        String peer = f.str(15);
        if (me == null) return;
        for (Msg m : s.personal.msgs) if (m.from.equals(peer) && m.to.equals(me.id)) m.unread = false;
    }

    /** 5575 peer id -> 6586: the conversation leaves my list (the peer keeps theirs). */
    static void deleteConversation(Conn c, Frame f) {
        Store s = c.store();
        Store.User me = s.userByPhone(f.id);
        String peer = f.str(15);
        if (me == null) return;
        for (Msg m : s.personal.msgs) {
            if (m.from.equals(me.id) && m.to.equals(peer)) m.goneFrom = true;
            if (m.to.equals(me.id) && m.from.equals(peer)) m.goneTo = true;
        }
        s.personal.msgs.removeIf(m -> m.goneFrom && m.goneTo);
        c.send(6586, new byte[0]);
    }

    /** 5574 name "NNNNNNNN.jpg", bytes -> 6584 0 (kept for 5520), or 1 for another name, a taken one or no bytes. */
    static void upload(Conn c, Frame f) {
        Store s = c.store();
        String name = f.str(12);
        byte[] data = f.bytes(f.left());
        boolean ok = s.userByPhone(f.id) != null && name.matches("\\d{8}\\.jpg") && !s.files.containsKey(name)
                && data.length > 0;
        if (ok) s.files.put(name, data);
        c.send(6584, new byte[]{(byte) (ok ? 0 : 1)});
    }
}
