/*
 * Tests the "fingerprintModule" against Robolectric's fingerprint manager and biometric prompt
 * shadows. One test uses a ModulesPage and covers several cases: a missing reader, a present
 * reader, five failed attempts, a passed-through error and a cancel, each read as the reply's JSON
 * code. The other starts the full engine, stores a phone number in the context and checks that a
 * successful prompt answers an encrypted value.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.jallenia.customera.component.ComponentPage;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.utils.EnvironmentConfig;

@RunWith(RobolectricTestRunner.class)
public class FingerprintModuleTest {

    /**
     * The second test sets a registry path and starts the engine, so both are reset after every
     * test.
     */
    @After
    public void tearDown() {
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
    }

    /**
     * Sets the fingerprint feature flag, the hardware-detected flag and the enrolled fingerprint
     * count together.
     */
    private static void fingerReader(Activity activity, boolean present, int enrolled) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, present);
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager reader = Shadow.extract(manager);
        reader.setIsHardwareDetected(present);
        reader.setDefaultFingerprints(enrolled);
    }

    private static String code(ComponentPage.Answers reply) throws Exception {
        return new JSONObject((String) reply.last()).getString("code");
    }

    /**
     * Prompt results are delivered on the main looper, so each step idles it before replies are
     * read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkDeviceFingerAndThePromptsAnswers() throws Exception {
        ModulesPage page = new ModulesPage();
        fingerReader(page.activity, false, 0);
        ComponentPage.Answers none = new ComponentPage.Answers();
        page.call("fingerprintModule", "checkDeviceFinger", none);
        assertEquals("6801", code(none));

        fingerReader(page.activity, true, 1);
        ComponentPage.Answers present = new ComponentPage.Answers();
        page.call("fingerprintModule", "checkDeviceFinger", present);
        assertEquals("0", code(present));

        ComponentPage.Answers login = new ComponentPage.Answers();
        page.call("fingerprintModule", "startFingerOrLogin", "1", "k8s2p0x1", "", login);
        idle();
        // None of the first five failures answers. After the fifth the reply is 6802, and the
        // session is then cancelled so the next prompt starts fresh.
        for (int attempt = 0; attempt < 5; attempt++) {
            assertTrue(login.values.isEmpty());
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
        }
        assertEquals("6802", code(login));
        ShadowBiometricPrompt.cancelCurrentSession();
        idle();

        ComponentPage.Answers enable = new ComponentPage.Answers();
        page.call("fingerprintModule", "startFingerOrLogin", "0", "k8s2p0x1", "", enable);
        idle();
        // The reply code is the error code passed in, as a string.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "尝试次数过多");
        idle();
        assertEquals("7", code(enable));

        ComponentPage.Answers cancelled = new ComponentPage.Answers();
        page.call("fingerprintModule", "startFingerOrLogin", "1", "k8s2p0x1", "", cancelled);
        idle();
        ShadowBiometricPrompt.cancelCurrentSession();
        idle();
        // Cancelling the prompt answers 6701.
        assertEquals("6701", code(cancelled));
    }

    @Test
    public void aRecognisedFingerAnswersTheEncryptedLogin() throws Exception {
        // Full engine start: registry, environment, a launcher activity, then startup. The loop
        // polls every 20 ms for up to 10 s for the first activity the engine starts, and that
        // intent builds the WeexActivity.
        Engine.setRegistryPath("registry.dat");
        Engine.initEnvironment(RuntimeEnvironment.getApplication(), new EnvironmentConfig.Builder()
                .setUsePortService(true).setNeedVerifyProcessInfo(false).setNeedDeviceID(true).build(), null);
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Engine.startup();
        Intent first = null;
        long end = System.currentTimeMillis() + 10000;
        while (first == null && System.currentTimeMillis() < end) {
            idle();
            first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        WeexActivity stage = Robolectric.buildActivity(WeexActivity.class, first).setup().get();
        // The phone number is stored in the stage's context so the answer can be checked for it.
        ContextPool.sharedPool().get(stage).secureSetString("mobilePhone", "13800138000");
        fingerReader(stage, true, 1);

        ComponentPage.Answers login = new ComponentPage.Answers();
        // Here the module is called through a WXSDKInstance bound to the started stage, not a
        // ModulesPage.
        new WXSDKInstance(stage).callModuleMethod("fingerprintModule", "startFingerOrLogin", "1", "k8s2p0x1", "", login);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        JSONObject answer = new JSONObject((String) login.last());
        assertEquals("0", answer.getString("code"));
        assertEquals("指纹识别成功", answer.getString("msg"));
        assertNotNull(answer.optString("value", null));
        // The value must not contain the stored number in plain form.
        assertFalse(answer.getString("value").contains("13800138000"));
    }
}
