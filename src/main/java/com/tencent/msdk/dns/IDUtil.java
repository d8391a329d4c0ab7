/*
 * Reads the current login record through reflection on classes loaded by name, and stores the open
 * id and the app id for the login platform in two shared static strings. getID must run before
 * either field is read. On a failure, a message is logged, and any field not yet reached keeps its
 * earlier value.
 */
package com.tencent.msdk.dns;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IDUtil {
    /**
     * Set only when the login platform matches one of the two platform ids checked in getID;
     * otherwise it keeps its prior value.
     */
    public static String appid = "";
    public static String openid = "";

    public static void getID() {
        try {
            Class<?> wgplatformCls = Class.forName("com.tencent.msdk.api.WGPlatform");
            Class<?> loginRetCls = Class.forName("com.tencent.msdk.api.LoginRet");
            Class<?> weGameCls = Class.forName("com.tencent.msdk.WeGame");
            Object loginRetObj = loginRetCls.newInstance();
            Method getRecordMethod = wgplatformCls.getMethod("WGGetLoginRecord", new Class[]{loginRetCls});
            // The record is read back from loginRetObj afterwards, and the returned int is the
            // platform id compared against the two constants below.
            int platform = (Integer) getRecordMethod.invoke(null, new Object[]{loginRetObj});
            Field openid_field = loginRetCls.getField("open_id");
            // open_id is copied only when it is declared as String; String.valueOf turns a null
            // value into the text "null".
            if (openid_field.getType().getName().equals(String.class.getName())) {
                openid = String.valueOf(openid_field.get(loginRetObj));
            }
            Field wxPlatform = weGameCls.getField("WXPLATID");
            Field qqPlatform = weGameCls.getField("QQPLATID");
            int wx = wxPlatform.getInt(loginRetObj);
            int qq = qqPlatform.getInt(loginRetObj);
            Method getInstanceMethod = weGameCls.getMethod("getInstance", (Class<?>[]) null);
            Object weGameInstance = getInstanceMethod.invoke(null, (Object[]) null);
            // If the platform matches neither id, appid is left unchanged.
            if (platform == wx) {
                Field wx_appidField = weGameCls.getField("wx_appid");
                appid = (String) wx_appidField.get(weGameInstance);
            } else if (platform == qq) {
                Field qq_appidField = weGameCls.getField("qq_appid");
                appid = (String) qq_appidField.get(weGameInstance);
            }
        } catch (ClassNotFoundException e) {
            Logger.e("ClassNotFoundException, msg:" + e.getMessage());
        } catch (InstantiationException e) {
            Logger.e("InstantiationException, msg:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e("IllegalAccessException, msg:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.e("NoSuchMethodException, msg:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.e("IllegalArgumentException, msg:" + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.e("InvocationTargetException, msg:" + e.getMessage());
        } catch (NoSuchFieldException e) {
            Logger.e("NoSuchFieldException, msg:" + e.getMessage());
        }
    }
}
