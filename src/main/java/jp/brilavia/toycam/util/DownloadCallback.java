/*
 * Callback that reports whether a material download ended in success.
 */
package jp.brilavia.toycam.util;

public interface DownloadCallback
{
	void onDownloadFinished(boolean success);
}
