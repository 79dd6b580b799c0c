/*
 * Handles each text frame received on the connection. MessageFactory turns it into a packet, which
 * is broadcast inside the app with action jd.im.sdk.packet.receive_aura under the key
 * jd_im_sdk_packet_key. Null text, or text that cannot be parsed, is dropped. A failure packet
 * whose body code is 111 first resets the login state through NotificationService.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Intent;

import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 接收消息并处理类
 *
 */
public class PacketProcessor implements PacketListener {
    /** 类名 */
    private static final String TAG = PacketProcessor.class.getSimpleName();
    private final ConnectionManager connectionManager;

    /**
     * 接收并处理消息
     *
     * @param manager 连接管理类
     */
    public PacketProcessor(ConnectionManager manager) {
        this.connectionManager = manager;
    }

    @Override
    public final void onPacketReceived(String message) {
        if (message != null) {
            BaseMessage packet = null;
            try {
                // If parsing fails, packet stays null and the message is dropped below.
                packet = MessageFactory.parse(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packet == null) {
                return;
            }
            //当约定错误1:不存在该设备的登录状态找不到该用户 这种情况服务端在认证失败后直接断开TCP链接，清空客户端缓存密钥
            String type = packet.type;
            // Failure packets are still broadcast after the reset, so receivers see them as well.
            if (type.equals("failure")) {
                Logger2.info(TAG, "processPacket(String message) >>> set auth empty");
                TcpDownFailure tdf = (TcpDownFailure) packet;
                if (tdf.body != null) {
                    if (tdf.body.code.equals("111")) {
                        connectionManager.getService();
                        NotificationService.resetAuthStatus();
                    }
                }
            }

            Intent localIntent = new Intent("jd.im.sdk.packet.receive_aura");
            // setPackage restricts delivery to receivers in this app.
            localIntent.setPackage(this.connectionManager.getService().getPackageName());

            localIntent.putExtra("jd_im_sdk_packet_key", packet);

            this.connectionManager.getService().sendBroadcast(localIntent);
        }
    }
}
