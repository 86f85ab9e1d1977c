package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

  /**
   *智能终端激活流程回调接口
   */
public interface IAuthCallback {

    /**
     * 激活流程成功
     */
    void onAuthSuccess();

    /**
     * 激活流程失败
     * @param errorMsg
     */
    void onAuthFail(ErrorMsg errorMsg);
}
