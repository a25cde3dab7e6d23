/*
 * Lazily created singleton holding two base hosts and the relative REST paths of the server API.
 * Callers prepend getHost(), which picks a host from the "whichHost" boolean in SpUtils, to a path
 * constant to build a request URL. Both hosts can be replaced at startup through system
 * properties, and the given addresses are the defaults. The path fields are public and non-final,
 * so any holder of the instance can change them.
 */
package com.evnoto.broadband.api;

import com.evnoto.broadband.utils.SpUtils;

public class UrlAPI {

    private static UrlAPI instance;
    /**
     * System.getProperty returns the property's value when it is set, and the default string
     * otherwise.
     */
    public String HOST_ONE = System.getProperty("broadband.hostOne", "http://172.25.58.214:80");
    public String HOST_TWO = System.getProperty("broadband.hostTwo", "http://203.0.113.41:58080");//线上版本

    public String GET_BILL = "/fisher/rest/user/getUserOrder";//获取我的订单

    public String USER_LOGIN = "/fisher/rest/user/login";//用户登录
    public String USER_LOGIN_CHECK_USER = "/fisher/rest/user/checkUser";//第一次验证密保
    public String GET_TOKEN = "/fisher/rest/user/token";//取得token
    public String GET_USER_CURRENT_STATE = "/fisher/rest/user/getUserState";//获取用户当前信息
    /**
     * Shares its path with NEW_USER_SET_NEW_PASSWORD, so both operations call the same endpoint.
     */
    public String USER_CHANGE_PASSWORD = "/fisher/rest/user/editPasswd";//修改密码
    public String GET_MEAL = "/fisher/rest/user/getShipProduct";//获取套餐
    public String NEW_USER_SET_NEW_PASSWORD = "/fisher/rest/user/editPasswd";//新用户，设置新密码
    public String USER_QUESTION = "/fisher/rest/user/findQUser";//用户初次登录显示密码问题
    public String USER_PROTECT_QUES_VERIFY = "/fisher/rest/user/findUser";//用户密保答案验证
    public String FIND_ALL_NET_STRATEGY = "/fisher/rest/user/AccessRuleFind";//获取所有网络策略
    public String GET_AFFIRM_CODE = "/fisher/rest/user/SMSUser";//获取验证码
    public String CHECK_UPDATE = "/fisher/rest/internet/getAppVersion";//升级版本
    public String GET_PUSH_INFO = "/fisher/rest/internet/getPushInfo";//获取轮询的信息
    public String UPLOAD_MI_BAO_QUESTION = "/fisher/rest/user/addUser";//用户上传密保

    public String UPLOAD_LINE = "/fisher/rest/internet/online";//上线
    public String DOWN_LINE = "/fisher/rest/internet/offline";//下线
    public String GET_USER_INFO = "/fisher/rest/user/getUserInfo";//获取用户信息

    public  String WEB_URL = "/fisher/APP.html";

    /**
     * This is the only static constant here, so it can be read without getInstance.
     */
    public static final String PARSE_IP = "mapp01.service.example";




    /**
     * Built once when the instance is created, after HOST_ONE is set by the line above it. A later
     * change to HOST_ONE is not reflected here.
     */
    public String RESET_IP_ONE = HOST_ONE + "/fisher/rest/internet/getPushInfo";

    /**
     * The outer null check avoids locking once the instance exists. The inner check under the
     * class lock stops two first callers from each creating an instance.
     */
    public static UrlAPI getInstance() {
        if (instance == null) {
            synchronized (UrlAPI.class) {
                if (instance == null) {
                    instance = new UrlAPI();
                }
            }
        }
        return instance;
    }

    public String getHost(){
        // A stored true selects HOST_ONE, and any false result selects HOST_TWO. The choice is
        // read again on every call, so changing the preference changes later URLs.
        boolean whichHost = SpUtils.getInstance().getBoolValue("whichHost");
        if (whichHost){
            return HOST_ONE;
        }else {
            return HOST_TWO;
        }
    }


}
