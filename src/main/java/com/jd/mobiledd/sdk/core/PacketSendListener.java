/*
 * Turns each packet the connection reports as sent into a typed up-message, broadcasts it within
 * the service's own package, and can append the raw packet to a log file. Parsing runs twice: a
 * generic pass reads the type field, and MessageType.msgUpTypeClsMap maps that type to the
 * concrete class used for a second pass.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Intent;

import com.jd.mobiledd.sdk.log.FileLogger;
import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.MessageType;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.Logger2;

public class PacketSendListener implements PacketListener {

    private static final String TAG = PacketSendListener.class.getSimpleName();

    private final ConnectionManager connectionManager;

    public PacketSendListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void onPacketSent(final String packet) {
        Logger2.debug(TAG, "PacketSendProcessListener() ->processPacket(String packet) >>> packet = " + packet.toString());
        // Stays null when the type is not in the map or when parsing or the cast throws. The
        // broadcast still goes out, with a null extra.
        BaseUpMessage baseMessage = null;
        try {
            BaseMessage temp = (BaseMessage) JsonParser.getInstance().fromJson(packet, BaseMessage.class);
            if (temp != null) {
                Class messageClass = MessageType.msgUpTypeClsMap.get(temp.type);
                if (messageClass != null) {
                    BaseMessage typed = (BaseMessage) JsonParser.getInstance().fromJson(packet, messageClass);
                    // If the typed parse returns null, the generic message is kept and cast
                    // instead.
                    if (typed != null) {
                        temp = typed;
                    }
                    baseMessage = (BaseUpMessage) temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Intent intent = new Intent("jd.im.sdk.packet.send_aura");
        // setPackage limits delivery to receivers in the service's own package.
        intent.setPackage(connectionManager.getService().getPackageName());
        intent.putExtra("jd_im_sdk_packet_key", baseMessage);
        connectionManager.getService().sendBroadcast(intent);

        // 保存到文件
        if (FileLogger.enabled) {
            // The raw JSON string is written, not the parsed message.
            FileLogger.write(FileLogger.packetLogPath(), packet);
        }
    }
}
