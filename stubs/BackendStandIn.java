// Stand-in for the app's backend server, which cannot be had here: one HTTP server on this machine,
// JDK only, data kept in memory. It answers the requests that ApiClient sends and MainActivity's
// offer request, with the JSON keys of the app's Gson models; a refusal is an HTTP error whose JSON
// carries a "message". The ticket catalogue and the active offer are the data files beside it.
// Start: cd stubs && java BackendStandIn.java [port]   (18089 by default, the port of api_base_url)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendStandIn {

    static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    static final List<Map<String, Object>> comments = new ArrayList<>();
    static final List<Map<String, Object>> tickets = new ArrayList<>();
    static final List<Map<String, Object>> withdrawals = new ArrayList<>();
    static final List<Map<String, Object>> balanceRequests = new ArrayList<>();
    static final List<Map<String, Object>> draws = new ArrayList<>();
    static final Random random = new Random();

    /** JSON text taken as it stands from a data file. */
    record Raw(String json) { }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", BackendStandIn::handle);
        server.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        Object answer;
        try {
            answer = answer(endpoint, params);
        } catch (Refusal refusal) {
            code = refusal.code;
            answer = map("status", "error", "message", refusal.getMessage());
        }
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static Object answer(String endpoint, Map<String, String> p) throws IOException {
        switch (endpoint) {
            case "register.php": {
                for (Map<String, Object> user : users.values()) {
                    if (user.get("username").equals(p.get("username"))) {
                        throw new Refusal(409, "Username already taken");
                    }
                }
                users.put(p.get("user_app_id"), map("user_app_id", p.get("user_app_id"), "username", p.get("username"),
                        "user_name", p.get("username"), "email", p.getOrDefault("email", ""), "password", p.get("password"),
                        "referral_code", p.getOrDefault("referral_code", ""), "wallet_balance", 0));
                return map("status", "success", "message", "Registered");
            }
            case "login.php": {
                String login = p.getOrDefault("email_or_username", "");
                for (Map<String, Object> user : users.values()) {
                    boolean named = login.equals(user.get("username")) || (!login.isEmpty() && login.equals(user.get("email")));
                    if (named && user.get("password").equals(p.get("password"))) {
                        return map("status", "success", "user_app_id", user.get("user_app_id"),
                                "user_name", user.get("user_name"), "wallet_balance", user.get("wallet_balance"));
                    }
                }
                throw new Refusal(401, "Wrong username/email or password");
            }
            case "get_user_data.php": {
                Map<String, Object> user = user(p);
                return map("user_app_id", user.get("user_app_id"), "user_name", user.get("user_name"),
                        "wallet_balance", user.get("wallet_balance"));
            }
            case "save_user_data.php":
                user(p).put("user_name", p.get("user_name"));
                return map("status", "success", "message", "Saved");
            case "update_wallet_balance.php":
                user(p).put("wallet_balance", Integer.parseInt(p.get("wallet_balance")));
                return map("status", "success", "message", "Wallet updated");
            case "get_ticket_types.php":
                return new Raw(Files.readString(Path.of("ticket_types.json")));
            case "get_comments.php":
                return newestFirst(comments, "comment_timestamp", null);
            case "save_comment.php":
                comments.add(record(p, "comment_timestamp"));
                return map("status", "success", "message", "Comment saved");
            case "get_purchased_lotteries.php":
                return newestFirst(tickets, "purchase_date", p.get("user_app_id"));
            case "save_purchased_lottery.php": {
                Map<String, Object> ticket = record(p, "purchase_date");
                ticket.put("is_winner", Boolean.parseBoolean(p.get("is_winner")));
                tickets.add(ticket);
                return map("status", "success", "message", "Ticket saved");
            }
            case "get_withdrawal_requests.php":
                return newestFirst(withdrawals, "request_timestamp", p.get("user_app_id"));
            case "save_withdrawal_request.php": {
                Map<String, Object> user = user(p);
                double amount = Double.parseDouble(p.get("amount"));
                if (amount > (int) user.get("wallet_balance")) {
                    throw new Refusal(400, "Insufficient balance");
                }
                user.put("wallet_balance", (int) user.get("wallet_balance") - (int) amount);
                Map<String, Object> request = record(p, "request_timestamp");
                request.put("amount", amount);
                withdrawals.add(request);
                return map("status", "success", "message", "Withdrawal request saved");
            }
            case "add_balance_request.php": {
                Map<String, Object> request = record(p, "request_timestamp");
                request.put("status", "Pending");
                balanceRequests.add(request);
                return map("status", "success", "message", "Add balance request saved");
            }
            case "trigger_daily_draw.php":
                return map("status", "success", "message", "Draw completed", "draw", draw());
            case "get_draw_history.php":
                return draws;
            case "get_active_offer.php": {
                Path file = Path.of("offer.json");
                String offer = Files.exists(file) ? Files.readString(file) : "";
                if (!offer.isBlank()) {
                    return map("status", "success", "data", new Raw(offer));
                }
                return map("status", "error", "message", "No active offer");
            }
            default:
                throw new Refusal(404, "Unknown request: " + endpoint);
        }
    }

    /**
     * Draws one winning number from the active tickets' numbers: each ticket with it wins and its
     * prize goes to its owner's wallet, every other active ticket is lost; the draw is recorded.
     */
    static Map<String, Object> draw() {
        List<Map<String, Object>> active = new ArrayList<>();
        for (Map<String, Object> ticket : tickets) {
            if ("Active".equals(ticket.get("status")) || "0".equals(ticket.get("status"))) {
                active.add(ticket);
            }
        }
        String winningNumber = active.isEmpty() ? "" : (String) active.get(random.nextInt(active.size())).get("lottery_number");
        int winners = 0;
        double prizes = 0;
        for (Map<String, Object> ticket : active) {
            if (winningNumber.equals(ticket.get("lottery_number"))) {
                int prize = taka((String) ticket.get("prize_amount"));
                ticket.put("status", "1");
                ticket.put("is_winner", true);
                Map<String, Object> owner = users.get(ticket.get("user_app_id"));
                if (owner != null) {
                    owner.put("wallet_balance", (int) owner.get("wallet_balance") + prize);
                }
                winners++;
                prizes += prize;
            } else {
                ticket.put("status", "Lost");
            }
        }
        Map<String, Object> entry = map("id", draws.size() + 1, "draw_date", LocalDate.now().toString(),
                "winning_numbers", winningNumber, "total_prize_distributed", prizes, "total_winners", winners,
                "total_tickets_drawn", active.size(),
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        draws.add(entry);
        return entry;
    }

    /** Whole taka of a text such as "৳200" or "৳২০০". */
    static int taka(String money) {
        int value = 0;
        for (char c : (money == null ? "" : money).toCharArray()) {
            if (c == '.') {
                break;
            }
            if (c >= '০' && c <= '৯') {
                c = (char) ('0' + (c - '০'));
            }
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
            }
        }
        return value;
    }

    static Map<String, Object> user(Map<String, String> p) {
        Map<String, Object> user = users.get(p.get("user_app_id"));
        if (user == null) {
            throw new Refusal(404, "User not found");
        }
        return user;
    }

    /** The form's fields as a stored record, its time field as a number. */
    static Map<String, Object> record(Map<String, String> p, String timeKey) {
        Map<String, Object> record = new LinkedHashMap<>(p);
        record.put(timeKey, Long.parseLong(p.getOrDefault(timeKey, "0")));
        return record;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records, String timeKey, String userAppId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> record : records) {
            if (userAppId == null || userAppId.equals(record.get("user_app_id"))) {
                list.add(record);
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> record) -> (long) record.get(timeKey)).reversed());
        return list;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Raw raw) {
            return raw.json().trim();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            out.append('[');
            for (Object item : list) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
