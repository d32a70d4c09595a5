/*
 * Tests a password input created on an opened page with a number keyboard, a maximum length of 6
 * and onTextChange added. Each test calls the component's page-callable methods through the page
 * instance and reads back two things: the events the instance recorded and the values gathered in
 * an Answers list. Expected ciphers come from PEEncryptUtil's standard encryption of the same text
 * and timestamp, so a match shows the component goes through that utility.
 */
package com.jallenia.customera.component;

import com.melvitix.powerenter.R;
import com.melvitix.powerenter.util.PEEncryptUtil;
import com.melvitix.powerenter.view.PEKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PwdEditViewComponentTest {

    /**
     * The same string goes into the page context and into the expected cipher, so both sides
     * encrypt with one timestamp.
     */
    private static final String TIMESTAMP = "1700000000000";

    /**
     * Collects the "textlength" of every onTextChange event in firing order. The values are
     * strings, so typing "2580" yields "1", "2", "3", "4".
     */
    private static List<Object> lengths(ComponentPage page) {
        List<Object> lengths = new ArrayList<>();
        for (Map<String, Object> event : page.instance.getFiredEvents("onTextChange")) {
            lengths.add(event.get("textlength"));
        }
        return lengths;
    }

    /**
     * Every test starts from this same input. No publicKey is given here, which the
     * specific-encrypt answer below depends on.
     */
    private static PwdEditViewComponent input(ComponentPage page) {
        PwdEditViewComponent component = page.create("password-input", "kbdType", "Number", "kbdName", "login-pwd",
                "maxLength", "6", "placeholder", "请输入密码");
        component.addEvent("onTextChange");
        return component;
    }

    /** Digits typed on the opened keyboard report each length and come back as their cipher. */
    @Test
    public void typedTextReportsLengthsAndAnswersCipher() {
        ComponentPage page = ComponentPage.open();
        PwdEditViewComponent component = input(page);

        // The keyboard view only exists after "show", so it is looked up by id afterwards.
        page.instance.callComponentMethod(component, "show");
        PEKeyboardView keyboard = page.activity.findViewById(R.id.pekeyboardview);
        ComponentPage.type(keyboard, "2580");

        // Showing and typing together should fire exactly one clear event.
        assertEquals(1, page.instance.getFiredEvents("clear").size());
        assertEquals(Arrays.<Object>asList("1", "2", "3", "4"), lengths(page));
        // The page's context, as the engine keeps it for the page's activity, with the server time.
        ContextPool.MADContext context = new ContextPool.MADContext(Engine.getServiceWorker(), null, null);
        context.mActivity = page.activity;
        context.setTimestamp(TIMESTAMP);
        // The context sits in the shared pool only for these two calls. The finally block removes
        // it even when a call throws, so it never leaks into other tests.
        ContextPool.sharedPool().add(context);
        ComponentPage.Answers answers = new ComponentPage.Answers();
        try {
            page.instance.callComponentMethod(component, "getKbdLength", answers);
            page.instance.callComponentMethod(component, "getValue", answers);
        } finally {
            ContextPool.sharedPool().remove(context);
        }
        // Answers keep call order: the length 4 comes first, then the cipher from getValue.
        assertEquals(4, answers.values.get(0));
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("2580", TIMESTAMP), answers.values.get(1));
        // Guards against the value coming back as the plain digits.
        assertNotEquals("2580", answers.values.get(1));
    }

    /** closeKeyboard() from the page closes the keyboard; an empty timestamp is refused. */
    @Test
    public void closeKeyboardClosesAndEmptyTimestampIsRefused() {
        ComponentPage page = ComponentPage.open();
        PwdEditViewComponent component = input(page);
        page.instance.callComponentMethod(component, "openKeyboard");
        assertNotNull(page.activity.findViewById(R.id.pekeyboardview));

        page.instance.callComponentMethod(component, "closeKeyboard");

        // After closeKeyboard the keyboard view is no longer found in the activity.
        assertNull(page.activity.findViewById(R.id.pekeyboardview));
        ComponentPage.Answers answers = new ComponentPage.Answers();
        // An empty timestamp yields the refusal message as the only answer.
        page.instance.callComponentMethod(component, "getValueWithTimestamp", "", answers);
        assertEquals(Arrays.<Object>asList("timestamp 不能为空"), answers.values);
    }

    /** The page's own text is encrypted through the keyboard's encryption utility. */
    @Test
    public void standardEncryptAnswersCipherOfText() {
        ComponentPage page = ComponentPage.open();
        PwdEditViewComponent component = input(page);

        ComponentPage.Answers answers = new ComponentPage.Answers();
        // Both methods get the same text and timestamp. getSpecificEncrypt answers the
        // missing-public-key message because input() sets no key.
        page.instance.callComponentMethod(component, "getStandarEcrypt", "a1b2", TIMESTAMP, answers);
        page.instance.callComponentMethod(component, "getSpecificEncrypt", "a1b2", TIMESTAMP, answers);

        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("a1b2", TIMESTAMP), answers.values.get(0));
        assertEquals("未设定公钥publicKey", answers.values.get(1));
    }
}
