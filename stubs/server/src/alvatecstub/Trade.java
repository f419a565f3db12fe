/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the order and money requests —
 * orders and their states (create, service, freight, tip, lists, state changes, edits, ratings,
 * customer service), payments from the wallet or with a coupon (dealer's deposit, subscription,
 * special sale, like, deposit notice), WeChat and UnionPay prepay orders and the requests parked on them, the wallet
 * and its ledger, coupons, cash-out applications and bank cards. Money is in whole yuan.
 *
 * WeChat and UnionPay are outside billing services that cannot be had either: this stand-in makes
 * up their prepay answers (ids, keys, tn) and never learns of a payment, so a request parked on a
 * prepay order (5555) only waits until the app cancels it (5556, 5593) and is then dropped.
 */
package alvatecstub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Trade {
    private Trade() {
    }

    /* Ledger types (the app's Consum.setType table). */
    static final int DEPOSIT = 0, EARNEST_LOCK = 3, EARNEST_BACK = 4, THANKS = 5, TIP = 6, FIRST_PAY = 7, LAST_PAY = 12,
            SUBSCRIBE = 15, SHOW = 18, CASH_OUT = 20, CASH_BACK = 21, LIKE = 22, LIKE_COUPON = 24,
            SHOW_COUPON = 25, SUBSCRIBE_COUPON = 26, EXTRA_FEE = 31, DING_SEARCH = 33;
    /* Pay types (bank byte). */
    static final int WALLET = 0, WECHAT = 1, UNIONPAY = 2, OFFLINE = 4, COUPON = 5, NONE = 99;
    /* Coupon types. */
    static final int SHOW_QUAN = 0, LIKE_QUAN = 1, SUBSCRIBE_QUAN = 2;

    static void register(Map<Integer, Handler> m) {
        m.put(5211, Trade::freight);
        m.put(5515, Trade::tip);
        m.put(5203, Trade::createOrder);
        m.put(5205, Trade::service);
        m.put(5501, (c, f) -> orders(c, f, 6501));
        m.put(5557, (c, f) -> orders(c, f, 6568));
        m.put(5533, (c, f) -> orders(c, f, 6548));
        m.put(5521, Trade::deleteOrder);
        m.put(5505, Trade::orderState);
        m.put(5524, Trade::editOrder);
        m.put(5523, Trade::rate);
        m.put(5522, Trade::kefu);
        m.put(5519, Trade::wallet);
        m.put(5554, Trade::ledger);
        m.put(5054, Trade::deposit);
        m.put(5511, Trade::subscribe);
        m.put(5510, Trade::show);
        m.put(5561, Trade::like);
        m.put(5588, Trade::dingSearch);
        m.put(5526, Trade::wxPrepay);
        m.put(5539, Trade::ylPrepay);
        m.put(5555, Trade::cachePay);
        m.put(5556, Trade::wxCancel);
        m.put(5593, Trade::ylCancel);
        m.put(5568, Trade::claimCoupons);
        m.put(5569, Trade::coupons);
        m.put(5506, Trade::cashOut);
        m.put(5550, Trade::cashOuts);
        m.put(5549, Trade::cashOutState);
        m.put(5551, Trade::cards);
    }

    // ---------------------------------------------------------------- orders

    /** 5211 destination city, source city, car kind (0 saloon, 1 SUV) -> 6212 freight one way, 0 = route not served. */
    static void freight(Conn c, Frame f) {
        String to = f.str(6), from = f.str(6);
        c.send(6212, new Out().i32(freightFee(c.store(), to, from, f.u8())));
    }

    static int freightFee(Store s, String to, String from, int kind) {
        if (to.length() < 2 || from.length() < 2 || kind > 1) return 0;
        String a = to.substring(0, 2), b = from.substring(0, 2);
        for (Route r : s.trade.freight) {
            if (r.a.equals(a) && r.b.equals(b) || r.a.equals(b) && r.b.equals(a)) return r.fee[kind];
        }
        return 0;
    }

    /** 5515 -> 6531 a new random tip (打赏金) for the buyer's next order: 1 yuan up to a tenth of the earnest FINANCE.cyj. */
    static void tip(Conn c, Frame f) {
        Store s = c.store();
        int tip = 1 + RANDOM.nextInt(Math.max(1, s.finance.cyj / 10));
        s.trade.tips.put(f.id, tip);
        c.send(6531, new Out().i16(tip));
    }

    /**
     * 5203 order -> 6202 order id, or 6203 code (1 refused, 3 car source gone). A new order (empty id)
     * is built from the dealer's car (price, allowance, delivery time) for the buyer sending it, with
     * the tip drawn last by 5515; an order id of the buyer's in state 0 takes the new service choice,
     * whose fees 5205 sends next (and that tip when it has none).
     */
    static void createOrder(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        f.i16();
        int num = f.i16();
        f.i32();
        f.i32();
        int finansvr = f.u8(), preward = f.i16();
        f.i16();
        int note = f.u8();
        f.u8();
        String id = f.str(16), sid = f.str(15);
        f.str(11);
        f.str(15);
        f.str(11);
        String carid = f.str(9);
        f.str(40);
        f.str(10);
        String innerc = f.gbk(4), outterc = f.gbk(9);
        f.str(6);
        String tocity = f.str(6);
        if (u == null || u.utype != 1 || finansvr > 3) {
            c.send(6203, new byte[]{1});
            return;
        }
        Integer tip = s.trade.tips.get(f.id);
        if (!id.isEmpty()) {
            Order o = order(s, id);
            if (o == null || !o.pid.equals(u.id) || o.state != 0 || o.preward == 0 && (tip == null || tip != preward)) {
                c.send(6203, new byte[]{1});
                return;
            }
            if (o.preward == 0) o.preward = s.trade.tips.remove(f.id);
            o.finansvr = finansvr;
            o.service = null;
            c.send(6202, new Out().str(o.id, 16));
            return;
        }
        Store.Car car = null;
        for (Store.Car x : s.cars) if (x.seller.equals(sid) && x.typeId.equals(carid) && x.valid == 1) car = x;
        Store.Type type = type(s, carid);
        Store.User seller = s.userById(sid);
        if (car == null || type == null || seller == null) {
            c.send(6203, new byte[]{3});
            return;
        }
        if (num < 1 || num > 5 || tip == null || tip != preward || innerc.isEmpty() || outterc.isEmpty()) {
            c.send(6203, new byte[]{1});
            return;
        }
        s.trade.tips.remove(f.id);
        Order o = new Order();
        o.id = newOrderId(s);
        o.sid = seller.id;
        o.pid = u.id;
        o.carid = carid;
        o.carname = type.name;
        o.ordertime = day(new Date());
        o.innerc = innerc;
        o.outterc = outterc;
        o.fromcityid = car.cityId;
        o.tocityid = tocity;
        o.price = type.price;
        o.salep = car.salep;
        o.note = note == 1 && !car.note.isEmpty() ? 1 : 0;
        o.noteText = car.note;
        o.pretime = car.pretime;
        o.num = num;
        o.total = num * Integer.parseInt(car.salep);
        o.finansvr = finansvr;
        o.preward = tip;
        o.allowance = num * car.allowance;
        s.trade.orders.add(o);
        seller.pra[5]++;
        c.send(6202, new Out().str(o.id, 16));
    }

    /**
     * 5205 SERVICE74 -> 6205: the buyer's finance service for an order in state 0, kept when every
     * fee agrees with the FINANCE rates and the freight of its route; otherwise no answer.
     */
    static void service(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Order o = order(s, f.str(16));
        f.str(15);
        Service x = new Service();
        x.total = f.i32();
        x.danbaofei = f.i32();
        x.yufukuan = f.i32();
        x.per = f.u8();
        x.loan = f.i32();
        x.loanfee = f.i32();
        x.svrfee = f.i32();
        x.transfee = f.i32();
        x.totalfee = f.i32();
        x.applytime = f.str(10);
        if (u == null || o == null || !o.pid.equals(u.id) || o.state != 0 || o.finansvr == 0) return;
        Service due = serviceFor(s, o, x.per);
        if (due == null || due.total != x.total || due.danbaofei != x.danbaofei || due.yufukuan != x.yufukuan
                || due.loan != x.loan || due.loanfee != x.loanfee || due.svrfee != x.svrfee
                || due.transfee != x.transfee || due.totalfee != x.totalfee) {
            Server.log("5205 from " + f.id + ": fees disagree with the rates for " + o.id);
            return;
        }
        due.applytime = x.applytime;
        o.service = due;
        c.send(6205, new byte[0]);
    }

    /**
     * The service fees of order o from the FINANCE rates: prepayment dbbli% of the total, guarantee fee
     * dbflv‰ of the rest, advance (per% of the total, finansvr 2) at dzflv‰, service fee fwflv and the
     * route's freight per car; null when the route is not served, a guarantee is asked of a dealer
     * without a contract, or the advance share is not 20..80%.
     */
    static Service serviceFor(Store s, Order o, int per) {
        Store.Finance fin = s.finance;
        Service x = new Service();
        x.total = o.total;
        x.yufukuan = fin.dbbli * o.total / 100;
        x.danbaofei = (o.total - x.yufukuan) * fin.dbflv / 1000;
        x.svrfee = fin.fwflv;
        Store.Series series = null;
        for (Store.Series e : s.series) if (o.carid.startsWith(e.id)) series = e;
        x.transfee = series == null ? 0 : freightFee(s, o.tocityid, o.fromcityid, Integer.parseInt(series.dis.trim()) - 1);
        Store.User seller = s.userById(o.sid);
        if (x.transfee == 0 || o.finansvr == 1 && seller.sign == 0) return null;
        if (o.finansvr == 1) {
            x.totalfee = x.yufukuan + x.danbaofei + (x.transfee * 2 + x.svrfee) * o.num;
        } else if (o.finansvr == 2) {
            if (per < 20 || per > 80 || per % 10 != 0) return null;
            x.per = per;
            x.loan = o.total * per / 100;
            x.loanfee = x.loan * fin.dzflv / 1000;
            x.totalfee = x.loanfee + x.total - x.loan + (x.transfee * 2 + x.svrfee) * o.num;
        } else {
            x.totalfee = (x.transfee + x.svrfee) * o.num;
        }
        return x;
    }

    /**
     * 5501 (mine; with a phone: that user's, for staff, none for an unknown phone), 5557 (not closed,
     * staff), 5533 (waiting for finance: a first or last payment to confirm) -> 6577 the other users of
     * the orders, the order list (6501/6568/6548), then 6200 their services.
     */
    static void orders(Conn c, Frame f, int reply) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        if (u == null) return;
        boolean staff = u.utype >= 2;
        Store.User who = f.left() == 11 ? s.userByPhone(f.str(11)) : u;
        if (reply != 6501 && !staff || who != u && !staff || reply == 6548 && u.utype != 4) return;
        List<Order> list = new ArrayList<>();
        for (Order o : s.trade.orders) {
            if (reply == 6501 ? who != null && (o.pid.equals(who.id) || o.sid.equals(who.id))
                    : reply == 6568 ? o.state != 99 : o.finansvr != 0 && (o.state == 2 || o.state == 6)) list.add(o);
        }
        Set<Store.User> others = new LinkedHashSet<>();
        for (Order o : list) {
            others.add(s.userById(o.sid));
            others.add(s.userById(o.pid));
        }
        others.remove(u);
        others.remove(null);
        if (!others.isEmpty()) {
            Out o = new Out().i32(others.size());
            for (Store.User x : others) o.raw(x.rec(6577, false));
            c.send(6577, o);
        }
        Out o = new Out();
        for (Order x : list) o.raw(x.rec(s));
        c.send(reply, o);
        o = new Out();
        for (Order x : list) if (x.service != null) o.raw(x.service.rec(x));
        c.send(6200, o);
    }

    /** 5521 order id -> 6213: one's own order is deleted while nothing has been paid on it (state 0). */
    static void deleteOrder(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Order o = order(s, f.str(16));
        if (u == null || o == null || o.state != 0 || !o.pid.equals(u.id) && !o.sid.equals(u.id)) return;
        s.trade.orders.remove(o);
        c.send(6213, new byte[0]);
    }

    /** 5505 order id, new state, pay type, amount, serial, bound deposit notice -> 6517 result of changeState. */
    static void orderState(Conn c, Frame f) {
        String id = f.str(16);
        int next = f.u8(), pay = f.u8(), money = f.i32();
        String serial = f.str(17), dingId = f.str(23);
        int dingCash = f.i32();
        c.send(6517, new byte[]{(byte) changeState(c.store(), f.id, id, next, pay, money, serial, dingId, dingCash)});
    }

    /**
     * One step of an order, by who takes it. Buyer: 0→1 paying the earnest (FINANCE.cyj a car, locked in
     * the wallet until the car is taken), the tip and the allowance, from the wallet; with a service
     * (finansvr≠0) 1→2 paying the first amount and, for guarantee/advance, 4→6 the last one, from the
     * wallet or offline; taking the car 4→8 (none or agency service) or 7→8. Dealer: shipping 1→4 (no
     * service) or 3→4. Finance: confirming the money 2→3, 6→7. At 8 the buyer's earnest is unlocked and
     * the dealer gets the tip. Returns 0 done, 1 refused, 2 dealer has paid no deposit, 3 wallet short.
     */
    static int changeState(Store s, String phone, String id, int next, int pay, int money, String serial,
                           String dingId, int dingCash) {
        Store.User u = s.userByPhone(phone);
        Order o = order(s, id);
        if (u == null || o == null) return 1;
        boolean buyer = u.id.equals(o.pid), fin = o.finansvr != 0, late = o.finansvr == 1 || o.finansvr == 2;
        int st = o.state, due = -1, type = 0;
        if (buyer && st == 0 && next == 1) {
            due = o.num * s.finance.cyj + o.preward + o.allowance;
        } else if (buyer && fin && st == 1 && next == 2 && o.service != null) {
            due = o.service.totalfee;
            type = FIRST_PAY;
        } else if (buyer && late && st == 4 && next == 6 && o.service != null) {
            due = o.finansvr == 1 ? o.total - o.service.yufukuan - o.service.transfee * o.num
                    : o.service.loan - o.service.transfee * o.num;
            type = LAST_PAY;
        } else if (!(buyer && next == 8 && (st == 4 && !late || st == 7 && late)
                || u.id.equals(o.sid) && next == 4 && st == (fin ? 3 : 1)
                || u.utype == 4 && fin && (st == 2 && next == 3 || st == 6 && next == 7))) {
            return 1;
        }
        if (due < 0 ? pay != NONE : money != due || s.trade.serials.contains(serial)
                || !(pay == WALLET || pay == OFFLINE && type != 0)) return 1;
        Store.User seller = s.userById(o.sid);
        Notice ding = dingId.isEmpty() ? null : notice(s, dingId);
        if (st == 0) {
            if (o.preward == 0 || !dingId.isEmpty() && (ding == null || !ding.sender.equals(u.id)
                    || ding.state == 4 || ding.dingCash != dingCash)) return 1;
            if (seller.vip == 0) return 2;
        }
        if (pay == WALLET && u.validm < due) return 3;
        if (due >= 0) s.trade.serials.add(serial);
        if (st == 0) {
            int earnest = o.num * s.finance.cyj;
            u.validm -= earnest;
            entry(s, u, EARNEST_LOCK, earnest, pay);
            debit(s, u, TIP, o.preward, pay);
            if (o.allowance > 0) debit(s, u, EXTRA_FEE, o.allowance, pay);
            if (ding != null) {
                ding.state = 4;
                o.dingId = dingId;
                o.dingCash = dingCash;
            }
        } else if (type != 0) {
            if (pay == WALLET) debit(s, u, type, due, pay);
            else entry(s, u, type, due, pay);
        }
        if (next == 8) {
            Store.User b = s.userById(o.pid);
            int earnest = o.num * s.finance.cyj;
            b.validm += earnest;
            entry(s, b, EARNEST_BACK, earnest, WALLET);
            seller.sum += o.preward;
            seller.validm += o.preward;
            entry(s, seller, THANKS, o.preward, WALLET);
            seller.pra[6]++;
        }
        o.state = next;
        return 0;
    }

    /**
     * 5524 order id, then price, note and allowance parts each behind a flag -> 6539: the dealer edits
     * an order nobody has paid on (state 0); the price is per car and sets the total.
     */
    static void editOrder(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Order o = order(s, f.str(16));
        if (u == null || o == null || !o.sid.equals(u.id) || o.state != 0) return;
        String price = f.u8() == 1 ? f.str(20) : null;
        String note = f.u8() == 1 ? f.gbkn() : null;
        int[] allow = f.u8() == 1 ? new int[]{f.i32(), f.i32(), f.i32(), f.i32()} : null;
        if (price != null) {
            o.salep = price;
            o.total = o.num * Integer.parseInt(price);
        }
        if (note != null) {
            o.note = note.isEmpty() ? 0 : 1;
            o.noteText = note;
        }
        if (allow != null) o.allowance = allow[0];
        c.send(6539, new byte[0]);
    }

    /**
     * 5523 rating of the other side once the car is taken (state 8, or 14 after the first rating) ->
     * 6538. The buyer (order id, four scores, kind) adds to the dealer's praise; the dealer (order id,
     * kind) to the buyer's. Kind 0 good, 1 neutral, 2 bad. The first rating moves the order to 14
     * (EVA), the second ends it (99).
     */
    static void rate(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Order o = order(s, f.str(16));
        boolean byBuyer = f.left() == 5;
        int[] score = byBuyer ? new int[]{f.u8(), f.u8(), f.u8(), f.u8()} : null;
        int kind = f.u8();
        if (u == null || o == null || kind > 2 || o.state != 8 && o.state != 14
                || !(byBuyer ? o.pid.equals(u.id) && o.peva == 0 : o.sid.equals(u.id) && o.seva == 0)) return;
        Store.User other = s.userById(byBuyer ? o.sid : o.pid);
        if (byBuyer) {
            other.pra[0] += score[0];
            other.pra[1] += score[1];
            other.pra[3] += score[2];
            other.pra[2] += score[3];
            o.peva = 1;
        } else {
            o.seva = 1;
        }
        other.pra[8 + kind]++;
        other.pra[11]++;
        o.state = o.peva == 1 && o.seva == 1 ? 99 : 14;
        c.send(6538, new byte[0]);
    }

    /** 5522 -> 6503 the record of a customer-service user to chat with, one online if any. */
    static void kefu(Conn c, Frame f) {
        Store.User k = null;
        for (Store.User u : c.store().users) if (u.utype == 2 && (k == null || k.state == 0 && u.state == 1)) k = u;
        if (k != null) c.send(6503, k.rec(6503, false));
    }

    // ---------------------------------------------------------------- wallet and payments

    /** 5519 (own; with a phone: that user's, for staff) -> 6535 id, sum, available, riskp, private money. */
    static void wallet(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Store.User who = f.left() == 11 ? s.userByPhone(f.str(11)) : u;
        if (u == null || who == null || who != u && u.utype < 2) return;
        c.send(6535, new Out().str(who.id, 15).i32(who.sum).i32(who.validm).i32(who.riskp).i32(who.selfm));
    }

    /** 5554 (own; with a phone: that user's, for finance) -> 6565 the ledger: user, time, amount, type, pay type. */
    static void ledger(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        Store.User who = f.left() == 11 ? s.userByPhone(f.str(11)) : u;
        if (u == null || who == null || who != u && u.utype != 4) return;
        Out o = new Out();
        for (Entry e : s.trade.ledger) {
            if (e.userId.equals(who.id)) o.str(e.userId, 15).str(e.time, 16).i32(e.money).u8(e.type).u8(e.payType);
        }
        c.send(6565, o);
    }

    /**
     * 5054 pay type, amount, serial -> 6083 (no body): a dealer's deposit of 1 to 5 shares of FINANCE.bzj,
     * paid from the wallet, makes him a deposit-backed (vip) seller; refused (no answer) when it can't be made.
     */
    static void deposit(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        int bank = f.u8(), amount = f.i32(), bzj = Math.max(1, s.finance.bzj);
        String serial = f.str(17);
        if (u == null || u.utype != 0 || amount % bzj != 0 || amount < bzj || amount > 5 * bzj
                || !pay(s, u, bank, amount, serial, null, -1, DEPOSIT, 0)) return;
        u.vip = 1;
        c.send(6083, new byte[0]);
    }

    /**
     * 5511 pay type, amount, months, brand, serial[, coupon] -> 6525 subscription id, start, end: a
     * brand's price news for 6 or 12 months at FINANCE.dyf a month; refused (no answer) while the
     * brand is subscribed or when the payment can't be made.
     */
    static void subscribe(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        int bank = f.u8(), amount = f.i32(), months = f.u8();
        String brand = f.str(3), serial = f.str(17), quan = f.left() >= 10 ? f.str(10) : null;
        boolean known = false, subscribed = false;
        for (Store.Brand b : s.brands) known |= b.id.equals(brand);
        String today = day(new Date());
        for (Yue y : s.trade.yues) {
            subscribed |= u != null && y.userId.equals(u.id) && y.brandId.equals(brand) && y.end.compareTo(today) >= 0;
        }
        if (u == null || !known || subscribed || months != 6 && months != 12 || amount != months * s.finance.dyf
                || !pay(s, u, bank, amount, serial, quan, SUBSCRIBE_QUAN, SUBSCRIBE, SUBSCRIBE_COUPON)) return;
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, months);
        Yue y = new Yue();
        y.id = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%02d", s.trade.yues.size() % 100);
        y.userId = u.id;
        y.brandId = brand;
        y.start = today;
        y.end = day(end.getTime());
        s.trade.yues.add(y);
        c.send(6525, new Out().str(y.id, 14).str(y.start, 10).str(y.end, 10));
    }

    /**
     * 5510 car type, pay type, amount, serial[, coupon] -> 6524: the dealer's car is shown in the
     * special sale for 3 to 5 days at FINANCE.xcf a day. 0 done, 1 refused, 2 serial used, 3 already
     * shown, 4 no such car of the dealer's.
     */
    static void show(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        String typeId = f.str(9);
        int bank = f.u8(), amount = f.i32();
        String serial = f.str(17), quan = f.left() >= 10 ? f.str(10) : null;
        Store.Car car = null;
        for (Store.Car x : s.cars) if (u != null && x.seller.equals(u.id) && x.typeId.equals(typeId) && x.valid == 1) car = x;
        int days = amount / Math.max(1, s.finance.xcf);
        String today = day(new Date()), until = car == null ? null : s.trade.shows.get(car.id);
        int r = car == null ? 4 : s.trade.serials.contains(serial) ? 2
                : until != null && today.compareTo(until) <= 0 ? 3
                : days < 3 || days > 5 || amount != days * s.finance.xcf
                || !pay(s, u, bank, amount, serial, quan, SHOW_QUAN, SHOW, SHOW_COUPON) ? 1 : 0;
        if (r == 0) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, days - 1);
            s.trade.shows.put(car.id, day(end.getTime()));
        }
        c.send(6524, new byte[]{(byte) r});
    }

    /** 5561 pay type, amount, serial, notice key[, coupon] -> 6572: a paid like of a notice, once a user (0 done, 1 refused). */
    static void like(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        int bank = f.u8(), amount = f.i32();
        String serial = f.str(17), key = f.str(23), quan = f.left() >= 10 ? f.str(10) : null;
        List<String> who = s.trade.likes.get(key);
        if (who == null) who = new ArrayList<>();
        boolean ok = u != null && key.length() == 23 && amount >= 1 && !who.contains(u.id)
                && pay(s, u, bank, amount, serial, quan, LIKE_QUAN, LIKE, LIKE_COUPON);
        if (ok) {
            who.add(u.id);
            s.trade.likes.put(key, who);
        }
        c.send(6572, new byte[]{(byte) (ok ? 0 : 1)});
    }

    /**
     * 5588 pay type, amount, serial, text -> 6598: a car-wanted notice backed by a deposit of
     * FINANCE.zjflv[0], paid from the wallet; it waits (state 1) for customer service. 0 done, 1 refused.
     */
    static void dingSearch(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        int bank = f.u8(), amount = f.i32();
        String serial = f.str(17), text = f.gbkn();
        boolean ok = u != null && !text.isEmpty() && amount == s.finance.zjflv[0]
                && pay(s, u, bank, amount, serial, null, -1, DING_SEARCH, 0);
        if (ok) {
            Notice n = new Notice();
            n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            n.sender = u.id;
            n.type = 1;
            n.state = 1;
            n.dingCash = amount;
            n.text = text;
            s.trade.notices.add(n);
        }
        c.send(6598, new byte[]{(byte) (ok ? 0 : 1)});
    }

    /**
     * Takes amount for a ledger type from user u: a coupon (its own type, unused, in date) covers up to
     * its value, bank 0 takes the rest from the wallet, bank 5 needs the coupon to cover all of it. A
     * serial is used once. Returns false, changing nothing, when it can't.
     */
    static boolean pay(Store s, Store.User u, int bank, int amount, String serial, String quanId, int quanType,
                       int type, int quanLedgerType) {
        Quan q = quanId == null ? null : coupon(s, u.phone, quanId, quanType);
        int cover = q == null ? 0 : Math.min(q.value, amount), rest = amount - cover;
        if (amount <= 0 || serial.isEmpty() || s.trade.serials.contains(serial) || quanId != null && q == null
                || !(bank == WALLET && u.validm >= rest || bank == COUPON && q != null && rest == 0)) return false;
        s.trade.serials.add(serial);
        if (q != null) {
            q.used = true;
            entry(s, u, quanLedgerType, cover, COUPON);
        }
        if (rest > 0) debit(s, u, type, rest, WALLET);
        return true;
    }

    /** 5526 title, amount -> 6541 a made-up WeChat prepay order for it (status "FAIL" past FINANCE.ylflv). */
    static void wxPrepay(Conn c, Frame f) {
        Store s = c.store();
        f.gbkn();
        int amount = f.i32();
        if (s.userByPhone(f.id) == null || amount <= 0 || amount > s.finance.ylflv) {
            c.send(6541, new Out().str("FAIL", 16));
            return;
        }
        Prepay p = prepay(s, f.id, WECHAT, amount,
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", RANDOM.nextInt(10000)));
        c.send(6541, new Out().str("SUCCESS", 16).str(p.id, 18).str(String.valueOf(System.currentTimeMillis() / 1000), 10)
                .str(hex(32), 32).str("wxstandin", 32).str("standin", 32).str(hex(32), 32).str("", 32)
                .str("SUCCESS", 16).str("", 16).str("wx" + p.id, 64));
    }

    /** 5539 title, amount, the app's pay id -> 6553 result (0 ok) and a made-up UnionPay tn. */
    static void ylPrepay(Conn c, Frame f) {
        Store s = c.store();
        f.gbkn();
        int amount = f.i32();
        String id = f.str(18);
        if (s.userByPhone(f.id) == null || id.length() != 18 || s.trade.prepays.containsKey(id)
                || amount <= 0 || amount > s.finance.ylflv) {
            c.send(6553, new Out().u8(1).i32(0));
            return;
        }
        Prepay p = prepay(s, f.id, UNIONPAY, amount, id);
        p.tn = "TN" + hex(19);
        byte[] tn = p.tn.getBytes(StandardCharsets.UTF_8);
        c.send(6553, new Out().u8(0).i32(tn.length).raw(tn));
    }

    /**
     * 5555 prepay id, a whole request (5505/5054/5511/5530/5510/5561/5588) paid through that channel ->
     * 6566 0 when it is kept until the payment is confirmed: the phone's prepay order, not used yet, for
     * what the request costs after its coupon; else 1.
     */
    static void cachePay(Conn c, Frame f) {
        Store s = c.store();
        Prepay p = s.trade.prepays.get(f.str(18));
        int len = f.i32(), ev = f.i16();
        String id = f.str(11);
        int r = 1;
        if (p != null && p.phone.equals(f.id) && id.equals(f.id) && p.child == null && len == f.left()) {
            byte[] child = f.bytes(len);
            Frame x = new Frame(ev, id, child);
            int amount = -1, quanType = -1, bank = -1;
            if (ev == 5505) {
                x.str(16);
                x.u8();
            } else if (ev == 5510) {
                x.str(9);
                quanType = SHOW_QUAN;
            }
            if (ev == 5505 || ev == 5054 || ev == 5511 || ev == 5530 || ev == 5510 || ev == 5561 || ev == 5588) {
                bank = x.u8();
                amount = x.i32();
            }
            String quan = null;
            if (ev == 5511 && len == 36 || ev == 5510 && len == 41 || ev == 5561 && len == 55) {
                quan = new String(child, len - 10, 10, StandardCharsets.UTF_8).trim();
                quanType = ev == 5511 ? SUBSCRIBE_QUAN : ev == 5561 ? LIKE_QUAN : quanType;
            }
            Quan q = quan == null ? null : coupon(s, f.id, quan, quanType);
            if (bank == p.channel && (quan == null || q != null)
                    && amount - (q == null ? 0 : Math.min(q.value, amount)) == p.amount) {
                p.child = child;
                r = 0;
            }
        }
        c.send(6566, new byte[]{(byte) r});
    }

    /** 5556 WeChat order id -> 6567: the prepay order and the request kept for it are dropped. */
    static void wxCancel(Conn c, Frame f) {
        Store s = c.store();
        Prepay p = s.trade.prepays.get(f.str(18));
        if (p != null && p.phone.equals(f.id) && p.channel == WECHAT) s.trade.prepays.remove(p.id);
        c.send(6567, new byte[0]);
    }

    /** 5593 pay id, tn, amount -> 6604: the UnionPay prepay order and the request kept for it are dropped. */
    static void ylCancel(Conn c, Frame f) {
        Store s = c.store();
        Prepay p = s.trade.prepays.get(f.str(18));
        String tn = f.str(21);
        if (p != null && p.phone.equals(f.id) && p.channel == UNIONPAY && p.tn.equals(tn)) s.trade.prepays.remove(p.id);
        c.send(6604, new byte[0]);
    }

    // ---------------------------------------------------------------- coupons

    /** 5568 -> 6579 how many of the coupons finance has issued, in date, the user gets now (each once). */
    static void claimCoupons(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        int n = 0;
        String today = day(new Date());
        for (Quan q : s.trade.coupons) {
            if (u == null || u.utype >= 2 || q.end.compareTo(today) < 0 || q.start.compareTo(today) > 0) continue;
            boolean had = false;
            for (Quan m : s.trade.claimed) had |= m.phone.equals(f.id) && m.id.equals(q.id);
            if (had) continue;
            Quan m = new Quan();
            m.id = q.id;
            m.type = q.type;
            m.value = q.value;
            m.start = q.start;
            m.end = q.end;
            m.phone = f.id;
            s.trade.claimed.add(m);
            n++;
        }
        c.send(6579, new Out().i32(n));
    }

    /** 5569 -> 6580 count and coupons: the user's unused ones in date; for finance every issued one. */
    static void coupons(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        if (u == null) return;
        List<Quan> list = new ArrayList<>();
        String today = day(new Date());
        for (Quan q : u.utype == 4 ? s.trade.coupons : s.trade.claimed) {
            if (u.utype == 4 || q.phone.equals(f.id) && !q.used && q.end.compareTo(today) >= 0) list.add(q);
        }
        Out o = new Out().i32(list.size());
        for (Quan q : list) {
            o.u8(q.type).i32(q.value).u8(q.end.compareTo(today) >= 0 ? 1 : 0).str(q.start, 10).str(q.end, 10).str(q.id, 10);
        }
        c.send(6580, o);
    }

    /** The phone's claimed coupon id of the given type, unused and in date, or null. */
    static Quan coupon(Store s, String phone, String id, int type) {
        String today = day(new Date());
        for (Quan q : s.trade.claimed) {
            if (q.phone.equals(phone) && q.id.equals(id) && q.type == type && !q.used
                    && q.start.compareTo(today) <= 0 && q.end.compareTo(today) >= 0) return q;
        }
        return null;
    }

    // ---------------------------------------------------------------- cash-out

    /**
     * 5506 cash, holder, account, bank, phone, source (0 balance, 1 private money) -> 6518 0 submitted,
     * 1 not enough, 2 refused. At least 10 yuan; the cash leaves the available balance (or the private
     * money) at once and waits for finance; the card is kept for the next time (5551).
     */
    static void cashOut(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        CashOut x = new CashOut();
        x.cash = f.i32();
        x.cardName = f.gbk(60);
        x.account = f.str(25);
        x.bankName = f.gbk(60);
        x.cardPhone = f.str(11);
        x.source = f.u8();
        if (u == null || u.utype > 1 || x.cash < 10 || x.source > 1 || x.cardName.isEmpty() || x.account.isEmpty()
                || x.bankName.isEmpty() || x.cardPhone.isEmpty()) {
            c.send(6518, new byte[]{2});
            return;
        }
        if ((x.source == 0 ? u.validm : u.selfm) < x.cash) {
            c.send(6518, new byte[]{1});
            return;
        }
        if (x.source == 0) u.validm -= x.cash;
        else u.selfm -= x.cash;
        x.userId = u.id;
        x.trueCash = x.cash * (10000 - s.finance.bankf) / 100;
        x.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        s.trade.cashOuts.add(x);
        entry(s, u, CASH_OUT, x.cash, UNIONPAY);
        boolean known = false;
        for (Card k : s.trade.cards) known |= k.userId.equals(u.id) && k.account.equals(x.account);
        if (!known) {
            Card k = new Card();
            k.userId = u.id;
            k.cardName = x.cardName;
            k.account = x.account;
            k.bankName = x.bankName;
            k.cardPhone = x.cardPhone;
            s.trade.cards.add(k);
        }
        c.send(6518, new byte[]{0});
    }

    /** 5550 (own, or all for finance; with a phone: that user's, for finance) -> 6562 cash-out records, newest first. */
    static void cashOuts(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        boolean byPhone = f.left() == 11;
        Store.User who = byPhone ? s.userByPhone(f.str(11)) : null;
        if (u == null || byPhone && (u.utype != 4 || who == null)) return;
        Out o = new Out();
        for (int i = s.trade.cashOuts.size() - 1; i >= 0; i--) {
            CashOut x = s.trade.cashOuts.get(i);
            if (who != null ? !x.userId.equals(who.id) : u.utype != 4 && !x.userId.equals(u.id)) continue;
            Store.User owner = s.userById(x.userId);
            o.str(x.userId, 15).str(owner.phone, 11).gbk(owner.name, 20).i32(x.cash).i32(x.trueCash)
                    .gbk(x.cardName, 60).str(x.account, 25).gbk(x.bankName, 60).str(x.cardPhone, 11).u8(x.source)
                    .str(x.time, 23).u8(x.state);
        }
        c.send(6562, o);
    }

    /**
     * 5549 record time, new state -> 6519. The owner withdraws a waiting application (0x63: removed,
     * cash back). Finance locks a waiting one (5), pays out a waiting or locked one (1: it leaves the
     * wallet's sum) or rejects it (2 no funds, 3 bad account, 4 other: cash back). Results: 0 done,
     * 1 no such record, 2 not in a state for it, 3 not allowed, 4 no such new state.
     */
    static void cashOutState(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        String time = f.str(23);
        int next = f.u8();
        CashOut x = null;
        for (CashOut e : s.trade.cashOuts) if (e.time.equals(time)) x = e;
        int r = x == null ? 1
                : next == 0x63 ? (u == null || !u.id.equals(x.userId) ? 3 : x.state != 0 ? 2 : 0)
                : u == null || u.utype != 4 ? 3 : next < 1 || next > 5 ? 4
                : x.state != 0 && !(x.state == 5 && next != 5) ? 2 : 0;
        if (r == 0) {
            Store.User owner = s.userById(x.userId);
            if (next == 1 && x.source == 0) owner.sum -= x.cash;
            if (next == 0x63 || next >= 2 && next <= 4) {
                if (x.source == 0) owner.validm += x.cash;
                else owner.selfm += x.cash;
                entry(s, owner, CASH_BACK, x.cash, UNIONPAY);
            }
            if (next == 0x63) s.trade.cashOuts.remove(x);
            else x.state = next;
        }
        c.send(6519, new byte[]{(byte) r});
    }

    /** 5551 -> 6563 the user's bank cards (the ones cash-outs went to). */
    static void cards(Conn c, Frame f) {
        Store s = c.store();
        Store.User u = s.userByPhone(f.id);
        if (u == null) return;
        Out o = new Out();
        for (Card k : s.trade.cards) {
            if (k.userId.equals(u.id)) o.str(k.userId, 15).gbk(k.cardName, 60).str(k.account, 25).gbk(k.bankName, 60).str(k.cardPhone, 11);
        }
        c.send(6563, o);
    }

    // ---------------------------------------------------------------- helpers

    private static final Random RANDOM = new Random();

    static Order order(Store s, String id) {
        for (Order o : s.trade.orders) if (o.id.equals(id)) return o;
        return null;
    }

    static Notice notice(Store s, String time) {
        for (Notice n : s.trade.notices) if (n.time.equals(time)) return n;
        return null;
    }

    static Store.Type type(Store s, String id) {
        for (Store.Type t : s.types) if (t.id.equals(id)) return t;
        return null;
    }

    /** Order ids: the day (yyyyMMdd) and a running number of 8 digits. */
    static String newOrderId(Store s) {
        long max = 0;
        for (Order o : s.trade.orders) max = Math.max(max, Long.parseLong(o.id.substring(8)));
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%08d", max + 1);
    }

    static Prepay prepay(Store s, String phone, int channel, int amount, String id) {
        Prepay p = new Prepay();
        p.id = id;
        p.phone = phone;
        p.channel = channel;
        p.amount = amount;
        s.trade.prepays.put(id, p);
        return p;
    }

    /** Money leaving the wallet (sum and available) for a ledger type. */
    static void debit(Store s, Store.User u, int type, int money, int payType) {
        u.sum -= money;
        u.validm -= money;
        entry(s, u, type, money, payType);
    }

    static void entry(Store s, Store.User u, int type, int money, int payType) {
        Entry e = new Entry();
        e.userId = u.id;
        e.phone = u.phone;
        e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        e.money = money;
        e.type = type;
        e.payType = payType;
        s.trade.ledger.add(e);
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }

    /** GBK text in an n-byte slot padded with spaces: the app keeps these slots untrimmed. */
    private static byte[] padded(String s, int n) {
        byte[] x = new Out().gbk(s, n).bytes();
        for (int i = n - 1; i >= 0 && x[i] == 0; i--) x[i] = ' ';
        return x;
    }

    // ---------------------------------------------------------------- state

    /** This group's state, Store.trade, seeded from seed.json "trade". */
    public static final class Book {
        public List<Order> orders = new ArrayList<>();
        /** Freight one way per car, by the first two digits (province) of both cities, either way round. */
        public List<Route> freight = new ArrayList<>();
        /** Coupons issued by finance; claimed copies are in claimed. */
        public List<Quan> coupons = new ArrayList<>();
        public List<Quan> claimed = new ArrayList<>();
        public List<Card> cards = new ArrayList<>();
        public List<CashOut> cashOuts = new ArrayList<>();
        public List<Entry> ledger = new ArrayList<>();
        public List<Yue> yues = new ArrayList<>();
        /** Car-wanted notices backed by a deposit (5588). */
        public List<Notice> notices = new ArrayList<>();
        /** Dealer car id -> last day it is shown in the special sale. */
        public Map<String, String> shows = new HashMap<>();
        /** Notice key -> ids of the users who paid a like. */
        public Map<String, List<String>> likes = new HashMap<>();
        /** Serial numbers of payments made (each once). */
        public Set<String> serials = new HashSet<>();
        /** Phone -> the tip it drew last (5515), for its next new order. */
        transient Map<String, Integer> tips = new HashMap<>();
        /** WeChat order id or UnionPay pay id -> prepay order. */
        public transient Map<String, Prepay> prepays = new HashMap<>();
    }

    public static final class Order {
        public String id, sid, pid, carid, carname = "", ordertime, innerc, outterc, fromcityid, tocityid, price, salep;
        public String noteText = "", dingId = "";
        /** state: 0 unpaid .. 8 car taken, 14 rated once, 99 ended (the app's ORDER_S). allowance: for all cars. */
        public int pretime, num, total, shipprice, finansvr, preward, sreward, note, seva, peva, state;
        public int allowance, dingCash;
        public Service service;

        /** ORDER244, phones looked up from the user ids. */
        byte[] rec(Store s) {
            Out o = new Out().i16(pretime).i16(num).i32(total).i32(shipprice).u8(finansvr).i16(preward).i16(sreward)
                    .u8(note).u8(seva).u8(peva).u8(state).str(id, 16).str(sid, 15).str(s.userById(sid).phone, 11)
                    .str(pid, 15).str(s.userById(pid).phone, 11).str(carid, 9).raw(padded(carname, 40)).str(ordertime, 10)
                    .gbk(innerc, 4).str(outterc, 9).str(fromcityid, 6).str(tocityid, 6).str(price, 20).str(salep, 20);
            if (note == 1) o.gbkn(noteText);
            return o.i32(allowance).str(dingId, 23).i32(dingCash).bytes();
        }
    }

    public static final class Service {
        public int total, danbaofei, yufukuan, per, loan, loanfee, svrfee, transfee, totalfee;
        public String applytime = "";

        /** SERVICE74 of order o. */
        byte[] rec(Order o) {
            return new Out().str(o.id, 16).str(o.pid, 15).i32(total).i32(danbaofei).i32(yufukuan).u8(per).i32(loan)
                    .i32(loanfee).i32(svrfee).i32(transfee).i32(totalfee).str(applytime, 10).bytes();
        }
    }

    public static final class Route {
        public String a, b;
        /** Saloon, SUV. */
        public int[] fee = new int[2];
    }

    public static final class Quan {
        /** 10 characters. type: 0 special sale, 1 like, 2 subscription, 3..6 others. Dates yyyy-MM-dd. */
        public String id, start, end, phone = "";
        public int type, value;
        public boolean used;
    }

    public static final class Card {
        public String userId, cardName, account, bankName, cardPhone;
    }

    public static final class CashOut {
        /** time: the record's key, 23 characters. trueCash: what the bank pays, in fen, less FINANCE.bankf (1/10000 of it). */
        public String userId, cardName, account, bankName, cardPhone, time;
        /** source: 0 balance, 1 private money. state: 0 waiting, 1 paid, 2..4 rejected, 5 locked. */
        public int cash, trueCash, source, state;
    }

    public static final class Entry {
        /** time: yyyy-MM-dd HH:mm. */
        public String userId, phone, time;
        public int money, type, payType;
    }

    public static final class Yue {
        public String id, userId, brandId, start, end;
    }

    public static final class Notice {
        /** time: the notice's key, 23 characters. state: 1 waiting, 2 locked, 3 found, 4 bound to an order. */
        public String time, sender, text;
        public int type, state, dingCash;
    }

    public static final class Prepay {
        String id, phone, tn = "";
        int channel, amount;
        byte[] child;
    }
}
