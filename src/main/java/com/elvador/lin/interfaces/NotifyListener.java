/*
 * Callback for campaign data as a string and for AuthParamServer results, which are null when the
 * request failed.
 */
package com.elvador.lin.interfaces;

import com.lin.pojo.AuthParamServer;

public interface NotifyListener {
   public void getCampaignData(String data);
    public void getAuthParam(AuthParamServer authParamServer);
}
