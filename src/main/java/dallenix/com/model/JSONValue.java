/*
 * Contract for objects that fill their own fields from a JSONObject.
 */
package dallenix.com.model;

import org.json.JSONObject;

public interface JSONValue {
	public void setValuesByJson(JSONObject obj) ;
}
