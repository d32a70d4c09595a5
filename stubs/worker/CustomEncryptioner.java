// Stand-in for the SDK's native core library (package worker): the app's own cipher for secure values.
package worker;

/**
 * Registered through ServiceWorker.registryCustomEncryption. While registered, the secure values
 * are stored with it instead of the worker's own AES key.
 */
public interface CustomEncryptioner {
    String encrypt(String plain);

    String decrypt(String cipher);
}
