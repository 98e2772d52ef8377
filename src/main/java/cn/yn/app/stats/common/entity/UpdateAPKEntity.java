/*
 * Parses the version check reply into version, leave, msg and filepath strings, with "" for any
 * absent field.
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测结果 (/Member/MemCenter/checkNew): version, leave ("0"/"1"/"2"), msg, filepath.
 */
public class UpdateAPKEntity {
	private String version = "";
	private String leave = "";
	private String msg = "";
	private String filepath = "";

	/**
	 * leave is kept as the raw string; this class gives no meaning to its values, so that is left
	 * to the caller.
	 */
	public UpdateAPKEntity getModel(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		UpdateAPKEntity model = new UpdateAPKEntity();
		model.version = obj.optString("version");
		model.leave = obj.optString("leave");
		model.msg = obj.optString("msg");
		model.filepath = obj.optString("filepath");
		return model;
	}

	public String getVersion() {
		return version;
	}

	public String getLeave() {
		return leave;
	}

	public String getMsg() {
		return msg;
	}

	public String getFilepath() {
		return filepath;
	}
}
