package com.jallenia.customera.component.wxswitch;

import com.jallenia.customera.component.ComponentPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SliderSwitchComponentTest {

    private List<Map<String, Object>> changes(ComponentPage page) {
        return page.instance.getFiredEvents("change");
    }

    private Object lastValue(ComponentPage page) {
        List<Map<String, Object>> changes = changes(page);
        return changes.isEmpty() ? false : changes.get(changes.size() - 1).get("value");
    }

    /** A tap on a closed switch slides it open and fires change with the new value. */
    @Test
    public void tapFiresChangeWithNewValue() {
        ComponentPage page = ComponentPage.open();
        WXSliderSwitch component = page.create("slider-switch", "openColor", "#00AA00", "closeColor", "#AAAAAA");
        component.addEvent("change");

        ComponentPage.gesture(component.getHostView(), 50, 50);
        ComponentPage.idle(400);

        assertEquals(Collections.singletonList(Collections.<String, Object>singletonMap("value", true)), changes(page));
    }

    /** checked set by the page is silent; a following tap closes the switch and reports false. */
    @Test
    public void checkedPropIsSilentAndTapOnOpenSwitchCloses() {
        ComponentPage page = ComponentPage.open();
        WXSliderSwitch component = page.create("slider-switch", "checked", "true");
        component.addEvent("change");
        assertEquals(0, changes(page).size());

        ComponentPage.gesture(component.getHostView(), 200, 50);
        ComponentPage.idle(400);

        assertEquals(Collections.singletonList(Collections.<String, Object>singletonMap("value", false)), changes(page));
    }

    /** A drag past the middle opens the switch; a drag that stays in the first half leaves it closed. */
    @Test
    public void dragSettlesOnTheHalfItEndsIn() {
        ComponentPage page = ComponentPage.open();
        WXSliderSwitch component = page.create("slider-switch");
        component.addEvent("change");
        int width = component.getHostView().getWidth();

        ComponentPage.gesture(component.getHostView(), 10, 50, width / 4f, 50);
        ComponentPage.idle(400);
        assertEquals(false, lastValue(page));
        ComponentPage.gesture(component.getHostView(), 10, 50, width - 10, 50);
        ComponentPage.idle(400);
        assertEquals(true, lastValue(page));
    }
}
