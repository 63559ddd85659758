/*
 * Work run off the UI thread, with its boolean result handed back afterwards.
 */
package net.obmevia.aws.view.capture;

public interface ProgressTask {
	public boolean doInBackground();
	public void onPostExecute(boolean result);
}
