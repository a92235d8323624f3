/*
 * Callback pair that a background task calls before sending its request and after its JSON reply
 * arrives.
 */
package uk.co.beldanor.lib.activities.tasks;

import org.json.JSONObject;

/**
 * Told when a task sends its request and when its reply (null when there is none) is back.
 */
public interface OnTaskExecutionListener {

	void onTaskPreExecute();

	void onTaskPostExecute(JSONObject result);
}
