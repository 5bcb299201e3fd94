/*
 * Stand-in for a MongoDB server, for running and testing the feature jobs on a machine without
 * one: the in-memory backend of mongo-java-server, listening on localhost:27017 and
 * localhost:27018 with one store behind both, and a SCRAM-SHA-1 exchange (saslStart and
 * saslContinue) that checks the users and passwords given on the command line.
 *
 * Usage: MongoStandIn user:password [user:password ...]
 */
package mongostandin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn extends MemoryBackend {

    private static final int ITERATIONS = 10000;

    /** One SCRAM exchange between its first and its last message. */
    private static class Conversation {
        String user;
        byte[] salt;
        String nonce;
        String authMessageStart;
        boolean verified;
    }

    private final Map<String, String> passwords;
    private final Map<Integer, Conversation> conversations = new ConcurrentHashMap<>();
    private final AtomicInteger lastConversationId = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public MongoStandIn(Map<String, String> passwords) {
        this.passwords = passwords;
    }

    public static void main(String[] args) {
        Map<String, String> passwords = new HashMap<>();
        for (String arg : args) {
            int colon = arg.indexOf(':');
            passwords.put(arg.substring(0, colon), arg.substring(colon + 1));
        }
        MongoStandIn backend = new MongoStandIn(passwords);
        for (int port : new int[] {27017, 27018}) {
            new MongoServer(backend).bind("localhost", port);
        }
        System.out.println("MongoDB stand-in listening on localhost:27017 and localhost:27018 for " + passwords.keySet());
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        if (command.equals("saslStart")) {
            return saslStart(query);
        }
        if (command.equals("saslContinue")) {
            return saslContinue(query);
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    private Document saslStart(Document query) {
        // the client's first message: "n,," then "n=<user>,r=<client nonce>"
        String clientFirst = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
        Conversation c = new Conversation();
        String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
        Map<String, String> attributes = attributes(clientFirstBare);
        c.user = attributes.get("n");
        // A new random salt is made for every exchange, unlike MongoDB, which stores one salt with
        // each user's credentials.
        c.salt = randomBytes(16);
        c.nonce = attributes.get("r") + Base64.getEncoder().encodeToString(randomBytes(18));
        String serverFirst = "r=" + c.nonce + ",s=" + Base64.getEncoder().encodeToString(c.salt) + ",i=" + ITERATIONS;
        c.authMessageStart = clientFirstBare + "," + serverFirst;
        int id = lastConversationId.incrementAndGet();
        conversations.put(id, c);
        return reply(id, false, serverFirst);
    }

    private Document saslContinue(Document query) {
        int id = ((Number) query.get("conversationId")).intValue();
        Conversation c = conversations.get(id);
        if (c == null) {
            throw authenticationFailed();
        }
        if (c.verified) {
            // the client has checked the server's signature: the exchange is over
            conversations.remove(id);
            return reply(id, true, "");
        }
        // the client's final message: "c=biws,r=<nonce>,p=<proof>"
        String clientFinal = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
        Map<String, String> attributes = attributes(clientFinal);
        String password = passwords.get(c.user);
        if (password == null || !c.nonce.equals(attributes.get("r"))) {
            conversations.remove(id);
            throw authenticationFailed();
        }
        String authMessage = c.authMessageStart + "," + clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
        try {
            String mongoPassword = hex(MessageDigest.getInstance("MD5")
                    .digest((c.user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
            byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(mongoPassword.toCharArray(), c.salt, ITERATIONS, 160)).getEncoded();
            byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(hmac(saltedPassword, "Client Key"));
            byte[] clientSignature = hmac(storedKey, authMessage);
            byte[] clientKey = Base64.getDecoder().decode(attributes.get("p"));
            for (int i = 0; i < clientKey.length && i < clientSignature.length; i++) {
                clientKey[i] ^= clientSignature[i];
            }
            if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(clientKey), storedKey)) {
                conversations.remove(id);
                throw authenticationFailed();
            }
            c.verified = true;
            byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
            return reply(id, false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Document reply(int id, boolean done, String payload) {
        return new Document("conversationId", id).append("done", done)
                .append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
    }

    private static MongoServerError authenticationFailed() {
        return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
    }

    /** The "k=v" parts of a SCRAM message, by key. */
    private static Map<String, String> attributes(String message) {
        Map<String, String> res = new HashMap<>();
        for (String part : message.split(",")) {
            res.put(part.substring(0, 1), part.substring(2));
        }
        return res;
    }

    private byte[] randomBytes(int n) {
        byte[] res = new byte[n];
        random.nextBytes(res);
        return res;
    }

    private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
