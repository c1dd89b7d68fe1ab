/*
 * Runs an activity shown as a small input box. The static helpers pack a title, starting text and
 * limits into Intent extras and start it for a result, onCreate reads those extras to set up the
 * field and buttons, and onOk returns the typed text under the "value" extra with RESULT_OK.
 * Integer bounds read in onCreate are kept in fields so checkIntRound can test them when OK is
 * pressed; out-of-range text shows an error message and keeps the activity open.
 */
package cn.daltetor.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.daltetor.sportspone.R;

public class InputDialog extends Activity {

	/**
	 * Values of the inputType extra; INPUT_NONE hides the text field and turns the activity into a
	 * plain message with two buttons.
	 */
	public final static int INPUT_NONE = 0 ;
	public final static int INPUT_STRING = 1 ;
	public final static int INPUT_NUMBER = 2;
	public final static int INPUT_PASSWORD = 3;
	
	int mIntMax = 0 ;
	int mIntMin = 0 ;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_dialog);
		mText = (EditText) findViewById(R.id.value);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null){
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		
		String value = intent.getStringExtra("value");
		if (value != null){
			mText.setText(value);
			mText.setSelection(mText.getText().length());
		}
		
		int maxLen = intent.getIntExtra("maxLen",0);
		if (maxLen > 0){
			mText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
		}
		
		// A missing extra means 0x01, INPUT_STRING, which matches no branch and keeps the layout's
		// own field type.
		int inputType = intent.getIntExtra("inputType",0x01);
		if (inputType == InputDialog.INPUT_NUMBER){
			mText.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (value != null){
				mText.setText("");
				mText.append(value);
			}
		}else if (inputType == InputDialog.INPUT_PASSWORD){
			mText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else if (inputType == InputDialog.INPUT_NONE){
			mText.setVisibility(View.GONE);
			String okTxt = intent.getStringExtra("ok");
			if (okTxt != null){
				Button btn = (Button) findViewById(R.id.ok);
				btn.setText(okTxt);
			}
			String cancelTxt = intent.getStringExtra("cancel");
			if (cancelTxt != null){
				Button btn = (Button) findViewById(R.id.cancel);
				btn.setText(cancelTxt);
			}
		}

		// Both default to 0, and bounds that are equal switch the range check off.
		mIntMax = intent.getIntExtra("maxInt",0);
		mIntMin = intent.getIntExtra("minInt",0);
	}
	
	
	//true=check ok false=need toast
	public boolean checkIntRound(){
		String s = mText.getText().toString();
		boolean ok = false ;
		// The range applies only when max is greater than min, and both ends are inclusive.
		// Example with min 1 and max 10: "10" passes, while "0", "11", empty and non-numeric text
		// fail.
		if (mIntMax > mIntMin){
			try{
				int val = Integer.parseInt(s);
				if (val < mIntMin || val > mIntMax)
					ok = false ;
				else
					ok = true ;
			}catch (Exception ne){
				ok = false ;
			}
		}else{
			ok = true ;
		}
		return ok ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static class RoundChecker implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 * For a message dialog the hidden field is empty and no bounds are set, so OK returns
	 * RESULT_OK with an empty value.
	 */
	public void onOk(View v){
		if (checkIntRound()){
			Intent out = new Intent();
			String s = mText.getText().toString();
			out.putExtra("value",s);
			setResult(RESULT_OK, out);
			finish();
		}else{
			DialogUtils.showMessage(this, R.string.app_name, R.string.error_value);
		}
		
	}
	
	public void onCancel(View v){
		// No result is set, so the caller's onActivityResult sees RESULT_CANCELED.
		finish();
	}
	
	EditText mText;
	int mInputType;
	/**
	 * Starts a free-text input; with no inputType extra the default string type applies, and
	 * maxLen of 0 or less sets no length limit.
	 */
	public static void show(Activity context, int request, String title, String defValue,int maxLen) {
		final Intent dlg = new Intent(context, InputDialog.class);
		dlg.putExtra("title", title);
		dlg.putExtra("value", defValue);
		dlg.putExtra("maxLen",maxLen);
		context.startActivityForResult(dlg, request);
	}
	
	public static void showMessage(Activity context, int request, String title) {
		showMessage(context,request,title,null,null);
	}
	
	public static void showMessage(Activity context, int request, String title, String ok,String cancel) {
		final Intent dlg = new Intent(context, InputDialog.class);
		dlg.putExtra("title", title);
		dlg.putExtra("inputType",INPUT_NONE);
		if (ok != null)
			dlg.putExtra("ok",ok);
		if (cancel != null)
			dlg.putExtra("cancel",cancel);
		context.startActivityForResult(dlg, request);
	}
	
	
	public static void inputPassword(Activity context, int request, String title, String defValue,int maxLen) {
		final Intent dlg = new Intent(context, InputDialog.class);
		dlg.putExtra("title", title);
		dlg.putExtra("value", defValue);
		dlg.putExtra("inputType",INPUT_PASSWORD);
		dlg.putExtra("maxLen",maxLen);
		context.startActivityForResult(dlg, request);
	}
	
	public static void show(Activity context, int request, int title_res, String defValue,int maxLen) {
		String title = context.getString(title_res);
		show(context,request,title,defValue,maxLen);
	}
	
	/**
	 * The starting number is sent as text; min and max become the bounds checked in checkIntRound,
	 * and no length limit is sent.
	 */
	public static void inputInteger(Activity context, int request, int title_res, int defValue,int min,int max) {
		String title = context.getString(title_res);
		final Intent dlg = new Intent(context, InputDialog.class);
		dlg.putExtra("title", title);
		dlg.putExtra("value", Integer.toString(defValue));
		dlg.putExtra("inputType",INPUT_NUMBER);
		dlg.putExtra("maxInt",max);
		dlg.putExtra("minInt",min);
		context.startActivityForResult(dlg, request);
	}
}
