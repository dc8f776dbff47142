// Stand-in for the LinkedIn Mobile SDK ApiResponse (never produced: no sign-in here).
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {
    public JSONObject getResponseDataAsJson() { return new JSONObject(); }
}
