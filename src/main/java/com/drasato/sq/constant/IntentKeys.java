package com.drasato.sq.constant;

import com.drasato.sq.api.Constants;

/**
 * Intent extra names, request codes and result codes. A sender and its receiver use the same
 * constant, or constants of the same value:
 * <ul>
 * <li>login: the caller starts BindMobileActivity with the CommonBean to open afterwards
 * ({@link #KEY_COMMON_BEAN}); BindMobileActivity answers {@link #RESULT_CODE_BIND} with the bean,
 * which every caller reads under its own name of the same value;</li>
 * <li>UpdateAlipaynoActivity answers TiXianActivity with {@link #RESULT_CODE};</li>
 * <li>TiXianActivity answers the me tab with {@link #RESULT_BACK}.</li>
 * </ul>
 */
public class IntentKeys {

    // extras: the CommonBean handed into and out of the login / Alipay screens
    public static final String KEY_COMMON_BEAN = Constants.BINDMOBILE_EXTRA_OBJ;
    public static final String COMMON_BEAN = KEY_COMMON_BEAN;
    public static final String EXTRA_COMMON_BEAN = KEY_COMMON_BEAN;
    public static final String EXTRA_BEAN = KEY_COMMON_BEAN;
    public static final String EXTRA_ITEM = KEY_COMMON_BEAN;
    public static final String EXTRA_PICKED_ITEM = KEY_COMMON_BEAN;
    /** The settings page's answer to the me tab. */
    public static final String EXTRA_WEB_RESULT = Constants.SETING_EXTRA_OBJ;

    // request codes
    public static final int REQUEST_CODE = Constants.REQUESTCODE_ACTIVITY_DETAILEX;
    public static final int DETAIL_REQUEST_CODE = Constants.REQUESTCODE_ACTIVITY;
    public static final int REQUEST_CODE_LOGIN = Constants.REQUESTCODE_ACTIVITY_MAIN;
    public static final int REQUEST_LOGIN = Constants.REQUESTCODE_FRAGMENT_CATEFRAGMENT;
    /** The me tab: login, withdraw and settings results all come back under this code. */
    public static final int REQUEST_CODE_USER = Constants.REQUESTCODE_FRAGMENT_AUSERFRAGMENT;
    public static final int REQUEST_CODE_SETTING = REQUEST_CODE_USER;
    public static final int USER_PAGE = REQUEST_CODE_USER;
    /** The category tab (and the older me tab): a picked item is opened again under this code. */
    public static final int REQUEST_CODE_ITEM = Constants.REQUESTCODE_FRAGMENT_CLASSIFYFRAGMENT;
    public static final int REQUEST_CODE_PICKED_ITEM = REQUEST_CODE_ITEM;
    public static final int CODE_OPEN_ITEM = REQUEST_CODE_ITEM;
    public static final int REQUEST_UPDATE_ALIPAYNO = Constants.REQUESTCODE_ACTIVITY_TIXIAN;

    // result codes: BindMobileActivity's answer, read by each caller under its own name
    public static final int RESULT_CODE_BIND = Constants.RESULTCODE_BINDMOBILE;
    public static final int RESULT_CODE_LOGIN = RESULT_CODE_BIND;
    public static final int RESULT_LOGIN = RESULT_CODE_BIND;
    public static final int RESULT_LOGIN_SUCCESS = RESULT_CODE_BIND;
    public static final int RESULT_CODE_ITEM = RESULT_CODE_BIND;
    public static final int RESULT_CODE_PICKED = RESULT_CODE_BIND;
    /** Set by Bind/UpdateAlipaynoActivity; JiuFragment reads it as BindMobileActivity's answer. */
    public static final int RESULT_CODE = RESULT_CODE_BIND;
    public static final int RESULT_UPDATE_ALIPAYNO = RESULT_CODE;
    /** TiXianActivity's answer to the me tab. */
    public static final int RESULT_BACK = Constants.RESULTCODE_TIXIAN;
    public static final int RESULT_TIXIAN_SUCCESS = RESULT_BACK;
    public static final int RESULT_WEB_FINISH = Constants.RESULTCODE_SETING;
}
