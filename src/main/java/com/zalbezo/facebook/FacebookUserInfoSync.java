/*
 * Uploads a Facebook user's profile map to the server whose URL is ApiConfig's base URL plus
 * facebookUserInfoPath. It skips the request when all 13 fields equal the copy saved in
 * SharedPreferences by the last accepted upload. uploadUserInfo compares the map given to the
 * constructor with that saved copy and, on any difference, posts the whole map. Only a reply whose
 * Status is "1" saves the fields, so a failed or rejected upload is sent again on the next call.
 * readPref and savePref use the bare field names as keys.
 */
package com.zalbezo.facebook;

import android.content.Context;

import com.zalbezo.api.ApiConfig;
import com.zalbezo.tool.EyouCallBack;
import com.zalbezo.tool.EyouHttpUtil;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserInfoSync {

    /**
     * Used both to read and write SharedPreferences and to get the ApiConfig instance.
     */
    private Context context;
    /**
     * Field values keyed by name, such as "id", "email" and "Client_id"; this map is what gets
     * posted.
     */
    private HashMap<String, String> userInfo;

    public FacebookUserInfoSync(Context context, HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
        this.context = context;
    }

    public void uploadUserInfo() {
        // A null or empty map sends nothing.
        if (userInfo == null ||userInfo.isEmpty())return;
        String Client_secret = userInfo.get("Client_secret");
        String Client_id = userInfo.get("Client_id");
        String id = userInfo.get("id");
        String email = userInfo.get("email");
        // Missing optional fields become "" so they match readPref's default. A map with no
        // "email", when no email was ever saved, counts as unchanged. Client_secret, Client_id and
        // id get no default, so a null one never equals the stored string and the upload proceeds.
        email=email==null?"":email;
        String first_name = userInfo.get("first_name");
        first_name=first_name==null?"":first_name;
        String gender = userInfo.get("gender");
        gender=gender==null?"":gender;
        String last_name = userInfo.get("last_name");
        last_name=last_name==null?"":last_name;
        String link = userInfo.get("link");
        link=link==null?"":link;
        String locale = userInfo.get("locale");
        locale=locale==null?"":locale;
        String name = userInfo.get("name");
        name=name==null?"":name;
        String timezone = userInfo.get("timezone");
        timezone=timezone==null?"":timezone;
        String verified = userInfo.get("verified");
        verified=verified==null?"":verified;
        String updated_time = userInfo.get("updated_time");
        updated_time=updated_time==null?"":updated_time;

        // 与已保存的信息一致时不再上传
        if (readPref("Client_secret", "").equals(Client_secret) && readPref("Client_id", "").equals(Client_id)
                && readPref("id", "").equals(id) && readPref("email", "").equals(email)
                && readPref("first_name", "").equals(first_name) && readPref("gender", "").equals(gender)
                && readPref("last_name", "").equals(last_name) && readPref("link", "").equals(link)
                && readPref("locale", "").equals(locale) && readPref("name", "").equals(name)
                && readPref("timezone", "").equals(timezone) && readPref("verified", "").equals(verified)
                && readPref("updated_time", "").equals(updated_time)) {
            // Every field matched, so the server already has this data.
            return;
        }

        String url = ApiConfig.getInstance(context).getBaseUrl() + ApiConfig.getInstance(context).facebookUserInfoPath;

        // The original map is posted, not the defaulted locals, so absent keys stay absent from
        // the request.
        EyouHttpUtil.post(url, userInfo, new EyouCallBack() {
            @Override
            public void onResponse(String response, int id) {
                // A null response saves nothing, so the next call compares against the old copy
                // and posts again.
                if (response == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.optString("Status");
                    // Any other Status, including "0" or a missing one, leaves the saved copy
                    // untouched.
                    if ("1".equals(Status)) {
                        // Values come from the map itself, so the next comparison is against
                        // exactly what the server accepted.
                        savePref("Client_secret", userInfo.get("Client_secret"));
                        savePref("Client_id", userInfo.get("Client_id"));
                        savePref("id", userInfo.get("id"));
                        savePref("email", userInfo.get("email"));
                        savePref("first_name", userInfo.get("first_name"));
                        savePref("gender", userInfo.get("gender"));
                        savePref("last_name", userInfo.get("last_name"));
                        savePref("link", userInfo.get("link"));
                        savePref("locale", userInfo.get("locale"));
                        savePref("name", userInfo.get("name"));
                        savePref("timezone", userInfo.get("timezone"));
                        savePref("verified", userInfo.get("verified"));
                        savePref("updated_time", userInfo.get("updated_time"));
                    } else if ("0".equals(Status)) {
                    }
                } catch (JSONException e) {
                    // Malformed JSON only prints the stack trace; nothing is saved.
                    e.printStackTrace();
                }
            }

            // A network failure is ignored and nothing is saved, so the next call retries.
            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * 读取SharedPreferences
     *
     * @param key      键
     * @param defValue 默认值
     */

    private String readPref(String key, String defValue) {
        // The cast requires every key to have been stored as a String.
        return (String) SharedPreferencesUtils.getParam(context, key, defValue);
    }

    /**
     * 保存SharedPreferences
     *
     * @param key   键
     * @param value 值
     */
    private void savePref(String key, String value) {
        SharedPreferencesUtils.setParam(context, key, value);
    }
}
