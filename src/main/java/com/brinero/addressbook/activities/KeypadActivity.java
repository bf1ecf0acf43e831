/*
 * Runs a phone-style dial pad: twelve key views insert characters into a text field at the cursor,
 * and a long press on zero inserts '+', with the text capped at 15 characters. The soft keyboard
 * is kept hidden, so the keys are the only way to type, and touches on the field only move the
 * cursor. The clear button deletes the character before the cursor, or clears everything on a long
 * press. The call button shows a confirmation dialog, then registers a call-state listener, starts
 * a direct call and closes the screen. The listener brings the app's launch activity back after
 * the call ends. All handlers are wired in onCreate and share the text field and its cursor as
 * their only state.
 */
package com.brinero.addressbook.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.addressbook.R;

public class KeypadActivity extends AppCompatActivity {
    /**
     * Each key is a layout view rather than a button; its click listener decides which character
     * it inserts.
     */
    private LinearLayout number0, number1, number2, number3, number4, number5, number6,
            number7, number8, number9, numberStar, numberSquare;
    private EditText numberDisplay;
    private ImageButton clearBtn, callBtn, keypadBtn;

    /**
     * Application context, set in onCreate. It is used for the empty-number toast and by
     * PhoneCallListener, which is still notified of call states after this activity has finished.
     */
    private Context context;
    /**
     * One builder serves every call confirmation. Each tap on the call button overwrites its
     * title, message and buttons before a new dialog is created from it.
     */
    AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keypad);

        context = getApplicationContext();

        number0 = findViewById(R.id.number_0);
        number1 = findViewById(R.id.number_1);
        number2 = findViewById(R.id.number_2);
        number3 = findViewById(R.id.number_3);
        number4 = findViewById(R.id.number_4);
        number5 = findViewById(R.id.number_5);
        number6 = findViewById(R.id.number_6);
        number7 = findViewById(R.id.number_7);
        number8 = findViewById(R.id.number_8);
        number9 = findViewById(R.id.number_9);
        numberStar = findViewById(R.id.number_star);
        numberSquare = findViewById(R.id.number_square);

        numberDisplay = findViewById(R.id.numberDisplay);

        clearBtn = findViewById(R.id.clear_button);
        callBtn = findViewById(R.id.call_button);
        keypadBtn = findViewById(R.id.keypad_button);

        // The builder takes the activity rather than the application context, since a dialog needs
        // an activity window to attach to.
        alertDialogBuilder = new AlertDialog.Builder(KeypadActivity.this);

        // A long press on zero inserts '+' instead of '0'. Returning true consumes the press, so
        // the click handler below does not also add a 0 when the finger lifts.
        number0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                // The text length is capped, wherever the cursor is: the number stops at 15
                // characters.
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "+" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
                return true;
            }
        });

        number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts at the end of the selection. Example: with "123" and the cursor at 1,
                // leftPart is "1" and rightPart is "23", giving "1023" with the cursor moved to 2,
                // just after the new digit. A selected range is not replaced; the new character
                // lands after it.
                int idx = numberDisplay.getSelectionEnd();
                // At 14 characters one more is still accepted, reaching 15; at 15 the tap is
                // silently ignored.
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "0" + rightPart;

                    // setText replaces the whole text and its selection, so the cursor has to be
                    // placed again right after the inserted character.
                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });

        // Keys 1 to 9, star and square repeat the zero key's insertion and 15-character cap, each
        // with its own character.
        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "1" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "2" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "3" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "4" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "5" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "6" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "7" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "8" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "9" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        // Inserts '*' under the same cursor and length rules as the digits.
        numberStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "*" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });
        // Inserts '#'. When dialing, Uri.fromParts encodes it, so it stays part of the number
        // instead of starting a URI fragment.
        numberSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = numberDisplay.getSelectionEnd();
                if (numberDisplay.length() < 15) {
                    String currentText = numberDisplay.getText().toString();
                    String leftPart = currentText.substring(0, idx);
                    String rightPart = currentText.substring(idx, currentText.length());
                    String newText = leftPart + "#" + rightPart;

                    numberDisplay.setText(newText);
                    numberDisplay.setSelection(idx + 1);
                }
            }
        });

        // Takes over the text selection toolbar. onCreateActionMode returns false, so the copy and
        // paste mode is not started, and each callback also hides the soft keyboard.
        numberDisplay.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
            }
        });

        numberDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
            }
        });

        // Handles every touch on the field itself. Each down, move and up event puts the cursor at
        // the character offset under the finger, so dragging slides the cursor along the number.
        numberDisplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                final int pos = numberDisplay.getOffsetForPosition(x, y);

                // A touch before the first character gives 0 and puts the cursor there; -1 means
                // the field has no layout yet.
                if (pos >= 0) {
                    numberDisplay.setSelection(pos);
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(numberDisplay.getWindowToken(), 0);
                // Returning true consumes the event, so the field's own touch handling, which
                // would normally raise the keyboard or begin a selection, does not run.
                return true;
            }
        });

        // Works like backspace: it deletes the character just before the cursor. An empty field,
        // or a cursor at position 0, leaves the text unchanged.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberDisplay.getText().toString();
                int idx = numberDisplay.getSelectionEnd();
                if (number.length() > 0 && idx > 0) {
                    idx--;
                    // mark the character before the cursor and strip it out
                    StringBuilder stringBuilder = new StringBuilder(number);
                    // The character is swapped for 'a' and every 'a' is then removed. This removes
                    // one character because no key here inserts that letter. Example: "5551" with
                    // the cursor at 2 gives idx 1, then "5a51", then "551", with the cursor at 1.
                    stringBuilder.setCharAt(idx, 'a');
                    number = stringBuilder.toString();
                    number = number.replaceAll("a", "");

                    numberDisplay.setText(number);
                    // The cursor stays where the removed character was, so repeated taps keep
                    // deleting leftwards.
                    numberDisplay.setSelection(idx);
                }
            }
        });

        clearBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberDisplay.setText("");
                // Returning false leaves the long press unconsumed, so the tap handler above may
                // still run on release. It then finds an empty field and does nothing.
                return false;
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the positive-button listener can capture the number shown in
                // the dialog.
                final String number = numberDisplay.getText().toString();

                // With an empty field no dialog appears; a short toast is shown instead.
                if (!number.equalsIgnoreCase("")) {
                    alertDialogBuilder.setTitle(getString(R.string.call_contact));
                    // setCancelable(false) stops the back key and outside taps from closing the
                    // dialog, so only the call or cancel button ends it.
                    alertDialogBuilder
                            .setMessage(number)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A fresh listener is made for each confirmed call. It is
                                    // registered before the call intent starts, so it can see the
                                    // line go off hook.
                                    PhoneCallListener phoneListener = new PhoneCallListener();
                                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                                    // ACTION_CALL places the call directly instead of opening the
                                    // system dialer with the number filled in.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.fromParts("tel", number, null));
                                    startActivity(callIntent);
                                    // The keypad closes right after dialing. Returning to the app
                                    // after the call is left to the listener, which holds the
                                    // application context and unregisters itself once the call ends.
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the dialog without dialing; the typed number stays in
                                    // the field.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(context, "Numara giriniz", Toast.LENGTH_SHORT).show();
                }
            }
        });

        keypadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keypad and returns to the screen below it in the back stack, without
                // dialing.
                finish();
            }
        });
    }

    // Relaunches the app once the outgoing call has ended
    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Set when the line goes off hook. An IDLE report seen before any OFFHOOK is ignored
         * because the flag is still false.
         */
        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // OFFHOOK covers the outgoing call from dialing onward, so the flag is raised once the
            // call is under way.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                isPhoneCalling = true;
            }

            // Idle after off hook means the call has ended. This is the only point where the app
            // is relaunched.
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                if (isPhoneCalling) {
                    // The app's own launch intent is looked up from the application context,
                    // because the activity that registered this listener has already finished.
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TOP closes any activities above the launch activity if it is still in
                    // the task, so the user returns to its screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    // Reset and stop listening, so that later idle reports and later calls do not
                    // relaunch the app again.
                    isPhoneCalling = false;
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }
}
