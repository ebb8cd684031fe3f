// Stand-in for the app's loyalty REST backend (host loyalty.example, POST rest/<op>): customers,
// tokens, cards and points, goals, bonus codes, vouchers, transactions, push subscriptions. It
// keeps its state in the Jackson trees read from data.json and computes every answer from them.
package server;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the loyalty REST operations from in-memory Jackson trees. The constructor loads
 * customers, cards, receipts, vouchers, transactions and coupon feeds from the data tree, turning
 * their relative times (month offsets, minutes or days ago) into epoch seconds. call dispatches
 * each operation; most of them first need a live token issued by login for the same customerId.
 * Handlers change the shared maps and lists in place and build their answers through reply, which
 * copies the request id and sets a result code. call and the four inspection methods are
 * synchronized on this object, so state changes made through them never interleave.
 */
class Loyalty {

    /**
     * Session lifetime: 30 * 60 * 1000 ms = 30 minutes, added to the login time to give the
     * absolute expiry kept in sessions.
     */
    static final long TOKEN_TTL_MS = 30 * 60 * 1000L;
    /**
     * Operation codes kept when getTransactions filters by mode SELF; bonusCode writes C9 and P6,
     * so refuellings and self prizes show under this filter.
     */
    static final List<String> SELF_CODES = Arrays.asList("C9", "Y9", "YC", "P6", "P7");
    /**
     * Operation codes kept for mode SERV; redeem writes P1 and cardToCard writes TD and TR, so
     * those all show under this filter.
     */
    static final List<String> SERV_CODES = Arrays.asList("C0", "C6", "YA", "YM", "P1", "B1", "D1", "YR", "TR", "TD");

    private final ObjectMapper mapper;
    /**
     * Supplies station names and addresses by station id for receipts and transaction lists.
     */
    private final StubServer stations;
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by customerId in file order; that order decides which customer bonusCodeGhost picks
     * when several numbers match, the last one winning.
     */
    private final Map<String, ObjectNode> customers = new LinkedHashMap<String, ObjectNode>();
    /**
     * Keyed by cardNumber; a card's customerId field is its owner, and a card without one can be
     * claimed by associateCard.
     */
    private final Map<String, ObjectNode> cards = new LinkedHashMap<String, ObjectNode>();
    /**
     * Keyed by bonusCode; a receipt can be redeemed once, after which its used flag makes
     * bonusCode answer 1112.
     */
    private final Map<String, ObjectNode> receipts = new HashMap<String, ObjectNode>();
    /**
     * Keyed by voucherCode; newVoucher checks this map, so generated codes never collide with
     * loaded ones.
     */
    private final Map<String, ObjectNode> vouchers = new LinkedHashMap<String, ObjectNode>();
    /**
     * One list for all customers; transactions filters by customerId and sorts by time on each
     * read, so insertion order only matters for equal times.
     */
    private final List<ObjectNode> transactions = new ArrayList<ObjectNode>();
    /**
     * isLive removes an entry once it is found expired; logout and expireTokens remove entries
     * too.
     */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>(); // token -> {customerId, expiry ms}
    /**
     * A new requestVerifyMsisdn replaces the pending pin; verifyMsisdn removes it only on success.
     */
    private final Map<String, String[]> pins = new HashMap<String, String[]>();     // customerId -> {pin, msisdn}
    /**
     * Keyed by installationIdentifier, so a repeat subscription from one installation replaces the
     * earlier one.
     */
    private final Map<String, JsonNode> subscriptions = new LinkedHashMap<String, JsonNode>();
    /**
     * Every sendVoucher or giveVoucher mail, kept so getMails can show what would have been sent.
     */
    private final List<JsonNode> mails = new ArrayList<JsonNode>();
    /**
     * The fields objects of each coupon feed; newVoucher reads voucherType from them, and redeem
     * reads item costs (value) from couponServito.
     */
    private final List<JsonNode> couponSelf = new ArrayList<JsonNode>();
    private final List<JsonNode> couponServito = new ArrayList<JsonNode>();
    /**
     * Counter returned by getWinningsCounter; it starts from the data file and grows by one for
     * each goal completed.
     */
    private int winnings;
    /**
     * Next serial for generated voucher codes; it only increases, even when a candidate code is
     * skipped because it is taken.
     */
    private long voucherSerial = 100;

    /**
     * Normalises relative times once, all against the same moment: goal months become start and
     * end seconds, receipts and transactions get a dateTime and vouchers an expirationDate.
     */
    Loyalty(JsonNode data, ObjectMapper mapper, StubServer stations) {
        this.mapper = mapper;
        this.stations = stations;
        long now = nowS();
        for (JsonNode c : data.get("customers")) {
            ObjectNode customer = (ObjectNode) c;
            for (JsonNode g : customer.get("goals")) {
                ObjectNode goal = (ObjectNode) g;
                // Goal window runs from the first second of month monthFrom to one second before
                // month monthTo + 1; monthFrom 0 and monthTo 0 give exactly the current month.
                goal.put("goalStartDate", monthStart(goal.get("monthFrom").asInt()));
                goal.put("goalEndDate", monthStart(goal.get("monthTo").asInt() + 1) - 1);
            }
            customers.put(customer.get("customerId").asText(), customer);
        }
        for (JsonNode c : data.get("cards")) {
            cards.put(c.get("cardNumber").asText(), (ObjectNode) c);
        }
        // Each receipt gets a dateTime minutesAgo before now but never earlier than the start of
        // this month, so an old receipt such as 90000 minutes ago is clamped to monthStart(0).
        for (JsonNode r : data.get("receipts")) {
            ((ObjectNode) r).put("dateTime", Math.max(now - r.get("minutesAgo").asLong() * 60, monthStart(0)));
            receipts.put(r.get("bonusCode").asText(), (ObjectNode) r);
        }
        for (JsonNode v : data.get("vouchers")) {
            // expiresInDays 0 stores expirationDate 0, which sendOrGive treats as never expiring;
            // otherwise the expiry is now plus days * 86400 seconds.
            long days = v.get("expiresInDays").asLong();
            ((ObjectNode) v).put("expirationDate", days == 0 ? 0 : now + days * 86400);
            vouchers.put(v.get("voucherCode").asText(), (ObjectNode) v);
        }
        // daysAgo becomes dateTime = now - daysAgo * 86400 seconds.
        for (JsonNode t : data.get("transactions")) {
            ((ObjectNode) t).put("dateTime", now - t.get("daysAgo").asLong() * 86400);
            transactions.add((ObjectNode) t);
        }
        for (JsonNode item : data.get("feeds").get("coupon-self")) {
            couponSelf.add(item.get("fields"));
        }
        for (JsonNode item : data.get("feeds").get("coupon-servito")) {
            couponServito.add(item.get("fields"));
        }
        winnings = data.get("winnings").asInt();
    }

    /** Answers one REST call; null for an unknown operation. */
    synchronized ObjectNode call(String op, JsonNode req) {
        // Four operations are answered before any token check: login, insertSelfBonusCodeGhost,
        // pushNotificationSubscription and getWinningsCounter.
        String customerId = text(req, "customerId");
        if (op.equals("login")) {
            return login(req, customerId);
        } else if (op.equals("insertSelfBonusCodeGhost")) {
            return bonusCodeGhost(req);
        } else if (op.equals("pushNotificationSubscription")) {
            return subscribe(req);
        } else if (op.equals("getWinningsCounter")) {
            // The counter needs no token, but a token that is sent must be live for the given
            // customerId, else 1104.
            if (text(req, "token") != null && !isLive(req)) {
                return reply(req, "1104");
            }
            ObjectNode reply = reply(req, "000");
            reply.put("totWinnings", String.valueOf(winnings));
            return reply;
        }
        // Operations outside this list give null; every listed one needs a live token whose
        // session belongs to the request's customerId.
        if (!Arrays.asList("logout", "requestVerifyMsisdn", "verifyMsisdn", "insertSelfBonusCode", "getSelfGoal",
                "getCardBalances", "associateCard", "makeRedemption", "cardToCard", "getTransactions", "getVouchers",
                "sendVoucher", "giveVoucher").contains(op)) {
            return null;
        }
        if (!isLive(req)) {
            return reply(req, "1104");
        }
        // Non-null here: isLive only accepts a customerId stored by login, and login only issues
        // tokens to known customers.
        ObjectNode customer = customers.get(customerId);
        if (op.equals("logout")) {
            sessions.remove(text(req, "token"));
            return reply(req, "000");
        } else if (op.equals("requestVerifyMsisdn")) {
            String msisdn = text(req, "msisdn");
            if (!validMsisdn(msisdn)) {
                return reply(req, "1107");
            }
            // Random four-digit pin, zero-padded so 42 becomes 0042; it is printed to stdout and
            // can be read through pinFor.
            String pin = String.format("%04d", random.nextInt(10000));
            // The number is stored with the pin, so verifyMsisdn saves the number the pin was
            // issued for.
            pins.put(customerId, new String[] {pin, msisdn});
            System.out.println("StubServer: PIN for customer " + customerId + " (" + msisdn + "): " + pin);
            return reply(req, "000");
        } else if (op.equals("verifyMsisdn")) {
            String[] pending = pins.get(customerId);
            // The securityCode must equal the latest pin; a wrong code leaves the pin pending for
            // another try.
            if (pending == null || !pending[0].equals(text(req, "securityCode"))) {
                return reply(req, "1108");
            }
            pins.remove(customerId);
            // On success the number becomes the customer's and states.P is set to Y, both of which
            // bonusCodeGhost checks when matching a number.
            customer.put("msisdn", pending[1]);
            ((ObjectNode) customer.get("states")).put("P", "Y");
            return reply(req, "000");
        } else if (op.equals("insertSelfBonusCode")) {
            return bonusCode(req, customer);
        } else if (op.equals("getSelfGoal")) {
            ObjectNode reply = reply(req, "000");
            ArrayNode goals = reply.putArray("goals");
            for (JsonNode goal : customer.get("goals")) {
                goals.add(goalJson(goal, false));
            }
            return reply;
        } else if (op.equals("getCardBalances")) {
            // A customer with no cards at all gets 1102 before the requested card is looked at.
            if (cardsOf(customerId).isEmpty()) {
                return reply(req, "1102");
            }
            ObjectNode card = cards.get(text(req, "cardNumber"));
            // A card owned by someone else answers 952, the same as an unknown card.
            if (card == null || !customerId.equals(text(card, "customerId"))) {
                return reply(req, "952");
            }
            ObjectNode reply = reply(req, "000");
            reply.put("balances", balancesJson(card));
            return reply;
        } else if (op.equals("associateCard")) {
            ObjectNode card = cards.get(text(req, "cardNumber"));
            if (card == null) {
                return reply(req, "952");
            } else if (card.get("blocked").asBoolean()) {
                return reply(req, "951");
            } else if (text(card, "customerId") != null && !customerId.equals(text(card, "customerId"))) {
                return reply(req, "953");
            }
            card.put("customerId", customerId);
            return reply(req, "000");
        } else if (op.equals("makeRedemption")) {
            return redeem(req, customerId);
        } else if (op.equals("cardToCard")) {
            return cardToCard(req, customerId);
        } else if (op.equals("getTransactions")) {
            return transactions(req, customerId);
        } else if (op.equals("getVouchers")) {
            ObjectNode reply = reply(req, "000");
            ArrayNode list = reply.putArray("vouchers");
            for (ObjectNode v : vouchers.values()) {
                // Without a mode every voucher of the customer is listed; with one, only vouchers
                // whose mode field equals it.
                if (customerId.equals(text(v, "customerId")) && (text(req, "mode") == null || text(req, "mode").equals(text(v, "mode")))) {
                    list.add(voucherJson(v));
                }
            }
            return reply;
        }
        // Only sendVoucher and giveVoucher get here, since every other listed operation has
        // already returned.
        return sendOrGive(op, req, customerId);
    }

    /**
     * Issues a token of two random longs in hex and returns the customer with its states as
     * key/value entries and its current cards.
     */
    private ObjectNode login(JsonNode req, String customerId) {
        ObjectNode customer = customerId == null ? null : customers.get(customerId);
        String password = text(req, "customerPassword");
        // Unknown customer, missing password and wrong password all give 1103; the password is
        // compared ignoring case, and blocked is checked only after it matches.
        if (customer == null || password == null || !password.equalsIgnoreCase(text(customer, "passwordHash"))) {
            return reply(req, "1103");
        } else if (customer.path("blocked").asBoolean()) {
            return reply(req, "1111");
        }
        // Long.toHexString drops leading zeros, so the token is at most 32 hex characters long.
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        // Expiry is stored as absolute milliseconds in a string, which isLive parses back.
        sessions.put(token, new String[] {customerId, String.valueOf(System.currentTimeMillis() + TOKEN_TTL_MS)});
        ObjectNode reply = reply(req, "000");
        reply.put("token", token);
        ObjectNode c = reply.putObject("customer");
        c.put("customerId", customerId);
        c.put("name", text(customer, "name"));
        c.put("msisdn", text(customer, "msisdn"));
        ArrayNode states = c.putObject("states").putArray("entry");
        for (String key : names(customer.get("states"))) {
            entry(states, key).put("value", text(customer.get("states"), key));
        }
        ArrayNode cardList = c.putArray("cards");
        for (ObjectNode card : cardsOf(customerId)) {
            cardList.add(cardJson(card));
        }
        return reply;
    }

    /**
     * Handles a bonus code sent with only a phone number: it looks for a verified customer with a
     * matching number and passes that customer, or null, to bonusCode, which marks the receipt
     * used either way.
     */
    private ObjectNode bonusCodeGhost(JsonNode req) {
        String msisdn = text(req, "msisdn");
        if (!validMsisdn(msisdn)) {
            return reply(req, "1107");
        }
        ObjectNode owner = null;
        for (ObjectNode customer : customers.values()) {
            String own = text(customer, "msisdn");
            // Matches on the last nine digits, so +39 333 1234567 (digits 393331234567) and
            // 3331234567 both end in 331234567; validMsisdn guarantees at least nine digits, so
            // substring never gets a negative index.
            if (own != null && "Y".equals(text(customer.get("states"), "P")) && digits(own).endsWith(digits(msisdn).substring(digits(msisdn).length() - 9))) {
                owner = customer;
            }
        }
        return bonusCode(req, owner);
    }

    /**
     * Marks the receipt used; for a known customer also records the refuelling and advances the
     * goals active at its time, making a self voucher for each goal it completes.
     */
    private ObjectNode bonusCode(JsonNode req, ObjectNode customer) {
        String code = text(req, "bonusCode");
        // Codes must be 9 to 20 letters or digits; the format check (1110) comes before lookup
        // (1109) and reuse (1112).
        if (code == null || !code.matches("[0-9A-Za-z]{9,20}")) {
            return reply(req, "1110");
        }
        ObjectNode receipt = receipts.get(code);
        if (receipt == null) {
            return reply(req, "1109");
        } else if (receipt.get("used").asBoolean()) {
            return reply(req, "1112");
        }
        // The receipt is marked used before any goal work, so a second submission answers 1112
        // even when the first one had no owner.
        receipt.put("used", true);
        double amount = receipt.get("amount").asDouble();
        long dateTime = receipt.get("dateTime").asLong();
        String stationId = text(receipt, "stationId");
        ObjectNode reply = reply(req, "000");
        ObjectNode refuelling = reply.putObject("refuelling");
        refuelling.put("stationId", stationId);
        refuelling.put("stationName", stations.stationName(stationId));
        refuelling.put("stationAddress", stations.stationAddress(stationId));
        // The Italian locale writes a decimal comma, so 12.5 becomes 12,50.
        refuelling.put("amount", String.format(Locale.ITALY, "%.2f", amount));
        refuelling.put("dateTime", dateTime);
        String message = String.format(Locale.ITALY, "Rifornimento di %.2f \u20AC registrato.", amount);
        if (customer != null) {
            String customerId = text(customer, "customerId");
            // The refuelling transaction takes the receipt's time rather than now, so
            // getTransactions sorts it where the fill happened.
            ObjectNode refuel = newTransaction(customerId, "C9", "Rifornimento self");
            refuel.put("dateTime", dateTime);
            refuel.put("amount", amount);
            refuel.put("stationId", stationId);
            ArrayNode goals = reply.putArray("goals");
            for (JsonNode g : customer.get("goals")) {
                ObjectNode goal = (ObjectNode) g;
                // Only goals whose window holds the receipt time advance; a receipt from last
                // month leaves this month's goals unchanged.
                if (dateTime < goal.get("goalStartDate").asLong() || dateTime > goal.get("goalEndDate").asLong()) {
                    continue;
                }
                double before = goal.get("current").asDouble();
                goal.put("current", before + amount);
                // Completion is counted only on the crossing: target 50, before 40 and amount 15
                // give 55 and complete, while a later amount of 10 (before 55) does not complete
                // again.
                boolean completed = before < goal.get("target").asDouble() && before + amount >= goal.get("target").asDouble();
                goals.add(goalJson(goal, completed));
                if (completed) {
                    // The goal's first prize is awarded; each prize is a [catalogCode, prizeCode]
                    // pair.
                    JsonNode prize = goal.get("prizes").get(0);
                    ObjectNode voucher = newVoucher(customerId, "SELF", prize.get(0).asText(), prize.get(1).asText());
                    newTransaction(customerId, "P6", "Premio self").put("voucherCode", text(voucher, "voucherCode"));
                    winnings++;
                    // When one receipt completes several goals, each gets a voucher, but only the
                    // first prize goes into the reply and changes the message.
                    if (!reply.has("prize")) {
                        ObjectNode won = reply.putObject("prize");
                        won.put("catalogCode", prize.get(0).asText());
                        won.put("prizeCode", prize.get(1).asText());
                        message = "Complimenti! Hai raggiunto l'obiettivo e vinto un premio.";
                    }
                }
            }
        }
        reply.put("message", message);
        return reply;
    }

    /**
     * Spends PNT_STN points on a servito catalog item: checks the card, finds the item in
     * couponServito, checks the balance, then deducts, issues a SERV voucher and logs a P1
     * transaction.
     */
    private ObjectNode redeem(JsonNode req, String customerId) {
        if (cardsOf(customerId).isEmpty()) {
            return reply(req, "1102");
        }
        ObjectNode card = cards.get(text(req, "cardNumber"));
        if (card == null || !customerId.equals(text(card, "customerId"))) {
            return reply(req, "952");
        }
        JsonNode item = null;
        boolean catalogKnown = false;
        for (JsonNode fields : couponServito) {
            if (text(fields, "catalogCode").equals(text(req, "catalogCode"))) {
                catalogKnown = true;
                if (text(fields, "prizeCode").equals(text(req, "prizeCode"))) {
                    item = fields;
                }
            }
        }
        // 382 when no feed item has the catalogCode, 385 when the catalog exists but not the
        // prizeCode.
        if (item == null) {
            return reply(req, catalogKnown ? "385" : "382");
        }
        // The feed value is a decimal string truncated to whole points, so 150.9 costs 150.
        int cost = (int) Double.parseDouble(text(item, "value"));
        // An equal balance is enough: 150 points buy a 150 item and leave 0.
        if (card.get("PNT_STN").asInt() < cost) {
            return reply(req, "383");
        }
        card.put("PNT_STN", card.get("PNT_STN").asInt() - cost);
        ObjectNode voucher = newVoucher(customerId, "SERV", text(item, "catalogCode"), text(item, "prizeCode"));
        ObjectNode t = newTransaction(customerId, "P1", "Premio richiesto");
        t.put("voucherCode", text(voucher, "voucherCode"));
        t.put("balanceStandard", -cost);
        t.putObject("advantages").put("PNT_STN", cost);
        return reply(req, "000");
    }

    /**
     * Moves whole points of one type between two cards; the checks run in a fixed order, so the
     * first failing one sets the result code.
     */
    private ObjectNode cardToCard(JsonNode req, String customerId) {
        ObjectNode donor = cards.get(text(req, "cardNumberDon"));
        ObjectNode receiver = cards.get(text(req, "cardNumberRec"));
        String type = text(req, "advantageType");
        double amount = req.path("advantageAmount").asDouble();
        // The donor card must belong to the caller, while the receiver only has to have some
        // owner.
        if (donor == null || !customerId.equals(text(donor, "customerId"))) {
            return reply(req, "351");
        } else if (donor.get("blocked").asBoolean()) {
            return reply(req, "366");
        } else if (receiver == null) {
            return reply(req, "359");
        } else if (receiver.get("blocked").asBoolean()) {
            return reply(req, "369");
        } else if (text(receiver, "customerId") == null) {
            return reply(req, "367");
        } else if (receiver == donor) {
            return reply(req, "955");
        } else if (!"PNT_QLF".equals(type) && !"PNT_STN".equals(type)) {
            return reply(req, "956");
        } else if (amount <= 0 || amount != Math.floor(amount)) {
            return reply(req, "957");
        } else if (donor.get(type).asInt() < amount) {
            return reply(req, "355");
        }
        int points = (int) amount;
        donor.put(type, donor.get(type).asInt() - points);
        receiver.put(type, receiver.get(type).asInt() + points);
        String field = type.equals("PNT_QLF") ? "balanceQualifying" : "balanceStandard";
        // Writes two transactions: TD for the sender with a negative balance field and TR for the
        // receiver's owner with a positive one; PNT_QLF maps to balanceQualifying and PNT_STN to
        // balanceStandard.
        newTransaction(customerId, "TD", "Punti inviati").put(field, -points);
        newTransaction(text(receiver, "customerId"), "TR", "Punti ricevuti").put(field, points);
        ObjectNode reply = reply(req, "000");
        // The reply shows the receiver card's new balances, not the donor's.
        reply.put("cardRec", cardJson(receiver));
        return reply;
    }

    private ObjectNode transactions(JsonNode req, String customerId) {
        String mode = text(req, "mode");
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode t : transactions) {
            String code = text(t, "operationCode");
            // A null mode keeps all of the customer's transactions; SELF or SERV keep only codes
            // in the matching list, and any other mode keeps none.
            if (customerId.equals(text(t, "customerId")) && (mode == null
                    || ("SELF".equals(mode) && SELF_CODES.contains(code)) || ("SERV".equals(mode) && SERV_CODES.contains(code)))) {
                list.add(t);
            }
        }
        // Newest first by dateTime in seconds; Collections.sort is stable, so equal times keep
        // insertion order.
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return Long.compare(b.get("dateTime").asLong(), a.get("dateTime").asLong());
            }
        });
        ObjectNode reply = reply(req, "000");
        ArrayNode out = reply.putArray("transactions");
        for (ObjectNode t : list) {
            ObjectNode o = out.addObject();
            // Only text fields present on the transaction are copied, so an absent voucherCode
            // stays absent in the reply.
            for (String key : new String[] {"operationCode", "operationName", "voucherCode", "bonusCode", "bonusName"}) {
                if (text(t, key) != null) {
                    o.put(key, text(t, key));
                }
            }
            o.put("dateTime", t.get("dateTime").asLong());
            // path gives 0.0 when amount is absent, so every row in the reply has an amount.
            o.put("amount", t.path("amount").asDouble());
            if (t.has("stationId")) {
                // Only the station address is sent, looked up by id when the list is built.
                o.put("stationAddress", stations.stationAddress(text(t, "stationId")));
            }
            for (String key : new String[] {"balanceQualifying", "balanceStandard"}) {
                if (t.has(key)) {
                    o.put(key, t.get(key).asInt());
                }
            }
            if (t.has("advantages")) {
                ArrayNode entries = o.putObject("advantages").putArray("entry");
                for (String key : names(t.get("advantages"))) {
                    entry(entries, key).put("value", t.get("advantages").get(key).asInt());
                }
            }
        }
        return reply;
    }

    /**
     * The voucher must belong to the caller, must not be given away already (ownership G) and must
     * not be past expiry, where 0 means never. Sending only records a mail; giving also marks the
     * voucher G with the receiver's details, so it can be neither sent nor given again.
     */
    private ObjectNode sendOrGive(String op, JsonNode req, String customerId) {
        ObjectNode voucher = vouchers.get(text(req.path("voucher"), "voucherCode"));
        if (voucher == null || !customerId.equals(text(voucher, "customerId"))) {
            return reply(req, "401");
        }
        long expiration = voucher.get("expirationDate").asLong();
        if ("G".equals(text(voucher, "ownership")) || (expiration > 0 && expiration < nowS())) {
            return reply(req, "402");
        }
        ObjectNode mail = mapper.createObjectNode();
        mail.put("operation", op);
        mail.put("customerId", customerId);
        mail.put("voucherCode", text(voucher, "voucherCode"));
        mail.put("template", text(req, "template"));
        if (op.equals("giveVoucher")) {
            voucher.put("ownership", "G");
            voucher.put("receiverName", text(req, "receiverName"));
            voucher.put("receiverEmail", text(req, "receiverEmail"));
            mail.put("to", text(req, "receiverEmail"));
        }
        mails.add(mail);
        System.out.println("StubServer: mail " + mail);
        return reply(req, "000");
    }

    private ObjectNode subscribe(JsonNode req) {
        String id = text(req, "installationIdentifier");
        if (id == null) {
            return reply(req, "999");
        }
        ObjectNode subscription = mapper.createObjectNode();
        // Stores the whole request except its request envelope under installationIdentifier; a
        // request without that id gets 999.
        subscription.putAll((ObjectNode) req);
        subscription.remove("request");
        subscriptions.put(id, subscription);
        return reply(req, "000");
    }

    /**
     * Gives the pending pin for a customer, or null when none is pending.
     */
    synchronized String pinFor(String customerId) {
        String[] pending = pins.get(customerId);
        return pending == null ? null : pending[0];
    }

    /**
     * Returns a shallow copy, so callers can iterate it while call keeps changing the map.
     */
    synchronized Map<String, JsonNode> getSubscriptions() {
        return new LinkedHashMap<String, JsonNode>(subscriptions);
    }

    synchronized List<JsonNode> getMails() {
        return new ArrayList<JsonNode>(mails);
    }

    /**
     * Ends every session at once; any later call with an old token gets 1104 until the customer
     * logs in again.
     */
    synchronized void expireTokens() {
        sessions.clear();
    }

    // ---- helpers ----

    private boolean isLive(JsonNode req) {
        // A token is live only for the customerId it was issued to; a token sent with another
        // customerId is refused but kept.
        String[] session = sessions.get(text(req, "token"));
        if (session == null || !session[0].equals(text(req, "customerId"))) {
            return false;
        } else if (Long.parseLong(session[1]) < System.currentTimeMillis()) {
            sessions.remove(text(req, "token"));
            return false;
        }
        return true;
    }

    /**
     * Every reply starts as {result: {requestId, resultCode}}; requestId is null when the request
     * has no request.requestId.
     */
    private ObjectNode reply(JsonNode req, String code) {
        ObjectNode reply = mapper.createObjectNode();
        ObjectNode result = reply.putObject("result");
        result.put("requestId", text(req.path("request"), "requestId"));
        result.put("resultCode", code);
        return reply;
    }

    private List<ObjectNode> cardsOf(String customerId) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode card : cards.values()) {
            if (customerId.equals(text(card, "customerId"))) {
                list.add(card);
            }
        }
        return list;
    }

    private ObjectNode cardJson(ObjectNode card) {
        ObjectNode o = mapper.createObjectNode();
        o.put("cardNumber", text(card, "cardNumber"));
        o.put("campaignCode", text(card, "campaignCode"));
        o.put("balances", balancesJson(card));
        return o;
    }

    /**
     * Balances are sent as strings in key/value entries, PNT_QLF first, then PNT_STN.
     */
    private ObjectNode balancesJson(ObjectNode card) {
        ObjectNode balances = mapper.createObjectNode();
        ArrayNode entries = balances.putArray("entry");
        entry(entries, "PNT_QLF").put("value", String.valueOf(card.get("PNT_QLF").asInt()));
        entry(entries, "PNT_STN").put("value", String.valueOf(card.get("PNT_STN").asInt()));
        return balances;
    }

    private ObjectNode goalJson(JsonNode goal, boolean justCompleted) {
        double target = goal.get("target").asDouble();
        double current = goal.get("current").asDouble();
        // Progress as a fraction floored to two decimals and capped at 1: current 33 of target 50
        // gives 0.66, and 60 of 50 gives 1.
        double percentage = Math.min(1, Math.floor(current / target * 100) / 100);
        ObjectNode o = mapper.createObjectNode();
        o.put("goalId", text(goal, "goalId"));
        if (text(goal, "fatherGoalId") != null) {
            o.put("fatherGoalId", text(goal, "fatherGoalId"));
        }
        o.put("goalStartDate", goal.get("goalStartDate").asLong());
        o.put("goalEndDate", goal.get("goalEndDate").asLong());
        o.put("goalState", "Y");
        o.put("goalCompletionPercentage", percentage);
        // END once the goal window has passed, whatever the progress; otherwise NXT at full
        // progress and BEG below it.
        o.put("goalCompletionState", nowS() > goal.get("goalEndDate").asLong() ? "END" : percentage >= 1 ? "NXT" : "BEG");
        // Target and current are sent as whole numbers, truncated, so 49.9 spent shows as 49.
        o.put("goalCompletionValue", String.valueOf((long) target));
        o.put("goalCurrentValue", String.valueOf((long) Math.floor(current)));
        o.put("goalValueMeasurementUnit", "Euro");
        if (justCompleted) {
            o.put("highlightedMessage", "Obiettivo raggiunto!");
        }
        ArrayNode prizes = o.putArray("goalPrizes");
        for (JsonNode prize : goal.get("prizes")) {
            ObjectNode p = prizes.addObject();
            p.put("catalogCode", prize.get(0).asText());
            p.put("prizeCode", prize.get(1).asText());
        }
        return o;
    }

    private ObjectNode voucherJson(ObjectNode v) {
        ObjectNode o = mapper.createObjectNode();
        for (String key : new String[] {"voucherCode", "voucherType", "ownership", "catalogCode", "prizeCode"}) {
            o.put(key, text(v, key));
        }
        o.put("expirationDate", v.get("expirationDate").asLong());
        return o;
    }

    /** A voucher of 90 days for the prize; its code is a valid EAN-13, so any barcode type renders. */
    private ObjectNode newVoucher(String customerId, String mode, String catalogCode, String prizeCode) {
        String type = "b";
        // voucherType comes from the matching item of the mode's feed; the last match wins, and b
        // is kept when no item has a type.
        for (JsonNode fields : mode.equals("SELF") ? couponSelf : couponServito) {
            if (catalogCode.equals(text(fields, "catalogCode")) && prizeCode.equals(text(fields, "prizeCode")) && fields.has("voucherType")) {
                type = text(fields, "voucherType");
            }
        }
        String code;
        do {
            // The code is 8099 plus the serial padded to eight digits, then an EAN-13 check digit:
            // 809900000100 weighs 1,3,1,3... to a sum of 47, so the check is (10 - 7) % 10 = 3,
            // giving 8099000001003.
            code = String.format("8099%08d", voucherSerial++);
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            code += (10 - sum % 10) % 10;
        } while (vouchers.containsKey(code));
        ObjectNode v = mapper.createObjectNode();
        v.put("customerId", customerId);
        v.put("mode", mode);
        v.put("voucherCode", code);
        v.put("voucherType", type);
        v.put("ownership", "O");
        // Expires 90 days after creation, in epoch seconds.
        v.put("expirationDate", nowS() + 90 * 86400L);
        v.put("catalogCode", catalogCode);
        v.put("prizeCode", prizeCode);
        vouchers.put(code, v);
        return v;
    }

    /**
     * Appends a transaction stamped with now; callers add amounts or codes afterwards, and these
     * show in later lists because the stored node is the one returned.
     */
    private ObjectNode newTransaction(String customerId, String code, String name) {
        ObjectNode t = mapper.createObjectNode();
        t.put("customerId", customerId);
        t.put("operationCode", code);
        t.put("operationName", name);
        t.put("dateTime", nowS());
        transactions.add(t);
        return t;
    }

    /** Adds {"key": key} to the list; the caller puts the value. */
    private static ObjectNode entry(ArrayNode list, String key) {
        ObjectNode o = list.addObject();
        o.put("key", key);
        return o;
    }

    /**
     * Spaces are removed first; then an optional +39 or 0039 prefix, a 3 and 8 or 9 more digits
     * must follow, as in +39 333 1234567.
     */
    static boolean validMsisdn(String msisdn) {
        return msisdn != null && msisdn.replace(" ", "").matches("(\\+39|0039)?3[0-9]{8,9}");
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static List<String> names(JsonNode node) {
        List<String> list = new ArrayList<String>();
        for (Iterator<String> it = node.getFieldNames(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Null for a null node, a missing field or a JSON null, so callers test presence with one null
     * check.
     */
    static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    /**
     * Epoch seconds; dateTime, expiry and goal bounds here are all in seconds, while session
     * expiry is in milliseconds.
     */
    static long nowS() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of the first instant of the month at the given offset from this month. */
    static long monthStart(int offset) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before months are added, so the day of the month can never overflow;
        // an offset of -1 gives the first of last month, and add rolls the year over.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, offset);
        return c.getTimeInMillis() / 1000;
    }
}
