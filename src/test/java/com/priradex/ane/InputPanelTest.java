/*
 * Robolectric tests of the input panel that NPlayerActivity.showInputPanel opens. The first checks
 * the starting text and selection, the length limit, and the change and finish callbacks, and that
 * both the button and the Done action close the panel. The second checks which input type and line
 * count each of the game's kinds gives.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the text input panel that the game opens through NPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class InputPanelTest {
    /**
     * One-element arrays let the lambdas in show() count the callbacks.
     */
    private final int[] changes = new int[1];
    private final int[] finishes = new int[1];
    private NPlayerActivity activity;

    private EditText show(String text, boolean singleLine, int etType, int maxLength) {
        NPlayerActivity.showInputPanel(text, singleLine, etType, maxLength, () -> changes[0]++, () -> finishes[0]++);
        // Idling the main looper runs whatever the call posted before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.iw.findViewById(1057292289);
    }

    @Test
    public void panelShowsTheTextReportsChangesAndDoneHidesItThenFinishes() {
        activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        EditText edit = show("hello", false, 0, 8);
        assertTrue(activity.iw.isShowing());
        assertEquals("hello", edit.getText().toString());
        assertEquals(0, edit.getSelectionStart());
        // A selection from 0 to 5 covers all of hello.
        assertEquals(5, edit.getSelectionEnd());
        int before = changes[0];
        edit.getText().append(" world");
        assertEquals(before + 1, changes[0]);
        // With maxLength 8, appending " world" leaves hello wo, which is eight characters, and
        // counts one change.
        assertEquals("hello wo", NPlayerActivity.getInputText());
        activity.iw.findViewById(1057292290).performClick();
        assertFalse(activity.iw.isShowing());
        assertEquals(1, finishes[0]);

        edit = show("again", false, 0, 0);
        assertTrue(activity.iw.isShowing());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.iw.isShowing());
        assertEquals(2, finishes[0]);
    }

    @Test
    public void inputTypeFollowsTheGamesKindAndLines() {
        activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        // Kind 2 expects a number field, 3 a decimal, 6 an email address and 7 a password hidden
        // by its transformation.
        assertEquals(InputType.TYPE_CLASS_NUMBER, show("1", true, 2, 0).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, show("1.5", true, 3, 0).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                show("a@b.c", true, 6, 0).getInputType());
        EditText password = show("secret", true, 7, 0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(1, password.getMaxLines());
        // A multi-line panel has no line limit, where a single-line one is held to one line.
        assertEquals(Integer.MAX_VALUE, show("many\nlines", false, 0, 0).getMaxLines());
    }
}
