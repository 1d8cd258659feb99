/*
 * Stand-in for the SDK's account server (a remote service that can't be had here), in-process:
 * guest accounts, sign-ins checked from their channel, user id and token, binds of channels to
 * accounts, activation and reports. Each call answers as the server would, JSON with "status":
 * "1" success, "0" refused, "2" the channel is bound to another account, "9" the account is not
 * activated yet (only while activation is required). Prints one line per call.
 */
package com.pritatix.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AccountServer {
    private static final Map<String, Account> accountsByToken = new HashMap<>();
    /** "channelType:user id" of a channel's user, to the account that channel is bound to. */
    private static final Map<String, Account> accountsByChannel = new HashMap<>();
    /** The tokens the sign-in services gave out, to the user id each was given for. */
    private static final Map<String, String> channelTokens = new HashMap<>();
    private static int lastSid = 100000;
    private static boolean activationRequired;
    private static boolean maintenance;

    /**
     * While required, every answer about an account that was not activated has status "9".
     */
    public static synchronized void setActivationRequired(boolean required) {
        System.out.println("[AccountServer] setActivationRequired " + required);
        activationRequired = required;
    }

    /**
     * While under maintenance, the server refuses every request.
     */
    public static synchronized void setMaintenance(boolean underMaintenance) {
        System.out.println("[AccountServer] setMaintenance " + underMaintenance);
        maintenance = underMaintenance;
    }

    /**
     * A sign-in service's token for one of its users: the server accepts a sign-in only with a
     * token its service gave for that user (as the real server asks the service).
     */
    public static synchronized String issueChannelToken(String service, String userId) {
        System.out.println("[AccountServer] issueChannelToken " + service + " " + userId);
        String token = service + "-" + UUID.randomUUID();
        channelTokens.put(token, userId);
        return token;
    }

    /**
     * Makes a guest account.
     */
    public static synchronized JSONObject register() {
        System.out.println("[AccountServer] register");
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        Account account = newAccount("1");
        account.username = "guest" + account.sid;
        return answer(account);
    }

    /**
     * The account that a channel's user is bound to; a user new to the server gets a new one.
     */
    public static synchronized JSONObject login(int channelType, String userId, String name, String token) {
        System.out.println("[AccountServer] login channelType=" + channelType + " userId=" + userId);
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        if (userId == null || !userId.equals(channelTokens.get(token))) {
            return refuse("0", "sign-in not verified");
        }
        Account account = accountsByChannel.get(channelType + ":" + userId);
        if (account == null) {
            account = newAccount("0");
            account.username = "user" + account.sid;
            account.nickName = name;
            account.binds.put(channelType, userId);
            accountsByChannel.put(channelType + ":" + userId, account);
        }
        account.channelType = channelType;
        return answer(account);
    }

    /**
     * Logs a guest account in again with its token.
     */
    public static synchronized JSONObject tokenLogin(String token) {
        System.out.println("[AccountServer] tokenLogin");
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        Account account = accountsByToken.get(token);
        if (account == null) {
            return refuse("0", "unknown account");
        }
        account.channelType = 0;
        return answer(account);
    }

    /**
     * Binds a channel's user to the account of accountToken, unless that user is bound to
     * another account.
     */
    public static synchronized JSONObject bind(String accountToken, int channelType, String userId, String token) {
        System.out.println("[AccountServer] bind channelType=" + channelType + " userId=" + userId);
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        Account account = accountsByToken.get(accountToken);
        if (account == null) {
            return refuse("0", "unknown account");
        }
        if (userId == null || !userId.equals(channelTokens.get(token))) {
            return refuse("0", "sign-in not verified");
        }
        Account owner = accountsByChannel.get(channelType + ":" + userId);
        if (owner != null && owner != account) {
            return refuse("2", "bound to another account");
        }
        account.binds.put(channelType, userId);
        accountsByChannel.put(channelType + ":" + userId, account);
        return answer(account);
    }

    public static synchronized JSONObject activate(String token) {
        System.out.println("[AccountServer] activate");
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        Account account = accountsByToken.get(token);
        if (account == null) {
            return refuse("0", "unknown account");
        }
        account.activated = true;
        return answer(account);
    }

    /**
     * Takes a report (type "login" or "createRole") of the account of token.
     */
    public static synchronized JSONObject report(String type, String token, String data) {
        System.out.println("[AccountServer] report " + type + " " + data);
        if (maintenance) {
            return refuse("0", "server under maintenance");
        }
        Account account = accountsByToken.get(token);
        if (account == null) {
            return refuse("0", "unknown account");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "1");
        answer.put("sid", account.sid);
        return new JSONObject(answer);
    }

    private static Account newAccount(String isFast) {
        Account account = new Account();
        account.sid = String.valueOf(++lastSid);
        account.token = UUID.randomUUID().toString();
        account.isFast = isFast;
        accountsByToken.put(account.token, account);
        return account;
    }

    private static JSONObject refuse(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return new JSONObject(answer);
    }

    private static JSONObject answer(Account account) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (activationRequired && !account.activated) {
            answer.put("status", "9");
            answer.put("message", "account not activated");
        } else {
            answer.put("status", "1");
        }
        answer.put("sid", account.sid);
        answer.put("username", account.username);
        answer.put("nickName", account.nickName);
        answer.put("token", account.token);
        answer.put("channelType", account.channelType);
        answer.put("isFast", account.isFast);
        StringBuilder bind = new StringBuilder();
        for (Integer channelType : account.binds.keySet()) {
            bind.append(bind.length() > 0 ? "," : "").append(channelType);
        }
        answer.put("bind", bind.toString());
        return new JSONObject(answer);
    }

    private static class Account {
        String sid;
        String token;
        String username;
        String nickName = "";
        /** "1" for a guest account. */
        String isFast;
        /** The channel of its latest login, 0 for a guest's login with its token. */
        int channelType;
        /** Bound channel types, in order, to their user ids. */
        final TreeMap<Integer, String> binds = new TreeMap<>();
        boolean activated;
    }
}
