/*
 * Distinct int codes 1 to 7, one per request kind. Each value must stay unique, or code that
 * switches on these codes could not tell the kinds apart.
 */
package com.drabevex.variable;

public class CheckTypeMethod {

	public static final int check_type_Mobile_Activation_Register = 1;
	public static final int check_type_Mobile_Activation_Request = 2;
	public static final int check_type_Mobile_Activation_OTP = 3;
	public static final int check_type_Forgot_Password_Request = 4;
	public static final int check_type_Forgot_Password_Reset = 5;
	public static final int check_type_Forgot_Password_Reset_Checking = 6;
	public static final int check_type_Full_Screen_ads = 7;
}
