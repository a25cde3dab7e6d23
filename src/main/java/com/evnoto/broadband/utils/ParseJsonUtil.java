/*
 * Static helpers that each parse one server response string into a flag, a value, a count or a
 * list of string maps. Fields are read from the top level, from the "data" object, or from an
 * array under "data". optString turns a missing field into "" and a number into its text. When
 * parsing fails, string getters return null, boolean checks return false, counts return 0 and list
 * parsers return null, so an empty list means an empty array rather than an error.
 * parseJsonGetSession also writes what it reads to SpUtils.
 */
package com.evnoto.broadband.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  解析JSON
 * （此类比较多待优化--应该判断获取JSON对象成功与失败，然后抽象出JSON对象来进行解析）
 *
 */
public class ParseJsonUtil {
    /**
     * 判断Code值为0返回True
     * @param jsonStr
     * @return
     */
    public static boolean getCode(String jsonStr){
        // Reads the capitalized key "Code". optString yields "0" for both {"Code":0} and
        // {"Code":"0"}, while "00", a missing key or unparsable text give false.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("Code");
            if ("0".equals(code)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析ResultDetail的值
     * @param jsonStr
     * @return
     */
    public static String getResultDetail(String jsonStr){
        // Null only when the text isn't a JSON object; a missing key gives an empty string.
        String resultDetail = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            resultDetail = jsonObject.optString("ResultDetail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultDetail;
    }

    /**
     * 判断接口返回的描述是否为1
     * 是返回true,否则返回false
     * @param jsonStr
     * @return
     */
    public static boolean getReturnCodeForOne(String jsonStr){
        // Compares the text form of returnCode, so {"returnCode":1} is true, but
        // {"returnCode":1.0} reads as "1.0" and is false.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("returnCode");
            if ("1".equals(code)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断接口返回的描述是否为0
     * 是返回true,否则返回false
     */
    public static boolean getReturnCodeForZero(String jsonStr){
        // False from this check doesn't imply true from getReturnCodeForOne; any value other than
        // 0 or 1, or a parse failure, makes both false.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("returnCode");
            if ("0".equals(code)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 解析json--获取app的版本
     */
    public static String getAppVersion(String jsonStr){
        // getJSONObject throws when "data" is missing or not an object, and the result is then
        // null; a missing version inside data gives "".
        String appVersion = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            appVersion = data.optString("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * 解析json--获取关于的数据
     */
    public static String getAbout(String jsonStr){
        String about = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            about = data.optString("about");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return about;
    }

    /**
     * 得到路径
     */
    public static String getApkPath(String jsonStr){
        // Follows the same path as getAppVersion: null when data is absent or not an object, and
        // "" when downloadurl is missing.
        String apkPath = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            apkPath = data.optString("downloadurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    /**
     * Reads errorMsg from the top level, not from data.
     */
    public static String getErrorMsg(String jsonStr){
        String errorMsg = null;
        try {
            JSONObject jsonObject =  new JSONObject(jsonStr);
            errorMsg = jsonObject.optString("errorMsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMsg;
    }

    public static String getMsg(String jsonStr){
        String msg = null;
        try {
            JSONObject jsonObject =  new JSONObject(jsonStr);
            msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static String getStatus(String jsonStr){
        String status = null;
        try {
            JSONObject jsonObject =  new JSONObject(jsonStr);
            status = jsonObject.optString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns returnCode as text, so a numeric 3 comes back as "3" and a missing key as "".
     */
    public static String getReturnCode(String jsonStr){
        String code = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            code = jsonObject.optString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getDesc(String jsonStr){
        String desc = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            desc = jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return desc;
    }

    /**
     * Returns data as text; if data is an object or array, optString gives its JSON text rather
     * than null.
     */
    public static String getToken(String jsonStr){
        String token = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            token = jsonObject.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 解析json--获取session值
     * @param jsonStr
     * @return
     */
    public static String parseJsonGetSession(String jsonStr){
        // Stores the value under "session" before returning. A missing data field stores "", and
        // unparsable text stores nothing and returns null.
        String session = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            session = jsonObject.optString("data");
            SpUtils.getInstance().putValue("session",session);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * 解析json --判断是否为新用户
     */

    public static boolean parseJsonJudgIsNewUser(String jsonStr){
        // Only an isnew of "1" (or numeric 1) is true. A missing field, any other value and a
        // parse failure all give false, so the caller can't tell them apart.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String isnew = data.optString("isnew");
            if ("1".equals(isnew)){
                return true;
            }else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否修改密码
     */
    public static boolean parseJsonJudgIsEdit(String jsonStr){
        // Same rule as parseJsonJudgIsNewUser, applied to the lowercase key isedit.
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String isEdit = data.optString("isedit");
            if ("1".equals(isEdit)){
                return true;
            }else {
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * json解析得到userID
     * @param jsonStr
     * @return
     */
    public static String parseJsongetUserID(String jsonStr){
        String userId = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            userId = data.optString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * json解析得到Userbills
     * @param jsonStr
     * @return
     */
    public static List<Map<String, String>> parseJsonGetUserBills(String jsonStr){
        // Each element of data.orderList becomes a map with six keys, with absent fields stored as
        // ""; an empty array gives an empty list.
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("orderList");
                int size = jsonArray.length();
                for (int j = 0; j <size; j++) {
                    // A non-object element throws here, so the whole result becomes null rather
                    // than a partial list.
                    JSONObject item = jsonArray.getJSONObject(j);
                    String proName = item.optString("proName");
                    String proNums = item.optString("proNums");
                    String month = item.optString("month");
                    String noUseNums = item.optString("noUseNums");
                    String useNums = item.optString("useNums");
                    String type = item.optString("type");
                    Map<String,String> map = new HashMap<>();
                    map.put("proName",proName);
                    map.put("proNums",proNums);
                    map.put("month",month);
                    map.put("noUseNums",noUseNums);
                    map.put("useNums",useNums);
                    map.put("type",type);
                    dataList.add(map);
                }
        } catch (JSONException e) {
            e.printStackTrace();
            dataList = null;
        }
        return dataList;
    }

    /**
     *返回套餐的数量
     * @param jsonStr
     * @return
     */
    public static int parseJsonGetUserPackageList(String jsonStr){
        // Counts data.packageList without reading its elements; an empty array and a parse failure
        // both give 0.
        int size=0;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("packageList");
            size=jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
            size=0;
        }
        return size;
    }

    /**
     * 返回json中套餐的信息
     * @param jsonStr
     * @return
     */
    public static List<Map<String, String>> parseJsonGetUserMeals(String jsonStr){
        // Works like parseJsonGetUserBills but over data.waresList; the lastnum and sumnum keys
        // keep the lowercase JSON spelling in the map.
        List<Map<String, String>> jsonList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("waresList");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String proName = item.optString("proName");
                String startTime = item.optString("startTime");
                String stopTime = item.optString("stopTime");
                String lastNum = item.optString("lastnum");
                String sumNum = item.optString("sumnum");
                String type = item.optString("type");
                Map<String, String> map = new HashMap<>();
                map.put("proName", proName);
                map.put("startTime", startTime);
                map.put("stopTime", stopTime);
                map.put("lastnum", lastNum);
                map.put("sumnum", sumNum);
                map.put("type",type);
                jsonList.add(map);
            }
        } catch (JSONException e) {
                e.printStackTrace();
                jsonList = null;
        }
        return jsonList;
    }

    /**
     * 返回json中的问题
     * @param jsonStr
     * @return
     */
    public static List<Map<String, String>> parseJsonGetQues(String jsonStr){
        // On success the list always holds exactly one map, containing data.question.
        List<Map<String, String>> quesList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String question = data.optString("question");
            Map<String, String> map = new HashMap<>();
            map.put("question", question);
            quesList.add(map);
        } catch (JSONException e) {
            e.printStackTrace();
            quesList = null;
        }
        return quesList;

    }
    
    /**
     * 解析json得到老的密码
     */
    public static String parseJsonGetOldPassword(String jsonStr){
        String oldPassword = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            // Reads the key oldPasswd inside data; the result is null when data is not an object.
            oldPassword = data.optString("oldPasswd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oldPassword;
    }

    /**
     * 解析出数据总页码
     */
    public static int parseJsonTotalPage(String jsonStr){
        int page = 0;
        try {
            // 0 when the input or its data object can't be read as JSON, or totality isn't a number.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String totality = data.optString("totality");
            // Works for totality given as a JSON number or a string: 12 and "12" both give 12,
            // while 12.5 is read as "12.5" and ends at 0.
            page = Integer.parseInt(totality);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * 获取用户的各种状态
     * @param jsonStr
     * @return
     */
    public static List<Map<String,String>> parseJsonUserState(String jsonStr){
        // Returns a one-element list whose map keys match the JSON keys, including the uppercase
        // IP.
        List<Map<String,String>> stateList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String state = data.optString("state");
            String isbras = data.optString("isbras");
            String stateName = data.optString("stateName");
            String IP = data.optString("IP");
            String signalState = data.optString("signalState");
            Map<String,String> map = new HashMap<>();
            map.put("stateName",stateName);
            map.put("state",state);
            map.put("isbras",isbras);
            map.put("IP",IP);
            map.put("signalState",signalState);
            stateList.add(map);
        } catch (JSONException e) {
            e.printStackTrace();
            stateList = null;
        }
        return stateList;
    }

    /**
     * 插件的上网策略
     */
    public static List<Map<String,String>> parseJsonGetStrategy(String jsonStr){
        List<Map<String,String>> strategyList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Here data must be an array; a data object makes getJSONArray throw, and the result
            // is null.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            int size = dataArray.length();
            for (int i = 0; i < size; i++){
                JSONObject item = dataArray.getJSONObject(i);
                String accessRuleID = item.optString("AccessRuleID");
                String accessRuleName = item.optString("AccessRuleName");
                String summary = item.optString("Summary");
                Map<String,String> map = new HashMap<>();
                map.put("AccessRuleID",accessRuleID);
                map.put("AccessRuleName",accessRuleName);
                map.put("Summary",summary);
                strategyList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            strategyList = null;
        }
        return strategyList;
    }

    /**
     * 获取个人信息
     */
    public static List<Map<String,String>> parseJsonGetUserInfo(String jsonStr){
        // Returns a one-element list holding person and mobile from data.
        List<Map<String,String>> userInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = jsonObject.getJSONObject("data");
            String person = data.optString("person");
            String mobile = data.optString("mobile");
            Map<String,String> map = new HashMap<>();
            map.put("person",person);
            map.put("mobile",mobile);
            userInfoList.add(map);
        } catch (JSONException e) {
            e.printStackTrace();
            userInfoList = null;
        }
        return userInfoList;
    }

    /**
     * 解析json，得到安全问题
     */
    public static List<Map<String,String>> parseJsonGetQuest(String jsonStr){
        List<Map<String,String>> questList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // As in parseJsonGetStrategy, data must be an array. Each element contributes one map
            // holding its question, so an empty array gives an empty list.
            JSONArray dataArray = jsonObject.getJSONArray("data");
            int size = dataArray.length();
            for (int i = 0; i < size; i++){
                JSONObject item = dataArray.getJSONObject(i);
                String quest = item.optString("question");
                Map<String,String> map = new HashMap<>();
                map.put("question",quest);
                questList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            questList = null;
        }
        return questList;
    }
}
