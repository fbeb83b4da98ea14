/*
 * The service calls purchaseStateChanged, which replaces latestPurchase before sending the handler
 * an empty message with what 0, so a handler that then reads latestPurchase sees the new report.
 * With no handler set, the report is only stored.
 */
package com.calvevik.create.gdz.purchase;

import android.os.Handler;

/**
 * The app's own client of the store, which is not here: it keeps the store's last purchase
 * report and tells the demo screen's handler. Until a report says purchased, nothing is paid.
 */
public class BillingHelper {

	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	public static Purchase latestPurchase;
	private static Handler mCompletedHandler;

	public static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	static void purchaseStateChanged(String productId, int purchaseState) {
		latestPurchase = new Purchase(productId, purchaseState);
		if (mCompletedHandler != null) {
			mCompletedHandler.sendEmptyMessage(0);
		}
	}

	public static class Purchase {
		public final String productId;
		public final int purchaseState;

		Purchase(String productId, int purchaseState) {
			this.productId = productId;
			this.purchaseState = purchaseState;
		}

		public boolean isPurchased() {
			// Every state but 0, CANCELED included, reads as not purchased.
			return purchaseState == PURCHASED;
		}
	}
}
