/*
 * Bottom-docked dialog holding one edit field and a Done button, which keeps the soft keyboard up
 * while the field has focus. setCallBack must run before the dialog is shown, because the back key
 * and every text change call callBack.run() with no null check. showInputPanel shows the dialog,
 * fills the text and sets the input type, length limit and line mode. Done, from the button or the
 * IME action, clears the selection, dismisses the dialog and runs finish if it is set.
 */
package com.priradex.ane.fun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InputWindow extends Dialog {
	/**
	 * Null until onCreate builds the view, so getText and setText depend on the dialog having been
	 * shown once.
	 */
	EditText localEditText;
	Runnable callBack;
	Runnable finish;

	public InputWindow(Context context) {
		super(context);
	}

	final View createSoftInputView() {
		RelativeLayout relativelayout = new RelativeLayout(this.getContext());
		relativelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativelayout.setBackgroundColor(-1710874);

		EditText edittext = new EditText(this.getContext()) {
			// Intercepts back before the IME sees it and consumes it, so back runs callBack
			// instead of dismissing the dialog; the search key is swallowed.
			public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					InputWindow.this.callBack.run();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return super.onKeyPreIme(keyCode, event);
			}

			// Asks for the keyboard each time the window regains focus, for example after
			// returning from another app.
			public final void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(this, 0);
				}
			}
		};
		this.localEditText = edittext;
		// afterTextChanged also fires for programmatic setText calls, so callBack runs when
		// showInputPanel fills the text too.
		this.localEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				InputWindow.this.callBack.run();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					InputWindow.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		// Returning false leaves the editor's default action handling in place after Done hides
		// the window.
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputWindow.this.hideWindow();
				}
				return false;
			}
		});
		edittext.setBackgroundDrawable(null);
		edittext.setBackgroundColor(Color.WHITE);
		edittext.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the field to the left of the view whose id is 1057292290, which is the id the
		// button receives below; the two ids must stay matched.
		layoutparams.addRule(RelativeLayout.LEFT_OF, 1057292290);
		edittext.setLayoutParams(layoutparams);
		edittext.setId(1057292289);
		relativelayout.addView(edittext);
		edittext.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		edittext.setText("");
		edittext.setHint("");
		edittext.setHintTextColor(Color.GRAY);
		// Only a starting value; showInputPanel replaces the input type each time it runs.
		edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edittext.setClickable(true);
		Button button = new Button(this.getContext());
		layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button.setLayoutParams(layoutparams);
		button.setId(1057292290);
		button.setText("Done");
		button.setTextColor(-13925928);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				InputWindow.this.hideWindow();
			}
		});
		relativelayout.addView(button);
		// Padding values are raw pixels, not density-independent units.
		relativelayout.setPadding(16, 8, 8, 8);
		return relativelayout;
	}

	public String getText() {
		return this.localEditText.getText().toString();
	}

	public void hideWindow() {
		Selection.removeSelection(this.localEditText.getEditableText());
		dismiss();
		if (this.finish != null) {
			this.finish.run();
		}
	}

	/**
	 * requestFeature must be called before setContentView, which installs the decor, or the
	 * framework throws; setLayout then widens the window to full width.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(createSoftInputView());
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void setCallBack(Runnable callBack, Runnable finish) {
		this.callBack = callBack;
		this.finish = finish;
	}

	public void setText(String text) {
		this.localEditText.setText(text);
	}

	/**
	 * etType 2 to 4 picks the number class and any other value picks text; 3 adds decimal, 1
	 * auto-correct, 5 person name, 6 email, and 7 password with masked display. Example: etType 6
	 * with singleLine false gives text, email and multi-line flags. A maxLength of 0 or less
	 * leaves any filter set by an earlier call in place.
	 */
	public void showInputPanel(String text, boolean singleLine, int etType, int maxLength) {
		// show() comes first because on first use it runs onCreate, which creates localEditText.
		show();
		setText(text);
		if (maxLength > 0)
			localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (etType < 2 || etType > 4)
			inputType = InputType.TYPE_CLASS_TEXT; // text
		if (etType == 3)
			inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;// number & decimal
		else if (etType == 1)
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if (etType == 5)
			inputType |= InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
		else if (etType == 6) // email
			inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		else if (etType == 7) {// password
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			localEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		if (singleLine) {
			localEditText.setSingleLine(true);
			localEditText.setHorizontalScrollBarEnabled(false);
		} else
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		localEditText.setInputType(inputType);
		// Selected last: switching to or from multi-line resets the text and its selection.
		localEditText.selectAll();

	}
}
