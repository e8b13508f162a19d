package com.garrevan.view.core;

/**
 * 需要从底层服务实现的接口
 *
 */
public interface IViewAction {
    /**
     * 发送命令到服务器
     *
     * @param action
     * @param extAct
     * @param value
     */
    void sendActs(String action, String extAct, String value);

    /**
     * 服务器是否连接
     *
     * @return 已连接：true, 未连接：false
     */
    boolean isServerConnected();

    /**
     * 向服务器请求设备的所有dvid状态
     *
     * @param action
     */
    void query(String action);

    /**
     * 发送控制命令到服务器
     *
     * @param action
     * @param keyStr
     * @param valStr
     */
    void sendPost(String action, String keyStr, String valStr);

    /**
     * Multi-key form of sendPost, taking keys and values as two separate arrays instead of single
     * strings.
     */
    void sendPost(String action, String[] keyStrs, String[] valStrs);

    /**
     * 获得上传猜测参数
     *
     * @param devideId
     * @param guessId
     * @param type
     * @param value
     */
    void sendGuess(String devideId, String guessId, String type, String value);

    /**
     * @param act
     */
    void sendActsStart(String act);

    /**
     * step区域调用
     *
     * @param type
     * @param tempTime
     */
    void sendActsStep(String type, String tempTime);

    /**
     * 停止区域调用
     *
     * @param act
     */
    void sendActsStop(String act);
}
