/*
 * Dialog button handler that first forwards the click, with its button id, to an optional wrapped
 * listener. It then asks the MaterialCache singleton to start a material download that reports to
 * the given callback. showDownloadDialog installs it on the Download button.
 */
package jp.brilavia.toycam.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DownloadClickListener implements OnClickListener
{
	private final OnClickListener	listener;
	private final Context			context;
	private final DownloadCallback	callback;

	DownloadClickListener(OnClickListener listener, Context context, DownloadCallback callback)
	{
		this.listener = listener;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(listener != null)
			listener.onClick(dialog, which);
		// Needs MaterialCache initialized first, because getInstance() returns null until then.
		MaterialCache.getInstance().startDownload(context, callback);
	}

}
