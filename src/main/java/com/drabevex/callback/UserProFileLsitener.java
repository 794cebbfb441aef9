/*
 * Callback pair: a UserProFile on success, or an error message.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.UserProFile;

public interface UserProFileLsitener {
	public void onAuthenSuccess(UserProFile userProFile);
	public void onAuthenFail(String msgError);
}
