/*
 * Callback receiving an AccontMap on success, or error text and a flag.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.AccontMap;

public interface AccontMapListener {
	public void onAuthenSuccess(AccontMap accontMap);
	public void onAuthenFail(String errorMessage, boolean checkResult);
}
