/*
 * Shows a feedback form and sends its text to Firestore from either the send button or the send
 * item in the toolbar menu, both of which call sendFeedback. sendFeedback rejects empty text with
 * a snackbar. Otherwise it shows a loading dialog and hands the text through an RxJava Single to
 * FeedBackSender, which writes it. FeedBackSavedCallback on success, or the sender's failure
 * handler, then dismisses the dialog and finishes the activity. The binding field is set first in
 * onCreate, and each later read goes through a null check that throws an uninitialized-property
 * exception.
 */
package com.drasavik.lib_base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.drasavik.ui.AppRes;
import com.drasavik.ui.BaseActivity;
import com.drasavik.ui.FeedBackBinding;
import com.drasavik.ui.IdRes;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.MenuRes;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import com.drasavik.ui.StringRes;
import kotlin.jvm.functions.Function1;

public final class FeedBackActivity extends BaseActivity {
	private FeedBackBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding must be inflated and stored before setContentView and before any listener
		// reads this.binding.
		FeedBackBinding inflate = FeedBackBinding.inflate(getLayoutInflater());
		Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
		this.binding = inflate;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			inflate = null;
		}
		RelativeLayout root = inflate.getRoot();
		Intrinsics.checkNotNullExpressionValue(root, "binding.root");
		setContentView(root);
		FeedBackBinding feedBackBinding = this.binding;
		if (feedBackBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			feedBackBinding = null;
		}
		feedBackBinding.feedbackSend.setOnClickListener(new View.OnClickListener() {
			private final void invokeSuspend(View p1) {
				FeedBackActivity.onSendClicked(FeedBackActivity.this, p1);
			}

			@Override
			public void onClick(View p1) {
				invokeSuspend(p1);
			}
		});
		FeedBackBinding feedBackBinding2 = this.binding;
		if (feedBackBinding2 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			feedBackBinding2 = null;
		}
		// setupToolbar runs before getActionBarCompat, whose result checkNotNull asserts non-null;
		// a null action bar would throw here.
		setupToolbar(feedBackBinding2.toolbar);
		ActionBar actionBar = getActionBarCompat();
		Intrinsics.checkNotNull(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBar actionBarCompat = getActionBarCompat();
		Intrinsics.checkNotNull(actionBarCompat);
		actionBarCompat.setTitle(StringRes.feedbackTitle);
		FeedBackBinding feedBackBinding3 = this.binding;
		if (feedBackBinding3 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			feedBackBinding3 = null;
		}
		feedBackBinding3.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			private final void invokeSuspend(View p1) {
				FeedBackActivity.onNavigationClicked(FeedBackActivity.this, p1);
			}

			@Override
			public void onClick(View p1) {
				invokeSuspend(p1);
			}
		});
	}

	/**
	 * Forwards the value emitted by the Single to the Function1; "$tmp0" is only the name used in
	 * the null-check message.
	 */
	private static final void invokeSender(Function1 sender, Object value) {
		Intrinsics.checkNotNullParameter(sender, "$tmp0");
		sender.invoke(value);
	}

	/**
	 * Click target for the send button, which passes the clicked view so a snackbar can anchor to
	 * it.
	 */
	private static final void onSendClicked(FeedBackActivity activity, View v) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullExpressionValue(v, "it");
		activity.sendFeedback(v);
	}

	private static final void onNavigationClicked(FeedBackActivity activity, View it) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		activity.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intrinsics.checkNotNullParameter(menu, "menu");
		// The inflated menu supplies the actionSend item handled in onOptionsItemSelected, and
		// returning true lets the menu show.
		getMenuInflater().inflate(MenuRes.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		int id =item.getItemId();
		FeedBackActivity activity = this;
		// Any item other than send, such as home, goes to the superclass.
		if (id != IdRes.actionSend) {
		return super.onOptionsItemSelected(item);
		}
		FeedBackBinding feedBackBinding = activity.binding;
		if (feedBackBinding == null) {
		Intrinsics.throwUninitializedPropertyAccessException("binding");
		feedBackBinding = null;
		}
		Button button = feedBackBinding.feedbackSend;
		Intrinsics.checkNotNullExpressionValue(button, "binding.feedbackSend");
		// The menu route reuses the button as the snackbar anchor, so both routes behave the same.
		activity.sendFeedback(button);
		return true;
	}

	private void sendFeedback(View v) {
		FeedBackBinding feedBackBinding = this.binding;
		if (feedBackBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			feedBackBinding = null;
		}
		String text = feedBackBinding.feedbackText.getText().toString();
		// TextUtils.isEmpty only catches "" here, so text of just spaces, such as "  ", is still
		// sent.
		if (TextUtils.isEmpty(text)) {
			// -1 is Snackbar.LENGTH_SHORT.
			Snackbar.make(v, StringRes.feedbackEmpty, -1).show();
			return;
		}
		// The dialog is passed on to FeedBackSender, which dismisses it once the write succeeds or
		// fails.
		AlertDialog dialog = new AlertDialog.Builder(this).setView(AppRes.dialogLoading).create();
		dialog.show();
		// subscribeOn sets where Single.just emits, and observeOn moves delivery to the io
		// scheduler, so the sender's Firestore call starts off the main thread.
		Single single = Single.just(text).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
		Function1 sender = new FeedBackSender(dialog, this);
		// The lambda hands the single emitted string to FeedBackSender.invoke.
		single.subscribe(value -> invokeSender(sender, value));
	}
}
