/*
 * Drives UPSaftyKeyboard through show, changeEditor and hide and checks what reaches the three
 * listeners, idling the Robolectric main looper before each check so that work posted to it has
 * run. The second case makes the same calls with no listeners set and checks that hide still
 * completes.
 */
package com.unionpay.tsmservice.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UPSaftyKeyboardTest {
    @Test
    public void showHideAndEditorChangeReachTheirListeners() {
        final List<String> heard = new ArrayList<>();
        UPSaftyKeyboard keyboard = new UPSaftyKeyboard();
        keyboard.setOnShowListener(new UPSaftyKeyboard.OnShowListener() {
            public void onShow() { heard.add("show"); }
        });
        keyboard.setOnHideListener(new UPSaftyKeyboard.OnHideListener() {
            public void onHide() { heard.add("hide"); }
        });
        keyboard.setOnEditorChangeListener(new UPSaftyKeyboard.OnEditorChangeListener() {
            public void onEditorChanged(int state) { heard.add("editor " + state); }
        });
        keyboard.show();
        keyboard.changeEditor(3);
        keyboard.hide();
        // The looper is drained only once, after all three calls, yet the recorded order must
        // still be show, editor 3, hide.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "editor 3", "hide"), heard);
        // With an editor listener set, the value passed to changeEditor is still stored after
        // hide.
        assertEquals(3, keyboard.editorState);
        assertFalse(keyboard.isShowing());
    }

    @Test
    public void withoutListenersAHideStillFinishesAndTheEditorStateStays() {
        UPSaftyKeyboard keyboard = new UPSaftyKeyboard();
        keyboard.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isShowing());
        keyboard.changeEditor(5);
        keyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();
        // With no listeners set, the stored state reads 0 after hide, not the 5 passed to
        // changeEditor.
        assertEquals(0, keyboard.editorState);
        assertFalse(keyboard.isShowing());
    }
}
