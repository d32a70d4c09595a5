/*
 * Tests a lock pattern component by drawing gestures through cell centres computed from the host
 * view's size. It then checks three outcomes. The first is the onStart and onComplete events the
 * page instance records. The second is the values getValue answers, compared with PEEncryptUtil's
 * standard encryption of the cell string. The third is the colours the view paints, counted as
 * circles recorded by Robolectric's canvas shadow when the view draws itself onto a fresh Canvas.
 */
package com.jallenia.customera.component.lockpattern;

import android.view.View;

import com.jallenia.customera.component.ComponentPage;
import com.melvitix.powerenter.util.PEEncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockPatternComponentTest {

    /** The gesture through the centres of the cells with these indexes (1..9, row by row). */
    private static void draw(View view, int... indexes) {
        // The view's own geometry: a square of the smaller side, 10 px margin, ring radius a
        // ninth of the inner side and centres one step apart.
        int side = Math.min(view.getWidth(), view.getHeight());
        // Integer division throughout. For a side of 290, inner side 270 gives ring 30, cell 90
        // and step 90 + 45 - 30 = 105.
        int ring = (side - 20) / 9;
        int cell = (side - 20) / 3;
        int step = cell + cell / 2 - ring;
        float[] points = new float[indexes.length * 2];
        for (int i = 0; i < indexes.length; i++) {
            // Column is (index - 1) % 3 and row is (index - 1) / 3. Index 5 is column 1, row 1, so
            // with side 290 its point is (105 + 30 + 10, 105 + 30 + 10) = (145, 145).
            points[2 * i] = step * ((indexes[i] - 1) % 3) + ring + 10;
            points[2 * i + 1] = step * ((indexes[i] - 1) / 3) + ring + 10;
        }
        // The points go in as x,y pairs in drawing order.
        ComponentPage.gesture(view, points);
    }

    /**
     * The select and error colours set here are the ones circles() counts later. onStart and
     * onComplete are added so their firings can be read.
     */
    private static WXLockPatternComponent lock(ComponentPage page) {
        WXLockPatternComponent component = page.create("weex-lockview", "normalColor", "#AFC5FF",
                "selectColor", "#376EFE", "errorColor", "#F3323B");
        component.addEvent("onStart");
        component.addEvent("onComplete");
        return component;
    }

    /** A drawn pattern fires onComplete with its cells, and getValue answers its cipher. */
    @Test
    public void drawnPatternCompletesAndGetValueAnswersCipher() {
        ComponentPage page = ComponentPage.open();
        WXLockPatternComponent component = lock(page);

        // The completed text is the cell indexes joined in drawing order, so 1, 5, 9, 6 gives
        // "1596".
        draw(component.getHostView(), 1, 5, 9, 6);

        assertEquals(1, page.instance.getFiredEvents("onStart").size());
        assertEquals(Collections.singletonList(Collections.<String, Object>singletonMap("text", "1596")),
                page.instance.getFiredEvents("onComplete"));
        ComponentPage.Answers answers = new ComponentPage.Answers();
        page.instance.callComponentMethod(component, "getValue", "1700000000000", "device", answers);
        String cipher = (String) answers.values.get(0);
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("1596", "1700000000000"), cipher);
        assertNotEquals("1596", cipher);
        assertTrue(cipher.length() > 0);
    }

    /** getValue gives the pattern once; an empty timestamp is refused with a message. */
    @Test
    public void getValueAnswersOnceAndRefusesEmptyTimestamp() {
        ComponentPage page = ComponentPage.open();
        WXLockPatternComponent component = lock(page);
        draw(component.getHostView(), 3, 2, 1);

        ComponentPage.Answers answers = new ComponentPage.Answers();
        // The three calls show the answer rules. The empty timestamp answers the message. The
        // first valid call answers the cipher of "321". The second valid call adds nothing, so
        // only two values exist.
        page.instance.callComponentMethod(component, "getValue", "", "device", answers);
        page.instance.callComponentMethod(component, "getValue", "1700000000000", "device", answers);
        page.instance.callComponentMethod(component, "getValue", "1700000000000", "device", answers);

        assertEquals(2, answers.values.size());
        assertEquals("timestamp 不能为空", answers.values.get(0));
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("321", "1700000000000"), answers.values.get(1));
    }

    /** In stealth mode touches draw nothing and report nothing. */
    @Test
    public void stealthModeIgnoresTouches() {
        ComponentPage page = ComponentPage.open();
        WXLockPatternComponent component = lock(page);
        // The property is passed as the string "true".
        component.updateProperties(Collections.<String, Object>singletonMap("inStealthMode", "true"));

        draw(component.getHostView(), 1, 2, 3);

        assertEquals(0, page.instance.getFiredEvents("onStart").size());
        assertEquals(0, page.instance.getFiredEvents("onComplete").size());
    }

    private static int selectedDots(View view) {
        return circles(view, "#376EFE");
    }

    /** Circles drawn in this colour when the view draws itself. */
    private static int circles(View view, String colour) {
        // The Canvas is new, so its circle history holds only this draw. A circle counts when its
        // paint colour equals the parsed colour.
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        view.draw(canvas);
        org.robolectric.shadows.ShadowCanvas shadow = org.robolectric.Shadows.shadowOf(canvas);
        int dots = 0;
        for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
            if (shadow.getDrawnCircle(i).paint.getColor() == android.graphics.Color.parseColor(colour)) {
                dots++;
            }
        }
        return dots;
    }

    /** defaultSelected shows its cells selected, replacing any pattern shown before. */
    @Test
    public void defaultSelectedShowsOnlyItsCells() {
        ComponentPage page = ComponentPage.open();
        // Created without lock(), so no selectColor is given. The count still expects circles in
        // #376EFE for the three default cells.
        WXLockPatternComponent component = page.create("weex-lockview", "defaultSelected", "1,2,3");
        assertEquals(3, selectedDots(component.getHostView()));

        // The new set replaces the old one: 2 selected circles, not 5.
        component.updateProperties(Collections.<String, Object>singletonMap("defaultSelected", "5,9"));

        assertEquals(2, selectedDots(component.getHostView()));
    }

    /** error() redraws the drawn cells in the error colour; clear() wipes them but getValue still answers. */
    @Test
    public void errorMarksPatternAndClearKeepsValue() {
        ComponentPage page = ComponentPage.open();
        WXLockPatternComponent component = lock(page);
        draw(component.getHostView(), 4, 5);

        page.instance.callComponentMethod(component, "error");
        // Two cells were drawn, and the expected count in the error colour is 4.
        assertEquals(4, circles(component.getHostView(), "#F3323B"));
        page.instance.callComponentMethod(component, "clear");
        // clear removes every error-coloured circle, yet the next getValue still answers the
        // cipher of "45".
        assertEquals(0, circles(component.getHostView(), "#F3323B"));

        ComponentPage.Answers answers = new ComponentPage.Answers();
        page.instance.callComponentMethod(component, "getValue", "1700000000000", "device", answers);
        assertEquals(PEEncryptUtil.getTextOfStandardEncrypt("45", "1700000000000"), answers.values.get(0));
    }
}
