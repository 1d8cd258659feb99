/*
 * Shared string constants: plugin name lists, environment keys, and matching key and file name
 * pairs for activation, policy and protocol flags, all grouped here so other classes reference one
 * spelling.
 */
package com.pritatix.sdk;

/**
 * 常量
 */
public class SdkConstant {

    /**
     * Declaring the array final fixes only the reference, so any code holding the array can still
     * replace its single element.
     */
    public static final String[] NEW_MAC_GAMES = {"csj"};

    /**
     * 广告监测插件
     */
    public static final String[] MONITOR_PLUGS = {"TouTiao", "GdtLog", "Ksmonitor", "UcToutiao", "BaiduLog"};

    /**
     * Plugin names for the two social sharing integrations.
     */
    public static final String SOCIAL_PLUG_WX = "WXShare";
    public static final String SOCIAL_PLUG_QQ = "QQShare";

    /**
     * ENV key constants
     */
    public static final String ENV_FILE_DIR = "FilesDir";
    public static final String ENV_EXTERNAL_DIR = "ExternalDir";
    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";

    /**
     * 激活上报相关常量
     */
    public static final String ACTIVATE_REPORT_KEY = "activate_reported_type";
    public static final String ACTIVATE_REPORT_FILE = "activate_report_file";

    public static final String POLICY_EXIST_KEY = "policy_exist_type";
    public static final String POLICY_EXIST_FILE = "policy_exist_file";

    public static final String PROTOCOL_EXIST_KEY = "protocol_exist_type";
    public static final String PROTOCOL_EXIST_FILE = "protocol_exist_file";

    /**
     * Each _KEY constant is paired with the _FILE constant next to it, and the ADJUST and FIREBASE
     * pairs repeat the base activation pair under distinct names.
     */
    public static final String ACTIVATE_REPORT_KEY_ADJUST = "activate_reported_type_adjust";
    public static final String ACTIVATE_REPORT_FILE_ADJUST = "activate_report_file_adjust";

    public static final String ACTIVATE_REPORT_KEY_FIREBASE = "activate_reported_type_firebase";
    public static final String ACTIVATE_REPORT_FILE_FIREBASE = "activate_report_file_firebase";

}
