/*
 * Receives the feedback text as a one-argument Kotlin function and adds it as a single "content"
 * field to a Firestore collection. It ends the flow on either outcome: success goes through
 * FeedBackSavedCallback and failure through onSendFailed, and both dismiss the loading dialog and
 * finish the activity.
 */
package com.drasavik.lib_base.activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.drasavik.ui.AppConfig;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

final class FeedBackSender extends Lambda implements Function1 {
	final AlertDialog dialog;
	final FeedBackActivity activity;

	FeedBackSender(AlertDialog dialog, FeedBackActivity activity) {
		super(1);
		this.dialog = dialog;
		this.activity = activity;
	}

	public final void saveFeedback(String string) {
		FirebaseFirestore firestore = FirebaseFirestore.getInstance();
		Intrinsics.checkNotNullExpressionValue(firestore, "getInstance()");
		Map<String, String> map = new HashMap<>();
		Intrinsics.checkNotNullExpressionValue(string, "string");
		map.put("content", string);
		// The collection name is the configured prefix plus "_FeedBacks", with "_dev" added on dev
		// builds; a prefix "app" gives "app_FeedBacks" or "app_FeedBacks_dev". add stores the map
		// as a new document with a generated id.
		Task task = firestore.collection(AppConfig.getFirestorePrefix() + "_FeedBacks" + (AppConfig.isDevBuild() ? "_dev" : "")).add(map);
		FeedBackSavedCallback feedBackSavedCallback = new FeedBackSavedCallback(dialog, activity);
		task.addOnSuccessListener(result -> invokeCallback(feedBackSavedCallback, result))
				.addOnFailureListener(e -> onSendFailed(dialog, activity, e));
	}

	private static final void invokeCallback(Function1 feedBackSavedCallback, Object result) {
		Intrinsics.checkNotNullParameter(feedBackSavedCallback, "$tmp0");
		feedBackSavedCallback.invoke(result);
	}

	/**
	 * The exception is only null-checked and not shown, so the user sees the screen close just as
	 * it does on success.
	 */
	private static final void onSendFailed(AlertDialog dialog, FeedBackActivity activity, Exception e) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(e, "e");
		dialog.dismiss();
		activity.finish();
	}

	@Override
	public Object invoke(Object object) {
		// Casts the Rx emission; a non-String value would throw ClassCastException.
		String text = (String) object;
		saveFeedback(text);
		return Unit.INSTANCE;
	}
}
