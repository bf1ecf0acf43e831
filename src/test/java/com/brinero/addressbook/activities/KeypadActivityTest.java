/*
 * Drives the dial-pad screen under Robolectric. Each test launches the app through its launch
 * intent, presses keys by view id, and checks the number field, toasts, the confirm dialog and the
 * intents the app starts. The call flow needs a fixed order: press call, click the dialog's
 * positive button, idle the main looper so posted work runs, then read the started intent.
 * Phone-state changes are then fed through the shadow TelephonyManager to check that the app comes
 * back exactly once.
 */
package com.brinero.addressbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinero.addressbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadActivityTest {
    private Application app;
    private Activity activity;
    private EditText display;

    /** Opens the app as the launcher does, through the package's launch intent. */
    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, so a
        // broken manifest fails in setup rather than in a test.
        Class<? extends Activity> start =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the views exist before findViewById is called.
        activity = Robolectric.buildActivity(start, launch).setup().get();
        display = activity.findViewById(R.id.numberDisplay);
    }

    /**
     * Clicks run in the given order, and each one sees the field as the previous click left it.
     */
    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void launchIntentOpensTheDialPad() {
        assertTrue(activity instanceof KeypadActivity);
        assertEquals("", display.getText().toString());
    }

    @Test
    public void keysInsertAtTheCursorAndStopAtFifteenCharacters() {
        // After these presses the field is "123*#". Moving the cursor to 1 and pressing 9 gives
        // "1923*#", with the cursor just after the 9 at 2.
        press(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_star, R.id.number_square);
        display.setSelection(1);
        press(R.id.number_9);
        assertEquals("1923*#", display.getText().toString());
        assertEquals(2, display.getSelectionEnd());

        // The field now holds 15 characters. With the cursor at 3, the two presses and the long
        // press on zero must all leave it unchanged.
        display.setText("123456789012345");
        display.setSelection(3);
        press(R.id.number_0, R.id.number_5);
        activity.findViewById(R.id.number_0).performLongClick();
        assertEquals("123456789012345", display.getText().toString());
    }

    @Test
    public void longPressOnZeroPutsInPlusOnly() {
        activity.findViewById(R.id.number_0).performLongClick();
        assertEquals("+", display.getText().toString());
    }

    @Test
    public void clearRemovesTheCharacterBeforeTheCursorAndLongPressEmpties() {
        display.setText("123");
        display.setSelection(2);
        press(R.id.clear_button);
        assertEquals("13", display.getText().toString());
        assertEquals(1, display.getSelectionEnd());

        // With the cursor at 0 there is nothing before it, so clear changes nothing.
        display.setSelection(0);
        press(R.id.clear_button);
        assertEquals("13", display.getText().toString());

        activity.findViewById(R.id.clear_button).performLongClick();
        assertEquals("", display.getText().toString());
    }

    @Test
    public void callWithAnEmptyFieldShowsAToast() {
        press(R.id.call_button);
        assertEquals("Numara giriniz", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void callConfirmsThenDialsAndTheAppComesBackOnceAfterTheCall() {
        display.setText("0612");
        press(R.id.call_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.call_contact), shadowOf(dialog).getTitle().toString());
        assertEquals("0612", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog click posted; without it no intent would have been
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612", call.getDataString());
        assertTrue(activity.isFinishing());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(KeypadActivity.class.getName(), back.getComponent().getClassName());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A later call, not made from the keypad, does not bring the app back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callDialsTheWholeNumberWithItsHashKeys() {
        display.setText("*21#0612#");
        press(R.id.call_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getSchemeSpecificPart returns the decoded part, so this checks that every star and hash
        // reached the dialer, whatever URI encoding was used for them.
        assertEquals("*21#0612#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void cancelDialsNothing() {
        display.setText("0612");
        press(R.id.call_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keypadButtonClosesTheScreen() {
        press(R.id.keypad_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchMovesTheCursorKeepsTheKeyboardHiddenAndNoCopyBar() {
        display.setText("12345");
        display.setSelection(5);
        long now = SystemClock.uptimeMillis();
        // A down event at (0, 0) must move the cursor from the end of the text to offset 0.
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, display.getSelectionEnd());

        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Returning false from onCreateActionMode cancels the action mode, so no copy and paste
        // bar appears.
        assertFalse(display.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
    }
}
