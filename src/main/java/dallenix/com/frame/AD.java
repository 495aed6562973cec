/*
 * Holds one entry built from a JSON object. The constructor reads six keys (Id, Name, ImageUrl,
 * TargetId, Type, AreaId) through the setters, and the plain getters and setters expose them after
 * that.
 */
package dallenix.com.frame;

import org.json.JSONException;
import org.json.JSONObject;

public class AD {
	
	private int Id;
	private String Name;
	private String ImageUrl;
	private int TargetId;
	private int Type;
	private int AreaId;

	public AD(JSONObject obj) {
		// Keys are read in order. The first missing or mistyped key throws, the error is printed
		// and parsing stops, so every field after it keeps its default of 0 or null.
		try {
			setId(obj.getInt("Id"));
			setName(obj.getString("Name"));
			setImageUrl(obj.getString("ImageUrl"));
			setTargetId(obj.getInt("TargetId"));
			setType(obj.getInt("Type"));
			setAreaId(obj.getInt("AreaId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public int getTargetId() {
		return TargetId;
	}

	public void setTargetId(int targetId) {
		TargetId = targetId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getAreaId() {
		return AreaId;
	}

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}
}
