/*
 * Opens WebViewActivity for the URL passed as the first argument to execute, with override mode
 * "0". The first argument must be present and non-null, since it is read with toString.
 */
package nl.evvora.actiecode.activity;

import android.content.Context;
import android.content.Intent;

import nl.evvora.actiecode.common.IExecutable;

public class TermsOpener implements IExecutable {
	Context context;

	public TermsOpener(Context context) {
		this.context = context;
	}

	@Override
	public void execute(Object... objects) {
		String url = objects[0].toString();
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("OVERRIDE_MODE_PARAM", "0");
		intent.putExtra("URL_PARAM", url);
		context.startActivity(intent);
	}

}
