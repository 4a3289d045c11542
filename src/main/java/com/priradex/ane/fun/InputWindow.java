package com.priradex.ane.fun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
@TargetApi(11)
public class InputWindow extends Dialog {
	EditText localEditText;
	Runnable callBack;
	Runnable finish;

	public InputWindow(Context paramContext) {
		super(paramContext);
	}

	final View createSoftInputView() {
		RelativeLayout relativelayout = new RelativeLayout(this.getContext());
		relativelayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		relativelayout.setBackgroundColor(-1710874);

		EditText edittext = new EditText(this.getContext()) {
			public final boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
				// Back runs callBack and consumes the key without dismissing the dialog.
				if (paramInt == 4) {
					InputWindow.this.callBack.run();
					return true;
				}
				if (paramInt == 84) {
					return true;
				}
				return super.onKeyPreIme(paramInt, paramKeyEvent);
			}

			public final void onWindowFocusChanged(boolean paramBoolean) {
				super.onWindowFocusChanged(paramBoolean);
				if (paramBoolean) {
					InputMethodManager localInputMethodManager = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Shows the soft keyboard each time the field regains window focus.
					localInputMethodManager.showSoftInput((View) this, 0);
				}
			}
		};
		this.localEditText = edittext;
		this.localEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramAnonymousEditable) {
				InputWindow.this.callBack.run();
			}

			public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,
					int paramAnonymousInt2, int paramAnonymousInt3) {
			}

			public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1,
					int paramAnonymousInt2, int paramAnonymousInt3) {
			}
		});
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
				if (paramAnonymousBoolean) {
					InputWindow.this.getWindow().setSoftInputMode(5);
				}
			}
		});
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt,
					KeyEvent paramAnonymousKeyEvent) {
				// This action code hides the window. Returning false still lets default editor
				// handling run.
				if (paramAnonymousInt == 6) {
					InputWindow.this.hideWindow();
				}
				return false;
			}
		});
		edittext.setBackgroundDrawable(null);
		edittext.setBackgroundColor(-1);
		edittext.setTextColor(-16777216);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-1, -2);
		layoutparams.addRule(15);
		// Places the field to the left of the button, which uses id 1057292290 below. The two ids
		// must stay in step.
		layoutparams.addRule(0, 1057292290);
		edittext.setLayoutParams(layoutparams);
		edittext.setId(1057292289);
		relativelayout.addView(edittext);
		edittext.setImeOptions(33554432);
		edittext.setText("");
		edittext.setHint("");
		edittext.setHintTextColor(-7829368);
		edittext.setInputType(128);
		edittext.setClickable(true);
		Button button = new Button(this.getContext());
		layoutparams = new RelativeLayout.LayoutParams(-2, -2);
		layoutparams.addRule(15);
		layoutparams.addRule(11);
		button.setLayoutParams(layoutparams);
		button.setId(1057292290);
		button.setText("Done");
		button.setTextColor(-13925928);
		button.setBackgroundColor(0);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				InputWindow.this.hideWindow();
			}
		});
		relativelayout.addView(button);
		relativelayout.setPadding(16, 8, 8, 8);
		return relativelayout;
	}

	public String getText() {
		return this.localEditText.getText().toString();
	}

	/**
	 * The selection is cleared before dismissing, and finish runs only after dismiss.
	 */
	public void hideWindow() {
		Selection.removeSelection(this.localEditText.getEditableText());
		dismiss();
		if (this.finish != null) {
			this.finish.run();
		}
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Window localWindow = getWindow();
		localWindow.setGravity(80);
		// requestFeature must run before setContentView, or the window throws.
		localWindow.requestFeature(1);
		localWindow.setBackgroundDrawable(new ColorDrawable(0));
		setContentView(createSoftInputView());
		localWindow.setLayout(-1, -2);
		localWindow.clearFlags(2);
	}

	public void setCallBack(Runnable paramRunnable1, Runnable paramRunnable2) {
		this.callBack = paramRunnable1;
		this.finish = paramRunnable2;
	}

	public void setText(String paramString) {
		this.localEditText.setText(paramString);
	}

	/**
	 * show() must come first because onCreate builds localEditText. The text is set and fully
	 * selected, so typing replaces it.
	 */
	public void showInputPanel(String str, boolean singleLine, int etType, int maxLength) {
		show();
		setText(str);
		// A maxLength of zero or below leaves any earlier filter in place.
		if (maxLength > 0)
			localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// etType 2 to 4 gives number input and anything else gives text. Only 3 adds decimal, and
		// only 1, 5, 6 and 7 add a text variation.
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
