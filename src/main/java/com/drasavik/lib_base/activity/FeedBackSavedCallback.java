/*
 * Acts as the success callback for a Firestore add: as a one-argument Kotlin function it receives
 * the new document's reference, ignores it, dismisses the loading dialog and finishes the feedback
 * activity.
 */
package com.drasavik.lib_base.activity;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentReference;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class FeedBackSavedCallback extends Lambda implements Function1 {
	final AlertDialog dialog;
	final FeedBackActivity activity;

	FeedBackSavedCallback(AlertDialog dialog, FeedBackActivity activity) {
	super(1);
	this.dialog = dialog;
	this.activity = activity;
	}

	public final void onFeedbackSaved(DocumentReference documentReference) {
		dialog.dismiss();
		activity.finish();
	}

	@Override
	public Object invoke(Object object) {
		// The cast throws ClassCastException for anything that is not a DocumentReference.
		DocumentReference p1 = (DocumentReference) object;
		onFeedbackSaved(p1);
		return Unit.INSTANCE;
	}
}
