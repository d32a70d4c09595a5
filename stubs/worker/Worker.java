// Stand-in for the SDK's native core library (package worker): the library's static entry points.
package worker;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the env and the service worker (one per process: a new one stops the previous one) and
 * hands the worker's events to the app's event loop.
 */
public final class Worker {

    private static final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private static volatile ServiceWorker current;
    static volatile Resource resource;
    static volatile Communication communication;

    private Worker() {
    }

    public static Environ newEnviron(EnvOption option) {
        return new Environ(option);
    }

    public static synchronized ServiceWorker newServiceWorker(Environ environ) {
        if (current != null) {
            current.stop();
        }
        events.clear();
        current = new ServiceWorker(environ == null ? new Environ(null) : environ);
        return current;
    }

    /**
     * Blocks until the worker has an event for the app; null only when the waiting thread is
     * interrupted.
     */
    public static Event eventGet() {
        try {
            return events.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    static Event post(Event event) {
        events.add(event);
        return event;
    }

    public static void registryCommunication(Communication communication) {
        Worker.communication = communication;
    }

    public static void registryResource(Resource resource) {
        Worker.resource = resource;
    }

    /**
     * AES/CBC with a key derived from the app secret (app_info.app_secretkey) of the current
     * worker; the random IV goes in front of the cipher text, all Base64.
     */
    public static String aesEncrypt(String content) throws Exception {
        ServiceWorker worker = current;
        String secret = worker == null ? "" : worker.appSecret();
        if (secret.isEmpty()) {
            throw new IllegalStateException("no app secret to encrypt with");
        }
        byte[] key = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
