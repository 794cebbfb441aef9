/*
 * Single-method callback that receives a filled UserProFileFacebook object.
 */
package com.drabevex.callback;

import com.drabevex.classsetget.UserProFileFacebook;

public interface UserProFileFaceBook {
	public void onResult(UserProFileFacebook userProFileFacebook);
}
