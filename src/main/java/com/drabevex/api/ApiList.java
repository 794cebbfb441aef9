/*
 * Holds the URL templates for every remote service the client calls: authentication pages, token
 * and profile endpoints, payment and wallet services, notification registration, free-coin events,
 * account registration, account binding and ads. Templates with %s slots are meant to be filled
 * positionally, for example with String.format, before use, and the rest are used as they stand.
 * Fields marked final are compile-time constants that Java copies into the classes that read them,
 * so changing one needs those callers recompiled. The other fields are public and static but not
 * final, so any class can reassign them at runtime and every later reader sees the new value.
 */
package com.drabevex.api;

public class ApiList {

	/**
	 * Takes seven positional values in the order appid, redirectURI, GTlogin, FBlogin, GTdeviceid,
	 * GTtimestamp, GThashvalue. Passing only six to String.format throws
	 * MissingFormatArgumentException, while extra arguments are silently ignored.
	 */
	public static String urlAuthenCenter = "http://auth.host.example/authenticate_v3/Auth_Full/login.aspx?appid=%s&redirectURI=%s&GTlogin=%s&FBlogin=%s&GTdeviceid=%s&GTtimestamp=%s&GThashvalue=%s";
	/**
	 * Uses the same seven slots in the same order as urlAuthenCenter and differs only in the
	 * Auth_Lite path, so one argument list can fill either template.
	 */
	public static String urlAuthenLite = "http://auth.host.example/authenticate_V3/Auth_Lite/Login.aspx?appid=%s&redirectURI=%s&GTlogin=%s&FBlogin=%s&GTdeviceid=%s&GTtimestamp=%s&GThashvalue=%s";
	
	/**
	 * The next two share that seven-slot layout; only scheme and path differ.
	 */
	public static String urlAuthenCenter_tesr = "https://auth.host.example/MH_authenticate_v2/login.aspx?appid=%s&redirectURI=%s&GTlogin=%s&FBlogin=%s&GTdeviceid=%s&GTtimestamp=%s&GThashvalue=%s";
	public static String urlAuthenCenterforhttps = "http://auth.host.example/authenticate_v2/login.aspx?appid=%s&redirectURI=%s&GTlogin=%s&FBlogin=%s&GTdeviceid=%s&GTtimestamp=%s&GThashvalue=%s";
	/**
	 * The password travels as a query value named passwordMD5, so the caller must hash it before
	 * formatting.
	 */
	public static String apiAuthentication       = "http://api.host.example/WCF_GG_Platform_V2_Authentication/WCF_GG_Platform_V2_Authentication.svc/json?username=%s&passwordMD5=%s&email=%s&toappID=%s&userIP=%s";
	/**
	 * Has no %s slots, so it is used without formatting.
	 */
	public static String apiCheckSSL             = "http://api.host.example/WCF_Platform_V2_ISAC/WCF_Platform_V2_ISAC.svc/ISAC";
       /**
        * Like the other v2 client templates, it ends with unixtime followed by hashvalue. Both
        * must be computed by the caller, in that order, after the other arguments.
        */
       public static String API_GET_TOKEN_MODIFIED = "http://api.host.example/platform/v2/get_token/client?code=%s&appid=%s&deviceid=%s&unixtime=%s&hashvalue=%s";
	public static String API_GET_FULL_PROFILE_MODIFIED = "http://api.host.example/platform/v2/get_profile/full/client?token=%s&appid=%s&unixtime=%s&hashvalue=%s";
	public static String API_GET_LITE_PROFILE_MODIFIED = "http://api.host.example/platform/v2/get_profile/lite/client?token=%s&appid=%s&unixtime=%s&hashvalue=%s";
	/**
	 * Takes seven values, UID first and HashValue last.
	 */
	public static String ApiFacebookAccessToken       = "http://api.host.example/Platform/DataCenter.svc/AddFacebookAccessToken?UID=%s&AppID=%s&FBID=%s&FBACTK=%s&FBACexpire=%s&ClientIP=%s&HashValue=%s";
	
	/**
	 * Same service as apiuserprofile below except for the PublicProfile2 path segment; each takes
	 * a single UID.
	 */
	public static String TestPublicProfile              ="http://api.host.example/WCF_Platform_V2_PublicProfile2/WCF_Platform_V2_PublicProfile.svc/get_PublicProfile_by_UID?UID=%s";
	public static String apiDisplayShow           	 ="http://api.host.example/WCF_ACDC/Display_Show_List?AppID=%s&UserIP=%s";
	public static String apiChangePass			 	 ="http://api.host.example/PlatformAccount_beta/MobileChangePass";
	/**
	 * The three tool endpoints here take no arguments.
	 */
	public static final String apiGetUnixTime            	 ="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow";
	public static final String apiGetIPAddress           	 ="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserIP";
	public static final String apigetUserCountry         	 ="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry";
	public static final String apiAddDeviceForNotification = "http://api.host.example//platform/DataCenter.svc/DevicetokenV2/PostAdd";
	public static String apiBannerZone  			="http://api.host.example/platform/datacenter.svc/bannernewsbyzoneid?AppOS=android&ZoneID=%s";
	/**
	 * Holds exactly the same URL as apiGetIPAddress, but it is a separate constant, so editing one
	 * leaves the other unchanged.
	 */
	public static final String apiGetMo					="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserIP";
	/**
	 * The three fields from here use the devpayment hosts; the three below them call the same
	 * paths on the payment hosts.
	 */
	public static String apiGetMobile				="http://devpaymentapi.host.example/MobileChargingService.svc/MobileCharging/SetMobileChargingByGame";
	public static String mobilewebview				="http://devpayment.host.example/mobile_charging/PostToTDCM.aspx";
	public static String closemobilewebview			="http://devpaymentapi.host.example/MobileChargingService.svc/MobileCharging/CheckMobileChargingResultByGame";
	
	public static String apiGetMobilePro			="http://paymentapi.host.example/MobileChargingService.svc/MobileCharging/SetMobileChargingByGame";
	public static String mobilewebviewPro			="http://payment.host.example/mobile_charging/PostToTDCMx.aspx";
	public static String closemobilewebviewPro		="http://paymentapi.host.example/MobileChargingService.svc/MobileCharging/CheckMobileChargingResultByGame";

	
	/**
	 * The three wallet endpoints have no slots and are used as-is.
	 */
	public static final String apiGetBalanceCoin			="http://paymentapi.host.example/GG_wallet/GG_WalletService.svc/GG_Wallet/GetCoinBalanceAPI";
	public static final String apiDeductCoin				="http://paymentapi.host.example/GG_wallet/GG_WalletService.svc/GG_Wallet/DeductCoinByAppAPI";
	public static final String apiGetDeductCoinResult		="http://paymentapi.host.example/GG_wallet/GG_WalletService.svc/GG_Wallet/GetDeductCoinResult ";
	public static String apiBuyCoin					="http://payment.host.example/payment_gateway/paymentservice/paymentviaapp.aspx";
	
	/**
	 * Same path as apiBuyCoin, but on the devpayment host.
	 */
	public static String apiBuyCoinforDEV			="http://devpayment.host.example/payment_gateway/paymentservice/paymentviaapp.aspx";
	
	public static String apiuserprofile				="http://api.host.example/WCF_Platform_V2_PublicProfile/WCF_Platform_V2_PublicProfile.svc/get_PublicProfile_by_UID?UID=%s";

	/**
	 * Takes three values: TOKEN, AppID and HashValue.
	 */
	public static String apigetPoint				="http://api.host.example/PointWalletAPI/PointServiceAPI.svc/PointWallet_UserGetBalance?TOKEN=%s&AppID=%s&HashValue=%s";
	
	
	/**
	 * Takes two values in the order app_id, then token. API_VALIDATE_TOKEN_MODIFIED reverses that
	 * order and adds unixtime and hashvalue, so arguments cannot be reused between them unchanged.
	 */
	public static String apiCheckToken				="http://api.host.example/platform/DataCenter.svc/Validate_TOKEN?app_id=%s&token=%s";
	
	
        public static String API_VALIDATE_TOKEN_MODIFIED = "http://api.host.example/platform/v2/validate_token/client?token=%s&appid=%s&unixtime=%s&hashvalue=%s";
	
	/**
	 * Takes five values; the v2 variant below takes six, adding unixtime before hashvalue and
	 * using lowercase parameter names.
	 */
	public static String apiReNewsToken				="\thttp://api.host.example/Platform/DataCenter.svc/RenewTOKEN?TOKEN=%s&AppID=%s&ClientIP=%s&RenewBy=%s&HashValue=%s";
	
       public static String API_RENEW_TOKEN_MODIFIED = "http://api.host.example/platform/v2/renew_platform_token/client?token=%s&appid=%s&userip=%s&renewby=%s&unixtime=%s&hashvalue=%s";
	
	/**
	 * The rooted-device pair splits into a lookup that takes one AppID and a logging endpoint with
	 * no slots.
	 */
	public static String API_CHECK_ROOT_STATUS = "http://api.host.example/JailBreakControl/doGetCheckJailbreakControlStatus?AppID=%s";
	
	public static String API_INSERT_ROOTED_DEVICE = "http://api.host.example/JailBreakControl/doPostINsertJailBreakLog";
	
	/**
	 * The ReturnURI value is placed raw into the query, so any encoding must happen before
	 * formatting.
	 */
	public static String apiEdiProfile				="http://auth.host.example/authenticate_v3/profilegateway.aspx?Token=%s&GameID=%s&ReturnURI=%s";
	public static String apiNotification			="http://api.host.example/platform/datacenter.svc/DevicetokenV2/PostAdd";
        public static String apiNotification2a			="http://api.host.example//platform/DataCenter.svc/DevicetokenV2A/PostAdd";     
	/**
	 * Takes eleven values in the same order as apiPaymentTransID, but two query names differ
	 * (aap_id and payment versus app_id and payment_code). The two templates are therefore not
	 * interchangeable.
	 */
	public static String apiPayment    				="http://payment.host.example/payment_gateway/paymentservice/RequestPaymentTransID.ashx?aap_id=%s&item_name=%s&price=%s&currency=%s&payment=%s&device_id=%s&app_user_id=%s&reference_id=%s&timestamp=%s&other=%s&hash_value=%s";
	
	/**
	 * Takes fbatcode, appid, deviceid, unixtime and hashvalue, in that order.
	 */
	public static String API_DECODE_FACEBOOK_TOKEN = "http://api.host.example/platform/v2/decode_facebook_token/client?fbatcode=%s&appid=%s&deviceid=%s&unixtime=%s&hashvalue=%s";
		
	/* Common */
	public static String apiGetOperator				="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/get_TelCoMap_by_Header?Header=%s";
    /**
     * Holds the same URL as apigetUserCountry.
     */
    public static String apiCheckIP    				="http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry";
	
	/* Payment Information */
    public static String apiPaymentTransID    		="http://payment.host.example/payment_gateway/paymentservice/RequestPaymentTransID.ashx?app_id=%s&item_name=%s&price=%s&currency=%s&payment_code=%s&device_id=%s&app_user_id=%s&reference_id=%s&timestamp=%s&other=%s&hash_value=%s";
    public static String apiPayment_Information    	="http://payment.host.example/payment_gateway/paymentservice/RequestPayment.aspx ";
    public static String apiclose_Payment_Information="http://payment.host.example/payment_gateway/paymentservice/RequestPaymentResult.ashx?app_id=%s&transaction_id=%s&timestamp=%s&hash_value=%s";
    
    // test
    public static String apiPaymentTransIDdev    		="http://devpayment.host.example/payment_gateway/paymentservice/RequestPaymentTransID.ashx?app_id=%s&item_name=%s&price=%s&currency=%s&payment_code=%s&device_id=%s&app_user_id=%s&reference_id=%s&timestamp=%s&other=%s&hash_value=%s";
    public static String apiPayment_Informationdev    	="http://devpayment.host.example/payment_gateway/paymentservice/RequestPayment.aspx ";
    public static String apiclose_Payment_Informationdev="http://devpayment.host.example/payment_gateway/paymentservice/RequestPaymentResult.ashx?app_id=%s&transaction_id=%s&timestamp=%s&hash_value=%s";
	    
	/* Force expire platform token */
    public static String apiForce_Token			    		="http://api.host.example/Platform/DataCenter.svc/ForcePlatformTOKENexpire?TOKEN=%s&ClientIP=%s&ExpireBy=%s&HashValue=%s";
    public static String API_FORCE_EXPIRE_TOKEN_MODIFIED	= "http://api.host.example/platform/v2/force_expire_platform_token/client?token=%s&appid=%s&userip=%s&expireby=%s&unixtime=%s&hashvalue=%s";
	
	/* internal manage */
	public static String apiList_FreeCoin				="http://fileplatform.host.example/file/mobile/freecoinlistall_android.html";
	public static String apiList_FreeCoin_detail		="http://fileplatform.host.example/file/mobile/freecoindetail_android.html";
	/**
	 * Takes seven values ending with unixtime and hash. The two templates below add device_type
	 * after event_type, giving eight.
	 */
	public static String apiList_FreeCoin_R1				="http://api.host.example/api_Platform_CCMS/api_Platform_CCMS.svc/ws_ccms_event_get_list_by_uid_deviceid_eventidx_eventtype_ipaddress?input_uid=%s&input_deviceid=%s&event_idx=%s&event_type=%s&ip_address=%s&unixtime=%s&hash=%s";
	public static String apigetList_free        =				"http://api.host.example/api_Platform_CCMS/api_Platform_CCMS.svc/API_CCMS_getListEvent?input_uid=%s&input_deviceid=%s&event_idx=%s&event_type=%s&device_type=%s&ip_address=%s&unixtime=%s&hash=%s";
    public static String apigetOneEven_free    =			"http://api.host.example/api_Platform_CCMS/api_Platform_CCMS.svc/API_CCMS_getEvent?input_uid=%s&input_deviceid=%s&event_idx=%s&event_type=%s&device_type=%s&ip_address=%s&unixtime=%s&hash=%s";
	/* Authen register */
	public static String apiAuthun_Register_Available_Username_Checking = " http://api.host.example/PlatformAccount_beta/CheckUsername?Username=%s";
	public static String apiAuthun_Register_Available_Mobile_Number_Checking = "http://api.host.example/PlatformAccount_beta/CheckMobileNo?MobileNo=%s";
	public static String apiAuthun_Register_Mobile_Activation_Register = "http://api.host.example/PlatformAccount_beta/NativeRegister";
	public static String apiAuthun_Register_Mobile_Activation_Request = "http://api.host.example/PlatformAccount_beta/MobileActiveRequest";
	public static String apiAuthun_Register_Mobile_OTP_Activation = "http://api.host.example/PlatformAccount_beta/MobileActiveOTP";
	public static String apiAuthun_Register_Forgot_Password_Request_Checking = "http://api.host.example/PlatformAccount_beta/MobileForgotPassCheck";
	public static String apiAuthun_Register_Forgot_Password_Request = "http://api.host.example/PlatformAccount_beta/MobileForgotPassRequest";
	public static String apiAuthen_Register_Forgot_Password_Email = "http://api.host.example/PlatformAccount_beta/EmailForgotPassRequest";
	public static String apiAuthun_Register_Forgot_Password_Reset = "http://api.host.example/PlatformAccount_beta/MobileForgotPassReset";
       /* binding acc */
	
        public static final String PROMOTE_ID_CHECK_BEFORE_BINDING ="http://api.host.example/PromoteID/doPostCheckValidBeforeBinding";
        public static final String PROMOTE_ID_BUTTON_CHECK ="http://api.host.example/PromoteID/doGetCheckButton?GuestUID=%s&AppID=%s";
        public static final String PROMOTE_ID_BINDING ="http://api.host.example/PromoteID/doPostBindingID";

	/**
	 * Takes twelve values, guest uid first and strHashValue last. The password is expected already
	 * hashed, as the strPasswordMD5 name of its slot shows.
	 */
	public static String api_Authen_doPostRegisterPromoteID = "http://api.host.example/PromoteID/doPostRegisterPromoteID?strGuest_uid=%s&strGuest_username=%s&strUsername=%s&strPasswordMD5=%s&strEmail=%s&strMobileNo=%s&strChannel=%s&strCountryCode=%s&strCreateIP=%s&strAppID=%s&strUnixTime=%s&strHashValue=%s";
	
	//********* Full SC Ads
	public static String apiFullScreenAds		="http://api.host.example/PlatformAppToolsAPI/API_FullScreenAds/API_FullScreenAds.svc/API_ads_Get_FullScreenAds?input_uid=%s&device_id=%s&user_id=%s&device_platform=%s&app_id=%s&ipaddress=%s&country_code=%s&unixtime=%s&hash=%s";
    /**
     * Takes six values ending with unixtime and hash. The two below take only two each: app_id
     * plus slot, or app_id plus ads_idx.
     */
    public static String apiListAdsNetwork= 	"http://api.host.example/PlatformAppToolsAPI/API_Ads_Network.svc/ws_get_DT_List_Ads_Network?input_uid=%s&device_id=%s&app_id=%s&ip_address=%s&unixtime=%s&hash=%s";
    public static String apislopDetech= 		"http://api.host.example/PlatformAppToolsAPI/API_Platform_CCMS.svc/API_getAdsControlSlot?app_id=%s&slot=%s";
    public static String apiGetAppIdAdsNetWork= "http://api.host.example/PlatformAppToolsAPI/API_Ads_Network.svc/ws_get_DT_List_Ads_Network_Info_By_AppID?app_id=%s&ads_idx=%s";

}
