/*
 * Groups two callback contracts: one delivers a full DateTime, the other an hour and minute.
 */
package com.ralrizo.babydaybook.generaldialogs;

import org.joda.time.DateTime;

public interface DateTimeCallbacks {

	interface DateDialogCallbacks {
		void onDateChanged(DateTime dateTime);
	}

	interface TimeDialogCallbacks {
		void onTimeSet(int hourOfDay, int minute);
	}

}
