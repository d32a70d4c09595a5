/*
 * Tests the password dialog component: opening its keyboard dialog, typing on the keyboard view,
 * the onTextChange events and masked text, closing, and the ciphers it returns through an Answers
 * callback. Expected ciphers come from the same library call,
 * PEEncryptUtil.getTextOfStandardEncrypt, with the same timestamp. The public-key test decrypts
 * the component's hex answer with the private half of a freshly made RSA key pair.
 */
package com.jallenia.customera.component;

import android.app.Dialog;
import android.util.Base64;

import com.melvitix.powerenter.R;
import com.melvitix.powerenter.util.PEEncryptUtil;
import com.melvitix.powerenter.view.PEKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PwdEditDialogComponentTest {

    /**
     * One fixed timestamp string, given to both the component and the expected-value call so the
     * two ciphers can match.
     */
    private static final String TIMESTAMP = "1700000000000";

    /** Text typed in the keyboard dialog reports each change and comes back as its cipher. */
    @Test
    public void typedTextReportsChangesAndAnswersCipher() {
        ComponentPage page = ComponentPage.open();
        PwdEditDialogComponent component = page.create("password-dialog", "kbdType", "Full", "kbdName", "pay-pwd",
                "maskChar", "#");

        // The looper pass lets the dialog appear before the latest dialog is read.
        page.instance.callComponentMethod(component, "show");
        ComponentPage.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ComponentPage.type(dialog.<PEKeyboardView>findViewById(R.id.pekeyboardview), "pay");

        List<Object> lengths = new ArrayList<>();
        for (Map<String, Object> event : page.instance.getFiredEvents("onTextChange")) {
            lengths.add(event.get("textlength"));
        }
        // One event per typed key, with the length as a string: "1", "2" and "3" for "pay".
        assertEquals(Arrays.<Object>asList("1", "2", "3"), lengths);
        // The host view shows one maskChar per typed character, never the text itself.
        assertEquals("###", component.getHostView().getText().toString());
        ComponentPage.Answers answers = new ComponentPage.Answers();
        page.instance.callComponentMethod(component, "getValueWithTimestamp", TIMESTAMP, answers);
        // The first callback value must equal the library's standard encryption of "pay" under the
        // same timestamp.
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("pay", TIMESTAMP), answers.values.get(0));
        assertNotEquals("pay", answers.values.get(0));

        page.instance.callComponentMethod(component, "kbdClose");
        ComponentPage.idle(0);
        assertFalse(dialog.isShowing());
    }

    /** closeKeyboard from the page closes the keyboard dialog, whichever overload answers it. */
    @Test
    public void closeKeyboardClosesTheDialog() {
        ComponentPage page = ComponentPage.open();
        PwdEditDialogComponent component = page.create("password-dialog", "kbdType", "Full");
        page.instance.callComponentMethod(component, "show");
        ComponentPage.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // closeKeyboard is called with the single argument "0".
        page.instance.callComponentMethod(component, "closeKeyboard", "0");
        ComponentPage.idle(0);
        assertFalse(dialog.isShowing());
    }

    /** With a public key the page's text is encrypted under the timestamp, then under that key. */
    @Test
    public void specificEncryptUsesThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key pair made on each run; the public half goes to the component as NO_WRAP
        // base64, so without line breaks.
        generator.initialize(1024);
        KeyPair rsa = generator.generateKeyPair();
        ComponentPage page = ComponentPage.open();
        PwdEditDialogComponent component = page.create("password-dialog",
                "publicKey", Base64.encodeToString(rsa.getPublic().getEncoded(), Base64.NO_WRAP));

        ComponentPage.Answers answers = new ComponentPage.Answers();
        page.instance.callComponentMethod(component, "getSpecificEncrypt", "a1b2", TIMESTAMP, answers);

        String hex = (String) answers.values.get(0);
        // The answer is hex, two characters per byte; for example "3f" becomes 0x3F.
        byte[] cipherText = new byte[hex.length() / 2];
        for (int i = 0; i < cipherText.length; i++) {
            cipherText[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Decrypting with PKCS1 padding must give the standard encryption of "a1b2" under the
        // timestamp, which shows the two layers were applied.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("a1b2", TIMESTAMP),
                new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8));
    }
}
