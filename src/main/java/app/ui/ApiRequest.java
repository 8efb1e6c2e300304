/*
 * Describes one API call: its url, its method (POST unless getMethod is overridden), and the URL
 * or JSON body that ApiClient sends.
 */
package app.ui;

import org.json.JSONObject;

public abstract class ApiRequest {
	protected static  String METHOD_POST = "POST";
	protected static  String METHOD_GET = "GET";
	
	protected String getMethod(){
		return METHOD_POST;
	}
	
	public String url;

	public ApiRequest(String url){
		this.url = url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public abstract String buildUrl();
	
	public abstract JSONObject buildBody();
}
