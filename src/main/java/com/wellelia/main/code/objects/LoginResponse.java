/*
 * Parses a JSON string in the constructor and exposes the token and role read from its "items"
 * object, with status telling whether that object was found. All work happens during construction,
 * and the getters only return what it left behind.
 */
package com.wellelia.main.code.objects;

import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;

import org.json.JSONObject;

public class LoginResponse {

    private String token = null;
    private String role = null;

    private boolean status = false;

    public LoginResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            // If "items" is missing or is not a JSONObject, token and role stay null and status
            // stays false.
            if (jObject.has("items")) {
                if (jObject.get("items") instanceof JSONObject) {
                    JSONObject tmpObj = jObject.getJSONObject("items");
                    // A missing key yields "" rather than null, so token and role differ between a
                    // found "items" object and none.
                    this.token = tmpObj.has("token") ? Helper.jsonEmpty(tmpObj.getString("token")) : "";
                    this.role = tmpObj.has("role") ? Helper.jsonEmpty(tmpObj.getString("role")) : "";
                    // Set last, so if reading "role" throws, token may already be filled while
                    // status stays false.
                    this.status = true;
                }
            }
        } catch (Exception e) {
            // Any parse exception is logged and swallowed, so the object still exists with
            // whatever fields were set before the failure.
            FileLogManager.e(e);
        }
    }

    public String getRole() {
        return this.role;
    }

    public boolean getStatus() {
        return this.status;
    }

    public String getToken() {
        return this.token;
    }

}
