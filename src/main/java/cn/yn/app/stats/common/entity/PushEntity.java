/*
 * Parses a push message's JSON into type, title and url as a new object.
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送内容 (function_push): type, title, url.
 */
public class PushEntity {
	private String type = "";
	private String title = "";
	private String url = "";

	/**
	 * Throws JSONException only when the text is not a JSON object; any absent field becomes "".
	 */
	public PushEntity getEntity(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		PushEntity entity = new PushEntity();
		entity.type = obj.optString("type");
		entity.title = obj.optString("title");
		entity.url = obj.optString("url");
		return entity;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
