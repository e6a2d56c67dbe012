/*
 * Collects the old password, a new one and its repeat, and submits the change. A shared text
 * watcher enables the submit button only while all three fields hold text. Tapping the button
 * hides the keyboard and runs doSetPassword, which validates locally before posting through
 * ApiCityClient. On success the account is logged out, the host finishes with RESULT_OK, and the
 * login screen is requested. Each eye button toggles one field between hidden and visible text,
 * tracked by its own flag.
 */
package net.minerex.newapp.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.SimpleTextWatcher;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.login2.LoginEditText;

import org.apache.http.Header;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private LoginEditText old_password;
	private LoginEditText new_password;
	private LoginEditText repeat_password;
	private Button start_reset;
	private ImageButton password_eye_old;
	private ImageButton password_eye_new;
	private ImageButton password_eye_repeat;

	public static ResetPasswordFragment newInstance() {
		ResetPasswordFragment fragment = new ResetPasswordFragment();
		return fragment;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null root the attach flag has no effect. The inflated layout is returned
		// unattached and gets no layout params from container.
		mView = inflater.inflate(R.layout.fragment_reset_password, null, true);
		old_password = (LoginEditText) mView.findViewById(R.id.old_password);
		new_password = (LoginEditText) mView.findViewById(R.id.new_password);
		repeat_password = (LoginEditText) mView.findViewById(R.id.repeat_password);
		start_reset = (Button) mView.findViewById(R.id.start_reset);
		password_eye_old = (ImageButton) mView.findViewById(R.id.password_eye_old);
		password_eye_new = (ImageButton) mView.findViewById(R.id.password_eye_new);
		password_eye_repeat = (ImageButton) mView.findViewById(R.id.password_eye_repeat);
		
		password_eye_old.setOnClickListener(this);
		password_eye_new.setOnClickListener(this);
		password_eye_repeat.setOnClickListener(this);
		old_password.addTextChangedListener(textWatcher);
		new_password.addTextChangedListener(textWatcher);
		repeat_password.addTextChangedListener(textWatcher);
		// A tap on empty space in the form hides the keyboard.
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		start_reset.setOnClickListener(this);
		
		return mView;
	}
	
	/**
	 * False means the field's text is hidden; each flag flips after its eye button is pressed.
	 */
	boolean showpassword_old = false;
	boolean showpassword_new = false;
	boolean showpassword_repeat = false;
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns, so only one
	 * message appears. Only the new password goes through StringUtil.checkPsw; the repeat only has
	 * to equal it. For example, old "abc123" with new "abc123" that passes the format check stops
	 * at the same-password message, before the repeat is compared.
	 */
	private void doSetPassword(){
		start_reset.forceLayout();
		String oldPassword = old_password.getText().toString();
		String newPassword = new_password.getText().toString();
		String repeatPassword = repeat_password.getText().toString();
		
		if (TextUtils.isEmpty(oldPassword)) {
			UIUtil.showToast(getActivity(), "老密码必须填写");
			return;
		}
		
		if (TextUtils.isEmpty(newPassword)) {
			UIUtil.showToast(getActivity(), "新密码必须填写");
			return;
		}
		
		if (TextUtils.isEmpty(repeatPassword)) {
			UIUtil.showToast(getActivity(), "密码确认必须填写");
			return;
		}
		
		if (!StringUtil.checkPsw(newPassword)) {
			UIUtil.showToast(getActivity(), "密码格式不正确");
			return;
		}
		
		if(TextUtils.equals(newPassword, oldPassword)){
			UIUtil.showToast(getActivity(), "新密码不可与老密码相同");
			return;
		}
		
		if (!TextUtils.equals(newPassword, repeatPassword)) {
			UIUtil.showToast(getActivity(), "两次新密码必须一致");
			return;
		}
		
		// Built here but shown in onStart and dismissed in onFinish, so it lasts exactly as long
		// as the request.
		final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
											.title("")
											.content("修改密码中...")
											.progress(true, 0)
											.progressIndeterminateStyle(false)
											.build();
				
		ApiCityClient.post_mine_password(getActivity(), oldPassword, newPassword, new XiciResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// the old session is no longer valid, so log out and ask for a new login
				XiciApp.logoutAccount();
				// The response may arrive after the fragment is detached. Logout has already
				// happened by then, but setting the result and navigating are skipped.
				if (getActivity() == null) {
					return;
				}
				getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
				startLoginActivity(0,"");
				UIUtil.showToast(getActivity(), "密码修改成功,请重新登录西祠");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
                // Showing the error is left to the base class's shared handler.
                onFailureRequest(statusCode,headers,responseBody,error);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_reset:
			hideKeyboard();
			doSetPassword();
			break;
		case R.id.password_eye_old:
			if (showpassword_old) {
				password_eye_old.setImageResource(R.drawable.login_icon_eye);
				// After each switch the cursor is moved to the end of the text, so typing
				// continues after what is already there.
				old_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				password_eye_old.setImageResource(R.drawable.login_icon_eye_on);
				old_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			Editable oldEditable = old_password.getText();
			Selection.setSelection(oldEditable, oldEditable.length());
			showpassword_old = !showpassword_old;
			break;
		case R.id.password_eye_new:
			if (showpassword_new) {
				password_eye_new.setImageResource(R.drawable.login_icon_eye);
				new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				password_eye_new.setImageResource(R.drawable.login_icon_eye_on);
				new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			Editable newEditable = new_password.getText();
			Selection.setSelection(newEditable, newEditable.length());
			showpassword_new = !showpassword_new;
			break;
		case R.id.password_eye_repeat:
			if (showpassword_repeat) {
				password_eye_repeat.setImageResource(R.drawable.login_icon_eye);
				repeat_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				password_eye_repeat.setImageResource(R.drawable.login_icon_eye_on);
				repeat_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			Editable repeatEditable = repeat_password.getText();
			Selection.setSelection(repeatEditable, repeatEditable.length());
			showpassword_repeat = !showpassword_repeat;
			break;
		}
	}
	
	/**
	 * The button is enabled only when all three fields hold text. This runs only after an edit, so
	 * the button's state before the first edit comes from the layout.
	 */
	private void changeButtonState() {
		if (old_password.getText().length() == 0) {
			start_reset.setEnabled(false);
		} else if (new_password.getText().length() == 0) {
			start_reset.setEnabled(false); 
		} else if (repeat_password.getText().length() == 0) {
			start_reset.setEnabled(false);
		} else {
			start_reset.setEnabled(true);
		}
	}
	
	/**
	 * Created together with the instance, before onCreateView registers it on all three fields.
	 */
	private TextWatcher textWatcher  = new SimpleTextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
            changeButtonState();
		}
	};
}
