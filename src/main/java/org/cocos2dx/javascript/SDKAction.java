package org.cocos2dx.javascript;

/**
 * Numeric action codes; each must stay unique. The leading digits mark the group: 11 logging, 12
 * sharing, 13 Game Center, 14 ads, 15 help, 16 permissions, 19 text input, 22 HTTP, 23 and 24 user
 * SDK, 90 SDK init, 99 system UI. Some codes sit next to a neighbour in one block, such as
 * LOG_ACTIVE 110101 beside LOG_INSTALL 110100 and SDK_LOGIN_OUT_CB 230100 beside SDK_LOGOUT
 * 230101, so a new code must be checked against every listed one.
 */
public class SDKAction {
    
    //sdk初始化
    public static final int SDK_INIT = 900100;
    //分享sdk初始化
    public static final int SHARE_SDK_INIT = 900200;
    //广告sdk初始化
    public static final int AD_SDK_INIT = 900300;
    //原生输入文字初始化
    public static final int NATIVE_INPUT_TEXT_INIT = 900400;
    //Kochava初始化
    public static final int KOCHAVA_SDK_INIT = 900500;
    //雷霆sdk初始化
    public static final int PRITATIX_SDK_INIT = 900600;
    //enjoy
    public static final int ENJOY_SDK_INIT = 900700;
    

    //隐藏底部状态栏、导航栏 沉浸式模式
    public static final int SYSTEM_FULL_SCREEN = 990100;

    //用户SDK相关接口
    //查询雷霆渠道信息
    public static final int SDK_PRITATIX_CHANNEL_INFO = 240100;
    //1.登出
    public static final int SDK_LOGOUT = 230101;
    //2.退出sdk
    public static final int SDK_QUIT = 230102;
    //3.登出回调
    public static final int SDK_LOGIN_OUT_CB = 230100;
    //4.账户中心
    public static final int SDK_ACCOUNT_CENTER = 230200;
    //微信登录
    public static final int SDK_LOGIN_WECHAT = 230300;
    //QQ登录
    public static final int SDK_LOGIN_QQ = 230301;

    //Game Center相关接口
    //1.成就领取
    public static final int Achievement_Get = 130100;
    //2.查看成就
    public static final int Achievement_Open = 130200;
    //3.排行榜提交
    public static final int Leaderboards_Sumbit = 130300;
    //4.排行榜查看
    public static final int Leaderboards_Open = 130400;
    //5.显示网页
    public static final int WebView_Show = 130500;

    //广告
    public static final int AD_VEDIO = 140100;
    
	//Helpshift相关接口
    //帮助界面
    public static final int FEEDBACK_HELP_SHIFT = 150100;
    
    //权限相关接口
    //请求权限
    public static final int LOCATION_REQUEST = 160100;
    
    //分享功能相关
	//分享
    public static final int SOCIAL_SHARE = 120100;	
	//邀请
    public static final int SOCIAL_INVITED = 120200;

    //文本输入
    //显示软键盘
    public static final int  NATIVE_INPUT_TEXT_SHOW = 190100;
    
//Http相关接口
    //get请求
    public static final int  HTTP_GET = 220100;

//打点统计相关
    //install     安装
    public static final int LOG_INSTALL = 110100;
    //register    注册
    public static final int LOG_REGISTER= 110200;
    //active      激活
    public static final int LOG_ACTIVE = 110101;
    //create_role 创建角色
    public static final int LOG_CREATE_ROLE = 110300;
    //login       登录
    public static final int LOG_LOGIN = 110400;
    //创建订单
    public static final int LOG_PAY_CREATE = 110500;
    //支付失败
    public static final int LOG_PAY_FAIL = 110600;
    //支付成功
    public static final int LOG_PAY_SUCCESS = 110700;
    //分享者
    public static final int LOG_SHARE = 110800;
    //二次付费
    public static final int LOG_SECOND_PAY = 110900;
    //赠送
    public static final int LOG_PAY_GIFT = 111000;
    //成功购买星星
    public static final int LOG_BUY_SS = 111100;
    //解锁新图
    public static final int LOG_UNLOCK_MAP = 111200;
    //第一次打图试
    public static final int LOG_FIRST_GO_MAP = 111300;
    //教程完成
    public static final int LOG_TUTORIAL_COMPLETE = 111400;
    //看广告者
    public static final int LOG_WATCH_AD = 111500;
    //3日登录
    public static final int LOG_3_DAYS_LOGIN = 111600;
    //7日登录
    public static final int LOG_7_DAYS_LOGIN = 111700;
    //打点事件
    public static final int LOG_EVENT = 111800;
    //自定义打点
    public static final int LOG_CUSTOM_EVENT = 111900;

}
