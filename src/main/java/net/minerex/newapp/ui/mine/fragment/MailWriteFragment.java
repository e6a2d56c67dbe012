/*
 * Compose screen for a message to one user, with a draft kept per account in the Reservoir cache.
 * Its arguments pick one of two modes: an existing Mail shows that mail's title and date and fixes
 * the recipient to its username, while a new-message mode lets the user type the recipient. An
 * emoji grid child fragment lives hidden in attachment_layout, and showPanel swaps it with the
 * soft keyboard. Send checks the recipient and text, converts the text, and calls
 * ApiClient.user_sendmail; on success it deletes the draft, writes an outbox row through MailDao
 * and finishes the activity. The host calls onkeyback, which closes an open panel or else saves
 * the draft.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.zzhoujay.richtext.emoji.Emojicon;

import net.minerex.newapp.R;
import net.minerex.newapp.data.dao.MailDao;
import net.minerex.newapp.data.pojo.Draft;
import net.minerex.newapp.data.pojo.Mail;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.picpicker.EmojiconGridFragment;

public class MailWriteFragment extends BaseFragment implements
		View.OnClickListener, View.OnFocusChangeListener,
		EmojiconGridFragment.OnEmojiconClickedListener {
	/**
	 * Action code passed to onFinishRequest, OnApiException and onFinishException so they can tell
	 * the send request apart.
	 */
	private static final int SEND_MAIL = 1;
	private EditText et_content;
	private LinearLayout mail_layout,new_layout;
	private FrameLayout attachment_layout;
	private ImageButton btn_send, btn_emojicon_add;
	private TextView title,memo;
	private TextView date;
	private EditText name;
	/**
	 * Non-null only in existing-mail mode; while set, the recipient is always taken from its
	 * username, both on send and in saveCache.
	 */
	private Mail mail;

	/**
	 * Starts as the "name" argument, then onClick and saveCache overwrite it from mail or the name
	 * field.
	 */
	private String receiver_name;
	Fragment emojicongrid;

	private MaterialDialog dialog;

	/**
	 * Holds the text after UIUtil.getContentString; the success callback reads it for the outbox
	 * row, because there its own content parameter shadows this field.
	 */
	private String content;
	private MailDao mailDao;
	/**
	 * Static, so all instances share it; onViewCreated sets it per account, and the draft restore,
	 * save and delete all use it.
	 */
	private static String cachekey = "";

	public static MailWriteFragment newInstance(Bundle arguments) {
		MailWriteFragment fragment = new MailWriteFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	public MailWriteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_mail_write, container, false);
		mail_layout=(LinearLayout) view.findViewById(R.id.mail_layout);
		new_layout=(LinearLayout) view.findViewById(R.id.new_layout);
		title = (TextView) view.findViewById(R.id.title);
		memo= (TextView) view.findViewById(R.id.memo);
		date = (TextView) view.findViewById(R.id.date);
		name = (EditText) view.findViewById(R.id.name);
		et_content = (EditText) view.findViewById(R.id.et_content);
		attachment_layout = (FrameLayout) view.findViewById(R.id.attachment_layout);
		btn_emojicon_add = (ImageButton) view.findViewById(R.id.btn_emojicon_add);
		btn_emojicon_add.setOnClickListener(this);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		et_content.setOnFocusChangeListener(this);
		et_content.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup v = (ViewGroup) view;
		// For account id 42 the key is "mail_write_42", so each account keeps a single draft.
		cachekey = "mail_write_" + getAccountId();
		// Restore a previously saved draft for this account
		Reservoir.getAsync(cachekey, Draft.class,
				new ReservoirGetCallback<Draft>() {
					@Override
					public void onSuccess(Draft result) {
						// Draft.title holds the recipient name, as saveCache writes it.
						name.setText(result.title);
						et_content.setText(result.content);
					}

					@Override
					public void onFailure(Exception e) {
					}
				});
	}

	/**
	 * Looks the grid up by its simple class name so a recreated fragment reuses the one the child
	 * manager restored; a new one is not yet added.
	 */
	private EmojiconGridFragment getEmojiconGridFragment() {
		EmojiconGridFragment fragment = (EmojiconGridFragment) getChildFragmentManager()
				.findFragmentByTag(EmojiconGridFragment.class.getSimpleName());
		if (fragment == null) {
			fragment = new EmojiconGridFragment();
		}
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mailDao = new MailDao(getActivity().getApplicationContext());
		// A non-empty "name" argument gives new-message mode with that recipient; otherwise "new"
		// true gives new-message mode with an empty recipient, and any other case needs a Mail
		// argument and closes the activity without one.
		receiver_name = getArguments().getString("name");
		if(TextUtils.isEmpty(receiver_name)){
		if (!getArguments().getBoolean("new", false)) {
			mail = (Mail) getArguments().getSerializable("mail");
			if (mail == null) {
				getActivity().finish();
				return;
			}
			mail_layout.setVisibility(View.VISIBLE);
			new_layout.setVisibility(View.GONE);
			getActionBar().setTitle("回复");
			title.setText(mail.title);
			date.setText(mail.date);
		}else {
			mail_layout.setVisibility(View.GONE);
			new_layout.setVisibility(View.VISIBLE);
			getActionBar().setTitle("发飞语");
			name.setText(receiver_name);
		}
		}
		else{
			mail_layout.setVisibility(View.GONE);
			new_layout.setVisibility(View.VISIBLE);
			getActionBar().setTitle("发飞语");
			name.setText(receiver_name);
		}
		// After recreation the restored grid is found again by its tag.
		emojicongrid = getEmojiconGridFragment();
		// Only on first creation: the grid is added already hidden, and executePendingTransactions
		// runs the add at once so isAdded and isHidden are current before any click.
		if (savedInstanceState == null) {
			FragmentTransaction trans = getChildFragmentManager()
					.beginTransaction();
			if (!emojicongrid.isAdded()) {
				trans.add(R.id.attachment_layout, emojicongrid,
						EmojiconGridFragment.class.getSimpleName());
				trans.hide(emojicongrid);
			}
			if (!trans.isEmpty()) {
				trans.commit();
				getChildFragmentManager().executePendingTransactions();
			}
		}
	}

	private void dosendmail() {
		ApiClient.user_sendmail(getActivity(), receiver_name, content,
				new XiciResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Kept in a field so onFinishRequest can dismiss it when the request ends.
						dialog = new MaterialDialog.Builder(getActivity())
								.content("").progress(true, 0).show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// A XiciException from parsing skips everything below, so the draft
							// stays cached and the screen stays open.
							XiciResult.sendMailparse(content);
							try {
								// A failed delete is only logged; the send still counts as done.
								Reservoir.delete(cachekey);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mailDao.insertOutbox(getAccountId(), receiver_name,
									MailWriteFragment.this.content);
							Toast.makeText(getActivity(),"发送成功",Toast.LENGTH_SHORT).show();
							onFinishRequest(SEND_MAIL);
							getActivity().finish();
						} catch (XiciException e) {
							OnApiException(e, SEND_MAIL);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// The network failure path reaches onFinishRequest through
						// onFinishException, which dismisses the progress dialog.
						onAPIFailure();
						onFinishException(SEND_MAIL);
					}
				});
	}

	@Override
	protected void onFinishRequest(int action) {
		super.onFinishRequest(action);
		// Only SEND_MAIL dismisses the dialog; other codes go to the base class alone.
		switch (action) {
		case SEND_MAIL:
			if (dialog != null)
				dialog.dismiss();
			break;
		}
	}

	@Override
	protected void onFinishException(int action) {
		super.onFinishException();
		onFinishRequest(action);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_content:
			showPanel(false, true);
			break;
		case R.id.btn_send:
			// The recipient is read again at send time: from the mail if there is one, else from
			// what was typed.
			content = et_content.getText().toString();
			if(mail!=null){
				receiver_name=mail.username;
			}else{
				receiver_name=name.getText().toString();
			}
			if(TextUtils.isEmpty(receiver_name)){
				UIUtil.showToast(getActivity(), "请输入收件人");
				break;
			}
			if (TextUtils.isEmpty(content)) {
				UIUtil.showToast(getActivity(), "飞语内容不能为空");
				break;
			}
			if (!TextUtils.isEmpty(content)
					&&!TextUtils.isEmpty(receiver_name) ) {
				// Conversion comes after the emptiness checks, so those checks see the raw text.
				content=UIUtil.getContentString(content);
				dosendmail();
			}
			break;
		case R.id.btn_emojicon_add:
			// An open panel with the grid showing is closed; any other state opens it.
			if ((attachment_layout.getVisibility() == View.VISIBLE)
					&& !emojicongrid.isHidden()) {
				showPanel(false, false);
			} else {
				showPanel(true, false);
			}
			break;
		}
	}

	/**
	 * Returns true when the back press was used to close the panel; returns false after saving the
	 * draft, leaving the host to go on.
	 */
	public boolean onkeyback() {
		boolean b = false;
		if (attachment_layout.getVisibility() == View.VISIBLE) {
			showPanel(false, false);
			b = true;
		} else
			saveCache();
		return b;
	}

	/**
	 * Overwrites any earlier draft under cachekey, even when both fields are empty, and updates
	 * receiver_name on the way.
	 */
	public void saveCache() {
		Draft draft = new Draft();
		if(mail!=null){
			receiver_name=mail.username;
		}else{
			receiver_name=name.getText().toString();
		}
		draft.title=receiver_name;
		draft.content = et_content.getText().toString();
		try {
			Reservoir.put(cachekey, draft);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For example (true, false) shows the grid, marks the button and hides the keyboard; (false,
	 * true) hides the panel so the user can type; (false, false) closes both.
	 */
	private void showPanel(boolean showIcon, boolean showKeyboard) {
		FragmentTransaction trans = getChildFragmentManager()
				.beginTransaction();
		// Hides the grid and resets the button icon first, so each call starts from the closed
		// state.
		trans.hide(emojicongrid);
		btn_emojicon_add.setImageResource(R.drawable.icon_image_add);
		if (showIcon) {
			attachment_layout.setVisibility(View.VISIBLE);
			trans.show(emojicongrid);
			btn_emojicon_add.setImageResource(R.drawable.icon_image_add_p);
		} else {
			attachment_layout.setVisibility(View.GONE);
		}
		trans.commit();
		if (showKeyboard) {
			attachment_layout.setVisibility(View.GONE);
		} else {
			hideSoftInput();
		}
	}

	private void hideSoftInput() {
		InputMethodManager localInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		if (localInputMethodManager != null) {
			// Needs the focused view's window token; with nothing focused, the keyboard is left as
			// it is.
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				localInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						2);
			}
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// The emoji goes through EmojiconHandler.replaceFace and is appended at the end of the
		// text, not at the cursor.
		et_content.append(EmojiconHandler.replaceFace(getActivity(),
				emojicon.emoji));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on the content field closes the emoji panel, as a click on it does.
		if (hasFocus)
			switch (v.getId()) {
			case R.id.et_content:
				showPanel(false, true);
				break;
			}
	}
}
