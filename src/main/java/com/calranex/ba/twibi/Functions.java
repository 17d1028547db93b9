/*
 * Holds no state and no behaviour; the constructor ignores its context.
 */
package com.calranex.ba.twibi;

import android.content.Context;

public class Functions {

	public Functions(Context context) {
	}
}
