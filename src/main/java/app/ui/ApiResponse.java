/*
 * Base for reply types, which ApiClient builds through a public JSONObject constructor.
 */
package app.ui;

import org.json.JSONObject;

public abstract class ApiResponse {

	public ApiResponse(JSONObject json) {
	}

	public ApiResponse() {
	}

}
