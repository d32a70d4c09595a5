/*
 * Calls the alipay module's openAlipay with an order string and a callback, waits for the reply,
 * and checks that its JSON carries code "1" with the expected message.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;

import com.jallenia.customera.component.ComponentPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentModuleTest {

    @Test
    public void openAlipayAnswersUnpaid() throws Exception {
        ModulesPage page = new ModulesPage();
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("alipay", "openAlipay", "app_id=1&biz_content={}&sign=x", reply);
        // The reply can arrive after the call returns, so the main looper is run until it comes or
        // 10 s pass.
        page.await(reply);
        JSONObject answer = new JSONObject((String) reply.last());
        assertEquals("1", answer.getString("code"));
        assertEquals("支付失败", answer.getString("msg"));
    }
}
