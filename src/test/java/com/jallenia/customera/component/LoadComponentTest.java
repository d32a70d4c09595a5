package com.jallenia.customera.component;

import com.airbnb.lottie.LottieAnimationView;
import com.jallenia.customera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadComponentTest {

    /** Waits (at most 5 s) for the animation, which starts once its asset has loaded in the background. */
    private static boolean animates(LottieAnimationView animation) throws InterruptedException {
        for (int i = 0; i < 500 && !animation.isAnimating(); i++) {
            Thread.sleep(10);
            ComponentPage.idle(0);
        }
        return animation.isAnimating();
    }

    /** W7: play runs the loader animation, pause stops it, play runs it again and remove takes it away. */
    @Test
    public void playsPausesAndRemovesAnimation() throws InterruptedException {
        ComponentPage page = ComponentPage.open();
        LoadComponent component = page.create("weex-loadview");
        LottieAnimationView animation = component.getHostView().findViewById(R.id.lottie_view);

        page.instance.callComponentMethod(component, "play");
        assertTrue(animates(animation));
        page.instance.callComponentMethod(component, "pause");
        assertFalse(animation.isAnimating());
        page.instance.callComponentMethod(component, "play");
        assertTrue(animates(animation));
        assertTrue(animation.isShown());

        page.instance.callComponentMethod(component, "remove");

        assertFalse(animation.isAnimating());
        assertEquals(0, component.getHostView().getChildCount());
    }
}
