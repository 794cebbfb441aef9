/*
 * Callback pair: a ChangePassWord result on success, or error text.
 */
package com.drabevex.callback;

import com.drabevex.classsetget.ChangePassWord;

public interface CallBackChangePassWord {
	public void onSuccess(ChangePassWord changePassWord);
	public void onFail(String msgError);
}
