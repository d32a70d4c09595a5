package tech.belnevex.core.splash;

import android.app.Activity;

import com.taobao.weex.WXSDKInstance;

/**
 * Holds the app's splash screen, shown by a page whose param x-splash is "yes".
 */
public class CustomSplashUtil {

    /**
     * The app's splash screen: seconds to show, the image URL and the stage to open from it.
     */
    public interface SplashCallBack {
        void initSplashView(Activity activity, String seconds, String imgUrl, String stageUrl);

        void initSplashView(Activity activity, WXSDKInstance instance, String seconds, String imgUrl, String stageUrl);

        /**
         * A Weex page is about to render with this instance.
         */
        void renderBegin(WXSDKInstance instance);
    }

    private static final CustomSplashUtil INSTANCE = new CustomSplashUtil();

    private SplashCallBack splashCallBack;

    private CustomSplashUtil() {
    }

    public static CustomSplashUtil getInstance() {
        return INSTANCE;
    }

    public SplashCallBack getSplashCallBack() {
        return splashCallBack;
    }

    public void setSplashCallBack(SplashCallBack splashCallBack) {
        this.splashCallBack = splashCallBack;
    }
}
