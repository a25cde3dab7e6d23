/*
 * Holds a callback interface reporting a session string on success, or failure.
 */
package com.evnoto.broadband.api;

public class PublicServices {

    public interface getSessionCallBack {
        public void getSessionCallBackSuccess(String session);
        public void getSessionCallBackFail();
    }

}
