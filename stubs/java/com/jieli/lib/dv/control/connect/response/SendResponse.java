// Stands in for com.jieli.lib.dv.control.connect.response.SendResponse of the camera maker's SDK (not served by any registry).
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
