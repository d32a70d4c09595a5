package com.jallenia.customera.component;

import com.airbnb.lottie.LottieAnimationView;
import com.jallenia.customera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadComponentTest {

    /**
     * play runs the loader animation, pause stops it, play runs it again and remove takes it
     * away. (Robolectric ends an endless animation after a few frames, so each state is read
     * right after the page's call.)
     */
    @Test
    public void playsPausesAndRemovesAnimation() throws InterruptedException {
        ComponentPage page = ComponentPage.open();
        LoadComponent component = page.create("weex-loadview");
        LottieAnimationView animation = component.getHostView().findViewById(R.id.lottie_view);
        // The animation asset loads in the background (at most 5 s).
        for (int i = 0; i < 500 && animation.getComposition() == null; i++) {
            Thread.sleep(10);
            ComponentPage.idle(0);
        }
        assertNotNull(animation.getComposition());

        page.instance.callComponentMethod(component, "play");
        assertTrue(animation.isAnimating());
        page.instance.callComponentMethod(component, "pause");
        assertFalse(animation.isAnimating());
        page.instance.callComponentMethod(component, "play");
        assertTrue(animation.isAnimating());
        assertTrue(animation.isShown());

        page.instance.callComponentMethod(component, "remove");

        assertFalse(animation.isAnimating());
        assertEquals(0, component.getHostView().getChildCount());
    }
}
