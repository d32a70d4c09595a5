// Stand-in for the Countly analytics SDK hook through which the host encrypts analytics data.
package ly.count.android.sdk;

public interface IExternalApi {
    boolean enableEncryptMode();

    String encrypt(String content);
}
