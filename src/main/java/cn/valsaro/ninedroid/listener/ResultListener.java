/*
 * Carries one untyped download result; implementers must check whether it is a String or a
 * VersionEntry.
 */
package cn.valsaro.ninedroid.listener;

/**
 * Called back by the update services: with "finish" when the app download ends, or with a
 * VersionEntry ("loading", "success", "error", "cancel") for a firmware download.
 */
public interface ResultListener {

	public void onResult(Object result);

}
